/*
 * Runs a driver's screen for one order, whose id arrives in the launching intent as "order_id". It
 * fetches the order from the server, shows buttons and amounts by service type and status, and
 * moves the order through arrival, start of billing, completion and settlement, with one server
 * request per step. Every successful detail reply replaces orderCenterBean and re-runs showtype,
 * checkOrderStatus and changeMileMoney; while isFirstIn is set, it also starts the five-second
 * progress poll and the route search on the map. A wait clock keeps its elapsed text and last tick
 * time in the "time" preferences, under keys ending in the order id, so waiting continues after
 * the screen is left and reopened. Completion sends orderComplete and then a coupon query (for one
 * service type, an amount request first), whose reply opens a payment screen; a commission request
 * and its success dialog close this screen.
 */
package com.zenvedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.zenvedex.activity.pay.PayOrderPaymentActivity;
import com.zenvedex.activity.pay.PayOrderPaymentCustomerActivity;
import com.zenvedex.bean.Driver_phone;
import com.zenvedex.bean.IncomeBean;
import com.zenvedex.bean.LocInfo;
import com.zenvedex.bean.OrderCenterBean;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.CommomDialog;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.dialog.DialogSuccessActivtiy;
import com.zenvedex.dialog.DialogTextActivity;
import com.zenvedex.dialog.GuideDialog;
import com.zenvedex.enums.Enum_OrderStatus;
import com.zenvedex.enums.Enum_PayMode;
import com.zenvedex.enums.Enum_ServiceType;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.service.OrderLocationUpdateService;
import com.zenvedex.util.CrashHandler;
import com.zenvedex.util.DoubleOperationUtil;
import com.zenvedex.util.DrivingRouteOverlay;
import com.zenvedex.util.GpsUtils;
import com.zenvedex.util.GuideUtil;
import com.zenvedex.util.LocDBHelper;
import com.zenvedex.util.NetUtil;
import com.zenvedex.util.OverlayManager;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The activity itself receives the SMS prompt callbacks (Confirm, Cancel), the settlement dialog
 * button and both search listeners, so those dialogs and searches report back into this instance.
 * It is also the click listener for every control registered in setListeners.
 */
public class CopyOfExecution_Service_Process extends Activity implements
        DialogTextActivity.MyDialoginterface, View.OnClickListener,
        DialogSuccessActivtiy.OnDialogSuccessButtonClickListener,
        OnGetSuggestionResultListener, OnGetPoiSearchResultListener {
    // 显示地图
    MapView mMapView;
    BaiduMap mBaiduMap;
    // 控制定位服务
    LocationClient mLocationClient;
    MyLocationListener mLocationListener;
    private AutoCompleteTextView atv_destination;

    public static final String TAG = "Execution_Service_Process";
    /**
     * A dropdown pick sets this flag and a tap on the field clears it. The delayed POI search
     * scheduled in afterTextChanged checks it when it fires, not when it is posted.
     */
    private boolean isAutoCompleteItemClick = false;

    private View view = null;

    /**
     * Set in onCreate. It is cleared when the order turns out to belong to another driver, and in
     * onDestroy.
     * Other code finishes the screen through it, including OnDialogSuccessButtonClick after
     * settlement.
     */
    public static CopyOfExecution_Service_Process instance = null;
    /**
     * The SMS prompt is built in onCreate and again in each onResume.
     * DialogTextActivity.setMyDialoginterface is static, so Confirm and Cancel reach whichever
     * activity registered last, which is this one after each resume.
     */
    private DialogTextActivity dialogtext1;
    private LinearLayout lly_Break, lly_Navigation, lly_Wait, lly_Service,
            lly_Remarks, lly_Reservation, lly_ChooseContact, lly_buttom,
            lly_waitbuttom, lly_money, lly_pull, lly_choose_and_msg,
            lly_chooseContact, lly_msg;
    private TextView tv_TitleName, tv_Money, tv_CancelOrder, tv_UrgentCall,
            tv_DestinationType, tv_ServiceMileage, tv_WaitTime, tv_TargetType,
            tv_ServiceContent, tv_RemarksContent, tv_ReservationContent,
            tv_Phone, tv_mileageName, tv_moneytype;
    private RelativeLayout rll_top;
    private ImageButton ImBtn_camera;
    private Button btn_Arrive, btn_StartWait, btn_StartService,
            btn_CompleteService, btn_CancelWait;
    /**
     * timeOn replaces timer and mTimerTask2 together, and timeOff and onDestroy cancel them
     * together. A non-null mTimerTask2 means the wait clock is running, which handler1 checks on
     * each tick.
     */
    private Timer timer = new Timer();
    private TimerTask mTimerTask2 = null;
    SharedPreferences sp = null;
    SharedPreferences.Editor ed = null;
    /**
     * Holds the epoch seconds of the latest persisted wait tick, or 0 when not waiting, and is
     * stored under "lStartWaitTime" plus the order id. refreshData takes a non-zero value as a
     * running wait and adds the seconds since then to the stored text.
     */
    long lStartWaitTime = 0;
    /**
     * Stays true until a detail reply has started the progress poll and the route search. onResume
     * sets it again, so the next reply redraws the route.
     */
    private boolean isFirstIn = true;
    /**
     * Fee and tip text last taken from the order or from progress data, "0" until then. Both go to
     * the coupon query and the payment screen, so they hold whatever changeMileMoney or showtype's
     * source wrote last.
     */
    String strPay_fee = "0";
    String strTip = "0";
    /**
     * Holds the raw "data" text of a coupon reply with status 1, which is handed to the payment
     * screen. It stays empty when no coupon reply succeeded.
     */
    private String discount_result = "";
    /**
     * Starts as the intent's "order_id" and is replaced by the server's id on each successful
     * detail reply. It suffixes every per-order preference key, so a change of id carries wait
     * state only through the copy made in that reply.
     */
    private String order_id = "";
    /**
     * driverMembers fills this list and MyAdapter shows it, holding the same list reference. The
     * list is cleared and refilled in place, never replaced.
     */
    public List<Driver_phone> driver_phones = new ArrayList<Driver_phone>();
    /**
     * Latest order parsed from getOrderInfo, null before the first parseable reply. Its fields are
     * strings, parsed with Double.parseDouble or Integer.parseInt where numbers are needed.
     */
    private OrderCenterBean orderCenterBean = null;
    /**
     * Login bean read in onCreate. Its driver id is sent with member requests and compared with
     * the order's driver id on every successful detail reply.
     */
    UserBean uB = null;

    // 目的地联想搜索
    private ArrayAdapter<String> sugAdapter = null;
    /**
     * Both search objects are created in onCreate with this activity as listener and destroyed in
     * onDestroy.
     */
    private SuggestionSearch mSuggestionSearch = null;
    private PoiSearch mPoiSearch = null;
    /**
     * Page number requested by searchButtonProcess. Only goToNextPage changes it, by adding one.
     */
    private int load_Index = 0;
    /**
     * Holds POI results in the same order as the entries onGetPoiResult adds to sugAdapter, so a
     * dropdown position indexes this list. Showing history clears it, which sends onItemClick to
     * the history branch instead.
     */
    private List<PoiInfo> infoList = new ArrayList<PoiInfo>();
    /**
     * The destination picked from the dropdown, 0.0 until a pick is made. Navigation treats a
     * value below 1 as no pick and falls back to the order's arrival point.
     */
    Double lastlat = 0.0, lastlon = 0.0;
    PoiInfo mPoiInfo = null;

    private Boolean isstart = true;
    /**
     * Text of the last picked destination. afterTextChanged starts no search when the field equals
     * it.
     */
    private String address = "first";
    /**
     * The map's maximum zoom level, read once in setMap. setMyLocation zooms to two levels below
     * it.
     */
    float maxZoom = 0.0f;

    // 位置更新时间间隔(单位：s)
    int time = 6;

    /**
     * Codes that handler1 reads from msg.arg1, not msg.what: one wait tick, wait stopped, and
     * progress data arrived. A further code, 1111, is posted by a tap on the destination field.
     */
    private final int Handler_Message_cTime = 111;
    private final int Handler_Message_cTime_Off = 112;
    private final int Handler_Message_changeMileMoney = 222;

    /**
     * Created while the activity is constructed on the main thread, so its messages run there. The
     * timer thread and the progress request post to it, keeping view and preference updates off
     * their own threads.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
            case Handler_Message_cTime:
                Log.i(TAG, "Handler_Message_cTime");
                // While the clock runs, each tick moves lStartWaitTime to the current second and
                // stores it with the new text, so the pair reads as elapsed text as of that
                // second. Example: the text is stored as 00:01:40 at second T and the screen is
                // closed; if it reopens at T+20, refreshData adds 20 seconds and shows 00:02:00.
                if (mTimerTask2 != null && !StringUtil.isBlank(order_id)) {
                    lStartWaitTime = System.currentTimeMillis() / 1000;
                    ed.putLong("lStartWaitTime" + order_id, lStartWaitTime);
                    ed.commit();
                }
                cTime = StringUtil.formatDuring(StringUtil.FormatDate(cTime) + 1);
                tv_WaitTime.setText(cTime);
                // The text is written under "time" and under "time" plus the order id.
                // refreshData, StartOrderClear and the detail reply read only the per-order key.
                ed.putString("time", cTime);
                ed.putString("time" + order_id, cTime);
                ed.commit();
                break;
            case Handler_Message_cTime_Off:
                Log.i(TAG, "Handler_Message_cTime_Off");
                // Zeroing the stored start marks the order as not waiting, so refreshData on the
                // next resume calls changeWait(2, false) instead of resuming the clock.
                if (!StringUtil.isBlank(order_id)) {
                    lStartWaitTime = 0;
                    ed.putLong("lStartWaitTime" + order_id, 0);
                    ed.commit();
                }
                break;
            // msg.obj is the progress JSONArray, or null when the reply didn't parse.
            // changeMileMoney falls back to the order's own figures for null, and
            // setMyLocation(false) redraws the driver's icon without moving the camera.
            case Handler_Message_changeMileMoney:
                changeMileMoney(msg.obj);
                setMyLocation(false);
                break;
            case 1111: {
                // 显示历史目的地
                List<LocInfo> list = SharedPrefUtil.getObject(
                        CopyOfExecution_Service_Process.this,
                        "navigation_history_loc", List.class);
                if (list != null && list.size() > 0) {
                    // Clearing infoList matters: onItemClick treats an empty infoList as meaning
                    // the dropdown shows history, and then indexes the stored list by position.
                    if (infoList != null && infoList.size() > 0) {
                        infoList.clear();
                    }
                    // A new adapter replaces the old one. Entries without a latitude are left out;
                    // the others keep their stored order.
                    sugAdapter.clear();
                    sugAdapter = null;
                    sugAdapter = new ArrayAdapter<String>(
                            CopyOfExecution_Service_Process.this,
                            android.R.layout.simple_dropdown_item_1line);
                    for (LocInfo info : list) {
                        if (!StringUtil.isBlank(info.lat)) {
                            Log.i(TAG, info.addr);
                            sugAdapter.add(info.addr);
                        }
                    }
                }
                // Without saved history, the existing adapter is attached again and its dropdown
                // still opens.
                atv_destination.setAdapter(sugAdapter);
                sugAdapter.notifyDataSetChanged();
                Log.i(TAG, "keyWorldsView.isShown():"
                        + atv_destination.isShown());
                atv_destination.showDropDown();
                break;
            }
            default:
                break;
            }
        }
    };

    /**
     * Binds every view field, sets up the map and wires the destination field's three paths.
     * Typing starts a delayed POI search, a dropdown pick moves the map and records history, and a
     * tap shows saved destinations. It must run after setContentView and before any code that
     * touches these fields.
     */
    private void setViews() {
        lly_Break = (LinearLayout) findViewById(R.id.lly_break);
        lly_Navigation = (LinearLayout) findViewById(R.id.lly_navigation);
        lly_Wait = (LinearLayout) findViewById(R.id.lly_wait);
        lly_Service = (LinearLayout) findViewById(R.id.lly_service);
        lly_Remarks = (LinearLayout) findViewById(R.id.lly_remarks);
        lly_Reservation = (LinearLayout) findViewById(R.id.lly_reservation);
        lly_ChooseContact = (LinearLayout) findViewById(R.id.lly_chooseContact);
        lly_buttom = (LinearLayout) findViewById(R.id.lly_buttom);
        lly_waitbuttom = (LinearLayout) findViewById(R.id.lly_waitbuttom);
        lly_money = (LinearLayout) findViewById(R.id.lly_money);
        lly_pull = (LinearLayout) findViewById(R.id.lly_pull);
        lly_choose_and_msg = (LinearLayout) findViewById(R.id.lly_choose_and_msg);
        lly_chooseContact = (LinearLayout) findViewById(R.id.lly_chooseContact);
        lly_msg = (LinearLayout) findViewById(R.id.lly_msg);

        tv_TitleName = (TextView) findViewById(R.id.tv_titleName);
        tv_Money = (TextView) findViewById(R.id.tv_money);
        tv_CancelOrder = (TextView) findViewById(R.id.tv_cancelOrder);
        tv_UrgentCall = (TextView) findViewById(R.id.tv_urgentCall);
        tv_DestinationType = (TextView) findViewById(R.id.tv_destinationType);
        tv_ServiceMileage = (TextView) findViewById(R.id.tv_serviceMileage);
        tv_WaitTime = (TextView) findViewById(R.id.tv_waitTime);
        tv_TargetType = (TextView) findViewById(R.id.tv_targetType);
        tv_ServiceContent = (TextView) findViewById(R.id.tv_serviceContent);
        tv_RemarksContent = (TextView) findViewById(R.id.tv_remarksContent);
        tv_ReservationContent = (TextView) findViewById(R.id.tv_reservationContent);
        tv_mileageName = (TextView) findViewById(R.id.tv_mileageName);
        tv_moneytype = (TextView) findViewById(R.id.tv_moneytype);
        rll_top = (RelativeLayout) findViewById(R.id.rll_top);
        atv_destination = (AutoCompleteTextView) findViewById(R.id.atv_destination);

        ImBtn_camera = (ImageButton) findViewById(R.id.imBtn_camera);

        btn_Arrive = (Button) findViewById(R.id.btn_arrive);
        btn_StartWait = (Button) findViewById(R.id.btn_startWait);
        btn_StartService = (Button) findViewById(R.id.btn_startService);
        btn_CompleteService = (Button) findViewById(R.id.btn_completeService);
        btn_CancelWait = (Button) findViewById(R.id.btn_cancelWait);
        tv_Phone = (TextView) findViewById(R.id.tv_phone);
        // When called from onCreate, cTime hasn't been read from preferences yet. refreshData in
        // onResume writes the stored wait text.
        tv_WaitTime.setText(cTime);
        // 设置地图
        setMap();

        // 目的地联想
        sugAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line);
        atv_destination.setAdapter(sugAdapter);
        atv_destination.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                Log.i(TAG, "onTextChanged ");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                Log.i(TAG, "beforeTextChanged ");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i(TAG, "afterTextChanged ");
                // No search starts for raw status "2", for text equal to the last pick or to the
                // order's arrival place, or for empty text. So setting the field to the arrival
                // place or to an empty string doesn't start one.
                if (orderCenterBean != null
                        && !"2".equals(orderCenterBean.getStatus())) {
                    if (!address.equals(atv_destination.getText().toString())) {
                        if (s.length() > 0) {
                            if (!atv_destination.getText().toString().equals(
                                    orderCenterBean.getArrive_place())) {
                                Log.i(TAG, " afterTextChanged isAutoCompleteItemClick "
                                        + isAutoCompleteItemClick);
                                // The 300 ms delay lets a pick made in the meantime set
                                // isAutoCompleteItemClick first. The flag is read when the
                                // runnable fires.
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (!isAutoCompleteItemClick) {
                                            searchButtonProcess(null);
                                        }
                                    }
                                }, 300);
                            }
                        }
                    }
                }
            }
        });

        atv_destination.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                Log.i(TAG, "onItemClick:" + position);
                isAutoCompleteItemClick = true;
                Log.i(TAG, "onItemClick isAutoCompleteItemClick "
                        + isAutoCompleteItemClick);
                List<LocInfo> list = SharedPrefUtil.getObject(
                        CopyOfExecution_Service_Process.this,
                        "navigation_history_loc", List.class);
                // A non-empty infoList means the dropdown holds POI results, so position indexes
                // infoList. Otherwise the dropdown holds history, and position indexes the stored
                // list.
                if (infoList != null && infoList.size() > 0) {
                    mPoiInfo = infoList.get(position);

                    if (mPoiInfo.location != null) {
                        // address is set before setText, so the afterTextChanged that setText
                        // fires sees equal text and starts no search.
                        address = mPoiInfo.name;
                        atv_destination.setText(mPoiInfo.name);
                        MapStatusUpdate u = MapStatusUpdateFactory
                                .newLatLng(mPoiInfo.location);
                        mBaiduMap.animateMapStatus(u);
                        lastlat = mPoiInfo.location.latitude;
                        lastlon = mPoiInfo.location.longitude;

                        // 存数据

                        if (list == null || list.size() <= 0) {
                            list = new ArrayList<LocInfo>();
                        }

                        // History keeps at most five entries: at five, the oldest (index 0) is
                        // dropped before the new one is considered. Example: A,B,C,D,E plus F
                        // gives B,C,D,E,F. A new point equal to an existing entry isn't added,
                        // though the oldest has already been removed.
                        if (list.size() >= 5) {
                            // 最多5条记录
                            list.remove(0);
                        }

                        LocInfo info = new LocInfo();
                        info.addr = address;
                        info.lat = "" + lastlat;
                        info.lon = "" + lastlon;
                        boolean b = false;
                        // 地址有一样的不再添加
                        for (LocInfo l : list) {
                            // Two entries count as the same when both the address text and the
                            // latitude text match; longitude isn't compared.
                            if (info.addr.equals(l.addr)
                                    && info.lat.equals(l.lat)) {
                                b = true;
                                break;
                            }
                        }
                        if (!b) {
                            list.add(info);
                        }

                        // The whole list is saved back after every POI pick that has coordinates,
                        // so the next history view sees it.
                        SharedPrefUtil
                                .setObject(CopyOfExecution_Service_Process.this,
                                        "navigation_history_loc", list);

                    } else {
                        Toast.makeText(CopyOfExecution_Service_Process.this,
                                "选择的地址没有经纬度信息，请重新选择", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    if (list != null && list.size() > 0) {
                        // 历史目的地
                        LocInfo info = list.get(position);
                        if (!StringUtil.isBlank(info.addr)
                                && !StringUtil.isBlank(info.lat)) {
                            // Only addr and lat are checked for blank before parsing; lon is
                            // parsed as stored.
                            double lat = Double.parseDouble(info.lat);
                            double lon = Double.parseDouble(info.lon);

                            address = info.addr;
                            atv_destination.setText(address);
                            MapStatusUpdate u = MapStatusUpdateFactory
                                    .newLatLng(new LatLng(lat, lon));
                            mBaiduMap.animateMapStatus(u);
                            lastlat = lat;
                            lastlon = lon;
                        }
                    }
                }
            }
        });

        atv_destination.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.i(TAG, "onFocusChange " + hasFocus);
            }
        });

        atv_destination.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.i(TAG, "onClick "
                        + atv_destination.getText().toString());
                // Clearing the flag lets the next typed text start a search again.
                isAutoCompleteItemClick = false;

                // A single space clears the shown destination while keeping the text non-empty.
                // The history dropdown is then shown through message 1111, which handler1 runs
                // after this click returns.
                atv_destination.setText(" ");
                atv_destination.setFocusable(true);
                atv_destination.setFocusableInTouchMode(true);

                Message message = handler1.obtainMessage();
                message.arg1 = 1111;
                handler1.sendMessage(message);
                Log.i(TAG, " setOnClickListener isAutoCompleteItemClick "
                        + isAutoCompleteItemClick);
            }
        });

    }

    private void setListeners() {
        // Only these twelve controls report to onClick; the destination field has its own
        // listeners from setViews.
        lly_Break.setOnClickListener(this);
        lly_Navigation.setOnClickListener(this);
        lly_ChooseContact.setOnClickListener(this);

        lly_pull.setOnClickListener(this);
        tv_CancelOrder.setOnClickListener(this);
        tv_UrgentCall.setOnClickListener(this);
        ImBtn_camera.setOnClickListener(this);
        btn_Arrive.setOnClickListener(this);
        btn_StartWait.setOnClickListener(this);
        btn_StartService.setOnClickListener(this);
        btn_CompleteService.setOnClickListener(this);
        btn_CancelWait.setOnClickListener(this);
    }

    private void toggleView() {
        // lly_pull's tag records the panel state as "up" or "under". Each tap flips it, swaps the
        // arrow image and shows or hides the contact and message rows. checkOrderStatus runs in
        // between, so its own "under" rule, which hides start-wait, applies.
        if (lly_pull.getTag().toString().equals("up")) {
            lly_pull.setTag("under");
            lly_pull.setBackgroundResource(R.drawable.pull_under);
            lly_chooseContact.setVisibility(View.GONE);
            lly_msg.setVisibility(View.GONE);
            checkOrderStatus();
            btn_StartWait.setVisibility(View.GONE);
        } else {
            lly_pull.setTag("up");
            lly_pull.setBackgroundResource(R.drawable.pull_up);
            lly_chooseContact.setVisibility(View.VISIBLE);
            lly_msg.setVisibility(View.VISIBLE);
            checkOrderStatus();
            // Unfolding restores start-wait only for service type "1" in status index 7, 3 or 4.
            // These are the states where checkOrderStatus shows it for that type.
            if (orderCenterBean != null) {
                String _status_tmp = Enum_OrderStatus
                        .getIndex(orderCenterBean.getStatus());
                if ("1".equals(orderCenterBean.getServicetype())) {
                    if ("7".equals(_status_tmp) || "3".equals(_status_tmp)
                            || "4".equals(_status_tmp)) {
                        btn_StartWait.setVisibility(View.VISIBLE);
                    }
                }

            }
        }
    }

    private void StratNavigation() {
        // Picks an end point by the same rules as the navigation tap in onClick. It then tries
        // GuideUtil.baiduGuide and falls back to the map SDK's own navigation call when that
        // returns false. Statuses other than "2", "7" and "3" leave the end at 0,0.
        Double endlat = 0.0, endlon = 0.0;
        if (orderCenterBean == null) {
            Toast.makeText(this, "请重新获取订单信息", Toast.LENGTH_SHORT).show();
        } else {

            if ("2".equals(orderCenterBean.getStatus())) {
                endlat = Double.parseDouble(orderCenterBean.getDeparture_y());
                endlon = Double.parseDouble(orderCenterBean.getDeparture_x());
            }

            // For statuses "7" and "3", later rules override earlier ones. The picked point comes
            // first; the order's arrival point replaces it when there is no pick (a coordinate
            // below 1) and the server latitude is above 1; the arrival point replaces it again
            // when the field still shows the order's arrival place. Example: a pick at 30.7,120.7
            // is used unless the field text still equals the arrival place.
            if ("7".equals(orderCenterBean.getStatus())
                    || "3".equals(orderCenterBean.getStatus())) {
                endlat = lastlat;
                endlon = lastlon;

                // 目的地经纬度为0，拿服务器上次停留点
                if ((lastlon < 1 || lastlat < 1)
                        && !StringUtil.isBlank(orderCenterBean.getArrive_y())) {
                    if (Double.parseDouble(orderCenterBean.getArrive_y()) > 1) {
                        endlat = Double.parseDouble(orderCenterBean
                                .getArrive_y());
                        endlon = Double.parseDouble(orderCenterBean
                                .getArrive_x());
                    }
                }

                // 目的地未修改，使用订单目的地
                if (!StringUtil.isBlank(orderCenterBean.getArrive_place())) {
                    if (orderCenterBean.getArrive_place().equals(
                            atv_destination.getText().toString())) {
                        endlat = Double.parseDouble(orderCenterBean
                                .getArrive_y());
                        endlon = Double.parseDouble(orderCenterBean
                                .getArrive_x());
                    }
                }

                if ("2".equals(orderCenterBean.getServicetype())) {
                    if (orderCenterBean.getArrive_place().equals(
                            atv_destination.getText().toString())) {
                        endlat = Double.parseDouble(orderCenterBean
                                .getArrive_y());
                        endlon = Double.parseDouble(orderCenterBean
                                .getArrive_x());
                    }
                }
            }

            // The start point is the last location stored by SharedPrefUtil, not a fresh one.
            LatLng endp = new LatLng(endlat, endlon);
            LocInfo mLocInfo = SharedPrefUtil.getLocInfo(this);
            LatLng startp = new LatLng(Double.parseDouble(mLocInfo.lat),
                    Double.parseDouble(mLocInfo.lon));
            NaviParaOption para = new NaviParaOption();
            para.startPoint(startp);
            para.startName("从这里开始");
            para.endPoint(endp);
            para.endName("到这里结束");

            double[] location = { endlat, endlon };
            boolean b2 = GuideUtil.baiduGuide(this, location);

            if (!b2) {
                try {
                    boolean b = BaiduMapNavigation.openBaiduMapNavi(para,
                            CopyOfExecution_Service_Process.this);
                    Log.i(TAG, " BaiduMapNavigation.openBaiduMapNavi(para, this) "
                            + b);
                    if (!b) {
                        Toast.makeText(CopyOfExecution_Service_Process.this,
                                "请先安装百度地图，并且开启百度得图的关联启动权限",
                                Toast.LENGTH_LONG).show();
                    }
                } catch (BaiduMapAppNotSupportNaviException e) {
                    e.printStackTrace();
                    Log.i(TAG,
                            " BaiduMapAppNotSupportNaviException  "
                                    + e.toString());

                    // The SDK throws BaiduMapAppNotSupportNaviException when it can't hand off to
                    // the map app; the user then gets a dismissible notice.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("您尚未安装百度地图app或app版本过低");
                    builder.setTitle("提示");
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();

                                }
                            });
                    builder.create().show();
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        // One handler for every control registered in setListeners, dispatched on view id.
        switch (v.getId()) {
        case R.id.lly_break:
            finish();
            break;
        case R.id.tv_cancelOrder:
            // Disabled until the cancel screen returns (request 1000 in onActivityResult) or the
            // order's source refuses cancellation, so repeated taps can't open the cancel screen
            // twice.
            tv_CancelOrder.setEnabled(false);

            Toast.makeText(this, "取消服务", Toast.LENGTH_SHORT).show();
            if (orderCenterBean == null) {
                Toast.makeText(this, "请重新获取订单信息", Toast.LENGTH_SHORT).show();
            } else {
                // For service type "1", the wait clock is stopped locally with changeWait(2,
                // false), without a server update.
                if (orderCenterBean != null
                        && "1".equals(orderCenterBean.getServicetype())) {
                    changeWait(2, false);
                }

                String from = orderCenterBean.getOrder_from();

                // Orders whose source is "1" or "3" can't be cancelled here. Others open
                // CancelIndentActivity, and a result code of 102 finishes this screen.
                if (!from.equals("1") && !from.equals("3")) {
                    Intent intent = new Intent(this, CancelIndentActivity.class);
                    intent.putExtra("servicetype",
                            Enum_ServiceType.getIndex(orderCenterBean
                                    .getServicetype()));
                    intent.putExtra("order_id", order_id);
                    intent.putExtra("order_sn", orderCenterBean.getOrder_sn());
                    startActivityForResult(intent, 1000);
                } else {
                    Toast.makeText(this, "微信和app订单不能消单，请联系客户消单",
                            Toast.LENGTH_SHORT).show();
                    tv_CancelOrder.setEnabled(true);
                }
            }

            break;
        case R.id.lly_navigation:
            // Uses the same end-point rules as StratNavigation. Instead of starting navigation
            // directly, it opens a chooser that offers three navigation apps.
            Double endlat = 0.0, endlon = 0.0;
            if (orderCenterBean == null) {
                Toast.makeText(this, "请重新获取订单信息", Toast.LENGTH_SHORT).show();
            } else {
                if ("2".equals(orderCenterBean.getStatus())) {
                    endlat = Double.parseDouble(orderCenterBean
                            .getDeparture_y());
                    endlon = Double.parseDouble(orderCenterBean
                            .getDeparture_x());
                }

                if ("7".equals(orderCenterBean.getStatus())
                        || "3".equals(orderCenterBean.getStatus())) {
                    endlat = lastlat;
                    endlon = lastlon;

                    // 目的地经纬度为0，拿服务器上次停留点
                    if ((lastlon < 1 || lastlat < 1)
                            && !StringUtil.isBlank(orderCenterBean
                                    .getArrive_y())) {
                        if (Double.parseDouble(orderCenterBean.getArrive_y()) > 1) {
                            endlat = Double.parseDouble(orderCenterBean
                                    .getArrive_y());
                            endlon = Double.parseDouble(orderCenterBean
                                    .getArrive_x());
                        }
                    }

                    // 目的地未修改，使用订单目的地
                    if (!StringUtil.isBlank(orderCenterBean.getArrive_place())) {
                        if (orderCenterBean.getArrive_place().equals(
                                atv_destination.getText().toString())) {
                            endlat = Double.parseDouble(orderCenterBean
                                    .getArrive_y());
                            endlon = Double.parseDouble(orderCenterBean
                                    .getArrive_x());
                        }
                    }

                    if ("2".equals(orderCenterBean.getServicetype())) {
                        if (orderCenterBean.getArrive_place().equals(
                                atv_destination.getText().toString())) {
                            endlat = Double.parseDouble(orderCenterBean
                                    .getArrive_y());
                            endlon = Double.parseDouble(orderCenterBean
                                    .getArrive_x());
                        }
                    }
                }

                // The Baidu option gets the point in map coordinates; the other two get it after
                // GpsUtils.bd09_To_Gcj02. Both arrays are computed before the chooser opens.
                double[] location = { endlat, endlon };

                double[] locationGcj02 = GpsUtils.bd09_To_Gcj02(endlat, endlon);

                // rid is the id of the option tapped. The chooser closes after any choice,
                // including ids not handled here.
                new GuideDialog(this,
                        new GuideDialog.OnCloseListener() {

                            @Override
                            public void onClick(Dialog dialog, int rid) {
                                switch (rid) {
                                case R.id.baidu:
                                    GuideUtil.baiduGuide(
                                            CopyOfExecution_Service_Process.this,
                                            location);
                                    break;
                                case R.id.gaode:
                                    GuideUtil.gaodeGuide(
                                            CopyOfExecution_Service_Process.this,
                                            locationGcj02);
                                    break;
                                case R.id.tencent:
                                    GuideUtil.tencentGuide(
                                            CopyOfExecution_Service_Process.this,
                                            locationGcj02);
                                    break;
                                }
                                dialog.dismiss();

                            }
                        }).show();
            }

            break;

        case R.id.tv_urgentCall:
            callService();
            break;
        case R.id.btn_arrive:
            orderArriveService();
            break;
        case R.id.btn_cancelWait://停止等待
            // Stopping from the wait panel also reports the end of waiting to the server, unlike
            // the local stops in the start, cancel and complete paths.
            changeWait(2, true);
            break;
        case R.id.imBtn_camera:
            if (orderCenterBean != null) {
                Intent it = new Intent(this, Order_Photos.class);
                it.putExtra("type", orderCenterBean.getServicetype());
                it.putExtra("order_id", orderCenterBean.getId());
                it.putExtra("status", orderCenterBean.getStatus());
                startActivity(it);
            }

            break;
        case R.id.lly_pull:
            toggleView();

            break;
        case R.id.lly_chooseContact:
            if (orderCenterBean == null) {
                Toast.makeText(this, "请重新获取订单信息", Toast.LENGTH_SHORT).show();
            } else {

                // For service type "1", parentorder_id equal to order_id opens
                // getleader_crew_Dialog, and a different non-blank parent opens
                // getcrew_leader_Dialog. Type "2" with issendorbuy "1" offers sender or receiver.
                // Anything else calls the customer directly.
                if ("1".equals(orderCenterBean.getServicetype())
                        && !StringUtil.isBlank(orderCenterBean
                                .getParentorder_id())
                        && order_id.equals(orderCenterBean.getParentorder_id())) {
                    getleader_crew_Dialog();
                } else if ("1".equals(orderCenterBean.getServicetype())
                        && !StringUtil.isBlank(orderCenterBean
                                .getParentorder_id())
                        && !order_id.equals(orderCenterBean.getParentorder_id())) {
                    getcrew_leader_Dialog();
                } else if ("2".equals(orderCenterBean.getServicetype())
                        && "1".equals(orderCenterBean.getIssendorbuy())) {
                    getconsignor_consignee_Dialog();
                } else {
                    callcustomer();
                }

            }
            break;
        case R.id.btn_startWait:
            changeWait(1, true);
            break;
        case R.id.btn_startService:
            Toast.makeText(this, "开始服务", Toast.LENGTH_SHORT).show();
            // On confirm, waiting is stopped locally for type "1" before startDrivering asks the
            // server to begin billing.
            new CommomDialog(this, new CommomDialog.OnCloseListener() {

                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    if (confirm) {
                        if (orderCenterBean != null
                                && "1".equals(orderCenterBean.getServicetype())) {
                            changeWait(2, false);
                        }
                        startDrivering();
                    }
                    dialog.dismiss();
                }
            }).setTitle("开始服务").setContent("确认开始服务?").show();
            break;
        case R.id.btn_completeService:
            Toast.makeText(this, "完成服务,结算", Toast.LENGTH_SHORT).show();
            // On confirm, orderCompleteService only sends its request; the coupon or amount
            // request below goes out at once, without waiting for that reply. Service types whose
            // index isn't "1" go straight to the coupon query. Type "1" first requests the amount,
            // whose onFinish queries coupons a second later.
            new CommomDialog(this, new CommomDialog.OnCloseListener() {

                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    if (confirm) {

                        if (orderCenterBean != null
                                && "1".equals(orderCenterBean.getServicetype())) {
                            changeWait(2, false);
                        }

                        if (orderCenterBean == null) {
                            Toast.makeText(
                                    CopyOfExecution_Service_Process.this,
                                    "请重新获取订单信息", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        orderCompleteService();
                        if (orderCenterBean != null) {

                            if (!StringUtil.isBlank(orderCenterBean
                                    .getServicetype())
                                    && !Enum_ServiceType
                                            .getIndex(
                                                    orderCenterBean
                                                            .getServicetype())
                                            .equals("1")) {
                                getConpon(orderCenterBean.getCustomer_id(),
                                        strPay_fee, orderCenterBean.getId());
                            } else {
                                orderAmountService();
                            }
                        }

                    }
                    dialog.dismiss();

                }

            }).setTitle("完成服务").setContent("确认完成服务?").show();
            break;
        default:
            break;
        }
    }

    /**
     * Elapsed wait as text, "00:00:00" when nothing is stored. handler1 advances it once per tick,
     * and it is persisted under the order's key.
     */
    private String cTime;
    /**
     * Database of location points still queued for upload. StartOrderClear blocks payment while an
     * order has more than ten.
     */
    private LocDBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before setViews, which looks up every view. order_id must be
        // read before the preference reads, which build their keys from it.
        super.onCreate(savedInstanceState);

        // 保持屏幕常亮
        try {
            // Keeps the screen on while this window is visible; a failure here is ignored.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {

        }

        setContentView(R.layout.kuangsongdaijia_first);
        // instance is set before the first detail request, whose reply may finish the screen
        // through it.
        instance = this;
        setViews();
        order_id = getIntent().getStringExtra("order_id");

        uB = SharedPrefUtil.getLoginBean(this);
        setListeners();

        sp = getSharedPreferences("time", MODE_PRIVATE);
        ed = sp.edit();
        cTime = sp.getString("time", "00:00:00");
        // The second read replaces the first, so only the per-order value is kept in cTime.
        cTime = sp.getString("time" + order_id, "00:00:00");

        if (!StringUtil.isBlank(order_id)) {
            lStartWaitTime = sp.getLong("lStartWaitTime" + order_id, 0);
        }

        dialogtext1 = new DialogTextActivity(
                CopyOfExecution_Service_Process.this, "是否发送短信给客户");
        DialogTextActivity.setMyDialoginterface(this);

        // This request and the one in onResume, which follows right after, are both sent at start.
        // Whichever reply arrives later sets the final screen state.
        driverOrderDetailService();
        // 路线规划
        initRoutePlanSearch();

        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);

        // 目的地联想
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);

        // 历史定位数据库
        dbHelper = LocDBHelper.getInstance(this);

        // 关闭新订单
        if (NewIndentActivity.instance != null) {
            // A still-open new-order screen is closed once this order screen starts.
            NewIndentActivity.instance.finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        // Each resume rebuilds the SMS prompt and re-registers its callbacks, then refetches the
        // order and makes sure the poll runs. It also restores the wait clock from preferences and
        // asks for a fresh location.
        super.onResume();
        dialogtext1 = new DialogTextActivity(
                CopyOfExecution_Service_Process.this, "是否发送短信给客户");
        DialogTextActivity.setMyDialoginterface(this);

        // With isFirstIn set again, the next successful detail reply redraws the route and makes
        // sure the poll runs.
        isFirstIn = true;
        driverOrderDetailService();
        restartSchedule();
        refreshData();
        refreshLocation();
    }

    @Override
    public void onDestroy() {
        // The release order matters: the pending detail retry is removed first, so no request
        // starts after destruction. Then the static reference is cleared, and map, search objects,
        // poll and wait clock are stopped.
        super.onDestroy();
        Log.i(TAG, "onDestroy()");
        handler1.removeCallbacks(mDetailRetry);
        // A newer screen may already have replaced instance, so the reference is cleared only
        // while it still points to this activity.
        if (instance == this) {
            instance = null;
        }

        try {
            if (mMapView != null) {
                mMapView.onDestroy();
                mMapView = null;
            }

            if (mPoiSearch != null) {
                mPoiSearch.destroy();
            }

            if (mSuggestionSearch != null) {
                mSuggestionSearch.destroy();
            }

            if (mRoutePlanSearch != null) {
                mRoutePlanSearch.destroy();
                mRoutePlanSearch = null;
            }

        } catch (Exception e) {
        }

        // shutdownNow stops further polling runs.
        if (schedule != null) {
            schedule.shutdownNow();
        }

        // A running wait clock stores its text but leaves lStartWaitTime set, so the next opening
        // adds the time spent away. Example: closed at 00:02:10 with the last tick at second T and
        // reopened at T+50, refreshData shows 00:03:00.
        if (mTimerTask2 != null) {
            mTimerTask2.cancel();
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

    // 地图控件
    private void setMap() {
        // Sets up the map view: it reads the maximum zoom, hides any info window on a map tap, and
        // shows the departure label only when the camera is close in.
        mMapView = (MapView) findViewById(R.id.baidumapView);

        mBaiduMap = mMapView.getMap();
        maxZoom = mBaiduMap.getMaxZoomLevel();
        System.out.print(mBaiduMap);

        // Returning false leaves marker taps to the SDK's default handling.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {

                return false;
            }
        });

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                return false;
            }

            @Override
            public void onMapClick(LatLng arg0) {
                try {
                    mBaiduMap.hideInfoWindow();
                } catch (Exception e) {
                }

            }
        });

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus arg0) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus arg0) {
                // 放大到一定级别时显示出发地名称
                if (arg0.zoom >= 19f) {
                    // At zoom 19 or more, the departure label is added when missing; below 19 it
                    // is removed. Zooming out and back in therefore rebuilds it.
                    if (mDeparturePlaceMarker == null) {
                        showdeDeparturePlace();
                    }
                } else {
                    clearDeparturePlace();
                }
            }

            @Override
            public void onMapStatusChange(MapStatus arg0) {
            }
        });

    }

    // 打开GPS设置
    private void openGPSSettings() {
        LocationManager alm = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        // Shows a notice and returns when GPS is on; otherwise it opens the system location
        // settings.
        if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            Toast.makeText(this, "GPS模块正常", Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(this, "请开启GPS！", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

        // resolveActivity returns null when no app handles the settings action, and then nothing
        // is started, since startActivityForResult would throw.
        if (intent.resolveActivity(getPackageManager()) != null) { // 如果有对应的应用
            startActivityForResult(intent, 0);
        }
    }

    /**
     * 更新位置
     */
    private void refreshLocation() {
        // Asks OrderLocationUpdateService for a new location when it is running, then draws the
        // last stored one and recentres. The new location isn't waited for.
        if (OrderLocationUpdateService.instance != null) {
            OrderLocationUpdateService.instance.requestLocation();
        }
        setMyLocation(true);
    }

    private void setMyLocation(boolean b) {
        try {
            // Draws the driver at the last location stored by SharedPrefUtil, using the siji icon.
            // It returns with no change when no latitude is stored, and swallows any exception,
            // such as an unparsable coordinate.
            LocInfo mLocInfo = SharedPrefUtil.getLocInfo(this);

            if (mLocInfo == null || StringUtil.isBlank(mLocInfo.lat)) {
                return;
            }

            MyLocationData data = new MyLocationData.Builder()
                    .latitude(Double.parseDouble(mLocInfo.lat))
                    .longitude(Double.parseDouble(mLocInfo.lon)).build();

            // 设置定位数据
            mBaiduMap.setMyLocationData(data);

            // 是否显示位置信息
            mBaiduMap.setMyLocationEnabled(true);

            // 描述定位图标
            BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                    .fromResource(R.drawable.siji);

            MyLocationConfiguration config = new MyLocationConfiguration(null,
                    true, mCurrentMarker);
            mBaiduMap.setMyLocationConfigeration(config);

            // The camera moves only when b is true, an order is loaded and the raw service type is
            // "1" or "3". It goes to the departure at two levels below maxZoom. Example: a maxZoom
            // of 21 gives 19, the level at which the departure label appears.
            if (b && orderCenterBean != null) {

                // 设置地图中心点
                LatLng latLng = new LatLng(Double.parseDouble(orderCenterBean
                        .getDeparture_y()), Double.parseDouble(orderCenterBean
                        .getDeparture_x()));
                if (orderCenterBean.getServicetype().equals("1")
                        || orderCenterBean.getServicetype().equals("3")) {
                    MapStatusUpdate msu = MapStatusUpdateFactory
                            .newLatLngZoom(latLng, maxZoom - 2f);
                    mBaiduMap.animateMapStatus(msu);
                }

            }
        } catch (Exception e) {
        }
    }

    // 定位初始化
    private void initLocation() {
        // Creates the location client once; later calls change nothing. setScanSpan gets time
        // times 1000, which is 6000 ms.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(this);

            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
            option.setOpenGps(true);
            option.setCoorType("bd09ll");// 返回百度经纬度坐标
            option.setProdName("ZenveDex");
            option.setScanSpan(time * 1000);
            option.disableCache(true);// 禁止启用缓存定位
            option.setPriority(1);
            // The listener registered next belongs to OrderLocationUpdateService.instance, which
            // must exist when this runs. Updates from this client are handled there, not in this
            // activity.
            mLocationClient.setLocOption(option);
            // 注册位置监听器
            mLocationClient
                    .registerLocationListener(OrderLocationUpdateService.instance.mMyLocationListener);

        }

    }

    // 路线规划
    RoutePlanSearch mRoutePlanSearch;
    /**
     * route and routeOverlay hold the last drawn driving route, so startRoutePlanSearch can remove
     * it before the next search.
     */
    int nodeIndex = -1;
    RouteLine route = null;
    OverlayManager routeOverlay = null;
    boolean useDefaultIcon = false;

    private void initRoutePlanSearch() {
        // Creates the route search with a listener that handles driving results only; walking,
        // transit and biking results are ignored.
        mRoutePlanSearch = RoutePlanSearch.newInstance();
        OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {

            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult result) {

            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult result) {

            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult result) {
                if (result == null
                        || result.error != SearchResult.ERRORNO.NO_ERROR
                        || CopyOfExecution_Service_Process.this == null) {
                    return;
                }

                if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                    return;
                }
                if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    try {
                        // A result may arrive after onDestroy has released the map, hence the
                        // check.
                        if (mBaiduMap == null || mMapView == null) {
                            return;
                        }
                        // The first route line is drawn, the camera is fitted to it, and then it
                        // zooms one level further out: a fitted zoom of 16 becomes 15. Exceptions
                        // while drawing are swallowed.
                        route = result.getRouteLines().get(0);
                        DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(
                                mBaiduMap);
                        routeOverlay = overlay;
                        overlay.setData(result.getRouteLines().get(0));
                        overlay.addToMap();
                        overlay.zoomToSpan();
                        mBaiduMap.setMapStatus(MapStatusUpdateFactory
                                .zoomTo(mBaiduMap.getMapStatus().zoom - 1));
                        mMapView.invalidate();
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult arg0) {

            }
        };
        mRoutePlanSearch.setOnGetRoutePlanResultListener(listener);
    }

    private void startRoutePlanSearch() {
        // Works in two phases. First, for service types whose index is 1, 3 or 4, it places the
        // customer marker at the departure; in status "2" it fits the camera to the departure and
        // the driver, and types 3 and 4 stop there. Then it removes any previous route and
        // searches: for type 1 from the stored location to the departure, for types 2 and 3 from a
        // start point to the arrival.
        clearStart();
        if (orderCenterBean != null
                && (Enum_ServiceType.getIndex(
                        orderCenterBean.getServicetype()).equals("1")
                        || Enum_ServiceType
                                .getIndex(orderCenterBean.getServicetype())
                                .equals("4") || Enum_ServiceType
                        .getIndex(orderCenterBean.getServicetype())
                        .equals("3"))) {
            LatLng stLL = new LatLng(Double.parseDouble(orderCenterBean
                    .getDeparture_y()), Double.parseDouble(orderCenterBean
                    .getDeparture_x()));
            addStart(stLL);

            if (orderCenterBean.getStatus().equals("2")) {
                LatLngBounds.Builder mBuilder = new LatLngBounds.Builder();
                LatLng pt1 = stLL;
                LatLng pt2 = null;
                LocInfo mLocInfo = SharedPrefUtil.getLocInfo(this);
                pt2 = new LatLng(Double.parseDouble(mLocInfo.lat),
                        Double.parseDouble(mLocInfo.lon));
                mBuilder.include(pt1).include(pt2);
                LatLngBounds bounds = mBuilder.build();

                // The camera is moved only while the screen is alive and the map exists.
                if (!isFinishing() && mBaiduMap != null) {
                    MapStatusUpdate u = MapStatusUpdateFactory
                            .newLatLngBounds(bounds);
                    mBaiduMap.setMapStatus(u);
                }
            }

            if (Enum_ServiceType.getIndex(orderCenterBean.getServicetype())
                    .equals("4")
                    || Enum_ServiceType.getIndex(
                            orderCenterBean.getServicetype()).equals("3")) {
                return;
            }

        }

        if (mRoutePlanSearch == null) {
            initRoutePlanSearch();
        }

        // The old overlay is removed before the new search, since the result is drawn only when it
        // arrives.
        if (routeOverlay != null) {
            routeOverlay.removeFromMap();
        }
        if (route != null) {
            route = null;
        }
        List<LatLng> orderpoints = new ArrayList<LatLng>();

        LatLng stLL = null;
        if (orderCenterBean != null
                && Enum_ServiceType.getIndex(orderCenterBean.getServicetype())
                        .equals("1")) {
            LocInfo mLocInfo = SharedPrefUtil.getLocInfo(this);
            if (mLocInfo != null && !StringUtil.isBlank(mLocInfo.lat)) {
                stLL = new LatLng(Double.parseDouble(mLocInfo.lat),
                        Double.parseDouble(mLocInfo.lon));
            }

            LatLng enLL = new LatLng(Double.parseDouble(orderCenterBean
                    .getDeparture_y()), Double.parseDouble(orderCenterBean
                    .getDeparture_x()));
            PlanNode stNode = PlanNode.withLocation(stLL);
            PlanNode enNode = PlanNode.withLocation(enLL);
            mRoutePlanSearch.drivingSearch((new DrivingRoutePlanOption())
                    .from(stNode).to(enNode));
        }

        else if (orderCenterBean != null
                && (Enum_ServiceType.getIndex(
                        orderCenterBean.getServicetype()).equals("2") || Enum_ServiceType
                        .getIndex(orderCenterBean.getServicetype()).equals("3"))) {

            if (orderCenterBean != null) {
                //判断服务地点是否和下一订单有关联关系，有的话起点为下一个订单的目的地

                String strOrder_id = orderCenterBean.getId();
                String strCustomer_id = orderCenterBean.getCustomer_id();
                String strMobile = orderCenterBean.getMobile();
                String strSubcribe_time = orderCenterBean.getSubcribe_time();
                String strParentorder_id = orderCenterBean.getParentorder_id();
                String servicetype = orderCenterBean.getServicetype();

                OrderCenterBean _orderCenterBean = orderCenterBean;
                String _strOrder_id = _orderCenterBean.getId();
                String _strCustomer_id = _orderCenterBean.getCustomer_id();
                String _strMobile = _orderCenterBean.getMobile();
                String _strSubcribe_time = _orderCenterBean.getSubcribe_time();
                String _strParentorder_id = _orderCenterBean
                        .getParentorder_id();
                String _servicetype = _orderCenterBean.getServicetype();

                if (strCustomer_id.equals(_strCustomer_id)
                        && strMobile.equals(_strMobile)
                        && strSubcribe_time.equals(_strSubcribe_time)
                        && (strParentorder_id == null || strParentorder_id
                                .equals(_strParentorder_id))
                        && (Integer.parseInt(_strOrder_id) > Integer
                                .parseInt(strOrder_id))
                        && !StringUtil.isBlank(_orderCenterBean.getArrive_y())) {
                    double lat = Double.parseDouble(_orderCenterBean
                            .getArrive_y());
                    double lng = Double.parseDouble(_orderCenterBean
                            .getArrive_x());
                    stLL = new LatLng(lat, lng);
                    Log.i(TAG, _orderCenterBean.getId());

                }

            }

            if (orderCenterBean != null
                    && (Enum_ServiceType.getIndex(
                            orderCenterBean.getServicetype()).equals("2") || Enum_ServiceType
                            .getIndex(orderCenterBean.getServicetype()).equals(
                                    "3"))) {

                // A route needs both arrival coordinates. When no start was chosen above, the
                // departure is the start.
                if (!StringUtil.isBlank(orderCenterBean.getArrive_x())
                        && !StringUtil.isBlank(orderCenterBean.getArrive_y())) {
                    if (stLL == null) {
                        stLL = new LatLng(Double.parseDouble(orderCenterBean
                                .getDeparture_y()), Double
                                .parseDouble(orderCenterBean.getDeparture_x()));
                    }

                    LatLng enLL = new LatLng(Double.parseDouble(orderCenterBean
                            .getArrive_y()), Double.parseDouble(orderCenterBean
                            .getArrive_x()));
                    PlanNode stNode = PlanNode.withLocation(stLL);
                    PlanNode enNode = PlanNode.withLocation(enLL);
                    mRoutePlanSearch.drivingSearch((new DrivingRoutePlanOption())
                            .from(stNode).to(enNode));
                }
            }
        }

    }

    Polyline pDriveLine = null;

    /**
     * 绘制路线
     * 
     * @param orderpoints
     */
    public void addLine(List<LatLng> orderpoints) {
        // Draws or updates one polyline, only while the screen and map are alive and there are 2
        // to 9999 points. The first call adds the overlay; later calls replace its points.
        Log.i(TAG, "addDriveLine:" + orderpoints.size());
        if (this != null && !isFinishing() && mMapView != null
                && mBaiduMap != null && orderpoints != null
                && orderpoints.size() >= 2 && orderpoints.size() < 10000) {
            Log.i(TAG, "pDriveLine:" + orderpoints.size());

            BitmapDescriptor mRedTexture = BitmapDescriptorFactory
                    .fromResource(R.drawable.app_logo);

            OverlayOptions ooPolyline = new PolylineOptions().width(15)
                    .color(0xAA0000FF).points(orderpoints);

            if (pDriveLine == null) {
                pDriveLine = (Polyline) mBaiduMap.addOverlay(ooPolyline);
            } else {
                pDriveLine.setPoints(orderpoints);
            }
        }
    }

    Marker mStart = null;

    public void clearStart() {

        // mStart is cleared in every case, but the marker is removed from the map only while the
        // map exists.
        if (isFinishing() || mMapView == null || mBaiduMap == null) {
        } else {
            if (mStart != null) {
                mStart.remove();
            }
        }

        mStart = null;
    }

    BitmapDescriptor bdStart;

    public void addStart(LatLng arg0) {
        if (isFinishing() || mMapView == null || mBaiduMap == null) {
            return;
        }

        // 先清除图层
        clearStart();
        // The icon descriptor is created once and reused for later markers.
        if (bdStart == null) {
            bdStart = BitmapDescriptorFactory.fromResource(R.drawable.kehu);
        }
        OverlayOptions option = new MarkerOptions().position(arg0).icon(
                bdStart);
        mStart = (Marker) mBaiduMap.addOverlay(option);
    }

    Marker mDeparturePlaceMarker = null;

    public void clearDeparturePlace() {
        // As in clearStart, the reference is dropped even when the map can't be touched.
        if (isFinishing() || mMapView == null || mBaiduMap == null) {
        } else {
            if (mDeparturePlaceMarker != null) {
                mDeparturePlaceMarker.remove();
            }
        }

        mDeparturePlaceMarker = null;
    }

    private void showdeDeparturePlace() {
        if (orderCenterBean != null
                && !StringUtil.isBlank(orderCenterBean.getDeparture_x())) {
            if (isFinishing() || mMapView == null || mBaiduMap == null) {
                return;
            }
            // 先清除图层
            clearDeparturePlace();
            // 定义Maker坐标点
            LatLng point = new LatLng(Double.parseDouble(orderCenterBean
                    .getDeparture_y()) + 0.0001, Double
                    .parseDouble(orderCenterBean.getDeparture_x()));

            // The label is a TextView turned into a bitmap. The point above sits 0.0001 degrees of
            // latitude, about 11 m, north of the departure, so the label appears just above it.
            TextView location = new TextView(this);
            location.setBackgroundResource(R.drawable.lootindent_person_bg);
            location.setPadding(30, 20, 30, 50);
            location.setTextColor(Color.BLACK);
            location.setText(orderCenterBean.getDeparture_place());

            // 构建MarkerOption，用于在地图上添加Marker
            BitmapDescriptor bd = BitmapDescriptorFactory.fromView(location);
            OverlayOptions oo = new MarkerOptions().position(point).icon(bd).title("0").zIndex(102);
            // 在地图上添加Marker，并显示
            mDeparturePlaceMarker = (Marker) mBaiduMap.addOverlay(oo);
        }

    }

    private void overlayCurrentMarker() {
    }

    private void startDrivering() {
        // Checks for a network connection and a stored longitude (rejecting "0" and
        // Double.MIN_VALUE) before asking the server to begin billing. Any exception is swallowed.
        if (this != null) {
            try {
                // 没有网络情况
                if (!NetUtil.checkNet(CopyOfExecution_Service_Process.this)) {
                    Toast.makeText(CopyOfExecution_Service_Process.this,
                            R.string.NoSignalException, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                if (String.valueOf(SharedPrefUtil.getLng(this)).equals("0")
                        || SharedPrefUtil.getLng(this) == Double.MIN_VALUE) {
                    Toast.makeText(CopyOfExecution_Service_Process.this,
                            "没有获取到您的经纬度信息", Toast.LENGTH_SHORT).show();
                    return;
                }

                driverChargeBeginService();
            } catch (Exception e) {
            }
        }
    }

    /** 设置到达按钮 */
    private void checkArrive() {
        if (orderCenterBean == null
                || !StringUtil.isBlank(orderCenterBean.getArr_departure_time())
                || orderCenterBean.getArr_departure_time().equals("0")) {
            btn_Arrive.setVisibility(View.GONE);
        } else {
            btn_Arrive.setVisibility(View.VISIBLE);
            setMapViewHeight();
        }
    }

    @SuppressWarnings("deprecation")
    private void setMapViewHeight() {

        // Resizes the map to fill the screen except for a 250 dp band. For service types whose
        // index is 2 or 3 with arrival coordinates, it also starts a route search from departure
        // to arrival.
        try {
            ViewGroup.LayoutParams lp;
            lp = mMapView.getLayoutParams();

            // 得到界面大小
            DisplayMetrics dm = new DisplayMetrics();
            // 取得窗口属性
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // 窗口的宽度
            int width = dm.widthPixels;
            // 窗口高度
            int height = dm.heightPixels;

            lp.width = width;
            // The 250 dp band is converted to pixels and rounded: with density 3, 250 * 3 + 0.5 =
            // 750.5 gives 750, so a 1920 px tall screen leaves 1170 px.
            lp.height = height
                    - (int) (getResources().getDisplayMetrics().density * 250 + 0.5f);

            mMapView.setLayoutParams(lp);
        } catch (Exception e) {
            CrashHandler.uncaughtException2Task("error", "uncaughtException2",
                    e.toString(), order_id, "", "", "");
        }

        if (orderCenterBean != null
                && (Enum_ServiceType.getIndex(
                        orderCenterBean.getServicetype()).equals("2") || Enum_ServiceType
                        .getIndex(orderCenterBean.getServicetype()).equals("3"))
                && !StringUtil.isBlank(orderCenterBean.getArrive_x())
                && !StringUtil.isBlank(orderCenterBean.getArrive_y())) {

            LatLng stLL = null;
            if (stLL == null) {
                stLL = new LatLng(Double.parseDouble(orderCenterBean
                        .getDeparture_y()), Double.parseDouble(orderCenterBean
                        .getDeparture_x()));
            }

            LatLng enLL = new LatLng(Double.parseDouble(orderCenterBean
                    .getArrive_y()), Double.parseDouble(orderCenterBean
                    .getArrive_x()));
            PlanNode stNode = PlanNode.withLocation(stLL);
            PlanNode enNode = PlanNode.withLocation(enLL);
            mRoutePlanSearch.drivingSearch((new DrivingRoutePlanOption())
                    .from(stNode).to(enNode));
        }
    }

    /** 展示按钮 */
    private void checkOrderStatus() {
        // Sets the title, buttons and destination field from the status index, then applies
        // per-service-type button rules. A panel folded to "under" hides start-wait at the end,
        // whatever was chosen above.
        if (orderCenterBean == null
                || StringUtil.isBlank(orderCenterBean.getStatus())) {
            return;
        }
        String _status_tmp = Enum_OrderStatus.getIndex(orderCenterBean
                .getStatus());

        // 判断服务状态
        if ("2".equals(_status_tmp)) {
            // Status index 2 is the trip to the customer: the amount row and arrive button are
            // shown, other action buttons hidden, and the field locked to the departure place.
            tv_TitleName.setText("去客人位置");
            lly_money.setVisibility(View.VISIBLE);
            btn_Arrive.setVisibility(View.VISIBLE);

            btn_StartWait.setVisibility(View.GONE);
            btn_StartService.setVisibility(View.GONE);
            btn_CompleteService.setVisibility(View.GONE);
            atv_destination.setEnabled(false);
            atv_destination.setText(orderCenterBean.getDeparture_place());

        } else { // 送达目的地
            // Any other status hides the arrive button and amount row and makes the field
            // editable, showing the arrival place or empty text.
            btn_Arrive.setVisibility(View.GONE);
            lly_money.setVisibility(View.GONE);
            atv_destination.setEnabled(true);
            tv_DestinationType.setText("客人目的地");
            if (!StringUtil.isBlank(orderCenterBean.getArrive_place())) {
                atv_destination.setText(orderCenterBean.getArrive_place());
            } else {
                atv_destination.setText("");
            }

            // 准备服务
            if ("7".equals(_status_tmp)) {
                tv_TitleName.setText("准备开始服务");
                tv_CancelOrder.setVisibility(View.VISIBLE);
            }
            // 设置页面状态
            else if ("3".equals(_status_tmp) || "4".equals(_status_tmp)) { // 服务中
                tv_TitleName.setText("服务中");
                tv_CancelOrder.setVisibility(View.GONE);
                tv_UrgentCall.setVisibility(View.VISIBLE);
            }

            // 代驾
            if ("1".equals(orderCenterBean.getServicetype())) {
                // For type "1" in service, the map is resized and the progress poll started;
                // begionSchedule does nothing when the poll already exists.
                if ("7".equals(_status_tmp)) { // 准备开始服务
                    btn_StartWait.setVisibility(View.VISIBLE);
                    ImBtn_camera.setVisibility(View.VISIBLE);
                    btn_StartService.setVisibility(View.VISIBLE);
                } else if ("3".equals(_status_tmp) || "4".equals(_status_tmp)) { // 服务中
                    btn_StartService.setVisibility(View.GONE);
                    btn_StartWait.setVisibility(View.VISIBLE);
                    ImBtn_camera.setVisibility(View.VISIBLE);
                    lly_Wait.setVisibility(View.VISIBLE);
                    btn_CompleteService.setVisibility(View.VISIBLE);
                    setMapViewHeight();
                    begionSchedule();
                }
            }

            // 代送件
            if ("2".equals(orderCenterBean.getServicetype())) {
                if ("7".equals(_status_tmp)) { // 准备开始服务
                    ImBtn_camera.setVisibility(View.VISIBLE);
                    btn_StartWait.setVisibility(View.GONE);
                    btn_StartService.setVisibility(View.VISIBLE);
                }

                if ("3".equals(_status_tmp) || "4".equals(_status_tmp)) { // 服务中
                    ImBtn_camera.setVisibility(View.VISIBLE);
                    tv_UrgentCall.setVisibility(View.VISIBLE);
                    btn_StartWait.setVisibility(View.GONE);
                    btn_StartService.setVisibility(View.GONE);
                    btn_CompleteService.setVisibility(View.VISIBLE);
                }
            }

            if ("3".equals(orderCenterBean.getServicetype())) {
                if ("7".equals(_status_tmp)) { // 准备开始服务
                    btn_StartWait.setVisibility(View.GONE);
                    btn_StartService.setVisibility(View.VISIBLE);
                    ImBtn_camera.setVisibility(View.VISIBLE);
                }

                if ("3".equals(_status_tmp) || "4".equals(_status_tmp)) { // 服务中
                    btn_StartWait.setVisibility(View.GONE);
                    btn_StartService.setVisibility(View.GONE);
                    btn_CompleteService.setVisibility(View.VISIBLE);
                    ImBtn_camera.setVisibility(View.VISIBLE);
                }
            }

            if ("4".equals(orderCenterBean.getServicetype())) {
                if ("7".equals(_status_tmp)) { // 准备开始服务
                    btn_StartWait.setVisibility(View.GONE);
                    btn_StartService.setVisibility(View.VISIBLE);
                    ImBtn_camera.setVisibility(View.VISIBLE);
                }

                if ("3".equals(_status_tmp) || "4".equals(_status_tmp)) { // 服务中
                    btn_StartWait.setVisibility(View.GONE);
                    btn_StartService.setVisibility(View.GONE);
                    btn_CompleteService.setVisibility(View.VISIBLE);
                    ImBtn_camera.setVisibility(View.VISIBLE);
                }
            }
        }
        if (lly_pull.getTag().toString().equals("under")) {
            btn_StartWait.setVisibility(View.GONE);
        }
    }

    private void changeWait(int type, boolean up) {
        // type 1 shows the wait panel over the map and starts the clock; type 2 restores the map
        // and stops it. With up set, the change is first reported through updateWaitTime. Only
        // starting can bring up the SMS prompt.
        if (up) {
            updateWaitTime(type); // 1,等待开始 2、等待结束
        }

        if (type == 1) {
            btn_StartWait.setVisibility(View.GONE);
            mMapView.setVisibility(View.GONE);
            lly_Wait.setVisibility(View.VISIBLE);
            rll_top.setVisibility(View.INVISIBLE);
            lly_buttom.setVisibility(View.GONE);
            lly_waitbuttom.setVisibility(View.VISIBLE);
            tv_mileageName.setVisibility(View.INVISIBLE);
            tv_ServiceMileage.setVisibility(View.INVISIBLE);
            timeOn();
            sendSms();
        } else if (type == 2) {
            lly_waitbuttom.setVisibility(View.GONE);
            mMapView.setVisibility(View.VISIBLE);
            btn_StartWait.setVisibility(View.VISIBLE);
            rll_top.setVisibility(View.VISIBLE);
            lly_buttom.setVisibility(View.VISIBLE);
            tv_mileageName.setVisibility(View.VISIBLE);
            tv_ServiceMileage.setVisibility(View.VISIBLE);
            timeOff();
        }

        // 重置下拉控件按钮
        if (lly_pull.getTag().toString().equals("under")) {
            btn_StartWait.setVisibility(View.GONE);
        }

        changeWaitMoney();

    }

    private void sendSms() {
        // The prompt appears at most once per order. The "isSend" flag is stored when the prompt
        // is shown, so a cancelled prompt also counts.
        boolean isSend = sp.getBoolean("isSend" + order_id, false);

        if (!isSend) {
            dialogtext1.show();
            ed.putBoolean("isSend" + order_id, true);
            ed.commit();
        }
    }

    private void changeWaitMoney() {
    }

    /**
     * Runs on the poll's worker thread every five seconds. It requests progress only while the
     * order is loaded, not settled (blank or "0"), and in status index 3 or 4; the reply reaches
     * the views through handler1.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (orderCenterBean != null
                    && !StringUtil.isBlank(orderCenterBean.getStatus())) {
                if (StringUtil.isBlank(orderCenterBean.getIssettlement()) //未结算时才刷新
                        || orderCenterBean.getIssettlement().equals("0")) {
                    if (Enum_OrderStatus.getIndex(orderCenterBean.getStatus())
                            .equals("3")
                            || Enum_OrderStatus.getIndex(
                                    orderCenterBean.getStatus()).equals("4")) {
                        getOrderLocationService();
                    }
                }
            }
        }

    };

    private void changeMileMoney(Object o) {
        // Fills mileage and amount. Service type index 2 uses the order's mileage and pay_fee plus
        // tip. Otherwise type index 1 first shows pay_fee plus tip; then, when progress data has
        // an entry, its first element's "dis" and "pay_fee" replace mileage and fee.
        if (orderCenterBean == null) {
            Toast.makeText(this, "请重新获取订单信息", Toast.LENGTH_SHORT).show();
        } else {
            if ((orderCenterBean != null && Enum_ServiceType.getIndex(
                    orderCenterBean.getServicetype()).equals("2"))) {
                Log.i(TAG, "changeMileMoney " + orderCenterBean.getMileage() + " "
                        + orderCenterBean.getPay_fee());
                //送件里程,统一使用服务端传过来的里程。如果服务端没有传来则显示为0

                if (!StringUtil.isBlank(orderCenterBean.getMileage())
                        && !orderCenterBean.getMileage().equals("null")) {
                    // Mileage that is blank or the text "null" shows as 0km.
                    tv_ServiceMileage.setText(orderCenterBean.getMileage()
                                              + "km");
                } else {
                    tv_ServiceMileage.setText(0 + "km");
                }

                double pay_fee = 0;
                double tip = 0;

                if (!StringUtil.isBlank(orderCenterBean.getPay_fee())) {
                    pay_fee = Double.parseDouble(orderCenterBean.getPay_fee());
                    strPay_fee = orderCenterBean.getPay_fee();
                }

                if (!StringUtil.isBlank(orderCenterBean.getTip())) {
                    tip = Double.parseDouble(orderCenterBean.getTip());
                    strTip = orderCenterBean.getTip();
                }

                // Fee and tip are added before formatting with no decimals, so pay_fee 35.5 and
                // tip 5 give 40.5, which is then formatted.
                tv_Money.setText(StringUtil.getDecimalFormat(pay_fee + tip, 0));

                if ("3".equals(orderCenterBean.getServicetype())
                        || "4".equals(orderCenterBean.getServicetype())) {
                    tv_moneytype.setText("(已付款)");
                } else {
                    tv_moneytype.setText("(" + Enum_PayMode.getName(orderCenterBean.getPay_mode()) + ")");
                }

            }

            // 代驾优先使用系统返回的里程和费用
            else {
                if ((orderCenterBean != null && Enum_ServiceType
                        .getIndex(orderCenterBean.getServicetype()).equals("1"))) {
                    double pay_fee = 0;
                    double tip = 0;
                    if (!StringUtil.isBlank(orderCenterBean.getPay_fee())) {

                        pay_fee = Double.parseDouble(orderCenterBean.getPay_fee());
                        strPay_fee = orderCenterBean.getPay_fee();
                    }

                    if (!StringUtil.isBlank(orderCenterBean.getTip())) {
                        tip = Double.parseDouble(orderCenterBean.getTip());
                        strTip = orderCenterBean.getTip();
                    }

                    tv_Money.setText(StringUtil.getDecimalFormat(pay_fee + tip, 0));
                }

                if (o != null && ((JSONArray) o).size() > 0) {
                    JSONArray ja = (JSONArray) o;
                    String _mile = ja.getJSONObject(0).getString("dis");
                    String _pay_mile = ja.getJSONObject(0).getString("pay_fee");
                    Log.i(TAG, "changeMileMoney " + _mile + " " + _pay_mile);
                    if (!StringUtil.isBlank(_mile) && !_mile.equals("null")) {
                        tv_ServiceMileage.setText(_mile + "km");
                    } else {
                        tv_ServiceMileage.setText(0 + "km");
                    }

                    double pay_fee = 0;
                    double tip = 0;
                    // A progress fee counts only when it is above 0; otherwise the fee here is 0
                    // and the amount shown is the tip alone. Example: dis "12.3", pay_fee "48" and
                    // tip "5" show 12.3km and 53.
                    if (!StringUtil.isBlank(_pay_mile) && Double.parseDouble(_pay_mile) > 0) {
                        pay_fee = Double.parseDouble(_pay_mile);
                        strPay_fee = _pay_mile;
                    }

                    if (!StringUtil.isBlank(orderCenterBean.getTip())) {
                        tip = Double.parseDouble(orderCenterBean.getTip());
                        strTip = orderCenterBean.getTip();
                    }

                    tv_Money.setText(StringUtil.getDecimalFormat(pay_fee + tip, 0));

                    if ("3".equals(orderCenterBean.getServicetype())
                            || "4".equals(orderCenterBean.getServicetype())) {
                        tv_moneytype.setText("(已付款)");
                    } else {
                        tv_moneytype.setText("(" + Enum_PayMode.getName(orderCenterBean.getPay_mode()) + ")");
                    }
                }
            }

        }

    }

    private void refreshData() {
        // 获取数据
        cTime = sp.getString("time" + order_id, "00:00:00");
        // Restores the wait clock. With no stored start, waiting is shown as stopped; otherwise
        // the seconds since the stored start are added to the stored text and waiting resumes.
        // Example: stored 00:05:00, start T, now T+30 gives 300 + 30 = 330 seconds, shown as
        // 00:05:30.
        tv_WaitTime.setText(cTime);
        if (!StringUtil.isBlank(order_id)) {
            lStartWaitTime = sp.getLong("lStartWaitTime" + order_id, 0);
        }

        if (lStartWaitTime == 0) {
            changeWait(2, false);
        } else {
            long curTime = System.currentTimeMillis() / 1000;
            long time = curTime - lStartWaitTime;
            int seconds = StringUtil.FormatDate(cTime);
            time += seconds;
            cTime = StringUtil.formatDuring(time);
            tv_WaitTime.setText(cTime);
            changeWait(1, false);
        }

    }

    private void begin() {
    }

    private void cancel() {
    }

    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // Only posts a tick: handler1 converts cTime to seconds, adds one and converts it back
            // on the main thread, where cTime is also read and reset.
            Message message = handler1.obtainMessage();
            message.arg1 = Handler_Message_cTime;
            handler1.sendMessage(message);

        }
    }

    private void timeOn() {
        // Records the current second as the wait start. The Timer is always replaced, because a
        // cancelled java.util.Timer can't schedule again. The task fires first after one second,
        // then every second at a fixed rate.
        if (!StringUtil.isBlank(order_id)) {
            lStartWaitTime = System.currentTimeMillis() / 1000;
            ed.putLong("lStartWaitTime" + order_id, lStartWaitTime);
            ed.commit();
        }

        if (mTimerTask2 != null) {
            mTimerTask2.cancel();
            mTimerTask2 = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (mTimerTask2 == null) {
            timer = new Timer();
            mTimerTask2 = new MyTimerTask();
            timer.scheduleAtFixedRate(mTimerTask2, 1000, 1000);
        } else {
            if (this != null) {
                Toast.makeText(this, "正在计时", Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void timeOff() {
        // Stores the stopped clock and cancels the timer. A tick already queued still advances
        // cTime once but no longer moves lStartWaitTime, since mTimerTask2 is null. The off
        // message queued below zeroes it again after that tick.
        if (!StringUtil.isBlank(order_id)) {
            lStartWaitTime = 0;
            ed.putLong("lStartWaitTime" + order_id, lStartWaitTime);
            ed.commit();
        }

        ed.putString("time", cTime);
        ed.putString("time" + order_id, cTime);

        ed.commit();
        if (mTimerTask2 != null) {
            mTimerTask2.cancel();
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

    /**
     * Two-thread pool for the progress poll, created when missing and shut down in onDestroy.
     */
    ScheduledExecutorService schedule = null;

    @SuppressLint("SimpleDateFormat")
    private void begionSchedule() {
        // A fixed delay of five seconds separates the end of one run from the start of the next;
        // the first run is immediate.
        if (schedule == null) {
            schedule = Executors.newScheduledThreadPool(2);
            schedule.scheduleWithFixedDelay(mRunnable, 0, 5, TimeUnit.SECONDS);
        }
    }

    private void restartSchedule() {
        // Besides creating the poll when missing, this runs mRunnable once more right away, so a
        // resumed screen gets progress without waiting.
        if (schedule == null) {
            schedule = Executors.newScheduledThreadPool(2);
            schedule.scheduleWithFixedDelay(mRunnable, 0, 5, TimeUnit.SECONDS);
        }

        if (schedule != null) {
            schedule.execute(mRunnable);
        }

    }

    /** 司机代驾订单开始计费 "order_id": "",//订单ID "driver_id": "",//司机ID "loc_x":"121",
     * "loc_y":"29", 经度,纬度 "phone_time":""，客户端时间，时间戳 “servicetype”
     */
    private void driverChargeBeginService() {
        // 订单ID为空
        if (StringUtil.isBlank(order_id) || orderCenterBean == null
                || this == null || isFinishing()) {
            return;
        }

        // Sends the service type index, order, driver and stored location as loc_x (longitude) and
        // loc_y (latitude), plus the phone time in epoch seconds.
        RequestParams params = new RequestParams();
        params.put("servicetype",
                Enum_ServiceType.getIndex(orderCenterBean.getServicetype()));

        params.put("order_id", order_id);
        params.put("driver_id", SharedPrefUtil.getLoginBean(this).getDriverId());
        params.put("loc_x", SharedPrefUtil.getLocInfo(this).lon);
        params.put("loc_y", SharedPrefUtil.getLocInfo(this).lat);
        params.put("phone_time", String.valueOf(System.currentTimeMillis() / 1000));
        ZenveDexHelper.get("Corebusiness/orderStartBilling", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        Log.i(TAG, "开始服务：" + result);
                        // Replies that arrive after the screen began finishing are dropped before
                        // touching views.
                        if (CopyOfExecution_Service_Process.this != null
                                && isFinishing()) {
                            return;
                        }

                        // 返回结果为空
                        if (StringUtil.isBlank(result)) {
                            return;
                        }

                        JSONObject jo = null;
                        try {
                            jo = JSON.parseObject(result);
                        } catch (Exception e) {
                        }

                        // 解析失败
                        if (jo == null) {
                            return;
                        }

                        // On status "1", the phone start time is stored under "start_time" in
                        // milliseconds, unlike the seconds sent as phone_time. A returned
                        // startprice, when present, is shown at once.
                        if (jo.getString("status").equals("1")) {

                            // 开始服务保存phone_time到本地
                            long second = System.currentTimeMillis();
                            String phonetime = String.valueOf(second);
                            ed.putString("start_time", phonetime);
                            ed.commit();

                            if (jo.containsKey("startprice")
                                    && !StringUtil.isBlank(jo
                                            .getString("startprice"))) {
                                tv_Money.setText(jo.getString("startprice"));
                            }

                            refreshLocation();

                            // Status is set to "3" locally, so checkOrderStatus shows the
                            // in-service buttons before the detail request sent next returns.
                            if (orderCenterBean != null) {
                                orderCenterBean.setStatus("3");
                            }

                            getOrderLocationService();
                            driverOrderDetailService();
                            checkOrderStatus();
                            Toast.makeText(CopyOfExecution_Service_Process.this,
                                    jo.getString("msg"), Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            Toast.makeText(CopyOfExecution_Service_Process.this,
                                    jo.getString("msg"), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable arg0, String errorMsg) {
                        if (CopyOfExecution_Service_Process.this != null
                                && !isFinishing()) {
                            Toast.makeText(CopyOfExecution_Service_Process.this,
                                    errorMsg, Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "onFailure()" + errorMsg);
                        }
                    }

                });
    }

    /** 代驾服务实时获取订单进度 */
    private void getOrderLocationService() {
        // Requests the latest progress for order_id. The "data" array, or null when parsing
        // failed, is posted to handler1 whatever the reply's status.
        RequestParams params = new RequestParams();
        params.put("order_id", order_id);

        ZenveDexHelper.get("Corebusiness/getOrderLocationLast", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        Log.i(TAG, "实时获取订单进度：" + result);

                        // 返回结果为空
                        if (StringUtil.isBlank(result)) {
                            return;
                        }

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

                        if (jo != null && ja != null) {
                            jo.getString("status").equals("1");
                        }
                    }

                    @Override
                    public void onFailure(Throwable arg0, String errorMsg) {
                        if (CopyOfExecution_Service_Process.this != null
                                && !isFinishing()) {
                            Toast.makeText(CopyOfExecution_Service_Process.this,
                                    errorMsg, Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "onFailure()" + errorMsg);
                        }
                    }

                });
    }

    /**
     * Posted five seconds after a failed or rejected detail request. It skips the request once the
     * screen is finishing, and onDestroy removes it.
     */
    private final Runnable mDetailRetry = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                driverOrderDetailService();
            }
        }
    };

    /**
     * 启动获取订单详情
     */
    private void driverOrderDetailService() {
        // 订单ID为空
        if (StringUtil.isBlank(order_id)) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("order_id", order_id);
        ZenveDexHelper.get("Corebusiness/getOrderInfo", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        Log.i(TAG, "订单详情：" + result);
                        if (CopyOfExecution_Service_Process.this != null
                                && isFinishing()) {
                            return;
                        }

                        // 返回结果为空
                        if (StringUtil.isBlank(result)) {
                            return;
                        }

                        JSONObject jo = null;

                        try {
                            jo = JSON.parseObject(result);
                            // orderCenterBean is replaced as soon as "data" parses, before the
                            // status is checked. A failed parse keeps the previous order and, when
                            // one exists, the reply goes on to the status check.
                            orderCenterBean = JSON.parseObject(
                                    jo.getString("data"),
                                    OrderCenterBean.class);
                        } catch (Exception e) {
                        }
                        // 解析失败
                        if (jo == null || orderCenterBean == null) {
                            return;
                        }

                        // 返回订单详情
                        if (jo.getString("status").equals("1")) {
                            // 判断是否和登录用户匹配
                            if (!uB.getDriverId().equals(
                                    orderCenterBean.getDriver_id())) {
                                // When the order's driver differs from the logged-in driver, the
                                // screen is finished and instance cleared. The rest of this
                                // reply's handling still runs.
                                if (instance != null) {
                                    instance.finish();
                                    instance = null;
                                    Toast.makeText(
                                            CopyOfExecution_Service_Process.this,
                                            "订单已重新指派,如有疑问请联系客服",
                                            Toast.LENGTH_SHORT).show();

                                }
                            }

                            // Before order_id switches to the server's id, the current wait start
                            // and text are stored under that id and read back, so a wait begun
                            // under the intent's id carries over. When the ids match, this
                            // rewrites the same values.
                            if (!StringUtil.isBlank(orderCenterBean.getId())) {
                                ed.putLong("lStartWaitTime"+ orderCenterBean.getId(), lStartWaitTime);
                                ed.putString("time" + orderCenterBean.getId(), cTime);
                                ed.commit();
                            }
                            order_id = orderCenterBean.getId();

                            // 读取该订单的等待时间
                            if (!StringUtil.isBlank(order_id)) {
                                lStartWaitTime = sp.getLong("lStartWaitTime"
                                        + order_id, 0);
                                cTime = sp.getString("time" + order_id,
                                        "00:00:00");
                                tv_WaitTime.setText(cTime);
                            }

                            showtype(orderCenterBean.getServicetype());

                            // 显示订单类型及状态
                            checkOrderStatus();
                            // For service type index 1 or 2, this overwrites the amount showtype
                            // just wrote.
                            changeMileMoney(null);
                            // The route search and poll start only on a reply while isFirstIn is
                            // set. Exceptions, such as unparsable coordinates, are swallowed.
                            if (isFirstIn) {
                                try {
                                    begionSchedule();
                                    startRoutePlanSearch();
                                } catch (Exception e) {
                                }

                                isFirstIn = false;
                            }

                        } else {
                            Toast.makeText(CopyOfExecution_Service_Process.this,
                                    jo.getString("msg"), Toast.LENGTH_LONG).show();
                            // A rejected request is sent again five seconds later, with at most
                            // one retry pending.
                            handler1.removeCallbacks(mDetailRetry);
                            handler1.postDelayed(mDetailRetry, 5000);
                        }

                    }

                    @Override
                    public void onFailure(Throwable arg0, String errorMsg) {
                        if (CopyOfExecution_Service_Process.this != null
                                && !isFinishing()) {
                            Toast.makeText(CopyOfExecution_Service_Process.this,
                                    errorMsg, Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "onFailure()" + errorMsg);
                            // After a network failure the request is sent again five seconds
                            // later, while the activity isn't finishing.
                            handler1.removeCallbacks(mDetailRetry);
                            handler1.postDelayed(mDetailRetry, 5000);
                        }
                    }

                });
    }

    /**
     * Progress dialog shared by the arrival, completion, commission and amount requests, and
     * created on first use. It stays open until a later reply dismisses it.
     */
    private DialogNoTextActivity notext1 = null;

    /** 司机订单完成 */
    private void orderCompleteService() {
        // Shows the progress dialog and reports completion, sending the stored location as
        // departure_x and departure_y. The dialog is dismissed by the replies of the coupon,
        // amount or commission requests, not here.
        if (this == null || isFinishing()) {
            return;
        }

        if (orderCenterBean == null) {
            Toast.makeText(this, "请重新获取订单信息", Toast.LENGTH_SHORT).show();
            return;
        }

        if (notext1 == null) {
            notext1 = new DialogNoTextActivity(
                    CopyOfExecution_Service_Process.this, "");
        }

        if (!isFinishing() && !notext1.isShowing()) {
            try {
                notext1.show();
            } catch (Exception e) {
            }
        }

        LocInfo loc = SharedPrefUtil.getLocInfo(this);

        RequestParams params = new RequestParams();
        params.put("servicetype",
                Enum_ServiceType.getIndex(orderCenterBean.getServicetype()));
        params.put("order_id", order_id);
        params.put("departure_x", loc.lon);
        params.put("departure_y", loc.lat);

        ZenveDexHelper.get("Corebusiness/orderComplete", params,
                new AsyncHttpResponseHandler() {

                    // Set in onSuccess, so onFinish can tell the driver to tap settle again when
                    // no success arrived.
                    boolean isSuccess = false;

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        Log.i(TAG, "订单完成：" + result);
                        isSuccess = true;

                        if (CopyOfExecution_Service_Process.this != null
                                && isFinishing()) {
                            return;
                        }

                        IncomeBean mInc_info = null;
                        if (!StringUtil.isBlank(result)) {
                            try {
                                mInc_info = JSON.parseObject(result,
                                        IncomeBean.class);
                            } catch (Exception e) {
                            }
                        }

                        // 已结算且未提成时计算提成
                        if (orderCenterBean != null
                                && !StringUtil.isBlank(orderCenterBean
                                        .getIssettlement())
                                && orderCenterBean.getIssettlement().equals("1")) {
                            // Commission is requested only if the cached order is already settled
                            // ("1") and its commission flag is non-blank and not "1". This uses
                            // the last fetched order, not the completion reply.
                            if (!StringUtil.isBlank(orderCenterBean
                                    .getIscommission())
                                    && !orderCenterBean.getIscommission()
                                            .equals("1")) {
                                orderCommissionService();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable arg0, String errorMsg) {
                        super.onFailure(arg0, errorMsg);
                        Log.d(TAG, "onFailure() 订单完成" + errorMsg);

                        if (CopyOfExecution_Service_Process.this == null
                                || isFinishing()) {
                            return;
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                        if (!isSuccess) {
                            Toast.makeText(CopyOfExecution_Service_Process.this,
                                    "请重新点击结算", Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }

    DialogSuccessActivtiy dialogsuccess = null;

    /** 计算提成 */
    private void orderCommissionService() {
        // Requests commission for this order. On status "1", it clears the order's stored wait and
        // the saved arrival time, then shows the success dialog, whose button finishes the screen
        // through OnDialogSuccessButtonClick.
        if (CopyOfExecution_Service_Process.this == null) {
            return;
        }

        if (CopyOfExecution_Service_Process.this != null && isFinishing()) {
            return;
        }

        if (orderCenterBean == null) {
            Toast.makeText(CopyOfExecution_Service_Process.this, "请重新获取订单信息",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (notext1 == null) {
            notext1 = new DialogNoTextActivity(
                    CopyOfExecution_Service_Process.this, "");
        }

        if (!isFinishing() && !notext1.isShowing()) {
            try {
                notext1.show();
            } catch (Exception e) {
            }
        }

        // The dialog is built before the request, so the reply can show it and a failure can
        // dismiss it.
        dialogsuccess = new DialogSuccessActivtiy(
                CopyOfExecution_Service_Process.this, "结算成功");
        dialogsuccess.setOnDialogSuccessButtonClickListener(this);
        RequestParams params = new RequestParams();

        params.put("servicetype",
                Enum_ServiceType.getIndex(orderCenterBean.getServicetype()));
        params.put("order_id", order_id);
        params.put("driver_id", SharedPrefUtil.getLoginBean(this).getDriverId());

        ZenveDexHelper.get("Corebusiness/orderCommission", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        Log.i(TAG, "计算提成：" + result);
                        if (CopyOfExecution_Service_Process.this == null
                                || isFinishing()) {
                            return;
                        }

                        // The progress dialog is dismissed before the reply is checked.
                        if (notext1 != null && notext1.isShowing()) {
                            notext1.dismiss();
                        }

                        // 返回结果为空
                        if (StringUtil.isBlank(result)) {
                            return;
                        }

                        IncomeBean waitOrderBean = null;
                        try {
                            waitOrderBean = JSON.parseObject(result,
                                    IncomeBean.class);
                        } catch (Exception e) {
                        }
                        if (waitOrderBean != null) {
                            String msg = waitOrderBean.getMsg();

                            // 解析成功
                            if (waitOrderBean.getStatus().equals("1")) {

                                Intent intent = new Intent();
                                intent.putExtra("status", "1");

                                // 结算后清空等待时间
                                ed.putString("time" + order_id, "00:00:00");
                                ed.putLong("lStartWaitTime" + order_id, 0);
                                ed.commit();

                                // 清除到达时间
                                UserBean uB = SharedPrefUtil
                                        .getLoginBean(CopyOfExecution_Service_Process.this);
                                // This uB is a fresh local copy that shadows the field; the
                                // cleared arrival time is written back through setLoginBean.
                                uB.setArrive_time("");
                                SharedPrefUtil.setLoginBean(
                                        CopyOfExecution_Service_Process.this, uB);

                                if (CopyOfExecution_Service_Process.this != null
                                        && !isFinishing() && dialogsuccess != null) {
                                    dialogsuccess.show();
                                }
                            } else {
                                Toast.makeText(
                                        CopyOfExecution_Service_Process.this,
                                        msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(CopyOfExecution_Service_Process.this,
                                    "连接服务器错误", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable arg0, String errorMsg) {
                        super.onFailure(arg0, errorMsg);
                        Log.d(TAG, "onFailure() 计算提成" + errorMsg);
                        if (CopyOfExecution_Service_Process.this == null
                                || isFinishing()) {
                            return;
                        }

                        // On failure, the success dialog, not yet shown, is dismissed and the
                        // error text shown.
                        if (CopyOfExecution_Service_Process.this != null
                                && !isFinishing() && dialogsuccess != null) {
                            dialogsuccess.dismiss();
                        }

                        Toast.makeText(CopyOfExecution_Service_Process.this,
                                errorMsg, Toast.LENGTH_SHORT).show();
                    }

                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Only the cancel screen (request 1000) is handled: result 102 finishes this screen, and
        // any result re-enables the cancel control.
        super.onActivityResult(requestCode, resultCode, data);
        // 取消订单页面返回
        if(requestCode==1000){

            if (resultCode == 102) {
                finish();
            }
            tv_CancelOrder.setEnabled(true);
        }
    }

    private void showtype(String service) {
        // Fills service details and amount by raw service type. For "1", the amount is the rounded
        // tip unless a taxi fare is present, which wins: tip 5 and fare 12 show 12. Types "2", "3"
        // and "4" show pay_fee rounded to whole units with a pay-mode or paid label.
        if (orderCenterBean == null) {
            Toast.makeText(this, "请重新获取订单信息", Toast.LENGTH_SHORT).show();
        } else {

            if ("1".equals(service)) {

                if (!StringUtil.isBlank(orderCenterBean.getServicecontent())) {
                    lly_Service.setVisibility(View.VISIBLE);
                }
                int money = 0;
                if (!StringUtil.isBlank(orderCenterBean.getTip())) {
                    money = (int) DoubleOperationUtil.round(
                            Double.parseDouble(orderCenterBean.getTip()), 0);

                }

                if (!StringUtil.isBlank(orderCenterBean.getTaxifare())) {
                    money = (int) DoubleOperationUtil.round(
                            Double.parseDouble(orderCenterBean.getTaxifare()),
                            0);
                }
                tv_ServiceContent.setText(orderCenterBean.getServicecontent());
                tv_Money.setText(money + "");
                tv_moneytype.setText("(附加费)");

                btn_Arrive.setVisibility(View.VISIBLE);
                tv_Phone.setVisibility(View.VISIBLE);
                tv_TargetType.setVisibility(View.GONE);
            }

            if ("2".equals(service)) {

                if (!StringUtil.isBlank(orderCenterBean.getServicecontent())) {
                    lly_Service.setVisibility(View.VISIBLE);
                }
                tv_ServiceContent.setText(orderCenterBean.getServicecontent());
                tv_Money.setText(DoubleOperationUtil.round(Double
                        .parseDouble(orderCenterBean.getPay_fee()), 0) + "");
                tv_moneytype.setText("(" + Enum_PayMode.getName(orderCenterBean.getPay_mode()) + ")");

                tv_Phone.setVisibility(View.VISIBLE);
                tv_TargetType.setVisibility(View.GONE);
            }

            if ("3".equals(service)) {
                if (!StringUtil.isBlank(orderCenterBean.getServiceitem_text())) {
                    lly_Service.setVisibility(View.VISIBLE);
                }
                if (!StringUtil.isBlank(orderCenterBean.getServicecontent())) {
                    lly_Remarks.setVisibility(View.VISIBLE);
                }
                tv_ServiceContent.setText(orderCenterBean.getServiceitem_text());
                tv_ReservationContent
                        .setText(StringUtil.getTimeString(
                                orderCenterBean.getExpected_time(),
                                "yyyy-MM-dd HH:mm"));
                tv_RemarksContent
                        .setText(orderCenterBean.getServicecontent());
                tv_Money.setText(DoubleOperationUtil.round(Double
                        .parseDouble(orderCenterBean.getPay_fee()), 0)
                                 + "");
                tv_moneytype.setText("(已付款)");

                tv_Phone.setVisibility(View.GONE);
                tv_TargetType.setVisibility(View.VISIBLE);
            }

            if ("4".equals(service)) {
                if (!StringUtil.isBlank(orderCenterBean.getServiceitem_text())) {
                    lly_Service.setVisibility(View.VISIBLE);
                }
                if (!StringUtil.isBlank(orderCenterBean.getExpected_time())) {
                    lly_Reservation.setVisibility(View.VISIBLE);
                }
                tv_ServiceContent.setText(orderCenterBean.getServiceitem_text());
                tv_ReservationContent
                        .setText(StringUtil.getTimeString(
                                orderCenterBean.getExpected_time(),
                                "yyyy-MM-dd HH:mm"));
                tv_Money.setText(DoubleOperationUtil.round(Double
                        .parseDouble(orderCenterBean.getPay_fee()), 0)
                                 + "");
                tv_moneytype.setText("(已付款)");

                tv_Phone.setVisibility(View.GONE);
                tv_TargetType.setVisibility(View.VISIBLE);
            }

            // These last lines run for every type and set remarks and reservation from the order
            // again, plus the contact prompt and the plate number.
            tv_RemarksContent.setText(orderCenterBean.getServicecontent());
            tv_ReservationContent
                    .setText(StringUtil
                            .getTimeString(orderCenterBean.getExpected_time(),
                                    "yyyy-MM-dd HH:mm"));

            tv_Phone.setText("点击联系客户");
            tv_TargetType.setText(orderCenterBean.getPlate_no()); // 车牌号
        }
    }

    private void getleader_crew_Dialog() {
        if (orderCenterBean == null) {
            Toast.makeText(this, "请重新获取订单信息", Toast.LENGTH_SHORT).show();
        } else {
            // Custom dialog offering a call to the customer or a fetch of the group's members,
            // which then opens the member list.
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.leader_crew_dialog, null);
            final Dialog dialog_custom = new AlertDialog.Builder(this).create();
            dialog_custom.show();
            dialog_custom.getWindow().setContentView(layout);

            // 联系客户
            LinearLayout btnCancel = (LinearLayout) layout.findViewById(R.id.lly_client);
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 关闭模式窗口
                    dialog_custom.dismiss();
                    if (!StringUtil.isBlank(orderCenterBean.getCustomerphone())) {

                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.CALL");
                        intent.setData(Uri.parse("tel:" + orderCenterBean.getCustomerphone()));
                        startActivity(intent);
                    }
                }
            });

            // 联系组员
            LinearLayout btnOK = (LinearLayout) layout.findViewById(R.id.lly_leader);
            btnOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 关闭模式窗口
                    dialog_custom.dismiss();
                    driverMembers();
                }
            });

        }

    }

    private void getcrew_phone_Dialog() {
        // Shows driver_phones in a list dialog; the adapter reads the list as it stands when this
        // runs.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.crew_phone_dialog, null);
        final Dialog dialog_custom = new AlertDialog.Builder(this).create();
        dialog_custom.show();
        dialog_custom.getWindow().setContentView(layout);

        ListView lv_crew = (ListView) layout.findViewById(R.id.lv_crew);
        MyAdapter adpater = new MyAdapter(this, driver_phones);

        lv_crew.setAdapter(adpater);

        // 确认按钮
        Button btnOK = (Button) layout.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 关闭模式窗口
                dialog_custom.dismiss();
            }
        });

    }

    private void getcrew_leader_Dialog()

    {
        // Offers a call to the customer, or to the number in parent_mobile.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.crew_leader_dialog, null);
        final Dialog dialog_custom = new AlertDialog.Builder(this).create();
        dialog_custom.show();
        dialog_custom.getWindow().setContentView(layout);

        // 联系客户
        LinearLayout btnCancel = (LinearLayout) layout.findViewById(R.id.lly_client);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 关闭模式窗口
                dialog_custom.dismiss();
                callcustomer();

            }
        });

        // 联系组长
        LinearLayout btnOK = (LinearLayout) layout.findViewById(R.id.lly_leader);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // 关闭模式窗口
                dialog_custom.dismiss();
                calldirverleader();
            }
        });

    }

    private void getconsignor_consignee_Dialog()

    {
        // Offers a call to the customer phone, or to the consignee phone.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.consignor_consignee_dialog, null);
        final Dialog dialog_custom = new AlertDialog.Builder(this).create();
        dialog_custom.show();
        dialog_custom.getWindow().setContentView(layout);

        // 联系寄件人
        LinearLayout btnCancel = (LinearLayout) layout.findViewById(R.id.lly_consignor);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 关闭模式窗口
                dialog_custom.dismiss();
                callcustomer();

            }
        });

        // 联系收件人
        LinearLayout btnOK = (LinearLayout) layout.findViewById(R.id.lly_consignee);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // 关闭模式窗口
                dialog_custom.dismiss();
                callConsignee();
            }
        });

    }

    /**
     * List adapter over a caller-supplied driver list; rows are recycled through ViewHolder tags.
     */
    class MyAdapter extends BaseAdapter {

        private Context mContext;
        List<Driver_phone> driver_phonelist = null;

        public MyAdapter(Context context, List<Driver_phone> driver_phones) {
            this.mContext = context;
            // The adapter keeps the list reference, so driverMembers' in-place refill shows on the
            // next bind.
            driver_phonelist = driver_phones;
        }

        @Override
        public int getCount() {
            return driver_phonelist.size();
        }

        @Override
        public Object getItem(int position) {
            return driver_phonelist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                ViewGroup parent) {

            final Driver_phone driver_phone = driver_phonelist.get(position);

            ViewHolder viewHolder;
            // A recycled row reuses its holder, and every field below is set again on each bind,
            // so nothing carries over from the previous item.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(mContext).inflate(R.layout.crew_phone_dialog_item, null);

                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_isif = (TextView) convertView.findViewById(R.id.tv_isif);
                viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
                viewHolder.imbtn_phone = (ImageButton) convertView.findViewById(R.id.imbtn_phone);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }

            viewHolder.tv_name.setText(driver_phone.getName());
            viewHolder.tv_phone.setText(driver_phone.getMobile());

            // Rows named "待定" show a placeholder status and a disabled call button; other rows
            // show as accepted with the button enabled.
            if ("待定".equals(driver_phone.getName())) {
                viewHolder.tv_isif.setText("一一");
                viewHolder.imbtn_phone.setBackgroundResource(R.drawable.wufaboda);
                viewHolder.imbtn_phone.setEnabled(false);
            } else {
                viewHolder.tv_isif.setText("已接单");
                viewHolder.imbtn_phone.setBackgroundResource(R.drawable.phone_small);
                viewHolder.imbtn_phone.setEnabled(true);
            }

            //拨打电话
            viewHolder.imbtn_phone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The click checks the name again and requires a mobile number that
                    // StringUtil.isMobile accepts. Failure to start the call, such as a missing
                    // call permission, shows a notice.
                    try {
                        if (!"待定".equals(driver_phone.getName())
                                && !StringUtil.isBlank(driver_phone.getMobile())
                                && StringUtil.isMobile(driver_phone.getMobile())) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.CALL");
                            intent.setData(Uri.parse("tel:" + driver_phone.getMobile()));
                            startActivity(intent);
                        }

                    } catch (Exception e) {
                        Toast.makeText(mContext, "请您先开启拨打电话权限！！！", Toast.LENGTH_LONG).show();
                    }

                }
            });

            return convertView;
        }

        class ViewHolder {
            private TextView tv_name;
            private TextView tv_isif;
            private TextView tv_phone;
            private ImageButton imbtn_phone;

        }

    }

    private void driverMembers() {
        // Fetches the order group's members. On status "1", a non-empty array replaces the
        // contents of driver_phones, and the member dialog opens even when the array is empty,
        // showing the previous list.
        RequestParams params = new RequestParams();
        params.put("order_id", order_id);
        params.put("driver_id", uB.getDriverId());

        ZenveDexHelper.get("Servicepersonnel/driverMembers", params,
                new AsyncHttpResponseHandler() {
                    private List<Map<String, Object>> list;

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        Log.i(TAG, "获取司机组员：" + result);

                        JSONObject jo = null;
                        JSONArray ja = null;

                        // 返回结果为空
                        if (StringUtil.isBlank(result)) {
                            return;
                        }
                        try {
                            jo = JSON.parseObject(result);
                            ja = jo.getJSONArray("data");
                        } catch (Exception e) {
                        }

                        if (jo == null) {
                            return;
                        }

                        if (jo.getString("status").equals("1")) {
                            if (ja != null && ja.size() > 0) {
                                driver_phones.clear();

                                for (int i = 0; i < ja.size(); i++) {
                                    jo = ja.getJSONObject(i);
                                    Driver_phone ob = JSON.parseObject(jo.toJSONString(), Driver_phone.class);
                                    driver_phones.add(ob);
                                }

                            }
                            getcrew_phone_Dialog();

                        } else {
                            Toast.makeText(CopyOfExecution_Service_Process.this,
                                    jo.getString("msg"), Toast.LENGTH_LONG)
                                    .show();
                        }

                    }

                    @Override
                    public void onFailure(Throwable arg0, String errorMsg) {
                        super.onFailure(arg0, errorMsg);
                        Log.d(TAG, "onFailure()" + errorMsg);
                        Toast.makeText(CopyOfExecution_Service_Process.this,
                                errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /** 司机到达出发地 */
    private void orderArriveService() {
        // Reports arrival, sending the stored location as arr_departure_x and arr_departure_y; the
        // progress dialog shows while the request runs.
        if (this == null || orderCenterBean == null) {
            return;
        }

        LocInfo mLocInfo = SharedPrefUtil.getLocInfo(this);

        RequestParams params = new RequestParams();
        params.put("servicetype",
                Enum_ServiceType.getIndex(orderCenterBean.getServicetype()));
        params.put("order_id", order_id);
        params.put("driver_id", SharedPrefUtil.getLoginBean(this).getDriverId());
        params.put("arr_departure_x", mLocInfo.lon);
        params.put("arr_departure_y", mLocInfo.lat);

        ZenveDexHelper.get("Corebusiness/orderArrive", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();

                        // The progress dialog is created on first use and shown only while the
                        // screen is alive; the replies dismiss it.
                        if (CopyOfExecution_Service_Process.this != null
                                && !isFinishing()) {

                            if (notext1 == null) {
                                notext1 = new DialogNoTextActivity(
                                        CopyOfExecution_Service_Process.this);
                            }
                            if (CopyOfExecution_Service_Process.this != null && !isFinishing()
                                    && !notext1.isShowing()) {

                                notext1.show();
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        Log.i(TAG, "司机到达：" + result);

                        if (CopyOfExecution_Service_Process.this != null
                                && isFinishing()) {
                            return;
                        }

                        if (CopyOfExecution_Service_Process.this != null
                                && !isFinishing()
                                && notext1 != null) {
                            notext1.dismiss();
                        }

                        // 返回结果为空
                        if (StringUtil.isBlank(result)) {
                            return;
                        }
                        JSONObject jo = null;

                        try {
                            jo = JSON.parseObject(result);
                        } catch (Exception e) {
                        }

                        // 解析为空
                        if (jo == null) {
                            return;
                        }

                        if (jo.getString("status").equals("1")) {

                            // On success, the current order id is saved in the "users" preferences
                            // and the location upload service is started for it. setPackage keeps
                            // the action-based intent inside this app, which newer Android
                            // versions require for starting a service.
                            SharedPreferences sp = getSharedPreferences("users", 0);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("currentorder_id", order_id);
                            editor.commit();
                            Intent service = new Intent();
                            service.setAction("com.zenvedex.service.uploadloc");
                            service.setPackage(getPackageName());
                            service.putExtra("order_id", order_id);
                            startService(service);

                            // 到达后刷新订单详情
                            driverOrderDetailService();

                        } else {
                            Toast.makeText(CopyOfExecution_Service_Process.this,
                                    jo.getString("msg"), Toast.LENGTH_LONG)
                                    .show();
                        }

                    }

                    @Override
                    public void onFailure(Throwable arg0, String errorMsg) {
                        super.onFailure(arg0, errorMsg);
                        Log.d(TAG, "onFailure()" + errorMsg);
                        if (CopyOfExecution_Service_Process.this != null
                                && !isFinishing()) {
                            if (CopyOfExecution_Service_Process.this != null
                                    && !isFinishing()
                                    && notext1 != null) {
                                notext1.dismiss();
                            }

                            Toast.makeText(CopyOfExecution_Service_Process.this,
                                    errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    }

                });

    }

    /** 客人电话联系 */
    private void callcustomer() {
        // ACTION_CALL needs the call permission; without it startActivity throws a
        // SecurityException, which is turned into the permission notice.
        if (orderCenterBean == null) {
            Toast.makeText(this, "请重新获取订单信息", Toast.LENGTH_SHORT).show();
        } else {
            try {
                if (!StringUtil.isBlank(orderCenterBean.getCustomerphone())) {

                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.CALL");
                    intent.setData(Uri
                            .parse("tel:" + orderCenterBean.getCustomerphone()));
                    startActivity(intent);
                }

            } catch (Exception e) {
                Toast.makeText(this, "请您先开启拨打电话权限！！！", Toast.LENGTH_LONG)
                        .show();
            }
        }

    }

    /** 联系我们 */
    private void callService() {
        // Calls the fixed support number; the same permission rule as in callcustomer applies.
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.CALL");
            intent.setData(Uri.parse("tel:"
                                     + "00000000000"));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "请您先开启拨打电话权限！！！", Toast.LENGTH_LONG).show();
        }

    }

    // 联系组长

    private void calldirverleader() {
        // Calls the order's parent_mobile, doing nothing when it is blank.
        if (orderCenterBean == null) {
            Toast.makeText(this, "请重新获取订单信息", Toast.LENGTH_SHORT).show();
        } else {

            try {
                if (!StringUtil.isBlank(orderCenterBean.getParent_mobile())) {

                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.CALL");
                    intent.setData(Uri
                            .parse("tel:" + orderCenterBean.getParent_mobile()));
                    startActivity(intent);
                }

            } catch (Exception e) {
                Toast.makeText(this, "请您先开启拨打电话权限！！！", Toast.LENGTH_LONG)
                        .show();
            }
        }

    }

    private void callConsignee() {
        // Calls the order's consigneephone, doing nothing when it is blank.
        if (orderCenterBean == null) {
            Toast.makeText(this, "请重新获取订单信息", Toast.LENGTH_SHORT).show();
        } else {

            try {
                if (!StringUtil.isBlank(orderCenterBean.getConsigneephone())) {

                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.CALL");
                    intent.setData(Uri
                            .parse("tel:" + orderCenterBean.getConsigneephone()));
                    startActivity(intent);
                }

            } catch (Exception e) {
                Toast.makeText(this, "请您先开启拨打电话权限！！！", Toast.LENGTH_LONG)
                        .show();
            }
        }

    }

    // -----------控制方法结束，监听开始-------------------------------------------------------
    public void OnReceived(String received) {

    }

    @Override
    public void OnDialogSuccessButtonClick(View v) {
        // Closes the success dialog, then finishes the screen through the static instance, which
        // is already null if the order was reassigned.
        if (this != null) {
            if (!isFinishing() && dialogsuccess != null) {
                dialogsuccess.dismiss();
            }

            if (instance != null) {
                instance.finish();
            }
        }

    }

    @Override
    public void Cancel() {
        // Callback from the SMS prompt; it only dismisses the prompt.
        if (!CopyOfExecution_Service_Process.this.isFinishing()
                && dialogtext1 != null) {
            dialogtext1.dismiss();
        }
    }

    @Override
    public void Confirm() {// 发送短信

        // Sends one text to the customer phone, or to the order's mobile when that is blank,
        // naming the account from the login bean. Any failure, including a missing SMS permission,
        // shows a notice.
        if (!CopyOfExecution_Service_Process.this.isFinishing()
                && dialogtext1 != null) {
            dialogtext1.dismiss();
        }
        if (orderCenterBean == null) {
            Toast.makeText(this, "请重新获取订单信息", Toast.LENGTH_SHORT).show();
        } else {

            // 发送短信
            try {
                String alias = SharedPrefUtil.getLoginBean(this).getAccount();
                String realname = SharedPrefUtil.getLoginBean(this)
                        .getDriver_name();
                SmsManager smsManager = SmsManager.getDefault();
                // The broadcast PendingIntent wraps an empty intent, so no component is told the
                // send result.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        CopyOfExecution_Service_Process.this, 0, new Intent(), 0);

                String mobile = orderCenterBean.getCustomerphone();
                if (StringUtil.isBlank(mobile)) {
                    mobile = orderCenterBean.getMobile();
                }
                smsManager.sendTextMessage(mobile,
                        null, "您好，安途司机【" + alias + "】已就位，可以开始服务了，免费等候时间15分钟，超出后每15分钟收取等候费10元",
                        pendingIntent, null);
            } catch (Exception e) {
                Toast.makeText(this, "您还未开启发送短信权限，使用发送短信功能！！！",
                        Toast.LENGTH_LONG).show();
            }

        }

    }

    @Override
    public void onStop() {
        // The SMS prompt is dismissed when the screen stops, so it isn't left on a hidden window.
        super.onStop();
        if (!CopyOfExecution_Service_Process.this.isFinishing()
                && dialogtext1 != null) {
            dialogtext1.dismiss();
        }
    }

    private void getConpon(String customer_id, String strPay_fee, String id) {
        // Queries coupons for the customer and fee; the strPay_fee parameter shadows the field.
        // Status 1 keeps the raw data for the payment screen, and any other status or a parse
        // failure shows a no-coupon notice.
        RequestParams params = new RequestParams();
        params.put("customer_id", customer_id);
        params.put("pay_fee", strPay_fee);
        params.put("order_id", id);
        ZenveDexHelper.get("Corebusiness/getCouponCodePay", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(Throwable arg0, String errorMsg) {
                        super.onFailure(arg0, errorMsg);
                        Log.i(TAG, "onFailure()" + errorMsg);

                        if (!isFinishing() && notext1 != null) {
                            notext1.dismiss();
                        }

                        Toast.makeText(CopyOfExecution_Service_Process.this,
                                "获取电子券失败", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        Log.i(TAG, "获取客户优惠券：" + result);

                        if (!isFinishing() && notext1 != null) {
                            notext1.dismiss();
                        }

                        if (!StringUtil.isBlank(result)) {
                            JSONObject jo = null;
                            JSONArray ja = null;
                            // status stays 0 when parsing fails, which falls to the no-coupon
                            // branch.
                            int status = 0;

                            try {
                                jo = JSON.parseObject(result);
                                ja = JSON.parseArray(jo.getString("data"));
                                status = jo.getInteger("status");
                            } catch (Exception e) {
                            }

                            if (status == 1) {
                                discount_result = jo.getString("data");
                            } else {
                                Toast.makeText(
                                        CopyOfExecution_Service_Process.this,
                                        "没有电子券",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        // Any success reply, even an empty one, continues to StartOrderClear; a
                        // failure stops after its notice.
                        StartOrderClear();
                    }

                });
    }

    /** 计算订单金额 */
    private void orderAmountService() {
        // Requests the order amount while the progress dialog shows. Whatever the outcome,
        // onFinish refreshes the order and a second later queries coupons, which leads on to the
        // payment screen.
        RequestParams params = new RequestParams();
        params.put("servicetype",
                Enum_ServiceType.getIndex(orderCenterBean.getServicetype()));
        params.put("order_id", order_id);
        ZenveDexHelper.get("Corebusiness/orderAmountDJ", params,
                new AsyncHttpResponseHandler() {

                    // These fields live in the response handler, so each request has its own set.
                    boolean orderamount = false;
                    JSONObject jo = null;
                    JSONObject joOrderAmount = null;

                    @Override
                    public void onStart() {
                        super.onStart();

                        if (notext1 == null) {
                            notext1 = new DialogNoTextActivity(
                                    CopyOfExecution_Service_Process.this);
                        }
                        if (!isFinishing() && !notext1.isShowing()) {
                            notext1.show();
                        }

                    }

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        Log.i(TAG, "计算金额：" + result);

                        if (!isFinishing() && notext1 != null) {
                            notext1.dismiss();
                        }

                        if (!isFinishing() && dialogtext1 != null) {
                            dialogtext1.dismiss();
                        }

                        // Set before the blank check, so an empty reply still counts as received
                        // in onFinish.
                        orderamount = true;

                        // 返回结果为空
                        if (StringUtil.isBlank(result)) {
                            return;
                        }

                        try {
                            jo = JSON.parseObject(result);
                            joOrderAmount = JSON.parseObject(jo
                                    .getString("data"));

                        } catch (Exception e) {
                        }

                        // 订单信息为空
                        if (jo == null || joOrderAmount == null) {

                            Toast.makeText(
                                    CopyOfExecution_Service_Process.this,
                                    "连接服务器错误", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }

                        String msg = jo.getString("msg");
                        if (!jo.getString("status").equals("1")) {
                            Toast.makeText(CopyOfExecution_Service_Process.this,
                                    msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable arg0, String errorMsg) {
                        super.onFailure(arg0, errorMsg);
                        Log.i(TAG, "onFailure()" + errorMsg);

                        if (!isFinishing() && notext1 != null) {
                            notext1.dismiss();
                        }

                        if (!isFinishing() && dialogtext1 != null) {
                            dialogtext1.dismiss();
                        }

                        Toast.makeText(CopyOfExecution_Service_Process.this,
                                errorMsg, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                        if (!orderamount) {
                            Toast.makeText(
                                    CopyOfExecution_Service_Process.this,
                                    "获取信息失败请返回重试",
                                    Toast.LENGTH_SHORT).show();
                        }

                        driverOrderDetailService();

                        // 延时获取优惠券，之后进入支付页面
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // Runs a second later on the main thread and reads orderCenterBean
                                // at that time, after the detail refresh above may have replaced
                                // it.
                                getConpon(orderCenterBean.getCustomer_id(),
                                        strPay_fee, orderCenterBean.getId());
                            }
                        }, 1000);
                    }

                });
    }

    protected void StartOrderClear() {

        // Opens payment only when the order has at most ten queued location points; otherwise it
        // restarts the upload service and returns. Example: 11 queued points block payment, 10 let
        // it proceed.
        if (orderCenterBean == null) {
            Toast.makeText(this, "请重新获取订单信息", Toast.LENGTH_SHORT).show();
        } else {

            if (orderCenterBean != null) {
                int locNum = dbHelper.getOrderNum(orderCenterBean.getId());
                if (locNum > 10) {
                    Toast.makeText(this, "目前还有" + locNum + "个坐标点等待上传",
                            Toast.LENGTH_SHORT).show();
                    Intent service = new Intent();
                    service.setAction("com.zenvedex.service.uploadloc");
                    service.setPackage(getPackageName());
                    service.putExtra("order_id", orderCenterBean.getId());
                    startService(service);
                    return;
                }
            }

            // Order sources "2" and "5" go to PayOrderPaymentActivity, others to
            // PayOrderPaymentCustomerActivity; the class set first is always replaced.
            Intent intent = new Intent(this, PaymentChannelActivity.class);

            // 按订单来源选择支付页面
            if (orderCenterBean.getOrder_from().equals("2")
                    || orderCenterBean.getOrder_from().equals("5")) {
                intent.setClass(CopyOfExecution_Service_Process.this,
                                PayOrderPaymentActivity.class);
            } else {
                intent.setClass(CopyOfExecution_Service_Process.this,
                                PayOrderPaymentCustomerActivity.class);
            }
            intent.putExtra("servicetype", Enum_ServiceType
                    .getIndex(orderCenterBean.getServicetype()));
            intent.putExtra("order_id", order_id);
            intent.putExtra("customer_id", orderCenterBean.getCustomer_id());
            intent.putExtra("order_sn", orderCenterBean.getOrder_sn());
            // Mileage and amount are passed as the texts now on screen, and the wait time as the
            // per-order stored text.
            intent.putExtra("str_mile", tv_ServiceMileage.getText().toString());
            intent.putExtra("str_pay_mile", tv_Money.getText().toString());
            intent.putExtra("str_waittime",
                    sp.getString("time" + order_id, "00:00:00"));
            intent.putExtra("str_tip", strTip);
            intent.putExtra("str_pay_fee", strPay_fee);
            intent.putExtra("discount_result", discount_result);

            startActivityForResult(intent, 2000);
        }


    }

    /** 目的地联想结果 */
    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // Replaces the dropdown with suggestion keys. infoList is left as it is, so a pick is
        // still resolved against the last POI results.
        Log.i(TAG, "onGetSuggestionResult");
        if (res == null || res.getAllSuggestions() == null) {

            return;
        }
        sugAdapter.clear();
        sugAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line);
        for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
            if (info.key != null) {
                Log.i(TAG, info.key);
                sugAdapter.add(info.key);
            }
        }
        atv_destination.setAdapter(sugAdapter);

        sugAdapter.notifyDataSetChanged();
    }

    /** 检索地址 */
    public void searchButtonProcess(View v) {
        // Searches POIs in the stored location's city, or a fixed default city when no location is
        // stored, using the field's trimmed text and page load_Index.
        LocInfo mLocInfo = SharedPrefUtil.getLocInfo(this);
        String city = "嘉兴";
        if (mLocInfo != null) {
            city = mLocInfo.city;
        }

        String keyword = atv_destination.getText().toString().trim();
        boolean b = mPoiSearch
                .searchInCity((new PoiCitySearchOption()).city(city)
                        .keyword(keyword).pageNum(load_Index));
        Log.i(TAG, "searchButtonProcess " + b);
    }

    public void goToNextPage(View v) {
        // Advances the page and searches again with the same text.
        load_Index++;
        searchButtonProcess(null);
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // A not-found result shows a notice. On success, each name plus address fills a new
        // adapter; other error codes change nothing.
        if (result == null
                || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(this, "附近兴趣点未找到", Toast.LENGTH_LONG).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            if (infoList != null && infoList.size() > 0) {
                infoList.clear();
            }

            sugAdapter.clear();
            sugAdapter = null;
            sugAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line);
            for (PoiInfo info : result.getAllPoi()) {
                if (info.name != null) {
                    Log.i(TAG, info.name);
                    // Each entry combines name and address text, while infoList keeps the PoiInfo
                    // at the same index.
                    sugAdapter.add(info.name + info.address);
                    infoList.add(info);
                }
            }

            // A single result whose combined text already equals the field leaves the dropdown
            // closed.
            if (infoList.size() == 1 && atv_destination.getText().toString()
                    .equals(infoList.get(0).name + infoList.get(0).address)) {
                return;
            }

            atv_destination.setAdapter(sugAdapter);

            sugAdapter.notifyDataSetChanged();
            Log.i(TAG, "keyWorldsView.isShown():"
                    + atv_destination.isShown());
            atv_destination.showDropDown();
            return;
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult res) {
    }

    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
        }
    }

    /**
     * Route overlay with no start or end icon of its own, so the customer marker from addStart is
     * the only start marker shown. Node taps are logged and passed on.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap arg0) {
            super(arg0);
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
        public boolean onRouteNodeClick(int arg0) {
            Log.i(TAG, arg0 + "");
            return super.onRouteNodeClick(arg0);
        }

    }


    private void updateWaitTime(int type) {
        // Delegates to Execution_Service_Process.updateWaitTime with the cached order (possibly
        // null) and the current order id.
        Execution_Service_Process.updateWaitTime(this, orderCenterBean, order_id, type);
    }
}
