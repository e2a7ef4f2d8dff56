/*
 * Lists, page by page, the customers given priority assignment for the logged-in driver, whose id
 * is read once from the stored login bean. LoadData is the single path to the server: every
 * onResume and every pull-down reloads page 0, while a pull-up requests the next page and appends
 * it. dataList, the page counter first and the adapter are shared by the request callbacks, the
 * refresh listener and the adapter, which reads dataList directly. Tapping a row opens
 * CustomerPriorityAssignOrderActivity for that customer and driver.
 */
package com.zenvedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.bean.GuCustomerPriorityAssignDriver;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.MyDateUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 优先派单客户列表
 */
public class CustomerPriorityAssignListActivity extends BaseActivity 
{

	private String TAG = "CustomerPriorityAssignListActivity";
	
	/**
	 * Set once in onCreate from the saved login and sent as driver_id with every page request.
	 */
	private String driverid;		

	private ListView lv;
	/**
	 * Belongs to this instance: the view found by its onCreate is the
	 * one its response callbacks stop refreshing.
	 */
	private PullToRefreshListView pullToRefresh = null; 
	/**
	 * Backing list read directly by MyBaseAdapter; every change to it in this class is followed by
	 * notifyDataSetChanged.
	 */
	private List<GuCustomerPriorityAssignDriver> dataList = new ArrayList<GuCustomerPriorityAssignDriver>();
	/**
	 * Zero-based page index: a reload sends 0 and each pull-up adds one.
	 */
	private int first = 0; //分页页码
	private int pagesize = 15;	
	MyBaseAdapter adapter = null;
	private boolean isFirstIn = true;
	private DialogNoTextActivity notext1;
	TextView cancelTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_priority_assign_list);
		Log.i(TAG, "onCreate");

		UserBean userBean = SharedPrefUtil.getLoginBean(this);	
		driverid = userBean.getDriverId();

		AndroidUtil.initHead(this, "优先派单客户");
		
		initPullToRefresh();	//初始化下拉刷新组件
	}


	public void onStart() 
	{
		super.onStart();
		Log.i(TAG, "onStart");
		if (isFirstIn) {
			isFirstIn = false;
		} 
	}

	public void onResume() 
	{
		super.onResume();
		// Runs on every return to the screen, including the first one after onCreate, so the list
		// goes back to page 0 each time.
		LoadData(1);  //  获取服务器最新数据
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
	}

	public void onDestroy() 
	{
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		if (notext1 != null) {
			notext1.dismiss();
			notext1 = null;		
		}
	}

	public void onClick(View v) 
	{
		int id = v.getId();
		switch (id) 
		{
			default:
				break;
		}
	}
	
	/**
	 * 加载优先派单客户数据
	 * @param type 操作类型 1 重新加载第一页 2 上拉加载下一页
	 */
	private void LoadData(int type) 
	{
		// The loading dialog is created once and reused by later calls; both response callbacks
		// dismiss it.
		if (notext1==null) {
			notext1= new DialogNoTextActivity(this);
		}
		notext1.show();
		
		// Example: after a reload first is 0, and two pull-ups send 1 and then 2; any other type
		// value sends the current page again unchanged.
		if (type==1) {
			first = 0;
		} else if (type==2){
			// The page number advances before the request is sent and is restored on failure,
			// so the next pull-up asks for the same page again.
			first = first+1;			   
		}
		
		// Page index and size are sent as strings, for example first=2 with pagesize=15 for the
		// third page.
		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);
		params.put("first", first+"");
		params.put("pagesize", pagesize+"");
        ZenveDexHelper.get("Servicepersonnel/getCustomerPriorityAssign", params, new AsyncHttpResponseHandler() 
        {
        	//成功后处理
			@Override
			public void onSuccess(String response) 
			{
				// The refresh animation is stopped before anything else, so it ends even when the
				// response is blank or fails to parse.
				if (pullToRefresh!=null) {
					pullToRefresh.onRefreshComplete();  //停止刷新动画
				}

				Log.i(TAG, "优先派单客户：" + response);
				
				if (notext1!=null) {
					notext1.dismiss();
				}
				
				if (!StringUtil.isBlank(response)) {
					UserBean userBean = null;  
					JSONArray ja = null;
					// The same text is parsed twice, once into the status bean and once as a raw
					// object for its data array. A parse error is swallowed; if the bean is left
					// null, no list change happens and only the adapter refresh below runs.
					try {
						userBean = JSON.parseObject(response, UserBean.class);	
						JSONObject obj = JSON.parseObject(response);
						ja = obj.getJSONArray("data");
					} catch (Exception e) {
					}
					
					if (userBean != null) {
						String msg = userBean.getMsg();
						// A successful reload with no rows empties the list.
						if (type == 1 && "1".equals(userBean.getStatus()) && (null==ja || ja.size()==0)) {
							dataList.clear();
						}
						String status = userBean.getStatus();		
						if (status.equals("1")) 
						{
							if (null!=ja && ja.size()>0) 
							{		
								// Old rows are cleared here when the new response carries rows. An
								// empty successful reload is cleared above.
								if (type == 1)  //type 等于1 代表重新加载，先清空数据；type 等于2 为上拉加载
								{
									if (null!=dataList && dataList.size()>0) {
										dataList.clear();
									}				    				    						
								}
								//数据添加
								for (int i = 0; i < ja.size(); i++) 
								{
									// Each row is serialized back to JSON text and parsed into a
									// GuCustomerPriorityAssignDriver, then appended, so a pull-up
									// adds its rows after the pages already shown.
									JSONObject jsonObject = ja.getJSONObject(i);
									GuCustomerPriorityAssignDriver driver = JSON.parseObject(jsonObject.toJSONString(), GuCustomerPriorityAssignDriver.class);
									dataList.add(driver);	
								}								
							}
						}else{							 
							// A status other than "1" leaves the list as it was and shows the
							// server's msg.
							Log.e(TAG,"错误信息："+msg);					 
							Toast.makeText(CustomerPriorityAssignListActivity.this,msg, Toast.LENGTH_LONG).show();
						}	
					}
				}
				// Runs on every success path, including blank or unparsable responses, so the list
				// view reflects dataList afterwards.
				if (adapter!=null) {
					adapter.notifyDataSetChanged();  				
				}					
				super.onSuccess(response);			
			}
			
			//失败时处理
        	@Override
        	public void onFailure(Throwable arg0,String errorMsg) 
    		{
    			if (pullToRefresh!=null) {
    				pullToRefresh.onRefreshComplete();  //停止刷新动画
    			}
				if (notext1!=null) {
					notext1.dismiss();
				}
        		Toast.makeText(CustomerPriorityAssignListActivity.this, errorMsg, Toast.LENGTH_LONG).show();
				// Example: a failed pull-up that had moved first from 2 to 3 sets it back to 2.
				if (type==2) {
					first = first-1;
				}
				Log.d(TAG, "onFailure()" + errorMsg);			  
				if (adapter!=null) {
					adapter.notifyDataSetChanged();  
				}			
        	}
		});
	}
	
	/**
	 * 初始化下拉刷新组件
	 */
	private void initPullToRefresh() 
	{
	    pullToRefresh = (PullToRefreshListView) findViewById(R.id.pullToRefresh);
	 
	    adapter = new MyBaseAdapter();
	    pullToRefresh.setAdapter(adapter);
	    // BOTH enables the pull-down header and the pull-up footer, which map to LoadData(1) and
	    // LoadData(2) below.
	    pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);//设置上拉刷新和下拉刷新都有效
	    pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()//设置 监听事件
	    {
	      @Override
	      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) //下拉刷新
	      {
	    	   // The list is emptied before the request so the old rows vanish at once;
	    	   // LoadData(1) refills it when the response arrives.
	    	   if (dataList!=null && dataList.size()>0) {
				  dataList.clear();
	       	  } 
	    	  LoadData(1);  //  获取服务器最新数据
		      // This refresh runs right after the request is sent, before any response, so it
		      // shows the emptied list; the response callback notifies again.
		      adapter.notifyDataSetChanged();
	      }

	      @Override
	      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)//上拉加载
	      {
			  LoadData(2);  //  加载下一页数据
		      // This notify only redraws the current rows, since the new page is appended later in
		      // the callback.
		      adapter.notifyDataSetChanged();
	      }
	    });
	    // 点击条目进入该客户的优先派单订单
	    pullToRefresh.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
	      @Override
	      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	      {
	    	  try {
	    		  // The item comes from the clicked view's own adapter, which maps the position
	    		  // the list reports. Any exception is swallowed, so a failed lookup opens
	    		  // nothing.
	    		  GuCustomerPriorityAssignDriver bean = (GuCustomerPriorityAssignDriver) ((Adapter) parent.getAdapter()).getItem(position);
	    		  Intent intent = new Intent(CustomerPriorityAssignListActivity.this, CustomerPriorityAssignOrderActivity.class);
	    		  // Both ids are passed as strings under the extras customer_id and driver_id.
	    		  intent.putExtra("customer_id", bean.getCustomer_id() + "");
	    		  intent.putExtra("driver_id", bean.getDriver_id() + "");
	    		  startActivity(intent);
	    	  } catch (Exception e) {
	    	  }
	      }
	    });
	    init();		//设置标题
	}
	
	private void init()
	  {
	    // getLoadingLayoutProxy(true, false) addresses the pull-down header and (false, true) the
	    // pull-up footer. The later calls set the same labels again on the same layouts, so for
	    // each end the refreshing label set last in this method is the one shown.
	    ILoadingLayout startLabels = pullToRefresh.getLoadingLayoutProxy(true, false);
	    startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
	    startLabels.setRefreshingLabel("正在载入...");// 刷新时
	    startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示
	    
	    ILoadingLayout endLabels = pullToRefresh.getLoadingLayoutProxy(false, true);
	    endLabels.setPullLabel("上拉刷新...");
	    endLabels.setRefreshingLabel("正在载入...");
	    endLabels.setReleaseLabel("放开刷新...");
	    
	    pullToRefresh.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
	    pullToRefresh.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示
	    pullToRefresh.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
	    
	    pullToRefresh.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
	    pullToRefresh.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示
	    pullToRefresh.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");
	  }

	//创建内部类自定义的Adapter
	class MyBaseAdapter extends BaseAdapter 
	{
		// 48小时的秒数
		int iHour48 = 2*24*60*60; 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// 每行数据
			GuCustomerPriorityAssignDriver bean = (GuCustomerPriorityAssignDriver) getItem(position);
			
			ViewHolder viewHolder ;
			// A new row inflates the layout once and stores its views in a ViewHolder tag. A
			// recycled row reuses the holder, so every field is set again below for the new
			// position.
			if (convertView == null) 
			{
				viewHolder = new ViewHolder();
				convertView = View.inflate(CustomerPriorityAssignListActivity.this, R.layout.customer_priority_assign_list_item, null);
				viewHolder.tv_add_time = (TextView) convertView.findViewById(R.id.tv_add_time);
				viewHolder.tv_mobile  = (TextView) convertView.findViewById(R.id.tv_mobile);
				viewHolder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
				viewHolder.tv_last_time = (TextView) convertView.findViewById(R.id.tv_last_time);		
				convertView.setTag(viewHolder);
			} else 
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_add_time.setText(MyDateUtil.getStringDate(bean.getAdd_time()));
			viewHolder.tv_mobile.setText(bean.getMobile());
			// Concatenating with an empty string turns the count into a String, so the
			// CharSequence overload of setText is used; an int passed directly would be read as a
			// resource id.
			viewHolder.tv_count.setText(bean.getCount()+"");
			
			viewHolder.tv_last_time.setText(MyDateUtil.getStringDate(bean.getLast_time()));
			
			return convertView;
		}

		@Override
		public long getItemId(int position) 
		{
			// Ids are just positions, so they shift whenever rows are cleared or added.
			return position;
		}

		@Override
		public Object getItem(int position) 
		{
			// Reads dataList live, so a position past its end throws; the list must not shrink
			// without a following notifyDataSetChanged.
			return dataList.get(position);
		}
		
		@Override
		public int getCount() 
		{
			return dataList.size();
		}
		
		class ViewHolder 
		{
			TextView tv_add_time;	//时间
			TextView tv_mobile;
			TextView tv_count;
			TextView tv_last_time;
			TextView tv_remark;
		}
	}
}
