/*
 * Shows the driver's pending orders as markers on a Baidu map, lets the driver grab one, and keeps
 * the markers in step with pushed messages. driverGrabOrderList fetches the list and hands its
 * data array to initOrderOverlay, which replaces the static orderlist and rebuilds markerMap
 * (order id to marker). A marker tap opens either a single-order bubble (popView) or, when several
 * markers lie within 10 m, a six-row list (lootindent_item_hs); either one ends in GrabOrder.
 * OnReceived adds or removes single markers, and onMyReceiveLocation moves the location dot.
 * setViews must run first, because it creates mBaiduMap and the reusable template views that every
 * later step draws from.
 */
package com.zenvedex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zenvedex.activity.MainIndentActivity;
import com.zenvedex.activity.fastdelivery.MainIndentKSActivity;
import com.zenvedex.bean.LocInfo;
import com.zenvedex.bean.OrderCenterBean;
import com.zenvedex.bean.Person;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogLootIndentActivity;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.service.OrderLocationUpdateService;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地图找单界面
 */
@SuppressLint("NewApi")
public class Fragment_lootindent_map extends Fragment implements OrderLocationUpdateService.MyBDLocationListener {

	private final static String TAG = "Fragment_lootindent_map";
	/**
	 * Read from the stored login bean in onActivityCreated and sent as driver_id with every
	 * request.
	 */
	private String driverid;
	private LayoutInflater mInflater;

	// 地图相关变量
	private static TextView tvAddress, tvNeeddriver;
	/**
	 * Static, so the static clearOverlay can reach the map; every instance of this fragment shares
	 * these map objects.
	 */
	private static MapView mMapView = null;
	private static BaiduMap mBaiduMap = null;
	/**
	 * Drivers parsed by initDriverOverlay; replaced as a whole on each call.
	 */
	private static List<Person> list = new ArrayList<Person>();
	/**
	 * Pending orders. initOrderOverlay replaces the list, OnReceived appends to it, and an
	 * OrderRemove push or a failed grab removes entries; onStart redraws markers from it.
	 */
	private static List<OrderCenterBean> orderlist = new ArrayList<OrderCenterBean>();
	/**
	 * Template bubble for one order; initDriverOverlay swaps it, with tvAddress and tvNeeddriver,
	 * for driver-card views.
	 */
	private static View popView;
	private LocationClient mLocationClient;
	private MyLocationListener mLocationListener;
	private Button btRefresh;
	private ImageButton ibLoot;
	private DialogNoTextActivity notext1 = null;
	private DialogLootIndentActivity notext2 = null;
	private View textView;
	private ImageView iv_type;
	/**
	 * Order id to its marker on the map; used to delete a single marker and to find markers near a
	 * tapped one.
	 */
	private Map<String, Marker> markerMap = new HashMap<String, Marker>();
	private Map<String, Marker> markerMapText = new HashMap<String, Marker>();
	/**
	 * Created lazily in OnReceived and recycled in onDestroy.
	 */
	private BitmapDescriptor bitmap = null;
	/**
	 * Stored position; its lon and lat are sent as grab_x and grab_y when grabbing an order.
	 */
	private LocInfo mLocInfo;	//本地存储的位置信息
	/**
	 * Copies of mLocInfo.lon and lat, refreshed in onActivityCreated and by the refresh button.
	 */
	private String loc_x;
	private String loc_y; 
	private TextView tvNum;
	/**
	 * Negative y offset for info windows, 40 dp in pixels; with a density of 2.0 it becomes -80,
	 * which lifts the bubble above the marker.
	 */
	private int smallHeight;

	/**
	 * Inflated once in initView and reused for every multi-order popup.
	 */
	private View lootindent_item_hs; // 海兔选择单项列表
	private View lootindent_item_hs_item; // 海兔选择单项列表条目
	private TextView lootindent_item_hs_item_txt; // 海兔选择单项列表条目文字
	private LinearLayout mGallery; // 海兔选择单项列表

	/**
	 * Exactly six fixed rows, so a multi-order popup lists at most six orders.
	 */
	private RelativeLayout rl_item1, rl_item2, rl_item3, rl_item4, rl_item5,
			rl_item6;

	private TextView tv_addr1, tv_addr2, tv_addr3, tv_addr4, tv_addr5, tv_addr6;

	/**
	 * Index-aligned: lView.get(i) is row i+1 and lTextView.get(i) is its address text, filled in
	 * that order by initView.
	 */
	private List<RelativeLayout> lView = new ArrayList<RelativeLayout>();
	private List<TextView> lTextView = new ArrayList<TextView>();

	/*---Fragment 生命周期及相关方法 begin ---*/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false; the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.fragment_lootindent_map, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after the activity holds this fragment's view, which setViews needs because it
		// looks views up through getActivity().findViewById.
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated(Bundle savedInstanceState)");
		setViews();
		// Registered only after setViews, so mBaiduMap already exists when the service delivers
		// the first fix.
		OrderLocationUpdateService.setMyBDLocationListener(this);
		UserBean uB = SharedPrefUtil.getLoginBean(getActivity());
		driverid = uB.getDriverId();
		mLocInfo = SharedPrefUtil.getLocInfo(getActivity());
		loc_x = mLocInfo.lon;
		loc_y = mLocInfo.lat;
		// Example: a density of 3.0 gives -(int)(120.0) = -120 pixels.
		smallHeight =-(int)(40*AndroidUtil.getDensity(getActivity()));
		
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart()");
		try {
			if (mBaiduMap != null) {
				mBaiduMap.setMyLocationEnabled(true);
				// Markers cleared in onStop are drawn again from the current order list.
				if (!markerMap.isEmpty()) {
					// Round-trips orderlist through JSON so that initOrderOverlay redraws every
					// order and rebuilds markerMap; markerMap is only non-empty here if orders
					// were drawn before onStop cleared the map.
					initOrderOverlay(JSON.toJSONString(orderlist));
				}
			}
			// Starts the client only if it is not already running, so a repeated onStart does not
			// start it twice.
			if(mLocationClient!=null&&!mLocationClient.isStarted()){
				mLocationClient.start();
			}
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
		super.onHiddenChanged(hidden);
		Log.i(TAG, "onHiddenChanged:"+hidden);
		// Reloads the pending orders each time the fragment is shown again with show/hide rather
		// than recreated.
		if(!hidden){
			driverGrabOrderList();
		}
	}

	/*---Fragment 生命周期及相关方法 end---*/

	private boolean isFirstIn = true;

	// 类继承了BDLocationListener接口
	private class MyLocationListener implements BDLocationListener {
		/**
		 * Separate from the fragment's own isFirstIn, so this listener centres the map once on its
		 * own first fix.
		 */
		private boolean isFirstIn = true;

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null)

				try {
					// Builds the location dot's data: the accuracy radius, the heading and the
					// coordinates.
					MyLocationData locData = new MyLocationData.Builder()
							.accuracy(location.getRadius())
							// 此处设置开发者获取到的方向信息，顺时针0-360
							.direction(location.getDirection())
							.latitude(location.getLatitude())
							.longitude(location.getLongitude()).build();
					mBaiduMap.setMyLocationData(locData);
					mBaiduMap.setMyLocationEnabled(true);
					// Only the first fix pans the map; later fixes move the dot but leave the view
					// where the user put it.
					if (isFirstIn) {
						// 获取经纬度
						LatLng latLng = new LatLng(location.getLatitude(),
								location.getLongitude());
						// 显示地图
						MapStatusUpdate msu = MapStatusUpdateFactory
								.newLatLng(latLng);
						mBaiduMap.animateMapStatus(msu);
						isFirstIn = false;
					}
				} catch (Exception e) {
				}
		}

	}

	/**
	 * 在onActivityCreated()中调用，初始化一些view
	 */
	private void setViews() {
		// Fetches the map from the activity's view tree; the fragment's layout must already be
		// attached.
		mMapView = (MapView) this.getActivity().findViewById(
				R.id.baidumapView);
		mBaiduMap = mMapView.getMap();
		// Starts at zoom 18 before any location arrives.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f);
		mBaiduMap.setMapStatus(msu);

		btRefresh = (Button) this.getActivity().findViewById(R.id.refresh);
		// 刷新点击后刷新界面
		btRefresh.setOnClickListener(new View.OnClickListener() {
			// Fields of this listener; mCurrentMarker is never assigned, so null is passed as the
			// marker each time.
			private MyLocationConfiguration.LocationMode mCurrentMode;
			private BitmapDescriptor mCurrentMarker;
			@Override
			public void onClick(View v) {
				//重新定位
				if(OrderLocationUpdateService.instance!=null){
					// instance is null when the service is not running; in that case no new fix is
					// requested.
					OrderLocationUpdateService.instance.requestLocation();
				}
				//先切换为跟随模式，再切回普通模式
				try {
					// FOLLOWING is set only for a moment; NORMAL is the mode left in effect
					// afterwards.
					mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
					mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
							mCurrentMode, true, mCurrentMarker));
					mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
					mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
							mCurrentMode, true, mCurrentMarker));
					
				} catch (Exception e) {
				}
				// Re-reads the stored position so the next grab sends the latest coordinates.
				mLocInfo = SharedPrefUtil.getLocInfo(getActivity());
				loc_x = mLocInfo.lon;
				loc_y = mLocInfo.lat;
				//更新数据
				driverGrabOrderList();
				
			}
		});

		// --------初始化所有view控件------------
		initView();
		// ---初始化订单图标视图-----
		textView = LayoutInflater.from(getActivity()).inflate(
				R.layout.person_indent_text, null);
		// textView is one shared marker template; each marker is a bitmap snapshot of it, so
		// editing it later does not change markers already drawn.
		iv_type = (ImageView) textView.findViewById(R.id.iv_type);
		tvNum = (TextView) textView.findViewById(R.id.tv_num);
		popView = LayoutInflater.from(getActivity()).inflate(
				R.layout.person_indent, null);
		tvAddress = (TextView) popView.findViewById(R.id.tv_address);
		tvNeeddriver = (TextView) popView.findViewById(R.id.tv_needdriver);
		ibLoot = (ImageButton) popView.findViewById(R.id.ib_loot);
		// 点击某一订单弹出气泡提示
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {

				LatLng pt = new LatLng(marker.getPosition().latitude,
						marker.getPosition().longitude);
				// Reads the order that initOrderOverlay or OnReceived stored under "order_info" in
				// the marker's extras.
				final OrderCenterBean bean = (OrderCenterBean) marker
						.getExtraInfo().getSerializable("order_info");
				
				if (!StringUtil.isBlank(bean.getServicetype())
						&& bean.getServicetype() != null
						&& bean.getServicetype().equals("2")) {
					
						InfoWindow mInfoWindow = new InfoWindow(
								popView, pt, smallHeight);
						Bundle mBundle = marker.getExtraInfo();
						String servicetype = bean.getServicetype();
						String ks_count = bean.getKs_count();
						String departure_place = bean.getDeparture_place();
						String province = bean.getProvince();
						if(StringUtil.isBlank(province)){
							province = "";
						}
						
						// Strips the province from the place and appends the count; for example,
						// place "ProvX CityY Rd 5", province "ProvX" and ks_count "3" give " CityY
						// Rd 5   3单".
						tvAddress.setText(departure_place.replace(province, "") + "   "
								+ ks_count + "单");
						tvNeeddriver.setText("1");
						// The order id travels on the button's tag and is read back in onClick.
						ibLoot.setTag(mBundle.getString("id"));
						ibLoot.setOnClickListener(new View.OnClickListener()  {

							@Override
							public void onClick(View v) {
								// Disabled to block repeated taps while the request runs;
								// GrabOrder re-enables it as soon as it is called.
								ibLoot.setEnabled(false);
								String order_id = v.getTag().toString();
								GrabOrder(order_id,bean);

							}
						});
						// 显示地图
						mBaiduMap.showInfoWindow(mInfoWindow);
						return false;
				}
				float fBaiduzoomLevel = mBaiduMap.getMapStatus().zoom;  
				float iBaiduScale = (float)Math.floor(fBaiduzoomLevel);
				DisplayMetrics metrics = new DisplayMetrics();
				float miniScale = metrics.density * 2.54f / metrics.xdpi * 20;  
				
				// The tapped marker itself is at distance 0, so l always holds it plus any
				// neighbours closer than 10 metres.
				final List<Marker> l = new ArrayList<Marker>();
					for (String key : markerMap.keySet()) {
						Marker markerTem = markerMap.get(key);
						LatLng curlatlng = new LatLng(markerTem.getPosition().latitude, markerTem.getPosition().longitude); 
						double fDistance = DistanceUtil.getDistance(pt, curlatlng);
						if(fDistance<10){ 
						//点击点附近有多个点
							l.add(markerTem);
						}
					}				
					if(l.size()>1){
						int i;
						// Fills at most six rows; with 8 nearby markers, rows 0 to 5 are filled
						// and the last two markers are left out.
						for (i = 0; i < (l.size()>6?6:l.size()); i++) {
							// Final per row, so each row's click grabs its own order rather than
							// the tapped marker's order.
							final OrderCenterBean rowBean = (OrderCenterBean) l.get(i).getExtraInfo().getSerializable("order_info");
							lView.get(i).setVisibility(View.VISIBLE);
							lView.get(i).setTag(l.get(i).getExtraInfo().getString("id"));
							lTextView.get(i).setText(l.get(i).getExtraInfo().getString("departure_place"));
							lView.get(i).setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									String order_id=v.getTag().toString();
									// The order id comes from the row's tag and rowBean is that
									// row's order. After a successful grab, its servicetype
									// decides which screen opens.
									GrabOrder(order_id,rowBean);
								}
							});
						}
						// Hides the rows left over; with 3 nearby markers, rows 3, 4 and 5 become
						// GONE.
						if(l.size()<6){
							for (i = l.size(); i < 6; i++) {
								lView.get(i).setVisibility(View.GONE);
							}
						}
						
						// ------将填充好的listview设置进InfoWindow------
						InfoWindow mInfoWindow = new InfoWindow(
								lootindent_item_hs, pt, smallHeight);
	
						
						// 显示地图
						mBaiduMap.showInfoWindow(mInfoWindow);
					}else{
						// No neighbours, so this is the plain single-order bubble, without a
						// count, that reads the place and province from the marker's Bundle.
						InfoWindow mInfoWindow = new InfoWindow(
								popView, pt, smallHeight);
						Bundle mBundle = marker.getExtraInfo();
						String departure_place = mBundle
								.getString("departure_place");
						String province = mBundle.getString("province");
						if(StringUtil.isBlank(province)){
							province = "";
						}
						
						tvAddress.setText(departure_place.replace(province, ""));
						tvNeeddriver.setText("1");
						ibLoot.setTag(mBundle.getString("id"));
						ibLoot.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ibLoot.setEnabled(false);
								String order_id = v.getTag().toString();
								GrabOrder(order_id,bean);

							}
						});
						mBaiduMap.showInfoWindow(mInfoWindow);
					}
				// Returns false, as the servicetype "2" branch does.
				return false;
			}
		});

		// Tapping empty map closes any open bubble; a tap on a map POI is left alone.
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

	}

	/**
	 * 地图定位初始化
	 */
	private void initLocation() {
		// Builds a LocationClient that reports to MyLocationListener with the options set below.
		mLocationClient = new LocationClient(getActivity());
		mLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mLocationListener);
		LocationClientOption option = new LocationClientOption();
		// &#8226;gcj02：国测局加密的坐标；
		// &#8226;bd09:百度加密的经纬度坐标；
		// &#8226;bd09ll:百度加密的经纬度坐标；
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		// bd09ll gives coordinates that can be passed straight to this map's LatLng.
		option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系，
		option.setIsNeedAddress(true);// 可选，不设置default是none，设置是否需要地址信息，默认不需要
		option.setOpenGps(true);// 可选，默认false,设置是否使用gps

		// Asks for a fix every 30000 ms, which is 30 seconds.
		option.setScanSpan(30000);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms
		// 才是有效的
		option.disableCache(true);
		option.setPriority(1);
		option.setNeedDeviceDirect(true);
		mLocationClient.setLocOption(option);
	}

	// 调取接口显示待抢单数据
	private void driverGrabOrderList() {

		// 进度条显示
		if (notext1 == null) {
			// One progress dialog is created lazily and reused by this method and by GrabOrder.
			notext1 = new DialogNoTextActivity(getActivity());
		}
		notext1.show();
		// 调取服务器
		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);
		ZenveDexHelper.get("Servicepersonnel/driverGrabOrderList", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						Log.i(TAG, "司机待抢单列表：" + result);
						// 进度条取消
						if (notext1 != null) {
							notext1.dismiss();
						}
						if (!StringUtil.isBlank(result)) {
							UserBean userBean = null;
							JSONObject jo = null;
							try {
								// Parsed twice: as UserBean for status and msg, and as a raw
								// object for the data array. If parsing fails, both stay null and
								// nothing further happens.
								userBean = JSON.parseObject(result, UserBean.class);
								jo =  JSON.parseObject(result);																
							} catch (Exception e) {

							}
							if (userBean != null) {
								String msg = userBean.getMsg();
								// Status "1" means success; any other status shows the server's
								// msg.
								if (userBean.getStatus().equals("1")) {
									//-----业务逻辑-----
									if (jo != null) {
										String str = jo
												.getJSONArray("data")
												.toString();
										if (!StringUtil.isBlank(str)) {
											try {
												// Any exception while drawing, such as an id that is
												// not a number, is logged and the rest of the
												// markers are skipped.
												initOrderOverlay(str);
											} catch (Exception e) {
												Log.i(TAG, e.toString());
											}

										}
									}
									//-----业务逻辑---结束-
								}else{
									Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
								}

							}
						}
						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable error, String errorMsg) {
						// A network failure only closes the progress dialog; the map keeps its
						// current markers.
						Log.d(TAG, "onFailure()" + errorMsg);
						if (notext1 != null) {
							notext1.dismiss();
						}
					}
				});
	}

	// 抢单弹出页
	private void GrabOrder(final String order_id, final OrderCenterBean bean) {
		// 进度条显示
		if (notext1 == null) {
			// Shown only if it is not already visible, so a list refresh that is still running
			// keeps a single dialog.
			notext1 = new DialogNoTextActivity(getActivity());
		}
		if (!notext1.isShowing()) {
			notext1.show();
		}
		// Re-enables the bubble button that the click handler disabled, as soon as the request is
		// sent.
		ibLoot.setEnabled(true);
		// 调取服务器
		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);
		params.put("order_id", order_id);
		params.put("grab_x", mLocInfo.lon);
		params.put("grab_y", mLocInfo.lat);
		ZenveDexHelper.get("Servicepersonnel/GrabOrder", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						Log.i(TAG, "待抢单订单列表：" + result);
						// 进度条取消
						if (notext1 != null) {
							notext1.dismiss();
						}
						//清空时间缓存
						SharedPreferences sp = getActivity().getSharedPreferences("time",0);
						SharedPreferences.Editor ed = sp.edit();
						ed.clear();
						ed.commit();
						
						if (!StringUtil.isBlank(result)) {
							UserBean userBean = null;
							
							try {
								userBean = JSON.parseObject(result, UserBean.class);
							} catch (Exception e) {

							}
							if (userBean != null) {
								String msg = userBean.getMsg();
								if (userBean.getStatus().equals("1")) {//抢单成功
									//-----业务逻辑-----
									//抢单成功后：1.调取驾驶服务主页。
										if(!StringUtil.isBlank(bean.getServicetype())&&bean.getServicetype()!=null&&!bean.getServicetype().equals("1")){
											//极速服务
											if(bean.getServicetype().equals("2")){
												Intent intent = new Intent(getActivity(),
														MainIndentKSActivity.class);
												startActivity(intent);
												
											}
											
										}else{
											Intent intent = new Intent(getActivity(),
													MainIndentActivity.class);
											startActivity(intent);
										}
										getActivity().finish();
									//-----业务逻辑---结束-
								}else{//抢单失败
									// On a failed grab, the order is dropped from the list and its
									// marker removed, then DialogLootIndentActivity is shown.
									Log.e(TAG, "错误信息："+msg);
									Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
									//-----业务逻辑-----
									//抢单失败后：1.从待抢单列表中移除该单子。2.在地图上去除此单地图覆盖物
									try {
										// The loop breaks right after removing an item; continuing
										// a for-each after remove would throw
										// ConcurrentModificationException.
										for (OrderCenterBean orderbean : orderlist) {
											if(orderbean.getId().equals(order_id)){
												orderlist.remove(orderbean);
												Marker mMarkerD = markerMap.get(order_id);
												mMarkerD.remove();
												markerMap.remove(order_id);
												if (mBaiduMap != null) {
													mBaiduMap.hideInfoWindow();
												}
												break;
											}
										}
										
										
									} catch (Exception e) {
									}
									
									
									//-----业务逻辑---结束-
									if (notext2 == null) {
										notext2 = new DialogLootIndentActivity(
												getActivity());
									}
									notext2.show();
								}

							}
							
						}
					}

					@Override
					public void onFailure(Throwable error, String errorMsg) {
						super.onFailure(error, errorMsg);
						if (notext1 != null) {
							notext1.dismiss();
						}
						Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
						Log.d(TAG, "onFailure()" + errorMsg);						
					}
				});
	}

	/**
	 * Asks for drivers near the given point and draws them with initDriverOverlay when the status
	 * is "1".
	 */
	private void LoadData(String driver_id, String departure_x,
			String departure_y) {

		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);
		params.put("departure_x", departure_x);
		params.put("departure_y", departure_y);
		ZenveDexHelper.get("Servicepersonnel/getNearbyDriverList", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {

						Log.i(TAG, "周围司机：" + result);
						UserBean userBean = JSON.parseObject(result,
								UserBean.class);
						String msg = userBean.getMsg();
						if (userBean.getStatus().equals("1")) {
							String str = JSON.parseObject(result)
									.getJSONArray("data").toString();
							// 填充data数据
							initDriverOverlay(str);
						} else {
							Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG)
									.show();
						}

						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable error, String errorMsg) {
						Log.d(TAG, "onFailure()" + errorMsg);
					}
				});
	}

	/**
	 * 设置司机图标--------------------------------------------------------------------
	 */
	public void initDriverOverlay(String indent) {
		// ---初始化司机信息-----
		if (indent != null) {
			// ---添加图标-----
			if (mBaiduMap != null) {
				// Clears every overlay on the map, order markers included, before the drivers are
				// drawn.
				clearOverlay(null);
			}
			list = JSON.parseArray(indent, Person.class);

			for (int i = 0; i < list.size(); i++) {

				Person personIndent = (Person) list.get(i);
				// loc_y is the latitude and loc_x the longitude, the same order initOrderOverlay
				// uses.
				LatLng ll = new LatLng(
						Double.parseDouble(personIndent.getLoc_y()),
						Double.parseDouble(personIndent.getLoc_x()));

				// Inflates a new driver card for each driver and leaves the static popView and
				// text fields pointing at the last one.
				popView = LayoutInflater.from(getActivity()).inflate(
						R.layout.person_driver, null);
				popView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				tvAddress = (TextView) popView.findViewById(R.id.tv_number);
				tvNeeddriver = (TextView) popView.findViewById(R.id.tv_name);
				tvAddress.setText(personIndent.getAccount());
				tvNeeddriver.setText(personIndent.getName());

				BitmapDescriptor bd = BitmapDescriptorFactory.fromView(popView);
				OverlayOptions oo = new MarkerOptions().position(ll).icon(bd)
						.title(i + "").zIndex(9).draggable(true);
				Marker marker = (Marker) (mBaiduMap.addOverlay(oo));
				mMapView.invalidate();
				mMapView.refreshDrawableState();
			}
		}

	}

	/**
	 * Removes every overlay from the shared map; does nothing before setViews has created it.
	 */
	public static void clearOverlay(View view) {
		// 将地图清空
		if (mBaiduMap != null) {

			mBaiduMap.clear();

		}
	}

	/**
	 * 设置用户订单标题图标------------------------------------------------------------------------------
	 */
	public void initOrderOverlay(String indent) {
		// c counts the current run of consecutive orders that match the previous one on mobile,
		// departure_x, place and subscribe time, and ch holds c's value before this order. With
		// three matching orders: i=0 gives c=1 and no badge; i=1 gives ch=1, c=2 and badge "2";
		// i=2 gives ch=2, c=3 and badge "3". The next order that differs sets ch=3 and c=1.
		int c = 1;
		int ch = 1;
		if (indent != null) {
			// ---添加图标-----
			if (mBaiduMap != null) {
				clearOverlay(null);
			}
			// Replaces the whole list; markerMap is then cleared so that it matches the freshly
			// cleared map.
			orderlist = JSON.parseArray(indent, OrderCenterBean.class);
			if(markerMap!=null&&markerMap.size()>0){
				markerMap.clear();
			}
			
			for (int i = 0; i < orderlist.size(); i++) {
				OrderCenterBean personIndent = orderlist.get(i);
				// Orders without a latitude get no marker but stay in orderlist.
				if(personIndent==null||StringUtil.isBlank(personIndent.getDeparture_y())){
					continue;
				}
				LatLng point = new LatLng(
						Double.parseDouble(personIndent.getDeparture_y()),
						Double.parseDouble(personIndent.getDeparture_x()));
				textView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				iv_type = (ImageView) textView.findViewById(R.id.iv_type);
				tvNum = (TextView) textView.findViewById(R.id.tv_num);
				// The badge is empty unless this order continues a matching run.
				tvNum.setText("");
				if (i > 0) {
					
					OrderCenterBean tmpbean = orderlist.get(i-1);
					if(tmpbean!=null&&!StringUtil.isBlank(tmpbean.getDeparture_y())){
						if(tmpbean.getMobile().equals(personIndent.getMobile()) &&
								tmpbean.getDeparture_x().equals(personIndent.getDeparture_x()) &&
								tmpbean.getDeparture_place().equals(personIndent.getDeparture_place()) &&
								tmpbean.getSubcribe_time().equals(personIndent.getSubcribe_time())){
							ch = c;
							c += 1;
							Log.i(TAG, c+"");
							tvNum.setText(c + "");
						}else{
							ch = c;
							c = 1;
						}
					}
				}
				// Resets to the default icon first, because the shared template may still show the
				// servicetype "2" icon from the previous order.
				iv_type.setImageResource(R.drawable.person_logo);
				if(personIndent.getServicetype().equals("2")){
					iv_type.setImageResource(R.drawable.umeng_update_close_bg_tap);
				}
				
				// 创建图标图层
				BitmapDescriptor bd = BitmapDescriptorFactory.fromView(textView);

				// "id" is read by the grab buttons and "order_info" by the marker click handler;
				// the other strings feed the bubble text.
				Bundle mBundle = new Bundle();
				// ------加图标是，可以携带订单相关数据------
				mBundle.putString("id", personIndent.getId());
				mBundle.putString("order_sn", personIndent.getOrder_sn());
				mBundle.putString("departure_place",
						personIndent.getDeparture_place());
				mBundle.putString("province", personIndent.getProvince());
				mBundle.putString("city", personIndent.getCity());
				mBundle.putString("mobile", personIndent.getMobile());
				mBundle.putString("driver_num", personIndent.getDriver_num());
				mBundle.putString("servicetype", personIndent.getServicetype());
				mBundle.putString("ks_count", personIndent.getKs_count());
				mBundle.putSerializable("order_info", personIndent);
				
				// ----加图标----
				// 创建丰富的MarkerOptions对象OverlayOptions
				OverlayOptions option = new MarkerOptions().position(point)
						.title(personIndent.getOrder_sn()).icon(bd)
						.zIndex(Integer.parseInt(personIndent.getId()))
						.extraInfo(mBundle);
				// 将图标添加到地图
				Marker mMarkerD = (Marker) (mBaiduMap.addOverlay(option));
				// True only while a run of matching orders is growing, so each later duplicate is
				// raised above the one before it.
				if (c > ch) {
					mMarkerD.setToTop();
				}
				// -----将map存起来才方便订单删除-----
				markerMap.put(personIndent.getId(), mMarkerD);
			}
			// Guarded because clearOverlay and this method can be reached before the map view is
			// set.
			if (mMapView != null) {
				mMapView.invalidate();
				mMapView.refreshDrawableState();
			}
		}

	}

	/**
	 * Inflates the multi-order popup once and collects its six rows into lView and lTextView in
	 * the order 1 to 6.
	 */
	private void initView() {
		mInflater = LayoutInflater.from(getActivity());
		lootindent_item_hs = LayoutInflater.from(getActivity()).inflate(
				R.layout.lootindent_item_hs, null);
		mGallery = (LinearLayout) lootindent_item_hs
				.findViewById(R.id.id_gallery);

		lootindent_item_hs_item = mInflater.inflate(
				R.layout.lootindent_item_hs_item, null);
		lootindent_item_hs_item_txt = (TextView) lootindent_item_hs_item
				.findViewById(R.id.tv_addr);

		rl_item1 = (RelativeLayout) lootindent_item_hs
				.findViewById(R.id.rl_item1);
		tv_addr1 = (TextView) lootindent_item_hs
				.findViewById(R.id.tv_addr1);
		
		rl_item2 = (RelativeLayout) lootindent_item_hs
				.findViewById(R.id.rl_item2);
		tv_addr2 = (TextView) lootindent_item_hs
				.findViewById(R.id.tv_addr2);
		
		rl_item3 = (RelativeLayout) lootindent_item_hs
				.findViewById(R.id.rl_item3);
		tv_addr3 = (TextView) lootindent_item_hs
				.findViewById(R.id.tv_addr3);
		
		rl_item4 = (RelativeLayout) lootindent_item_hs
				.findViewById(R.id.rl_item4);
		tv_addr4 = (TextView) lootindent_item_hs
				.findViewById(R.id.tv_addr4);
		
		rl_item5 = (RelativeLayout) lootindent_item_hs
				.findViewById(R.id.rl_item5);
		tv_addr5 = (TextView) lootindent_item_hs
				.findViewById(R.id.tv_addr5);
		
		rl_item6 = (RelativeLayout) lootindent_item_hs
				.findViewById(R.id.rl_item6);
		tv_addr6 = (TextView) lootindent_item_hs
				.findViewById(R.id.tv_addr6);
		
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

	private void addViews() {
		// ------Gallery显示数据------
		mGallery.removeAllViews();
		for (int i = 0; i < 3; i++) {
			lootindent_item_hs_item_txt.setText("示范新村三区5栋8号2-1010"+i);
			lootindent_item_hs_item
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});
			mGallery.addView(lootindent_item_hs_item);
		}

	}

	/**
	 * Handles pushed messages by their "type" field: "GrabOrder" adds one order and marker, and
	 * "OrderRemove" deletes one by order_id. Any exception, including a missing type, is logged
	 * and shown as a toast.
	 */
	public void OnReceived(String message) {

		// 接受消息刷新地图
		if (!StringUtil.isBlank(message)) {
			Log.d(TAG, "OnReceived()" + message);
			try {

				JSONObject jo = JSON.parseObject(message);
				String type = jo.getString("type");// 数据反回类型
				if (type.equals("GrabOrder")) {//订单
					jo.getString("count");
					JSONObject data = jo.getJSONObject("data");
					OrderCenterBean bean = JSON.parseObject(data.toJSONString(),OrderCenterBean.class);					
					// Appended so that the onStart redraw and later removals also see this order.
					orderlist.add(bean);
					Bundle mBundle = new Bundle();
					// ------加图标是，可以携带订单相关数据------
					mBundle.putString("id", bean.getId());
					mBundle.putString("order_sn", bean.getOrder_sn());
					mBundle.putString("departure_place",
							bean.getDeparture_place());
					mBundle.putString("province", bean.getProvince());
					mBundle.putString("city", bean.getCity());
					mBundle.putString("mobile", bean.getMobile());
					mBundle.putString("driver_num", bean.getDriver_num());
					mBundle.putString("servicetype", bean.getServicetype());
					mBundle.putString("ks_count", bean.getKs_count());
					mBundle.putSerializable("order_info", bean);

					LatLng point = new LatLng(
							Double.parseDouble(bean.getDeparture_y()),
							Double.parseDouble(bean.getDeparture_x()));
					
					//新单子来，地图显示
					if (bitmap == null) {
						bitmap = BitmapDescriptorFactory
								.fromResource(R.drawable.person_logo);
					}
					
					textView.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					iv_type = (ImageView) textView.findViewById(R.id.iv_type);
					tvNum = (TextView) textView.findViewById(R.id.tv_num);					
					// 创建图标图层
					iv_type.setImageResource(R.drawable.person_logo);
					if(bean.getServicetype().equals("2")){
						iv_type.setImageResource(R.drawable.umeng_update_close_bg_tap);
					}
					// Pushed orders never get a count badge, even if they match an order already
					// on the map.
					tvNum.setText("");
					BitmapDescriptor bd = BitmapDescriptorFactory.fromView(textView);

					OverlayOptions option = new MarkerOptions().position(point)
							.icon(bd).title(bean.getOrder_sn())
							.zIndex(Integer.parseInt(bean.getId()))
							.extraInfo(mBundle);
					Marker markerD = (Marker) (mBaiduMap.addOverlay(option));
					// -----将map存起来才方便订单删除-----
					markerMap.put(bean.getId(), markerD);

				} else if (type.equals("OrderRemove")) {//删除订单
					String order_id = jo.getString("order_id");
					if(orderlist!=null&&orderlist.size()>0&&markerMap!=null&&markerMap.size()>0){
						for (OrderCenterBean orderbean : orderlist) {							
							// Skips null entries and blank ids rather than comparing them.
							if(orderbean==null||StringUtil.isBlank(orderbean.getId())||StringUtil.isBlank(order_id)){
								continue;
							}else if(orderbean.getId().equals(order_id)){
								if (mBaiduMap != null) {
									mBaiduMap.hideInfoWindow();

								}
								// The bubble is hidden first, since it may belong to this order;
								// the loop breaks right after the removal for the same iteration
								// reason as in GrabOrder.
								orderlist.remove(orderbean);
								// An order whose marker was never drawn, such as one without
								// coordinates, is only removed from the list.
								if (markerMap.containsKey(order_id)) {
									markerMap.get(order_id).remove();
									markerMap.remove(order_id);
								}
								break;
							}
						}
					}

				}
				// Repaints after either branch; an unknown type changes nothing but still
				// repaints.
				if (mMapView != null) {
					mMapView.invalidate();
					mMapView.refreshDrawableState();
				}

			} catch (Exception e) {
				Log.i(TAG, "OnReceived()  " + e.toString());
				Toast.makeText(getActivity(), e.toString(),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/*---生命周期管理 begin---*/

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()");
		try {
			if (mMapView != null) {
				// MapView must receive the fragment's resume, pause and destroy calls to manage
				// its rendering.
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
			if (mMapView != null) {
				mMapView.onPause();
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onStop() {

		super.onStop();
		Log.i(TAG, "onStop()");
		try {
			if (mBaiduMap != null) {

				// Hides the location dot while stopped; onStart turns it back on.
				mBaiduMap.setMyLocationEnabled(false);
				// Clearing the map here leaves markerMap holding markers that are no longer shown
				// until onStart draws them again from the order list.
				mBaiduMap.clear();
			}
			// Stops location requests while the fragment is not visible.
			if (mLocationClient != null) {
				mLocationClient.stop();
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy()");
		try {
			if (mMapView != null) {
				mMapView.onDestroy();
			}
		} catch (Exception e) {
		}

		// Releases the marker bitmap's memory; a later OnReceived creates it again if needed.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		// Both dialogs are dismissed and dropped so that they do not outlive the activity they
		// were created with.
		if (notext1 != null) {
			notext1.dismiss();
			notext1 = null;
		}
		if (notext2 != null) {
			notext2.dismiss();
			notext2 = null;
		}

	}

	/*---生命周期管理 end---*/

	@Override
	public void onMyReceiveLocation(BDLocation location) {
		// Called by OrderLocationUpdateService for each fix. It uses the fragment's own isFirstIn,
		// so only the first fix received through the service centres the map; exceptions are
		// swallowed.
		try {
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(location.getDirection()).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			mBaiduMap.setMyLocationEnabled(true);
			if (isFirstIn) {
				// 获取经纬度
				LatLng latLng = new LatLng(location.getLatitude(),
						location.getLongitude());
				// 显示地图
				MapStatusUpdate msu = MapStatusUpdateFactory
						.newLatLng(latLng);
				mBaiduMap.animateMapStatus(msu);
				isFirstIn = false;
			}
		} catch (Exception e) {
		}
		
	}

}
