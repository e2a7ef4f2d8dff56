/*
 * Shows a Baidu map centred on the driver's stored position and puts a marker on it for each
 * nearby driver returned by the getNearbyDriverList request. onActivityCreated binds the map and
 * refresh button and reads the driver id and the stored longitude and latitude from
 * SharedPrefUtil. After that, onResume, onHiddenChanged and the refresh button call LoadData,
 * whose response goes to initOverlay; initOverlay clears the map and adds one marker per
 * de-duplicated driver once that driver's avatar has loaded or failed. Position updates arrive
 * through onMyReceiveLocation from OrderLocationUpdateService, which the fragment joins in
 * onActivityCreated and leaves in onDestroy. The map view, the map and the popView template are
 * static, so every instance of the fragment shares them.
 */
package com.zenvedex.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zenvedex.ZenveDexApplication;
import com.zenvedex.bean.LocInfo;
import com.zenvedex.bean.OrderCenterBean;
import com.zenvedex.bean.Person;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogLootIndentActivity;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.enums.Enum_WorkStatus;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.service.OrderLocationUpdateService;
import com.zenvedex.util.CrashHandler;
import com.zenvedex.util.MyOrientationListener;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Fragment_driver_map extends Fragment implements
		OrderLocationUpdateService.MyBDLocationListener {
	private static final String TAG = "Fragment_driver_map";

	/**
	 * Static, so every instance of this fragment works on the same map; setViews assigns both, and
	 * onDestroy nulls both, which every null check in this class then sees.
	 */
	private static MapView mMapView = null;
	private static BaiduMap mBaiduMap = null;
	private Button btRefresh;
	/** 多个司机 */
	private static List<Person> list = new ArrayList<Person>();
	/**
	 * Replaced on every initOverlay call by the parsed driver list with duplicates removed by
	 * StringUtil.removeDuplicate.
	 */
	private static List<UserBean> listUserBean = new ArrayList<UserBean>();
	private static List<OrderCenterBean> orderlist = new ArrayList<OrderCenterBean>();
	/** 当前位置的司机 */
	private static List<Person> list2 = new ArrayList<Person>();
	private String driverid;
	/**
	 * loc_x holds the longitude and loc_y the latitude, both kept as strings so they can be sent
	 * unchanged as departure_x and departure_y.
	 */
	private String loc_x;
	private String loc_y;

	private LocInfo mLocInfo;// SharedPreferences传过来的值
	private Activity mActivity;
	private MyOrientationListener myOrientationListener;
	/**
	 * The mCurrent* fields hold the last position drawn on the map; 0/0 means nothing has been
	 * drawn yet, which onMyReceiveLocation relies on for its distance check.
	 */
	private float mCurrentAccracy;
	private int mXDirection;
	private double mCurrentLantitude;
	private double mCurrentLongitude;
	private MyLocationListener mLocationListener;
	private LocationClient mLocationClient;
	/**
	 * Mode used by the orientation listener each time it rebuilds the location configuration.
	 */
	private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
	/**
	 * A single loading dialog, created on first use, shown before each nearby-driver request and
	 * dismissed in both response callbacks.
	 */
	private DialogNoTextActivity notext1 = null;
	private DialogLootIndentActivity notext2 = null;
	private Map<String, Marker> markerMap = new HashMap<String, Marker>();// 在地图上参与抢单的司机
	private BitmapDescriptor bitmap = null;
	/**
	 * Keyed by Person id so initOverlay2 can remove the previous call's markers one by one.
	 */
	private Map<String, Marker> markerMap2 = new HashMap<String, Marker>();// 在地图上参与抢单的司机（当前位置）
	private BitmapDescriptor bd = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so getMyActivity still has an activity when getActivity() returns null.
		mActivity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	public Activity getMyActivity() {
		// Returns null after onDetach, because getActivity() is null then and mActivity is cleared
		// too.
		return (getActivity() == null ? mActivity : getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The views inside this layout are looked up later through the activity in setViews, so
		// they must already be in the activity's hierarchy by onActivityCreated.
		return inflater.inflate(R.layout.fragment_driver_map, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated(Bundle savedInstanceState)");

		// setViews must run first so the map exists before LoadData or any location callback tries
		// to draw on it.
		setViews();
		UserBean uB = SharedPrefUtil.getLoginBean(getMyActivity());
		driverid = uB.getDriverId();
		mLocInfo = SharedPrefUtil.getLocInfo(getMyActivity());
		loc_x = mLocInfo.lon;
		loc_y = mLocInfo.lat;
		// Static registration: from here on the service delivers fixes to onMyReceiveLocation
		// until onDestroy passes null.
		OrderLocationUpdateService.setMyBDLocationListener(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.i(TAG, "onHiddenChanged:" + hidden);
		// Reloads when the fragment is shown again, since showing and hiding a fragment does not
		// pass through onResume.
		if (!hidden) {
			LoadData(driverid, loc_x, loc_y);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (mMapView != null) {
				mMapView.onResume();
			}
			if (mBaiduMap != null) {
				// 开启定位图层
				mBaiduMap.setMyLocationEnabled(true);
			}
			// The client is only started and asked for a fix if it exists and is not already
			// running, so a second resume does not restart it.
			if (mLocationClient != null && !mLocationClient.isStarted()) {
				mLocationClient.start();// 开启地图定位图层
			        mLocationClient.requestLocation();
			}
			if (myOrientationListener != null) {
				myOrientationListener.start();
			}
		} catch (Exception e) {
		}
		// Runs on every resume, using the position read in onActivityCreated or by the last
		// refresh click.
		LoadData(driverid, loc_x, loc_y);
	}

	@Override
	public void onPause() {
		super.onPause();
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
		try {
			// 关闭定位图层
			if (mBaiduMap != null) {
				mBaiduMap.setMyLocationEnabled(false);
				// Removes every overlay, drivers' markers included; the next LoadData redraws
				// them.
				mBaiduMap.clear();
			}
			if (mLocationClient != null) {
				mLocationClient.stop();
			}
			if (myOrientationListener != null) {
				myOrientationListener.stop();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Unregistered first, so the service stops calling into this fragment before the map
			// it draws on is torn down.
			OrderLocationUpdateService.setMyBDLocationListener(null);
			if (mBaiduMap != null) {
				mBaiduMap.setMyLocationEnabled(false);
				mBaiduMap.clear();
				// Nulling the static fields makes every later static call, such as clearOverlay, a
				// no-op until setViews runs again.
				mBaiduMap = null;
			}
			if (mMapView != null) {
				mMapView.onDestroy();
				mMapView = null;
			}
			if (mLocationClient != null) {
				mLocationClient.stop();
				mLocationClient = null;
			}
			if (myOrientationListener != null) {
				myOrientationListener.stop();
				myOrientationListener = null;
			}
			if (notext1 != null) {
				notext1.dismiss();
				notext1 = null;
			}
		} catch (Exception e) {
		}

	}

	private void setViews() {
		// 地图初始化
		mMapView = (MapView) getMyActivity().findViewById(R.id.baidumapView);

		// Zoom level 18 is applied once here; LoadData and the location callbacks only move the
		// centre afterwards.
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18);
		mBaiduMap.setMapStatus(msu);

		// Static template view that initOverlay2 refills and snapshots for each marker.
		popView = LayoutInflater.from(getMyActivity()).inflate(
				R.layout.person_driver, null);
		btRefresh = (Button) getMyActivity().findViewById(R.id.refresh);
		btRefresh.setOnClickListener(new View.OnClickListener() {

			// These fields shadow the fragment's own mCurrentMode; mCurrentMarker is never
			// assigned, so null is passed as the marker icon.
			private MyLocationConfiguration.LocationMode mCurrentMode;
			private BitmapDescriptor mCurrentMarker;

			@Override
			public void onClick(View v) {
				// Asks the running service, if any, for a fresh fix, which it then reports through
				// onMyReceiveLocation.
				if(OrderLocationUpdateService.instance != null){
				    OrderLocationUpdateService.instance.requestLocation();
				}
				try{
				    // Briefly switches the location layer to FOLLOWING, which moves the map to the
				    // location dot, then straight back to NORMAL so the user can pan freely.
				    mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
				    mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
					    mCurrentMode, true, mCurrentMarker));
				    mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
				    mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
					    mCurrentMode, true, mCurrentMarker));;
				}catch(Exception e){}
				// Re-reads the stored position, which the service may have updated, before
				// reloading the nearby drivers around it.
				mLocInfo = SharedPrefUtil.getLocInfo(getMyActivity());
				loc_x = mLocInfo.lon;
				loc_y = mLocInfo.lat;
				LoadData(driverid, loc_x, loc_y);

			}
		});
	}

	/**
	 * 周围司机列表
	 * 
	 * @param driver_id
	 *            司机id
	 * @param departure_x
	 *            当前经度
	 * @param departure_y
	 *            当前纬度
	 */
	private void LoadData(String driver_id, String departure_x,
			String departure_y) {
		// Before requesting, centres the map on the given position; if either string is null or
		// not a number, the parse throws, centring is skipped and the request is still sent.
		if (mBaiduMap != null) {
			try {
				MyLocationData data = new MyLocationData.Builder()
						.latitude(Double.parseDouble(departure_y))
						.longitude(Double.parseDouble(departure_x)).build();
				mBaiduMap.setMyLocationData(data);
				mBaiduMap.setMyLocationEnabled(true);// 开启定位图层
				LatLng latLng = new LatLng(Double.parseDouble(departure_y),
						Double.parseDouble(departure_x));
				MapStatusUpdate msu = MapStatusUpdateFactory
						.newLatLng(latLng);
				mBaiduMap.animateMapStatus(msu);
			} catch (Exception e) {
			}
		}

		// The same dialog instance is reused across calls instead of stacking a new one per
		// request.
		if (notext1 == null) {
			notext1 = new DialogNoTextActivity(getMyActivity());
		}
		notext1.show();
		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);
		params.put("departure_x", departure_x);
		params.put("departure_y", departure_y);

		// Requests drivers near departure_x/departure_y; the response is JSON carrying status, msg
		// and a data array of drivers.
		ZenveDexHelper.get("Servicepersonnel/getNearbyDriverList", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String result) {
						Log.i(TAG, "周围司机：" + result);
						if (notext1 != null) {

							notext1.dismiss();
						}
						if (!StringUtil.isBlank(result)) {
							UserBean userBean1 = null;
							JSONObject jo = null;
							try {
								// The same text is parsed twice: as a UserBean to read status and
								// msg, and as a raw JSONObject to pull out the data array; if
								// parsing fails, userBean1 stays null and nothing is drawn.
								userBean1 = JSON.parseObject(result,
										UserBean.class);
								jo = JSON.parseObject(result);
							} catch (Exception e) {
							}
							if (userBean1 != null) {
								final String msg = userBean1.getMsg();
								// Status "1" means the data array is drawn; any other status shows
								// msg as a toast, but only while an activity is attached.
								if (userBean1.getStatus().equals("1")) {

									if (jo != null) {
										String str = jo.getJSONArray("data")
												.toString();
										if (!StringUtil.isBlank(str)) {
											try {
												// Errors while building markers are swallowed here,
												// so a bad entry stops drawing the remaining drivers
												// without crashing.
												initOverlay(str);
											} catch (Exception e) {
											}

										}
									}

								} else if (getMyActivity() != null) {
									Toast.makeText(getMyActivity(), msg,
											Toast.LENGTH_LONG).show();
								}
							}
						}
						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable throwable,
							String errorMsg) {
						// On failure only the dialog is closed; the markers already on the map
						// stay as they were.
						Log.i(TAG, "onFailure()" + errorMsg);
						if (notext1 != null) {
							notext1.dismiss();
						}
					}
				});

	}

	/**
	 * 初始化百度地图自带定位
	 */
	private void initLocation() {
		// Sets up the SDK location client with high accuracy, GPS on, bd09ll coordinates,
		// addresses requested, no cache and a 30000 ms (30 s) scan span, and feeds fixes to
		// MyLocationListener; start and stop happen in onResume and onStop.
		mLocationClient = new LocationClient(getMyActivity());
		mLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setScanSpan(30000);
		option.disableCache(true);
		option.setPriority(1);
		mLocationClient.setLocOption(option);
	}

	/**
	 * 方向传感器
	 */
	private void initOritationListener() {
		// The application context is used so the sensor listener holds no reference to the
		// activity.
		myOrientationListener = new MyOrientationListener(getMyActivity()
				.getApplicationContext());
		myOrientationListener
				.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {

					@Override
					public void onOrientationChanged(float x) {
						Log.i(TAG, "onOrientationChanged=" + x);
						// The cast truncates the heading, for example 123.7 becomes 123; the
						// listener then redraws the last known position with this heading and the
						// last accuracy.
						mXDirection = (int) x;
						// 构造定位数据
						MyLocationData locData = new MyLocationData.Builder()
								.accuracy(mCurrentAccracy)
								// 此处设置开发者获取到的方向信息，顺时针0-360
								.direction(mXDirection)
								.latitude(mCurrentLantitude)
								.longitude(mCurrentLongitude).build();
						mBaiduMap.setMyLocationData(locData);
						// 设置自定义图标
						BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
								.fromResource(R.drawable.navi_map_gps_locked);
						MyLocationConfiguration config = new MyLocationConfiguration(
								mCurrentMode, true, mCurrentMarker);
						mBaiduMap.setMyLocationConfigeration(config);
					}
				});

	}

	public void OnReceived(String message) // 收到消息
	{
	}

	@Override
	public void onMyReceiveLocation(BDLocation location) {
		// Callback from OrderLocationUpdateService; the point drawn is the stored LocInfo
		// position, and the incoming fix only supplies the distance check, radius and direction.
		Log.i(TAG, "onMyReceiveLocation= "
				+ (location == null ? null : location.getAddrStr()));
		// Rejects null fixes and fixes whose latitude equals Double.MIN_VALUE (4.9E-324) or
		// exactly 0.
		if (location == null || location.getLatitude() == 4.9E-324
				|| location.getLatitude() == 0) {
			return;
		}
		try {
			mLocInfo = SharedPrefUtil.getLocInfo(getMyActivity());
			double loc_x = Double.parseDouble(mLocInfo.lon);
			double loc_y = Double.parseDouble(mLocInfo.lat);
			// Exact double comparison: a stored point equal to the one already drawn needs no
			// redraw.
			if (loc_x == mCurrentLongitude && loc_y == mCurrentLantitude) {// 当前点数据与前一点一样时，不做处理
				return;
			}

			LatLng ll1 = new LatLng(loc_y, loc_x);// 当前点

			LatLng ll2 = new LatLng(location.getLatitude(),
					location.getLongitude());
			LatLng ll3 = new LatLng(mCurrentLantitude, mCurrentLongitude);// 移动开始点

			// The stored point must lie 10 to 300 m from the last drawn point (once one has been
			// drawn), and also from the incoming fix. For example, a move of 5 m or of 350 m is
			// ignored.
			double dis1 = DistanceUtil.getDistance(ll1, ll3);
			if ((mCurrentLantitude != 0 || mCurrentLongitude != 0)
					&& (dis1 < 10 || dis1 > 300)) {
				return;
			}

			// For example, a stored point 120 m from the fix and 50 m from the last drawn point
			// passes both checks and is drawn.
			double dis = DistanceUtil.getDistance(ll1, ll2);
			if (dis < 10 || dis > 300) {
				return;
			}

			MyLocationData data = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(location.getDirection()).latitude(loc_y)
					.longitude(loc_x).build();

			mBaiduMap.setMyLocationData(data);
			mBaiduMap.setMyLocationEnabled(true);// 开启定位图层

			// The fragment-level isFirstIn is not cleared anywhere in this class, so every
			// accepted update recentres the map; MyLocationListener has its own flag of the same
			// name.
			if (isFirstIn) {
				LatLng latLng = new LatLng(loc_y, loc_x);
				MapStatusUpdate msu = MapStatusUpdateFactory
						.newLatLng(latLng);
				mBaiduMap.animateMapStatus(msu);
			}

			// Recorded only after drawing, so the next call measures against the point now on the
			// map, and the orientation listener reuses these values.
			mCurrentAccracy = location.getRadius();
			mCurrentLantitude = loc_y;
			mCurrentLongitude = loc_x;

			if (mMapView != null) {
				mMapView.invalidate();
				mMapView.refreshDrawableState();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Receives fixes from the SDK client set up in initLocation. It draws the fix itself when it
	 * lies within 50 m of the stored point and the stored point otherwise: a fix 30 m away is
	 * drawn as is, while one 80 m away yields the stored point.
	 */
	private class MyLocationListener implements BDLocationListener {
		private boolean isFirstIn = true;

		@Override
		public void onReceiveLocation(BDLocation location) {
			try {
				mLocInfo = SharedPrefUtil.getLocInfo(getMyActivity());
				double loc_x = Double.parseDouble(mLocInfo.lon);
				double loc_y = Double.parseDouble(mLocInfo.lat);
				LatLng ll1 = new LatLng(loc_y, loc_x);// 当前点
				LatLng ll2 = new LatLng(location.getLatitude(),
						location.getLongitude());

				if (DistanceUtil.getDistance(ll1, ll2) < 50) {
					loc_x = location.getLongitude();
					loc_y = location.getLatitude();
				}
				MyLocationData data = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						.direction(location.getDirection()).latitude(loc_y)
						.longitude(loc_x).build();

				mBaiduMap.setMyLocationData(data);
				mBaiduMap.setMyLocationEnabled(true);// 开启定位图层

				// This flag belongs to the listener instance, so only its first fix recentres the
				// map.
				if (isFirstIn) {
					LatLng latLng = new LatLng(loc_y, loc_x);
					MapStatusUpdate msu = MapStatusUpdateFactory
							.newLatLng(latLng);
					mBaiduMap.animateMapStatus(msu);
					isFirstIn = false;
				}

				mCurrentAccracy = location.getRadius();
				mCurrentLantitude = loc_y;
				mCurrentLongitude = loc_x;
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Shared by all instances; initOverlay inflates its own view per driver instead of using this
	 * one.
	 */
	private static View popView;

	// 清空地图上所有图标
	public static void clearOverlay(View view) {
		if (mBaiduMap != null) {
			mBaiduMap.clear();
		}
	}

	/**
	 * Of these, only tvAddress and tvNeeddriver are assigned, in initOverlay2; initOverlay
	 * declares locals with the same names that hide them.
	 */
	private static ImageView iv_angel;
	private static ImageView photoIV;
	private static TextView tvAddress;
	private static TextView tvNeeddriver;

	/**
	 * 从后台获得数据显示在地图上
	 * 
	 * @param indent
	 */
	public void initOverlay(String indent) {
		// The whole map is cleared first, so each call replaces the previous set of driver markers
		// rather than adding to it.
		if (StringUtil.isBlank(indent)) {
			return;
		}

		if (mBaiduMap != null) {
			clearOverlay(null);
		}
		if (list != null && list.size() > 0) {
			list.clear();
		}
		list = JSON.parseArray(indent, Person.class);

		if (listUserBean != null && listUserBean.size() > 0) {
			listUserBean.clear();
		}

		// The same array is parsed both as Person into list and as UserBean into listUserBean;
		// only listUserBean drives the markers.
		listUserBean = JSON.parseArray(indent, UserBean.class);
		listUserBean = StringUtil.removeDuplicate(listUserBean);

		for (int i = 0; i < listUserBean.size(); i++) {
			final UserBean bean = listUserBean.get(i);
			// LatLng takes the latitude first, so loc_y comes before loc_x; a non-numeric
			// coordinate throws out of the loop, and LoadData's catch stops drawing the rest.
			final LatLng ll = new LatLng(
					Double.parseDouble(bean.getLoc_y()), Double
							.parseDouble(bean.getLoc_x()));
			// Each driver gets its own inflated view, because its snapshot is taken later, when
			// that driver's avatar finishes loading.
			final View popView = LayoutInflater.from(getMyActivity())
					.inflate(R.layout.person_driver, null);
			popView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			final LinearLayout ll_lootindent = (LinearLayout) popView
					.findViewById(R.id.ll_lootindent);
			final ImageView iv_task = (ImageView) popView
					.findViewById(R.id.iv_task);
			final ImageView iv_task2 = (ImageView) popView
					.findViewById(R.id.iv_task2);
			final ImageView iv_angel = (ImageView) popView
					.findViewById(R.id.iv_angel);
			/** 显示司机的头像 */
			final ImageView photoIV = (ImageView) popView
					.findViewById(R.id.photoIV);
			final TextView tvAddress = (TextView) popView
					.findViewById(R.id.tv_number);
			final TextView tvNeeddriver = (TextView) popView
					.findViewById(R.id.tv_name);
			final TextView  tv_juli = (TextView) popView.findViewById(R.id.tv_juli);
			// A work-status index of "0" selects the logo_mapk background; every other value
			// selects logo_mapk2.
			if(Enum_WorkStatus.getIndex(bean.getWork_status()).equals("0")){
				ll_lootindent.setBackgroundResource(R.drawable.logo_mapk);
			}else{
				ll_lootindent.setBackgroundResource(R.drawable.logo_mapk2);
			}
			
			// Keeps only the integer part by cutting at the first dot, so "153.87" shows as "153";
			// a blank distance shows "0", and a value starting with a dot is left unchanged.
			String dis = bean.getDistance();
			if(!StringUtil.isBlank(dis)){
				if(dis.indexOf(".")>0){
					dis = dis.substring(0,dis.indexOf("."));
				}
			}else {
				dis="0";
			}
			tv_juli.setText(dis);
			tvAddress.setText(bean.getAccount());
			tvNeeddriver.setText(bean.getName());
			// The badge is hidden when the value is blank or "0" and shown otherwise; the three
			// flags below use the same rule.
			if (StringUtil.isBlank(bean.getHuangguantime())
					|| bean.getHuangguantime().equals("0")) {
				iv_angel.setVisibility(View.GONE);
			} else {
				iv_angel.setVisibility(View.VISIBLE);
			}
			if (StringUtil.isBlank(bean.getIsjointask())
					|| bean.getIsjointask().equals("0")) {
				iv_task.setVisibility(View.GONE);
			} else {
				iv_task.setVisibility(View.VISIBLE);
			}
			
			if (StringUtil.isBlank(bean.getTask_sum_first())
					|| bean.getTask_sum_first().equals("0")) {
				iv_task2.setVisibility(View.GONE);
			} else {
				iv_task2.setVisibility(View.VISIBLE);
			}
			
			// This runs after the isjointask check, so iv_task ends up visible only when
			// task_sum_second is neither blank nor "0".
			if (StringUtil.isBlank(bean.getTask_sum_second())
					|| bean.getTask_sum_second().equals("0")) {
				iv_task.setVisibility(View.GONE);
			} else {
				iv_task.setVisibility(View.VISIBLE);
			}

			String imgUrl = ZenveDexHelper.IMAGE_URL + bean.getPhoto();
			// Markers are added inside the load callbacks, so they appear in the order the avatars
			// finish, and a cancelled load adds no marker for that driver.
			imageLoader.displayImage(imgUrl, photoIV, ZenveDexApplication.getDisplayImageOptions(),new ImageLoadingListener(){

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					Bundle b = new Bundle();
					// The driver bean travels with the marker as extra info under the key
					// "Drivers".
					b.putSerializable("Drivers", bean);
					// fromView snapshots the view as it is now, with the failure image the display
					// options set in place of the avatar.
					BitmapDescriptor bd = BitmapDescriptorFactory.fromView(popView);
					try {
						if(mBaiduMap!=null){
							OverlayOptions oo = new MarkerOptions().position(ll).icon(bd)
									.title(bean.getAccount()).zIndex(9).draggable(true)
									.extraInfo(b);
							// The marker is not kept; it goes away only when the whole map is
							// cleared.
							Marker marker = (Marker) mBaiduMap.addOverlay(oo);
						}
					} catch (Exception e) {
						// Failures are reported through CrashHandler instead of being thrown out
						// of the image loader's callback.
						CrashHandler.uncaughtException2Task(
								"error",
								"Fragment_driver_map initOverlay",
								new StringBuilder().append(
										StringUtil.getExceptionInfo(e)).append("  activity=").append("Fragment_driver_map").toString(),
								"", "", "", "");
					}
					
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					Bundle b = new Bundle();
					b.putSerializable("Drivers", bean);
					// Snapshot taken after the avatar is shown, so the marker icon includes the
					// driver's photo.
					BitmapDescriptor bd = BitmapDescriptorFactory.fromView(popView);
					try {
						if(mBaiduMap!=null){
							OverlayOptions oo = new MarkerOptions().position(ll).icon(bd)
									.title(bean.getAccount()).zIndex(9).draggable(true)
									.extraInfo(b);
							Marker marker = (Marker) mBaiduMap.addOverlay(oo);
						}
					} catch (Exception e) {
						CrashHandler.uncaughtException2Task(
								"error",
								"Fragment_driver_map initOverlay",
								new StringBuilder().append(
										StringUtil.getExceptionInfo(e)).append("  activity=").append("Fragment_driver_map").toString(),
								"", "", "", "");
					}
					
					
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}});
			
		}

	}

	/**
	 * Shared ImageLoader singleton, used for the avatars in initOverlay.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	DisplayImageOptions mDisplayImageOptions = null;

	public DisplayImageOptions getDisplayImageOptions() {

		// Built once and then reused: rounded corners with radius 100, disc cache on, memory cache
		// off, RGB_565 decoding, and ic_default_02 while loading, for an empty URI and on failure.
		if (mDisplayImageOptions == null) {
			mDisplayImageOptions = new DisplayImageOptions.Builder()
					// 设置图片在下载期间显示的图片
					.showImageOnLoading(R.drawable.ic_default_02)
					// 设置图片Uri为空或是错误的时候显示的图片
					.showImageForEmptyUri(R.drawable.ic_default_02)
					// 设置图片加载/解码过程中错误时候显示的图片
					.showImageOnFail(R.drawable.ic_default_02)
					// 设置下载的图片是否缓存在内存中
					.cacheInMemory(false)
					// 设置下载的图片是否缓存在SD卡中
					.cacheOnDisc(true)
					.considerExifParams(true)
					// 设置图片以如何的编码方式显示
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					// 设置图片的解码类型//
					.bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true)
					// 设置图片下载前的延迟
					.delayBeforeLoading(10)
					.resetViewBeforeLoading(true)
					// 是否设置为圆角，弧度为多少
					.displayer(new RoundedBitmapDisplayer(100))
					// 构建完成
					.build();
		}
		return mDisplayImageOptions;
	}

	/**
	 * Read by onMyReceiveLocation; not the same flag as the one inside MyLocationListener.
	 */
	boolean isFirstIn = true;

	/**
	 * 周围司机列表
	 * 
	 * @param driver_id
	 *            司机id
	 * @param departure_x
	 *            当前经度
	 * @param departure_y
	 *            当前纬度
	 */
	private void LoadData2(String driver_id, String departure_x,
			String departure_y) {

		// Sends the same request as LoadData but without recentring the map, and hands the data
		// array to initOverlay2.
		if (notext1 == null) {
			notext1 = new DialogNoTextActivity(getMyActivity());
		}
		notext1.show();
		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);
		params.put("departure_x", departure_x);
		params.put("departure_y", departure_y);

		ZenveDexHelper.get("Servicepersonnel/getNearbyDriverList", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String result) {
						Log.i(TAG, "周围司机：" + result);
						if (notext1 != null) {

							notext1.dismiss();
						}
						if (!StringUtil.isBlank(result)) {
							// Any parse or drawing error in this block is swallowed, which leaves
							// the markers already on the map as they were.
							try {
								UserBean userBean1 = JSON.parseObject(result,
										UserBean.class);
								JSONObject jo = JSON.parseObject(result);
								if (userBean1 != null) {
									final String msg = userBean1.getMsg();
									if (userBean1.getStatus().equals("1")) {

										if (jo != null) {
											String str = jo.getJSONArray(
													"data").toString();

											if (!StringUtil.isBlank(str)) {
												initOverlay2(str);
											}
										}

									} else {
										Toast.makeText(getMyActivity(), msg,
												Toast.LENGTH_LONG).show();
									}
								}
							} catch (Exception e) {
							}

						}
						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable throwable,
							String errorMsg) {
						Log.d(TAG, "onFailure()" + errorMsg);
						if (notext1 != null) {
							notext1.dismiss();
						}
					}
				});

	}

	public void initOverlay2(String indent) {
		// Removes only the markers recorded for the previous list2, so other overlays stay on the
		// map; the removal is skipped while the map is null or list2 is empty.
		if (StringUtil.isBlank(indent)) {
			return;
		}
		if (mBaiduMap != null && list2 != null && list2.size() > 0) {
			for (Person personIndent : list2) {
				if (markerMap2.containsKey(personIndent.getId())) {
					markerMap2.get(personIndent.getId()).remove();
					markerMap2.remove(personIndent.getId());
				}
			}
			if (markerMap2 != null && markerMap2.size() > 0) {
				markerMap2.clear();
			}

			if (list2 != null && list2.size() > 0) {
				list2.clear();
			}
		}
		// On a first call, or when removal was skipped, list2 and markerMap2 are not cleared; the
		// new markers are added to whatever is already on the map.
		list2 = JSON.parseArray(indent, Person.class);

		for (int i = 0; i < list2.size(); i++) {
			Person personIndent = list2.get(i);
			LatLng ll = new LatLng(
					Double.parseDouble(personIndent.getLoc_y()), Double
							.parseDouble(personIndent.getLoc_x()));
			// The shared popView is refilled and snapshotted in turn, so each marker keeps the
			// text it had when fromView ran.
			popView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			tvAddress = (TextView) popView.findViewById(R.id.tv_number);
			tvNeeddriver = (TextView) popView.findViewById(R.id.tv_name);

			tvAddress.setText(personIndent.getAccount());
			tvNeeddriver.setText(personIndent.getName());
			BitmapDescriptor bd = BitmapDescriptorFactory.fromView(popView);

			OverlayOptions oo = new MarkerOptions().position(ll).icon(bd)
					.title(i + "").zIndex(9).draggable(true);
			Marker mMarker = (Marker) mBaiduMap.addOverlay(oo);
			// Recorded by id so the next call can remove exactly this marker.
			markerMap2.put(personIndent.getId(), mMarker);

		}

		// Forces the map view to redraw after the batch of markers is added.
		if (mMapView != null) {
			mMapView.invalidate();
			mMapView.refreshDrawableState();
		}

	}

}
