/*
 * Shows the logged-in driver's feedback entries in a pull-to-refresh list that can reload from the
 * top or load more from the bottom. getFeedBackService does all the loading: type 1 resets the
 * offset and the list, and any other type advances first by one and appends the next page. It runs
 * on every onResume, so the list is reloaded whenever the screen comes back from the report or
 * detail screens. Tapping an entry opens FeedbackInfoActivity with that entry, and the edit text
 * opens FeedbackReportActivity.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.adapter.MyFeedbackAdapter;
import com.zenvedex.bean.FeedbackBean;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "FeedbackActivity";
	ImageView iv_back;
	TextView tv_edit;
	MyFeedbackAdapter adapter;
	/**
	 * Offset sent to the server as first; a reload resets it to 0 and each pull-up raises it by
	 * one.
	 */
	private int first = 0;
	/**
	 * Page size, sent under both pageSize and pagesize.
	 */
	private int pagesize = 15;
	private PullToRefreshListView pullToRefresh = null;
	/**
	 * Backing list for the adapter. A reload replaces this reference with the parsed page, so an
	 * adapter built on the old list no longer sees the new data.
	 */
	List<FeedbackBean> mFeedbackBeanList=new ArrayList<FeedbackBean>();
	
	/**
	 * Progress dialog, created on the first request and reused afterwards.
	 */
	DialogNoTextActivity mDialog1 = null; 
	UserBean bean = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		bean = SharedPrefUtil.getLoginBean(FeedbackActivity.this);
        setViews();
        setListeners();
		initPullToRefresh();//列表的下拉刷新，增加数据功能
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate refreshes the list each time the screen returns
		// to the front, including its first display.
		getFeedBackService(1);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_edit:
            	Intent intent = new Intent(this, FeedbackReportActivity.class);
                startActivity(intent); 
                break;
        }
		
	}
	
	private void setViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
       
    }
	
	private void setListeners() {
        iv_back.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
    }
    
    /**
     * 初始化下拉刷新设置
     */
	private void initPullToRefresh() {
		pullToRefresh = (PullToRefreshListView)findViewById(R.id.pullToRefresh);
		adapter = new MyFeedbackAdapter(this, null, mFeedbackBeanList);
		pullToRefresh.setAdapter(adapter);
		// BOTH enables pull-down, which reloads, and pull-up, which loads the next page.
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);//设置刷新方式，顶部刷新、底部加载  
		//下拉刷新
		pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getFeedBackService(1);
				// getFeedBackService only starts the request, so this redraw shows the list before
				// the reply arrives; the reply handler redraws again.
				adapter.notifyDataSetChanged();

			}
			//上拉加载
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getFeedBackService(2);
				adapter.notifyDataSetChanged();
			}
		});
		pullToRefresh.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			   @Override
			   public void onItemClick(AdapterView<?> parent, View view,
			     int position, long id) {
				   Log.i(TAG, "onItemClick " + position);
				   // 列表前有一个头部视图，所以position要-1
				   int code = 0;
				   // Position 1 maps to the first entry, and position 0, the header itself, also
				   // maps to entry 0.
				   if(position>0){
					   code = position -1 ;
				   }
				   
				   // The chosen entry is passed whole and its id is passed separately. Any
				   // exception here is ignored, so if one is thrown before startActivity, no
				   // screen opens.
				   try{
					   	Intent intent = new Intent();
						intent.setClass(FeedbackActivity.this, FeedbackInfoActivity.class);
						intent.putExtra("FeedbackBean", (FeedbackBean)adapter.getItem(code));
						intent.putExtra("feedback_id", ((FeedbackBean)adapter.getItem(code)).getId());
						startActivity(intent);
						Log.i(TAG, "onItemClick " + ((FeedbackBean)adapter.getItem(code)).getContent());
				   }catch(Exception e){
					   
				   }
			   }
		});
		init();
	}
	
	private void init() {
		// The first proxy covers the top (pull-down) header and the second the bottom (pull-up)
		// footer.
		ILoadingLayout startLabels = pullToRefresh.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = pullToRefresh.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示
                  
       // 上拉显示内容  
       pullToRefresh.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");  
       // These calls repeat the label setup above; because they run later, their values are the
       // ones shown, including the replaced refreshing label at both ends.
       pullToRefresh.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");  
       pullToRefresh.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载..."); 
       
       // 下拉显示内容  
       pullToRefresh.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");  
       pullToRefresh.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新...");  
       pullToRefresh.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");
	}
	
	/**
	 * 根据获取的数据改变界面
	 */
	private void changeListView(int position) {
		// Does nothing for a null or empty list. Otherwise it rebuilds the adapter around the
		// current list, ends the refresh animation and redraws.
		if(mFeedbackBeanList==null||mFeedbackBeanList.size()<=0){
			return ;
		} else {
			for (FeedbackBean bean : mFeedbackBeanList) {
			}
			//重新装配数据
			adapter = new MyFeedbackAdapter(FeedbackActivity.this, null, mFeedbackBeanList);
			pullToRefresh.setAdapter(adapter);
			// 告知pullToRefresh下拉刷新动作完成  
			if(pullToRefresh!=null){
				pullToRefresh.onRefreshComplete();  
			}
			
			//更新UI
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
		
	}
	
    private void getFeedBackService(int type) {
    	// No request is made without a logged-in driver id.
    	if(bean!=null && !StringUtil.isBlank(bean.getDriverId())){
        	// A reload restarts at offset 0 and empties the list first, so the old rows vanish
        	// before the new page arrives. For example, a reload followed by two pull-ups sends
        	// first = 0, then 1, then 2.
        	if(type==1){
        		first=0;
        		if(mFeedbackBeanList!=null&&mFeedbackBeanList.size()>0){
        			mFeedbackBeanList.clear();
        			adapter.notifyDataSetChanged();
        		}
        	}
        	else {
        		first=first+1;
        	}
        	RequestParams params = new RequestParams();
        	params.put("type", "2");
        	params.put("driver_id", bean.getDriverId());
        	params.put("first", first+"");//从第几条开始加载
        	params.put("pageSize", pagesize+"");// 每页多少条数据
        	params.put("pagesize", pagesize+"");// 每页多少条数据
        	ZenveDexHelper.get("Corebusiness/getFeedBack", params, new AsyncHttpResponseHandler(){
            			
            			@Override
                		public void onStart() {
                			super.onStart();
                			if(mDialog1==null)
                			{
                				mDialog1 = new DialogNoTextActivity(FeedbackActivity.this);
                			}
                			// The dialog is not shown once the activity is finishing, so none is
                			// attached to a closing screen.
                			if(!FeedbackActivity.this.isFinishing() && !mDialog1.isShowing()){
                				mDialog1.show();
                			}
                		}
            			@Override
            			public void onSuccess(String result) {
            				Log.i(TAG, " onSuccess " + result);
            				
            				// Same finishing check as in onStart before the dialog is dismissed.
            				if(!FeedbackActivity.this.isFinishing() && mDialog1!=null){
            					mDialog1.dismiss();
            				}
            				
            				if(!StringUtil.isBlank(result)) {
            					JSONObject jo = null; 
            					try{
            						jo = JSON.parseObject(result);
            						Gson g = new Gson();
            						// A reload's page replaces mFeedbackBeanList; a pull-up's page is
            						// appended to it. If parsing throws, the previous list is kept.
            						List<FeedbackBean> page = g.fromJson(jo.getString("data"),new TypeToken<List<FeedbackBean>>(){}.getType());
            						if (type != 1 && mFeedbackBeanList != null) {
            							mFeedbackBeanList.addAll(page);
            						} else {
            							mFeedbackBeanList = page;
            						}
            					}catch(Exception e){
            						
            					}
            					if(mFeedbackBeanList!=null){
            						int mlistsize = mFeedbackBeanList.size();
            					}
            					
					            //校验
					            if(jo!=null){
						            String status = jo.getString("status");
						            // Only a status of "1" rebinds the list: a new adapter wraps
						            // the current list, which a reload has replaced. With any
						            // other status, or if parsing failed, the existing adapter
						            // keeps its earlier list.
						            if(status.equals("1")){//status=1表示成功，走下面的逻辑
						            	adapter = new MyFeedbackAdapter(FeedbackActivity.this, null, mFeedbackBeanList);
						                pullToRefresh.setAdapter(adapter);
						            }
					            }
            				}
            				
            				// 告知pullToRefresh下拉刷新动作完成  
            				if(pullToRefresh!=null){
            					// Ending the refresh in both the success and failure handlers
            					// stops the pull indicator whatever the reply.
            					pullToRefresh.onRefreshComplete();  
            				}
            				
            				//更新UI
            				if(adapter!=null){
                				adapter.notifyDataSetChanged();
            				}
            				
            			}

            			@Override
            			public void onFailure(Throwable arg0, String arg1) {
            				// A failure leaves the list unchanged; only the dialog, the refresh
            				// indicator and the redraw are handled.
            				super.onFailure(arg0, arg1);
            				Log.i(TAG, " onFailure " + arg1);
            				if(!FeedbackActivity.this.isFinishing() && mDialog1!=null){
            					mDialog1.dismiss();
            				}
            				
            				// 告知pullToRefresh下拉刷新动作完成  
            				if(pullToRefresh!=null){
            					pullToRefresh.onRefreshComplete();
            				}
            				
            				//更新UI
            				if(adapter!=null){
                				adapter.notifyDataSetChanged();
            				}
            			}
            			
            		});
        }
        
	}
    
}
