/*
 * Keeps a driver's position flowing as a sticky foreground service: a Baidu location client
 * reports every 6 seconds, and checkLocation then refreshes the driver's current orders from the
 * server, picks and uploads a driver coordinate, and records track points for in-progress orders.
 * Coordinates come from fallback chains over Baidu GPS, Android GPS, Baidu network and Android
 * network fixes, with Android fixes converted into Baidu coordinates. Callbacks share fields:
 * orderlist holds the latest server response, mLocInfo the last driver location and address, and
 * order_lat/order_lng/order_time plus olList the recorded track points. When destroyed while the
 * driver is on duty, it restarts itself.
 */
package com.zenvedex.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
import com.baidu.mapapi.utils.DistanceUtil;
import com.zenvedex.ZenveDexApplication;
import com.zenvedex.activity.Execution_Service_Process;
import com.zenvedex.activity.MainInterfaceActivity;
import com.zenvedex.activity.NewIndentActivity;
import com.zenvedex.bean.LocInfo;
import com.zenvedex.bean.OrderCenterBean;
import com.zenvedex.bean.UserBean;
import com.zenvedex.enums.Enum_LogLevel;
import com.zenvedex.enums.Enum_OrderStatus;
import com.zenvedex.enums.Enum_ServiceType;
import com.zenvedex.fragment.Fragment_worktable;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.push.DemoIntentService;
import com.zenvedex.push.DemoPushService;
import com.zenvedex.util.CrashHandler;
import com.zenvedex.util.DoubleOperationUtil;
import com.zenvedex.util.GPSUtil;
import com.zenvedex.util.LocDBHelper;
import com.zenvedex.util.MyLocationManager;
import com.zenvedex.util.NetUtil;
import com.zenvedex.util.NotificationUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.zenvedex.util.orderloc;
import com.synetro.driver.R;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * service 代驾使用
 */
@SuppressLint("HandlerLeak")
public class OrderLocationUpdateService extends Service implements MyLocationManager.LocationCallBack {
    private static final int NOTIFY = 963123;

    /**
     * Also used as the notification channel id in onCreate, both for NotificationChannel and for
     * Notification.Builder, so changing it on API 26 and later creates a different channel.
     */
    private static final String TAG = "OrderLocationUpdateService";
    // requestLocation 更新代驾定位
    private static final int requestLocation_FLAG = 1;
    // requestLocation 停止代驾定位;
    private static final int stopLocation_FLAG = 2;

    /**
     * Radius ceiling for network fixes in checkDriverLocationLL. driverCurrentOrderService sets it
     * to 150 while the driver has orders and to 300 otherwise. Because it is static, the value
     * carries over to a later instance of the service in the same process.
     */
    private static int locationNetWorkRadius = 300;

    /**
     * Base accuracy ceiling that the pickers scale: 108/1.35 = 80 for Baidu network fixes and
     * 108/1.5 = 72 for Android network fixes in getLocationLL, and 108*1.5 = 162 for GPS fixes in
     * checkDriverLocationLL.
     */
    private static int locationGPSRadius = 108;

    /**
     * Speed bounds used against both BDLocation.getSpeed and Location.getSpeed. A fix at or above
     * max_speed is rejected. getLocationLL's Android network branch also needs a speed strictly
     * above min_speed, so a stationary network fix never wins there.
     */
    private static int max_speed = 180;
    private static int min_speed = 1;

    /**
     * Set in onStartCommand and cleared at the end of onDestroy. MyLocationListener calls
     * requestLocation through it, and initLocation starts the Baidu client only after this
     * assignment, so the reference is set by the time fixes arrive.
     */
    public static OrderLocationUpdateService instance = null;
    /**
     * Wraps Android's own providers. getLocationLL and checkDriverLocationLL read its last GPS and
     * network fixes without a null check, so it has to exist before the first Baidu fix;
     * onStartCommand runs initGPSLocation before initLocation for that reason.
     */
    MyLocationManager mLocationManager;

    private NotificationManager mNM;

    private PowerManager.WakeLock mWakeLock;

    /**
     * Last point recorded to the order track, rounded to six decimals by checkOrderUpdate.
     * order_time is that record's wall-clock time in milliseconds and stays 0 until the first
     * record, which switches off the speed check for that first point.
     */
    private double order_lng = 0;
    private double order_lat = 0;
    private long order_time = 0;
    /**
     * Last accepted coordinate. driverLocationUpdate overwrites it, and so do the order-track
     * methods.
     */
    private double lat;
    private double lng;
    /**
     * Current driver location and address. driverLocationUpdate replaces the whole object and the
     * reverse-geocode callback patches it. It is then persisted by saveLocInfo and supplies the
     * region fields sent by LoadUploadLngTask.
     */
    public LocInfo mLocInfo = new LocInfo();

    private UserBean uBean = null;

    public LocationClient mLocationClient = null;
    public MyLocationListener mMyLocationListener;
    /**
     * Epoch seconds of the most recent Baidu callback, set at the top of onReceiveLocation.
     */
    public long currentTime = 0;
    // interface
    public static interface MyBDLocationListener {
        // 当前定位
        void onMyReceiveLocation(BDLocation location);
    }
    /**
     * Static, so only one external listener is held at a time, and it outlives the service
     * instance. It receives every raw Baidu fix, null included, before any filtering is done.
     */
    static MyBDLocationListener mMyBDLocationListener = null;
    // Location Geo解析-----
    public GeoCoder mSearch = null;// 检索对象，如果不再使用了，调用destroy()方法释放
    // Geo搜索
    public MyGetGeoCoderResultListener mMyGetGeoCoderResultListener;// 地址返回监听
    // Location Geo解析-----


    /* onBind 返回的Binder */
    private final IBinder mBinder = new Binder() {
        // Every transaction code falls to the default branch and goes to Binder's own handling, so
        // a bound client gets a plain Binder with no custom calls.
        @SuppressWarnings("fallthrough")
        @Override
        protected boolean onTransact(int code, Parcel data,
                                  Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                default:
                    break;
            }
            return super.onTransact(code, data, reply, flags);
        }
    };
    /**
     * Creates the Android-location wrapper once. Unless the users preference
     * IS_MyLocationManager_startGPS is false (it defaults to true), it starts GPS and registers
     * this service for callbacks. requestLocation calls this method again, so startGPS and the
     * callback registration repeat on each throttled request.
     */
    private void initGPSLocation() {
        if (mLocationManager == null) {
            mLocationManager = new MyLocationManager(getApplicationContext());
        }
        if (this.getSharedPreferences("users",
                Context.MODE_PRIVATE).getBoolean("IS_MyLocationManager_startGPS",
                true)) {
            mLocationManager.startGPS();
            mLocationManager.setLocationCallBack(this);
        }
    }

    /**
     * Three snapshots of a fix, each holding time in seconds, coordinate and raw location, used by
     * checkOrderLL_old to detect jumps. previous is the last accepted fix and current is the
     * newest. update is a copy of current taken each time a track point is recorded.
     */
    long previoustime = 0;
    LatLng previousll = null;
    BDLocation previousBDLocation = null;
    long currenttime = 0;
    LatLng currentll = null;
    BDLocation currentBDLocation = null;

    long updatetime = 0;
    LatLng updatell = null;
    BDLocation updateBDLocation = null;

    /**
     * On API 26 and above the service enters the foreground with a minimal notification as soon as
     * it is created.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        super.onCreate();
        // The Baidu SDK must be initialised with the application context before any map utility or
        // search object is created. onStartCommand repeats this call.
        SDKInitializer.initialize(getApplicationContext());
        Log.i(TAG,
                "OrderLocationUpdateService"+ "开启");
        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // Posts the GPS reminder at once if the GPS provider is switched off.
        isGpsOpen();
        CrashHandler.uncaughtException2Task("debug",
                "onCreate()",
                "OrderLocationUpdateService OrderLocationUpdateService"+ "开启",
                "", "",  "",  "");

        // From API 26 a started foreground service must call startForeground promptly. So a
        // low-importance channel named after the app is created, and a bare notification is shown
        // with id 1.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(TAG,
                    getText(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            mNM.createNotificationChannel(channel);
            startForeground(1, new Notification.Builder(this, TAG)
                    .setSmallIcon(R.drawable.logo).build());
        }
    }

    private SharedPreferences sp;
    /**
     * Replaced by each driverCurrentOrderService response. LoadUploadLngTask reads only element 0,
     * while the track methods scan every element for in-progress orders.
     */
    public List<OrderCenterBean> orderlist = new ArrayList<OrderCenterBean>();
    // 已记录到工单的坐标集合
    List<orderloc> olList = new ArrayList<orderloc>();
    /**
     * Singleton obtained in onStartCommand. driverLocUpdateService writes through it, so track
     * points are only stored after a start command has run.
     */
    private LocDBHelper dbHelper;
    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "OrderLocationUpdateService:onStartCommand");
        // Published before the location client is started, because MyLocationListener reaches
        // requestLocation through this reference.
        instance = this;
        dbHelper = LocDBHelper.getInstance(getApplicationContext());
        SDKInitializer.initialize(getApplicationContext());
        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // The login bean read here decides whether orders are fetched and positions uploaded.
        // checkLocation reads it again on every fix, so a later logout or going off duty takes
        // effect at the next fix.
        uBean = SharedPrefUtil.getLoginBean(getApplicationContext());
        // Starts both providers, Android GPS through MyLocationManager and Baidu's client with a
        // 6-second scan. It then prepares the reverse geocoder used when a chosen position has no
        // address.
        initGPSLocation();
        initLocation();
        initGeoCoder();
        startForeground();
        CrashHandler.uncaughtException2Task("debug",
                "onStartCommand()",
                "OrderLocationUpdateService " + TAG + ":onStartCommand",
                "", "",  "",  "");

        boolean w = false;
        boolean p = false;
        PackageManager pkgManager = this.getPackageManager();
        // checkPermission returns PackageManager.PERMISSION_GRANTED, which is 0, for a granted
        // permission.
        w =(pkgManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", this.getPackageName()) == 0);
        p = (pkgManager.checkPermission("android.permission.READ_PHONE_STATE", this.getPackageName()) == 0);


        // 具备存储(6.0以下不要求)和电话权限时初始化个推
        if ((Build.VERSION.SDK_INT < 23 || w) && p) {
            // Getui push is initialised only with phone-state permission and, from API 23, storage
            // permission as well. The intent service registration below runs in every case, so
            // messages are routed once the SDK has been initialised.
            PushManager.getInstance().initialize(this.getApplicationContext(),userPushService);
        }
        // ----------gexin sdk step 1----------//
        // 处理个推消息
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DemoIntentService.class);
        // ----------gexin sdk step 1 end----------//
        return START_STICKY;
    }
    private static final int REQUEST_PERMISSION=0;
    private void requestPermission() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i(TAG,"OrderLocationUpdateService"+ "关闭");
        uBean = SharedPrefUtil.getLoginBean(getApplicationContext());

        // Nothing happens when no one is logged in or the work status is "4", which
        // checkOrderUpdate logs as off duty. Otherwise this service and NetMonitorService are
        // started again. Those start requests are handled after this callback returns, so clearing
        // instance at the end does not undo the new instance's assignment.
        if (uBean == null
                || ( uBean != null && "4".equals(uBean.getWork_status())   )) {
        }else{
            // 司机未下班时重新启动服务
            Intent iService = new Intent(getApplicationContext(),
                    OrderLocationUpdateService.class);
            startService(iService);
            // 网络监控服务
            Intent iNetService = new Intent(getApplicationContext(),
                    NetMonitorService.class);
            startService(iNetService);
            CrashHandler.uncaughtException2Task("debug", "onDestroy()",
                    "OrderLocationUpdateService OrderLocationUpdateService"
                            + "重启",
                    "", "",  "",  "");


        }
        // Teardown runs in this order: notifications are cancelled, the Baidu client is stopped
        // and dropped, Android GPS is stopped, the geocoder is destroyed, and the foreground
        // notification is removed. Only then is instance cleared.
        if (mNM != null) {
            mNM.cancelAll();
        }
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        if (mLocationManager != null) {
            mLocationManager.stopGps();
            mLocationManager = null;
        }
        destroyGeoCode();

        stopForeground();

        CrashHandler.uncaughtException2Task("debug", "onDestroy()",
                "OrderLocationUpdateService OrderLocationUpdateService" + "关闭",
                "", "",  "",  "");
        instance = null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG,"OrderLocationUpdateService"+ "OnUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** 判断GPS是否开启，未开启则提醒司机 */
    private void isGpsOpen() {
        // Checks only whether the GPS provider is switched on, not permissions or fix quality.
        // driverLocationUpdate calls it for each Baidu fix that is not of type 61 while the driver
        // is on duty, so the reminder is posted again on each such fix until GPS is turned on.
        LocationManager lm = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps) {
            // GPS关闭了
            NotifyDriver();
        }
    }


    @SuppressLint("NewApi")
    private void NotifyDriver() {
        NotificationUtil.showNotification(getApplicationContext(), NotificationUtil.NotificationType.GPS提醒, null);
    }
    /**
     * Strips the first "中国", then the first "浙江省", then the first match of province. A blank
     * address gives "". replaceFirst treats province as a regular expression. Example:
     * "中国江苏省南京市玄武区" with province "江苏省" becomes "南京市玄武区"; with a blank province only the first two
     * removals apply, which leaves "江苏省南京市玄武区".
     */
    public String addrReplace(String address_old,String province) {
        String address = "";

        if(StringUtil.isBlank(address_old)){
            address = "";
        } else if (StringUtil.isBlank(province)) {

            address = address_old.replaceFirst("中国", "")
                    .replaceFirst("浙江省", "");
        } else{
            address = address_old.replaceFirst("中国", "")
                    .replaceFirst("浙江省", "").replaceFirst(province, "");
        }

        return address;
    }
    /**
     * 初始化百度定位
     */
    private void initLocation() {
        // Builds the Baidu client only once. It uses high-accuracy mode with GPS on and bd09ll
        // results, the same coordinate system that CoordinateConverter produces for the Android
        // fixes. It scans every 6000 ms, above the 1000 ms minimum, and asks for address,
        // description, POI list and device direction, so a Baidu fix usually carries its own
        // address.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(getApplicationContext());
            //声明LocationClient类
            mMyLocationListener = new MyLocationListener();
            mLocationClient.registerLocationListener(mMyLocationListener);    //注册监听函数
            LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;//高精度定位
            String tempcoor = "bd09ll";//百度经纬度坐标
            int span = 1000 * 6; // 6秒
            // 需要地址
            boolean IsNeedAddress = true;
            // 需要语义化结果
            boolean IsNeedLocationDescribe = true;
            // 需要poi结果
            boolean IsNeedLocationPoiList = true;
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);//可选，默认false,设置是否使用gps
            option.setLocationMode(tempMode);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
            option.setCoorType(tempcoor);//可选，默认gcj02，设置返回的定位结果坐标系，
            option.setScanSpan(span);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
            option.setIsNeedAddress(IsNeedAddress);//可选，设置是否需要地址信息，默认不需要
            option.disableCache(false);//启用缓存定位
            option.setNeedDeviceDirect(true);//可选，设置是否需要设备方向结果
            option.setProdName("new示例出行司机端");
            option.setIsNeedLocationDescribe(IsNeedLocationDescribe);// 可选，设置是否需要地址描述
            option.setIsNeedLocationPoiList(IsNeedLocationPoiList);// 可选，设置是否需要设置是否需要周边POI信息，默认为不需要，即参数为false
            mLocationClient.setLocOption(option);
            mLocationClient.start();  //将setLocOption()中所设置的参数用实例start中并启动
        }
        // Covers a client that exists but was stopped by stopLocation; requestLocation relies on
        // this to restart it.
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }
    // Location Geo解析-----初始化GeoCoder对象
    public void initGeoCoder() {
        // Reuses an existing GeoCoder but always installs a new result listener. After
        // destroyGeoCode has cleared mSearch, the next call builds a fresh GeoCoder.
        if (mSearch == null) {
            mSearch = GeoCoder.newInstance();
        }
        mMyGetGeoCoderResultListener = new MyGetGeoCoderResultListener();
        // 设置检索监听器；
        mSearch.setOnGetGeoCodeResultListener(mMyGetGeoCoderResultListener);
    }
    // 有经纬度解析地址
    public void reverseGeoCode(LatLng ll) {
        // Asynchronous: the address arrives later in onGetReverseGeoCodeResult, which writes into
        // whatever object mLocInfo refers to at that time.
        Log.i(TAG," reverseGeoCode " + "  latitude="+ ll.latitude + "  longitude="+ll.longitude);
        ReverseGeoCodeOption option = new ReverseGeoCodeOption();
        option.location(ll);
        // Recreates the geocoder if onDestroy or destroyGeoCode has released it.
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

    /**
     * Location Geo回调
     *
     */
    public class MyGetGeoCoderResultListener implements
            OnGetGeoCoderResultListener {
        //地理编码查询结果回调函数
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            Log.i(TAG," onGetGeoCodeResult "  + result.error);
            if (result != null
                    && result.error != SearchResult.ERRORNO.NO_ERROR) {
            }
        }

        // 反地理编码查询结果回调函数
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // Called with an empty province, so only "中国" and "浙江省" are stripped. The first POI
            // name, when present, is put in front of the address. Region fields are only
            // overwritten when the result has a non-blank city, so a result without address detail
            // keeps the previous region.
            Log.i(TAG," onGetReverseGeoCodeResult "  + result.error);
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
            } else {

                String address = addrReplace(result.getAddress(),"");

                if (!StringUtil.isBlank(address)) {
                    mLocInfo.addr = address;
                }
                if (result.getPoiList() != null && result.getPoiList().size() > 0
                        && !StringUtil.isBlank(result.getPoiList().get(0).name)){
                    mLocInfo.poi = result.getPoiList().get(0).name;
                    mLocInfo.addr = mLocInfo.poi + mLocInfo.addr;
                }
                if(result.getAddressDetail()!=null && !StringUtil.isBlank(result.getAddressDetail().city)){
                    mLocInfo.city = result.getAddressDetail().city;
                    mLocInfo.province = result.getAddressDetail().province;
                    mLocInfo.district = result.getAddressDetail().district;
                }
                // Persists and displays the merged info. A failed lookup skips this, leaving
                // mLocInfo as driverLocationUpdate set it.
                saveLocInfo();
                logMsg(mLocInfo.addr);

            }
        }
    }

    /**
     * 百度定位回调
     *
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Runs for each Baidu fix, about every 6 seconds. The external listener is served
            // first. Then a watchdog checks whether MyLocationManager's last callback is more than
            // 120 seconds old and, if so, issues a new request, which requestLocation throttles to
            // once per 15 seconds. Finally the fix is processed.
            currentTime = System.currentTimeMillis()/1000;
            CrashHandler.uncaughtException2Task("debug", "onReceiveLocation", "OrderLocationUpdateService BDLocationListener location == null "+(location == null),
                    "", "",  "",  "");

            if (mMyBDLocationListener != null) {
                mMyBDLocationListener
                        .onMyReceiveLocation(location);
            }

            // Example: an Android callback at 1000 s with the clock now at 1130 s gives 130 > 120,
            // so requestLocation runs. A currentTime of 0 means no Android callback has arrived
            // yet, and the check is skipped.
            if(MyLocationManager.instance!=null && MyLocationManager.instance.currentTime > 0
                    && (System.currentTimeMillis()/1000 - MyLocationManager.instance.currentTime)> 120){
                instance.requestLocation();
            }
            checkLocation(location);
        }

    }
    @SuppressLint("MissingPermission")
    public void checkLocation(BDLocation location){
        // Order: the login bean is refreshed, current orders are requested, the driver position is
        // chosen and uploaded, and the order track is recorded. The order request is asynchronous,
        // so this pass uses the list from an earlier response. The local reference keeps
        // checkOrderUpdate on one list even if that response reassigns orderlist meanwhile.
        uBean = SharedPrefUtil.getLoginBean(getApplicationContext());

        driverCurrentOrderService(location);


        driverLocationUpdate(location);

        List<OrderCenterBean> orderlist_tmp = orderlist;
        checkOrderUpdate(location,orderlist_tmp);

    }

    private void checkOrderUpdate_old(BDLocation location) {
        // Records the raw Baidu fix for every in-progress order. It accepts only type-61 fixes
        // with radius ≤150, speed strictly between 0 and 180 and a non-zero GPS accuracy status,
        // and only while the driver is on duty. Unlike checkOrderUpdate, it returns when there is
        // no network, and when there are no orders it resets the previous/current/update
        // snapshots.
        if (location == null || location.getLatitude() == 0
                || location.getLatitude() == Double.MIN_VALUE) {
            return;
        }
        String msg = "OrderLocationUpdateService location.getLocType="
                + location.getLocType() + " location.getNetworkLocationType="
                + location.getNetworkLocationType()
                + " location.getGpsAccuracyStatus()="
                + location.getGpsAccuracyStatus() + " location.getRadius()="
                + location.getRadius() + "location.getSpeed()="
                + location.getSpeed() + " location.getAddrStr()="
                + location.getAddrStr() + " location.getProvince()="
                + location.getProvince() + " location.getCity()="
                + location.getCity() + " location.getDistrict()="
                + location.getDistrict() + " location.getStreet()="
                + location.getStreet() + " location.getStreetNumber()="
                + location.getStreetNumber() + " location.getLongitude()="
                + location.getLongitude() + " location.getLatitude()="
                + location.getLatitude() + " location.getTime()="
                + location.getTime() + " location.getSatelliteNumber()="
                + location.getSatelliteNumber();
        if (orderlist != null && orderlist.size() > 0) {
            msg += " order_id=" + orderlist.get(0).getId() + " driver_id="
                    + orderlist.get(0).getDriver_id();
        }
        Log.i(TAG, msg);
        CrashHandler.uncaughtException2Task("debug", "checkOrderUpdate",
                "代驾定位   " + msg, "", "",  "",  "");
        // 只使用精度和速度合理的百度GPS定位
        if (location.getRadius() > 150
                || location.getSpeed() <= 0
                || location.getSpeed() >= 180
                || location.getLocType() != 61
                || location.getGpsAccuracyStatus() == 0
                || uBean == null
                || uBean.getWork_status().equals("4")) {
            return;
        }
        if(orderlist != null
                && orderlist.size() > 0){
            boolean isEmpty = true;
            for(OrderCenterBean orderCenterBean : orderlist){
                if (Enum_ServiceType
                        .getIndex(orderCenterBean.getServicetype())
                        .equals("1")
                        && (Enum_OrderStatus
                        .getIndex(orderCenterBean.getStatus())
                        .equals(
                                "3") || Enum_OrderStatus
                        .getIndex(orderCenterBean.getStatus())
                        .equals("4"))
                        && (StringUtil.isBlank(orderCenterBean
                        .getIssettlement()) || orderCenterBean
                        .getIssettlement().equals("0"))) {
                    isEmpty = false;
                    break;
                }
            }
            if(isEmpty){
                return;
            }
            // The baseline is stored unrounded here, whereas checkOrderUpdate rounds it to six
            // decimals before comparing.
            lat = location.getLatitude();
            lng = location.getLongitude();
            order_lat = location.getLatitude();
            order_lng = location.getLongitude();
            if (!NetUtil.checkNet(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), R.string.NoSignalException,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            updatetime = currenttime;
            updatell = currentll;
            updateBDLocation = currentBDLocation;
            if (orderlist != null && orderlist.size() > 0) {
                SharedPrefUtil.getOrderWait(getApplicationContext());
                int size = orderlist.size();
                for (int i = 0; i < size; i++) {
                    if (orderlist != null && orderlist.size() > i) {
                        OrderCenterBean orderCenterBean = orderlist.get(i);
                        if (Enum_ServiceType
                                .getIndex(orderCenterBean.getServicetype())
                                .equals("1")
                                && (Enum_OrderStatus
                                .getIndex(orderCenterBean.getStatus())
                                .equals(
                                        "3") || Enum_OrderStatus
                                .getIndex(orderCenterBean.getStatus())
                                .equals("4"))
                                && (StringUtil.isBlank(orderCenterBean
                                .getIssettlement()) || orderCenterBean
                                .getIssettlement().equals("0"))) {
                            driverLocUpdateService(orderCenterBean,
                                    location.getLongitude(), location.getLatitude());
                        }
                    }
                }
            }
        }else{
            previoustime = 0;
            previousll = null;
            previousBDLocation = null;

            currenttime = 0;
            currentll = null;
            currentBDLocation = null;

            updatetime = 0;
            updatell = null;
            updateBDLocation = null;
        }
    }


    GPSUtil.MyPoint mMyPoint;
    /**
     * Two-source picker. A Baidu fix of type 61 with non-zero latitude, radius ≤108 and speed
     * below 180 is used as it is. Otherwise a supplied Android fix stamped within 10 seconds
     * either side of now is converted from GPS coordinates to Baidu's system. Each path is logged
     * with the values it checked, and null is returned when neither source qualifies.
     */
    private LatLng getLocationLL( BDLocation location,Location gpsLocation){
        LatLng ll = null;
        boolean isBDLocation_use = location != null
                && location.getLatitude() != 0
                && location.getLatitude() != Double.MIN_VALUE
                && (!(location.getRadius() > locationGPSRadius))
                && (!(location.getSpeed() >= max_speed))
                && location.getLocType()== 61;

        if(isBDLocation_use){
            ll  = new LatLng(location.getLatitude(),location.getLongitude());

        }else if(gpsLocation != null
                && (gpsLocation.getTime()/1000 > (System.currentTimeMillis()/1000-10))
                && (gpsLocation.getTime()/1000 < (System.currentTimeMillis()/1000+10)) ){
            // Example of the time window: a fix at 1000 s with the clock at 1005 s passes, because
            // 1000 > 995 and 1000 < 1015. A fix from 985 s fails and is only logged.
            CoordinateConverter converter  = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.GPS);
            LatLng sourceLatLng = new LatLng(gpsLocation.getLatitude(),gpsLocation.getLongitude());
            converter.coord(sourceLatLng);
            ll = converter.convert();
            CrashHandler.uncaughtException2Task("debug",
                    "getLocationLL",
                    "百度数据弃用 使用gps数据"
                            + " OrderLocationUpdateService" + " LatLng.latitude= "+ll.latitude
                            + " LatLng.longitude= " + ll.longitude
                            + " gpsLocation.getLatitude()= " + gpsLocation.getLatitude()
                            + " gpsLocation.getLongitude()= " + gpsLocation.getLongitude()
                            + " gpsLocation.getTime()/1000= " + gpsLocation.getTime()/1000
                            + " System.currentTimeMillis()/1000 = " + System.currentTimeMillis()/1000
                            + " gpsLocation != null   " + (gpsLocation != null)
                            + " gpsLocation.getTime()/1000 > System.currentTimeMillis()/1000-10 " + (gpsLocation.getTime()/1000 > (System.currentTimeMillis()/1000-10))
                            + " gpsLocation.getTime()/1000 < System.currentTimeMillis()/1000+10 " + (gpsLocation.getTime()/1000 < (System.currentTimeMillis()/1000+10))
                    ,
                    "", "",  "",  "");
        }else if( gpsLocation != null){
            CrashHandler.uncaughtException2Task("debug", "getLocationLL",
                    "百度数据弃用 gps弃用" +
                            " OrderLocationUpdateService gpsLocation != null  "
                            + (gpsLocation != null)

                            + " gpsLocation.getTime()/1000 > System.currentTimeMillis()/1000-10 "
                            + (gpsLocation.getTime()/1000 > (System.currentTimeMillis()/1000-10))
                            + " gpsLocation.getTime()/1000 < System.currentTimeMillis()/1000+10 "
                            + (gpsLocation.getTime()/1000 < (System.currentTimeMillis()/1000+10))

                            + " gpsLocation.getLatitude()= "
                            + gpsLocation.getLatitude()
                            + " gpsLocation.getLongitude()= "
                            + gpsLocation.getLongitude()
                            + " gpsLocation.getTime()/1000= "
                            + gpsLocation.getTime() / 1000
                            + " System.currentTimeMillis()/1000 = "
                            + System.currentTimeMillis() / 1000

                    ,
                    "", "",  "",  "");

        }else{
            CrashHandler.uncaughtException2Task("debug", "getLocationLL",
                    "百度数据弃用 gps弃用" +
                            " OrderLocationUpdateService gpsLocation != null  "
                            + (gpsLocation != null)
                    ,
                    "", "",  "",  "");
        }
        return ll;
    }
    private void checkLL(){
    }

    /**
     * Four-step fallback, each step running only while ll is still null. First a Baidu GPS fix
     * (type 61, radius ≤108); then the last Android GPS fix with accuracy under 108 within ±10 s;
     * then a Baidu network fix (type 161, radius ≤80); then the last Android network fix with
     * speed between 1 and 180, accuracy under 72 and within ±10 s. The choice is also stored in
     * mMyPoint, with zeros when nothing qualifies.
     */
    private LatLng getLocationLL( BDLocation location ){
        double gpsspeed = 0;
        long gpstime = 0;
        double lat = 0;
        double lng = 0;
        mMyPoint = null;

        LatLng ll = null;
        String msg = "";
        boolean isBDLocation_use = location != null
                && location.getLatitude() != 0
                && location.getLatitude() != Double.MIN_VALUE
                && (!(location.getRadius() > locationGPSRadius))
                && (!(location.getSpeed() >= max_speed))
                && location.getLocType()== 61;

        if(isBDLocation_use){
            ll  = new LatLng(location.getLatitude(),location.getLongitude());
            gpsspeed = location.getSpeed();
            // BDLocation.getTime is a time string. StringUtil.getTimeSeconds converts it to
            // seconds and *1000 turns that into milliseconds, the same unit as Location.getTime in
            // the Android branches.
            gpstime = StringUtil.getTimeSeconds(location.getTime()) * 1000;
            lat = ll.latitude;
            lng = ll.longitude;
            msg = "使用百度GPS数据 ";
            msg += "OrderLocationUpdateService" + " location.getLocType="
                    + location.getLocType() + " location.getNetworkLocationType="
                    + location.getNetworkLocationType()
                    + " location.getGpsAccuracyStatus()="
                    + location.getGpsAccuracyStatus() + " location.getRadius()="
                    + location.getRadius() + "location.getSpeed()="
                    + location.getSpeed() + " location.getAddrStr()="
                    + location.getAddrStr() + " location.getProvince()="
                    + location.getProvince() + " location.getCity()="
                    + location.getCity() + " location.getDistrict()="
                    + location.getDistrict() + " location.getStreet()="
                    + location.getStreet() + " location.getStreetNumber()="
                    + location.getStreetNumber() + " location.getLongitude()="
                    + location.getLongitude() + " location.getLatitude()="
                    + location.getLatitude() + " location.getTime()="
                    + location.getTime() + " location.getSatelliteNumber()="
                    + location.getSatelliteNumber();


        }if(ll == null){
            // Android fixes are in GPS coordinates and are converted below, so every branch
            // returns a coordinate in the same system as the Baidu fixes.
            Location gpsLocation = mLocationManager.getLastGPSLocation();

            if(gpsLocation != null
                    && gpsLocation.getAccuracy()<locationGPSRadius
                    && (gpsLocation.getTime()/1000 > (System.currentTimeMillis()/1000-10))
                    && (gpsLocation.getTime()/1000 < (System.currentTimeMillis()/1000+10)) ){
                CoordinateConverter converter  = new CoordinateConverter();
                converter.from(CoordinateConverter.CoordType.GPS);
                LatLng sourceLatLng = new LatLng(gpsLocation.getLatitude(),gpsLocation.getLongitude());
                converter.coord(sourceLatLng);
                ll = converter.convert();
                gpsspeed = gpsLocation.getSpeed();
                gpstime = gpsLocation.getTime();
                lat = ll.latitude;
                lng = ll.longitude;
                msg = "百度gps数据弃用 使用android gps数据 ";
                msg += " LatLng.latitude= "+ll.latitude
                        + " LatLng.longitude= " + ll.longitude
                        + " gpsLocation.getLatitude()= " + gpsLocation.getLatitude()
                        + " gpsLocation.getLongitude()= " + gpsLocation.getLongitude()
                        + " gpsLocation.getTime()/1000= " + gpsLocation.getTime()/1000
                        + " System.currentTimeMillis()/1000 = " + System.currentTimeMillis()/1000
                        + " gpsLocation != null   " + (gpsLocation != null)
                        + " gpsLocation.getTime()/1000 > System.currentTimeMillis()/1000-10 " + (gpsLocation.getTime()/1000 > (System.currentTimeMillis()/1000-10))
                        + " gpsLocation.getTime()/1000 < System.currentTimeMillis()/1000+10 " + (gpsLocation.getTime()/1000 < (System.currentTimeMillis()/1000+10));
            }else if(gpsLocation != null){
                msg = "百度gps数据弃用 android gps弃用 ";
                        msg+= "OrderLocationUpdateService gpsLocation != null  "
                        + (gpsLocation != null)

                        + " gpsLocation.getTime()/1000 > System.currentTimeMillis()/1000-10 "
                        + (gpsLocation.getTime()/1000 > (System.currentTimeMillis()/1000-10))
                        + " gpsLocation.getTime()/1000 < System.currentTimeMillis()/1000+10 "
                        + (gpsLocation.getTime()/1000 < (System.currentTimeMillis()/1000+10))

                        + " gpsLocation.getLatitude()= "
                        + gpsLocation.getLatitude()
                        + " gpsLocation.getLongitude()= "
                        + gpsLocation.getLongitude()
                        + " gpsLocation.getTime()/1000= "
                        + gpsLocation.getTime() / 1000
                        + " System.currentTimeMillis()/1000 = "
                        + System.currentTimeMillis() / 1000;

            }else{
                msg = "百度gps数据弃用 android gps弃用 ";
                        msg +=
                        "OrderLocationUpdateService gpsLocation != null  "
                        + (gpsLocation != null);
            }
        }
        if(ll == null
                && location != null
                && location.getLatitude() != 0
                && location.getLatitude() != Double.MIN_VALUE
                && (!(location.getRadius() > locationGPSRadius/1.35))
                && (!(location.getSpeed() >= max_speed))
                && location.getLocType()== 161){
            ll  = new LatLng(location.getLatitude(),location.getLongitude());
            gpsspeed = location.getSpeed();
            gpstime = StringUtil.getTimeSeconds(location.getTime()) * 1000;
            lat = ll.latitude;
            lng = ll.longitude;
            msg = "使用百度 network数据 ";
            msg += "OrderLocationUpdateService" + " location.getLocType="
                    + location.getLocType() + " location.getNetworkLocationType="
                    + location.getNetworkLocationType()
                    + " location.getGpsAccuracyStatus()="
                    + location.getGpsAccuracyStatus() + " location.getRadius()="
                    + location.getRadius() + "location.getSpeed()="
                    + location.getSpeed() + " location.getAddrStr()="
                    + location.getAddrStr() + " location.getProvince()="
                    + location.getProvince() + " location.getCity()="
                    + location.getCity() + " location.getDistrict()="
                    + location.getDistrict() + " location.getStreet()="
                    + location.getStreet() + " location.getStreetNumber()="
                    + location.getStreetNumber() + " location.getLongitude()="
                    + location.getLongitude() + " location.getLatitude()="
                    + location.getLatitude() + " location.getTime()="
                    + location.getTime() + " location.getSatelliteNumber()="
                    + location.getSatelliteNumber();
        }
        if(ll == null){
            Location networkLocation = mLocationManager.getLastNetWorkLocation();

            if(networkLocation != null
                    && networkLocation.getSpeed()>min_speed && networkLocation.getSpeed()<max_speed
                    && networkLocation.getAccuracy()< locationGPSRadius/1.5
                    && (networkLocation.getTime()/1000 > (System.currentTimeMillis()/1000-10))
                    && (networkLocation.getTime()/1000 < (System.currentTimeMillis()/1000+10)) ){
                CoordinateConverter converter  = new CoordinateConverter();
                converter.from(CoordinateConverter.CoordType.GPS);
                LatLng sourceLatLng = new LatLng(networkLocation.getLatitude(),networkLocation.getLongitude());
                converter.coord(sourceLatLng);
                ll = converter.convert();
                gpsspeed = networkLocation.getSpeed();
                gpstime = networkLocation.getTime();
                lat = ll.latitude;
                lng = ll.longitude;
                msg = "百度network数据弃用  android network数据 ";
                msg += " LatLng.latitude= "+ll.latitude
                        + " LatLng.longitude= " + ll.longitude
                        + " gpsLocation.getLatitude()= " + networkLocation.getLatitude()
                        + " gpsLocation.getLongitude()= " + networkLocation.getLongitude()
                        + " gpsLocation.getTime()/1000= " + networkLocation.getTime()/1000
                        + " System.currentTimeMillis()/1000 = " + System.currentTimeMillis()/1000
                        + " gpsLocation != null   " + (networkLocation != null)
                        + " gpsLocation.getTime()/1000 > System.currentTimeMillis()/1000-10 " + (networkLocation.getTime()/1000 > (System.currentTimeMillis()/1000-10))
                        + " gpsLocation.getTime()/1000 < System.currentTimeMillis()/1000+10 " + (networkLocation.getTime()/1000 < (System.currentTimeMillis()/1000+10));
                msg += " gpsLocation.getProvider()=" + networkLocation.getProvider()
                        + " gpsLocation.getAccuracy()=" + networkLocation.getAccuracy()
                        + " gpsLocation.getAltitude()=" + networkLocation.getAltitude()
                        + " gpsLocation.getBearing()=" + networkLocation.getBearing()
                        + " gpsLocation.getSpeed()=" + networkLocation.getSpeed()
                        + " gpsLocation.getExtras()=" + networkLocation.getExtras();
            }else if(networkLocation != null){
                msg = "百度network数据弃用 android network弃用 ";
                msg+= "OrderLocationUpdateService gpsLocation != null  "
                        + (networkLocation != null)

                        + " gpsLocation.getTime()/1000 > System.currentTimeMillis()/1000-10 "
                        + (networkLocation.getTime()/1000 > (System.currentTimeMillis()/1000-10))
                        + " gpsLocation.getTime()/1000 < System.currentTimeMillis()/1000+10 "
                        + (networkLocation.getTime()/1000 < (System.currentTimeMillis()/1000+10))

                        + " gpsLocation.getLatitude()= "
                        + networkLocation.getLatitude()
                        + " gpsLocation.getLongitude()= "
                        + networkLocation.getLongitude()
                        + " gpsLocation.getTime()/1000= "
                        + networkLocation.getTime() / 1000
                        + " System.currentTimeMillis()/1000 = "
                        + System.currentTimeMillis() / 1000;
                msg += " gpsLocation.getProvider()=" + networkLocation.getProvider()
                        + " gpsLocation.getAccuracy()=" + networkLocation.getAccuracy()
                        + " gpsLocation.getAltitude()=" + networkLocation.getAltitude()
                        + " gpsLocation.getBearing()=" + networkLocation.getBearing()
                        + " gpsLocation.getSpeed()=" + networkLocation.getSpeed()
                        + " gpsLocation.getExtras()=" + networkLocation.getExtras();
            }else{
                msg = "百度network数据弃用 android network弃用 ";
                msg+=
                        "OrderLocationUpdateService gpsLocation != null  "
                        + (networkLocation != null);
            }
        }

        CrashHandler.uncaughtException2Task("debug", "getLocationLL",
                msg,
                "", "",  "",  "");
        // mMyPoint is replaced on every call, so readers only ever see the most recent choice.
        mMyPoint = new GPSUtil.MyPoint();
        mMyPoint.setGpsspeed(gpsspeed);
        mMyPoint.setGpstime(gpstime);
        mMyPoint.setLat(lat);
        mMyPoint.setLng(lng);




        return ll;
    }


    /**
     * 上传坐标信息
     */
    @SuppressLint("MissingPermission")
    public void checkOrderUpdate(BDLocation location,List<OrderCenterBean> orderlist) { // 发送经纬度信息
        // Gates in order: the driver is on duty; the order list is non-empty; at least one order
        // has service-type index "1", status index "3" or "4" and a settlement flag that is blank
        // or "0"; GPSUtil yields a point with lat and lng ≥1 that passes checkData; and that point
        // differs from the last record, lies at least 10 m from it and implies no more than 50
        // m/s.
        LatLng ll = null;
        if (uBean != null && !uBean.getWork_status().equals("4")) {
            // 订单还没有开始执行 则不记录
            boolean isEmpty = true;
            if(orderlist != null
                    && orderlist.size() > 0){
                try {
                    // An exception while reading an order ends the scan with isEmpty as it stood
                    // at that moment, so orders after the one that threw are not examined.
                    for (OrderCenterBean orderCenterBean : orderlist) {
                        if (Enum_ServiceType
                                .getIndex(orderCenterBean.getServicetype())
                                .equals("1")
                                && (Enum_OrderStatus
                                .getIndex(orderCenterBean.getStatus())
                                .equals(
                                        "3") || Enum_OrderStatus
                                .getIndex(orderCenterBean.getStatus())
                                .equals("4"))
                                && (StringUtil.isBlank(orderCenterBean
                                .getIssettlement()) || orderCenterBean
                                .getIssettlement().equals("0"))) {
                            isEmpty = false;
                            break;
                        }
                    }
                }catch (Exception e){

                }
            }else{
                // GPSUtil.clear is called only on this path, when the driver has no orders at all.
                Log.i(TAG,"司机没有订单");
                GPSUtil.clear();
                return;
            }
            if(isEmpty){
                Log.i(TAG,"订单没有开始执行");
                return;
            }
            String msg = "";

            if (location != null) {
                msg += "OrderLocationUpdateService" + " location.getLocType="
                        + location.getLocType() + " location.getNetworkLocationType="
                        + location.getNetworkLocationType()
                        + " location.getGpsAccuracyStatus()="
                        + location.getGpsAccuracyStatus() + " location.getRadius()="
                        + location.getRadius() + "location.getSpeed()="
                        + location.getSpeed() + " location.getAddrStr()="
                        + location.getAddrStr() + " location.getProvince()="
                        + location.getProvince() + " location.getCity()="
                        + location.getCity() + " location.getDistrict()="
                        + location.getDistrict() + " location.getStreet()="
                        + location.getStreet() + " location.getStreetNumber()="
                        + location.getStreetNumber() + " location.getLongitude()="
                        + location.getLongitude() + " location.getLatitude()="
                        + location.getLatitude() + " location.getTime()="
                        + location.getTime() + " location.getSatelliteNumber()="
                        + location.getSatelliteNumber();


            }
            if (orderlist != null && orderlist.size() > 0) {
                msg += " order_id=" + orderlist.get(0).getId() + " driver_id="
                        + orderlist.get(0).getDriver_id();
            }
            Log.i(TAG, msg);
            CrashHandler.uncaughtException2Task("debug", "checkOrderUpdate",
                    "代驾定位记录   " + msg, "", "",  "",  "");

            // GPSUtil builds the point from the Baidu fix and the Android manager. A latitude or
            // longitude below 1, which includes the zeros of an empty point, counts as no data.
            GPSUtil.MyPoint mMyPoint = GPSUtil.getMyPoint(location,mLocationManager);
            // 根据数据源检验数据有效性
            boolean isDataEmpty = false;
            if (mMyPoint == null) {
                isDataEmpty = true;
            }else{
                boolean islat =mMyPoint.getLat()<1;
                boolean islng =mMyPoint.getLng()<1;
                boolean dataOk = GPSUtil.checkData(mMyPoint);
                if (islat || islng || !dataOk) {
                    isDataEmpty = true;
                }
            }

            if (isDataEmpty) {
                return;
            }

            ll = new LatLng(mMyPoint.getLat(), mMyPoint.getLng());
            // 根据位置检查数据有效性

            if (ll == null) {
                CrashHandler.uncaughtException2Task("debug", "checkOrderUpdate",
                        "ll == null", "", "",  "",  "");
                return;
            }
            // order_lat and order_lng are stored rounded to six decimals, so the new point is
            // rounded the same way before the exact comparison.
            if (Double.compare(order_lat, DoubleOperationUtil.round(ll.latitude,6)) == 0 &&
                    Double.compare(order_lng, DoubleOperationUtil.round(ll.longitude,6)) == 0) {
                CrashHandler.uncaughtException2Task("debug", "checkOrderUpdate",
                        "代驾订单经纬度和上一记录相同  Double.compare( order_lat, DoubleOperationUtil.round(ll.latitude,6) )==0 " + order_lat +" "+order_lng, "", "",
                        "", "");
                return;
            }
            // On the first record, order_lat and order_lng are 0, so the distance is very large
            // and the point passes. order_time is also 0 then, so the speed check below is
            // skipped.
            if(DistanceUtil.getDistance(new LatLng(order_lat,order_lng),ll)<10){
                CrashHandler.uncaughtException2Task(
                        "debug",
                        "checkOrderUpdate",
                        "代驾订单经纬度和上一记录距离小于10米   DistanceUtil.getDistance(new LatLng(order_lat, order_lng),"
                                + "ll) "
                                + DistanceUtil.getDistance(new LatLng(order_lat, order_lng),ll), "", "", "",
                        "");
                return ;
            }
            // Example: 600 m since a record made 10 s ago gives 60 m/s > 50, so the point is
            // dropped. Whole seconds are subtracted, so a point in the same second as the last
            // record divides a distance of at least 10 m by zero, gives Infinity and is dropped as
            // well.
            if(order_time > 0 && DistanceUtil.getDistance(new LatLng(order_lat,order_lng),ll) / (System.currentTimeMillis()/1000- order_time/1000) > 50 ){
                CrashHandler.uncaughtException2Task(
                        "debug",
                        "checkOrderUpdate",
                        "代驾订单经纬度和上一记录速度大于50米/秒   DistanceUtil.getDistance(new LatLng(order_lat, order_lng),ll) /  (System.currentTimeMillis()/1000-order_time/1000)  "
                                + DistanceUtil.getDistance(new LatLng(order_lat, order_lng),ll) +  "/" + (System.currentTimeMillis()/1000-order_time/1000), "", "", "",
                        "");
                return ;
            }
            // The baseline only moves forward here, so a rejected fix leaves the comparison point
            // unchanged for the next one.
            lat = DoubleOperationUtil.round(ll.latitude,6);
            lng = DoubleOperationUtil.round(ll.longitude,6);
            order_lat = DoubleOperationUtil.round(ll.latitude,6);
            order_lng = DoubleOperationUtil.round(ll.longitude,6);
            order_time= System.currentTimeMillis();

            // Without a network connection the driver only sees a toast; the point is still
            // recorded locally below.
            if (NetUtil.checkNet(getApplicationContext())) {

            } else {
                CrashHandler.uncaughtException2Task("debug",
                        "driverLocUpdateService",
                        TAG + getString(R.string.NoSignalException), "", "",  "",  "");
                Toast.makeText(getApplicationContext(), R.string.NoSignalException,
                        Toast.LENGTH_SHORT).show();
            }
            if (lng == 0 || lng == Double.MIN_VALUE) {
                return;
            }
            updatetime = currenttime;
            updatell = currentll;
            updateBDLocation = currentBDLocation;
            // Every in-progress order receives the same rounded point, with longitude as loc_x and
            // latitude as loc_y.
            if (orderlist != null && orderlist.size() > 0) {
                try {
                    for (int i = 0; i < orderlist.size(); i++) {
                        if (orderlist != null && orderlist.size() > i) {

                            OrderCenterBean orderCenterBean = orderlist.get(i);
                            if (Enum_ServiceType
                                    .getIndex(orderCenterBean.getServicetype())
                                    .equals("1")
                                    && (Enum_OrderStatus
                                    .getIndex(orderCenterBean.getStatus())
                                    .equals(
                                            "3") || Enum_OrderStatus
                                    .getIndex(orderCenterBean.getStatus())
                                    .equals("4"))
                                    && (StringUtil.isBlank(orderCenterBean
                                    .getIssettlement()) || orderCenterBean
                                    .getIssettlement().equals("0"))) {

                                driverLocUpdateService(
                                        orderCenterBean,
                                        order_lng,order_lat);
                            }
                        }
                    }
                }catch (Exception e){

                }
            }
        }else{
            Log.i(TAG,"司机下班状态");
        }
    }
    /**
     * 记录经纬度信息到工单
     *
     */
    private void driverLocUpdateService(OrderCenterBean bean,
                                        double loc_x,double loc_y) {
            // No point is recorded while the order's lStartWaitTime, read from the "time"
            // preferences and keyed by order id, is non-zero. driver_time comes from the "time" +
            // id entry, defaults to "00:00:00", and is parsed by StringUtil.FormatDate.
            SharedPreferences sp_time = this
                    .getSharedPreferences("time", Context.MODE_PRIVATE);
        String cTime = sp_time.getString("time" + bean.getId(), "00:00:00");
        int driver_time = StringUtil.FormatDate(cTime);
        long lStartWaitTime = sp_time.getLong("lStartWaitTime" + bean.getId(),
                0);// 等待开始时间
        if (lStartWaitTime != 0) {
            CrashHandler.uncaughtException2Task("debug",
                    "driverLocUpdateService", " 订单等待中 bean.getId()="
                            + bean.getId()
                            + " lStartWaitTime != 0  " + lStartWaitTime,
                    "",  "",  "",  "");
            return;
        }
        if (uBean == null || uBean.getWork_status().equals("4")) {
        }
        // Built before the duplicate check. phone_time is the device clock in milliseconds, and
        // the driver id is read from uBean.
        orderloc ol = new orderloc();
        ol.setServicetype(bean.getServicetype());
        ol.setDriver_id(uBean.getDriverId());
        ol.setOrder_id(bean.getId());
        ol.setLoc_x(loc_x);
        ol.setLoc_y(loc_y);
        ol.setDriver_time(driver_time);
        ol.setPhone_time(System.currentTimeMillis());

        boolean isSave = false;
        // The duplicate check compares exact coordinates with every point in olList, whichever
        // order it belonged to. So when two in-progress orders receive the same point, only the
        // first one gets it stored.
        if(olList != null && olList.size() > 0){
            for (orderloc _orderloc : olList) {
                if(Double.compare(_orderloc.getLoc_x(),loc_x)==0
                        && Double.compare(_orderloc.getLoc_y(),loc_y)==0){
                    isSave = true;
                    CrashHandler.uncaughtException2Task("debug",
                            "driverLocUpdateService",
                            " 代驾订单经纬度已存在 " + " Double.compare(  _orderloc.getLoc_x(),loc_x )==0 "
                            + loc_x + " " + loc_y, "", "",  "",  "");
                }
            }
        }
        if(!isSave){
            olList.add(ol);
            dbHelper.addToTable(ol);
            CrashHandler.uncaughtException2Task("debug",
                    "driverLocUpdateService",
                    "记录订单轨迹 " + " loc_x=" + loc_x + " loc_y=" + loc_y, "", "",  "",  "");
            // The upload starts once the database holds more than one point for this order. The
            // order id is committed synchronously to the users preferences as currentorder_id and
            // also sent as an intent extra. setPackage makes the action-only intent explicit,
            // which startService requires from Android 5.0 onwards.
            if(dbHelper.getOrderNum(bean.getId())>1){
                SharedPreferences sp2 = getSharedPreferences( "users", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sp2.edit();
                editor2.putString("currentorder_id",bean.getId());
                editor2.commit();
                Intent service = new Intent();
                service.setAction("com.zenvedex.service.uploadloc");
                service.setPackage(getPackageName());
                service.putExtra("order_id",bean.getId());
                startService(service);
            }
        }
    }

    private void driverWaitReceiveOrderListService(){
        // Asks the server for orders waiting for this driver, sending mLocInfo's lon/lat strings.
        // When the response status is "1" and the foreground activity's class name contains none
        // of the listed names, NewIndentActivity is opened with the extra type=push. An empty body
        // or unparsable JSON ends the callback silently.
        uBean = SharedPrefUtil
                .getLoginBean(getApplicationContext());
        if (uBean != null && !uBean.getWork_status().equals("4")) {
        } else {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("driver_id", uBean.getDriverId());
        params.put("lng", mLocInfo.lon);
        params.put("lat", mLocInfo.lat);
        ZenveDexHelper.get(
                "Servicepersonnel/driverWaitReceiveOrderList",
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        Log.i(TAG, "接单列表：" + result);
                        if (StringUtil.isBlank(result)) {
                            return;
                        }
                        JSONObject jo = null;
                        try {
                            jo = JSON.parseObject(result);
                        } catch (Exception e) {

                        }
                        if (jo == null) {
                            return;
                        }
                        @SuppressWarnings("unused")
                        String msg = jo.getString("msg");
                        String status = jo.getString("status");
                        if (status.equals("1")) {

                            // getRunningActivityName queries ActivityManager again for each
                            // clause, up to eleven times in one check.
                            if(
                                    !getRunningActivityName().contains(
                                                    "NewIndentActivity")
                                            && !getRunningActivityName()
                                            .contains(
                                                    "MyCurrentOrderInfoActivity")
                                            && !getRunningActivityName().contains(
                                                    "Fragment_mycurrentorder_map")
                                            && !getRunningActivityName().contains(
                                                    "Fragment_mycurrentorder_info")
                                            && !getRunningActivityName().contains(
                                                    "OrderBalanceActivity")
                                            && !getRunningActivityName().contains(
                                                    "OrderClearingActivity")
                                            && !getRunningActivityName().contains(
                                                    "MainIndentActivity")
                                            && !getRunningActivityName().contains(
                                                    "StartDriverActivity")
                                            && !getRunningActivityName().contains(
                                                    "PayActivity")
                                            && !getRunningActivityName().contains(
                                                    "StartDrivingActivity")
                                            && !getRunningActivityName().contains(
                                                    "SettlementActivity")) {
                                Intent pushintent = new Intent(getApplicationContext(),
                                        NewIndentActivity.class);
                                // A Service context needs FLAG_ACTIVITY_NEW_TASK to start an
                                // activity. REORDER_TO_FRONT brings an existing NewIndentActivity
                                // forward instead of stacking another one.
                                pushintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                pushintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                pushintent.putExtra("type", "push");
                                startActivity(pushintent);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable arg0, String errorMsg) {
                        super.onFailure(arg0,errorMsg);
                        Log.i(TAG, "onFailure()  接单列表 " + errorMsg);
                    }
                });

    }

    /**
     * 检查司机当前订单
     *
     * @param location
     */
    private void driverCurrentOrderService(BDLocation location) {
        // Runs on every non-null fix while the driver is on duty, and replaces the orderlist field
        // with the server's "data" array.
        if (uBean ==null || (uBean != null && uBean.getWork_status().equals("4"))) {
            return;
        }
        if (location == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("driver_id", uBean.getDriverId());
        ZenveDexHelper.post(
                "Servicepersonnel/driverCurrentOrder", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        Log.i(TAG, "driverCurrentOrderService onSuccess()");
                        if (result == null) {
                            return;
                        }
                        JSONObject jo = null;

                        try {
                            jo = JSON.parseObject(result);
                            // If either parse throws, the assignment never happens and orderlist
                            // keeps its previous value. The exception and the raw response are
                            // logged.
                            orderlist = JSON.parseArray(jo.getString("data"),
                                    OrderCenterBean.class);
                        } catch (Exception e) {
                            CrashHandler.uncaughtException2Task(
                                    "error",
                                    "Servicepersonnel/driverCurrentOrder",
                                    StringUtil.getExceptionInfo(e)
                                            + "  result=" + result + " TAG=" + TAG, "",
                                    "",  "",  "");
                        }
                        if(orderlist!=null && orderlist.size()>0){
                            // With orders, the tighter 150 network radius applies in
                            // checkDriverLocationLL. With none, the radius goes back to 300,
                            // olList is emptied, and an open Execution_Service_Process screen is
                            // closed with a toast saying the order was reassigned.
                            locationNetWorkRadius = 150;
                        }else{
                            locationNetWorkRadius = 300;
                            olList.clear();
                            olList =  new ArrayList<orderloc>();

                            // 同步成功 判断执行订单界面 是否开启 如是 则关闭 同时提示司机 订单已重新指派
                            if (Execution_Service_Process.instance != null) {
                                Execution_Service_Process.instance.finish();
                                Execution_Service_Process.instance = null;
                                Toast.makeText(getApplicationContext(),
                                        "订单已重新指派,如有疑问请联系客服",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                    }

                    @Override
                    public void onFailure(Throwable arg0, String errorMsg) {
                        super.onFailure(arg0,errorMsg);
                        Log.i(TAG, "driverCurrentOrderService onFailure()"
                                + errorMsg);
                        // On a failed request the HTTP helper's changePort is called, so later
                        // requests go through whatever port it selects.
                        ZenveDexHelper.changePort();
                    }
                });
    }
    private LocInfo checkDriverLocationLL(BDLocation location){
        // Builds a new LocInfo and is more lenient than getLocationLL. It accepts Baidu GPS up to
        // radius 162, Android GPS with accuracy under 162 within ±30 s, Baidu network up to
        // locationNetWorkRadius (150 or 300), and Android network with speed under 180, accuracy
        // under locationNetWorkRadius/1.5 (100 or 200) within ±30 s. Region fields come from any
        // non-null Baidu fix, even when an Android source wins.
        LocInfo locinfo  = new LocInfo();
        LatLng ll = null;
        String msg = "";
        if(location != null){
            locinfo.province = location.getProvince();
            locinfo.city = location.getCity();
            locinfo.district = location.getDistrict();
            locinfo.citycode = location.getCityCode();
        }
        boolean isBDLocation_use = location != null
                && location.getLatitude() != 0
                && location.getLatitude() != Double.MIN_VALUE
                && (!(location.getRadius() > locationGPSRadius*1.5))
                && (!(location.getSpeed() >= max_speed))
                && location.getLocType()== 61;

        if(isBDLocation_use){
            ll = new LatLng(location.getLatitude(), location.getLongitude());


            // Baidu branches also fill in address, description and the first POI name. The POI is
            // put in front of the address, and a blank or literal "null" POI is turned into an
            // empty string, so no "null" text is prepended.
            String address = addrReplace(location.getAddrStr(), location.getProvince());
            if (!StringUtil.isBlank(address)) {
                locinfo.addr = address;
            }
            locinfo.describe = location.getLocationDescribe();// 获取位置描述信息

            if (location.getPoiList() != null && location.getPoiList().size() > 0
                    && !StringUtil.isBlank(location.getPoiList().get(0).getName())){
                locinfo.poi = location.getPoiList().get(0).getName();
            }
            if(StringUtil.isBlank(locinfo.poi) || locinfo.poi.equals("null")){
                locinfo.poi ="";
            }
            locinfo.addr = locinfo.poi + locinfo.addr;
            locinfo.city = location.getCity();
            locinfo.lon = location.getLongitude()+"";
            locinfo.lat = location.getLatitude()+"";
            locinfo.province = location.getProvince();
            locinfo.city = location.getCity();
            locinfo.district = location.getDistrict();
            locinfo.citycode = location.getCityCode();

            msg = "司机位置 使用百度GPS数据 ";
        }if(ll == null){
            Location gpsLocation = mLocationManager.getLastGPSLocation();

            if(gpsLocation != null
                    && gpsLocation.getAccuracy()<(locationGPSRadius*1.5)
                    && (gpsLocation.getTime()/1000 > (System.currentTimeMillis()/1000-30))
                    && (gpsLocation.getTime()/1000 < (System.currentTimeMillis()/1000+30)) ){
                CoordinateConverter converter  = new CoordinateConverter();
                converter.from(CoordinateConverter.CoordType.GPS);
                LatLng sourceLatLng = new LatLng(gpsLocation.getLatitude(),gpsLocation.getLongitude());
                converter.coord(sourceLatLng);
                ll = converter.convert();
                // Android branches set only lon and lat, so the address stays as the new LocInfo
                // had it. When it is blank, driverLocationUpdate falls back to reverse geocoding.
                locinfo.lon = ll.longitude +"";
                locinfo.lat = ll.latitude +"";
                msg = "司机位置 百度gps数据弃用 使用android gps数据 ";
            }else if(gpsLocation != null){
                msg = "司机位置 百度gps数据弃用 android gps弃用 ";
            }else{
                msg = "司机位置 百度gps数据弃用 android gps弃用 ";
            }
        }
        if(ll == null
                && location != null
                && location.getLatitude() != 0
                && location.getLatitude() != Double.MIN_VALUE
                && (!(location.getRadius() > locationNetWorkRadius))
                && (!(location.getSpeed() >= 180))
                && location.getLocType()== 161){
            ll = new LatLng(location.getLatitude(), location.getLongitude());

            String address = addrReplace(location.getAddrStr(), location.getProvince());
            if (!StringUtil.isBlank(address)) {
                locinfo.addr = address;
            }
            locinfo.describe = location.getLocationDescribe();// 获取位置描述信息

            if (location.getPoiList() != null && location.getPoiList().size() > 0
                    && !StringUtil.isBlank(location.getPoiList().get(0).getName())){
                locinfo.poi = location.getPoiList().get(0).getName();
            }
            if(StringUtil.isBlank(locinfo.poi) || locinfo.poi.equals("null")){
                locinfo.poi ="";
            }
            locinfo.addr = locinfo.poi + locinfo.addr;
            locinfo.city = location.getCity();
            locinfo.lon = location.getLongitude()+"";
            locinfo.lat = location.getLatitude()+"";
            msg = "司机位置 使用百度 network数据 ";
        }

        if(ll == null){
            Location newworkLocation = mLocationManager.getLastNetWorkLocation();

            if(newworkLocation!=null
                    && newworkLocation.getSpeed()<max_speed
                    && newworkLocation.getAccuracy()< (locationNetWorkRadius/1.5)
                    && (newworkLocation.getTime()/1000 > (System.currentTimeMillis()/1000-30))
                    && (newworkLocation.getTime()/1000 < (System.currentTimeMillis()/1000+30)) ){
                CoordinateConverter converter  = new CoordinateConverter();
                converter.from(CoordinateConverter.CoordType.GPS);
                LatLng sourceLatLng = new LatLng(newworkLocation.getLatitude(),newworkLocation.getLongitude());
                converter.coord(sourceLatLng);
                ll = converter.convert();
                locinfo.lon = ll.longitude +"";
                locinfo.lat = ll.latitude +"";
                msg = "司机位置 百度network数据弃用  android network数据 ";
            }else if(newworkLocation != null){
                msg = "司机位置 百度network数据弃用 android network弃用 ";
            }else{
                msg = "司机位置 百度network数据弃用 android network弃用 ";
            }
        }

        msg += "OrderLocationUpdateService" + locinfo.toString();
        CrashHandler.uncaughtException2Task("debug", "checkDriverLocationLL",
                msg,
                "", "",  "",  "");

        return locinfo;
    }


    private void driverLocationUpdate(BDLocation location) {
        // Logs the raw fix when the user's log-level index is at or below debug. For any fix type
        // other than 61, it checks that the GPS provider is on. Either way it then chooses a
        // position through checkDriverLocationLL, stores it, replaces mLocInfo and uploads the
        // position.
        if(location != null){
            if(uBean == null || StringUtil.isBlank(uBean.getDriverId()) ||uBean.getWork_status().equals("4")){

            }else{
                if(Enum_LogLevel.getIndexInt(uBean.getLoglevel())<= Enum_LogLevel.getIndexInt("debug")){
                    String msg= "司机位置修改记录 OrderLocationUpdateService driver_id=" + uBean.getDriverId()
                            + " location.getLocType="
                            + location.getLocType()
                            + " location.getNetworkLocationType="
                            + location.getNetworkLocationType()
                            + " location.getGpsAccuracyStatus()="
                            + location.getGpsAccuracyStatus()
                            + " location.getRadius()="
                            + location.getRadius() + "location.getSpeed()="
                            + location.getSpeed()
                            + " location.getAddrStr()="
                            + location.getAddrStr()
                            + " location.getProvince()="
                            + location.getProvince()
                            + " location.getCity()="
                            + location.getCity()
                            + " location.getDistrict()="
                            + location.getDistrict()
                            + " location.getStreet()="
                            + location.getStreet()
                            + " location.getStreetNumber()="
                            + location.getStreetNumber()
                            + " location.getLongitude()="
                            + location.getLongitude()
                            + " location.getLatitude()="
                            + location.getLatitude()
                            + " location.getTime()="
                            + location.getTime()
                            + " location.getSatelliteNumber()="
                            + location.getSatelliteNumber();
                    CrashHandler.uncaughtException2Task("debug", "driverLocationUpdate",
                            msg,
                            "", "",  "",  "");
                }

                // Type 61 is what the pickers log as Baidu GPS data; every other type leads to the
                // GPS-provider check.
                if (location.getLocType() != 61) {
                    if (uBean != null && !uBean.getWork_status().equals("4")) {

                        isGpsOpen();
                    }
                }
            }
        }else {
            CrashHandler.uncaughtException2Task("error", "driverLocationUpdate",
                    "OrderLocationUpdateService driver_id=" + (uBean == null ? null : uBean.getDriverId())
                            + " location=null"
                            +" TAG=" + TAG,
                    "", "",  "",  "");
        }
        LocInfo locinfo = checkDriverLocationLL(location);
        // A blank lat from checkDriverLocationLL means no source qualified, and then nothing is
        // stored or uploaded for this fix.
        if( !StringUtil.isBlank(locinfo.lat)){
            // 记录本次定位
            lng = Double.parseDouble(locinfo.lon);
            lat = Double.parseDouble(locinfo.lat);

            if (lng == 0 || lng == Double.MIN_VALUE) {
                return ;
            }
            // Stored as float. Near longitude 120 one float step is 2^-17, about 7.6e-6 degrees or
            // under a metre, so the stored values can differ slightly from lng and lat.
            SharedPrefUtil.setLng(getApplicationContext(), (float) lng);
            SharedPrefUtil.setLat(getApplicationContext(), (float) lat);
            try {
                // With an address, the new LocInfo replaces mLocInfo entirely. Without one, it
                // still replaces mLocInfo and a reverse geocode fills its address asynchronously.
                if (!StringUtil.isBlank(locinfo.addr)) {
                    mLocInfo = locinfo;
                    logMsg(mLocInfo.addr);
                    saveLocInfo();
                }else{
                    mLocInfo = locinfo;
                    LatLng ll = new LatLng(lat, lng);
                    reverseGeoCode(ll);
                }
            } catch (Exception e) {
                if(SharedPrefUtil
                        .getLoginBean(getApplicationContext())!=null){
                    CrashHandler.uncaughtException2Task(
                            "error",
                            "logMsg reverseGeoCode",
                            "OrderLocationUpdateService driver_id="
                                    + SharedPrefUtil
                                    .getLoginBean(getApplicationContext()).getDriverId()
                                    + " location.getLocType="
                                    + location.getLocType() + "location.getNetworkLocationType"
                                    + location.getNetworkLocationType() + " TAG=" + TAG, "",
                            "",  "",  "");
                }
            }
            /**
             * 上传司机坐标
             */
            if (uBean == null) {
                Log.i(TAG,
                        "uBean == null || uBean. getWork_status().equals(\"4\")" );
            }
            // Upload needs a login bean in the preferences; the driver id comes from uBean as read
            // at the start of checkLocation.
            if(SharedPrefUtil
                    .getLoginBean(getApplicationContext())!=null){
                LoadUploadLngTask(uBean.getDriverId(), String.valueOf(lng), String.valueOf(lat));
            }
        }


    }

    private void driverLocationUpdate_old(BDLocation location) {
        // Writes straight into the existing mLocInfo from the raw Baidu fix. It accepts any fix
        // with non-zero latitude and radius ≤ locationNetWorkRadius, whatever its source, and
        // saves before any reverse geocode. It uses hasAddr, not the built address, to choose
        // between showing the address and geocoding it, and uploads only while the driver is on
        // duty.
        if(location != null){
            if(uBean == null || StringUtil.isBlank(uBean.getDriverId()) ||uBean.getWork_status().equals("4")){

            }else{
                if(Enum_LogLevel.getIndexInt(uBean.getLoglevel())<= Enum_LogLevel.getIndexInt("debug")){
                            String msg= "司机位置修改记录 OrderLocationUpdateService driver_id=" + uBean.getDriverId()
                    + " location.getLocType="
                    + location.getLocType()
                    + " location.getNetworkLocationType="
                    + location.getNetworkLocationType()
                    + " location.getGpsAccuracyStatus()="
                    + location.getGpsAccuracyStatus()
                    + " location.getRadius()="
                    + location.getRadius() + "location.getSpeed()="
                    + location.getSpeed()
                    + " location.getAddrStr()="
                    + location.getAddrStr()
                    + " location.getProvince()="
                    + location.getProvince()
                    + " location.getCity()="
                    + location.getCity()
                    + " location.getDistrict()="
                    + location.getDistrict()
                    + " location.getStreet()="
                    + location.getStreet()
                    + " location.getStreetNumber()="
                    + location.getStreetNumber()
                    + " location.getLongitude()="
                    + location.getLongitude()
                    + " location.getLatitude()="
                    + location.getLatitude()
                    + " location.getTime()="
                    + location.getTime()
                    + " location.getSatelliteNumber()="
                    + location.getSatelliteNumber();
                    CrashHandler.uncaughtException2Task(
                            "debug", "driverLocationUpdate",
                            msg,
                            "", "", "", "");
                }

                if (location.getLocType() != 61) {
                    if (uBean != null && !uBean.getWork_status().equals("4")) {

                        isGpsOpen();
                    }
                }
            }
        }else {
            CrashHandler.uncaughtException2Task("error", "driverLocationUpdate",
                    "OrderLocationUpdateService driver_id=" + uBean.getDriverId()
                            + " location=null"
                            +" TAG=" + TAG,
                    "", "",  "",  "");
        }
        if (location != null && location.getLatitude() != 0
                && location.getLatitude() != Double.MIN_VALUE
                && (!(location.getRadius() > locationNetWorkRadius))) {
            // 记录本次定位
            lng = location.getLongitude();
            lat = location.getLatitude();
            if (lng == 0 || lng == Double.MIN_VALUE) {
                return ;
            }
            SharedPrefUtil.setLng(getApplicationContext(), (float) lng);
            SharedPrefUtil.setLat(getApplicationContext(), (float) lat);
            String address = addrReplace(location.getAddrStr(), location.getProvince());
            if (!StringUtil.isBlank(address)) {
                mLocInfo.addr = address;
            }
            mLocInfo.describe = location.getLocationDescribe();// 获取位置描述信息

            if (location.getPoiList() != null && location.getPoiList().size() > 0
                    && !StringUtil.isBlank(location.getPoiList().get(0).getName())){
            mLocInfo.poi = location.getPoiList().get(0).getName();
            }
            if(StringUtil.isBlank(mLocInfo.poi) || mLocInfo.poi.equals("null")){
                mLocInfo.poi ="";
            }
            mLocInfo.addr = mLocInfo.poi + mLocInfo.addr;
            mLocInfo.city = location.getCity();
            mLocInfo.lon = location.getLongitude()+"";
            mLocInfo.lat = location.getLatitude()+"";
            saveLocInfo();

            try {
                if (location.hasAddr()) {
                    logMsg(mLocInfo.addr);
                } else {
                    LatLng ll = new LatLng(lat, lng);
                    reverseGeoCode(ll);
                }
            } catch (Exception e) {
                if(SharedPrefUtil
                        .getLoginBean(getApplicationContext())!=null){
                    CrashHandler.uncaughtException2Task(
                            "error",
                            "logMsg reverseGeoCode",
                            "OrderLocationUpdateService driver_id="
                                    + SharedPrefUtil
                                    .getLoginBean(getApplicationContext()).getDriverId()
                                    + " location.getLocType="
                                    + location.getLocType() + "location.getNetworkLocationType"
                                    + location.getNetworkLocationType() + " TAG=" + TAG, "",
                            "",  "",  "");
                }

            }
            /**
             * 司机未下班时上传坐标
             */
            if (uBean == null || (uBean != null && uBean.getWork_status().equals("4"))) {
                Log.i(TAG,
                        "uBean == null || uBean. getWork_status().equals(\"4\")" );
            } else {
                if(SharedPrefUtil
                        .getLoginBean(getApplicationContext())!=null){
                    LoadUploadLngTask(uBean.getDriverId(), String.valueOf(lng), String.valueOf(lat));
                }
            }
        }
    }

    private void LoadUploadLngTask(String driver_id,

                                   String loc_x, String loc_y) {

        // Sends the driver position with context from the first order only: its id, its raw
        // status, its wait start from the "time" preferences, and the device time in milliseconds.
        // With no orders, the id and status are empty and the wait start is read under the bare
        // key "lStartWaitTime". The response is only logged, so a failed upload is not sent again.
        RequestParams params = new RequestParams();
        params.put("driver_id", driver_id);
        params.put("loc_x", loc_x);
        params.put("loc_y", loc_y);

        long phone_time =System.currentTimeMillis();
        String order_id = "";
        String order_status = "";

        if (orderlist != null && orderlist.size() > 0) {
            order_id = orderlist.get(0).getId();
            order_status = orderlist.get(0).getStatus();
        }
        sp = this.getSharedPreferences(
                "time", Context.MODE_PRIVATE);
        params.put(
                "startwaittime",
                sp.getLong("lStartWaitTime" + order_id, 0) + "");
        params.put("phone_time", phone_time + "");
        params.put("order_id", order_id);
        // 订单状态
        params.put("status", order_status);

        // Region fields come from mLocInfo, which driverLocationUpdate replaces just before
        // calling this method.
        if (mLocInfo != null) {
            params.put("province", mLocInfo.province);
            params.put("city", mLocInfo.city);
            params.put("district", mLocInfo.district);
            params.put("citycode", mLocInfo.citycode);
        }
        ZenveDexHelper.post(
                "Servicepersonnel/updateLocation", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        Log.i(TAG, "onSuccess()" + result);
                    }

                    @Override
                    public void onFailure(Throwable arg0, String errorMsg) {
                        super.onFailure(arg0,errorMsg);
                        Log.i(TAG, "onFailure()" + errorMsg);
                    }
                });

    }

    public String getRunningActivityName() {
        // Returns the class name of the top task's top activity. From API 21 getRunningTasks
        // returns only the caller's own tasks, and get(0) throws if the list is empty.
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity
                .getClassName();
        Log.i(TAG, runningActivity);
        return runningActivity;
    }

    private void checkOrderLL_old(BDLocation location) {
        // Jump filter over the snapshots, comparing only type-61 fixes. The first such fix, or one
        // in the same second as previous, simply becomes previous. A fix is rejected if it moved
        // less than 1 m, more than 50 m per elapsed second from previous, or more than 50 m/s from
        // the last update point; an accepted fix becomes previous. Example: fixes 6 s apart may be
        // at most 300 m apart.
        if(orderlist != null
                && orderlist.size() > 0){
            boolean isEmpty = true;
            for(OrderCenterBean orderCenterBean : orderlist){
                if (Enum_ServiceType
                        .getIndex(orderCenterBean.getServicetype())
                        .equals("1")
                        && (Enum_OrderStatus
                        .getIndex(orderCenterBean.getStatus())
                        .equals(
                                "3") || Enum_OrderStatus
                        .getIndex(orderCenterBean.getStatus())
                        .equals("4"))
                        && (StringUtil.isBlank(orderCenterBean
                        .getIssettlement()) || orderCenterBean
                        .getIssettlement().equals("0"))) {
                    isEmpty = false;
                    break;
                }
            }
            if(isEmpty){
                return;
            }

            // current is set before the type check, so a non-GPS fix still becomes the point that
            // checkOrderUpdate copies into update.
            currenttime = StringUtil.getTimeSeconds(location.getTime());
            currentBDLocation = location;
            currentll = new LatLng(location.getLatitude(),location.getLongitude());
            if(location.getLocType() != 61){
                return;
            }
            if(previousll == null){
                previoustime = currenttime;
                previousBDLocation = currentBDLocation;
                previousll = currentll;
                return;
            }
            if(previoustime == currenttime){
                previoustime = currenttime;
                previousBDLocation = currentBDLocation;
                previousll = currentll;
                return;
            }
            double dis = DistanceUtil.getDistance(currentll,previousll);
            long sec = currenttime - previoustime;
            if(dis<1 || (dis > (sec*50))){
                return;
            }
            if(updatell != null){
                double dis2 = DistanceUtil.getDistance(currentll, updatell);
                long sec2 = currenttime - updatetime;
                // This compares against the point copied when a track record was made, not only
                // against the previous fix, so slow drift away from the last recorded point is
                // also bounded at 50 m/s.
                if(dis2 > (sec2*50)){
                    Log.i(TAG,"checkOrderUpdate  dis2 > sec2 * 50 ");
                    return;
                }
            }
            previoustime = currenttime;
            previousBDLocation = currentBDLocation;
            previousll = currentll;
        }else{
            previoustime = 0;
            previousll = null;
            previousBDLocation = null;

            currenttime = 0;
            currentll = null;
            currentBDLocation = null;

            updatetime = 0;
            updatell = null;
            updateBDLocation = null;
        }
    }
    /**
     * Epoch seconds of the last request that got through; the initial 0 lets the first call pass.
     */
    long requestLocation_time = 0;
    /**
     * 开始更新坐标信息，15秒内只请求一次
     */
    public void requestLocation() {
        // Example: a last request at 1000 s with the clock at 1012 s gives 12, which is not above
        // 15, so nothing happens; at 1016 s it runs. initLocation makes sure mLocationClient
        // exists and is started before Baidu is asked for an immediate fix, and initGPSLocation
        // then restarts Android GPS.
        long now_time = System.currentTimeMillis() / 1000;
        if ((now_time - requestLocation_time) > 15) {
            requestLocation_time = now_time;

            CrashHandler.uncaughtException2Task("debug", "requestLocation",
                    TAG + " requestLocation" + StringUtil.getStringDate(now_time)
                    , "", "",  "",  "");
            initLocation();
            mLocationClient.requestLocation();
            initGPSLocation();
        }
    }

    /**
     * 停止更新位置信息
     */
    public void stopLocation() {
        // Stops the client but keeps it, so the isStarted check in initLocation restarts it on the
        // next requestLocation.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    /**
     * 保存如位置信息
     *
     */
    private void saveLocInfo() {
        SharedPrefUtil.setLocInfo(this, mLocInfo);// 保存当前位置信息
    }

    public void logMsg(String str) {
        // The first call stores Fragment_worktable.tvAddress into the application's
        // mLocationResult and then sets its text. Later calls set the text on tvAddress directly
        // and again on mLocationResult. Any exception, such as from a null view, is caught and
        // logged.
        Log.i(TAG, " logMsg " + str);
        try {
            if(((ZenveDexApplication) this
                    .getApplication()).mLocationResult==null){
                ((ZenveDexApplication) this
                        .getApplication()).mLocationResult = Fragment_worktable.tvAddress;
            }else{
                Fragment_worktable.tvAddress.setText(str);
            }
            if (((ZenveDexApplication) this
                    .getApplication()).mLocationResult != null) {
                ((ZenveDexApplication) this
                        .getApplication()).mLocationResult.setText(str);
            }
        }catch (Exception e){
            Log.i(TAG, " logMsg Exception=" + e.toString());
        }

    }
    private void sendMessage(int what) {
        try {
            // The flag is carried in both what and arg1; handleMessage reads only what. A failure
            // to obtain or send a message is swallowed.
            Message m = mHandler.obtainMessage();
            m.what = what;
            m.arg1 = what;
            mHandler.sendMessage(m);
        } catch (Exception e) {

        }
    }
    // 处理定位请求消息
    @SuppressWarnings("deprecation")
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // The handler is created while the service is constructed, so it binds to that thread's
        // looper, the main one. requestLocation_FLAG triggers requestLocation; every other code is
        // ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OrderLocationUpdateService.requestLocation_FLAG:
                    requestLocation();

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 获取电源锁，保持该服务在屏幕熄灭时仍然获取CPU时，保持运行
     */
    @SuppressLint("InvalidWakeLockTag")
    @SuppressWarnings("deprecation")
    private void acquireWakeLock() {
        // Any lock already held is released first, so at most one is held at a time.
        // PARTIAL_WAKE_LOCK keeps the CPU running with the screen off. acquire has no timeout, so
        // the lock stays held until releaseWakeLock. Failures, such as a missing WAKE_LOCK
        // permission, are swallowed.
        if (mWakeLock != null) {
            releaseWakeLock();
        }
        try {
            PowerManager pm = (PowerManager) this
                    .getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(
                    PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK,
                    "OrderLocationUpdateService");// 保持CPU运行
            if (mWakeLock != null) {
                mWakeLock.acquire();
            }
        } catch (Exception e) {

        }

    }

    /**
     * 释放设备电源锁
     */
    private void releaseWakeLock() {
        // mWakeLock is cleared only when release succeeds; if release throws, the reference stays
        // so a later call can try again.
        if (mWakeLock != null) {
            try {
                mWakeLock.release();
                mWakeLock = null;
            } catch (Exception e) {

            }

        }
    }
    /**
     * Push service class passed to PushManager.initialize in onStartCommand.
     */
    private Class userPushService = DemoPushService.class;


    public void settingWifi() {
    }

    /**
     * 将此services设置成为一个前台服务
     */
    public void startForeground(){

        if(mLocationClient == null){
            // 这个是前台服务的监听
            int ONGOING_NOTIFICATION = 0;

            // 下面这几行代码的作用是创建一个NOtification用于显示在通知栏
            Notification notification = new Notification(R.drawable.logo,
                    getText(R.string.app_name), System.currentTimeMillis());
            Intent notificationIntent = new Intent(this, MainInterfaceActivity.class);
            PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);


            // 将service设置为一个前台服务
            startForeground(ONGOING_NOTIFICATION, notification);

        }

    }

    /**
     * 关闭此前台服务
     */
    public void stopForeground(){
        // true是释放notification
        stopForeground(true);

    }

    /**
     * 设置监听对像提供监听对像
     */
    public static void setMyBDLocationListener(MyBDLocationListener mMyBDLocationListener) {
        // Passing null detaches the listener. Otherwise the static field keeps it, and everything
        // it references, for the life of the process.
        OrderLocationUpdateService.mMyBDLocationListener = mMyBDLocationListener;
    }

    @Override
    public void onCurrentLocation(Location location) {
        // MyLocationManager callback that only logs. Android fixes are instead pulled through
        // getLastGPSLocation and getLastNetWorkLocation when a Baidu fix is processed.
        Log.i(TAG,"onCurrentLocation()");
    }
}
