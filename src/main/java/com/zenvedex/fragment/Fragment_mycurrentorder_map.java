/*
 * Runs the map screen for the driver's current order. It loads the order detail from the server,
 * then marks the pickup point or plans a driving route on the Baidu map. It keeps a wait-time
 * counter that survives restarts through shared preferences, and takes the driver through start,
 * wait, cancel and settlement. onActivityCreated wires the views and preferences, then calls
 * driverOrderDetailService; a successful load sets orderCenterBean and triggers checkOrderStatus,
 * changeMileMoney and, on the first load, startRoutePlanSearch. A five-second scheduled task polls
 * the order's latest location and hands the JSON to handler1, so mileage and fare labels change on
 * the main thread. Wait-time state is keyed by order_id, so setOrder_id saves the old order's
 * counter before loading the new one.
 */
package com.zenvedex.fragment;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.zenvedex.activity.CancelIndentActivity;
import com.zenvedex.activity.MyCurrentOrderInfoActivity;
import com.zenvedex.activity.OrderClearingActivity;
import com.zenvedex.bean.IncomeBean;
import com.zenvedex.bean.LocInfo;
import com.zenvedex.bean.OrderCenterBean;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.dialog.DialogSuccessActivtiy;
import com.zenvedex.dialog.DialogTextActivity;
import com.zenvedex.enums.Enum_OrderStatus;
import com.zenvedex.enums.Enum_ServiceType;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.service.OrderLocationUpdateService;
import com.zenvedex.util.DrivingRouteOverlay;
import com.zenvedex.util.NetUtil;
import com.zenvedex.util.OverlayManager;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Fragment that listens to its own buttons and labels, to the settlement-success dialog's button,
 * and to the confirm/cancel answer of the SMS prompt dialog.
 */
public class Fragment_mycurrentorder_map extends Fragment implements View.OnClickListener,
		DialogSuccessActivtiy.OnDialogSuccessButtonClickListener, DialogTextActivity.MyDialoginterface {
	public final static String TAG = "Fragment_mycurrentorder_map";
	MyLocationListener mLocationListener;
	LocationClient mLocationClient;
	MapView mMapView = null;
	BaiduMap mBaiduMap = null;
	BitmapDescriptor bdStart;

	TextView tv_milename, tv_mile, tv_waittime, tv_pay_mile, tv_pay_wait;
	Button btn_start, btn_cancel, btn_waitname, btn_cancelwaitname, btn_refresh, btn_balance;
	LinearLayout ll_arrive;
	/**
	 * A cancelled java.util.Timer cannot schedule again, so timeOn builds a new Timer each time.
	 * timeOff and onDestroy cancel it and set it to null.
	 */
	private Timer timer = new Timer();
	/**
	 * Non-null only while the wait counter is running; handler1 checks it to decide whether a tick
	 * should restamp lStartWaitTime.
	 */
	private TimerTask mTimerTask2 = null;
	
	/**
	 * Preferences file "time", opened in onActivityCreated and null until then. It holds the
	 * per-order keys "time"+order_id, "lStartWaitTime"+order_id and "isSend"+order_id, plus the
	 * shared keys "time" and "start_time".
	 */
	SharedPreferences sp = null;
	SharedPreferences.Editor ed = null;
	/**
	 * Epoch seconds at which the running wait was last stamped, or 0 when no wait runs. It is
	 * persisted per order so refreshData can add the time that passed while the screen was away.
	 */
	long lStartWaitTime = 0;
	/**
	 * Stays true until the first successful detail load has planned the route; refresh sets it
	 * back so the next load plans again.
	 */
	private boolean isFirstIn = true;
	/**
	 * Last non-blank fee and tip text seen by changeMileMoney. getConpon and the clearing screen
	 * receive them, and they stay "0" if the server never supplies values.
	 */
	String strPay_fee = "0";
	String strTip = "0";
	/**
	 * Raw coupon "data" JSON text, stored by getConpon when the coupon call returns status 1 and
	 * forwarded to OrderClearingActivity.
	 */
	private String discount_result = "";
	private String order_id = "";
	/**
	 * Set from outside; startRoutePlanSearch scans it for other orders in the same shared ride as
	 * orderCenterBean.
	 */
	public List<OrderCenterBean> orderCenterBeans = new ArrayList<OrderCenterBean>();
	private OrderCenterBean orderCenterBean = null;
	/**
	 * Reset to false by every detail load that returns status "1", which re-arms the single
	 * automatic retry.
	 */
	private boolean detailRetried = false;
	/**
	 * Location interval in seconds; initLocation turns 6 into a scan span of 6000 ms.
	 */
	int time = 6;
	/**
	 * Codes carried in Message.arg1 rather than Message.what; handler1 switches on arg1.
	 */
	private static final int Handler_Message_cTime = 111;
	private static final int Handler_Message_cTime_Off = 112;
	private static final int Handler_Message_changeMileMoney = 222;
	@SuppressLint("HandlerLeak")
	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case Handler_Message_cTime:
				Log.i(TAG, "Handler_Message_cTime");
				// While the counter runs, each tick restamps the start time to now. The stored
				// stamp is then at most about a second old, so refreshData's added gap counts only
				// time since the last saved tick.
				if (mTimerTask2 != null && !StringUtil.isBlank(order_id)) {
					lStartWaitTime = System.currentTimeMillis() / 1000;
					ed.putLong("lStartWaitTime" + order_id, lStartWaitTime);
					ed.commit();
				}
				// Parses the elapsed text, adds one and formats it back. Each tick of the
				// one-second timer therefore advances the label by one second, e.g. "00:04:59"
				// becomes "00:05:00".
				cTime = StringUtil.formatDuring(StringUtil.FormatDate(cTime) + 1);
				tv_waittime.setText(cTime);
				// Writes both the shared "time" key and the per-order key, so readers of either
				// see the same value.
				ed.putString("time", cTime);
				ed.putString("time" + order_id, cTime);
				ed.commit();
				break;
			case Handler_Message_cTime_Off:
				Log.i(TAG, "Handler_Message_cTime_Off");
				// Messages run in order, so any tick still queued when timeOff ran is handled
				// first. Those ticks see mTimerTask2 null and skip the restamp, and this case then
				// leaves the stored stamp at 0.
				if (!StringUtil.isBlank(order_id)) {
					lStartWaitTime = 0;
					ed.putLong("lStartWaitTime" + order_id, 0);
					ed.commit();
				}
				break;
			case Handler_Message_changeMileMoney:
				// The polled location JSON updates the labels, then the driver icon is redrawn
				// without moving the camera.
				changeMileMoney(msg.obj);
				setMyLocation(false);
				break;
			default:
				break;
			}

		}
	};

	public String getOrder_id() {
		return order_id;
	}

	/**
	 * Saves the outgoing order's stamp and elapsed text under that order's own keys before
	 * switching. It then loads the incoming order's values; a blank new id leaves cTime and the
	 * label unchanged. sp and ed must already exist, so this belongs after onActivityCreated.
	 */
	public void setOrder_id(String order_id) {
		if (!StringUtil.isBlank(this.order_id)) {
			ed.putLong("lStartWaitTime" + this.order_id, lStartWaitTime);
			ed.putString("time" + this.order_id, cTime);
			ed.commit();
		}
		this.order_id = order_id;
		if(!StringUtil.isBlank(this.order_id)){
			lStartWaitTime = sp.getLong("lStartWaitTime" + order_id, 0);
			cTime = sp.getString("time" + order_id, "00:00:00");
			tv_waittime.setText(cTime);
		}
	}

	public List<OrderCenterBean> getOrderCenterBeans() {
		return orderCenterBeans;
	}

	public void setOrderCenterBeans(List<OrderCenterBean> orderCenterBeans) {
		this.orderCenterBeans = orderCenterBeans;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mycurrentorder_map, container, false);
	}

	/**
	 * Order matters here: views must exist before the preferences are read into the label, and
	 * sp/ed must exist before the detail load and the schedule, whose callbacks write to ed.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setViews();
		setListeners();
		sp = getActivity().getSharedPreferences("time", getActivity().MODE_PRIVATE);
		ed = sp.edit();
		cTime = sp.getString("time", "00:00:00");
		// This second read replaces the first. With a blank order_id the key collapses to plain
		// "time", the same shared key the first read used.
		cTime = sp.getString("time" + order_id, "00:00:00");
		if(!StringUtil.isBlank(order_id)){
			lStartWaitTime = sp.getLong("lStartWaitTime" + order_id, 0);
		}
		// Asks whether to text the customer. The answer arrives through Confirm or Cancel,
		// registered by setMyDialoginterface.
		dialogtext1 = new DialogTextActivity(getActivity(), "是否发送短信给客户");
		dialogtext1.setMyDialoginterface(this);
		// 初始化地图搜索模块，注册事件监听
		initRoutePlanSearch();
		driverOrderDetailService();
		// Starts the five-second poll with an immediate first run; it stays running until
		// onDestroy.
		begionSchedule();
	}

	public void onStart() {
		super.onStart();
	}

	public void onResume() {
		super.onResume();
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Only when the fragment becomes visible again: redraw and recentre the location, reload the
	 * detail, and force one extra poll at once.
	 */
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.i(TAG, "onHiddenChanged:" + hidden);
		if (!hidden) {
			refreshLocation();
			driverOrderDetailService();
			restartSchedule();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy()");
		// Map and route-search teardown sit inside the try, so a failure there does not skip the
		// schedule and timer cleanup below.
		try{
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		if (mRoutePlanSearch != null) {
			mRoutePlanSearch.destroy();
			mRoutePlanSearch = null;
		}
		}catch(Exception e){
			
		}
		if (schedule != null) {
			schedule.shutdownNow();
		}
		// A running counter saves its text before stopping. lStartWaitTime is left stored, so a
		// later refreshData adds the time that passed in between.
		if (mTimerTask2 != null) {
			mTimerTask2.cancel(); //将原任务从队列中移除
			mTimerTask2 = null;
			ed.putString("time", cTime);
			ed.putString("time" + order_id, cTime);
			ed.commit();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Views are found through the activity's hierarchy, which contains this fragment's inflated
	 * layout by the time onActivityCreated runs.
	 */
	private void setViews() {
		btn_refresh = (Button) getActivity().findViewById(R.id.btn_refresh);
		ll_arrive = (LinearLayout) getActivity().findViewById(R.id.ll_arrive);
		btn_start = (Button) getActivity().findViewById(R.id.btn_start);
		tv_milename = (TextView) getActivity().findViewById(R.id.tv_milename);
		tv_mile = (TextView) getActivity().findViewById(R.id.tv_mile);
		tv_pay_mile = (TextView) getActivity().findViewById(R.id.tv_pay_mile);
		btn_waitname = (Button) getActivity().findViewById(R.id.btn_waitname);
		btn_cancelwaitname = (Button) getActivity().findViewById(R.id.btn_cancelwaitname);
		tv_waittime = (TextView) getActivity().findViewById(R.id.tv_waittime);
		tv_pay_wait = (TextView) getActivity().findViewById(R.id.tv_pay_wait);
		btn_cancel = (Button) getActivity().findViewById(R.id.btn_cancel);
		btn_balance = (Button) getActivity().findViewById(R.id.btn_balance);
		tv_waittime.setText(cTime);
		// map
		setMap();
	}

	/**
	 * Returning false from the marker and POI listeners leaves those taps unconsumed; a plain map
	 * tap closes any open info window.
	 */
	private void setMap() {
		//获取地图控件引用
		mMapView = (MapView) (MapView) getActivity().findViewById(R.id.baidumapView);
		mBaiduMap = mMapView.getMap();
		//设置marker点击事件监听者
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				return false;
			}
		});
		//设置地图点击事件
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng point) {
				try {
					mBaiduMap.hideInfoWindow();
				} catch (Exception e) {

				}
			}
		});
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus status) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// The departure label appears only at zoom 19 or closer and is built once per
				// zoom-in. For example, finishing at 18.5 removes it, and finishing at 19.2 adds
				// it if absent.
				if (status.zoom >= 19f) {
					if (mDeparturePlaceMarker == null) {
						showdeDeparturePlace();
					}
				} else {
					clearDeparturePlace();
				}

			}

			@Override
			public void onMapStatusChange(MapStatus status) {

			}
		});
	}

	private void setListeners() {
		btn_refresh.setOnClickListener(this);
		btn_start.setOnClickListener(this);
		btn_waitname.setOnClickListener(this);
		btn_cancelwaitname.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_balance.setOnClickListener(this);
		tv_milename.setOnClickListener(this);
		tv_mile.setOnClickListener(this);
		tv_pay_mile.setOnClickListener(this);
		tv_waittime.setOnClickListener(this);
		tv_pay_wait.setOnClickListener(this);

	}

	/**
	 * Toasts when the GPS provider is on. Otherwise it opens the system location settings, but
	 * only if some activity can handle that intent.
	 */
	private void openGPSSettings() {
		LocationManager alm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			Toast.makeText(getActivity(), "GPS模块正常", Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(getActivity(), "请开启GPS！", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		if (intent.resolveActivity(getActivity().getPackageManager()) != null) { // 设备支持定位功能
			startActivityForResult(intent, 0); // 此为设置完成后返回到获取界面
		}
	}

	/**
	 * Asks the location service for a fresh fix if it is running, then draws the last cached
	 * location and may recentre. The new fix is not awaited.
	 */
	private void refreshLocation() {
		if (OrderLocationUpdateService.instance != null) {
			OrderLocationUpdateService.instance.requestLocation();
		}
		setMyLocation(true);
	}
	/**
	 * Draws the driver icon from the LocInfo saved in preferences. When b is true, it pans the
	 * camera only if the raw servicetype equals "1". Parse errors or a missing map are swallowed,
	 * leaving the location layer as it was.
	 */
	private void setMyLocation(boolean b) {
		try {
			LocInfo mLocInfo = SharedPrefUtil.getLocInfo(getActivity());
			if (mLocInfo != null && !StringUtil.isBlank(mLocInfo.lat)) {
				MyLocationData locData = new MyLocationData.Builder()
				.latitude(Double.parseDouble(mLocInfo.lat))
				.longitude(Double.parseDouble(mLocInfo.lon)).build();
				// 设置定位数据
				mBaiduMap.setMyLocationData(locData);
				mBaiduMap.setMyLocationEnabled(true);
				// 设置定位图层的配置（定位模式，是否允许方向信息，用户自定义定位图标）
				BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.driver_logo);
				MyLocationConfiguration config = new MyLocationConfiguration(null, true, mCurrentMarker);
				mBaiduMap.setMyLocationConfigeration(config);
				if(b){
					LatLng latLng = new LatLng(Double.parseDouble(mLocInfo.lat),Double.parseDouble(mLocInfo.lon));
					if(orderCenterBean != null && orderCenterBean.getServicetype().equals("1")){
						MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
						mBaiduMap.animateMapStatus(msu);
					}
				}
			}
		} catch (Exception e) {

		}
	}
	/**
	 * Builds the client only once, with high accuracy, GPS, bd09ll coordinates and a scan span of
	 * time*1000 ms. The listener registered is the one held by
	 * OrderLocationUpdateService.instance, so fixes go to that service, and instance must be
	 * non-null here.
	 */
	private void initLocation() {
		if (mLocationClient == null) {
			//声明LocationClient类
			mLocationClient = new LocationClient(getActivity());
			LocationClientOption locationOption = new LocationClientOption();
			//设置定位模式
			locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			//设置是否打开gps进行定位
			locationOption.setOpenGps(true);
			//设置返回经纬度坐标类型   bd09ll(百度加密经纬度坐标)
			locationOption.setCoorType("bd09ll");
			locationOption.setProdName("ZenveDex");
			//设置定位更新频率
			locationOption.setScanSpan(time * 1000);
			locationOption.disableCache(true);
			locationOption.setPriority(1); //GPS
			mLocationClient.setLocOption(locationOption);
			mLocationClient.registerLocationListener(OrderLocationUpdateService.instance.mMyLocationListener);

		}
	}


	/**
	 * Its callback is empty, so any fix delivered to it is ignored.
	 */
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
		}
	}

	//百度地图 浏览路线节点相关
    RoutePlanSearch mRoutePlanSearch ;
	// 路线节点  
    int nodeIndex = -1;   
    // 保存驾车路线数据的变量  
    RouteLine route = null;  
    /**
     * The route overlay currently drawn. It is removed before a new one is drawn, so at most one
     * planned route shows.
     */
    OverlayManager routeOverlay = null;  
    boolean useDefaultIcon = false;  
    /**
     * Created on the first addLine call with enough points, then updated in place through
     * setPoints.
     */
    Polyline pDriveLine  = null;
    /**
     * Pickup marker and departure label marker; null means the marker is not on the map.
     */
    Marker mStart = null;
    Marker mDeparturePlaceMarker = null;
	/**
	 * Creates the route search and its listener; only driving results are acted on, and the
	 * walking, transit and biking callbacks are empty.
	 */
	private void initRoutePlanSearch() {
		// 创建路径规划检索实例
		mRoutePlanSearch = RoutePlanSearch.newInstance();
		OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult result) {
				//获取步行路线规划结果
			}
			@Override
			public void onGetTransitRouteResult(TransitRouteResult result) {
				//获取公交换乘路径规划结果

			}
			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult result) {
				//获取驾车路线规划结果
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					// A toast needs an attached activity, so a result that arrives after detaching
					// is dropped silently.
					if(getActivity() == null){
						return;
					}
					Toast.makeText(getActivity(), "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
					return;
				}
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					// The search answers asynchronously, so onDestroy may already have nulled the
					// map; the result is then discarded.
					if(mBaiduMap == null || mMapView==null){
						return;
					}
					try{
					if (routeOverlay != null) {
						routeOverlay.removeFromMap();
					}
					// Only the first returned route line is drawn.
					route = result.getRouteLines().get(0);  
					DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);  
					routeOverlay = overlay;  
					overlay.setData(result.getRouteLines().get(0)); 
					overlay.addToMap();  
					// Fits the route to the screen, then zooms out one more level so the end
					// points are not at the edge. For example, a fitted zoom of 15 ends at 14.
					overlay.zoomToSpan();
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mBaiduMap.getMapStatus().zoom-1.0f)); 
					mMapView.invalidate();
					}catch(Exception e){
						
					}
				}
			}
			@Override
			public void onGetBikingRouteResult(BikingRouteResult result) {
				// 获取骑行路线规划结果
			}
		};
		mRoutePlanSearch.setOnGetRoutePlanResultListener(listener);  
	}


	//自定义 DrivingRouteOverlay 进行处理
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);

		}
		@Override
		public BitmapDescriptor getStartMarker() {

			return null;
		}
		@Override
		public BitmapDescriptor getTerminalMarker() {

			return null;
		}
		@Override
		public boolean onRouteNodeClick(int index) {
			Log.i(TAG, index + "");
			return super.onRouteNodeClick(index);
		}


	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Runs in two modes chosen by Enum_ServiceType.getIndex. Mapped "1" only places the pickup
	 * marker, and for raw status "2" fits both the pickup and the driver on screen; it returns
	 * without planning a route. Mapped "2" with arrival coordinates requests a driving route to
	 * the order's arrival.
	 */
	private void startRoutePlanSearch() {
		clearStart();
		if (orderCenterBean != null && Enum_ServiceType.getIndex(orderCenterBean.getServicetype()).equals("1")) {
			// The _y fields are latitude and the _x fields longitude, matching the LatLng(lat,
			// lng) argument order used throughout.
			LatLng stLL = new LatLng(Double.parseDouble(orderCenterBean.getDeparture_y()),
					Double.parseDouble(orderCenterBean.getDeparture_x()));
			addStart(stLL);
			if (orderCenterBean.getStatus().equals("2")) {
				LatLngBounds.Builder mBuilder = new LatLngBounds.Builder();
				LatLng pt1 = stLL;
				LocInfo mLocInfo = SharedPrefUtil.getLocInfo(getActivity());
				LatLng pt2 = new LatLng(Double.parseDouble(mLocInfo.lat),Double.parseDouble(mLocInfo.lon));
				mBuilder.include(pt1).include(pt2);
				LatLngBounds bounds = mBuilder.build();
				// The bounds are built before this check, so a stale LocInfo still has to parse
				// even when the activity is finishing.
				if(getActivity().isFinishing() || mBaiduMap==null){
					return;
				}
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(bounds);
				mBaiduMap.setMapStatus(u);
			}
			return;
		}
		if(mRoutePlanSearch== null){
			initRoutePlanSearch();
		}
		if (routeOverlay != null) {
			routeOverlay.removeFromMap();
		}
		if (route != null) {
			route = null;
		}
		List<LatLng> orderpoints = new ArrayList<LatLng>();
		LatLng stLL = null;
		if (orderCenterBean != null && Enum_ServiceType.getIndex(orderCenterBean.getServicetype()).equals("2")
				&& orderCenterBeans != null && orderCenterBeans.size() > 0) {
			// 属于同一个顺风车拼单中的订单
			String strOrder_id = orderCenterBean.getId();
			String strCustomer_id = orderCenterBean.getCustomer_id();
			String strMobile = orderCenterBean.getMobile();
			String strSubcribe_time = orderCenterBean.getSubcribe_time();
			String strParentorder_id = orderCenterBean.getParentorder_id();
			String strServicetype = orderCenterBean.getServicetype();

			// A match shares customer id, mobile, subscribe time and parent order (or the current
			// order has no parent), has a numerically higher id and has an arrival. The last match
			// in the list wins as the route start. For example, with current id 100 and matches
			// 101 and 105, the route starts at order 105's arrival. A non-numeric id throws, and
			// the caller's try in driverOrderDetailService catches it.
			for (int i = 0; i < orderCenterBeans.size(); i++) {
				OrderCenterBean _orderCenterBean = orderCenterBeans.get(i);
				String _strOrder_id = _orderCenterBean.getId();
				String _strCustomer_id = _orderCenterBean.getCustomer_id();
				String _strMobile = _orderCenterBean.getMobile();
				String _strSubcribe_time = _orderCenterBean.getSubcribe_time();
				String _strParentorder_id = _orderCenterBean.getParentorder_id();
				String _strServicetype = _orderCenterBean.getServicetype();
				if (strCustomer_id.equals(_strCustomer_id)
						&& strMobile.equals(_strMobile)
						&& strSubcribe_time.equals(_strSubcribe_time)
						&& (strParentorder_id == null || strParentorder_id.equals(_strParentorder_id))
						&& Integer.parseInt(_strOrder_id) > Integer.parseInt(strOrder_id)
						&& !StringUtil.isBlank(_orderCenterBean.getArrive_y())) {
					double lat = Double.parseDouble(_orderCenterBean.getArrive_y());
					double lng = Double.parseDouble(_orderCenterBean.getArrive_x());
					stLL = new LatLng(lat, lng);
					Log.i(TAG, _orderCenterBean.getId());
				}
			}
		}
		if (orderCenterBean != null && Enum_ServiceType.getIndex(orderCenterBean.getServicetype()).equals("2")
				&& !StringUtil.isBlank(orderCenterBean.getArrive_x())
				&& !StringUtil.isBlank(orderCenterBean.getArrive_y())) {
			// Without a matching order, the route starts at this order's own departure point.
			if(stLL == null){
			stLL = new LatLng(Double.parseDouble(orderCenterBean.getDeparture_y()),
					Double.parseDouble(orderCenterBean.getDeparture_x()));
			}
			LatLng enLL = new LatLng(Double.parseDouble(orderCenterBean.getArrive_y()),
					Double.parseDouble(orderCenterBean.getArrive_x()));
			PlanNode stNode = PlanNode.withLocation(stLL);
			PlanNode enNode = PlanNode.withLocation(enLL);
			mRoutePlanSearch.drivingSearch((new DrivingRoutePlanOption())
					.from(stNode)
					.to(enNode));
		} 
	}
	/**
	 * Draws or updates one polyline only for 2 to 9999 points. With fewer than two points nothing
	 * is drawn and any existing line keeps its old points.
	 */
	public void addLine(List<LatLng> orderpoints){
		Log.i(TAG,"addDriveLine:"+orderpoints.size());
		if(getActivity()==null || getActivity().isFinishing())
			return;
		 if(mMapView == null || mBaiduMap == null){
			 return;
		 }
		if (orderpoints != null && orderpoints.size() >= 2 && orderpoints.size() < 10000) {
			Log.i(TAG,"pDriveLine:"+orderpoints.size());
			BitmapDescriptor bdLine = BitmapDescriptorFactory.fromResource(R.drawable.app_logo);
			OverlayOptions ooPolyline = new PolylineOptions().width(15).color(0xAA0000FF).points(orderpoints);
			if (pDriveLine == null) {
				pDriveLine = (Polyline) mBaiduMap.addOverlay(ooPolyline);
			}else{
				pDriveLine.setPoints(orderpoints);
			}
		}
	}
	/**
	 * The marker is removed only while the activity and map are alive, but the reference is always
	 * cleared, so addStart never removes a stale marker twice.
	 */
	public void clearStart(){
		if(!getActivity().isFinishing() && mMapView != null && mBaiduMap != null && mStart != null){
			mStart.remove();
		}
		mStart = null;
	}
	/**
	 * The pickup icon descriptor is created once and reused for every later marker.
	 */
	public void addStart(LatLng point){
		if(getActivity().isFinishing() || mMapView==null || mBaiduMap == null){
			return;
		}
		clearStart();
		if(bdStart == null){
			bdStart = BitmapDescriptorFactory.fromResource(R.drawable.person_logo2);;
		}
		OverlayOptions option = new MarkerOptions()
        .position(point)
        .icon(bdStart);
		//在地图上添加Marker，并显示
		mStart = (Marker) mBaiduMap.addOverlay(option);
	}

	public void clearDeparturePlace(){
		if(!getActivity().isFinishing() && mMapView != null && mBaiduMap != null && mDeparturePlaceMarker != null){
			mDeparturePlaceMarker.remove();
		}
		mDeparturePlaceMarker = null;
	}
	/**
	 * Renders a TextView holding the departure address to a bitmap and places it 0.0001 degrees
	 * north of the pickup, so it sits above the point. For example, latitude 30.0000 is drawn at
	 * 30.0001. zIndex 102 keeps it above overlays with a lower zIndex.
	 */
	private void showdeDeparturePlace(){
		if (orderCenterBean != null && !StringUtil.isBlank(orderCenterBean.getDeparture_x())) {
			if(getActivity().isFinishing() || mMapView==null || mBaiduMap == null){
				return;
			}
			clearDeparturePlace();
			LatLng point = new LatLng(Double.parseDouble(orderCenterBean.getDeparture_y())+0.0001, Double.parseDouble(orderCenterBean.getDeparture_x()));
			//构建Marker图标  
			TextView location = new TextView(getActivity());
			location.setBackgroundResource(R.drawable.lootindent_person_bg);
			location.setPadding(30, 20, 30, 50);
			location.setTextColor(Color.BLACK);  
			location.setText(orderCenterBean.getDeparture_place());
			BitmapDescriptor bd = BitmapDescriptorFactory.fromView(location);
			//构建MarkerOption，用于在地图上添加Marker  
			OverlayOptions oo = new MarkerOptions().position(point).icon(bd).title("0").zIndex(102);;  
			//在地图上添加Marker，并显示  
			mDeparturePlaceMarker = (Marker) mBaiduMap.addOverlay(oo);
		}

	}

	private void overlayCurrentMarker() {
		
	}
	/**
	 * Billing starts only with a network connection and a stored longitude that passes both
	 * checks; otherwise a toast explains why. Any exception on the way is swallowed.
	 */
	private void startDrivering() {
		try{
		if (getActivity() != null) {
			if (NetUtil.checkNet(getActivity())) {
				if (!String.valueOf(SharedPrefUtil.getLng(getActivity())).equals("0")
						&& SharedPrefUtil.getLng(getActivity()) != Double.MIN_VALUE) {
					// 经纬度不为空
					driverChargeBeginService();
				} else {
					Toast.makeText(getActivity(), "没有获取到您的经纬度信息", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), R.string.NoSignalException, Toast.LENGTH_SHORT).show();
			}
		}
		}catch(Exception e){
			
		}
	}
	/**
	 * The arrival bar shows only when arr_departure_time is set and not "0". Showing it also
	 * resizes the map, which in turn can replan the route.
	 */
	private void checkArrive(){
		if (orderCenterBean != null && !StringUtil.isBlank(orderCenterBean.getArr_departure_time())
				&& !orderCenterBean.getArr_departure_time().equals("0")) {
			ll_arrive.setVisibility(View.VISIBLE);
			setMapViewHeight();
		} else {
			ll_arrive.setVisibility(View.GONE);
		}
	}
	/**
	 * Map height is screen height minus 250 dp, rounded. For example, at density 3.0 that is
	 * 750.5, truncated to 750 px, so a 2340 px screen gives 1590 px. For mapped service type "2"
	 * with arrival coordinates, it then requests a driving route from departure to arrival, and it
	 * does so on every call.
	 */
	private void setMapViewHeight(){
		// 显示 ll_arrive 时改变mapview高度
		ViewGroup.LayoutParams lp = mMapView.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		lp.width = width;
		lp.height = height - (int) (250 * getActivity().getResources().getDisplayMetrics().density + 0.5f);
		mMapView.setLayoutParams(lp);
		
		if (orderCenterBean != null && Enum_ServiceType.getIndex(orderCenterBean.getServicetype()).equals("2")
				&& !StringUtil.isBlank(orderCenterBean.getArrive_x())
				&& !StringUtil.isBlank(orderCenterBean.getArrive_y())) {
			LatLng stLL = null;
			if(stLL == null){
			stLL = new LatLng(Double.parseDouble(orderCenterBean.getDeparture_y()),
					Double.parseDouble(orderCenterBean.getDeparture_x()));
			}
			LatLng enLL = new LatLng(Double.parseDouble(orderCenterBean.getArrive_y()),
					Double.parseDouble(orderCenterBean.getArrive_x()));
			PlanNode stNode = PlanNode.withLocation(stLL);
			PlanNode enNode = PlanNode.withLocation(enLL);
			mRoutePlanSearch.drivingSearch((new DrivingRoutePlanOption())
					.from(stNode)
					.to(enNode));
		} 
	}
	/**
	 * The layout is first reset to the pre-service state (any label other than the start label).
	 * Only mapped status "3" or "4" then switches to the in-service layout and makes sure polling
	 * runs; the other branches leave that reset in place.
	 */
	private void checkOrderStatus() {
		checkArrive();
		if (orderCenterBean != null && !StringUtil.isBlank(orderCenterBean.getStatus())){
			String _status_tmp = Enum_OrderStatus.getIndex(orderCenterBean.getStatus());
			changeShowStart("停止服务");
			if (_status_tmp.equals("0")) {
				// 叫单中，没人接。
			} else if (_status_tmp.equals("1") || _status_tmp.equals("2")) {
				// 已接单 未出发
			} else if (_status_tmp.equals("3") || _status_tmp.equals("4")) {
				// 司机已出发，正在接的路上。
				ll_arrive.setVisibility(View.VISIBLE);
				setMapViewHeight();
				changeShowStart("开始服务");
				begionSchedule();
			} else if (_status_tmp.equals("4") && orderCenterBean.getIssettlement().equals("1")) {
				// 司机已到达
				ll_arrive.setVisibility(View.GONE);
			} else if (_status_tmp.equals("5")) {
				// 服务中 服务完成
				ll_arrive.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only the exact start label selects the in-service layout; every other string selects the
	 * pre-service one.
	 */
	private void changeShowStart(String str) {
				if (str.equals("开始服务")) {
					btn_start.setVisibility(View.GONE);
					tv_milename.setVisibility(View.VISIBLE);
					tv_mile.setVisibility(View.VISIBLE);
					tv_pay_mile.setVisibility(View.VISIBLE);
					btn_cancel.setVisibility(View.GONE);
					btn_balance.setVisibility(View.VISIBLE);
				} else {
					btn_start.setVisibility(View.VISIBLE);
					tv_milename.setVisibility(View.GONE);
					tv_mile.setVisibility(View.GONE);
					tv_pay_mile.setVisibility(View.GONE);
					btn_cancel.setVisibility(View.VISIBLE);
					btn_balance.setVisibility(View.GONE);
				}
		// Runs after both branches, so the fare label ends hidden even where the in-service branch
		// made it visible.
		tv_pay_mile.setVisibility(View.GONE);
	}

	private DialogTextActivity dialogtext1;
	/**
	 * 1 starts waiting and may prompt for the SMS; 2 stops waiting. Any other value only calls
	 * changeWaitMoney, whose body is empty.
	 */
	private void changeWait(int type) {
		if (type == 1) {
			btn_waitname.setVisibility(View.GONE);
			btn_cancelwaitname.setVisibility(View.VISIBLE);
			timeOn();
			sendSms();
		} else if (type == 2) {
			btn_waitname.setVisibility(View.VISIBLE);
			btn_cancelwaitname.setVisibility(View.GONE);
			timeOff();
		}
		changeWaitMoney();
	}

	/**
	 * The prompt appears at most once per order. The flag is saved as soon as the prompt is shown,
	 * whatever the driver answers.
	 */
	private void sendSms() {
		boolean isSend = sp.getBoolean("isSend"+order_id, false);
		if(!isSend){
			dialogtext1.show();
			ed.putBoolean("isSend"+order_id, true);
			ed.commit();
		}
	}
	private void changeWaitMoney() {
	}
	/**
	 * Takes its values from one of two sources. For mapped service type "2" it reads mileage,
	 * pay_fee and tip from orderCenterBean. Otherwise it reads "dis" and "pay_fee" from the first
	 * element of the polled array, with the tip still from the bean. The label shows fee plus tip,
	 * so pay_fee "23.5" and tip "5" pass 28.5 to the formatter. A null or empty array changes
	 * nothing in the second path.
	 */
	private void changeMileMoney(Object o) {
		if (orderCenterBean != null && Enum_ServiceType.getIndex(orderCenterBean.getServicetype()).equals("2")) {
			Log.i(TAG, "changeMileMoney " + orderCenterBean.getMileage() + " " + orderCenterBean.getPay_fee());
			// A blank or literal "null" mileage shows "0km"; any other text is shown as it comes.
			if (StringUtil.isBlank(orderCenterBean.getMileage()) || orderCenterBean.getMileage().equals("null")) {
				tv_mile.setText("0km");
			} else {
				tv_mile.setText(orderCenterBean.getMileage());
			}
			double pay_fee = 0;
			double tip = 0;
			if (StringUtil.isBlank(orderCenterBean.getPay_fee())) {
				pay_fee = 0;
			} else {
				pay_fee = Double.parseDouble(orderCenterBean.getPay_fee());
				strPay_fee = orderCenterBean.getPay_fee();
			}
			if (StringUtil.isBlank(orderCenterBean.getTip())) {
				tip = 0;
			} else {
				tip = Double.parseDouble(orderCenterBean.getTip());
				strTip = orderCenterBean.getTip();
			}
			tv_pay_mile.setText(StringUtil.getDecimalFormat(pay_fee + tip, 0));
		} else{
			if(o != null && !((JSONArray)o).isEmpty()){
				JSONArray ja = (JSONArray)o ;
				String _mile = ja.getJSONObject(0).getString("dis");
				String _pay_mile = ja.getJSONObject(0).getString("pay_fee");
				Log.i(TAG, "changeMileMoney "+_mile+" "+_pay_mile);
				if (StringUtil.isBlank(_mile) || _mile.equals("null")) {
					tv_mile.setText("0km");
				} else {
					tv_mile.setText(_mile);
				}
				double pay_fee = 0;
				double tip = 0;
				if (StringUtil.isBlank(_pay_mile)) {
					pay_fee = 0;
				} else {
					pay_fee = Double.parseDouble(_pay_mile);
					strPay_fee = _pay_mile;
				}
				if (StringUtil.isBlank(orderCenterBean.getTip())) {
					tip = 0;
				} else {
					tip = Double.parseDouble(orderCenterBean.getTip());
					strTip = orderCenterBean.getTip();
				}
				tv_pay_mile.setText(StringUtil.getDecimalFormat(pay_fee + tip, 0));
			}
		}
	}
	private String cTime;
	/**
	 * Runs on the Timer thread. It signals handler1, which adds one second to the elapsed text
	 * and shows and saves it on the main thread.
	 */
	class MyTimerTask extends TimerTask{
		@Override
		public void run()
		{
			// obtainMessage reuses a pooled Message; arg1 carries the tick code that handler1
			// switches on.
			Message message = handler1.obtainMessage(); 
			message.arg1 = Handler_Message_cTime;
			handler1.sendMessage(message);
		}
	}
	/**
	 * Restores the counter after the screen returns. For example, a stored "00:05:00" with a stamp
	 * 120 s old shows "00:07:00". changeWait(1) then calls timeOn, which restamps to now, so the
	 * folded-in gap is not counted again. A zero stamp instead stops waiting.
	 */
	private void refreshData(){
		cTime = sp.getString("time" + order_id, "00:00:00");
		tv_waittime.setText(cTime);
		if(!StringUtil.isBlank(order_id)){
			lStartWaitTime = sp.getLong("lStartWaitTime" + order_id, 0);
		}
		if (lStartWaitTime == 0) {
			changeWait(2);
		} else {
			long time = System.currentTimeMillis() / 1000 - lStartWaitTime;
			cTime = StringUtil.formatDuring(time + StringUtil.FormatDate(cTime));
			tv_waittime.setText(cTime);
			changeWait(1);
		}
	}

	private void begin() {
	}
	private void cancel() {
	}

	/**
	 * Stamps the start time, cancels any earlier task and timer, then schedules a new task: first
	 * tick after one second, then every second. The previous task is always cancelled first, so
	 * two counters never run at once.
	 */
	private void timeOn() {
		if (!StringUtil.isBlank(order_id)) {
			lStartWaitTime = System.currentTimeMillis() / 1000;
			ed.putLong("lStartWaitTime" + order_id, lStartWaitTime);
			ed.commit();
		}
		if (mTimerTask2 != null) {
			mTimerTask2.cancel(); //将原任务从队列中移除
			mTimerTask2 = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (mTimerTask2 == null) {
			timer = new Timer();
			mTimerTask2 = new MyTimerTask();
			timer.scheduleAtFixedRate(mTimerTask2,1000,1000);
		} else {
			if (getActivity() != null)
				Toast.makeText(getActivity(), "正在计时", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Clears the stamp, saves the elapsed text under both keys, stops the timer, and then posts
	 * the Off message so handler1 settles the stamp after any queued ticks.
	 */
	private void timeOff() {
		if (!StringUtil.isBlank(order_id)) {
			lStartWaitTime = 0;
			ed.putLong("lStartWaitTime" + order_id, lStartWaitTime);
			ed.commit();
		}
		ed.putString("time", cTime);
		ed.putString("time" + order_id, cTime);
		ed.commit();
		if (mTimerTask2 != null) {
			mTimerTask2.cancel(); //将原任务从队列中移除
			mTimerTask2 = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		Message message = handler1.obtainMessage(); 
		message.arg1 = Handler_Message_cTime_Off;
		handler1.sendMessage(message);
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onClick(View v) {
		// Each tv_ id shares a case with its button id, so either view runs the same action.
		switch (v.getId()) {
		case R.id.btn_refresh:
			refreshLocation();
			break;
		case R.id.tv_start:
		case R.id.btn_start:
			// Stops the wait counter before asking the server to start billing.
			Toast.makeText(getActivity(), "开始服务", Toast.LENGTH_SHORT).show();
			changeWait(2);
			startDrivering();
			break;
		case R.id.tv_waitname:
		case R.id.btn_waitname:
			changeWait(1);
			break;
		case R.id.tv_cancelwaitname:
		case R.id.btn_cancelwaitname:
			changeWait(2);
			break;
		case R.id.tv_cancel:
		case R.id.btn_cancel:
			// Disabled at once to block double taps. It is re-enabled only when cancelling is
			// refused here; after CancelIndentActivity is launched it stays disabled.
			btn_cancel.setEnabled(false);
			Toast.makeText(getActivity(), "取消服务", Toast.LENGTH_SHORT).show();
			changeWait(2);
			if (orderCenterBean == null) {
				btn_cancel.setEnabled(true);
				break;
			}
			String from = orderCenterBean.getOrder_from();
			// Orders whose order_from is "1" or "3" cannot be cancelled from this screen; only a
			// toast is shown.
			if(from.equals("1") || from.equals("3")){
				Toast.makeText(getActivity(), "微信和app订单不能消单，请联系客户消单", Toast.LENGTH_SHORT).show();
				btn_cancel.setEnabled(true);
			} else {
				Intent intent = new Intent(getActivity(), CancelIndentActivity.class);
				intent.putExtra("servicetype", Enum_ServiceType.getIndex(orderCenterBean.getServicetype()));
				intent.putExtra("order_id", order_id);
				intent.putExtra("order_sn",orderCenterBean.getOrder_sn());
				startActivityForResult(intent, 1000);
			}
			break;
		case R.id.tv_balance:
		case R.id.btn_balance:
			Toast.makeText(getActivity(), "结算", Toast.LENGTH_SHORT).show();
			changeWait(2);
			// An order that is settled but whose commission is not yet "1" goes straight to
			// orderCompleteService. Any other loaded order goes through updateWaitTime, then the
			// coupon lookup, then the clearing screen.
			if(orderCenterBean != null && !StringUtil.isBlank(orderCenterBean.getIssettlement()) 
					&&orderCenterBean.getIssettlement().equals("1")
						&& !StringUtil.isBlank(orderCenterBean.getIscommission())
							&& !orderCenterBean.getIscommission().equals("1"))
				// 已结算还未计算提成
				orderCompleteService();
			else if (orderCenterBean != null)
				updateWaitTime();
			break;
		default:
			break;
		}
	}
	/**
	 * Reports the wait label, converted by FormatDate, as driver_time together with the driver's
	 * location. phone_time here is in milliseconds, while driverChargeBeginService sends seconds.
	 * Only success continues to the coupon lookup; failure just logs, so settlement stops there.
	 */
	private void updateWaitTime(){
		// 1，先调整update接口，传服务时间道后台
		LocInfo loc = SharedPrefUtil.getLocInfo(getActivity());
		int driver_time = StringUtil.FormatDate(tv_waittime.getText().toString());
		RequestParams params = new RequestParams();
		params.put("servicetype", orderCenterBean.getServicetype());
		params.put("driver_id", SharedPrefUtil.getLoginBean(getActivity()).getDriverId());
		params.put("order_id", orderCenterBean.getId());
		params.put("loc_x", loc.lon);
		params.put("loc_y", loc.lat);
		params.put("driver_time", driver_time + "");
		params.put("phone_time", String.valueOf(System.currentTimeMillis()));
		ZenveDexHelper.post("Servicepersonnel/driverLocUpdate", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "driverLocUpdate success()" + "结算");
				getConpon(
						orderCenterBean.getCustomer_id(),
						strPay_fee, orderCenterBean.getId());
			}
			@Override
			public void onFailure(Throwable error, String errorMsg) {
				super.onFailure(error, errorMsg);
				Log.i(TAG, "driverLocUpdate onFailure()" + "结算" + errorMsg);
			}
		});
	}

	/**
	 * Looks up the customer's coupon for the fee. Every successful response continues to
	 * StartOrderClear, while a failed call only toasts. If parsing throws, status stays 0 and "no
	 * coupon" is shown. A blank response skips the toast and keeps the previous discount_result.
	 */
	private void getConpon(String customer_id, String str_pay_fee_default, String order_id){
		RequestParams params = new RequestParams();
		params.put("customer_id", customer_id);
		// 实际支付金额;
		params.put("pay_fee", str_pay_fee_default);
		params.put("order_id", order_id);
		ZenveDexHelper.get("Corebusiness/getCouponCodePay", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String errorMsg) {
				super.onFailure(error, errorMsg);
				Log.i(TAG, "onFailure()" + errorMsg);
				if(!getActivity().isFinishing() && notext1 !=null)
					notext1.dismiss();
				Toast.makeText(getActivity(), "获取电子券失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "获取客户优惠券：" + result);
				if(!getActivity().isFinishing() && notext1 !=null)
					notext1.dismiss();
				JSONObject jo = null;
				int status = 0;
				if (!StringUtil.isBlank(result)) {
					try {
						jo = JSON.parseObject(result);
						JSONArray data = JSON.parseArray(jo.getString("data"));
						status = jo.getInteger("status");
					} catch (Exception e) {

					}
					if (status == 1) {
						discount_result = jo.getString("data");
					} else {
						Toast.makeText(getActivity(), "没有电子券", Toast.LENGTH_SHORT).show();
					}
				}
				StartOrderClear();
			}
		});
	}

	/**
	 * Progress dialog shared by the complete and commission calls; it is created lazily and
	 * dismissed by whichever callback finishes.
	 */
	private DialogNoTextActivity notext1 = null;
	private DialogSuccessActivtiy dialogsuccess = null;
	/**
	 * Posts order completion with the driver's current location as departure_x/departure_y.
	 * Success chains to orderCommissionService.
	 */
	private void orderCompleteService() {
		if(getActivity() == null || getActivity().isFinishing()){
			return;
		}
		if(notext1 == null){
			notext1 = new DialogNoTextActivity(getActivity(), "");
		}
		if(!getActivity().isFinishing() && !notext1.isShowing())
			try{
				notext1.show();
			}catch(Exception e){
				
			}
		LocInfo loc = SharedPrefUtil.getLocInfo(getActivity());
		RequestParams params = new RequestParams();
		params.put("servicetype", Enum_ServiceType.getIndex(orderCenterBean.getServicetype()));
		params.put("order_id", order_id);
		params.put("departure_x", loc.lon);
		params.put("departure_y", loc.lat);
		ZenveDexHelper.get("Corebusiness/orderComplete", params, new AsyncHttpResponseHandler() {
			// Per-request flag: onFinish runs after either outcome and asks the driver to tap
			// settle again when success never came.
			boolean isSuccess = false;
			@Override
			public void onStart() {
				super.onStart();
			};

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "订单完成：" + result);
				isSuccess = true;
				if(getActivity() != null && !getActivity().isFinishing()){
					IncomeBean bean = null;
					if (!StringUtil.isBlank(result)) {
						try{
						bean = JSON.parseObject(result, IncomeBean.class);
					}catch(Exception e){
						
					}
				}
				
				orderCommissionService();
				}
			}


			@Override
			public void onFailure(Throwable error, String errorMsg) {
				super.onFailure(error, errorMsg);
				Log.d(TAG, "onFailure() " + "订单完成" + errorMsg);
				if(getActivity() == null || getActivity().isFinishing()){
					return;
				}
				if(notext1 != null && notext1.isShowing()){
					notext1.dismiss();
				}
			}
			public void onFinish(){
				super.onFinish();
				if(!isSuccess){
					Toast.makeText(getActivity(), "请重新点击结算", Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

	/**
	 * Builds the success dialog before the request, but shows it only when the commission call
	 * returns status "1". That response also resets the order's stored wait text and stamp and
	 * clears arrive_time in the saved login bean. A failure dismisses both dialogs and toasts the
	 * error.
	 */
	private void orderCommissionService() {
		if(getActivity() == null || getActivity().isFinishing()){
			return;
		}
		if(notext1 == null){
			notext1 = new DialogNoTextActivity(getActivity(), "");
		}
		if(!getActivity().isFinishing() && !notext1.isShowing())
			try{
				notext1.show();
			}catch(Exception e){
				
			}
		//显示结算成功
		dialogsuccess = new DialogSuccessActivtiy(getActivity(), "结算成功");
		dialogsuccess.setOnDialogSuccessButtonClickListener(this);
		RequestParams params = new RequestParams();
		params.put("servicetype", Enum_ServiceType.getIndex(orderCenterBean.getServicetype()));
		params.put("order_id", order_id);
		params.put("driver_id", SharedPrefUtil.getLoginBean(getActivity()).getDriverId());
		ZenveDexHelper.get("Corebusiness/orderCommission", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			};

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "计算提成：" + result);
				if(getActivity() == null || getActivity().isFinishing()){
					return;
				}
				if(notext1 !=null && notext1.isShowing()){
					notext1.dismiss();
				}
				if (!StringUtil.isBlank(result)) {
					IncomeBean waitOrderBean = null;
					try{
					waitOrderBean = JSON.parseObject(result, IncomeBean.class);
				}catch(Exception e){
					
				}
				if(waitOrderBean != null){
					String msg = waitOrderBean.getMsg();
					if (waitOrderBean.getStatus().equals("1")) {
						Intent intent1 = new Intent();
						intent1.putExtra("status", "1");
						ed.putString("time" + order_id, "00:00:00");
						ed.putLong("lStartWaitTime" + order_id, 0);
						ed.commit();
						UserBean uB = SharedPrefUtil.getLoginBean(getActivity());
						uB.setArrive_time(""); 
						SharedPrefUtil.setLoginBean(getActivity(), uB);
						// 显示结算成功
						if(getActivity() != null && !getActivity().isFinishing()){
							if(dialogsuccess != null){
								dialogsuccess.show();
							}
						}
					} else {
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getActivity(), "连接服务器错误", Toast.LENGTH_SHORT).show();
				}

				}
			}

		
			@Override
			public void onFailure(Throwable error, String errorMsg) {
				super.onFailure(error, errorMsg);
				Log.d(TAG, "onFailure() " + "计算提成" + errorMsg);
				if(getActivity() == null || getActivity().isFinishing()){
					return;
				}
				if(!getActivity().isFinishing() && dialogsuccess != null){
					dialogsuccess.dismiss();
				}
				if(notext1 != null && notext1.isShowing()){
					notext1.dismiss();
				}
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Opens the clearing screen with request code 2000. The wait time comes from preferences
	 * rather than the label, so it is the last saved value.
	 */
	protected void StartOrderClear() {
		Intent intent1 = new Intent(getActivity(), OrderClearingActivity.class);
		intent1.putExtra("servicetype", Enum_ServiceType.getIndex(orderCenterBean.getServicetype()));
		intent1.putExtra("order_id", order_id);
		intent1.putExtra("customer_id", orderCenterBean.getCustomer_id());
		intent1.putExtra("order_sn", orderCenterBean.getOrder_sn());
		intent1.putExtra("str_mile", tv_mile.getText().toString());
		intent1.putExtra("str_pay_mile", tv_pay_mile.getText().toString());
		intent1.putExtra("str_waittime", sp.getString("time" + order_id, "00:00:00"));
		intent1.putExtra("str_tip", strTip);
		intent1.putExtra("str_pay_fee", strPay_fee);
		intent1.putExtra("discount_result", discount_result);
		startActivityForResult(intent1, 2000);

	}

	/**
	 * refreshData runs before the detail load, and isFirstIn is raised so the next successful load
	 * replans the route.
	 */
	public void refresh() {
		refreshData();
		isFirstIn = true;
		refreshLocation();
		driverOrderDetailService();
	}

	@Override
	public void OnDialogSuccessButtonClick(View v) {
		if (getActivity() != null) {
			if(!getActivity().isFinishing() && dialogsuccess != null){
				dialogsuccess.dismiss();
			}
			if (MyCurrentOrderInfoActivity.instance != null) {
				// 刷新页面 
				// 清空数据，显示新界面
				MyCurrentOrderInfoActivity.instance.driverCurrentOrderService();
			}
		}
	}

	/**
	 * Fetches the order's latest location record. The "data" array goes to handler1 even when
	 * parsing failed; a null array then leaves the labels as they are, except in the service-type
	 * "2" path, which reads the bean.
	 */
	private void getOrderLocationService() {
		RequestParams params = new RequestParams();
		params.put("order_id", order_id);
		ZenveDexHelper.get("Corebusiness/getOrderLocationLast", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			};
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "实时获取订单进度：" + result);
				if (!StringUtil.isBlank(result)) {
					JSONObject jo = null;
					JSONArray ja = null;
					try {
						jo = JSON.parseObject(result);
						ja = jo.getJSONArray("data");
					} catch (Exception e) {

					}
					Message msg = handler1.obtainMessage();
					msg.arg1 = Handler_Message_changeMileMoney;
					msg.obj = ja;
					handler1.sendMessage(msg);

					if (jo != null && ja != null && jo.getString("status").equals("1")) {
						
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String errorMsg) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
				Log.d(TAG, "onFailure()" + errorMsg);
			}

		});

	}
	/**
	 * Runs on a schedule thread and only starts an HTTP request. It polls just for an unsettled
	 * order (blank or "0" issettlement) whose mapped status is "3" or "4".
	 */
	private Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (orderCenterBean != null && !StringUtil.isBlank(orderCenterBean.getStatus())
					&& (StringUtil.isBlank(orderCenterBean.getIssettlement())
						|| orderCenterBean.getIssettlement().equals("0"))
						&& (Enum_OrderStatus.getIndex(orderCenterBean.getStatus()).equals("3")
							|| Enum_OrderStatus.getIndex(orderCenterBean.getStatus()).equals("4")))
				//refresh
				getOrderLocationService();
		}
	};
	/**
	 * Two-thread scheduler, created once and stopped by shutdownNow in onDestroy.
	 */
	ScheduledExecutorService schedule  = null;
	@SuppressLint("SimpleDateFormat")
	private void begionSchedule(){
		if(schedule == null){
			schedule = Executors.newScheduledThreadPool(2);
			schedule.scheduleWithFixedDelay(mRunnable, 0, 5, TimeUnit.SECONDS);
		}
	}
	/**
	 * Ensures the scheduler exists and also queues one extra immediate poll. Right after creation,
	 * that means two polls run almost together.
	 */
	private void restartSchedule(){
		if(schedule == null){
			schedule = Executors.newScheduledThreadPool(2);
			schedule.scheduleWithFixedDelay(mRunnable, 0, 5, TimeUnit.SECONDS);
		}
		if(schedule!=null)
			schedule.execute(mRunnable);
	}

	/**
	 * Needs a loaded order and an attached activity. It sends the driver's location and phone_time
	 * in seconds.
	 */
	private void driverChargeBeginService() {
		if (StringUtil.isBlank(order_id) || orderCenterBean == null) {
			return;
		}
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		RequestParams params = new RequestParams();
		params.put("servicetype", Enum_ServiceType.getIndex(orderCenterBean.getServicetype()));
		params.put("order_id", order_id);
		params.put("driver_id", SharedPrefUtil.getLoginBean(getActivity()).getDriverId());
		params.put("loc_x", SharedPrefUtil.getLocInfo(getActivity()).lon);// 开始计价的经纬度
		params.put("loc_y", SharedPrefUtil.getLocInfo(getActivity()).lat);
		params.put("phone_time", String.valueOf(System.currentTimeMillis() / 1000));// 服务时间
		ZenveDexHelper.get("Corebusiness/orderStartBilling", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			};

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "开始服务：" + result);
				if (getActivity() == null || getActivity().isFinishing() || StringUtil.isBlank(result)) {
					return;
				}
				JSONObject jo = null;
				try {
					jo = JSON.parseObject(result);
				} catch (Exception e) {

				}
				if (jo != null) {
					// On status "1", it saves the start time in milliseconds under the shared
					// "start_time" key. Setting the status locally to "3" lets checkOrderStatus
					// switch to the in-service layout before the reloaded detail arrives.
					if (jo.getString("status").equals("1")) {
						// 一些记录状态的东西
						long second = System.currentTimeMillis();//获取当前精确到毫秒的时间 
						String	phonetime = String.valueOf(second);//获 取当前的系统时间,精确到毫秒 
						ed.putString("start_time", phonetime);
						// 起始时间历史记录
						ed.commit();
						// 显示里程、费用
						if(jo.containsKey("startprice") && !StringUtil.isBlank(jo.getString("startprice")))
							tv_pay_mile.setText(jo.getString("startprice"));
						// 重新定位
						if (OrderLocationUpdateService.instance != null) {
							OrderLocationUpdateService.instance.requestLocation();
						}
						// 改变状态
						if (orderCenterBean != null) {
							orderCenterBean.setStatus("3");
						}
						// 更改页面UI
						getOrderLocationService();
						driverOrderDetailService();
						checkOrderStatus();
						// 提示成功
						Toast.makeText(getActivity(), jo.getString("msg"), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getActivity(), jo.getString("msg"), Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String errorMsg) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
				Log.d(TAG, "onFailure()" + errorMsg);
			}

		});
	}


	/**
	 * A blank order_id sends nothing. If parsing throws, orderCenterBean keeps its previous value,
	 * and that value is what gets checked below.
	 */
	private void driverOrderDetailService() {
		if (StringUtil.isBlank(order_id))
			return;
		RequestParams params = new RequestParams();
		params.put("order_id", order_id);
		ZenveDexHelper.get("Corebusiness/getOrderInfo", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			};
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "订单详情：" + result);
				if (getActivity() == null || getActivity().isFinishing() || StringUtil.isBlank(result)) {
					return;
				}
				JSONObject jo = null;
				try {
					jo = JSON.parseObject(result);
					orderCenterBean = JSON.parseObject(jo.getString("data"), OrderCenterBean.class);
				} catch (Exception e) {

				}
				if (jo != null && orderCenterBean != null) {
					if (jo.getString("status").equals("1")) {
						detailRetried = false;
						checkOrderStatus();
						
						// 里程、费用改变
						changeMileMoney(null);
						if(isFirstIn){
							// 刚打开，第一次获取数据时规划路线
							try{
							// The try matters because coordinate parsing can throw; isFirstIn
							// still becomes false afterwards, so the route is not retried until
							// refresh.
							startRoutePlanSearch();
							} catch (Exception e) {
								
							}
							isFirstIn = false;
						}
					} else {
						// A non-"1" status or a failed call requests the detail again once; no
						// further retry is sent until a load succeeds.
						Toast.makeText(getActivity(), jo.getString("msg"), Toast.LENGTH_LONG).show();
						if (!detailRetried) {
							detailRetried = true;
							driverOrderDetailService();
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String errorMsg) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
				Log.d(TAG, "onFailure()" + errorMsg);
				if (!detailRetried) {
					detailRetried = true;
					driverOrderDetailService();
				}
			}

		});

	}
	@Override
	public void Cancel() {		
		if(!getActivity().isFinishing() && dialogtext1 != null){
			dialogtext1.dismiss();
		}
	}

	@Override
	public void Confirm() {
		if(!getActivity().isFinishing() && dialogtext1 != null){
			dialogtext1.dismiss();
		}
		//发送短信
		String account = SharedPrefUtil.getLoginBean(getActivity()).getAccount();
		String driver_name = SharedPrefUtil.getLoginBean(getActivity()).getDriver_name();
		
		SmsManager smsManager =  SmsManager.getDefault();
		PendingIntent pendingIntent =  PendingIntent.getBroadcast(getActivity(), 0,  
		new Intent(), 0); 
		smsManager.sendTextMessage(orderCenterBean.getMobile(), null, "您好，安途司机【"+account+"】已就位，可以开始服务了，免费等候时间15分钟，超出后每15分钟收取等候费10元", pendingIntent, null);
	}

	@Override
	public void onStop() {
		super.onStop();
		if(!getActivity().isFinishing() && dialogtext1 != null){
					dialogtext1.dismiss();
				}
	}


}
