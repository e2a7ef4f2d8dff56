/*
 * Shows a driver's pending orders as markers on a Baidu map and lets the driver grab one.
 * driverGrabOrderList fetches the list for the logged-in driver, and initOrderOverlay stores it in
 * the static orderlist and draws each entry through addOverlay, which records each marker in
 * markerMap by order id. Tapping a marker fills a horizontal strip of cards with that order and
 * any other order whose departure point lies within 50 m; each card's button calls GrabOrder.
 * OnReceived applies pushed add and remove messages to the same list and map. The map, views and
 * dialogs are released in onDestroy.
 */
package com.zenvedex.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zenvedex.activity.MyCurrentOrderInfoActivity;
import com.zenvedex.bean.LocInfo;
import com.zenvedex.bean.OrderCenterBean;
import com.zenvedex.bean.Person;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogLootIndentActivity;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.enums.Enum_ServiceType;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.service.OrderLocationUpdateService;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshHorizontalScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Fragment_lootindent_map2 extends Fragment
{
	private final static String TAG = "Fragment_lootindent_map2";
	
	/**
	 * MapView 是地图主控件
	 */
	private static MapView mMapView = null;
	/**
	 * Static so the static clearOverlay can reach it. Every use is null-checked because onDestroy
	 * sets it back to null.
	 */
	private static BaiduMap mBaiduMap = null;

	// 标记点相关
	private static View popView;
	private static TextView tvAddress, tvNeeddriver;
	/**
	 * Drivers parsed by initDriverOverlay; each call replaces the whole list.
	 */
	private static List<Person> list = new ArrayList<Person>();
	/**
	 * The pending orders behind the markers. initOrderOverlay replaces it wholesale, OnReceived
	 * appends pushed orders, and a refused grab or an OrderRemove message deletes entries. onStart
	 * serialises it back to JSON to redraw the markers.
	 */
	private static List<OrderCenterBean> orderlist = new ArrayList<OrderCenterBean>();
	
	
	private Button btRefresh;
	private ImageButton ibLoot;
	private MyLocationListener mLocationListener;
	
	/**
	 * loc_x holds longitude and loc_y latitude, matching the departure_x/departure_y convention in
	 * which y is passed to LatLng as latitude.
	 */
	private String driverid,loc_x,loc_y;
	private DialogNoTextActivity notext1 = null;
	private DialogLootIndentActivity notext2 = null;
	
	/**
	 * Filled only by addOverlay, keyed by order id, so an order can later be removed from the map
	 * by id. initOrderOverlay empties it before redrawing, and onStart uses a non-empty map as its
	 * cue to redraw after onStop cleared the overlays.
	 */
	private Map<String, Marker> markerMap = new HashMap<String, Marker>();	//订单ID和标志
	private Map<String, Marker> markerMapText = new HashMap<String, Marker>();
	
	private BitmapDescriptor bitmap = null;
	
	 private int smallHeight;
	 LinearLayout ll_lootindent;
	 private LinearLayout ll_grab;
	 private View map_draw;
	 private ImageView iv_type;
	 private TextView tv_departure_place, tv_distance, tv_num;
	 
	private LinearLayout mGallery;
	private RelativeLayout rl_item1,rl_item2,rl_item3,rl_item4,rl_item5,rl_item6;
	private LayoutInflater mInflater;
	private View lootindent_item_hs, lootindent_item_hs_item;
	private TextView lootindent_item_hs_item_txt, tv_addr1, tv_addr2, tv_addr3, tv_addr4, tv_addr5, tv_addr6;
	/**
	 * The six fixed address slots from initView, in slot order, so index i in lView matches index
	 * i in lTextView.
	 */
	private List<RelativeLayout> lView = new ArrayList<RelativeLayout>();
	private List<TextView> lTextView = new ArrayList<TextView>();
	
	private LocInfo mLocInfo;
	
	
	private LocationClient mLocationClient;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_lootindent_map2, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated(Bundle savedInstanceState)");
		// setViews must run first because it binds mMapView and mBaiduMap, which the later steps
		// use. initPullRefreshScrollView must run before any showScrollView or dismissScrollView
		// call.
		setViews();
		
		initPullRefreshScrollView();
		initMapDraw();
		
		// The driver id is sent with both the order-list request and the grab request.
		UserBean uB = SharedPrefUtil.getLoginBean(getActivity());
		driverid = uB.getDriverId();
		
		// mLocInfo must be set before any marker or card is built, since addOverlay and
		// showScrollView parse its lat and lon strings for distances.
		mLocInfo = SharedPrefUtil.getLocInfo(getActivity());
		loc_x = mLocInfo.lon;
		loc_y = mLocInfo.lat;

        // Converts -40 dp to pixels. At a density of 3.0 this gives -120; fractional results are
        // truncated toward zero by the int cast.
        smallHeight =  (int)(-40 * AndroidUtil.getDensity(getActivity()));
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart()");
		
		// Any exception from the map or the location client is swallowed, so starting the fragment
		// never fails on it.
		try {
			if(mBaiduMap != null)
			{
				mBaiduMap.setMyLocationEnabled(true);
				// Markers cleared in onStop are drawn again from the current order list.
				if(!markerMap.isEmpty())
				{
					initOrderOverlay(JSON.toJSONString(orderlist));
				}
			}
			// Starts the client only if it exists and is not already running, then asks for an
			// immediate fix instead of waiting for the 30 s scan interval set in initLocation.
			if (mLocationClient != null && !mLocationClient.isStarted())
	         	 mLocationClient.start();
			mLocationClient.requestLocation();
		} catch (Exception e) {
		}
		
		
		
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Only the transition to visible does work. It reloads the stored location and refetches
		// the orders; becoming hidden leaves the markers as they are.
		super.onHiddenChanged(hidden);
		Log.i(TAG, "onHiddenChanged:" + hidden);
		
		// 显示出来时重新获取数据
		if(!hidden)
		{
			mLocInfo = SharedPrefUtil.getLocInfo(getActivity());
			loc_x = mLocInfo.lon;
			loc_y = mLocInfo.lat;
			driverGrabOrderList();
		}
	}
	
	PullToRefreshHorizontalScrollView mPullRefreshScrollView;
	HorizontalScrollView mScrollView;
	LinearLayout ll_child;
	/**
	 * Binds the card container and the horizontal pull-to-refresh view. The refresh listener is
	 * empty and the mode is DISABLED, so pulling does nothing. The strip starts hidden and empty.
	 */
	private void initPullRefreshScrollView(){
		ll_child = (LinearLayout)getActivity().findViewById(R.id.ll_child);
		mPullRefreshScrollView = (PullToRefreshHorizontalScrollView) getActivity().findViewById(R.id.pull_refresh_horizontalscrollview);
		mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener<HorizontalScrollView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<HorizontalScrollView> refreshView) {
			}
		});
		mPullRefreshScrollView.setMode(Mode.DISABLED);
		mScrollView = mPullRefreshScrollView.getRefreshableView();		
		dismissScrollView();
	}
	
	/**
	 * 动态加载横向scrollview（非优化版）
	 * @param bean
	 * @return
	 */
	public View  showScrollView(final OrderCenterBean bean){
		// Makes the strip visible and appends one card for bean. convertView is always null here,
		// so every call inflates a new card with its own ViewHolder set as its tag.
		mPullRefreshScrollView.setVisibility(View.VISIBLE);
		ViewHolder viewHolder = null;
        View convertView = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = View.inflate(getActivity(), R.layout.horizontalscrollview_item, null);
			LayoutParams laParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			convertView.setLayoutParams(laParams);
			viewHolder.tv_departure_place = (TextView) convertView.findViewById(R.id.tv_departure_place);
			viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			viewHolder.tv_distance_name = (TextView) convertView.findViewById(R.id.tv_distance_name);
			viewHolder.btn_qd = (Button) convertView.findViewById(R.id.btn_qd);
		    convertView.setTag(viewHolder);// 绑定ViewHolder对象
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_departure_place.setText(bean.getDeparture_place());
		
		// Distance in metres from the stored driver location to the order's departure point. Each
		// LatLng takes latitude first, so departure_y is the latitude and departure_x the
		// longitude.
		double d1 =  DistanceUtil.getDistance(
				new LatLng(Double.parseDouble(mLocInfo.lat),Double.parseDouble(mLocInfo.lon)),  
				new LatLng(Double.parseDouble(bean.getDeparture_y()), Double.parseDouble(bean.getDeparture_x())));
		// Above 100 m the value is shown in kilometres with one decimal place; at 100 m or less,
		// in whole metres. For example, 1234 m passes 1.234 with one place and unit KM, while 85 m
		// passes 85 with no places and unit M.
		if(d1 > 100){
			viewHolder.tv_distance.setText(StringUtil.getDecimalFormat(d1/1000, 1)+"");
			viewHolder.tv_distance_name.setText("KM");
		}else{
			viewHolder.tv_distance.setText(StringUtil.getDecimalFormat(d1, 0)+"");
			viewHolder.tv_distance_name.setText("M");
		}
		// A tap toasts the order number and sends the grab request for this card's order. The
		// card's bean is captured as final for the listener.
		viewHolder.btn_qd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setEnabled(false);// 禁用点击按钮
				Toast.makeText(getActivity(), bean.getOrder_sn(), Toast.LENGTH_SHORT).show();
				GrabOrder(bean.getId(), bean);
				v.setEnabled(true);// 启用点击按钮
			}
		});
		// Cards accumulate in ll_child until dismissScrollView removes them all.
		ll_child.addView(convertView);
		return convertView;
	}
	/**
	 * Called before refilling the strip so that cards from an earlier marker tap do not remain.
	 */
	private void dismissScrollView(){
		mPullRefreshScrollView.setVisibility(View.GONE);
		ll_child.removeAllViews();
	}
	/**
	 * Binds the marker-layout fields once. addOverlay inflates and rebinds the same fields for
	 * every marker, so after drawing they refer to the last marker's view.
	 */
	private void initMapDraw(){
		// 获取标注的布局样式地图(重载)
        map_draw = LayoutInflater.from(getActivity()).inflate(R.layout.lootindent_map2_draw,null);
        ll_lootindent = (LinearLayout) map_draw.findViewById(R.id.ll_lootindent);
        ll_grab = (LinearLayout) map_draw.findViewById(R.id.ll_grab);
        iv_type = (ImageView) map_draw.findViewById(R.id.iv_type);
        tv_departure_place =(TextView) map_draw.findViewById(R.id.tv_departure_place);
        tv_distance =(TextView) map_draw.findViewById(R.id.tv_distance);
        tv_num =(TextView) map_draw.findViewById(R.id.tv_num);
	}
    
	/**
	 * Binds the map and sets zoom level 18. It then wires three handlers: the refresh button,
	 * marker taps and taps on empty map.
	 */
	private void setViews()
	{
		mMapView = (MapView) getActivity().findViewById(R.id.baidumapView);
		mBaiduMap = mMapView.getMap(); // 初始化MapView
		
		// 设置地图缩放比例
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18);
        mBaiduMap.setMapStatus(msu);
		
		 btRefresh = (Button) getActivity().findViewById(R.id.refresh);
		 // On refresh it asks OrderLocationUpdateService for a new fix when an instance is
		 // running. It switches the my-location layer to NORMAL mode with direction shown;
		 // mCurrentMarker is never assigned, so null is passed as the custom icon. It then rereads
		 // the stored location and refetches the orders.
		 btRefresh.setOnClickListener(new OnClickListener() {
			private BitmapDescriptor mCurrentMarker;
			private LocationMode mCurrentMode;
			
			@Override
			public void onClick(View v) {
				
				// 重新定位
				if(OrderLocationUpdateService.instance!=null){
					 OrderLocationUpdateService.instance.requestLocation();
				 }
				
				try {
					mCurrentMode = LocationMode.NORMAL;
	            	mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker)); 
				} catch (Exception e) {
					
				}
            	
            	mLocInfo = SharedPrefUtil.getLocInfo(getActivity());
            	loc_x = mLocInfo.lon;
        		loc_y = mLocInfo.lat; 
        		driverGrabOrderList();
			}
		});
        
        // 设置标记点覆盖物点击事件
        mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener()
        {
			@Override
			public boolean onMarkerClick(Marker marker) 
			{
				marker.getPosition();
				
				Bundle extraInfo = marker.getExtraInfo();
				
				final OrderCenterBean bean = (OrderCenterBean)extraInfo.getSerializable("order_info");
				dismissScrollView();
				
				showScrollView(bean);
				
				if(orderlist != null && orderlist.size() > 0)
				{
					// 查找同一个地址的单子
					for(OrderCenterBean orderbean : orderlist)
					{
						if(orderbean != null && !StringUtil.isBlank(orderbean.getId()))
						{
							// Skips the tapped order itself by id, and skips orders with blank
							// coordinates before their strings are parsed.
							if(!orderbean.getId().equals(bean.getId())
									&& !StringUtil.isBlank(orderbean.getDeparture_y()) && !StringUtil.isBlank(orderbean.getDeparture_x())
									&& DistanceUtil.getDistance(
									new LatLng(Double.parseDouble(bean.getDeparture_y()),Double.parseDouble(bean.getDeparture_x())),  
									new LatLng(Double.parseDouble(orderbean.getDeparture_y()), Double.parseDouble(orderbean.getDeparture_x()))) <= 50 )
							{
								showScrollView(orderbean);
							}
						}
					}
				}
				
				
				return false;
			}
		});
        
        // A tap on empty map closes any info window and the card strip. Errors are swallowed.
        mBaiduMap.setOnMapClickListener(new OnMapClickListener() {
			@Override
			public void onMapClick(LatLng arg0) {
				
				try {
					
						mBaiduMap.hideInfoWindow();
						dismissScrollView();
					
				}  catch (Exception e) {
					
				}
			}
			
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
		});
		
	}
	
	private void initMap()
	{
	}

	/**
	 * 初始化定位
	 */
	private void initLocation(){
        //定位初始化
		mLocationClient = new LocationClient(getActivity());
		mLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mLocationListener);
        
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度，默认值gcj02
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息
		option.setOpenGps(true);//打开gps
		option.setScanSpan(30 * 1000);//设置发起定位请求的间隔时间为30秒
		option.disableCache(true);//禁止启用缓存定位
		option.setPriority(1);//设置定位优先级
		option.setNeedDeviceDirect(true);// 设置定位结果包含手机机头的方向
		mLocationClient.setLocOption(option);
	}
	
	/**
	 * Each non-null fix updates the map's own-location dot with the fix's accuracy radius and
	 * heading. isFirstIn makes only the first fix for this listener recentre the map, so later
	 * fixes do not pull the view away from where the driver has panned.
	 */
	private class MyLocationListener implements BDLocationListener { 
		private boolean isFirstIn = true; 
	         @Override 
	         public void onReceiveLocation(BDLocation location) { 
	    
	        	 if(location!=null){
	        		 try {
	        			 // 构造定位数据
	        			 MyLocationData locData = new MyLocationData.Builder()
	        			 .accuracy(location.getRadius())
	        			 // 此处设置开发者获取到的方向信息，顺时针0-360
	        			 .direction(location.getDirection()).latitude(location.getLatitude())
	        			 .longitude(location.getLongitude()).build();
	        
	        			 mBaiduMap.setMyLocationData(locData);
	        			 mBaiduMap.setMyLocationEnabled(true);
	        
	        			 if (isFirstIn) { 
	        				 LatLng latLng = new LatLng(location.getLatitude(),location.getLongitude());
	        				 // 首次定位时将地图中心移到当前位置
	        				 MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
	        				 mBaiduMap.animateMapStatus(msu);
	        				 isFirstIn = false; 
	        			 }
	        		 } catch (Exception e) {
	        			
					}
	        		 
	        	 }
	         } 
	         
	         
	} 
	
	/**
	 * 获取司机待抢单列表
	 */
	private void driverGrabOrderList(){
		// 将地图中心移到当前位置
		try {
			if(mBaiduMap != null)
	        {
	        	// A blank or malformed stored coordinate throws here. It is caught, the map is not
	        	// moved, and the request is still sent.
	        	LatLng latLng = new LatLng(Double.parseDouble(mLocInfo.lat),Double.parseDouble(mLocInfo.lon));
	        	MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
	        	mBaiduMap.animateMapStatus(msu);
	        }
		} catch (Exception e) {
		}
		
         // The loading dialog is created once and reused by both requests. It is only shown while
         // the activity is not finishing.
         if(notext1 == null)
 		 {
        	 notext1 = new DialogNoTextActivity(getActivity());
 		 }
 		 if(!getActivity().isFinishing() && notext1 != null)
 		 {
 			notext1.show();
 			
 		 }
 		
		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);
	    ZenveDexHelper.get("Servicepersonnel/driverGrabOrderList", params, new AsyncHttpResponseHandler() {  
          
          @Override
          public void onSuccess(String result) {
        	Log.i(TAG, "司机待抢单列表：" + result);
        	
	  		
 		 	if(!getActivity().isFinishing() && notext1 != null)
 		 	{
 		 		notext1.dismiss();
 		 	}
 		 	
 		 	if(!StringUtil.isBlank(result))
 			{
 				UserBean userBean = null;
 				JSONObject jo = null;
 				try {
 					// The body is parsed twice: into UserBean for status and msg, and as a generic
 					// object to pull the "data" array. If parsing fails, both stay null and the
 					// response is ignored apart from closing the dialog.
 					userBean = JSON.parseObject(result, UserBean.class);
 					jo = JSON.parseObject(result);
 				} catch (Exception e) {
 				}
 				if(userBean != null)
 				{
 					
 					String msg =userBean.getMsg();
 					
 					
 					if (userBean.getStatus().equals("1"))
 					{
 						if(jo != null)
 						{
 							// The array is serialised back to a string because initOrderOverlay
 							// takes JSON text and parses it into beans itself.
 							String str = jo.getJSONArray("data").toString();  
 				    		   
 				    	    	if(!StringUtil.isBlank(str))
 				    	    	{
 				    	    		// 订单列表
 				    	    		try {
 				    	    			initOrderOverlay(str);
 				    	    		} catch (Exception e)
									{
 				    	    			Log.i(TAG, e.toString());
									}
 				    	    	}
 						}
 						
 					} else {
 						Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
 					}
 				}
 			}
        	  super.onSuccess(result);
          }
          
          @Override
			public void onFailure(Throwable arg0, String errorMsg) {
				Log.d(TAG, "onFailure()"+errorMsg);
				
				if(!getActivity().isFinishing() && notext1 != null)
				{
					notext1.dismiss();
				}
			}
            
       });
	}
	
	/**
	 * 司机抢单
	 * @param order_id
	 */
	private void GrabOrder(final String order_id, final OrderCenterBean bean){
		
		if(notext1 == null)
 		 {
 			notext1 = new DialogNoTextActivity(getActivity());
 		 }
 		 if(!getActivity().isFinishing() && notext1 != null && !notext1.isShowing())
 		 {
 			notext1.show();
 		 }
 		
   	 	
		RequestParams params = new RequestParams();
		
		// The service type is sent as the index that Enum_ServiceType gives for the order's type
		// string.
		params.put("servicetype", Enum_ServiceType.getIndex(bean.getServicetype()));
		params.put("driver_id", driverid);
		params.put("order_id", order_id);
	    ZenveDexHelper.get("Corebusiness/orderGrab", params, new AsyncHttpResponseHandler() {  
          
          @Override
          public void onSuccess(String result) {
        	  super.onSuccess(result);
        	  
        	  Log.i(TAG, "待抢单订单列表：" + result);
        	  
        	  if(!getActivity().isFinishing() && notext1 != null)
			  {
        		  notext1.dismiss();
			  }
  		  
        	  // 清除时间戳
        	  SharedPreferences sp1 = getActivity().getSharedPreferences("time", getActivity().MODE_PRIVATE);
			  SharedPreferences.Editor ed1=sp1.edit();
			  ed1.clear();
			  ed1.commit();
        	  
        	  if(!StringUtil.isBlank(result))
        	  {
        			UserBean userBean = null;
     				try {
     					userBean = JSON.parseObject(result, UserBean.class);
     				} catch (Exception e) {
     					
     				}
     				if(userBean != null)
     				{
     					
     					String msg =userBean.getMsg();
     					
     					
     					if (userBean.getStatus().equals("1"))
     					{
     						// 跳转到当前订单页面
     						Intent intent = new Intent(getActivity(), MyCurrentOrderInfoActivity.class);
     						startActivity(intent);
     						// The host activity is finished after starting the order screen, so
     						// going back does not return to this map.
     						getActivity().finish();
     					} else {
     						Log.e(TAG, "错误信息：" + msg);
     						Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
     						
     						try {
     							// 移除掉
     							for(OrderCenterBean orderbean : orderlist)
     	        			    {
     	        					if(orderbean.getId().equals(order_id))
     	        					{
     	        						orderlist.remove(orderbean);
     	        						
     	        						Marker mMarkerD = markerMap.get(order_id);
     	        						mMarkerD.remove();
     	        						markerMap.remove(order_id);
     	        						
     	        						if(mBaiduMap != null)
     	        							mBaiduMap.hideInfoWindow();
     	        						break;
     	        					}
     	        			    }
     	        				 
     						} catch (Exception e) {
     							
     						}
     						// A new refusal dialog is created for each failed grab. It is kept in
     						// notext2 so that onDestroy can dismiss it.
     						notext2 = new DialogLootIndentActivity(getActivity(), msg);
     						if(!getActivity().isFinishing() && notext2 != null)
     							notext2.show();
     					}
     				}
        	  }
          }
          
          @Override
			public void onFailure(Throwable arg0, String errorMsg) {
				super.onFailure(arg0, errorMsg);
				Log.d(TAG, "onFailure()"+errorMsg);
				
				if(!getActivity().isFinishing() && notext1 != null)
				{
					notext1.dismiss();
				}
				
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
			}
       });
	}
	
	
	/**
	 * Requests the drivers near a departure point and draws them with initDriverOverlay. A non-"1"
	 * status shows the server message, and a failure is only logged.
	 */
	private void LoadData(String driver_id, String departure_x, String departure_y){
		
		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);
	    params.put("departure_x", departure_x);
	    params.put("departure_y", departure_y);
	    ZenveDexHelper.get("Servicepersonnel/getNearbyDriverList", params, new AsyncHttpResponseHandler() {  
          
          @Override
          public void onSuccess(String result) {
              Log.i(TAG, "周围司机：" + result);
              
              UserBean userBean = JSON.parseObject(result, UserBean.class);
              
              String msg =userBean.getMsg();
				
			  if (userBean.getStatus().equals("1"))
				{
					String str = JSON.parseObject(result).getJSONArray("data").toString();
					
					initDriverOverlay(str);
				} else {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
				}
              
               super.onSuccess(result);
          }
          
          @Override
			public void onFailure(Throwable arg0, String errorMsg) {
				Log.d(TAG, "onFailure()"+errorMsg);
				
			}
       });
	}
	
	/**
	 * Returns at once on null input. Otherwise it clears every overlay, order markers included,
	 * and draws one draggable marker per driver at zIndex 9. Each marker shows the driver's
	 * account and name, and its title is the driver's list index.
	 */
	public void initDriverOverlay(String indent) {
		if(indent == null){
			return;
		}
		if(mBaiduMap != null){
			clearOverlay(null);
		}
		list = JSON.parseArray(indent,Person.class);
		for (int i = 0; i < list.size(); i++) {
		Person personIndent = list.get(i) ;
		// loc_y is the latitude and loc_x the longitude, in LatLng's latitude-first order.
		LatLng ll = new LatLng(Double.parseDouble(personIndent.getLoc_y()),Double.parseDouble(personIndent.getLoc_x()));
		popView = LayoutInflater.from(getActivity()).inflate(R.layout.person_driver,null);
		popView.setLayoutParams(new ViewGroup.LayoutParams(
		ViewGroup.LayoutParams.WRAP_CONTENT,
		ViewGroup.LayoutParams.WRAP_CONTENT));
		tvAddress = (TextView) popView.findViewById(R.id.tv_number);
		tvNeeddriver = (TextView) popView.findViewById(R.id.tv_name);
		tvAddress.setText(personIndent.getAccount());
		tvNeeddriver.setText(personIndent.getName());
		// The marker icon is a bitmap rendered from the inflated view, so a fresh view is inflated
		// for each driver.
		BitmapDescriptor bd = BitmapDescriptorFactory.fromView(popView);
		OverlayOptions oo = new MarkerOptions().position(ll).icon(bd).title(i + "").zIndex(9).draggable(true);
		Marker marker = (Marker) (mBaiduMap.addOverlay(oo));
		mMapView.invalidate();
		mMapView.refreshDrawableState();
		}
	}
	/**
	 * 清除所有Overlay
	 * @param view
	 */
	public static void clearOverlay(View view){
		if(mBaiduMap != null)
		{
			mBaiduMap.clear();
		}
		
	}
	
	/**
	 * 
	 * 根据地址列表创建覆盖物
	 * 
	 */
	public void initOrderOverlay(String indent) {
		
		int count = 1;
		
		int par_count = 1;
		if(indent == null){
			return;
		}
		if(mBaiduMap != null){
			clearOverlay(null);
		}
        
		// orderlist is replaced by the parsed list. markerMap is emptied because clearOverlay has
		// already removed every marker.
		orderlist = JSON.parseArray(indent, OrderCenterBean.class);
		
		if(markerMap != null && markerMap.size() > 0)
		{
			// 先清空
			markerMap.clear();
		}
		
		for (int i = 0; i < orderlist.size(); i++) 
		{
			
			OrderCenterBean personIndent = orderlist.get(i) ;
			
			// Entries that are null or lack latitude get no marker but stay in orderlist.
			if(personIndent == null || StringUtil.isBlank(personIndent.getDeparture_y()))
				continue;
			
			if( i > 0){
				
				OrderCenterBean tmpbean = orderlist.get(i - 1);
				
				if(tmpbean != null && !StringUtil.isBlank(tmpbean.getDeparture_y())){
					if (tmpbean.getMobile().equals(personIndent.getMobile())
							&& tmpbean.getDeparture_x().equals(personIndent.getDeparture_x())
							&& tmpbean.getDeparture_place().equals(personIndent.getDeparture_place())
							&& tmpbean.getSubcribe_time().equals(personIndent.getSubcribe_time())) {
						par_count = count;
						count ++;
						Log.i(TAG, count+"");
					}else {
						par_count = count;
						count = 1;
					}
				}
			}
			
			
			// addOverlay returns null only for entries that the skip check above has already
			// excluded, so mMarkerD is non-null here.
			Marker mMarkerD = addOverlay(personIndent, count + "");
			
			if (count > par_count) {
				mMarkerD.setToTop();
			}
			
		}
		
		if(mMapView != null)
		{
			mMapView.invalidate();
			mMapView.refreshDrawableState();
		}
	}
	
	/**
	 * Builds one order marker from a freshly inflated layout showing the run label c, the
	 * departure place and the distance. A service type of "2" selects the ks drawables, anything
	 * else the dj ones. The bundle holds the order fields and the whole bean under "order_info",
	 * which the marker-tap handler reads.
	 */
	private Marker addOverlay(OrderCenterBean bean, String c)
	{
		Marker mMarkerD = null;
		if(bean == null || StringUtil.isBlank(bean.getDeparture_y()))
		{
			return mMarkerD;
		}
		
		// 获取标注的布局样式地图(重载)
        map_draw = LayoutInflater.from(getActivity()).inflate(R.layout.lootindent_map2_draw,null);
        map_draw.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ll_lootindent = (LinearLayout) map_draw.findViewById(R.id.ll_lootindent);
        ll_grab = (LinearLayout) map_draw.findViewById(R.id.ll_grab);
        iv_type = (ImageView) map_draw.findViewById(R.id.iv_type);
        tv_departure_place =(TextView) map_draw.findViewById(R.id.tv_departure_place);
        tv_distance =(TextView) map_draw.findViewById(R.id.tv_distance);
        tv_num =(TextView) map_draw.findViewById(R.id.tv_num);
        tv_num.setText("");
        
        LatLng point = new LatLng(Double.parseDouble(bean.getDeparture_y()), Double.parseDouble(bean.getDeparture_x()));
		
        
        tv_num.setText(c);
        
        tv_departure_place.setText(bean.getDeparture_place());
        
        double d1 =  DistanceUtil.getDistance(
				new LatLng(Double.parseDouble(mLocInfo.lat),Double.parseDouble(mLocInfo.lon)),  
				new LatLng(Double.parseDouble(bean.getDeparture_y()), Double.parseDouble(bean.getDeparture_x())));
		// Same threshold as the cards: over 100 m the label is in kilometres with one decimal
		// place, otherwise in whole metres. For example, 2500 m passes 2.5 with one place.
		if(d1 > 100){
			tv_distance.setText("距离"+StringUtil.getDecimalFormat(d1/1000, 1)+"公里");
		}else{
			tv_distance.setText("距离"+StringUtil.getDecimalFormat(d1, 0)+"米");
		}
        
        ll_lootindent.setBackgroundResource(R.drawable.lootindent_map2_dj1);
        iv_type.setImageResource(R.drawable.lootindent_map2_dj);
        if(bean.getServicetype().equals("2")){
			ll_lootindent.setBackgroundResource(R.drawable.lootindent_map2_ks1);
			iv_type.setImageResource(R.drawable.lootindent_map2_ks);
		}
        
        BitmapDescriptor bd = BitmapDescriptorFactory.fromView(map_draw);
        
        Bundle mBundle = new Bundle();
        
        mBundle.putString("id", bean.getId());	// 订单ID
        mBundle.putString("order_sn", bean.getOrder_sn());
        mBundle.putString("departure_place", bean.getDeparture_place());
        mBundle.putString("province", bean.getProvince());
        mBundle.putString("city", bean.getCity());
        mBundle.putString("mobile", bean.getMobile());
        mBundle.putString("driver_num", bean.getDriver_num());
        mBundle.putString("servicetype", bean.getServicetype());
        mBundle.putString("ks_count", bean.getKs_count());
        mBundle.putSerializable("order_info", bean);
		
		// zIndex is the numeric order id, so markers of higher ids draw above lower ones. A
		// non-numeric id throws NumberFormatException.
		OverlayOptions option = new MarkerOptions()
		.position(point)
		.title(bean.getOrder_sn())
		.icon(bd)
		.zIndex(Integer.parseInt(bean.getId()))
		.extraInfo(mBundle);
		mMarkerD = (Marker)mBaiduMap.addOverlay(option);
		
		// A second bean with the same id overwrites the entry, so only the newer marker can then
		// be removed by id.
		markerMap.put(bean.getId(), mMarkerD);				
		
		return mMarkerD;
	}
	
	
	/**
	 * Inflates the gallery layout and collects its six fixed item slots and address views into
	 * lView and lTextView in slot order.
	 */
	private void initView(){
		// 获取系统服务（LayoutInflater）
	    mInflater = LayoutInflater.from(getActivity());
	    lootindent_item_hs = LayoutInflater.from(getActivity()).inflate(R.layout.lootindent_item_hs, null);
	    mGallery = (LinearLayout) lootindent_item_hs.findViewById(R.id.id_gallery);
	    
	    // 获取标注的布局样式地图(重载)
	    lootindent_item_hs_item = mInflater.inflate(R.layout.lootindent_item_hs_item, null);
	    lootindent_item_hs_item_txt = (TextView) lootindent_item_hs_item.findViewById(R.id.tv_addr);
		
	    rl_item1 =(RelativeLayout) lootindent_item_hs.findViewById(R.id.rl_item1);
	    tv_addr1 =(TextView) lootindent_item_hs.findViewById(R.id.tv_addr1);
	    rl_item2 =(RelativeLayout) lootindent_item_hs.findViewById(R.id.rl_item2);
	    tv_addr2 =(TextView) lootindent_item_hs.findViewById(R.id.tv_addr2);
	    rl_item3 =(RelativeLayout) lootindent_item_hs.findViewById(R.id.rl_item3);
	    tv_addr3 =(TextView) lootindent_item_hs.findViewById(R.id.tv_addr3);
	    rl_item4 =(RelativeLayout) lootindent_item_hs.findViewById(R.id.rl_item4);
	    tv_addr4 =(TextView) lootindent_item_hs.findViewById(R.id.tv_addr4);
	    rl_item5 =(RelativeLayout) lootindent_item_hs.findViewById(R.id.rl_item5);
	    tv_addr5 =(TextView) lootindent_item_hs.findViewById(R.id.tv_addr5);
	    rl_item6 =(RelativeLayout) lootindent_item_hs.findViewById(R.id.rl_item6);
	    tv_addr6 =(TextView) lootindent_item_hs.findViewById(R.id.tv_addr6);
	    lView.add(rl_item1);
	    lView.add(rl_item2);
	    lView.add(rl_item3);
	    lView.add(rl_item4);
	    lView.add(rl_item5);
	    lView.add(rl_item6);
	    lTextView.add(tv_addr1);
	    lTextView.add(tv_addr2);
	    lTextView.add(tv_addr3);
	    lTextView.add(tv_addr4);
	    lTextView.add(tv_addr5);
	    lTextView.add(tv_addr6);
	}
	
	private void addViews(){
		mGallery.removeAllViews();
		   for (int i = 0; i < 3; i++) {
			   lootindent_item_hs_item_txt.setText("示例公寓5幢18室2-5678"+i);
			   lootindent_item_hs_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			   });
			   mGallery.addView(lootindent_item_hs_item);
		   }
	}
	
	
	/**
	 * Applies a pushed JSON message. For type "GrabOrder" the "data" object is appended to
	 * orderlist and drawn with an empty label. For "OrderRemove" the order with that id is dropped
	 * from the list and the map. Any exception is logged and shown as a toast.
	 */
	public void OnReceived(String message) {
		if(!StringUtil.isBlank(message))
		{
			Log.d(TAG, "OnReceived()" + message );
			 
			 try {
				 JSONObject jo = JSON.parseObject(message);
				 String type = jo.getString("type");
				 if(type.equals("GrabOrder")) {
					 jo.getString("count");
					 JSONObject data = jo.getJSONObject("data");
						
					 OrderCenterBean bean = JSON.parseObject(data.toJSONString(), OrderCenterBean.class);
					
					 orderlist.add(bean);
					
					 Bundle mBundle = new Bundle();
					 
					 mBundle.putString("id", bean.getId());	// 订单ID
					 mBundle.putString("order_sn", bean.getOrder_sn());
					 mBundle.putString("departure_place", bean.getDeparture_place());
					 mBundle.putString("province", bean.getProvince());
					 mBundle.putString("city", bean.getCity());
					 mBundle.putString("mobile", bean.getMobile());
					 mBundle.putString("driver_num", bean.getDriver_num());
					 mBundle.putString("servicetype", bean.getServicetype());
					 mBundle.putString("ks_count", bean.getKs_count());
					 mBundle.putSerializable("order_info", bean);
					 
					 addOverlay(bean, "");
					
				 }else if(type.equals("OrderRemove")){
					 String order_id = jo.getString("order_id");
					 
					  // 移除掉地图上的点以及有这个ID的订单
					 if(orderlist != null && orderlist.size() > 0 && markerMap != null && markerMap.size() > 0)
					 {
						 for(OrderCenterBean orderbean : orderlist)
						 {
							 if(orderbean != null && !StringUtil.isBlank(orderbean.getId()) && !StringUtil.isBlank(order_id))
							 {
								 if(orderbean.getId().equals(order_id))
								 {
									 // 关闭弹出框
									 if(mBaiduMap != null)
					     			 {
										 mBaiduMap.hideInfoWindow();
					     			 }
									 
									 // Removal is followed by break, so the for-each never
									 // advances after the list has changed.
									 orderlist.remove(orderbean);
									 
									 // Orders that never got a marker, such as those with blank
									 // coordinates, are still removed from the list.
									 if(markerMap.containsKey(order_id))
									 {
										 // 到列表中删除掉
										Marker mMarkerD = markerMap.get(order_id);
										mMarkerD.remove();
										
										markerMap.remove(order_id);
									 }
									 
									 break;
								 }
							 }
						 }
					 }
				 }
				 
				 // 重新显示
				 if(mMapView != null)
				 {
					 mMapView.invalidate();
					 mMapView.refreshDrawableState();
				 }
			} catch (Exception e) {
				Log.i(TAG, "OnReceived()  " + e.toString());
				Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()");
		
		try {
			if(mMapView != null)
			{
				mMapView.onResume();
			}
		} catch (Exception e) {
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause()");
		
		try {
			if(mMapView != null)
			{
				mMapView.onPause();
			}
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Holds one card's views and is attached to the card as its tag in showScrollView.
	 */
	class ViewHolder {
		private TextView tv_departure_place;
		private TextView tv_distance;
		private TextView tv_distance_name;
		private Button btn_qd;
		
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop()");
		try {
			if(mBaiduMap != null)
			 {
				mBaiduMap.setMyLocationEnabled(false);
				mBaiduMap.clear();
			 }
			 if(mLocationClient != null)
			 {
				 mLocationClient.stop();
			 }
		} catch (Exception e) {
		}
		
	}
	
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		Log.i(TAG, "onDestroy()");
		
		try {
			if(mMapView != null)
			{
				mMapView.onDestroy();
			}
		} catch (Exception e) {
		}
		mMapView = null;
		mBaiduMap = null;
		popView = null;
		tvAddress = null;
		tvNeeddriver = null;
		
		
		if(bitmap != null)
		{
			bitmap.recycle();
			bitmap = null;
		}
		
		if(notext1 != null)
		{
			notext1.dismiss();
			notext1 = null;
		}
		
		if(notext2 != null)
		{
			notext2.dismiss();
			notext2 = null;
		}
	}

}
