/*
 * Shows a pull-to-refresh list of nearby drivers fetched from a server. onStart reads the
 * logged-in driver id and the stored location, then binds the adapter to the PullToRefreshListView
 * and sets its labels. A fetch starts only when the fragment goes from hidden to shown or when the
 * user pulls down. LoadData sends the driver id and coordinates to the nearby-driver endpoint and
 * replaces the static userBeans list with the parsed "data" array. The adapter then renders each
 * UserBean as a row with text fields, a photo and badge icons.
 */
package com.zenvedex.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.ZenveDexApplication;
import com.zenvedex.bean.LocInfo;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogLootIndentActivity;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.enums.Enum_ServiceType;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.imagecache.ImageCache;
import com.zenvedex.imagecache.ImageFetcher;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 周围司机
 */
public class Fragment_driver_table extends Fragment {
	/**
	 * Static, so it is shared by every instance; set in onStart, cleared in onDestroy and handed
	 * out through getCt.
	 */
	private static Context ct;
	/**
	 * Static; set in initPullToRefresh and nulled in onDestroyView, so the HTTP callbacks must
	 * null-check it because a response can arrive after the view is gone.
	 */
	private static PullToRefreshListView pullToRefresh =null;
	private static String TAG = Fragment_driver_table.class.getSimpleName();
	private DialogNoTextActivity notext1;
	/**
	 * The driver id and both coordinates are read in onStart and sent as the request parameters of
	 * every LoadData call.
	 */
	private  String driverid;
	private  String loc_x;
	private  String loc_y;
	private LocInfo mLocInfo;
	
	private ListView lv;
	
	private Activity mActivity;
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	};
	
	@Override
	public void onDetach() {
		super.onDetach();
		this.mActivity = null;
	}
	
	/**
	 * getActivity returns null once the fragment is detached, so this falls back to the activity
	 * captured in onAttach; after onDetach that is null too, so callers can still get null.
	 */
	public Activity getMyActivity() {
		return getActivity() == null ? mActivity : getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_driver_table, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		setViews();
		setListeners();
		ct = getMyActivity();
		// Login and location are reread on every start, so a request uses whatever the shared
		// preferences hold at that moment.
		driverid= SharedPrefUtil.getLoginBean(getMyActivity()).getDriverId();
		mLocInfo=SharedPrefUtil.getLocInfo(getMyActivity());
		// Longitude goes to loc_x and latitude to loc_y; LoadData sends them as departure_x and
		// departure_y.
		loc_x=mLocInfo.lon;
		loc_y=mLocInfo.lat;
		// The list is looked up in the activity's view hierarchy, so this must run after the
		// layout is attached; it runs on each start and sets the adapter and listeners again.
		initPullToRefresh();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.i(TAG, "onHiddenChanged:"+hidden);
		// Only the change to shown starts a fetch, always from the first page; hiding the fragment
		// does nothing.
		if (!hidden) {
			LoadData(1);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		pullToRefresh = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ct = null;
		// Both dialogs are dismissed here so they do not stay on screen after the fragment is
		// destroyed.
		if (notext1 != null) {
			notext1.dismiss();
			notext1 = null;
		}
		if (notext2 != null) {
			notext2.dismiss();
			notext2 = null;
		}
	}

	public static Context getCt() {
		return ct;
	}
	
	private void setViews(){
		
	}
	private void setListeners(){
		
	}
	private  ImageFetcher mSmallImageFetcher;
	private  int smallWidth;
	private  int smallHeight;
	private void loadInitImage()
	{
		try {
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getMyActivity(), "ele4android");
			cacheParams.memoryCacheEnabled =	false;
			cacheParams.compressQuality =60;
			
			// The 80 is scaled by screen density to pixels, e.g. density 2.0 gives a 160 by 160
			// fetch size.
			smallWidth =(int) (80*AndroidUtil.getDensity(getMyActivity()));
			smallHeight =(int) (80*AndroidUtil.getDensity(getMyActivity()));
			
			mSmallImageFetcher = new ImageFetcher(getMyActivity(), smallWidth, smallHeight);
			mSmallImageFetcher.addImageCache(cacheParams);
			mSmallImageFetcher.setImageFadeIn(false);
			mSmallImageFetcher.setSetRound(true);
			mSmallImageFetcher.setPercent(0.3f);
			mSmallImageFetcher.setLoadingImage(R.drawable.ic_default);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private DialogLootIndentActivity notext2=null;
	/**
	 * Page counter used by LoadData: index 1 resets it to 0 and index 2 adds one.
	 */
	private int first=0;
	private int pagesize=15;
	
	private  boolean isFirstIn=true;
	/**
	 * Static list shared by all instances; LoadData clears it and then refills or replaces it, and
	 * the adapter reads it on every getCount and getItem call.
	 */
	private  static List<UserBean> userBeans=new ArrayList<UserBean>();
	
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions displayImageOptions = ZenveDexApplication.getDisplayImageOptions();
	
	 BaseAdapter adapter = new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				UserBean userBean = (UserBean) getItem(position);
				ViewHolder viewHolder = null;
				// Row views are recycled; a new row is inflated only when convertView is null, and
				// its child views are cached in a ViewHolder tag.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = View.inflate(getMyActivity(), R.layout.drivermap_item, null);
					viewHolder.tv_account=(TextView)convertView.findViewById(R.id.tv_account);
					viewHolder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
					viewHolder.tv_dri_count=(TextView)convertView.findViewById(R.id.tv_dri_count);
					viewHolder.tv_distance=(TextView)convertView.findViewById(R.id.tv_distance);
					viewHolder.ib_lootbtn=(ImageButton)convertView.findViewById(R.id.ib_lootbtn);
					viewHolder.ib_angel=(ImageButton)convertView.findViewById(R.id.ib_angel);
					viewHolder.ib_task=(ImageButton)convertView.findViewById(R.id.ib_task);
					viewHolder.iv_task2=(ImageView)convertView.findViewById(R.id.iv_task2);
					
					viewHolder.tv_ks=(TextView)convertView.findViewById(R.id.tv_ks);
					viewHolder.tv_dj=(TextView)convertView.findViewById(R.id.tv_dj);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				  // Both service tags are hidden first because a recycled row keeps the visibility
				  // it had for its previous item.
				  viewHolder.tv_dj.setVisibility(View.GONE);
				  viewHolder.tv_ks.setVisibility(View.GONE);
				
				 // Each digit found in the mapped service type shows its own tag, so a value
				 // containing both "1" and "2" shows both.
				 if(Enum_ServiceType.getIndex(userBean.getServicetype()).contains("1"))
		        {
		        	viewHolder.tv_dj.setVisibility(View.VISIBLE);
		        }
		       if(Enum_ServiceType.getIndex(userBean.getServicetype()).contains("2"))
		        {
		        	viewHolder.tv_ks.setVisibility(View.VISIBLE);
		        }
		       
				try {
					if (!StringUtil.isBlank(userBean.getAccount()))viewHolder.tv_account.setText(userBean.getAccount());
				    if (!StringUtil.isBlank(userBean.getName()))viewHolder.tv_name.setText(userBean.getName());
				    if (!StringUtil.isBlank(userBean.getDri_count()))viewHolder.tv_dri_count.setText(userBean.getDri_count());
				    
				    // The distance is cut at its first '.', e.g. "1234.56" becomes "1234"; a blank
				    // value becomes "0". A string that starts with '.' is kept as is, because
				    // indexOf returns 0 there.
				    String dis=userBean.getDistance();
				    if (!StringUtil.isBlank(dis)) {
				    	if(dis.indexOf(".")>0)
				    		{dis=dis.substring(0, dis.indexOf("."));}						
					}else {dis="0";}
				    viewHolder.tv_distance.setText(dis);
				    
				    // The photo field holds a path appended to IMAGE_URL; without one, the default
				    // drawable is set so a recycled row does not keep an old image.
				    if (!StringUtil.isBlank(userBean.getPhoto())) {
					    String imgUrl = ZenveDexHelper.IMAGE_URL + userBean.getPhoto();
					    imageLoader.displayImage(imgUrl, viewHolder.ib_lootbtn, displayImageOptions);
					   }else {viewHolder.ib_lootbtn.setImageResource(R.drawable.ic_default_02);;}
				    
		        if (!StringUtil.isBlank(userBean.getHuangguantime())&& !userBean.getHuangguantime().equals("0")) {viewHolder.ib_angel.setVisibility(View.VISIBLE);}
		        else {viewHolder.ib_angel.setVisibility(View.GONE);}
		        
		        if (!StringUtil.isBlank(userBean.getIsjointask())&& !userBean.getIsjointask().equals("0")) {viewHolder.ib_task.setVisibility(View.VISIBLE);}
		        else {	viewHolder.ib_task.setVisibility(View.GONE);}
		        
		        if (!StringUtil.isBlank(userBean.getTask_sum_first())&& !userBean.getTask_sum_first().equals("0")) {viewHolder.iv_task2.setVisibility(View.VISIBLE);}
		        else {	viewHolder.iv_task2.setVisibility(View.GONE);}
		        
		        // ib_task stays visible if either the second task sum or isjointask is non-blank
		        // and not "0". For example, a sum of "0" with isjointask "1" leaves the icon set
		        // two lines above.
		        if (!StringUtil.isBlank(userBean.getTask_sum_second())&& !userBean.getTask_sum_second().equals("0")) {viewHolder.ib_task.setVisibility(View.VISIBLE);}
		        else if (StringUtil.isBlank(userBean.getIsjointask()) || userBean.getIsjointask().equals("0")) {viewHolder.ib_task.setVisibility(View.GONE);}
				} catch (Exception e) {
					System.out.print(TAG + TAG + ": " + e.toString());
				}
				return convertView;
			}

			class ViewHolder {
				private TextView tv_account;
				private TextView tv_name;
				private TextView tv_dri_count;
				private TextView tv_distance;
				private ImageButton ib_lootbtn;
				private ImageButton ib_angel;
				private ImageButton ib_task;
				private ImageView iv_task2;
				TextView  tv_ks; TextView  tv_dj;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return userBeans.get(position);
			}

			@Override
			public int getCount() {
				return userBeans.size();
			}
			
		};
		
		/**
		 * index 1 loads the first page and 2 advances the counter; any other value leaves the
		 * counter unchanged.
		 */
		private void LoadData(int index) {
		if (notext1 == null)
			notext1 = new DialogNoTextActivity(getMyActivity());
		// The loading dialog is reused across calls and dismissed in both the success and failure
		// callbacks.
		notext1.show();
		if (index == 1) {
			this.first = 0;

		} else if (index == 2) {
			this.first = this.first + 1;

		}

		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);
		params.put("departure_x", loc_x);
		params.put("departure_y", loc_y);
		
		ZenveDexHelper.get("Servicepersonnel/getNearbyDriverList", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
		    if(pullToRefresh!=null)	pullToRefresh.onRefreshComplete();
				
				Log.i(TAG, "周围司机："+result);
				
				if (notext1 != null)
					notext1.dismiss();

				if (!StringUtil.isBlank(result)) {
					UserBean userBean = null;
					JSONArray ja = null;
					try {
						// The response is parsed twice, once as a UserBean envelope for status and
						// msg and once for its "data" array. A parse error is swallowed and leaves
						// null, in which case the list is only redrawn.
						userBean = JSON.parseObject(result, UserBean.class);
						ja =  JSON.parseObject(result).getJSONArray("data");
						
					} catch (Exception e) {

					}
					if (userBean != null) {
						String msg = userBean.getMsg();
						// Status "1" means success; any other status keeps the current list and
						// shows msg in a toast if an activity is available.
						if (userBean.getStatus().equals("1")) {

							// The list is emptied before refilling, so each response replaces the
							// rows rather than appending to them.
							if (userBeans != null && userBeans.size() > 0) {
								userBeans.clear();
							}
							if (adapter != null)adapter.notifyDataSetChanged();
							// 解析
							if (ja != null && ja.size() > 0) {
								for (int i = 0; i < ja.size(); i++) {
									JSONObject jo = ja.getJSONObject(i);
									UserBean ub = JSON.parseObject(jo
											.toJSONString(), UserBean.class);
									userBeans.add(ub);
								}
								// removeDuplicate's result is assigned back to the static field,
								// and the adapter sees it because it reads the field on each call.
								userBeans = StringUtil.removeDuplicate(userBeans);
							}
						} else {
							Log.e(TAG, "错误信息：" + msg);
							if (getMyActivity() != null)
								Toast.makeText(getMyActivity(), msg,
										Toast.LENGTH_LONG).show();
						}
					}
				}

			
				// This redraw runs for every outcome, including a blank response.
				if (adapter != null)
					adapter.notifyDataSetChanged();

				super.onSuccess(result);
			}

			@Override
			public void onFailure(Throwable error, String errorMsg) {
		     // On failure, the refresh indicator and dialog are cleared and the existing list is
		     // kept.
		     if(pullToRefresh!=null)	pullToRefresh.onRefreshComplete();
		     
				if (notext1 != null)
					notext1.dismiss();
				Log.d(TAG, "onFailure()" + errorMsg);
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}



	
		});
	}
		private void initPullToRefresh() {
			pullToRefresh = (PullToRefreshListView) getMyActivity().findViewById(R.id.pullToRefresh);
			pullToRefresh.setAdapter(adapter);
			// Only pull-down is enabled, so the pull-up callback below is not reached in this
			// mode.
			pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);// 设置允许下拉刷新
			pullToRefresh.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
						// LoadData is asynchronous, so clearing the list and notifying here shows
						// an empty list until the response arrives.
						if (userBeans != null && userBeans.size() > 0) {
							userBeans.clear();
						}
						LoadData(1);
						adapter.notifyDataSetChanged();
					
				}
			
				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					
				}
			});

			// 点击整个item项
			pullToRefresh.getRefreshableView().setOnItemClickListener( new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							
						}
			});
			init();
		}

		/**
		 * Proxy (true, false) holds the header labels and (false, true) the footer labels. The
		 * later calls give both the same pull and release text again but replace the refreshing
		 * text set just before.
		 */
		private void init() {
			/**
			 * 以下是设置下拉过程中，中间显示的状态文字
			 */
			ILoadingLayout startLabels = pullToRefresh
					.getLoadingLayoutProxy(true, false);// 顶部的下拉指示器
			startLabels.setPullLabel("下拉刷新...");// 下拉刷新时描述
			startLabels.setRefreshingLabel("正在载入...");// 刷新时描述
			startLabels.setReleaseLabel("放开刷新...");// 释放刷新时描述
			ILoadingLayout endLabels = pullToRefresh.getLoadingLayoutProxy(
					false, true);// 底部的上拉指示器
			endLabels.setPullLabel("上拉刷新...");// 上拉刷新时描述
			endLabels.setRefreshingLabel("正在载入...");// 刷新时描述
			endLabels.setReleaseLabel("放开刷新...");// 释放刷新时描述
			pullToRefresh.getLoadingLayoutProxy(false, true).setPullLabel(
					"上拉刷新...");
			pullToRefresh.getLoadingLayoutProxy(false, true).setReleaseLabel(
					"放开刷新...");
			pullToRefresh.getLoadingLayoutProxy(false, true).setRefreshingLabel(
					"正在加载...");// 正在加载
			pullToRefresh.getLoadingLayoutProxy(true, false).setPullLabel(
					"下拉刷新...");
			pullToRefresh.getLoadingLayoutProxy(true, false).setReleaseLabel(
					"放开刷新...");
			pullToRefresh.getLoadingLayoutProxy(true, false).setRefreshingLabel(
					"正在加载...");// 正在加载
		}
	public void OnReceived(String message) {
		StringUtil.isBlank(message);
	}
}
