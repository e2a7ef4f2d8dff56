/*
 * Shows nearby drivers either as bitmap markers on a Baidu map or as a scrollable list, switching
 * between the two with the left and right header buttons. initMap starts a location client whose
 * fixes update a shared locData and the own-location overlay; the first fix, or one after a manual
 * request, recenters the map and asks initMapData for a map load. LoadMapTask and
 * LoadDriverListTask send the same driver query with the lng and lat read from shared preferences
 * in onCreate, not the live fix. The map task keeps only drivers with both coordinates and draws
 * them through init, while the list task binds the full list to MapAdapter, whose rows open
 * CommentActivity. Both tasks share the progress dialog, the driverBeans list and the isLoad flag.
 */
package com.synetro.driver.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKOLSearchRecord;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MKOfflineMapListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zenvedex.ZenveDexApplication;
import com.synetro.driver.R;
import com.zenvedex.driver.SystemException;
import com.synetro.driver.bean.DriverListBean;
import com.zenvedex.bean.LocInfo;
import com.synetro.driver.help.ZenveDexHelper;
import com.zenvedex.imagecache.ImageCache;
import com.zenvedex.imagecache.ImageFetcher;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.NetUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainMapActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = "MainMapActivity";
    /**
     * Read once from shared preferences in onCreate and sent as strings with both driver queries;
     * location fixes update locData, never these two fields.
     */
    private float lng, lat;// 经度，纬度
    /**
     * Replaced by whichever load task finished last: the map task stores only drivers with both
     * coordinates, the list task the whole parsed list. onItemClick checks it for null before
     * touching the adapter.
     */
    private List<DriverListBean> driverBeans;
    private MapAdapter mapAdapter;
    private Button btnLeft, btnRight;
    private RelativeLayout llMap;
    private RatingBar ratingBar;
    private TextView tvTitle;
    private ProgressDialog pd;
    private MyListView lvMapList;
    private BDLocation bdLocation;
    /**
     * Set true only when LoadDriverListTask starts and cleared when either task finishes.
     * initMapData skips a map load while it is true, so a running list load blocks map loads but a
     * map load does not block list loads.
     */
    boolean isLoad = false;
    /**
     * Built in loadInitImage and used by MapAdapter rows to load driver photos.
     */
    private ImageFetcher mSmallImageFetcher;
    /**
     * Target size of row photos in pixels: 60 times the screen density, e.g. 90 by 90 at density
     * 1.5.
     */
    private int smallWidth, smallHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // findView runs before initMap and loadInitImage, and initMap needs the content view in
        // place because it looks up the map view and starts the location client. The button state
        // starts at LOC, so the first press of the location button requests a fix.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);
        findView();
        initMap();
        loadInitImage();
        lng = SharedPrefUtil.getLng(this);
        lat = SharedPrefUtil.getLat(this);
        ((ZenveDexApplication) getApplicationContext()).addActivity(this);
        mCurBtnType = E_BUTTON_TYPE.LOC;
    }

    public void findView() {
        // The header buttons switch between list and map mode; both go to onClick in this
        // activity.
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);
        lvMapList = (MyListView) findViewById(R.id.lvMapList);
        lvMapList.setOnItemClickListener(this);
        llMap = (RelativeLayout) findViewById(R.id.llMap);
        // The map container starts visible and the list hidden, the same state the right button
        // sets in onClick.
        llMap.setVisibility(View.VISIBLE);// 地图
        llMap.setOnClickListener(this);
        lvMapList.setVisibility(View.GONE);// 列表
    }

    public void fillData() {
        // Used for list mode only. With a network it shows the shared progress dialog and starts
        // LoadDriverListTask, which dismisses it; without one it toasts and loads nothing, leaving
        // the previous adapter in place.
        if (NetUtil.checkNet(this)) {
            // The dialog is created once and reused by both tasks, so its message is whichever the
            // first creator set.
            if (pd == null) {
                pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.loading));
            }
            pd.show();
            new LoadDriverListTask().execute();
        } else {
            Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /*************************** baidu map *************************************************************************/

    LocationClient mLocClient;
    /**
     * One LocationData instance, updated in place by every fix and read by the location overlay
     * and its tap popup.
     */
    LocationData locData = null;
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Own-location layer added to the map in initMap; its tap shows the "我的位置" popup.
     */
    locationOverlay myLocationOverlay = null;
    // 弹出泡泡图层，浏览节点时使用
    private PopupOverlay pop = null;
    private TextView popupText = null;// 泡泡view
    private View viewCache = null;

    // 地图相关
    MyLocationMapView mMapView = null; // 地图View
    private MapController mMapController = null;
    RadioGroup.OnCheckedChangeListener radioButtonListener = null;
    Button requestLocButton = null;
    /**
     * Set by requestLocClick and cleared by the next fix after it recenters the map.
     */
    boolean isRequest = false;// 是否手动触发请求定位
    /**
     * True until the first non-null fix has been handled, so only that fix, or a requested one,
     * recenters and reloads.
     */
    boolean isFirstLoc = true;// 是否首次定位

    /**
     * States of the location button as cycled by btnClickListener: a press in LOC requests a fix,
     * and the recentering fix moves to FOLLOW; a press in FOLLOW switches the overlay to compass
     * mode and moves to COMPASS; a press in COMPASS switches back to normal mode and LOC.
     */
    private enum E_BUTTON_TYPE {
        LOC, COMPASS, FOLLOW
    }

    /**
     * Driver marker overlay, rebuilt by init each time the map data loads; the previous one is
     * removed from the map first.
     */
    private MyOverlay mOverlay = null;// 覆盖物

    private ArrayList<OverlayItem> mItems = null;
    /**
     * Scratch views reused while building each driver marker; after init, popView holds the last
     * view inflated.
     */
    private View popupInfo = null, popupInfo1 = null, popView = null; // 点的不同状态
    private Button button = null;
    private OverlayItem mCurItem = null;
    private TextView popupText1 = null;
    /**
     * Created only by initOverlay; MyOverlay's map tap checks it for null before hiding it.
     */
    private PopupOverlay pop1 = null;

    private E_BUTTON_TYPE mCurBtnType;

    private void initMap() {
        // The location button goes to btnClickListener, not to onClick, so its action depends on
        // mCurBtnType.
        requestLocButton = (Button) findViewById(R.id.btnLocation);
        requestLocButton.setOnClickListener(btnClickListener);
        mMapView = (MyLocationMapView) findViewById(R.id.bmapView);
        mMapController = mMapView.getController();
        // Starts at zoom level 16 with clicks and built-in zoom controls enabled.
        mMapView.getController().setZoom(16);// 设置地图缩放
        // 设置启用内置的缩放控件
        mMapView.getController().enableClick(true);
        mMapView.setBuiltInZoomControls(true);
        // 创建泡泡
        createPaopao();

        // 开启定位图层
        mLocClient = new LocationClient(getApplicationContext());
        // Created before the overlay is set up so setData below and every later fix share the same
        // instance.
        locData = new LocationData();
        // 注册定位事件监听
        mLocClient.registerLocationListener(myListener);
        // Fixes use GPS and bd09ll coordinates, the system the map's GeoPoints are built in, and
        // repeat every 30000 ms; each one reaches myListener.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(30000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        // 定位图层初始化
        myLocationOverlay = new locationOverlay(mMapView);
        // 设置定位数据
        myLocationOverlay.setData(locData);
        // 添加定位图层
        mMapView.getOverlays().add(myLocationOverlay);
        // Compass is enabled on the overlay, and the location button later switches its location
        // mode between NORMAL and COMPASS.
        myLocationOverlay.enableCompass();
        // 修改定位数据后刷新图层生效
        mMapView.refresh();

    }

    // 定位SDK监听函数
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored, leaving locData and both flags unchanged.
            if (location == null)
                return;
            // Copies the fix into the shared locData so the overlay and its tap popup always show
            // the newest position.
            locData.latitude = location.getLatitude();
            locData.longitude = location.getLongitude();
            // 如果不显示定位精度圈，将accuracy赋值为0即可
            locData.accuracy = location.getRadius();
            // 此处可以设置 locData的方向信息, 如果定位 SDK 未返回方向信息，用户可以自己实现罗盘功能添加方向信息。
            locData.direction = location.getDerect();
            // 更新定位数据
            myLocationOverlay.setData(locData);
            // 更新图层数据执行刷新后生效
            mMapView.refresh();
            // 是否首次定位或点击定位按钮后，移动到定位点
            if (isRequest || isFirstLoc) {
                // 移动地图到定位点
                Log.d("LocationOverlay", "receive location, animate to it");
                // GeoPoint takes integer microdegrees: latitude 39.915 becomes 39915000. The cast
                // truncates toward zero.
                mMapController.animateTo(new GeoPoint(
                        (int) (locData.latitude * 1e6),
                        (int) (locData.longitude * 1e6)));
                isRequest = false;
                // FOLLOW means the next button press switches to compass mode rather than
                // requesting another fix.
                mCurBtnType = E_BUTTON_TYPE.FOLLOW;
                // The reload sends the stored lng and lat, not this fix, and is skipped while a
                // list load is running.
                initMapData();
            }
            // 首次定位完成
            isFirstLoc = false;
        }

        /**
         * POI results are ignored.
         */
        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    // 定位图层，点击时弹出“我的位置”泡泡
    public class locationOverlay extends MyLocationOverlay {
        public locationOverlay(MapView mapView) {
            super(mapView);
        }

        /**
         * Tapping the own-location marker reuses the shared popupText view from createPaopao,
         * renders it to a bitmap and shows it at the current locData point, with the final
         * argument passed to showPopup as is. Returning true marks the tap handled.
         */
        @Override
        protected boolean dispatchTap() {
            popupText.setBackgroundResource(R.drawable.ic_location_bg);
            popupText.setText("我的位置");
            pop.showPopup(BMapUtil.getBitmapFromView(popupText),
                    new GeoPoint((int) (locData.latitude * 1e6),
                            (int) (locData.longitude * 1e6)), 8);
            return true;
        }
    }

    /**
     * POI overlay whose constructor stores the given string and passes only the activity and map
     * view to PoiOverlay.
     */
    class MyPoiOverlay extends PoiOverlay {
        String tString;

        public MyPoiOverlay(Activity activity, MapView mapView,
                            String driverListBeans, GeoPoint g, Drawable drawable) {
            super(activity, mapView);
            tString = driverListBeans;
        }

        /**
         * Shows the tapped POI's name in a toast and reports the tap handled.
         */
        @Override
        protected boolean onTap(int index) {
            Toast.makeText(MainMapActivity.this, getPoi(index).name,
                    Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    // 创建泡泡
    public void createPaopao() {
        // Inflated without a parent; only its textcache view is used, rendered to a bitmap each
        // time the popup is shown.
        viewCache = getLayoutInflater().inflate(R.layout.custom_text_view, null);
        popupText = (TextView) viewCache.findViewById(R.id.textcache);

        // 泡泡点击响应回调
        PopupClickListener popListener = new PopupClickListener() {
            // Taps on the popup are only logged.
            @Override
            public void onClickedPopup(int index) {
                Log.v("click", "clickapoapo");
            }
        };
        // 创建一个popupoverlay
        pop = new PopupOverlay(mMapView, popListener);
        // Also published through MyLocationMapView's static pop field.
        MyLocationMapView.pop = pop;
    }

    /*************************** 百度离线地图 *****************************************************************************/
    MKOfflineMap mOffline = null;

    /**
     * Starts offline map downloads for the city in the stored LocInfo. An existing download record
     * matching that city is restarted when incomplete and ends the method; otherwise each matching
     * search result is downloaded. A package scan runs at the end unless an existing record
     * matched.
     */
    public void initBaiduMKOfflineMap() {
        mOffline = new MKOfflineMap();
        mOffline.init(mMapController, new MKOfflineMapListener() {
            @Override
            public void onGetOfflineMapState(int type, int state) {
                switch (type) {
                    // Case 0 is handled as a new offline package, as its log text says; state is
                    // passed to getUpdateInfo to fetch its progress record.
                    case 0:
                        // 有新离线地图安装
                        Log.d("OfflineDemo", "MKOfflineMap.TYPE_NEW_OFFLINE "
                                + state);
                        MKOLUpdateElement update = mOffline.getUpdateInfo(state);
                        if (update != null) {
                            // At ratio 100 the download is complete and scan() is called; smaller
                            // ratios are only logged.
                            if (update.ratio == 100) {
                                mOffline.scan();
                            }
                            Log.d("OfflineDemo", "MKOfflineMap.TYPE_NEW_OFFLINE "
                                    + String.format("%s : %d%%", update.cityName,
                                    update.ratio));
                            System.out.println("MKOfflineMap.TYPE_NEW_OFFLINE "
                                    + String.format("%s : %d%%", update.cityName,
                                    update.ratio));
                        }
                        break;
                    case 4:
                        // 版本更新提示
                        Log.d("OfflineDemo",
                                String.format("MKOfflineMap.TYPE_VER_UPDATE "
                                        + state));
                        System.out
                                .println("MKOfflineMap.TYPE_VER_UPDATE "
                                        + String.format("new offlinemap ver"
                                        + state));
                        break;
                    case 6:
                        Log.d("OfflineDemo",
                                String.format("MKOfflineMap.TYPE_NEW_OFFLINE num:%d",
                                        state));
                        break;
                    default:
                        break;
                }
            }

        });
        LocInfo mLocInfo = SharedPrefUtil.getLocInfo(this);
        /** 查出仍没下载完或未下载的 **/
        ArrayList<MKOLUpdateElement> mAllUpdateInfoList = mOffline
                .getAllUpdateInfo();
        MKOLUpdateElement mkolUpdateElement1 = null;
        if (mAllUpdateInfoList != null && mAllUpdateInfoList.size() > 0) {
            for (MKOLUpdateElement item : mAllUpdateInfoList) {
                // A record matches when either city name contains the other, so a shorter stored
                // name still matches a longer record name.
                if (item.cityName.indexOf(mLocInfo.city) > -1
                        || mLocInfo.city.indexOf(item.cityName) > -1) {
                    // A local size that differs from the server size counts as incomplete: the
                    // record is removed and its download started again, while a complete one is
                    // left alone. Either way the first match returns at once, skipping the search
                    // and the scan below.
                    if (item.serversize != item.size) { /** 省份全图或城市完整下载 **/
                        Log.d("OfflineDemo",
                                String.format("mOffline.start" + item.serversize
                                        + "-" + item.size));
                        Log.d("OfflineDemo",
                                String.format("mOffline.start" + item.cityID));
                        mOffline.remove(item.cityID);
                        mOffline.start(item.cityID);
                    }
                    return;
                }
            }
        }
        /** 从城市检索列表 **/
        ArrayList<MKOLSearchRecord> mCityList = mOffline.searchCity(mLocInfo.city);
        if (mCityList != null && mCityList.size() > 0) {
            for (MKOLSearchRecord mkolUpdateElement : mCityList) {
                if (mkolUpdateElement.cityName.indexOf(mLocInfo.city) > -1
                        || mLocInfo.city.indexOf(mkolUpdateElement.cityName) > -1) {
                    Log.d("OfflineDemo",
                            String.format("mOffline.start"
                                    + mkolUpdateElement.cityName
                                    + mkolUpdateElement.size));
                    if (mkolUpdateElement1 == null || mkolUpdateElement.size <= mkolUpdateElement1.serversize) {
                        mOffline.remove(mkolUpdateElement.cityID);
                        mOffline.start(mkolUpdateElement.cityID);
                    }
                }
            }
        }
        // Scans for installed offline packages and logs how many were found.
        int num = mOffline.scan();
        Log.d("OfflineDemo", String.format("mOffline.scan" + num));

    }

    View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A press in LOC only requests a fix; the state leaves LOC when the recentering fix
            // arrives, not on the press itself.
            switch (mCurBtnType) {
                case LOC:
                    requestLocClick();
                    break;
                case COMPASS:
                    // 设置定位图层配置信息，只有先允许定位图层后设置定位图层配置信息才会生效
                    // 修改为普通态
                    myLocationOverlay
                            .setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
                    mCurBtnType = E_BUTTON_TYPE.LOC;
                    break;
                case FOLLOW:
                    // 修改为罗盘状态
                    myLocationOverlay
                            .setLocationMode(MyLocationOverlay.LocationMode.COMPASS);
                    mCurBtnType = E_BUTTON_TYPE.COMPASS;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 手动触发一次定位请求
     */
    public void requestLocClick() {
        // The flag must be set before the request so the resulting fix recenters the map and
        // reloads drivers.
        isRequest = true;
        mLocClient.requestLocation();
        Toast.makeText(this, "正在定位……", Toast.LENGTH_SHORT).show();
    }

    /**
     * 修改位置图标
     *
     * @param marker
     */
    public void modifyLocationOverlayIcon(Drawable marker) {
        // 当传入marker为null时，使用默认图标绘制
        myLocationOverlay.setMarker(marker);
        // 修改图层，需要刷新MapView生效
        mMapView.refresh();
    }

    /**
     * 对Marker处理点击事件的回调
     */
    public class MyOverlay extends ItemizedOverlay {
        public MyOverlay(Drawable defaultMarker, MapView mapView) {
            super(defaultMarker, mapView);
        }

        /**
         * A tap on a driver marker is consumed with no further action.
         */
        @Override
        public boolean onTap(int index) {
            return true;
        }

        @Override
        public boolean onTap(GeoPoint pt, MapView mMapView) {
            // A tap elsewhere on the map hides pop1 and removes the button view when pop1 exists,
            // then returns false so the map still handles the tap.
            if (pop1 != null) {
                pop1.hidePop();
                mMapView.removeView(button);
            }
            return false;
        }
    }

    /**
     * Loads drivers for map mode in the background and, on success, keeps only those with both
     * coordinates and draws them through init.
     */
    class LoadMapTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If the list task created the dialog first, its message is kept.
            if (pd == null) {
                pd = new ProgressDialog(MainMapActivity.this);
                pd.setMessage("正在查询周围代驾司机，请稍后...");
            }
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            JSONObject result = null;
            // Any exception is reported to analytics and leaves the result null, so onPostExecute
            // takes the failure branch.
            try {
                ZenveDexHelper helper = new ZenveDexHelper();
                result = helper.getMemberDriverList(String.valueOf(lng),
                        String.valueOf(lat), "0", "5");
            } catch (Exception e) {
                MobclickAgent.reportError(MainMapActivity.this,
                        StringUtil.getExceptionInfo(e));
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }
            // A null result only dismisses the dialog; no message is shown.
            if (result != null) {
                try {
                    // Status 1 is success with the drivers under data, status 0 shows the server's
                    // msg, and any other status does nothing. A missing key throws and is reported
                    // below.
                    String result_code = result.getString("status");
                    String msg = result.getString("msg");
                    if (result_code.equals("1")) {
                        List<DriverListBean> mbList = DriverListBean
                                .constractList(result.getJSONArray("data"));
                        // A new list always replaces driverBeans, even when data is empty, so the
                        // map and list clicks see the fresh set.
                        driverBeans = new ArrayList<DriverListBean>();
                        if (mbList != null && mbList.size() > 0) {
                            for (int i = 0; i < mbList.size(); i++) {
                                DriverListBean sBean = mbList.get(i);
                                // Drivers missing either coordinate are dropped: of five drivers
                                // where one has an empty loc_y, four are kept and drawn.
                                if (!StringUtil.isBlank(sBean.getLoc_x())
                                        && !StringUtil.isBlank(sBean.getLoc_y())) {
                                    driverBeans.add(sBean);
                                }
                            }
                        }
                        Log.i("11111111",driverBeans.size() + "");
                        // Rebuilds the markers before the server's message is toasted.
                        init(driverBeans);
                        Toast.makeText(MainMapActivity.this, msg,
                                Toast.LENGTH_LONG).show();
                    } else if (result_code.equals("0")) {
                        Toast.makeText(MainMapActivity.this, msg,
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    MobclickAgent.reportError(MainMapActivity.this,
                            StringUtil.getExceptionInfo(e));
                }
            } else {
                if (pd != null) {
                    pd.dismiss();
                }
            }
            // Cleared on every outcome, including failure.
            isLoad = false;
        }
    }

    /**
     * Rebuilds the marker overlay: drops the previous overlay and last marker view, then for each
     * driver with both coordinates renders a small layout with name, status colour and rating to a
     * bitmap and uses it as that item's marker. Nothing happens for a null list.
     */
    private void init(List<DriverListBean> driverListBeans) {
        if (driverListBeans != null) {
            try {
                if (mMapView != null) {
                    // Removes the view and overlay left by an earlier marker build before new
                    // markers are made.
                    mMapView.removeView(popView);
                    mMapView.getOverlays().remove(mOverlay);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The drawable given here is only the overlay default; every item below gets its own
            // bitmap marker.
            mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.ic_green_bg), mMapView);
            for (int i = 0; i < driverListBeans.size(); ++i) {
                if (!(TextUtils.isEmpty(driverListBeans.get(i).getLoc_x()) || TextUtils.isEmpty(driverListBeans.get(i).getLoc_y()))) {
                    DriverListBean driverListBean = driverListBeans.get(i);
                    // loc_y is read as latitude and loc_x as longitude, both in microdegrees, e.g.
                    // loc_y 31.2 gives 31200000. A non-numeric value throws NumberFormatException
                    // out of init.
                    GeoPoint geoPoint = new GeoPoint((int) (Double.parseDouble(driverListBean.getLoc_y()) * 1E6), (int) (Double.parseDouble(driverListBean.getLoc_x()) * 1E6));

                // A fresh view is inflated for each driver because each one is rendered into its
                // own bitmap.
                popView = super.getLayoutInflater().inflate(
                        R.layout.custom_text_view1, null);
                popupInfo1 = popView.findViewById(R.id.popinfo);
                popupText1 = (TextView) popView.findViewById(R.id.textcache);
                ratingBar = (RatingBar) popView.findViewById(R.id.ratingbar);
                if (driverListBean != null) {
                    // Only the exact status 空闲 gets the green background; any other text,
                    // including an empty one, gets the running background, and a null status
                    // throws.
                    if (driverListBean.getWork_status().equals("空闲")) {
                        popupInfo1.setBackgroundResource(R.drawable.ic_green_bg);
                    } else {
                        popupInfo1.setBackgroundResource(R.drawable.ic_runing_bg);
                    }
                    popupText1.setText(driverListBean.getName());
                    String score = driverListBean.getGrade();
                    // A blank grade shows zero stars; otherwise the grade is parsed as a float,
                    // e.g. 4.5 shows four and a half stars, and non-numeric text throws.
                    if (StringUtil.isBlank(score)) {
                        float rank = Float.parseFloat("0");
                        ratingBar.setRating(rank);
                    } else {
                        float rank = Float.parseFloat(score);
                        ratingBar.setRating(rank);
                    }
                    ratingBar.setFocusable(false);
                    // Indicator mode makes the bar display-only.
                    ratingBar.setIsIndicator(true);
                }
                    // The marker is a static picture of the view; the view itself is not added to
                    // the map.
                    Bitmap bp = BMapUtil.getBitmapFromView(popView);
                    // The driver id goes in as the item title and the snippet is left empty.
                    OverlayItem item = new OverlayItem(geoPoint, driverListBean.getDriver_id(), "");
                    item.setMarker(new BitmapDrawable(bp));
                    mOverlay.addItem(item);
                }
            }

            // The overlay is added back even when no driver qualified, leaving an empty layer on
            // the map.
            try {
                if (mMapView != null) {
                    mMapView.getOverlays().add(mOverlay);
                }
                mMapView.refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Places markers another way: each driver's layout is added to the map view as a child
     * positioned at its point, instead of being drawn as a bitmap. Unlike init, it neither filters
     * blank coordinates nor removes earlier views.
     */
    private void init1(List<DriverListBean> driverListBeans) {
        if (driverListBeans != null) {
            for (int i = 0; i < driverListBeans.size(); i++) {
                DriverListBean driverListBean = driverListBeans.get(i);
                Log.i("2222222222222", driverListBean.getName());
                GeoPoint p1 = new GeoPoint((int) (Double
                        .parseDouble(driverListBean.getLoc_y()) * 1E6),
                        (int) (Double.parseDouble(driverListBean
                                .getLoc_x()) * 1E6));
                MapView.LayoutParams screenLp = new MapView.LayoutParams(
                        MapView.LayoutParams.WRAP_CONTENT,
                        MapView.LayoutParams.WRAP_CONTENT, p1,
                        MapView.LayoutParams.TOP_LEFT);

                popView = super.getLayoutInflater().inflate(
                        R.layout.custom_text_view1, null);
                popupInfo1 = popView.findViewById(R.id.popinfo);
                popupText1 = (TextView) popView.findViewById(R.id.textcache);
                ratingBar = (RatingBar) popView.findViewById(R.id.ratingbar);
                if (driverListBean != null) {
                    if (driverListBean.getWork_status().equals("空闲")) {
                        popupInfo1.setBackgroundResource(R.drawable.ic_green_bg);
                    } else {
                        popupInfo1
                                .setBackgroundResource(R.drawable.ic_runing_bg);
                    }
                    popupText1.setText(driverListBean.getName());
                    String score = driverListBean.getGrade();
                    if (StringUtil.isBlank(score)) {
                        float rank = Float.parseFloat("0");
                        ratingBar.setRating(rank);
                    } else {
                        float rank = Float.parseFloat(score);
                        ratingBar.setRating(rank);
                    }
                    ratingBar.setFocusable(false);
                    ratingBar.setIsIndicator(true);
                    mMapView.addView(popView, screenLp);
                }
            }
        }
    }

    /**
     * Builds a plain-marker overlay from every entry of driverBeans, with the name as title and
     * the driver id as snippet, then creates pop1 with a click listener.
     */
    private void initOverlay(DriverListBean message) {//司机位置

        mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.ic_green_bg_), mMapView);
        for(DriverListBean sb :driverBeans){
            GeoPoint p = new GeoPoint((int) (Double.parseDouble(sb.getLoc_y()) * 1E6),(int) (Double.parseDouble(sb.getLoc_x()) * 1E6));
            OverlayItem item1 = new OverlayItem(p, sb.getName(), sb.getDriver_id());
            mOverlay.addItem(item1);
        }
        mMapView.getOverlays().add(mOverlay);
        mMapView.refresh();
        // 泡泡点击响应回调
        PopupClickListener popListener = new PopupClickListener() {
            @Override
            public void onClickedPopup(int index) {
                if (mCurItem.getTitle().equals("null")
                        || mCurItem.equals("我的位置")) {
                    pop1.hidePop();

                }
            }
        };
        pop1 = new PopupOverlay(mMapView, popListener);
    }

    /**
     * Same query as LoadMapTask, for list mode: on status 1 it keeps the whole parsed list, with
     * no coordinate filtering, and binds a new MapAdapter to the list view.
     */
    class LoadDriverListTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Marks a load in progress, which makes initMapData skip map loads until this task
            // finishes.
            isLoad = true;
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            JSONObject result = null;
            try {
                ZenveDexHelper helper = new ZenveDexHelper();
                result = helper.getMemberDriverList(String.valueOf(lng),
                        String.valueOf(lat), "0", "5");
            } catch (SystemException se) {
                MobclickAgent.reportError(MainMapActivity.this,
                        StringUtil.getExceptionInfo(se));
                result = null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            Log.i(TAG, "查询司机列表：" + result);
            if (pd != null) {
                pd.dismiss();
            }
            if (result != null) {
                try {
                    // Any status other than 1 leaves the previous adapter in place and shows
                    // nothing.
                    if (result.getString("status").equals("1")) {
                        driverBeans = DriverListBean.constractList(result
                                .getJSONArray("data"));
                        mapAdapter = new MapAdapter(MainMapActivity.this,
                                driverBeans);
                        lvMapList.setAdapter(mapAdapter);
                    }
                } catch (Exception e) {
                    MobclickAgent.reportError(MainMapActivity.this,
                            StringUtil.getExceptionInfo(e));
                }
            } else {
                Toast.makeText(MainMapActivity.this, "数据加载失败",
                        Toast.LENGTH_LONG).show();
            }
            isLoad = false;
        }

    }

    /**
     * Adapter over the list it is given, one driver_list_item row per driver, with positions used
     * as ids.
     */
    private class MapAdapter extends BaseAdapter {

        private Context mContext;
        private List<DriverListBean> driverListBeans;

        public MapAdapter(Context mContext,
                          List<DriverListBean> driverListBeans) {
            this.mContext = mContext;
            this.driverListBeans = driverListBeans;
        }

        @Override
        public int getCount() {
            return driverListBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return driverListBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final DriverListBean driverListBean = driverListBeans
                    .get(position);

            final ViewHolder viewHolder;
            // Rows are inflated only when no recycled view is given; a recycled row brings its
            // ViewHolder through its tag, so every field below must be set again for the new
            // position.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.driver_list_item, null);
                viewHolder.tv_driverName = (TextView) convertView
                        .findViewById(R.id.tv_driverName);
                viewHolder.tv_state_free = (TextView) convertView
                        .findViewById(R.id.tv_state_free);
                viewHolder.tv_distance = (TextView) convertView
                        .findViewById(R.id.tv_distance);
                viewHolder.iv_driverImage = (ImageView) convertView
                        .findViewById(R.id.iv_driverImage);

                viewHolder.tv_driverAge = (TextView) convertView
                        .findViewById(R.id.tv_driverAge);
                viewHolder.tv_native = (TextView) convertView
                        .findViewById(R.id.tv_native);
                viewHolder.ratingbar = (RatingBar) convertView
                        .findViewById(R.id.ratingbar);
                viewHolder.tv_distanceNum = (TextView) convertView
                        .findViewById(R.id.tv_distanceNum);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tv_driverName.setText(driverListBean.getName());
            viewHolder.tv_state_free.setText(driverListBean.getWork_status());
            // Driving years and driver times are shown with 年 and 次 appended as unit text.
            viewHolder.tv_driverAge.setText(driverListBean.getDri_years()
                    + "年");
            viewHolder.tv_native.setText(driverListBean.getNative_place());
            viewHolder.tv_distanceNum.setText(driverListBean.getDriver_times()
                    + "次");
            String score = driverListBean.getGrade();
            if (StringUtil.isBlank(score)) {
                float rank = Float.parseFloat("0");
                viewHolder.ratingbar.setRating(rank);
            } else {
                float rank = Float.parseFloat(score);
                viewHolder.ratingbar.setRating(rank);
            }
            viewHolder.ratingbar.setFocusable(false);
            viewHolder.ratingbar.setIsIndicator(true);
            // The photo is requested only when the distance is also present. A row without them
            // shows no distance and the default image.
            viewHolder.tv_distance.setText("");
            viewHolder.iv_driverImage.setImageResource(R.drawable.ic_default);
            // The distance text is parsed as a double and formatted by StringUtil.getDistance;
            // non-numeric text throws.
            if (!StringUtil.isBlank(driverListBean.getDistance())) {
                viewHolder.tv_distance
                        .setText(StringUtil.getDistance(Double
                                .parseDouble(driverListBean.getDistance()))
                                + "");
                if (!StringUtil.isBlank(driverListBean.getPhoto())) {
                    // The photo path is appended to a fixed server base, and the fetcher shows
                    // ic_default until the image arrives.
                    String imgUrl = "http://203.0.113.10/driverapp/"
                            + driverListBean.getPhoto();
                    mSmallImageFetcher.loadImage(imgUrl, viewHolder.iv_driverImage);
                }
            }

            return convertView;
        }

        /**
         * Keeps a row's child views so recycled rows skip findViewById.
         */
        class ViewHolder {
            private TextView tv_driverName, tv_state_free, tv_distance,
                    tv_driverAge, tv_native, tv_distanceNum;
            private ImageView iv_driverImage;
            private RatingBar ratingbar;
        }

    }

    @Override
    protected void onPause() {
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        if (mLocClient != null)
            mLocClient.stop();
        // MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
        mMapView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view saves its own state into the same bundle, and onRestoreInstanceState hands
        // that bundle back to it.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mMapView.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the menu is empty.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft: {// 地图===0列表
                // Switches to list mode, marks the left button selected and reloads the list
                // through fillData on every press.
                btnLeft.setBackgroundResource(R.drawable.ic_left_sel);
                btnRight.setBackgroundResource(R.drawable.ic_right);
                lvMapList.setVisibility(View.VISIBLE);
                llMap.setVisibility(View.GONE);
                fillData();
            }
            break;
            case R.id.btnRight: {// 列表===0地图
                // Switches back to map mode, marks the right button selected and reloads the
                // markers through initMapData.
                btnLeft.setBackgroundResource(R.drawable.ic_left);
                btnRight.setBackgroundResource(R.drawable.ic_right_sel);
                lvMapList.setVisibility(View.GONE);
                llMap.setVisibility(View.VISIBLE);
                if (popView != null) {
                    // Removes the last marker view from the map before the reload rebuilds
                    // markers.
                    mMapView.removeView(popView);
                }
                initMapData();
            }
            break;
        }
    }

    private void initMapData() {
        // Skipped with no message while a list load is running; without a network only a short
        // toast is shown.
        if (!isLoad) {
            if (NetUtil.checkNet(this)) {
                LoadMapTask task = new LoadMapTask();
                task.execute();
            } else {
                Toast.makeText(MainMapActivity.this, R.string.NoSignalException,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // List positions are offset by one from the adapter: position 1 opens its first driver, and
        // the bound admits positions up to getCount().
        if (null != driverBeans && position < (mapAdapter.getCount() + 1)) {
            DriverListBean bean = (DriverListBean) mapAdapter.getItem(position - 1);
            if (null != bean) {
                // CLEAR_TOP reuses an existing CommentActivity in the task and finishes the
                // activities above it; the driver id and grade are passed as extras.
                Intent intent = new Intent(MainMapActivity.this,
                        CommentActivity.class).addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("driver_id", bean.getDriver_id());
                intent.putExtra("grade", bean.getGrade());
                MainMapActivity.this.startActivity(intent);
            }
        }
    }

    /*************************** ImageView加载出来之前最初的图 *****************************************************************************/
    private void loadInitImage() {
        try {
            // Photos use a disk cache named ele4android with the memory cache off and compression
            // quality 60, 60 density-scaled pixels square, no fade-in and ic_default while
            // loading. An exception is printed and skips the rest of the setup.
            ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "ele4android");
            cacheParams.memoryCacheEnabled = false;
            cacheParams.compressQuality = 60;
            smallWidth = (int) (60 * AndroidUtil.getDensity(this));
            smallHeight = (int) (60 * AndroidUtil.getDensity(this));
            mSmallImageFetcher = new ImageFetcher(this, smallWidth, smallHeight);
            mSmallImageFetcher.addImageCache(cacheParams);
            mSmallImageFetcher.setImageFadeIn(false);
            mSmallImageFetcher.setLoadingImage(R.drawable.ic_default);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
