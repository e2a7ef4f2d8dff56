/*
 * Tracks the device location with the Baidu LocationClient in high-accuracy mode, in bd09ll
 * coordinates, every 30 seconds, and shows, stores and uploads each fix. onCreate initialises the
 * SDK, then the client and MyLocationListener, then the GeoCoder, and then puts the service in the
 * foreground. Each fix updates lat and lng, starts a reverse geocode and, when the longitude is
 * nonzero, saves the position to preferences and to the static mLocInfo, shows the address in the
 * worktable's text view and posts it to the server if the network is up and a login exists.
 * Reverse geocode results fill in mLocInfo.addr asynchronously. The static client lets
 * requestLocation, reStart and stopLocation act on the running service; they do nothing once
 * onDestroy has cleared it.
 */
package com.zenvedex.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.zenvedex.ZenveDexApplication;
import com.zenvedex.activity.MainInterfaceActivity;
import com.zenvedex.bean.IncomeBean;
import com.zenvedex.bean.LocInfo;
import com.zenvedex.fragment.Fragment_worktable;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.CrashHandler;
import com.zenvedex.util.MyLocationManager;
import com.zenvedex.util.NetUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class LocationService extends Service implements Runnable, MyLocationManager.LocationCallBack {
    private static final String TAG = "LocationService";
    public static ZenveDexHelper businessHelper;
    /**
     * onTransact only defers to the default Binder behaviour; onBind hands this object to clients.
     */
    private final IBinder mBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };

    /**
     * 定位SDK的核心类
     */
    public static LocationClient mLocationClient = null;
    /**
     * 自定义监听函数
     */
    public MyLocationListener mMyLocationListener;

    /**
     * Shared static state, written by both the location listener and the reverse geocode listener
     * and persisted by saveLocInfo.
     */
    public static LocInfo mLocInfo = new LocInfo();

    public GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用
    private PowerManager.WakeLock mWakeLock;
    /**
     * The coordinates are kept as floats, which hold only about seven significant digits, while
     * mLocInfo.lon and lat take the full double values from the fix.
     */
    private float lng;
    private float lat;
    MyLocationManager mLocationManager;

    public MyGetGeoCoderResultListener mMyGetGeoCoderResultListener;

    public LocationService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(getApplicationContext());
        Log.i(TAG, "locationservice开启");
        // Set before anything else can post notifications; onDestroy clears all of them through
        // it.
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        initLocation();
        initGeoCoder();
        startForeground();
    }

    // 在Service中获取到Location
    @Override
    public void onCurrentLocation(Location loc) {
        Log.i(TAG, "onCurrentLocation()");
        if (loc != null) {
            CoordinateConverter converter = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.GPS);
            LatLng sourceLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
            converter.coord(sourceLatLng);
            LatLng desLatLng = converter.convert();
            String mag = "onCurrentLocation   desLatLng.latitude=" + desLatLng.latitude + " desLatLng.longitude="
                    + desLatLng.longitude + " location.getLongitude()=" + loc.getLongitude()
                    + " location.getLatitude()=" + loc.getLatitude() + " location.getTime()="
                    + (loc.getTime() / 1000) + " System.currentTimeMillis()=" + (System.currentTimeMillis() / 1000)
                    + " location.getProvider()=" + loc.getProvider();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "LocationService:onStartCommand");
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "locationservice关闭");
        releaseWakeLock();
        if (mNM != null) {
            mNM.cancelAll();
        }
        // The client is stopped before its listener is unregistered and is then cleared, so later
        // static requestLocation calls do nothing.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(mMyLocationListener);
            mLocationClient = null;
        }
        destroyGeoCode();
        if (mLocationManager != null) {
            mLocationManager.stopGps();
        }
        stopForeground();
        stopSelf();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void initLocation() {
        // 定位初始化
        mLocationClient = new LocationClient(getApplicationContext());

        // 注册监听函数
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);

        // 设置定位参数
        LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
        String tempcoor = "bd09ll";
        // The interval is in milliseconds, so 30000 gives one fix every 30 seconds.
        int span = 30000;

        LocationClientOption option = new LocationClientOption();
        //当网络不可用时会打开GPS定位如果启用传感器会实时返回用户移动信息
        option.setOpenGps(true);
        //可选，设置定位模式，默认高精度
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；
        option.setLocationMode(tempMode);
        //可选，设置返回经纬度坐标类型，默认gcj02
        //gcj02：国家测绘局规范，bd09ll：百度经纬度坐标系，bd09：百度墨卡托坐标系
        option.setCoorType(tempcoor);
        //可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0 //如果设置非0，需设置1000ms以上才有效
        option.setScanSpan(span);
        // Needed for getAddrStr and hasAddr in the listener to carry an address.
        option.setIsNeedAddress(true);
        option.disableCache(true);
        option.setPriority(1);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        // Asks for a first fix right away instead of waiting for the first interval.
        mLocationClient.requestLocation();
    }

    /**
     * Keeps an existing GeoCoder but installs a new result listener on every call.
     */
    public void initGeoCoder() {
        if (mSearch == null) {
            mSearch = GeoCoder.newInstance();
        }
        mMyGetGeoCoderResultListener = new MyGetGeoCoderResultListener();
        mSearch.setOnGetGeoCodeResultListener(mMyGetGeoCoderResultListener);
    }

    /**
     * Creates the GeoCoder again if destroyGeoCode has cleared it; the answer arrives later in
     * onGetReverseGeoCodeResult, not as a return value.
     */
    public void reverseGeoCode(LatLng ll) {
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

    private void saveLocInfo() {
        SharedPrefUtil.setLocInfo(this, mLocInfo);
    }

    /**
     * Falls back to Fragment_worktable.tvAddress and caches it in the application object; any
     * exception, such as a missing view, is caught and the address is simply not shown.
     */
    public void logMsg(String str) {
        try {
            if (((ZenveDexApplication) getApplication()).mLocationResult==null){
                ((ZenveDexApplication) getApplication()).mLocationResult=Fragment_worktable.tvAddress;
            }
            ((ZenveDexApplication) getApplication()).mLocationResult.setText(str);

        } catch (Exception e) {
        }

    }

    /**
     * A blank address becomes an empty string; otherwise the first occurrence of each prefix is
     * removed in turn, and rep is applied as a regular expression through replaceFirst. E.g.
     * "中国浙江省杭州市" with rep "浙江省" loses "中国", then "浙江省", and rep then finds nothing, giving "杭州市".
     * A blank rep is skipped.
     */
    public static String addrReplace(String addr, String rep) {
        if (StringUtil.isBlank(addr)) {
            addr = "";
        } else {
            addr = addr.replaceFirst("中国", "");
            addr = addr.replaceFirst("浙江省", "");
            if (!StringUtil.isBlank(rep)) {
                addr = addr.replaceFirst(rep, "");
            }
        }

        return addr;
    }

    /**
     * 实现实时位置回调监听
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                StringBuffer sb = new StringBuffer(256);
                sb.append("LocationService location.getLocType=");
                sb.append(location.getLocType());
                sb.append(" location.getNetworkLocationType");
                sb.append(location.getNetworkLocationType());
                sb.append(" location.getAddrStr()=");
                sb.append(location.getAddrStr());
                sb.append(" location.getProvince()=");
                sb.append(location.getProvince());
                sb.append(" location.getCity()=");
                sb.append(location.getCity());
                sb.append(" location.getDistrict()=");
                sb.append(location.getDistrict());
                sb.append(" location.getStreet()=");
                sb.append(location.getStreet());
                sb.append(" location.getStreetNumber()=");
                sb.append(location.getStreetNumber());
                sb.append(" location.getLongitude()=");
                sb.append(location.getLongitude());
                sb.append(" location.getLatitude()=");
                sb.append(location.getLatitude());
                sb.append(" location.getTime()=");
                sb.append(location.getTime());
                sb.append(" location.getSatelliteNumber()=");
                sb.append(location.getSatelliteNumber());

                // lat and lng are updated first, so the lookup uses this fix.
                lng = (float) location.getLongitude();
                lat = (float) location.getLatitude();
                LatLng lll = new LatLng(lat, lng);
                // This lookup is issued for every fix, before the longitude check below, so it
                // also runs for a zero position.
                reverseGeoCode(lll);
                // A fix with longitude 0 skips saving, display and upload, so the last good
                // position stays in preferences and mLocInfo.
                if (lng != 0 && lng != Double.MIN_VALUE) {
                    SharedPrefUtil.setLng(LocationService.this, lng);
                    SharedPrefUtil.setLat(LocationService.this, lat);
                    String addr = addrReplace(location.getAddrStr(),
                            location.getProvince()); // 当开启倒地址解析时,这个字段可以获取到.
                    // A blank result keeps the previous address, while city and coordinates are
                    // always overwritten.
                    if (!StringUtil.isBlank(addr))
                        mLocInfo.addr = addr;
                    mLocInfo.city = location.getCity();
                    mLocInfo.lon = location.getLongitude() + "";
                    mLocInfo.lat = location.getLatitude() + "";
                    saveLocInfo();
                    try {
                        // An address from the fix is shown at once; otherwise a second reverse
                        // geocode is started, and its listener shows the address instead.
                        if (location.hasAddr()) {
                            logMsg(mLocInfo.addr);
                        } else {
                            LatLng ll = new LatLng(lat, lng);
                            reverseGeoCode(ll);
                        }
                    } catch (Exception e) {
                        // The failure is reported only when a login exists, because the report
                        // includes the driver id.
                        if (SharedPrefUtil.getLoginBean(LocationService.this) != null) {
                            CrashHandler.uncaughtException2Task(
                                    "error",
                                    "logMsg  reverseGeoCode",
                                    "LocationService driver_id="
                                            + SharedPrefUtil.getLoginBean(LocationService.this).getDriverId() + " location.getLocType="
                                            + location.getLocType() + "location.getNetworkLocationType" + location.getNetworkLocationType() + "  activity=" + "LocationService", "", "", "", "");
                        }
                    }

                }
                Log.i(TAG, "后台上传位置  lng:" + lng + "lat:" + lat);
                // Upload needs a network connection, a nonzero longitude and a stored login; the
                // coordinates are sent as the float values converted to strings.
                if (NetUtil.checkNet(LocationService.this)) {
                    if (lng != 0 && lng != Double.MIN_VALUE) {
                        if (SharedPrefUtil.getLoginBean(LocationService.this) != null) {
                            LoadUploadLngTask(SharedPrefUtil.getLoginBean(LocationService.this).getDriverId(), String.valueOf(lng),
                                    String.valueOf(lat)); // 上传位置信息
                        }
                    }

                }
            }
        }
    }

    /**
     * 定位的位置上传服务器服务
     *
     * @param driver_id
     * @param loc_x
     * @param loc_y
     */
    private void LoadUploadLngTask(String driver_id, String loc_x, String loc_y) {

        // Sends the longitude as loc_x and the latitude as loc_y. A reply whose status is "1" is
        // accepted silently, any other status shows its message in a toast, and a parse failure is
        // sent to CrashHandler together with the raw reply.
        RequestParams params = new RequestParams();
        params.put("driver_id", driver_id);
        params.put("loc_x", loc_x);
        params.put("loc_y", loc_y);

        ZenveDexHelper.post("Servicepersonnel/updateLocation", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        Log.i(TAG, "updateLocation onSuccess()");
                        if (result != null) {
                            try {
                                IncomeBean waitOrderBean = JSON.parseObject(result, IncomeBean.class);
                                if (waitOrderBean != null) {
                                    String msg = waitOrderBean.getMsg();
                                    if (waitOrderBean.getStatus().equals("1")) {

                                    } else {
                                        Toast.makeText(LocationService.this, msg, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (Exception e) {
                                //崩溃报告提交
                                CrashHandler.uncaughtException2Task("error", "Servicepersonnel/updateLocation", StringUtil.getExceptionInfo(e) + "  result=" + result + " TAG=" + TAG, "", "", "", "");
                            }
                        }
                        super.onSuccess(result);
                    }

                    @Override
                    public void onFailure(Throwable arg0, String errorMsg) {
                        super.onFailure(arg0, errorMsg);
                        Log.i(TAG, "onFailure()" + errorMsg);
                    }
                });

    }

    @Override
    public void run() {
    }

    /**
     * Starts the client first if it was stopped, so a request is possible after stopLocation.
     */
    public static void requestLocation() {
        if (mLocationClient != null) {
            if (!mLocationClient.isStarted()) {
                mLocationClient.start();

            }
            mLocationClient.requestLocation();
            Log.i(TAG, "requestLocation()");
        }
    }

    /**
     * Because stopLocation leaves the client stopped, the following requestLocation starts it
     * again before asking for a fix.
     */
    public static void reStart() {
        stopLocation();
        requestLocation();
    }

    public static void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    /** wake lock tag */
    private static final String WAKE_LOCK_TAG = "LocationService";

    /**
     * 获取唤醒锁
     */
    private void acquireWakeLock() {
        // Acquires the lock only once; later calls do nothing until releaseWakeLock clears it. The
        // partial lock keeps the CPU running while the screen is off.
        if (null == mWakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, WAKE_LOCK_TAG);
            if (null != mWakeLock) {
                mWakeLock.acquire();
            }
        }
    }

    /**
     * 释放唤醒锁
     */
    private void releaseWakeLock() {
        // Release happens only for a lock taken here, and clearing the field lets a later
        // acquireWakeLock take a new one.
        if (null != mWakeLock) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    public void settingWifi() {


    }

    private NotificationManager mNM;


    /**
     * Uses notification id 1 with the app logo and name to keep the service in the foreground.
     */
    @SuppressLint("NewApi")
    public void startForeground() {

        int ONGOING_NOTIFICATION = 1;
        Notification notification = new Notification(R.drawable.logo,
                getText(R.string.app_name), System.currentTimeMillis());
        Intent notificationIntent = new Intent(this, MainInterfaceActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        startForeground(ONGOING_NOTIFICATION, notification);
    }

    public void stopForeground() {
        // Passing true also removes the notification.
        stopForeground(true);
    }

    public class MyGetGeoCoderResultListener implements OnGetGeoCoderResultListener {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {

            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // A null result or any error leaves mLocInfo unchanged.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {

                return;
            }
            // Only the country and province prefixes are stripped here, since rep is empty; a
            // blank address keeps the old one, but the info is saved and shown in either case.
            String addr = addrReplace(result.getAddress(), "");
            if (!StringUtil.isBlank(addr))
                mLocInfo.addr = addr;
            saveLocInfo();
            logMsg(mLocInfo.addr);
        }
    }
}
