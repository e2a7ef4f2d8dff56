/*
 * Shows a Baidu map of the logged-in driver's surroundings and draws other drivers on it. It can
 * also overlay a heat map built from the week's orders and markers for partner companies.
 * onActivityCreated runs setViews to wire the map, the refresh button and the two checkboxes, then
 * centres the map on the location saved in SharedPrefUtil and registers with
 * OrderLocationUpdateService for later fixes. onResume and the refresh button send driver requests
 * whose JSON replies either add markers directly or are stored in fields such as
 * getOnlineDriverJson, getWeekOrderJosn and getCoocompanyJson. Background threads parse those
 * fields and pass results back through Handlers to add clusters, heat maps or markers. The map,
 * its view and several lists are static, so they are shared across instances, and isDestroy stops
 * late callbacks from touching the map after onDestroy.
 */
package com.zenvedex.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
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
import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.HeatMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zenvedex.ZenveDexApplication;
import com.zenvedex.bean.GuCoocompany;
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

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;

public class Fragment_driver_heatmap extends Fragment implements
        OrderLocationUpdateService.MyBDLocationListener {
    private static final String TAG = "Fragment_driver_heatmap";
    private LocationClient mLocationClient;
    private MyLocationListener mLocationListener;
    /**
     * Static, so every instance of this fragment shares one map view; onDestroy nulls it and every
     * use checks for null first.
     */
    private static MapView mMapView = null;
    /**
     * The map that every drawing path works on. Null means setViews has not run yet or onDestroy
     * has already run, and each method tests it before adding overlays.
     */
    private static BaiduMap mBaiduMap = null;
    private ImageButton ibLoot;
    private static TextView tvNeeddriver;
    /**
     * Inflated once in setViews and reused by initOverlay2 as the template for every driver marker
     * it snapshots; onDestroy drops it along with the two text views below.
     */
    private static View popView;
    private static TextView tvAddress;
    Marker coocompanyMarker;
    OverlayOptions coocompanyTextOptions;
    /**
     * The one name label shown for the most recently clicked company marker; the click handler
     * removes it before adding the next, so at most one such label is tracked.
     */
    Overlay coocompanyTextOverlay;
    private static ImageView iv_angel, photoIV;
    private Activity mActivity;
    /**
     * Person records from the last driver list parsed by initOverlay, initOverlay_1 or
     * initOverlay_122222222; its size bounds the marker loops in those methods.
     */
    private static List<Person> list = new ArrayList<Person>();
    /**
     * Markers added by initOverlay_1. removeOverlay_1 removes each one from the map and then
     * empties the list.
     */
    private static List<Marker> listMarker = new ArrayList<Marker>();
    /**
     * The same driver JSON as list, parsed as UserBean and then passed through
     * StringUtil.removeDuplicate; the marker loops read driver fields from here.
     */
    private static List<UserBean> listUserBean = new ArrayList<UserBean>();
    private static List<OrderCenterBean> orderlist = new ArrayList<OrderCenterBean>();
    private int smallHeight;
    private LocInfo mLocInfo;
    private String driverid;
    /**
     * Longitude (loc_x) and latitude (loc_y) as strings taken from the stored LocInfo; every
     * request sends them as departure_x and departure_y.
     */
    private String loc_x, loc_y;
    /**
     * Records last drawn by initOverlay2; their ids are the keys used to find and remove the
     * matching markers in markerMap2 on the next call.
     */
    private static List<Person> list2 = new ArrayList<Person>();
    private Button btRefresh;
    CheckBox ck_heatmap, ck_coocompany;
    private String account = "";
    /**
     * Progress dialog shown by LoadData and LoadData2 while a request runs; every response handler
     * in this class dismisses it when it exists, on success and on failure.
     */
    private DialogNoTextActivity notext1 = null;
    private DialogLootIndentActivity notext2 = null;
    private Map<String, Marker> markerMap = new HashMap<String, Marker>();
    private BitmapDescriptor bitmap = null;
    /**
     * Maps a Person id to the marker initOverlay2 drew for it, so the next call can remove exactly
     * those markers.
     */
    private Map<String, Marker> markerMap2 = new HashMap<String, Marker>();
    private BitmapDescriptor bd = null;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    int getDataCount_heatmap = 0;
    int getDataCount_coocompany = 0;
    boolean isFirstIn = true;
    /**
     * Set first thing in onDestroy; handlers, cluster items and addCluster read it so work that
     * arrives from threads or network callbacks after destruction leaves the map alone.
     */
    private boolean isDestroy = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Keeps the activity reference so getMyActivity still has one while getActivity() returns
        // null.
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // After detach getMyActivity may return null, because getActivity() is also null then.
        mActivity = null;
    }

    public Activity getMyActivity() {

        // Prefers the framework's current activity and falls back to the one saved in onAttach;
        // when both are null the result is null.
        return getActivity() == null ? mActivity : getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The views inside this layout are looked up through the activity in setViews, which only
        // works once the layout is attached; that is why setViews runs from onActivityCreated
        // rather than here.
        return inflater.inflate(R.layout.fragment_driver_map, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.i(TAG, "onActivityCreated(Bundle savedInstanceState)");

        // Must run before anything else here, because it assigns mMapView and mBaiduMap;
        // mapStatusUpdate below does nothing while mBaiduMap is null.
        setViews();

        // The login record supplies driverid, sent with every request, and account, which is
        // compared with marker titles and cluster item accounts to pick out this driver.
        UserBean uB = SharedPrefUtil.getLoginBean(getMyActivity());
        driverid = uB.getDriverId();
        account = uB.getAccount();

        // Uses the location saved in SharedPrefUtil, not a fresh fix, so the first centring shows
        // wherever the last stored position was.
        mLocInfo = SharedPrefUtil.getLocInfo(getMyActivity());

        loc_x = mLocInfo.lon;
        loc_y = mLocInfo.lat;

        mapStatusUpdate(loc_x, loc_y);

        // From now on onMyReceiveLocation is called with the service's fixes and may move the
        // location dot on this map.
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
        // On becoming visible again the map is re-centred on the coordinates already held in loc_x
        // and loc_y; they are not re-read from SharedPrefUtil here.
        if (!hidden) {
            mapStatusUpdate(loc_x, loc_y);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The steps share one try block and failures are swallowed, so an exception in one step
        // skips the steps after it without stopping onResume.
        try {
            if (mMapView != null) {
                mMapView.onResume();
            }
            if (mBaiduMap != null) {
                mBaiduMap.setMyLocationEnabled(true);
            }
            // mLocationClient is only non-null after initLocation has run; start is only called
            // when it is not already running, then requestLocation asks for an immediate fix.
            if (mLocationClient != null && !mLocationClient.isStarted()) {
                mLocationClient.start();
                mLocationClient.requestLocation();
            }
            if (myOrientationListener != null) {
                myOrientationListener.start();
            }
        } catch (Exception e) {
        }
        // Each resume re-centres and sends both driver requests: getOnlineDriver fills the cluster
        // manager and getOnlineDriver_1 adds the work_status=1 markers.
        if (getMyActivity() != null) {
            mapStatusUpdate(loc_x, loc_y);
            getOnlineDriver(driverid, loc_x, loc_y);
            getOnlineDriver_1(driverid, loc_x, loc_y);
        }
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
            // clear() removes every overlay from the map, but the Marker lists kept in this class
            // are left unchanged. Driver markers are fetched again on the next resume; the company
            // JSON is dropped, so showing the companies again fetches them and adds their markers.
            if (mBaiduMap != null) {
                // Turning the location layer off here pairs with onResume, which turns it back on.
                mBaiduMap.setMyLocationEnabled(false);
                mBaiduMap.clear();
                getCoocompanyJson = "";
            }
            if (mLocationClient != null) {
                // Stops periodic fixes while the fragment is not visible; onResume restarts the
                // client when it exists.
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
        // Set before the map is torn down, so any Handler message or image callback still queued
        // finds the flag and skips the map.
        isDestroy = true;
        try {
            if (mBaiduMap != null) {
                mBaiduMap.setMyLocationEnabled(false);
                mBaiduMap.clear();
                // Nulling the static fields lets later null checks in callbacks see that the map
                // is gone, and stops the statics from holding the view after this fragment ends.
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
        // These static views belong to this fragment's layout; clearing them means a later
        // instance does not keep references to views from a destroyed one.
        popView = null;
        tvAddress = null;
        tvNeeddriver = null;
    }

    /**
     * 设置view
     */
    @SuppressWarnings("deprecation")
    private void setViews() {

        // Looks the map up through the activity, so the fragment layout must already be attached;
        // on a null activity this call throws.
        mMapView = (MapView) getMyActivity().findViewById(R.id.baidumapView);
        mBaiduMap = mMapView.getMap();
        // Starting zoom level; addCluster later changes it to 14 once driver clusters arrive.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15);
        mBaiduMap.setMapStatus(msu);

        // 开启定位图层
        BitmapDescriptorFactory
                .fromResource(R.drawable.navi_map_gps_locked);
        // FOLLOWING mode with direction enabled and no custom icon, so the map uses its default
        // location icon until the orientation listener replaces the configuration.
        MyLocationConfiguration config = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.FOLLOWING, true, null);
        mBaiduMap.setMyLocationConfigeration(config);

        // Clicks are routed by marker title, compared without regard to case. Any other marker is
        // handed to the cluster managers, which answer only for their own items; false leaves the
        // click to the map's default handling.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(final Marker marker) {
                // Company markers are titled "GuCoocompany" in addCoocompany; the comparison
                // ignores case, so they match this branch.
                if (!StringUtil.isBlank(marker.getTitle())
                        && marker.getTitle().equalsIgnoreCase("gucoocompany")) {

                    if (coocompanyTextOverlay != null) {
                        coocompanyTextOverlay.remove();
                    }

                    Bundle extraInfo = marker.getExtraInfo();
                    // The serialized GuCoocompany stored in the marker's extras supplies the name;
                    // the label sits at the marker's position with zIndex 10, one above the
                    // markers' 9, so it draws on top.
                    GuCoocompany guCoocompany = (GuCoocompany) extraInfo
                            .getSerializable("gucoocompany");
                    coocompanyTextOptions = new TextOptions()
                            .text(guCoocompany.getName())
                            .bgColor(0xAAFFFF00).fontSize(24)
                            .fontColor(0xFFFF00FF).position(marker.getPosition()).zIndex(10);
                    coocompanyTextOverlay = mBaiduMap
                            .addOverlay(coocompanyTextOptions);

                } else if (!StringUtil.isBlank(marker.getTitle())
                        && marker.getTitle().equalsIgnoreCase("driver1")) {

                    Bundle extraInfo = marker.getExtraInfo();
                    UserBean mUserBean = (UserBean) extraInfo
                            .getSerializable("driver");
                    // The bean stores latitude in loc_y and longitude in loc_x, so they are read
                    // in that order; a non-numeric value throws out of the click handler.
                    LatLng mPosition = new LatLng(Double.parseDouble(mUserBean
                            .getLoc_y()), Double.parseDouble(mUserBean
                            .getLoc_x()));
                    // Replaces any earlier detail marker with one showing this driver's photo,
                    // name and distance.
                    myGetBitmapDescriptor(mUserBean, mPosition);
                }
                // Returning true from either cluster manager marks the click as handled; when
                // neither manager exists or claims the marker, false is returned.
                return mClusterManager != null && mClusterManager.onMarkerClick(marker)
                        || mCoocompanyClusterManager != null && mCoocompanyClusterManager.onMarkerClick(marker);
            }
        });

        // The shared template view for initOverlay2; each driver marker is drawn from its current
        // text.
        popView = LayoutInflater.from(getMyActivity()).inflate(
                R.layout.person_driver, null);

        // 刷新按钮
        btRefresh = (Button) getMyActivity().findViewById(R.id.refresh);
        btRefresh.setOnClickListener(new View.OnClickListener() {
            private MyLocationConfiguration.LocationMode mCurrentMode;
            private BitmapDescriptor mCurrentMarker;

            @Override
            public void onClick(View v) {
                // Asks the location service for a new fix when the service is running; the rest of
                // the handler goes on with the location already stored.
                if (OrderLocationUpdateService.instance != null) {
                    OrderLocationUpdateService.instance.requestLocation();
                }
                // Removes the work_status=1 markers and the detail markers before both lists are
                // fetched again, so refreshing does not stack copies of them.
                clearOverlay(null);

                // Re-reads the stored location, so a fix saved since the last read moves both the
                // map centre and the request coordinates.
                mLocInfo = SharedPrefUtil.getLocInfo(getMyActivity());
                loc_x = mLocInfo.lon;
                loc_y = mLocInfo.lat;
                mapStatusUpdate(loc_x, loc_y);

                getOnlineDriver(driverid, loc_x, loc_y);
                getOnlineDriver_1(driverid, loc_x, loc_y);
            }
        });

        ck_heatmap = (CheckBox) getMyActivity().findViewById(R.id.ck_heatmap);
        ck_coocompany = (CheckBox) getMyActivity().findViewById(R.id.ck_coocompany);

        ck_heatmap
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // Checking asks addHeatMap either to fetch the week's orders or to build
                        // the heat map from data already fetched; unchecking removes the last
                        // built heat map if one exists.
                        if (isChecked == true) {
                            addHeatMap();
                            ck_heatmap.setTextColor(Color.parseColor("#FD7E62"));
                        } else {
                            if (heatmap != null) {
                                heatmap.removeHeatMap();
                            }
                            ck_heatmap.setTextColor(Color.parseColor("#999999"));
                        }
                    }
                });

        ck_coocompany
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // Checking shows the company markers, fetching them first if their JSON is
                        // not held; unchecking hides them without removing them.
                        if (isChecked == true) {
                            showCoocompany();
                            ck_coocompany.setTextColor(Color.parseColor("#FD7E62"));
                        } else {
                            hideCoocompany();
                            ck_coocompany.setTextColor(Color.parseColor("#999999"));
                        }
                    }
                });
        // Both listeners are already set, but setChecked only notifies on a real change, so with
        // the boxes already unchecked this just resets the look.
        ck_heatmap.setChecked(false);
        ck_heatmap.setTextColor(Color.parseColor("#999999"));
        ck_coocompany.setChecked(false);
        ck_coocompany.setTextColor(Color.parseColor("#999999"));
    }


    /**
     * Parses x as longitude and y as latitude, sets the map's location dot there and animates the
     * centre to it. A null, empty or non-numeric string throws inside the try and leaves the map
     * as it was.
     */
    private void mapStatusUpdate(String departure_x, String departure_y) {
        if (mBaiduMap != null) {
            if (mBaiduMap != null) {
                try {

                    // 开启定位图层
                    MyLocationData data = new MyLocationData.Builder()
                            .latitude(Double.parseDouble(departure_y))
                            .longitude(Double.parseDouble(departure_x))
                            .build();
                    mBaiduMap.setMyLocationData(data);
                    mBaiduMap.setMyLocationEnabled(true);

                    // 地图中心
                    LatLng ll = new LatLng(Double.parseDouble(departure_y),
                            Double.parseDouble(departure_x));
                    MapStatusUpdate msu = MapStatusUpdateFactory
                            .newLatLng(ll);
                    mBaiduMap.animateMapStatus(msu);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 请求数据
     *
     * @param driver_id   driver_id
     * @param departure_x departure_x
     * @param departure_y departure_y
     */
    private void LoadData(String driver_id, String departure_x,
                          String departure_y) {
        if (mBaiduMap != null) {
            if (mBaiduMap != null) {
                try {

                    // 开启定位图层
                    MyLocationData data = new MyLocationData.Builder()
                            .latitude(Double.parseDouble(departure_y))
                            .longitude(Double.parseDouble(departure_x))
                            .build();
                    mBaiduMap.setMyLocationData(data);
                    mBaiduMap.setMyLocationEnabled(true);

                    // 地图中心
                    LatLng ll = new LatLng(Double.parseDouble(departure_y),
                            Double.parseDouble(departure_x));
                    MapStatusUpdate msu = MapStatusUpdateFactory
                            .newLatLng(ll);
                    mBaiduMap.animateMapStatus(msu);
                } catch (Exception e) {
                }
            }

            // The dialog is created once and reused; every response handler dismisses it.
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
                                UserBean userBean1 = null;
                                JSONObject jo = null;
                                try {
                                    // The reply is parsed twice: as a UserBean to read status and
                                    // msg, and as a JSONObject to reach the data array. Malformed
                                    // JSON leaves both null and the reply is ignored.
                                    userBean1 = JSON.parseObject(result,
                                            UserBean.class);
                                    jo = JSON.parseObject(result);
                                } catch (Exception e) {
                                }
                                if (userBean1 != null) {
                                    String msg = userBean1.getMsg();
                                    if (userBean1.getStatus().equals("1")) {
                                        if (jo != null) {
                                            String str = jo.getJSONArray("data")
                                                    .toString();
                                            if (!StringUtil.isBlank(str)) {
                                                try {
                                                    // initOverlay throws on bad coordinates; catching
                                                    // here keeps a bad record from breaking the HTTP
                                                    // callback.
                                                    initOverlay(str);
                                                } catch (Exception e) {
                                                }
                                            }
                                        }

                                    } else {
                                        Toast.makeText(getMyActivity(), msg, Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                            }
                            super.onSuccess(result);
                        }

                        @Override
                        public void onFailure(Throwable throwable, String errorMsg) {
                            Log.i(TAG, "onFailure()" + errorMsg);
                            if (notext1 != null) {
                                notext1.dismiss();
                            }
                        }
                    });
        }
    }

    /**
     * 百度地图的定位
     */
    private void initLocation() {

        mLocationClient = new LocationClient(getMyActivity());
        mLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setOpenGps(true);
        option.setScanSpan(30000);
        // 禁用缓存定位数据
        option.disableCache(true);
        // 设置优先级
        option.setPriority(LocationClientOption.GpsFirst);
        mLocationClient.setLocOption(option);

    }

    private MyOrientationListener myOrientationListener;
    private int mXDirection;
    /**
     * Last position drawn on the map. Both at 0 means nothing has been drawn yet, which
     * onMyReceiveLocation treats as a special case.
     */
    private double mCurrentLantitude;
    private double mCurrentLongitude;
    /**
     * Radius of the last fix, reused by the orientation listener so turning the phone does not
     * change the accuracy circle.
     */
    private float mCurrentAccracy;
    private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

    /**
     * Creates the orientation listener at most once, and only while the map exists. Each heading
     * change redraws the location dot at the last stored position with the new heading, so the
     * icon turns without moving.
     */
    private void initOritationListener() {
        if (mBaiduMap != null && myOrientationListener == null) {
            myOrientationListener = new MyOrientationListener(getMyActivity()
                    .getApplicationContext());

            myOrientationListener
                    .setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {

                        @Override
                        public void onOrientationChanged(float x) {
                            Log.i(TAG, "" + "onOrientationChanged=" + x);
                            // The cast drops the fraction: a heading of 123.7 becomes 123.
                            mXDirection = (int) x;

                            // 构造定位数据
                            MyLocationData locData = new MyLocationData.Builder()
                                    .accuracy(mCurrentAccracy)
                                            // 此处设置开发者获取到的方向信息，顺时针0-360
                                    .direction(mXDirection)
                                    .latitude(mCurrentLantitude)
                                    .longitude(mCurrentLongitude).build();
                            // 设置定位数据
                            mBaiduMap.setMyLocationData(locData);
                            // 设置自定义图标
                            BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                                    .fromResource(R.drawable.navi_map_gps_locked);

                            // Rebuilt on every heading change with mCurrentMode (NORMAL) and the
                            // gps_locked icon, which replaces the FOLLOWING setup from setViews.
                            MyLocationConfiguration config = new MyLocationConfiguration(
                                    mCurrentMode, true, mCurrentMarker);
                            mBaiduMap.setMyLocationConfigeration(config);
                        }

                    });

        }
    }

    /**
     * 删除覆盖物
     *
     * @param view
     */

    public void clearOverlay(View view) {

        if (mBaiduMap != null) {
            removeOverlay_1();

            removeClusterMarkers();
        }
    }

    /**
     * 百度地图显示所有的Marker
     *
     * @param indent
     */
    public void initOverlay(String indent) {
        if (mBaiduMap == null) {
            return;
        }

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
        listUserBean = JSON.parseArray(indent, UserBean.class);
        listUserBean = StringUtil.removeDuplicate(listUserBean);

        for (int i = 0; i < list.size(); i++) {
            final UserBean bean = listUserBean.get(i);
            final LatLng ll = new LatLng(Double.parseDouble(bean.getLoc_y()),
                    Double.parseDouble(bean.getLoc_x()));

            // 添加自定义图标

            final View popView = LayoutInflater.from(getMyActivity()).inflate(
                    R.layout.person_driver, null);
            // -2 is WRAP_CONTENT for both width and height, so the snapshot takes the view's
            // natural size.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-2, -2);
            popView.setLayoutParams(params);

            LinearLayout ll_lootindent = (LinearLayout) popView
                    .findViewById(R.id.ll_lootindent);
            ImageView iv_task = (ImageView) popView.findViewById(R.id.iv_task);
            ImageView iv_task2 = (ImageView) popView
                    .findViewById(R.id.iv_task2);
            ImageView iv_angel = (ImageView) popView
                    .findViewById(R.id.iv_angel);
            ImageView photoIV = (ImageView) popView
                    .findViewById(R.id.photoIV);
            TextView tvAddress = (TextView) popView.findViewById(R.id.tv_number);
            TextView tvNeeddriver = (TextView) popView.findViewById(R.id.tv_name);
            TextView tv_juli = (TextView) popView.findViewById(R.id.tv_juli);
            // Work status index "0" selects the logo_mapk background; any other index selects
            // logo_mapk2.
            if (Enum_WorkStatus.getIndex(bean.getWork_status()).equals("0")) {
                ll_lootindent.setBackgroundResource(R.drawable.logo_mapk);
            } else {
                ll_lootindent.setBackgroundResource(R.drawable.logo_mapk2);
            }
            // Distance is cut at the first dot: "1234.56" shows as "1234". ".5" has its dot at
            // index 0 and is shown unchanged, and a blank distance shows as "0".
            String dis = bean.getDistance();
            if (!StringUtil.isBlank(dis)) {
                int pos = dis.indexOf(".");
                if (pos > 0) {
                    dis = dis.substring(0, pos);
                }
            } else {
                dis = "0";
            }
            tv_juli.setText(dis);
            tvAddress.setText(bean.getAccount());
            tvNeeddriver.setText(bean.getName());

            // The iv_angel icon shows only when huangguantime is non-blank and not "0".
            if (!(StringUtil.isBlank(bean.getHuangguantime()))
                    && !(bean.getHuangguantime().equals("0"))) {
                iv_angel.setVisibility(View.VISIBLE);
            } else {
                iv_angel.setVisibility(View.GONE);
            }
            // iv_task
            if (!(StringUtil.isBlank(bean.getIsjointask()))
                    && !(bean.getIsjointask().equals("0"))) {
                iv_task.setVisibility(View.VISIBLE);
            } else {
                iv_task.setVisibility(View.GONE);
            }
            if (!(StringUtil.isBlank(bean.getTask_sum_first()))
                    && !(bean.getTask_sum_first().equals("0"))) {
                iv_task2.setVisibility(View.VISIBLE);
            } else {
                iv_task2.setVisibility(View.GONE);
            }
            if (!(StringUtil.isBlank(bean.getTask_sum_second()))
                    && !(bean.getTask_sum_second().equals("0"))) {
                iv_task.setVisibility(View.VISIBLE);

            } else {
                iv_task.setVisibility(View.GONE);
            }
            // Photo URL is the server's image base plus the driver's photo path; a null photo
            // appends "null".
            String imgUrl = ZenveDexHelper.IMAGE_URL + bean.getPhoto();
            imageLoader.displayImage(imgUrl, photoIV, ZenveDexApplication
                            .getDisplayImageOptions(),
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri,
                                                     View view) {

                        }

                        // A failed photo still produces a marker, snapshotted with whatever the
                        // image view shows after the failure, so no driver is dropped over a
                        // missing photo.
                        @Override
                        public void onLoadingFailed(String imageUri,
                                                    View view, FailReason failReason) {
                            // 添加自定义图标
                            Bundle b = new Bundle();
                            // The bean is stored under "Drivers"; the click handler in setViews
                            // reads other keys, so these markers do not reach its driver branch.
                            b.putSerializable("Drivers", bean);
                            BitmapDescriptor bd = BitmapDescriptorFactory
                                    .fromView(popView);
                            try {
                                if (mBaiduMap != null) {
                                    OverlayOptions oo = new MarkerOptions().
                                            position(ll).
                                            icon(bd).
                                            title(bean.getAccount()).
                                            zIndex(9).
                                            draggable(true).
                                            extraInfo(b);
                                    Marker marker = (Marker) mBaiduMap.addOverlay(oo);
                                }
                            } catch (Exception e) {
                                // Errors are sent to CrashHandler instead of escaping the image
                                // loader callback.
                                CrashHandler.uncaughtException2Task("error", "Fragment_driver_map initOverlay", StringUtil.getExceptionInfo(e) + "  activity=" + TAG, "", "", "", "");
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            // 添加自定义图标
                            Bundle b = new Bundle();
                            b.putSerializable("Drivers", bean);
                            BitmapDescriptor bd = BitmapDescriptorFactory
                                    .fromView(popView);
                            try {
                                if (mBaiduMap != null) {
                                    OverlayOptions oo = new MarkerOptions().
                                            position(ll).
                                            icon(bd).
                                            title(bean.getAccount()).
                                            zIndex(9).
                                            draggable(true).
                                            extraInfo(b);
                                    Marker marker = (Marker) mBaiduMap.addOverlay(oo);
                                }
                            } catch (Exception e) {
                                CrashHandler.uncaughtException2Task("error", "Fragment_driver_map initOverlay", StringUtil.getExceptionInfo(e) + "  activity=" + TAG, "", "", "", "");
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                                       View view) {

                        }
                    });

        }
    }

    DisplayImageOptions mDisplayImageOptions = null;


    /**
     * Built on first call and cached in mDisplayImageOptions. Images are cached on disk but not in
     * memory, stretched to the view, decoded as RGB_565 and drawn with rounded corners of radius
     * 100.
     */
    public DisplayImageOptions getDisplayImageOptions() {
        if (mDisplayImageOptions == null) {
            mDisplayImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_default_02)
                    .showImageForEmptyUri(R.drawable.ic_default_02)
                    .showImageOnFail(R.drawable.ic_default_02)
                    .cacheInMemory(false)
                    .cacheOnDisc(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true).delayBeforeLoading(10)
                    .resetViewBeforeLoading(true)
                    .displayer(new RoundedBitmapDisplayer(100)).build();
            return mDisplayImageOptions;
        }
        return mDisplayImageOptions;
    }

    /**
     * 请求数据
     *
     * @param driver_id   driver_id
     * @param departure_x departure_x
     * @param departure_y departure_y
     */
    private void LoadData2(String driver_id, String departure_x,
                           String departure_y) {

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
                            try {
                                UserBean userBean1 = JSON.parseObject(result,
                                        UserBean.class);
                                JSONObject jo = JSON.parseObject(result);
                                if (userBean1 != null) {
                                    String msg = userBean1.getMsg();
                                    if (userBean1.getStatus().equals("1")) {
                                        if (jo != null) {
                                            String str = jo.getJSONArray("data")
                                                    .toString();
                                            if (!StringUtil.isBlank(str)) {
                                                initOverlay2(str);
                                            }
                                        }

                                    } else {
                                        Toast.makeText(getMyActivity(), msg, Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        super.onSuccess(result);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String errorMsg) {
                        Log.d(TAG, "onFailure()" + errorMsg);
                        if (notext1 != null) {
                            notext1.dismiss();
                        }
                    }
                });
    }

    /**
     * 百度地图显示所有的Marker
     *
     * @param indent
     */
    public void initOverlay2(String indent) {
        if (mBaiduMap == null) {
            return;
        }

        if (StringUtil.isBlank(indent)) {
            return;
        }
        if (mBaiduMap != null) {
            if (list2 != null && list2.size() > 0) {

                for (Person personIndent : list2) {
                    // Only ids from the previous list are looked up; with duplicate ids the later
                    // marker replaced the earlier in markerMap2, and the earlier one stays on the
                    // map.
                    if (markerMap2.containsKey(personIndent.getId())) {
                        markerMap2.get(personIndent.getId()).remove();
                        markerMap2.remove(personIndent.getId());

                    }
                }
                if (markerMap2 != null && markerMap2.size() > 0) {
                    // Drops any entries left whose ids were not in list2.
                    markerMap2.clear();
                }
            }

            if (list2 != null && list2.size() > 0) {
                list2.clear();
            }
        }

        list2 = JSON.parseArray(indent, Person.class);

        for (int i = 0; i < list2.size(); i++) {
            Person personIndent = list2.get(i);
            LatLng ll = new LatLng(Double.parseDouble(personIndent.getLoc_y()),
                    Double.parseDouble(personIndent.getLoc_x()));

            // 添加自定义图标

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-2, -2);
            popView.setLayoutParams(params);
            tvAddress = (TextView) popView.findViewById(R.id.tv_number);
            tvNeeddriver = (TextView) popView.findViewById(R.id.tv_name);

            tvAddress.setText(personIndent.getAccount());
            tvNeeddriver.setText(personIndent.getName());
            BitmapDescriptor bd = BitmapDescriptorFactory.fromView(popView);

            // Title is the loop index as text ("0", "1", ...), not an account; the key used for
            // removal is the record id in markerMap2.
            OverlayOptions oo = new MarkerOptions().position(ll).icon(bd)
                    .title(i + "").zIndex(9).draggable(true);
            Marker mMarker = (Marker) mBaiduMap.addOverlay(oo);
            markerMap2.put(personIndent.getId(), mMarker);
        }
        // Forces a redraw so the new markers show without waiting for the next map gesture.
        if (mMapView != null) {
            mMapView.invalidate();
            mMapView.refreshDrawableState();
        }

    }

    /**
     * 实现实时位置回调监听
     */
    private class MyLocationListener implements BDLocationListener {

        /**
         * Separate from the fragment's isFirstIn, so centring here happens once per listener
         * instance.
         */
        private boolean isFirstIn = true;

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (mBaiduMap != null) {
                try {

                    mLocInfo = SharedPrefUtil.getLocInfo(getMyActivity());
                    double loc_x = Double.parseDouble(mLocInfo.lon);
                    double loc_y = Double.parseDouble(mLocInfo.lat);

                    LatLng ll1 = new LatLng(loc_y, loc_x);
                    LatLng ll2 = new LatLng(location.getLatitude(), location.getLongitude());

                    // Example: stored point 30 m from the fix shows the fix; 100 m away keeps
                    // showing the stored point.
                    if (DistanceUtil.getDistance(ll1, ll2) < 50.0) {
                        loc_x = location.getLongitude();
                        loc_y = location.getLatitude();
                    }

                    // 开启定位图层
                    MyLocationData data = new MyLocationData.Builder()
                            .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                            .direction(location.getDirection()).latitude(loc_y)
                            .longitude(loc_x).build();
                    mBaiduMap.setMyLocationData(data);
                    mBaiduMap.setMyLocationEnabled(true);

                    if (isFirstIn) {
                        // 地图中心
                        LatLng ll = new LatLng(loc_y, loc_x);
                        MapStatusUpdate msu = MapStatusUpdateFactory
                                .newLatLng(ll);
                        mBaiduMap.animateMapStatus(msu);
                        isFirstIn = false;
                    }

                    // Kept so later heading changes redraw the dot at this same point and radius.
                    mCurrentAccracy = location.getRadius();
                    mCurrentLantitude = loc_y;
                    mCurrentLongitude = loc_x;

                } catch (Exception e) {

                }
            }

        }
    }

    public void OnReceived(String message) {

    }

    /**
     * Receives fixes forwarded by OrderLocationUpdateService. It draws the stored location, not
     * the fix, and only when that stored point has moved since the last draw and passes both
     * distance gates. The fix itself contributes only its radius and direction.
     */
    @Override
    public void onMyReceiveLocation(BDLocation location) {
        Log.i(TAG, "onMyReceiveLocation= " + location.getAddrStr());
        // A latitude of exactly 0 or Double.MIN_VALUE is treated as no fix and ignored.
        if (location == null || location.getLatitude() == 0
                || location.getLatitude() == Double.MIN_VALUE) {
            return;
        }
        if (mBaiduMap != null) {
            try {
                mLocInfo = SharedPrefUtil.getLocInfo(getMyActivity());
                double loc_x = Double.parseDouble(mLocInfo.lon);
                double loc_y = Double.parseDouble(mLocInfo.lat);

                // An unchanged stored point is skipped: if lon and lat equal the last drawn values
                // nothing is redrawn.
                if (loc_x != mCurrentLongitude || loc_y != mCurrentLantitude) {

                    LatLng ll1 = new LatLng(loc_y, loc_x);
                    LatLng ll2 = new LatLng(location.getLatitude(), location
                            .getLongitude());
                    LatLng ll3 = new LatLng(mCurrentLantitude, mCurrentLongitude);
                    double dis1 = DistanceUtil.getDistance(ll1, ll3);
                    // The stored location must also lie 10 to 300 metres from the last position
                    // shown, once one has been shown.
                    if ((mCurrentLantitude != 0 || mCurrentLongitude != 0)
                            && (dis1 < 10.0 || dis1 > 300.0)) {
                        return;
                    }

                    // The stored point must also lie 10 to 300 m from the new fix: 5 m or 400 m
                    // returns, 150 m draws.
                    double dis = DistanceUtil.getDistance(ll1, ll2);
                    if (dis < 10.0 || dis > 300.0) {
                        return;
                    }
                    // 开启定位图层
                    MyLocationData data = new MyLocationData.Builder()
                            .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                            .direction(location.getDirection()).latitude(loc_y)
                            .longitude(loc_x).build();
                    mBaiduMap.setMyLocationData(data);
                    mBaiduMap.setMyLocationEnabled(true);

                    // Reads the fragment's isFirstIn, not the listener's; nothing in this class
                    // sets it false, so each accepted update also animates the map to the new
                    // point.
                    if (isFirstIn) {
                        // 地图中心
                        LatLng ll = new LatLng(loc_y, loc_x);
                        MapStatusUpdate msu = MapStatusUpdateFactory
                                .newLatLng(ll);
                        mBaiduMap.animateMapStatus(msu);
                    }

                    mCurrentAccracy = location.getRadius();
                    mCurrentLantitude = loc_y;
                    mCurrentLongitude = loc_x;

                    // Redraws so the moved location dot shows at once.
                    if (mMapView != null) {
                        mMapView.invalidate();
                        mMapView.refreshDrawableState();
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * The last built heat map; the checkbox's unchecked path removes this one.
     */
    private HeatMap heatmap = null;
    /**
     * Week-order JSON from the server; empty means it has not been fetched, which sends addHeatMap
     * to the network instead.
     */
    String getWeekOrderJosn = "";
    List<LatLng> heatdata = new ArrayList<LatLng>();

    /**
     * Requests Servicepersonnel/getWeekOrder. On status "1" it stores the data array and calls
     * addHeatMap again, which now builds the heat map from the stored JSON; other statuses show
     * the message as a toast.
     */
    private void getWeekOrder(String driver_id, String departure_x,
                              String departure_y) {

        RequestParams params = new RequestParams();
        params.put("driver_id", driver_id);
        params.put("departure_x", departure_x);
        params.put("departure_y", departure_y);

        ZenveDexHelper.get("Servicepersonnel/getWeekOrder", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i(TAG, "：" + result);

                        if (notext1 != null) {
                            notext1.dismiss();
                        }

                        if (!StringUtil.isBlank(result)) {
                            UserBean userBean1 = null;
                            JSONObject jo = null;
                            try {
                                userBean1 = JSON.parseObject(result,
                                        UserBean.class);
                                jo = JSON.parseObject(result);
                            } catch (Exception e) {
                            }
                            if (userBean1 != null) {
                                String msg = userBean1.getMsg();
                                if (userBean1.getStatus().equals("1")) {
                                    if (jo != null) {
                                        String str = jo.getJSONArray("data")
                                                .toString();
                                        if (!StringUtil.isBlank(str)) {
                                            getWeekOrderJosn = str;
                                            addHeatMap();
                                        }
                                    }

                                } else {
                                    Toast.makeText(getMyActivity(), msg, Toast.LENGTH_LONG)
                                            .show();
                                }
                            }
                        }
                        super.onSuccess(result);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String errorMsg) {
                        Log.i(TAG, "onFailure()" + errorMsg);
                        if (notext1 != null) {
                            notext1.dismiss();
                        }
                    }
                });
    }

    /**
     * 请求数据
     *
     * @param driver_id   driver_id
     * @param departure_x departure_x
     * @param departure_y departure_y
     */
    private void getOnlineDriver(String driver_id,
                                 String departure_x,
                                 String departure_y) {

        RequestParams params = new RequestParams();
        params.put("driver_id", driver_id);
        params.put("departure_x", departure_x);
        params.put("departure_y", departure_y);

        ZenveDexHelper.get("Servicepersonnel/getOnlineDriver", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i(TAG, "getOnlineDriver：" + result);

                        if (notext1 != null) {
                            notext1.dismiss();
                        }

                        if (!StringUtil.isBlank(result)) {
                            UserBean userBean1 = null;
                            JSONObject jo = null;
                            try {
                                userBean1 = JSON.parseObject(result,
                                        UserBean.class);
                                jo = JSON.parseObject(result);
                            } catch (Exception e) {
                            }
                            if (userBean1 != null) {
                                String msg = userBean1.getMsg();
                                if (userBean1.getStatus() != null
                                        && userBean1.getStatus().equals("1")) {
                                    if (jo != null) {
                                        String str = jo.getJSONArray("data")
                                                .toString();
                                        if (!StringUtil.isBlank(str)) {
                                            getOnlineDriverJson = str;

                                            try {
                                                // addCluster throws on a null activity; catching
                                                // keeps the HTTP callback alive.
                                                addCluster();
                                            } catch (Exception e) {

                                            }
                                        }
                                    }
                                } else {
                                    Toast.makeText(getMyActivity(), msg, Toast.LENGTH_LONG)
                                            .show();
                                }
                            }
                        }
                        super.onSuccess(result);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String errorMsg) {
                        Log.i(TAG, "onFailure()" + errorMsg);
                        if (notext1 != null) {
                            notext1.dismiss();
                        }
                    }
                });
    }

    /**
     * 请求数据
     *
     * @param driver_id   driver_id
     * @param departure_x departure_x
     * @param departure_y departure_y
     */
    private void getCoocompany(String driver_id, String departure_x,
                               String departure_y) {

        RequestParams params = new RequestParams();
        params.put("driver_id", driver_id);
        params.put("departure_x", departure_x);
        params.put("departure_y", departure_y);

        ZenveDexHelper.get("Servicepersonnel/getCoocompany", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i(TAG, "：" + result);

                        if (notext1 != null) {
                            notext1.dismiss();
                        }

                        if (!StringUtil.isBlank(result)) {
                            UserBean userBean1 = null;
                            JSONObject jo = null;
                            try {
                                userBean1 = JSON.parseObject(result,
                                        UserBean.class);
                                jo = JSON.parseObject(result);
                            } catch (Exception e) {
                            }
                            if (userBean1 != null) {
                                String msg = userBean1.getMsg();
                                if (userBean1.getStatus().equals("1")) {
                                    if (jo != null) {
                                        String str = jo.getJSONArray("data")
                                                .toString();
                                        if (!StringUtil.isBlank(str)) {
                                            getCoocompanyJson = str;

                                            addCoocompany();
                                        }
                                    }

                                } else {
                                    Toast.makeText(getMyActivity(), msg, Toast.LENGTH_LONG)
                                            .show();
                                }
                            }
                        }
                        super.onSuccess(result);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String errorMsg) {
                        Log.i(TAG, "onFailure()" + errorMsg);
                        if (notext1 != null) {
                            notext1.dismiss();
                        }
                    }
                });
    }


    /**
     * Reads the raw locations resource and turns each entry's lat and lng into a point. On a
     * malformed entry it returns the points parsed before it.
     */
    private List<LatLng> getLocations() {
        List<LatLng> list = new ArrayList<LatLng>();
        InputStream inputStream = this.getResources().openRawResource(
                R.raw.locations);
        // The "\\A" delimiter makes next() return the whole stream as one token.
        String json = new Scanner(inputStream).useDelimiter("\\A").next();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                org.json.JSONObject object = array.getJSONObject(i);
                double lat = object.getDouble("lat");
                double lng = object.getDouble("lng");
                list.add(new LatLng(lat, lng));
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;

    }

    /**
     * Same parsing as getLocations but from a string, and it also stores the result in heatdata.
     * Example: three entries where the third lacks lng give two points.
     */
    private List<LatLng> getLocations2(String json) {
        List<LatLng> list = new ArrayList<LatLng>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                org.json.JSONObject object = array.getJSONObject(i);
                double lat = object.getDouble("lat");
                double lng = object.getDouble("lng");
                list.add(new LatLng(lat, lng));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        heatdata = list;
        return list;

    }

    /**
     * First call with no stored JSON only fetches, and getWeekOrder calls back here once data
     * arrives. Later calls parse on a worker thread and build a heat map with opacity 0.5 and
     * radius 40. If there are no points, nothing is added.
     */
    private void addHeatMap() {
        if (StringUtil.isEmpty(getWeekOrderJosn)) {
            getWeekOrder(driverid, loc_x, loc_y);
        } else {
            // The Handler binds to the looper of the thread that calls addHeatMap, so the map call
            // runs there and not on the worker thread.
            final Handler h1x = new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    if (mBaiduMap != null
                            && !isDestroy) {
                        // Adds whatever heatmap holds when the message runs; each checked call
                        // builds and adds a new one, and only the newest is referenced for
                        // removal.
                        mBaiduMap.addHeatMap(heatmap);
                    }
                }
            };

            new Thread() {
                public void run() {
                    super.run();

                    heatdata = getLocations2(getWeekOrderJosn);
                    if (heatdata != null && heatdata.size() > 0) {
                        heatmap = new HeatMap.Builder().data(heatdata).opacity(0.5)
                                .radius(40).build();

                        h1x.sendEmptyMessage(0);
                    }
                }
            }.start();
        }
    }

    /**
     * Created lazily by addCluster and reused afterwards; clearItems empties it before each load.
     */
    ClusterManager mClusterManager = null;

    String getOnlineDriverJson = "";

    /**
     * Replaced by getItems on a worker thread and also sent to the handler as msg.obj, so both
     * refer to the same list.
     */
    List<MyItem> ClusterItems = new ArrayList<MyItem>();
    /**
     * Detail markers added by myGetBitmapDescriptor, removed by removeClusterMarkers or by the
     * next myGetBitmapDescriptor call.
     */
    List<Marker> ClusterMarkers = new ArrayList<Marker>();

    /**
     * Requires a live map, a non-finishing activity and a saved activity. It empties the cluster
     * manager, parses getOnlineDriverJson on a worker thread and posts the items as message 88.
     * The main-thread handler then adds them, installs the click listeners and sets zoom 14.
     */
    private void addCluster() {

        if (mBaiduMap!=null
                && !isDestroy
                && !getActivity().isFinishing()
                && mActivity!=null) {

            if (mClusterManager == null) {
                // 点聚合
                mClusterManager = new ClusterManager<MyItem>(
                        mActivity, mBaiduMap);
            }
            // 清空上次聚合物品
            mClusterManager.clearItems();
            final Handler h = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (!isDestroy
                            && msg.what == 88 && mBaiduMap != null) {

                        // Re-read when the message runs, so the driver's own item uses the newest
                        // stored location.
                        mLocInfo = SharedPrefUtil.getLocInfo(getMyActivity());
                        UserBean uB = SharedPrefUtil.getLoginBean(getMyActivity());

                        if (msg.obj != null) {
                            List<MyItem> items = (List<MyItem>) msg.obj;

                            for (MyItem myItem : items) {

                                // The logged-in driver's item is moved to the stored location
                                // instead of the server's coordinates, and a detail marker is
                                // drawn for it at once.
                                if (myItem.mUserBean.getAccount().equalsIgnoreCase(uB.getAccount())) {

                                    LatLng ll = new LatLng(Double.parseDouble(mLocInfo.lat), Double.parseDouble(mLocInfo.lon));
                                    myItem.mPosition = ll;
                                    myGetBitmapDescriptor(myItem.mUserBean, myItem.mPosition);
                                }

                            }
                            mClusterManager.addItems(items);
                            // mClusterManager becomes the map's status listener. Marker clicks stay
                            // with the listener set in setViews, which hands the cluster's own
                            // markers on to mClusterManager.
                            mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
                            mClusterManager
                                    .setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyItem>() {
                                        @Override
                                        public boolean onClusterClick(Cluster<MyItem> cluster) {
                                            // Shows how many points the cluster holds; false
                                            // leaves the click to the cluster manager's default
                                            // handling.
                                            Toast.makeText(mActivity, "有"
                                                    + cluster.getSize()
                                                    + "个点", Toast.LENGTH_SHORT).show();
                                            return false;
                                        }
                                    });
                            mClusterManager
                                    .setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyItem>() {
                                        @Override
                                        public boolean onClusterItemClick(MyItem item) {
                                            // A driver with an account shows it as a toast and
                                            // gets a detail marker at the item's position; an item
                                            // without one shows a generic toast.
                                            if (item.mUserBean != null && !StringUtil.isBlank(item.mUserBean.getAccount())) {
                                                Toast.makeText(
                                                        mActivity,
                                                        item.mUserBean.getAccount(),
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                                myGetBitmapDescriptor(item.mUserBean, item.mPosition);
                                            } else {
                                                Toast.makeText(
                                                        mActivity,
                                                        "点击单个Item",
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                            return false;
                                        }
                                    });

                            // 设置缩放级别
                            MapStatusUpdate msu = MapStatusUpdateFactory
                                    .zoomTo(14);
                            // Zoom 14 is one level out from the 15 set in setViews, so more of the
                            // surrounding clusters fit on screen.
                            mBaiduMap.setMapStatus(msu);
                        }
                    }
                }

            };
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    ClusterItems = getItems(getOnlineDriverJson);
                    Message msgm = h.obtainMessage();
                    msgm.what = 88;
                    msgm.obj = ClusterItems;
                    h.sendMessage(msgm);

                }
            }.start();
        }
    }

    /**
     * Builds a detail marker for one driver, with background, distance, name and badges, from a
     * freshly inflated view, and adds it to the map once the photo load ends. The returned
     * descriptor is a snapshot taken before the photo arrives; the marker itself uses a later
     * snapshot.
     */
    private BitmapDescriptor myGetBitmapDescriptor(UserBean mUserBean, final LatLng mPosition){
        if(ClusterMarkers!=null && ClusterMarkers.size()>0){
            for(Marker marker : ClusterMarkers){
                // Markers titled with the logged-in account stay on the map, but the list is then
                // emptied, so later calls no longer track them.
                if(!marker.getTitle().equalsIgnoreCase(account)){
                    marker.remove();
                }
            }
            ClusterMarkers.clear();
        }

        final UserBean bean = mUserBean;
        final LatLng ll = mPosition;
        // 添加自定义图标
        final View popView = LayoutInflater.from(getMyActivity()).inflate(R.layout.person_driver, null);
        // WRAP_CONTENT in both directions, the same size rule as the -2 values used elsewhere.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popView.setLayoutParams(params);

        LinearLayout ll_lootindent = (LinearLayout) popView.findViewById(R.id.ll_lootindent);
        ImageView iv_task = (ImageView) popView.findViewById(R.id.iv_task);
        ImageView iv_task2 = (ImageView) popView.findViewById(R.id.iv_task2);
        ImageView iv_angel = (ImageView) popView.findViewById(R.id.iv_angel);
        ImageView photoIV = (ImageView) popView.findViewById(R.id.photoIV);
        TextView tvAddress = (TextView) popView.findViewById(R.id.tv_number);
        TextView tvNeeddriver = (TextView) popView.findViewById(R.id.tv_name);
        TextView tv_juli = (TextView) popView.findViewById(R.id.tv_juli);
        if (Enum_WorkStatus.getIndex(bean.getWork_status()).equals("0")) {
            ll_lootindent.setBackgroundResource(R.drawable.logo_mapk);
        } else {
            ll_lootindent.setBackgroundResource(R.drawable.logo_mapk2);
        }
        // Same cut as in initOverlay: "87.9" shows as "87" and blank shows as "0".
        String dis = bean.getDistance();
        if (!StringUtil.isBlank(dis)) {
            int pos = dis.indexOf(".");
            if (pos > 0) {
                dis = dis.substring(0, pos);
            }
        } else {
            dis = "0";
        }
        tv_juli.setText(dis);
        tvAddress.setText(bean.getAccount());
        tvNeeddriver.setText(bean.getName());

        if (!(StringUtil.isBlank(bean.getHuangguantime()))
                && !(bean.getHuangguantime().equals("0"))) {
            iv_angel.setVisibility(View.VISIBLE);
        } else {
            iv_angel.setVisibility(View.GONE);
        }
        // iv_task
        if (!(StringUtil.isBlank(bean.getIsjointask()))
                && !(bean.getIsjointask().equals("0"))) {
            iv_task.setVisibility(View.VISIBLE);
        } else {
            iv_task.setVisibility(View.GONE);
        }
        if (!(StringUtil.isBlank(bean.getTask_sum_first()))
                && !(bean.getTask_sum_first().equals("0"))) {
            iv_task2.setVisibility(View.VISIBLE);
        } else {
            iv_task2.setVisibility(View.GONE);
        }
        if (!(StringUtil.isBlank(bean.getTask_sum_second()))
                && !(bean.getTask_sum_second().equals("0"))) {
            iv_task.setVisibility(View.VISIBLE);

        } else {
            iv_task.setVisibility(View.GONE);
        }

        BitmapDescriptor bd = null;

        String imgUrl = ZenveDexHelper.IMAGE_URL + bean.getPhoto();
        // Taken before displayImage starts, so it shows the image view as it was before the photo
        // loaded.
        bd = BitmapDescriptorFactory.fromView(popView);
        imageLoader.displayImage(imgUrl,
                photoIV,
                ZenveDexApplication.getDisplayImageOptions(),
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // 添加自定义图标
                        Bundle b = new Bundle();
                        b.putSerializable("Drivers", bean);
                        // A failed photo still adds a marker, so tapping a driver always shows a
                        // detail marker.
                        BitmapDescriptor bd = BitmapDescriptorFactory.fromView(popView);
                        try {
                            if (mBaiduMap != null) {
                                OverlayOptions oo = new MarkerOptions().position(ll)
                                        .icon(bd).title(bean.getAccount()).zIndex(9)
                                        .draggable(true).extraInfo(b);
                                Marker mMarker = (Marker) mBaiduMap.addOverlay(oo);
                                // Tracked so the next call or removeClusterMarkers can remove it.
                                ClusterMarkers.add(mMarker);
                            }
                        } catch (Exception e) {
                            CrashHandler.uncaughtException2Task("error", "Fragment_driver_heatmap myGetBitmapDescriptor", StringUtil.getExceptionInfo(e) + "  activity=" + TAG, "", "", "", "");

                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // 添加自定义图标
                        Bundle b = new Bundle();
                        b.putSerializable("Drivers", bean);
                        BitmapDescriptor bd = BitmapDescriptorFactory
                                .fromView(popView);
                        try {
                            if (mBaiduMap != null) {
                                OverlayOptions oo = new MarkerOptions().position(ll)
                                        .icon(bd).title(bean.getAccount()).zIndex(9)
                                        .draggable(true).extraInfo(b);
                                Marker mMarker = (Marker) mBaiduMap.addOverlay(oo);
                                ClusterMarkers.add(mMarker);
                            }
                        } catch (Exception e) {
                            CrashHandler.uncaughtException2Task("error", "Fragment_driver_heatmap myGetBitmapDescriptor", StringUtil.getExceptionInfo(e) + "  activity=" + TAG, "", "", "", "");
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
        return bd;
    }

    /**
     * Removes every tracked detail marker from the map and empties the list; an empty list does
     * nothing.
     */
    private void removeClusterMarkers() {

        if (ClusterMarkers != null && ClusterMarkers.size() > 0) {
            for (Marker marker : ClusterMarkers) {
                marker.remove();
            }
            ClusterMarkers.clear();
        }

    }

    /**
     * Reads latitude from loc_y and longitude from loc_x and parses each whole entry as a UserBean
     * for the item. On malformed JSON it returns the items parsed before the failure. It also
     * replaces the ClusterItems field.
     */
    private List<MyItem> getItems(String json) {
        ClusterItems = new ArrayList<MyItem>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                org.json.JSONObject object = array.getJSONObject(i);
                double lat = object.getDouble("loc_y");
                double lng = object.getDouble("loc_x");
                LatLng ll = new LatLng(lat, lng);
                UserBean userBean = JSON.parseObject(object.toString(),
                        UserBean.class);
                ClusterItems.add(new MyItem(ll, userBean));
            }
            return ClusterItems;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ClusterItems;

    }

    /**
     * A cluster entry pairing a map point with the driver it stands for; the cluster manager reads
     * its position and icon.
     */
    public class MyItem implements ClusterItem {

        // 坐标点
        LatLng mPosition;
        // 对应的司机
        UserBean mUserBean;

        public MyItem() {
        }

        public MyItem(LatLng position) {
            mPosition = position;
        }

        public MyItem(LatLng position, UserBean userBean) {
            mPosition = position;
            mUserBean = userBean;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public BitmapDescriptor getBitmapDescriptor() {
            // Returns no icon once the map or fragment is gone; getActivity() returning null here
            // throws.
            if (mBaiduMap == null || isDestroy
                    || getActivity().isFinishing()
                    || mActivity == null) {
                return null;
            }
            BitmapDescriptor bd = null;
            // The logged-in driver, matched by account without regard to case, gets icon_gcoding;
            // everyone else, including items with a blank account, gets driver_logo.
            if (mUserBean != null && !StringUtil.isBlank(mUserBean.getAccount()) &&
                    !StringUtil.isBlank(account) &&
                    mUserBean.getAccount().equalsIgnoreCase(account)) {
                bd = BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_gcoding);
            }else{
                bd = BitmapDescriptorFactory
                        .fromResource(R.drawable.driver_logo);
            }
            return bd;
        }
    }

    //展示合作公司定义
    String getCoocompanyJson = "";
    /**
     * Company markers on the map; also the lock that addCoocompany, showCoocompany and
     * hideCoocompany hold while they touch it.
     */
    List<Marker> getCoocompanyMarker = new ArrayList<Marker>();
    /**
     * Options for every company marker built so far; when non-empty, addCoocompany re-adds these
     * instead of parsing JSON.
     */
    List<OverlayOptions> getCoocompanyOverlayOptions = new ArrayList<OverlayOptions>();
    List<MyCoocompanyItem> ClusterCoocompanyItems = new ArrayList<MyCoocompanyItem>();

    /**
     * On a worker thread, adds company markers to the map when both JSON and map exist. If options
     * were built before, for example before onStop cleared the map, those same options are
     * re-added and the marker list is rebuilt. In that case newly fetched JSON is not parsed
     * again. Otherwise the JSON is parsed and each company gets a "GuCoocompany" marker.
     */
    private void addCoocompany() {

        final Handler h2x = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (!isDestroy
                        && msg.what == 99) {

                    Object bd = msg.obj;

                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                super.run();

                if (!StringUtil.isBlank(getCoocompanyJson)){
                    if(mBaiduMap!=null){

                        try {
                            OverlayOptions coocompanymMarkerOptions;
                            BitmapDescriptor bd = BitmapDescriptorFactory
                                    .fromResource(R.drawable.coocompany);

                            // Holding the lock keeps show and hide from walking the list while it
                            // is emptied and refilled.
                            synchronized (getCoocompanyMarker){

                                if(getCoocompanyOverlayOptions!=null && getCoocompanyOverlayOptions.size()>0){

                                    getCoocompanyMarker.clear();
                                    for (OverlayOptions overlayOptions : getCoocompanyOverlayOptions) {
                                        Marker mMarker = (Marker) mBaiduMap
                                                .addOverlay(overlayOptions);
                                        getCoocompanyMarker.add(mMarker);
                                    }
                                }else{

                                    com.alibaba.fastjson.JSONArray jarray = JSON
                                            .parseArray(getCoocompanyJson);

                                    for (int i = 0; i < jarray.size(); i++) {
                                        JSONObject object = jarray
                                                .getJSONObject(i);

                                        GuCoocompany guCoocompany = JSON.parseObject(jarray
                                                .getString(i),GuCoocompany.class);
                                        // Companies use lat and lng fields, unlike drivers' loc_y
                                        // and loc_x; a missing field throws and stops the loop,
                                        // keeping the markers already added.
                                        double lat = object.getDouble("lat");
                                        double lng = object.getDouble("lng");
                                        LatLng latLng = new LatLng(lat, lng);

                                        Bundle bundle = new Bundle();
                                        // The raw entry goes under "data" and the parsed company
                                        // under "gucoocompany"; the marker click handler reads the
                                        // latter for its label.
                                        bundle.putSerializable("data", object);
                                        bundle.putSerializable("gucoocompany", guCoocompany);

                                        coocompanymMarkerOptions = new MarkerOptions()
                                                .position(latLng)
                                                .icon(bd)
                                                .title("GuCoocompany")
                                                .extraInfo(bundle)
                                                .zIndex(9).draggable(true);

                                        getCoocompanyOverlayOptions.add(coocompanymMarkerOptions);

                                        Marker mMarker = (Marker) mBaiduMap
                                                .addOverlay(coocompanymMarkerOptions);
                                        getCoocompanyMarker.add(mMarker);

                                        // Posts message 99 with each marker's options to h2x.
                                        Message msgm = h2x.obtainMessage();
                                        msgm.what = 99;
                                        msgm.obj = coocompanymMarkerOptions;
                                        h2x.sendMessage(msgm);
                                    }

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Without JSON, for example after onStop, it fetches; getCoocompany's success then adds the
     * markers as visible. With JSON it makes every tracked company marker visible on a worker
     * thread, under the list's lock.
     */
    private void showCoocompany() {
        if (StringUtil.isEmpty(getCoocompanyJson)) {
            getCoocompany(driverid, loc_x, loc_y);
        } else {
            final Handler h3x = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (!isDestroy
                            && msg.what == 98) {

                        Object bd = msg.obj;

                    }
                }
            };

            new Thread() {
                @Override
                public void run() {
                    super.run();

                    if (!StringUtil.isBlank(getCoocompanyJson)){

                        try {
                            synchronized (getCoocompanyMarker){

                                for (Marker marker : getCoocompanyMarker) {
                                    marker.setVisible(true);
                                    Message msgx = h3x.obtainMessage();
                                    msgx.what = 98;
                                    msgx.obj = marker;
                                    h3x.sendMessage(msgx);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Hides every tracked company marker on a worker thread under the list's lock; when no company
     * JSON is held nothing is hidden.
     */
    private void hideCoocompany() {
        final Handler h3x = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (!isDestroy
                        && msg.what == 98) {

                    Object bd = msg.obj;

                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                super.run();

                if (!StringUtil.isBlank(getCoocompanyJson)){
                    try {
                        synchronized (getCoocompanyMarker){

                            for (Marker marker : getCoocompanyMarker) {
                                marker.setVisible(false);
                                Message msgx = h3x.obtainMessage();
                                msgx.what = 98;
                                msgx.obj = marker;
                                h3x.sendMessage(msgx);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }

    List<Marker> ClusterCoocompanyMarkers = new ArrayList<Marker>();

    /**
     * Parses companies using lat and lng and keeps the parsed GuCoocompany with each point. On
     * malformed JSON it returns those parsed before the failure. It also replaces the
     * ClusterCoocompanyItems field.
     */
    private List<MyCoocompanyItem> getCoocompanyItems(String json) {
        ClusterCoocompanyItems = new ArrayList<MyCoocompanyItem>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                org.json.JSONObject object = array.getJSONObject(i);
                double lat = object.getDouble("lat");
                double lng = object.getDouble("lng");
                LatLng ll = new LatLng(lat, lng);
                GuCoocompany guCoocompany = JSON.parseObject(object.toString(),
                        GuCoocompany.class);
                ClusterCoocompanyItems.add(new MyCoocompanyItem(ll, guCoocompany));
            }
            return ClusterCoocompanyItems;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ClusterCoocompanyItems;

    }

    ClusterManager mCoocompanyClusterManager = null;

    /**
     * Same flow as addCluster, but for partner companies. Message 111 carries the list, and the
     * cluster manager is created once and cleared before each load. Its markers' clicks reach it
     * through the listener set in setViews.
     */
    private void addCoocompanyCluster() {

        // Unlike addCluster this does not check mBaiduMap or mActivity before creating the
        // manager.
        if (!isDestroy
                && !getActivity().isFinishing()) {

            if (mCoocompanyClusterManager == null) {
                // 点聚合
                mCoocompanyClusterManager = new ClusterManager<MyCoocompanyItem>(
                        mActivity, mBaiduMap);
            }
            // 清空上次聚合物品
            mCoocompanyClusterManager.clearItems();
            final Handler h = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (!isDestroy
                            && msg.what == 111 && mBaiduMap != null
                            && msg.obj != null) {
                        List<MyCoocompanyItem> items = (List<MyCoocompanyItem>) msg.obj;
                        mCoocompanyClusterManager.addItems(items);
                        // This is a single-listener setter, so it replaces the driver cluster
                        // manager as the map's status listener.
                        mBaiduMap.setOnMapStatusChangeListener(mCoocompanyClusterManager);
                        mCoocompanyClusterManager
                                .setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyCoocompanyItem>() {
                                    @Override
                                    public boolean onClusterClick(Cluster<MyCoocompanyItem> cluster) {
                                        Toast.makeText(mActivity, "有"
                                                + cluster.getSize()
                                                + "个点", Toast.LENGTH_SHORT).show();
                                        return false;
                                    }
                                });
                        mCoocompanyClusterManager
                                .setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyCoocompanyItem>() {
                                    @Override
                                    public boolean onClusterItemClick(MyCoocompanyItem item) {
                                        // A company with an account shows it as a toast; otherwise
                                        // a generic toast appears. false leaves the default
                                        // handling in place.
                                        if (item.mGuCoocompany != null && !StringUtil.isBlank(item.mGuCoocompany.getAccount()) ){
                                            Toast.makeText(
                                                    mActivity,
                                                    item.mGuCoocompany.getAccount(),
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        } else {
                                            Toast.makeText(
                                                    mActivity,
                                                    "点击单个Item",
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                        return false;
                                    }
                                });
                    }
                }

            };
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    ClusterCoocompanyItems = getCoocompanyItems(getCoocompanyJson);
                    Message msgm = h.obtainMessage();
                    msgm.what = 111;
                    msgm.obj = ClusterCoocompanyItems;
                    h.sendMessage(msgm);

                }
            }.start();
        }
    }


    /**
     * A cluster entry pairing a map point with its partner company.
     */
    public class MyCoocompanyItem implements ClusterItem {

        // 坐标点
        LatLng mPosition;
        // 对应的合作公司
        GuCoocompany mGuCoocompany;

        public MyCoocompanyItem() {
        }

        public MyCoocompanyItem(LatLng position) {
            mPosition = position;
        }

        public MyCoocompanyItem(LatLng position, GuCoocompany guCoocompany) {
            mPosition = position;
            mGuCoocompany = guCoocompany;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public BitmapDescriptor getBitmapDescriptor() {
            // No icon once the map or fragment is gone.
            if (mBaiduMap == null || isDestroy
                    || mActivity == null) {
                return null;
            }
            BitmapDescriptor bd = null;
            // Both branches pick the coocompany drawable, so every company item shares one icon.
            if (mGuCoocompany != null && !StringUtil.isBlank(mGuCoocompany.getAccount()) ) {
                bd = BitmapDescriptorFactory
                        .fromResource(R.drawable.coocompany);
            }else{
                bd = BitmapDescriptorFactory
                        .fromResource(R.drawable.coocompany);
            }
            return bd;
        }
    }

    /**
     * Same request as getOnlineDriver plus work_status=1. A reply with status "1" goes to
     * initOverlay_1; any other status is ignored without a toast.
     */
    private void getOnlineDriver_1(String driver_id,
                                 String departure_x,
                                 String departure_y) {

        RequestParams params = new RequestParams();
        params.put("driver_id", driver_id);
        params.put("departure_x", departure_x);
        params.put("departure_y", departure_y);
        params.put("work_status", "1");

        ZenveDexHelper.get("Servicepersonnel/getOnlineDriver", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i(TAG, "getOnlineDriver：" + result);

                        if (notext1 != null) {
                            notext1.dismiss();
                        }

                        if (!StringUtil.isBlank(result)) {
                            UserBean userBean1 = null;
                            JSONObject jo = null;
                            try {
                                userBean1 = JSON.parseObject(result,
                                        UserBean.class);
                                jo = JSON.parseObject(result);
                            } catch (Exception e) {
                            }
                            if (userBean1 != null) {
                                // The message is read but not used; no toast is shown on this
                                // path.
                                userBean1.getMsg();
                                if (userBean1.getStatus()
                                        .equals("1")) {
                                    if (jo != null) {
                                        String str = jo.getJSONArray("data")
                                                .toString();
                                        if (!StringUtil.isBlank(str)) {
                                            try {
                                                initOverlay_1(str);
                                            } catch (Exception e) {
                                            }
                                        }
                                    }

                                }
                            }
                        }
                        super.onSuccess(result);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String errorMsg) {
                        Log.i(TAG, "onFailure()" + errorMsg);
                        if (notext1 != null) {
                            notext1.dismiss();
                        }
                    }
                });
    }

    /**
     * 百度地图显示所有的Marker
     *
     * @param indent
     */
    public void initOverlay_1(String indent) {

        if (StringUtil.isBlank(indent) || mBaiduMap == null) {
            return;
        }

        if (list != null && list.size() > 0) {
            list.clear();
        }
        list = JSON.parseArray(indent, Person.class);

        if (listUserBean != null && listUserBean.size() > 0) {
            listUserBean.clear();
        }
        listUserBean = JSON.parseArray(indent, UserBean.class);
        listUserBean = StringUtil.removeDuplicate(listUserBean);

        OverlayOptions oo;
        Marker mMarker;

        // One descriptor is shared by all markers in this call, since every one uses the same
        // icon.
        BitmapDescriptor bd = BitmapDescriptorFactory
                .fromResource(R.drawable.mang);

        for (int i = 0; i < list.size(); i++) {
            final UserBean bean = listUserBean.get(i);
            final LatLng ll = new LatLng(Double.parseDouble(bean.getLoc_y()),
                    Double.parseDouble(bean.getLoc_x()));

            // 添加自定义图标

            Bundle bundle = new Bundle();
            // The same bean goes under two keys; the click handler in setViews reads "driver".
            bundle.putSerializable("data", bean);
            bundle.putSerializable("driver", bean);
            oo = new MarkerOptions().position(ll).icon(bd)
                    .title("driver1").extraInfo(bundle).zIndex(9).draggable(true);
            mMarker = (Marker) mBaiduMap.addOverlay(oo);
            listMarker.add(mMarker);

        }
    }

    /**
     * 删除覆盖物
     */
    public void removeOverlay_1() {

        // The list is static and may have been replaced elsewhere, so it is recreated rather than
        // assumed.
        if (listMarker == null) {
            listMarker = new ArrayList<Marker>();
        }
        for (Marker marker : listMarker) {
            marker.remove();
        }
        listMarker.clear();
    }

    /**
     * 百度地图显示所有的Marker
     *
     * @param indent
     */
    public void initOverlay_122222222(String indent) {

        if (StringUtil.isBlank(indent) || mBaiduMap == null) {
            return;
        }

        if (list != null && list.size() > 0) {
            list.clear();
        }
        list = JSON.parseArray(indent, Person.class);

        if (listUserBean != null && listUserBean.size() > 0) {
            listUserBean.clear();
        }
        listUserBean = JSON.parseArray(indent, UserBean.class);
        listUserBean = StringUtil.removeDuplicate(listUserBean);

        for (int i = 0; i < list.size(); i++) {
            final UserBean bean = listUserBean.get(i);
            final LatLng ll = new LatLng(Double.parseDouble(bean.getLoc_y()),
                    Double.parseDouble(bean.getLoc_x()));

            // 添加自定义图标

            final View popView = LayoutInflater.from(getMyActivity()).inflate(
                    R.layout.person_driver, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-2, -2);
            popView.setLayoutParams(params);

            LinearLayout ll_lootindent = (LinearLayout) popView
                    .findViewById(R.id.ll_lootindent);
            ImageView iv_task = (ImageView) popView.findViewById(R.id.iv_task);
            ImageView iv_task2 = (ImageView) popView
                    .findViewById(R.id.iv_task2);
            ImageView iv_angel = (ImageView) popView
                    .findViewById(R.id.iv_angel);
            ImageView photoIV = (ImageView) popView
                    .findViewById(R.id.photoIV);
            TextView tvAddress = (TextView) popView.findViewById(R.id.tv_number);
            TextView tvNeeddriver = (TextView) popView.findViewById(R.id.tv_name);
            TextView tv_juli = (TextView) popView.findViewById(R.id.tv_juli);
            if (Enum_WorkStatus.getIndex(bean.getWork_status()).equals("0")) {
                ll_lootindent.setBackgroundResource(R.drawable.logo_mapk);
            } else {
                ll_lootindent.setBackgroundResource(R.drawable.logo_mapk2);
            }
            // Same cut as in initOverlay: "56.78" shows as "56" and blank shows as "0".
            String dis = bean.getDistance();
            if (!StringUtil.isBlank(dis)) {
                int pos = dis.indexOf(".");
                if (pos > 0) {
                    dis = dis.substring(0, pos);
                }
            } else {
                dis = "0";
            }
            tv_juli.setText(dis);
            tvAddress.setText(bean.getAccount());
            tvNeeddriver.setText(bean.getName());

            if (!(StringUtil.isBlank(bean.getHuangguantime()))
                    && !(bean.getHuangguantime().equals("0"))) {
                iv_angel.setVisibility(View.VISIBLE);
            } else {
                iv_angel.setVisibility(View.GONE);
            }
            // iv_task
            if (!(StringUtil.isBlank(bean.getIsjointask()))
                    && !(bean.getIsjointask().equals("0"))) {
                iv_task.setVisibility(View.VISIBLE);
            } else {
                iv_task.setVisibility(View.GONE);
            }
            if (!(StringUtil.isBlank(bean.getTask_sum_first()))
                    && !(bean.getTask_sum_first().equals("0"))) {
                iv_task2.setVisibility(View.VISIBLE);
            } else {
                iv_task2.setVisibility(View.GONE);
            }
            if (!(StringUtil.isBlank(bean.getTask_sum_second()))
                    && !(bean.getTask_sum_second().equals("0"))) {
                iv_task.setVisibility(View.VISIBLE);

            } else {
                iv_task.setVisibility(View.GONE);
            }
            String imgUrl = ZenveDexHelper.IMAGE_URL + bean.getPhoto();
            imageLoader.displayImage(imgUrl, photoIV, ZenveDexApplication
                            .getDisplayImageOptions(),
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri,
                                                     View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                                    View view, FailReason failReason) {
                            // 添加自定义图标
                            Bundle b = new Bundle();
                            // Stored under "Drivers" in the marker's extras, the same key
                            // initOverlay uses.
                            b.putSerializable("Drivers", bean);
                            BitmapDescriptor bd = BitmapDescriptorFactory
                                    .fromView(popView);
                            try {
                                if (mBaiduMap != null) {
                                    OverlayOptions oo = new MarkerOptions().
                                            position(ll).
                                            icon(bd).
                                            title(bean.getAccount()).
                                            zIndex(9).
                                            draggable(true).
                                            extraInfo(b);
                                    Marker marker = (Marker) mBaiduMap.addOverlay(oo);
                                }
                            } catch (Exception e) {
                                CrashHandler.uncaughtException2Task("error", "Fragment_driver_map initOverlay", StringUtil.getExceptionInfo(e) + "  activity=" + TAG, "", "", "", "");
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            // 添加自定义图标
                            Bundle b = new Bundle();
                            b.putSerializable("Drivers", bean);
                            BitmapDescriptor bd = BitmapDescriptorFactory
                                    .fromView(popView);
                            try {
                                if (mBaiduMap != null) {
                                    OverlayOptions oo = new MarkerOptions().
                                            position(ll).
                                            icon(bd).
                                            title(bean.getAccount()).
                                            zIndex(9).
                                            draggable(true).
                                            extraInfo(b);
                                    Marker marker = (Marker) mBaiduMap.addOverlay(oo);
                                }
                            } catch (Exception e) {
                                CrashHandler.uncaughtException2Task("error", "Fragment_driver_map initOverlay", StringUtil.getExceptionInfo(e) + "  activity=" + TAG, "", "", "", "");
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                                       View view) {

                        }
                    });

        }
    }

}
