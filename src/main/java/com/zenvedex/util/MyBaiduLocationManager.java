/*
 * Wraps the Baidu location SDK and its reverse geocoder for the app's location display. A
 * LocationClient is set up for high-accuracy fixes in bd09ll coordinates every 6 seconds, and each
 * fix goes to a single static MyBDLocationListener. Separately, reverseGeoCode sends a coordinate
 * to a lazily created GeoCoder. Its callback trims the address, prefixes the first POI name, saves
 * mLocInfo through SharedPrefUtil and writes the text into a worktable TextView. stopBaidu and
 * destroyGeoCode release the two SDK objects, and requestLocation or reverseGeoCode rebuild them
 * on demand.
 */
package com.zenvedex.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zenvedex.ZenveDexApplication;
import com.zenvedex.bean.LocInfo;
import com.zenvedex.bean.OrderCenterBean;
import com.zenvedex.bean.UserBean;
import com.zenvedex.fragment.Fragment_worktable;
import com.synetro.driver.R;

import java.util.ArrayList;
import java.util.List;

public class MyBaiduLocationManager {

	public static final String TAG = "MyBaiduLocationManager";

	// 百度地图 定位
	public LocationClient mLocationClient = null;
	/**
	 * A new instance is created and registered on every initLocation call.
	 */
	public MyLocationListener mMyLocationListener;
	public GeoCoder mSearch = null; // 搜索模块，也可以去掉地图模块独立使用
	public MyGetGeoCoderResultListener mMyGetGeoCoderResultListener;
	private Context mContext;
	/**
	 * Holds the last reverse-geocoded address and POI; the callback changes it in place and then
	 * persists all of it.
	 */
	public LocInfo mLocInfo = new LocInfo();

	private UserBean uBean = null;
	private float lng, lat;

	private NotificationManager mNM;
	/**
	 * A fixed id means each repeated GPS notice replaces the earlier one instead of stacking.
	 */
	private static final int NOTIFY = 963123;

	private LocDBHelper dbHelper;
	private SharedPreferences sp;

	public List<OrderCenterBean> orderlist = new ArrayList<OrderCenterBean>();

	public MyBaiduLocationManager(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Always gives a fresh client, because initLocation stops and drops any existing one first.
	 */
	public void startBaidu() {
		initLocation();
	}

	/**
	 * Clearing the field lets a later requestLocation build a new client.
	 */
	public void stopBaidu() {
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	/**
	 * Lazily builds and starts the client, then asks for an immediate fix; the result arrives
	 * through MyLocationListener.onReceiveLocation.
	 */
	public void requestLocation() {

		if (mLocationClient == null) {
			initLocation();
		}

		if (mLocationClient != null) {
			if (!mLocationClient.isStarted()) {
				mLocationClient.start();
			}

			mLocationClient.requestLocation();
		}
	}

	private void initLocation() {
		// Stopping the old client first keeps only one client and listener active.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}

		if (mLocationClient == null) {
			mLocationClient = new LocationClient(mContext);// 声明LocationClient类
			// 设置定位信息更新监听
			mMyLocationListener = new MyLocationListener();
			mLocationClient.registerLocationListener(mMyLocationListener);

			LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
			String tempcoor = "bd09ll";
			// 6000 ms is above the SDK's 1000 ms minimum, so fixes repeat periodically instead of
			// once.
			int span = 6 * 1000;
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 可选，默认false，设置是否使用gps
			option.setLocationMode(tempMode);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
			option.setCoorType(tempcoor);// 可选，默认gcj02，设置返回的定位结果坐标系，
			option.setScanSpan(span);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
			option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
			option.disableCache(false);// 可选，默认false
			option.setNeedDeviceDirect(true);// 可选，设置是否需要设备方向结果
			option.setProdName("new示例代驾司机端");
			option.setIsNeedLocationDescribe(true);
			option.setIsNeedLocationPoiList(true);

			mLocationClient.setLocOption(option);

			mLocationClient.start();

		}
	}

	/*
	 * ============================================================反地址解析
	 */
	public void initGeoCoder() {
		// The coder is reused, but its result listener is replaced on every call.
		if (mSearch == null) {
			mSearch = GeoCoder.newInstance();
		}

		mMyGetGeoCoderResultListener = new MyGetGeoCoderResultListener();
		mSearch.setOnGetGeoCodeResultListener(mMyGetGeoCoderResultListener);
	}

	/**
	 * The lookup is asynchronous; the result comes back in
	 * MyGetGeoCoderResultListener.onGetReverseGeoCodeResult.
	 */
	public void reverseGeoCode(LatLng ll) {
		Log.i(TAG, " reverseGeoCode   latitude=" + ll.latitude + "  longitude=" + ll.longitude);

		ReverseGeoCodeOption option = new ReverseGeoCodeOption();
		option.location(ll);

		if (mSearch == null) {
			initGeoCoder();
		}

		if (mSearch != null) {
			mSearch.reverseGeoCode(option);
		}

	}

	public void destroyGeoCode() {
		if (mSearch != null) {
			mSearch.destroy();
			mSearch = null;
		}

	}

	/*
	 * ===============================================================地址解析结果回调
	 */
	public class MyGetGeoCoderResultListener implements OnGetGeoCoderResultListener {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			Log.i(TAG, " onGetGeoCodeResult " + result.error);

			if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
				// 详情请查看SearchResult类
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			Log.i(TAG, " onGetReverseGeoCodeResult " + result.error);

			// Only successful lookups touch mLocInfo; a failed one leaves the previous address and
			// POI in place.
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				// An empty insert string means nothing beyond the fixed prefixes is removed.
				String sAddr = addrReplace(result.getAddress(), "");
				// A blank address keeps the previous addr, so the POI below may be prefixed to an
				// older address.
				if (!StringUtil.isBlank(sAddr)) {
					mLocInfo.addr = sAddr;
				}

				if (result.getPoiList() != null && result.getPoiList().size() > 0) {
					if (!StringUtil.isBlank(result.getPoiList().get(0).name)) {

						mLocInfo.poi = result.getPoiList().get(0).name;
						// For example, POI "A" and address "B" give addr "AB".
						mLocInfo.addr = mLocInfo.poi + mLocInfo.addr;
					}
				}

				// The address is persisted before it is shown, so storage matches the displayed
				// text.
				saveLocInfo();
				logMsg(mLocInfo.addr);
			}
		}
	}

	/**
	 * Reads the GPS provider state and posts the NotifyDriver notice only when GPS is off.
	 */
	private void isGpsOpen() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
		boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!gps) {
			NotifyDriver();
		}

	}

	@SuppressLint("NewApi")
	private void NotifyDriver() {
		Notification notify;

		Notification.Builder mBuilder = new Notification.Builder(mContext.getApplicationContext());
		mBuilder.setContentTitle("GPS不可用");
		mBuilder.setContentText("请打开GPS选项,否则定位不准");
		mBuilder.setSmallIcon(R.drawable.app_logo);
		mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
		mBuilder.setTicker("GPS不可用");
		mBuilder.setWhen(System.currentTimeMillis());

		// A null content intent means tapping the notice opens nothing; FLAG_AUTO_CANCEL still
		// dismisses it.
		mBuilder.setContentIntent(null);

		notify = mBuilder.build();
		notify.flags = Notification.FLAG_AUTO_CANCEL;

		int notifyId = NOTIFY;
		mNM.notify(notifyId, notify);

	}

	private void saveLocInfo() {
		SharedPrefUtil.setLocInfo(mContext, mLocInfo);

	}

	/**
	 * Removes only the first occurrence of each literal, in order, and returns "" for blank input.
	 */
	public String addrReplace(String oldAddr, String sInsertStr) {
		String addr = "";
		if (StringUtil.isBlank(oldAddr)) {
			return addr;
		}

		String sTemp = oldAddr.replaceFirst("中国", "");
		addr = sTemp.replaceFirst("浙江省", "");

		if (!StringUtil.isBlank(sInsertStr)) {
			addr = addr.replaceFirst(sInsertStr, "");
		}

		return addr;
	}

	public interface MyBDLocationListener {
		public void onMyReceiveLocation(BDLocation location);
	}

	/**
	 * Static, so one listener serves every instance, and each setter call replaces the previous
	 * one.
	 */
	static MyBDLocationListener mMyBDLocationListener = null;

	public static void setMyBDLocationListener(MyBDLocationListener mMyLocationListener) {
		mMyBDLocationListener = mMyLocationListener;
	}

	public void logMsg(String str) {
		Log.i(TAG, " logMsg " + str);

		try {
			// On the first call the fragment's TextView is stored in the application and filled
			// below. On later calls the fragment view and the stored view are both written. Any
			// exception, such as a null view, is logged and swallowed.
			if (((ZenveDexApplication) mContext.getApplicationContext()).mLocationResult == null) {
				((ZenveDexApplication) mContext.getApplicationContext()).mLocationResult = Fragment_worktable.tvAddress;
			} else {
				Fragment_worktable.tvAddress.setText(str);
			}

			if (((ZenveDexApplication) mContext.getApplicationContext()).mLocationResult != null) {
				((ZenveDexApplication) mContext.getApplicationContext()).mLocationResult.setText(str);
			}
		} catch (Exception e) {
			Log.i(TAG, " logMsg Exception=" + e.toString());
		}

	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(final BDLocation location) {

			// Null fixes are dropped silently.
			if (location == null) {
				return;
			}

			// With no listener registered, the fix is discarded.
			if (mMyBDLocationListener != null) {
				mMyBDLocationListener.onMyReceiveLocation(location);
			}

		}

	}

}
