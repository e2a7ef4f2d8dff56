/*
 * Runs the driver's screen for one order in progress, from driving to the customer through waiting
 * and service to settlement. driverOrderDetailService loads the order into orderCenterBean, and
 * almost everything else reads that bean: the button layout (checkOrderStatus, showtype), the map
 * markers and route search, the navigation targets and the fee display. On the first successful
 * load after each resume it also starts a 5-second polling schedule and the route search. Each
 * driver action (arrive, start or end a wait, start service, complete) goes to the server with the
 * order id, the driver id and the saved location, and a successful reply reloads the detail.
 * Waiting time is stored in the "time" preferences under keys ending in the order id, so a wait
 * survives leaving the screen; a Timer only posts ticks to handler1, which does all view work on
 * the main thread.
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The activity itself receives the SMS prompt's Cancel and Confirm, the settlement dialog's
 * button, and the Baidu POI and suggestion search results, so each of them has direct access to
 * orderCenterBean and the views.
 */
public class Execution_Service_Process extends Activity implements
		DialogTextActivity.MyDialoginterface, View.OnClickListener,
		DialogSuccessActivtiy.OnDialogSuccessButtonClickListener,
		OnGetSuggestionResultListener, OnGetPoiSearchResultListener {
	/**
	 * Static handle to the live screen, set in onCreate. driverOrderDetailService finishes the
	 * screen through it and sets it to null when the loaded order is assigned to another driver,
	 * and the settlement dialog's button also finishes the screen through it.
	 */
	public static Execution_Service_Process instance = null; // 服务过程的Activity
	/**
	 * Layout references filled in setViews. lly_ChooseContact and lly_chooseContact are looked up
	 * with the same id, so both point at one view; the first gets the click listener and the
	 * second is shown or hidden by toggleView.
	 */
	private LinearLayout lly_Break; // 返回
	private LinearLayout lly_Navigation; // 导航的Ll
	private LinearLayout lly_Wait; // 客户等待的Ll
	private LinearLayout lly_Service; // 服务的Ll
	private LinearLayout lly_Remarks; // 备注的Ll
	private LinearLayout lly_Reservation; // 预约服务的Ll
	private LinearLayout lly_ChooseContact; // 选择联系人的Ll
	private LinearLayout lly_buttom; // 用到的底部Ll
	private LinearLayout lly_waitbuttom; // 等待时底部
	private LinearLayout lly_money; // 付款Ll
	private LinearLayout lly_pull; // 上拉
	private LinearLayout lly_choose_and_msg; // 联系人，短信

	private LinearLayout lly_chooseContact;// 联系人
	private LinearLayout lly_msg;// 短信

	private TextView tv_TitleName; // 标题
	private TextView tv_DestinationType; // 目地
	private TextView tv_Money; // 费用
	private TextView tv_CancelOrder; // 取消订单
	private TextView tv_UrgentCall; // 紧急呼叫
	private TextView tv_ServiceMileage; // 公里
	private TextView tv_WaitTime; // 等待时间
	private TextView tv_TargetType; // 车牌号
	private TextView tv_ServiceContent; // 服务项目
	private TextView tv_RemarksContent; // 备注
	private TextView tv_ReservationContent; // 时间预约
	private TextView tv_mileageName; // 行驶里程
	private TextView tv_moneytype; // 付款方式
	private RelativeLayout rll_top; // 上部
	private AutoCompleteTextView atv_destination; // 目的地
	private ImageButton ImBtn_camera; // 相机
	private Button btn_Arrive; // 到达
	private Button btn_StartWait; // 开始等待
	private Button btn_StartService; // 开始服务
	private Button btn_CompleteService; // 完成服务
	private Button btn_CancelWait; // 取消等待
	private TextView tv_Phone; // 联系客户

	/**
	 * Loading dialog shared by the arrive, completion, commission and amount requests; whichever
	 * request runs first creates it, and later callbacks dismiss it.
	 */
	private DialogNoTextActivity notext1 = null;// 加载对话框
	private DialogTextActivity dialogtext1;// 短信提示
	private DialogSuccessActivtiy dialogsuccess = null;// 结算成功对话框
	
	public static final String TAG = "Execution_Service_Process";
	/**
	 * Set when a dropdown entry is picked and cleared when the field is clicked. The delayed
	 * search posted by afterTextChanged checks it 300 ms later, so text written by the pick itself
	 * does not start a new POI search.
	 */
	private boolean isAutoCompleteItemClick = false;
	private View view = null;
	/**
	 * A cancelled java.util.Timer cannot schedule again, so timeOn always creates a new one after
	 * cancelling the old one; timeOff and onDestroy cancel it and set the field to null.
	 */
	private Timer timer = new Timer();

	/**
	 * Non-null only while a wait is being timed; handler1 uses this to decide whether a tick
	 * should move the persisted start second forward.
	 */
	private TimerTask mTimerTask2 = null;
	/**
	 * Preferences file "time", opened in onCreate. It holds, per order id, the shown wait text
	 * (time + id), the last tick second (lStartWaitTime + id) and whether the SMS prompt was
	 * already shown (isSend + id), plus start_time and an unsuffixed copy of the wait text.
	 */
	SharedPreferences sp = null;
	SharedPreferences.Editor ed = null;
	/**
	 * Epoch seconds of the last persisted wait tick, or 0 when no wait is running. refreshData
	 * treats any non-zero value as an open wait and adds the seconds elapsed since then to the
	 * shown duration.
	 */
	long lStartWaitTime = 0;
	/**
	 * Set back to true on every resume, so the first successful detail load afterwards starts the
	 * polling schedule and the route search once and then clears it.
	 */
	private boolean isFirstIn = true;

	/**
	 * Latest fee and tip strings taken from the order or the polling reply by changeMileMoney, "0"
	 * until one is seen. The fee goes to the coupon lookup, and both go to the clearing screen as
	 * extras.
	 */
	String strPay_fee = "0";
	String strTip = "0";

	/**
	 * Raw "data" string from the coupon lookup, replaced only when its status is 1 and passed
	 * unchanged to the clearing screen; otherwise it keeps its previous value, empty at first.
	 */
	private String discount_result = ""; // 存放电子卷

	/**
	 * Starts as the "order_id" intent extra and is replaced by the id of each successfully loaded
	 * detail; most preference keys and request parameters are built from it.
	 */
	private String order_id = "";
	/**
	 * Crew contacts filled by driverMembers and shown by the crew dialog's adapter, which holds
	 * this same list object.
	 */
	public List<Driver_phone> driver_phones = new ArrayList<Driver_phone>();
	private OrderCenterBean orderCenterBean = null;
	UserBean uB = null;
	/**
	 * Dropdown source for atv_destination. The history handler, onGetPoiResult and
	 * onGetSuggestionResult each build a new adapter and set it on the field rather than refill
	 * the old one.
	 */
	private ArrayAdapter<String> sugAdapter = null;

	/**
	 * Search objects created in onCreate and destroyed in onDestroy; startRoutePlanSearch creates
	 * the route search again if it is null.
	 */
	private RoutePlanSearch mRoutePlanSearch;
	private SuggestionSearch mSuggestionSearch = null;
	private PoiSearch mPoiSearch = null;

	LocationClient mLocationClient;
	MyLocationListener mLocationListener;
	MapView mMapView = null;
	BaiduMap mBaiduMap = null;
	/**
	 * Page index passed to the city POI search; it starts at 0 and only goToNextPage raises it.
	 */
	private int load_Index = 0;

	/**
	 * PoiInfo list kept in the same order as the entries onGetPoiResult adds to the adapter, so
	 * one dropdown position indexes both. The history handler empties it, which makes onItemClick
	 * read the saved history instead.
	 */
	private List<PoiInfo> infoList = new ArrayList<PoiInfo>();
	/**
	 * Coordinates of the destination last picked from the dropdown. The navigation code treats
	 * either value below 1 as no pick and falls back to the order's arrival point.
	 */
	Double lastlat = 0.0, lastlon = 0.0;
	PoiInfo mPoiInfo = null;
	private Boolean isstart = true;

	/**
	 * Text of the last picked destination, "first" before any pick; afterTextChanged does not
	 * search when the field text equals it.
	 */
	private String address = "first";
	/**
	 * Maximum zoom of the map, read in setMap; setMyLocation zooms the camera to two levels below
	 * it.
	 */
	float f = 0.0f;
	/**
	 * Location scan interval in seconds; initLocation multiplies it by 1000, giving 6000 ms
	 * between fixes.
	 */
	int time = 6;

	int nodeIndex = -1;

	/**
	 * First line of the last driving route result and the overlay that draws it;
	 * startRoutePlanSearch removes the overlay and drops the route before searching again.
	 */
	RouteLine route = null;
	OverlayManager routeOverlay = null;
	boolean useDefaultIcon = false;

	/**
	 * Map overlays owned by this screen: the polyline from addLine, the customer pin from addStart
	 * and the departure text marker. The pin and the text marker are removed through their clear
	 * methods, which also reset the fields to null.
	 */
	Polyline pDriveLine = null;
	Marker mStart = null;
	Marker mDeparturePlaceMarker = null;
	BitmapDescriptor bdStart = null;

	/**
	 * Codes carried in Message.arg1, not in what, and dispatched by handler1; 1111 is a fourth
	 * code, used for the history dropdown.
	 */
	private final int Handler_Message_cTime = 111;
	private final int Handler_Message_cTime_Off = 112;
	private final int Handler_Message_changeMileMoney = 222;
	
	/**
	 * Wait duration as text, "00:00:00" by default; StringUtil.FormatDate turns it into seconds
	 * and formatDuring turns seconds back into text.
	 */
	private String cTime;
	private LocDBHelper dbHelper;
	/**
	 * Created with the activity on the main thread, so every branch below may touch views; the
	 * Timer thread, the HTTP callbacks and the field's click handler all route work through here.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case Handler_Message_cTime:
				Log.i(TAG, "Handler_Message_cTime");
				// While the timer runs, each tick moves the persisted start second to now.
				// Together with the wait text saved below, this lets refreshData add only the
				// seconds that passed after the last tick.
				if (mTimerTask2 != null
						&& !StringUtil.isBlank(order_id)) {
					lStartWaitTime = System.currentTimeMillis() / 1000;
					ed.putLong("lStartWaitTime" + order_id, lStartWaitTime);
					ed.commit();
				}
				cTime = StringUtil.formatDuring(StringUtil.FormatDate(cTime) + 1);
				tv_WaitTime.setText(cTime);
				// The per-order key is the one onCreate and refreshData read back; the plain key
				// is written alongside it.
				ed.putString("time", cTime);
				ed.putString("time" + order_id, cTime);
				ed.commit();
				break;
			case Handler_Message_cTime_Off:
				Log.i(TAG, "Handler_Message_cTime_Off");
				// A zero start second makes refreshData restore the non-waiting layout on the next
				// resume.
				if (!StringUtil.isBlank(order_id)) {
					lStartWaitTime = 0;
					ed.putLong("lStartWaitTime" + order_id, lStartWaitTime);
					ed.commit();
				}
				break;
			case Handler_Message_changeMileMoney:
				// obj is the data array from getOrderLocationService, or null when that reply
				// could not be parsed; setMyLocation(false) only redraws the driver's location dot
				// without moving the camera.
				changeMileMoney(msg.obj);
				setMyLocation(false);
				break;
			case 1111:

				// Posted by a click on the destination field: fills the dropdown with saved
				// destinations. infoList is emptied so that a pick from this list is read from the
				// history by position in onItemClick.
				List<LocInfo> list = (List<LocInfo>) SharedPrefUtil.getObject(
						Execution_Service_Process.this,
						"navigation_history_loc", List.class);

				if (list != null && list.size() > 0) {
					if (infoList != null && infoList.size() > 0) {
						infoList.clear();
					}
					sugAdapter.clear();
					sugAdapter = null;
					sugAdapter = new ArrayAdapter<String>(
							Execution_Service_Process.this,
							android.R.layout.simple_dropdown_item_1line);

					for (LocInfo info : list) {
						// Entries without a latitude are left out of the dropdown.
						if (!StringUtil.isBlank(info.lat)) {

							Log.i(TAG, info.addr);
							sugAdapter.add(info.addr);
						}

					}

				}
				// When no history is stored, the current adapter is set and shown as it is.
				atv_destination.setAdapter(sugAdapter);
				sugAdapter.notifyDataSetChanged();
				Log.i(TAG, "keyWorldsView.isShown():" + atv_destination.isShown());
				atv_destination.showDropDown();
				break;

			}
		}
	};

	ScheduledExecutorService schedule = null;
	/**
	 * Runs on a pool thread. Only for a loaded order with a status, not yet settled (issettlement
	 * blank or "0") and in status index 3 or 4 does it ask the server for the latest mileage and
	 * fee; in any other state the run does nothing.
	 */
	Runnable mRunnable = new Runnable() {
		public void run() {
			if (orderCenterBean != null
					&& !StringUtil.isBlank(orderCenterBean.getStatus())
					&& (StringUtil.isBlank(orderCenterBean.getIssettlement()) || orderCenterBean
							.getIssettlement().equals("0"))) {
				if (Enum_OrderStatus.getIndex(orderCenterBean.getStatus())
						.equals("3")
						|| Enum_OrderStatus
								.getIndex(orderCenterBean.getStatus()).equals(
										"4")) {
					getOrderLocationService(); // 查询最新里程和费用
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Keeps the screen on while this window is showing; an exception here is ignored.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {

		}
		setContentView(R.layout.kuangsongdaijia_first);
		instance = this;
		setViews();

		order_id = getIntent().getStringExtra("order_id");
		uB = SharedPrefUtil.getLoginBean(this);
		setListeners();
		// The wait text is read twice; the per-order value read next replaces the plain one.
		sp = getSharedPreferences("time", MODE_PRIVATE);
		ed = sp.edit();
		cTime = sp.getString("time", "00:00:00");

		cTime = sp.getString("time" + order_id, "00:00:00");

		// A non-zero stored start second marks a wait left open for this order; refreshData in
		// onResume acts on it.
		if (!StringUtil.isBlank(order_id)) {
			lStartWaitTime = sp.getLong("lStartWaitTime" + order_id,0);
		}
		// Prompt asking whether to text the customer; its Cancel and Confirm come back to this
		// activity through the static setter, which onResume calls again with a fresh dialog.
		dialogtext1 = new DialogTextActivity(this,
				"是否发送短信给客户");
		DialogTextActivity.setMyDialoginterface(Execution_Service_Process.this);

		// First detail request; onResume, which always follows onCreate, sends another one, so a
		// fresh launch asks for the order twice.
		driverOrderDetailService();

		initRoutePlanSearch();

		// 注册POI搜索监听者
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);

		// 获取检索建议组件
		mSuggestionSearch = SuggestionSearch.newInstance();
		// 注册建议搜索监听者
		mSuggestionSearch
				.setOnGetSuggestionResultListener(Execution_Service_Process.this);

		// Local store of recorded location points; StartOrderClear counts the points still waiting
		// for upload.
		dbHelper = LocDBHelper.getInstance(this);
		// Closes the new-order screen if it is still open.
		if (NewIndentActivity.instance != null) {
			NewIndentActivity.instance.finish();
		}
	}

	/**
	 * 初始化控件[控件事件未设置]
	 */
	private void setViews() {
		// Only looks views up and sets up the map and the destination field; button listeners are
		// attached in setListeners.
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
		tv_WaitTime.setText(cTime);
		/**
		 * 地图模块对象初始化
		 */
		setMap();
		// Empty until a POI search or the history list fills it.
		sugAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line);
		atv_destination.setAdapter(sugAdapter);
		// 当输入关键字变化时，动态更新建议列表
		atv_destination.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.i(TAG, "onTextChanged ");

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				Log.i(TAG, "beforeTextChanged ");
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.i(TAG, "afterTextChanged ");
				// No search runs in status "2", where the field shows the departure place and is
				// disabled, nor when the text is empty, equals the last picked address or equals
				// the order's own arrival place. The search is posted 300 ms later; since
				// AutoCompleteTextView replaces the text before it calls onItemClick, the flag set
				// there is already true when the delayed check runs.
				if (orderCenterBean != null
						&& !"2".equals(orderCenterBean.getStatus())) {
					if (!address.equals(atv_destination.getText().toString())
							&& s.length() > 0
							&& !atv_destination.getText().toString().equals(
									orderCenterBean.getArrive_place())) {
						Log.i(TAG, " afterTextChanged isAutoCompleteItemClick "
								+ isAutoCompleteItemClick);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								// 输入框中的值,如果不是item点击而来
								if (isAutoCompleteItemClick == false)
									searchButtonProcess(null);

							}
						}, 300);
					}
				}
			}
		});
		atv_destination.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// A position is read from infoList when a POI search filled it, otherwise from the
				// saved history at the same index.
				Log.i(TAG, "onItemClick:" + position);
				isAutoCompleteItemClick = true;
				Log.i(TAG, "onItemClick isAutoCompleteItemClick "
						+ isAutoCompleteItemClick);
				List<LocInfo> list = (List<LocInfo>) SharedPrefUtil.getObject(
						Execution_Service_Process.this,
						"navigation_history_loc", List.class);
				if (infoList != null && infoList.size() > 0) {
					mPoiInfo = infoList.get(position);
					// A POI without coordinates cannot be used as a target, so it is refused with
					// a toast.
					if (mPoiInfo.location != null) {
						address = mPoiInfo.name;

						atv_destination.setText(mPoiInfo.name);
						// Moves the map to the pick, keeps its coordinates as the navigation
						// target, then adds the pick to the saved history.
						MapStatusUpdate u = MapStatusUpdateFactory
								.newLatLng(mPoiInfo.location);
						mBaiduMap.animateMapStatus(u);
						lastlat = mPoiInfo.location.latitude;
						lastlon = mPoiInfo.location.longitude;

						if (list == null || list.size() <= 0) {
							list = new ArrayList<LocInfo>();
						}

						// 历史记录最多保留5条
						if (list.size() >= 5) {
							// At five stored entries the oldest (index 0) is dropped; this happens
							// before the duplicate check below.
							list.remove(0);
						}

						LocInfo info = new LocInfo();
						info.addr = address;
						info.lat = lastlat + "";
						info.lon = lastlon + "";

						// An entry counts as already stored when both its address text and its
						// latitude string match.
						boolean b = false;
						for (LocInfo locInfo : list) {
							if (info.addr.equals(locInfo.addr)
									&& info.lat.equals(locInfo.lat)) {
								b = true;
								break;
							}
						}
						if (!b) {
							list.add(info);
						}

						// Stored under navigation_history_loc, the same key the history handler
						// reads.
						SharedPrefUtil.setObject(
								Execution_Service_Process.this,
								"navigation_history_loc", list);

					} else {
						Toast.makeText(Execution_Service_Process.this,
								"选择的地址没有经纬度信息，请重新选择", Toast.LENGTH_SHORT)
								.show();
					}
				} else if (list != null && list.size() > 0) {
					// History entry: its latitude and longitude strings are parsed and used the
					// same way as a POI's location; entries without an address or latitude are
					// ignored.
					LocInfo info = list.get(position);
					if (!StringUtil.isBlank(info.addr)
							&& !StringUtil.isBlank(info.lat)) {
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
		});
		atv_destination.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.i(TAG, "onFocusChange " + hasFocus);

			}
		});
		atv_destination.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick " + atv_destination.getText().toString());

				// Clicking the field resets the pick flag so typing starts searches again,
				// replaces the text with a single space and posts 1111 to open the history
				// dropdown.
				isAutoCompleteItemClick = false;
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

	/**
	 * 初始化事件 [事件设置]
	 */
	private void setListeners() {
		// Each view here routes into onClick(View), which dispatches on the view id.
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

	/**
	 * lly_pull's tag toggles between "up" and "under". checkOrderStatus runs in both branches and
	 * itself hides the wait button while the tag is "under", so only the "up" branch shows it
	 * again, for service type 1 in status index 7, 3 or 4.
	 */
	private void toggleView() {
		// lly_money是金额，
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

	/**
	 * Target choice: status "2" heads to the departure point; status "7" or "3" heads to the
	 * picked destination, falling back to the order's arrival point when no pick was made (either
	 * coordinate below 1) or when the field still shows the order's arrival place. Any other
	 * status leaves the target at 0, 0.
	 */
	private void StratNavigation() {
		Double endlat = 0.0, endlon = 0.0;
		if (orderCenterBean == null) {
			Toast.makeText(Execution_Service_Process.this, "请重新获取订单信息",
					Toast.LENGTH_SHORT).show();
		} else {

			if ("2".equals(orderCenterBean.getStatus())) {
				// departure_y and arrive_y hold latitude and the _x fields longitude, everywhere
				// in this class.
				endlat = Double.parseDouble(orderCenterBean.getDeparture_y());
				endlon = Double.parseDouble(orderCenterBean.getDeparture_x());

			}
			if ("7".equals(orderCenterBean.getStatus())
					|| "3".equals(orderCenterBean.getStatus())) {
				endlat = lastlat;
				endlon = lastlon;
				// Example: with no pick (lastlat and lastlon 0.0) and arrive_y "30.7", arrive_x
				// "120.7" in status "3", the target becomes latitude 30.7, longitude 120.7.
				if ((lastlon < 1 || lastlat < 1)
						&& !StringUtil.isBlank(orderCenterBean.getArrive_y())
						&& Double.parseDouble(orderCenterBean.getArrive_y()) > 1) {
					endlat = Double.parseDouble(orderCenterBean.getArrive_y());
					endlon = Double.parseDouble(orderCenterBean.getArrive_x());
				}

				if (!StringUtil.isBlank(orderCenterBean.getArrive_place())
						&& orderCenterBean.getArrive_place().equals(
								atv_destination.getText().toString())) {
					endlat = Double.parseDouble(orderCenterBean.getArrive_y());
					endlon = Double.parseDouble(orderCenterBean.getArrive_x());
				}
				if ("2".equals(orderCenterBean.getServicetype())
						&& orderCenterBean.getArrive_place().equals(
								atv_destination.getText().toString())) {
					endlat = Double.parseDouble(orderCenterBean.getArrive_y());
					endlon = Double.parseDouble(orderCenterBean.getArrive_x());
				}
			}

			LatLng endp = new LatLng(endlat, endlon);

			LocInfo mLocInfo = SharedPrefUtil
					.getLocInfo(Execution_Service_Process.this);

			// The start point is the last location saved in preferences, not a fresh fix.
			LatLng startp = new LatLng(Double.parseDouble(mLocInfo.lat),
					Double.parseDouble(mLocInfo.lon));
			// 构建 导航参数
			NaviParaOption para = new NaviParaOption();
			para.startPoint(startp);
			para.startName("从这里开始");
			para.endPoint(endp);
			para.endName("到这里结束");

			double[] location = new double[] { endlat, endlon };

			// GuideUtil's guide is tried first; the SDK's own navigation runs only when it returns
			// false.
			boolean b2 = GuideUtil.baiduGuide(this, location);

			if (!b2) {

				try {

					// A false return shows a toast; the exception thrown when the map app is
					// missing or too old shows a dialog instead.
					boolean b = BaiduMapNavigation.openBaiduMapNavi(para, this);
					Log.i(TAG, " BaiduMapNavigation.openBaiduMapNavi(para, this) "
							+ b);
					if (!b) {
						Toast.makeText(this, "请先安装百度地图，并且开启百度得图的关联启动权限",
								Toast.LENGTH_LONG).show();
					}

				} catch (BaiduMapAppNotSupportNaviException e) {
					e.printStackTrace();
					Log.i(TAG, " BaiduMapAppNotSupportNaviException  "
							+ e.toString());
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("您尚未安装百度地图app或app版本过低");
					builder.setTitle("提示");
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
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
		// Each branch matches a view registered in setListeners.
		switch (v.getId()) {

		case R.id.btn_arrive: // 到达
			// Reports arrival at the customer; a successful reply reloads the detail.
			orderArriveService();
			break;

		case R.id.lly_break: // 返回键关闭界面
			finish();
			break;

		case R.id.tv_cancelOrder: // 取消订单的点击事件
			// The button stays disabled until the cancel screen returns with request 1000, the
			// order is not loaded yet or the order source refuses cancelling, so a double tap
			// can't open two cancel screens.
			tv_CancelOrder.setEnabled(false);
			Toast.makeText(Execution_Service_Process.this, "取消服务",
					Toast.LENGTH_SHORT).show();
			if (orderCenterBean == null) {
				Toast.makeText(Execution_Service_Process.this, "请重新获取订单信息",
						Toast.LENGTH_SHORT).show();
				tv_CancelOrder.setEnabled(true);
			} else {
				// For service type 1 an open wait is closed on screen only (up is false, so
				// nothing is sent) before anything else.
				if (orderCenterBean != null
						&& "1".equals(orderCenterBean.getServicetype())) {
					changeWait(2, false);
				}
				String from = orderCenterBean.getOrder_from();

				// Orders whose source is "1" or "3" cannot be cancelled here, and the button is
				// enabled again at once.
				if (from.equals("1") || from.equals("3")) {
					Toast.makeText(Execution_Service_Process.this,
							"微信和app订单不能消单，请联系客户消单", Toast.LENGTH_SHORT).show();
					tv_CancelOrder.setEnabled(true);
				} else {
					// The result comes back in onActivityResult; result code 102 closes this
					// screen as well.
					Intent intent = new Intent(this, CancelIndentActivity.class);
					intent.putExtra("servicetype", Enum_ServiceType
							.getIndex(orderCenterBean.getServicetype()));
					intent.putExtra("order_id", order_id);
					intent.putExtra("order_sn", orderCenterBean.getOrder_sn());
					startActivityForResult(intent, 1000);
				}
			}
			break;
		case R.id.tv_urgentCall: // 紧急呼叫
			// Dials the emergency line directly.
			callService();
			break;

		case R.id.lly_navigation: // 导航
			// Same target choice as StratNavigation; any status other than "2", "7" or "3" leaves
			// the target at 0, 0.
			Double endlat = 0.0, endlon = 0.0;
			if (orderCenterBean == null) {
				Toast.makeText(Execution_Service_Process.this, "请重新获取订单信息",
						Toast.LENGTH_SHORT).show();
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
					if ((lastlon < 1 || lastlat < 1)
							&& !StringUtil.isBlank(orderCenterBean
									.getArrive_y())
							&& Double.parseDouble(orderCenterBean.getArrive_y()) > 1) {
						endlat = Double.parseDouble(orderCenterBean
								.getArrive_y());
						endlon = Double.parseDouble(orderCenterBean
								.getArrive_x());
					}

					if (!StringUtil.isBlank(orderCenterBean.getArrive_place())
							&& orderCenterBean.getArrive_place().equals(
									atv_destination.getText().toString())) {
						endlat = Double.parseDouble(orderCenterBean
								.getArrive_y());
						endlon = Double.parseDouble(orderCenterBean
								.getArrive_x());
					}
					if ("2".equals(orderCenterBean.getServicetype())
							&& atv_destination.getText().toString().equals(
									orderCenterBean.getArrive_place())) {
						endlat = Double.parseDouble(orderCenterBean
								.getArrive_y());
						endlon = Double.parseDouble(orderCenterBean
								.getArrive_x());
					}
				}

				// The Baidu option gets the BD-09 pair as it is; the other two options get it
				// converted to GCJ-02 by GpsUtils. The dialog is dismissed after any choice.
				double[] location = new double[] { endlat, endlon };
				double[] locationGcj02 = GpsUtils.bd09_To_Gcj02(endlat, endlon);
				new GuideDialog(Execution_Service_Process.this,
						new GuideDialog.OnCloseListener() {
							@Override
							public void onClick(Dialog dialog, int rid) {
								switch (rid) {
								case R.id.baidu: // 百度地图

									GuideUtil.baiduGuide(
											Execution_Service_Process.this,
											location);

									break;
								case R.id.gaode: // 高德地图
									GuideUtil.gaodeGuide(
											Execution_Service_Process.this,
											locationGcj02);
									break;
								case R.id.tencent: // 腾讯地图
									GuideUtil.tencentGuide(
											Execution_Service_Process.this,
											locationGcj02);
									break;

								default:
									break;
								}
								dialog.dismiss();
							}
						}).show();
			}
			break;
		case R.id.btn_cancelWait: // 取消等待
			// Ends the wait on screen and reports type 2, the end of the wait, to the server.
			changeWait(2, true);
			break;

		case R.id.imBtn_camera: // 照相机
			// Nothing happens before the order is loaded.
			if (orderCenterBean != null) {
				Intent it = new Intent(this, Order_Photos.class);
				it.putExtra("type", orderCenterBean.getServicetype());
				it.putExtra("order_id", orderCenterBean.getId());
				it.putExtra("status", orderCenterBean.getStatus());
				startActivity(it);
			}
			break;
			// 上拉
		case R.id.lly_pull:
			toggleView();
			break;
		// 选择联系方式
		case R.id.lly_chooseContact:
			// Type 1 orders with a parent order: when this order is the parent, the driver chooses
			// between the customer and the crew list, otherwise between the customer and the
			// leader. Type 2 orders with issendorbuy "1" choose consignor or consignee. Every
			// other case calls the customer directly.
			if (orderCenterBean == null) {
				Toast.makeText(Execution_Service_Process.this, "请重新获取订单信息",
						Toast.LENGTH_SHORT).show();
			} else {
				if ("1".equals(orderCenterBean.getServicetype())
						&& !StringUtil.isBlank(orderCenterBean
								.getParentorder_id())
						&& order_id.equals((orderCenterBean
								.getParentorder_id()))) {
					getleader_crew_Dialog();
				} else if ("1".equals(orderCenterBean.getServicetype())
						&& !StringUtil.isBlank(orderCenterBean
								.getParentorder_id())
						&& !order_id.equals((orderCenterBean
								.getParentorder_id()))) {
					getcrew_leader_Dialog();
				} else if ("2".equals(orderCenterBean.getServicetype())
						&& "1".equals(orderCenterBean.getIssendorbuy())) {
					getconsignor_consignee_Dialog();
				} else {
					callcustomer();
				}

			}

			break;

		case R.id.btn_startWait: // 开始等待
			// Enters the waiting layout and reports type 1, the start of the wait, to the server.
			changeWait(1, true);
			break;

		case R.id.btn_startService: // 开始服务
			Toast.makeText(Execution_Service_Process.this, "开始服务",
					Toast.LENGTH_SHORT).show();
			// After confirmation a type 1 order closes any open wait on screen, then the start
			// request is sent if the network and the saved location allow it.
			new CommomDialog(Execution_Service_Process.this,
					new CommomDialog.OnCloseListener() {
						@Override
						public void onClick(Dialog dialog, boolean confirm) {
							if (confirm) {
								if (orderCenterBean != null
										&& "1".equals(orderCenterBean
												.getServicetype())) {
									changeWait(2, false);
								}
								startDrivering();
							}
							dialog.dismiss();
						}
					}).setTitle("开始服务").setContent("确认开始服务?").show();
			break;

		case R.id.btn_completeService: // 完成服务
			Toast.makeText(Execution_Service_Process.this, "完成服务,结算",
					Toast.LENGTH_SHORT).show();
			new CommomDialog(Execution_Service_Process.this,
					new CommomDialog.OnCloseListener() {
						@Override
						public void onClick(Dialog dialog, boolean confirm) {
							if (confirm) {
								if (orderCenterBean != null
										&& "1".equals(orderCenterBean
												.getServicetype())) {
									changeWait(2, false);
								}

								// A missing order stops here. Otherwise orderCompleteService below
								// is asynchronous, so the next request starts without waiting for
								// its reply.
								if (orderCenterBean == null) {
									Toast.makeText(
											Execution_Service_Process.this,
											"请重新获取订单信息", Toast.LENGTH_SHORT)
											.show();
									return;
								} else {
									// 调用订单结算服务
									orderCompleteService();
									// Orders whose type index is not "1" go straight to the coupon
									// lookup with the current fee; type 1 first recalculates the
									// amount, and that request's onFinish runs the coupon lookup.
									if (orderCenterBean != null) {
										if (!StringUtil.isBlank(orderCenterBean
												.getServicetype())
												&& !Enum_ServiceType
														.getIndex(
																orderCenterBean
																		.getServicetype())
														.equals("1")) {
											getConpon(
													orderCenterBean
															.getCustomer_id(),
													strPay_fee,
													orderCenterBean.getId());

										} else {

											orderAmountService();

										}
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

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		// Runs after onCreate and on every return to the screen: a fresh SMS prompt, a detail
		// reload with isFirstIn set so the schedule and route search start again, one immediate
		// poll, the wait state restored from preferences, and the location dot and camera
		// refreshed.
		super.onResume();
		dialogtext1 = new DialogTextActivity(Execution_Service_Process.this,
				"是否发送短信给客户");
		DialogTextActivity.setMyDialoginterface(Execution_Service_Process.this);
		isFirstIn = true;
		driverOrderDetailService();
		restartSchedule();

		refreshData();
		refreshLocation();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy()");
		// Pending detail retries are dropped first so none fires after teardown.
		handler1.removeCallbacks(mDetailRetry);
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
		if (schedule != null) {
			schedule.shutdownNow();
		}
		// A running wait's text is saved before its timer is cancelled, so the count resumes from
		// it next time.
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

	private void setMap() {
		mMapView = (MapView) findViewById(R.id.baidumapView);
		mBaiduMap = mMapView.getMap();
		f = mBaiduMap.getMaxZoomLevel();
		System.out.print(mBaiduMap);

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				return false;
			}
		});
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
		// 设置地图状态改变监听
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus status) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// 放大到一定级别时显示出发地文字标记
				if (status.zoom >= 19) {

					// At zoom 19 or more the departure text marker is drawn once; below that it is
					// removed.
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

	/**
	 * Shows a toast when GPS is on; otherwise opens the system location settings, only if some
	 * activity can handle that intent.
	 */
	private void openGPSSettings() {
		LocationManager alm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			Toast.makeText(this, "GPS模块正常", Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(this, "请开启GPS！", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Asks the running location service, when there is one, for a new fix, then redraws from the
	 * fix already saved in preferences.
	 */
	private void refreshLocation() {
		if (OrderLocationUpdateService.instance != null) {
			OrderLocationUpdateService.instance.requestLocation();
		}
		setMyLocation(true);
	}

	/**
	 * Draws the driver's dot from the saved LocInfo. Any exception, such as an unparsable
	 * coordinate, is swallowed.
	 */
	private void setMyLocation(boolean b) {
		try {
			LocInfo mLocInfo = SharedPrefUtil.getLocInfo(this);
			if (mLocInfo != null && !StringUtil.isBlank(mLocInfo.lat)) {

				MyLocationData data = new MyLocationData.Builder()
						.latitude(Double.parseDouble(mLocInfo.lat))
						.longitude(Double.parseDouble(mLocInfo.lon)).build();
				mBaiduMap.setMyLocationData(data);
				mBaiduMap.setMyLocationEnabled(true);

				BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
						.fromResource(R.drawable.siji);
				MyLocationConfiguration config = new MyLocationConfiguration(
						null, true, mCurrentMarker);
				mBaiduMap.setMyLocationConfigeration(config);

				// Only with b true, which refreshLocation passes, and for service types "1" and
				// "3" does the camera move to the departure point at two zoom levels below the
				// maximum; the polling path passes false, so the camera stays where the driver
				// left it.
				if (b && orderCenterBean != null) {
					LatLng latLng = new LatLng(Double.parseDouble(orderCenterBean.getDeparture_y()), Double.parseDouble(orderCenterBean.getDeparture_x()));
					if(orderCenterBean.getServicetype().equals("1")||orderCenterBean.getServicetype().equals("3")){
						MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(latLng
								, f - 2.0f);
						mBaiduMap.animateMapStatus(msu);
					}
					
					
				}

			}
		} catch (Exception e) {
		}
	}

	// 设置相关参数
	private void initLocation() {
		// Created once. The listener registered is the location service's, so
		// OrderLocationUpdateService.instance must already exist; this class's MyLocationListener
		// is not registered here.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(this);
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
			option.setOpenGps(true);// 可选，默认false,设置是否使用gps
			option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
			option.setProdName("ZenveDex");
			// time of 6 seconds × 1000 = 6000 ms between fixes.
			option.setScanSpan(time * 1000);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
			option.disableCache(true);
			option.setPriority(LocationClientOption.GpsFirst);// 可选，设置在高精度下，如果gps无效，则返回网络结果,按需设置
			mLocationClient.setLocOption(option);
			mLocationClient
					.registerLocationListener(OrderLocationUpdateService.instance.mMyLocationListener);
		}
	}

	private class MyLocationListener implements BDLocationListener {
		public void onReceiveLocation(BDLocation location) {

		}

	}

	private void initRoutePlanSearch() {
		mRoutePlanSearch = RoutePlanSearch.newInstance();
		// Only driving results are handled; the transit, biking and walking callbacks are empty.
		OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
			@Override
			public void onGetTransitRouteResult(TransitRouteResult result) {
			}

			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult result) {
				// A result with any error is dropped without a message.
				if ((result == null || result.error != SearchResult.ERRORNO.NO_ERROR || Execution_Service_Process.this == null)) {
					return;
				}
				if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
					return;
				}

				if (result.error != SearchResult.ERRORNO.NO_ERROR) {
					return;
				}

				// The map may already be released by onDestroy when the result arrives.
				if (Execution_Service_Process.this == null
						|| mBaiduMap == null || mMapView == null) {

					return;
				}

				try {
					// The first route line is kept in route and drawn; the map is fitted to it and
					// then zoomed out one more level, so a fitted zoom of 15 becomes 14.
					// Exceptions are swallowed.
					route = result.getRouteLines().get(0);
					DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(
							mBaiduMap);
					routeOverlay = overlay;

					overlay.setData(result.getRouteLines().get(0));

					overlay.addToMap();
					overlay.zoomToSpan();
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mBaiduMap.getMapStatus().zoom-1));
					mMapView.invalidate();
				} catch (Exception e) {
				}
			}

			@Override
			public void onGetBikingRouteResult(BikingRouteResult result) {
			}

			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult result) {
			}
		};

		mRoutePlanSearch.setOnGetRoutePlanResultListener(listener);
	}

	/**
	 * Returns null for both end icons; the customer pin comes from addStart instead.
	 */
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
		public boolean onRouteNodeClick(int i) {
			Log.i(TAG, i + "");
			return super.onRouteNodeClick(i);
		}
	}

	private void startRoutePlanSearch() {

		// The customer pin is cleared first and drawn again below for types 1, 3 and 4.
		clearStart();

		if (orderCenterBean != null
				&& (Enum_ServiceType
						.getIndex(orderCenterBean.getServicetype()).equals("1")
						|| Enum_ServiceType.getIndex(
								orderCenterBean.getServicetype()).equals("4") || Enum_ServiceType
						.getIndex(orderCenterBean.getServicetype()).equals("3"))) {

			LatLng stLL = new LatLng(
					Double.parseDouble(orderCenterBean.getDeparture_y()),
					Double.parseDouble(orderCenterBean.getDeparture_x()));
			// In status "2" the map is fitted to include both the departure point and the driver's
			// saved location.
			addStart(stLL);
			if (orderCenterBean.getStatus().equals("2")) {
				LatLngBounds.Builder mBuilder = new LatLngBounds.Builder();
				LatLng pt1 = stLL;
				LocInfo mLocInfo = SharedPrefUtil
						.getLocInfo(Execution_Service_Process.this);
				LatLng pt2 = new LatLng(Double.parseDouble(mLocInfo.lat),
						Double.parseDouble(mLocInfo.lon));
				mBuilder.include(pt1).include(pt2);
				LatLngBounds bounds = mBuilder.build();

				if (!isFinishing() && mBaiduMap != null) {
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLngBounds(bounds);
					mBaiduMap.setMapStatus(u);
				}

			}

			// Types 3 and 4 stop after the pin; no route is searched for them here.
			if (Enum_ServiceType
					.getIndex(orderCenterBean.getServicetype()).equals("4")|| Enum_ServiceType.getIndex(orderCenterBean.getServicetype()).equals("3")) {
				return;
			}
		}
		
		if (mRoutePlanSearch == null)
			initRoutePlanSearch();
		// The previous route overlay is removed before a new search so routes do not stack on the
		// map.
		if (routeOverlay != null) {
			routeOverlay.removeFromMap();
		}
		if (route != null) {
			route = null;
		}

		PlanNode stNode;
		PlanNode enNode;
		LatLng stLL = null, enLL;
		// Type 1: driving route from the driver's saved location to the customer's departure
		// point.
		if (orderCenterBean != null
				&& Enum_ServiceType.getIndex(orderCenterBean.getServicetype())
						.equals("1")) {
			LocInfo mLocInfo = SharedPrefUtil.getLocInfo(this);
			if (mLocInfo != null && !StringUtil.isBlank(mLocInfo.lat)) {
				stLL = new LatLng(Double.parseDouble(mLocInfo.lat),
						Double.parseDouble(mLocInfo.lon));
			}
			enLL = new LatLng(Double.parseDouble(orderCenterBean
					.getDeparture_y()), Double.parseDouble(orderCenterBean
					.getDeparture_x()));
			stNode = PlanNode.withLocation(stLL);
			enNode = PlanNode.withLocation(enLL);
			mRoutePlanSearch.drivingSearch((new DrivingRoutePlanOption())
					.from(stNode).to(enNode));
		} else if (orderCenterBean != null
				&& (Enum_ServiceType.getIndex(
						orderCenterBean.getServicetype()).equals("2") || Enum_ServiceType
						.getIndex(orderCenterBean.getServicetype()).equals("3"))) {

			if (orderCenterBean != null) {
				String strOrder_id = orderCenterBean.getId();
				String strCustomer_id = orderCenterBean.getCustomer_id();
				String strMobile = orderCenterBean.getMobile();
				String strSubcribe_time = orderCenterBean.getSubcribe_time();
				String strParentorder_id = orderCenterBean.getParentorder_id();
				String strServicetype = orderCenterBean.getServicetype();

				OrderCenterBean _orderCenterBean = orderCenterBean;

				String _strOrder_id = _orderCenterBean.getId();
				String _strCustomer_id = _orderCenterBean.getCustomer_id();
				String _strMobile = _orderCenterBean.getMobile();
				String _strSubcribe_time = _orderCenterBean.getSubcribe_time();
				String _strParentorder_id = _orderCenterBean
						.getParentorder_id();
				String _strServicetype = _orderCenterBean.getServicetype();

				if (strCustomer_id.equals(_strCustomer_id)
						&& strMobile.equals(_strMobile)
						&& strSubcribe_time.equals(_strSubcribe_time)
						&& (strParentorder_id == null || strParentorder_id
								.equals(_strParentorder_id))
						&& Integer.parseInt(_strOrder_id) > Integer
								.parseInt(strOrder_id)) {

					if (!StringUtil.isBlank(_orderCenterBean.getArrive_y())) {
						double lat = Double.parseDouble(_orderCenterBean
								.getArrive_y());
						double lng = Double.parseDouble(_orderCenterBean
								.getArrive_x());

						stLL = new LatLng(lat, lng);
						Log.i(TAG, _orderCenterBean.getId());
					}
				}
			}

			// A route is searched only when both arrival coordinates exist; it starts at the
			// departure point unless stLL was already set above.
			if (orderCenterBean != null
					&& (Enum_ServiceType.getIndex(
							orderCenterBean.getServicetype()).equals("2") || Enum_ServiceType
							.getIndex(orderCenterBean.getServicetype()).equals(
									"3"))
					&& !StringUtil.isBlank(orderCenterBean.getArrive_x())
					&& !StringUtil.isBlank(orderCenterBean.getArrive_y())) {

				if (stLL == null) {
					stLL = new LatLng(Double.parseDouble(orderCenterBean
							.getDeparture_y()), Double
							.parseDouble(orderCenterBean.getDeparture_x()));
				}

				enLL = new LatLng(Double
						.parseDouble(orderCenterBean.getArrive_y()), Double
						.parseDouble(orderCenterBean.getArrive_x()));
				stNode = PlanNode.withLocation(stLL);
				enNode = PlanNode.withLocation(enLL);

				mRoutePlanSearch.drivingSearch((new DrivingRoutePlanOption())
						.from(stNode).to(enNode));
			}
		}

	}

	/**
	 * Draws the driven track as one polyline, or replaces the points of the existing one. Null,
	 * fewer than 2 points, or 10000 points and more are ignored.
	 */
	public void addLine(List<LatLng> orderpoints) {
		Log.i(TAG, "addDriveLine:" + orderpoints.size());
		if (this == null || isFinishing() || mMapView == null
				|| mBaiduMap == null || orderpoints == null
				|| orderpoints.size() < 2 || orderpoints.size() >= 10000) {
			return;
		}

		Log.i(TAG, "pDriveLine:" + orderpoints.size());
		BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.app_logo);
		// 0xAA0000FF is ARGB, a partly transparent blue, 15 px wide.
		OverlayOptions ooPolyline = new PolylineOptions().width(15)
				.color(0xAA0000FF).points(orderpoints);
		if (pDriveLine == null) {
			// The first call adds the overlay; later calls move its points instead of adding
			// another line.
			pDriveLine = (Polyline) mBaiduMap.addOverlay(ooPolyline);
		} else {
			pDriveLine.setPoints(orderpoints);
		}

	}

	// 清除起点标记
	public void clearStart() {
		// Removes the pin while the map is alive; the field is cleared in every case.
		if (!isFinishing() && mMapView != null && mBaiduMap != null
				&& mStart != null) {
			mStart.remove();
		}
		mStart = null;
	}

	// 添加起点标记
	public void addStart(LatLng point) {
		// The pin icon is created once and reused for every later pin.
		if (isFinishing() || mMapView == null || mBaiduMap == null) {
			return;
		}
		clearStart();
		if (bdStart == null) {
			bdStart = BitmapDescriptorFactory.fromResource(R.drawable.kehu);
		}

		OverlayOptions option = new MarkerOptions()
				// 定位在某个位置
				.position(point).icon(bdStart);

		mStart = (Marker) mBaiduMap.addOverlay(option);

	}

	// 清除出发地文字标记
	public void clearDeparturePlace() {
		if (!isFinishing() && mMapView != null && mBaiduMap != null
				&& mDeparturePlaceMarker != null) {
			mDeparturePlaceMarker.remove();
		}
		mDeparturePlaceMarker = null;

	}

	// 显示出发地文字标记
	private void showdeDeparturePlace() {
		// Draws the departure place as a text marker: a TextView with the place name is rendered
		// into a bitmap and added with zIndex 102.
		if (orderCenterBean != null
				&& !StringUtil.isBlank(orderCenterBean.getDeparture_x())) {

			if (isFinishing() || mMapView == null || mBaiduMap == null) {
				return;
			}
			clearDeparturePlace();

			// Adding 0.0001 to the latitude places the label slightly north of the customer pin on
			// the same point.
			LatLng point = new LatLng(Double.parseDouble(orderCenterBean.getDeparture_y()) + 0.0001, Double.parseDouble(orderCenterBean.getDeparture_x()));

			// 创建TextView对象
			TextView location = new TextView(this);
			// 采用自定义图标
			location.setBackgroundResource(R.drawable.lootindent_person_bg);
			location.setPadding(30, 20, 30, 50);
			location.setTextColor(Color.BLACK);
			location.setText(orderCenterBean.getDeparture_place());

			// 将View转换为BitmapDescriptor
			BitmapDescriptor bd = BitmapDescriptorFactory.fromView(location);
			// 利用BitmapDescpptor对象构建MarkerOption对象
			OverlayOptions oo = new MarkerOptions().position(point).icon(bd)
					.title("0").zIndex(102);
			// 地图上添加该Marker覆盖物

			mDeparturePlaceMarker = (Marker) mBaiduMap.addOverlay(oo);

		}
	}

	private void overlayCurrentMarker() {

	}

	/**
	 * Sends the start request only with a network connection and a saved longitude that is neither
	 * "0" as text nor Double.MIN_VALUE; otherwise a toast explains why. Exceptions are swallowed.
	 */
	private void startDrivering() {
		// 司机点击开始服务
		// 如果没有网或者没有定位成功就出提醒

		if (this == null) {

		} else {
			try {
				if (NetUtil.checkNet(Execution_Service_Process.this)) {
					if (String.valueOf(SharedPrefUtil
							.getLng(Execution_Service_Process.this)).equals(
							"0")
							|| SharedPrefUtil
									.getLng(Execution_Service_Process.this) == Double.MIN_VALUE) {
						Toast.makeText(Execution_Service_Process.this,
								"没有获取到您的经纬度信息", Toast.LENGTH_SHORT).show();
					} else {
						driverChargeBeginService();
					}
				} else {
					Toast.makeText(Execution_Service_Process.this,
							R.string.NoSignalException, Toast.LENGTH_SHORT)
							.show();
				}

			} catch (Exception e) {

			}
		}
	}

	/**
	 * Shows the arrive button and resizes the map while arr_departure_time is blank; otherwise
	 * hides the button.
	 */
	private void checkArrive() {
		if (orderCenterBean != null
				&& StringUtil.isBlank(orderCenterBean.getArr_departure_time())
				&& !orderCenterBean.getArr_departure_time().equals("0")) {
			btn_Arrive.setVisibility(View.VISIBLE);
			setMapViewHeight();
		} else {
			btn_Arrive.setVisibility(View.GONE);
		}

	}

	/**
	 * Map height is the screen height minus 250 dp in pixels, rounded: at density 3 on a 1920 px
	 * tall screen, 3 × 250 + 0.5 = 750.5 → 750, leaving 1170 px. Layout errors are reported
	 * through CrashHandler.
	 */
	private void setMapViewHeight() {

		ViewGroup.LayoutParams lp;
		try {
			lp = mMapView.getLayoutParams();

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels; // 获取分辨率宽度
			int screenHeight = dm.heightPixels;
			lp.width = screenWidth;
			lp.height = screenHeight
					- (int) (getResources().getDisplayMetrics().density * 250.0f + 0.5f);
			mMapView.setLayoutParams(lp);
		} catch (Exception e) {
			CrashHandler.uncaughtException2Task("error",
					"uncaughtException2", e.toString(), order_id, "", "", "");
		}

		// For types 2 and 3 with arrival coordinates it also starts a departure-to-arrival route
		// search.
		if (orderCenterBean != null
				&& (Enum_ServiceType.getIndex(
						orderCenterBean.getServicetype()).equals("2") || Enum_ServiceType
						.getIndex(orderCenterBean.getServicetype()).equals("3"))
				&& !StringUtil.isBlank(orderCenterBean.getArrive_x())
				&& !StringUtil.isBlank(orderCenterBean.getArrive_y())) {
			LatLng stLL = null, enLL;
			if (stLL == null) {
				stLL = new LatLng(Double.parseDouble(orderCenterBean
						.getDeparture_y()), Double.parseDouble(orderCenterBean
						.getDeparture_x()));
			}
			enLL = new LatLng(Double.parseDouble(orderCenterBean
					.getArrive_y()), Double.parseDouble(orderCenterBean
					.getArrive_x()));

			PlanNode stNode = PlanNode.withLocation(stLL);
			PlanNode enNode = PlanNode.withLocation(enLL);

			mRoutePlanSearch.drivingSearch((new DrivingRoutePlanOption())
					.from(stNode).to(enNode));
		}

	}

	/**
	 * Sets title, destination field and buttons from the status index. "2" means driving to the
	 * customer: the arrive button and the money row show, and the destination is locked to the
	 * departure place. Any other status makes the destination editable with the order's arrival
	 * place; then, per service type, "7" shows the start button and "3" or "4" the complete
	 * button.
	 */
	private void checkOrderStatus() {
		if (orderCenterBean != null
				&& !StringUtil.isBlank(orderCenterBean.getStatus())) {
			String _status_tmp = Enum_OrderStatus.getIndex(orderCenterBean
					.getStatus());
			if ("2".equals(_status_tmp)) {
				tv_TitleName.setText("去客人位置");
				lly_money.setVisibility(View.VISIBLE);
				btn_Arrive.setVisibility(View.VISIBLE);
				btn_StartWait.setVisibility(View.GONE);
				btn_StartService.setVisibility(View.GONE);
				btn_CompleteService.setVisibility(View.GONE);
				atv_destination.setEnabled(false);
				atv_destination.setText(orderCenterBean.getDeparture_place());

			} else {
				btn_Arrive.setVisibility(View.GONE);
				lly_money.setVisibility(View.GONE);

				atv_destination.setEnabled(true);
				tv_DestinationType.setText("客人目的地");
				if (!StringUtil.isBlank(orderCenterBean.getArrive_place())) {
					atv_destination.setText(orderCenterBean.getArrive_place());
				} else {
					atv_destination.setText("");
				}
				if ("7".equals(_status_tmp)) {
					tv_TitleName.setText("准备开始服务");
					tv_CancelOrder.setVisibility(View.VISIBLE);
				} else if ("3".equals(_status_tmp) || "4".equals(_status_tmp)) {
					tv_TitleName.setText("服务中");
					tv_CancelOrder.setVisibility(View.GONE);
					tv_UrgentCall.setVisibility(View.VISIBLE);
				}
				if ("1".equals(orderCenterBean.getServicetype())) {

					// Type 1 allows waiting both before service ("7") and during it ("3" or "4");
					// during service it also shows the wait row, resizes the map and starts
					// polling.
					if ("7".equals(_status_tmp)) {
						btn_StartWait.setVisibility(View.VISIBLE);
						ImBtn_camera.setVisibility(View.VISIBLE);
						btn_StartService.setVisibility(View.VISIBLE);
					} else if ("3".equals(_status_tmp)
							|| "4".equals(_status_tmp)) {
						btn_StartService.setVisibility(View.GONE);
						btn_StartWait.setVisibility(View.VISIBLE);
						ImBtn_camera.setVisibility(View.VISIBLE);
						lly_Wait.setVisibility(View.VISIBLE);
						btn_CompleteService.setVisibility(View.VISIBLE);
						setMapViewHeight();
						// 开启数据调用线程
						begionSchedule();
					}
				}
				if ("2".equals(orderCenterBean.getServicetype())) {
					if ("7".equals(_status_tmp)) {

						ImBtn_camera.setVisibility(View.VISIBLE);
						btn_StartWait.setVisibility(View.GONE);
						btn_StartService.setVisibility(View.VISIBLE);
					}
					if ("3".equals(_status_tmp) || "4".equals(_status_tmp)) {

						ImBtn_camera.setVisibility(View.VISIBLE);
						tv_UrgentCall.setVisibility(View.VISIBLE);
						btn_StartWait.setVisibility(View.GONE);
						btn_StartService.setVisibility(View.GONE);
						btn_CompleteService.setVisibility(View.VISIBLE);
					}
				}
				if ("3".equals(orderCenterBean.getServicetype())) {
					if ("7".equals(_status_tmp)) {
						btn_StartWait.setVisibility(View.GONE);
						btn_StartService.setVisibility(View.VISIBLE);
						ImBtn_camera.setVisibility(View.VISIBLE);
					}
					if ("3".equals(_status_tmp) || "4".equals(_status_tmp)) {
						btn_StartWait.setVisibility(View.GONE);
						btn_StartService.setVisibility(View.GONE);
						btn_CompleteService.setVisibility(View.VISIBLE);
						ImBtn_camera.setVisibility(View.VISIBLE);

					}
				}
				if ("4".equals(orderCenterBean.getServicetype())) {
					if ("7".equals(_status_tmp)) {
						btn_StartWait.setVisibility(View.GONE);
						btn_StartService.setVisibility(View.VISIBLE);
						ImBtn_camera.setVisibility(View.VISIBLE);
					}
					if ("3".equals(_status_tmp) || "4".equals(_status_tmp)) {
						btn_StartWait.setVisibility(View.GONE);
						btn_StartService.setVisibility(View.GONE);
						btn_CompleteService.setVisibility(View.VISIBLE);
						ImBtn_camera.setVisibility(View.VISIBLE);
					}
				}
			}
			if (lly_pull.getTag().toString().equals("under")) {
				// 隐藏不紧要信息
				btn_StartWait.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * type 1 switches to waiting: the map and top bar are hidden, the timer starts, and the SMS
	 * prompt shows once per order. type 2 restores the normal layout and stops the timer. With up
	 * true the change is first reported to the server; callers pass false when only the screen
	 * should change, as refreshData and the cancel, start and complete paths do.
	 */
	@SuppressWarnings("deprecation")
	private void changeWait(int type, boolean up) {
		if (up) {
			updateWaitTime(type);
		}
		if (type == 1) { // 等待状态
			btn_StartWait.setVisibility(View.GONE);
			mMapView.setVisibility(View.GONE);
			lly_Wait.setVisibility(View.VISIBLE);
			rll_top.setVisibility(View.INVISIBLE);
			lly_buttom.setVisibility(View.GONE);
			lly_waitbuttom.setVisibility(View.VISIBLE);
			tv_mileageName.setVisibility(View.INVISIBLE);
			tv_ServiceMileage.setVisibility(View.INVISIBLE);
			// 开始计时
			timeOn();
			sendSms();
		} else if (type == 2) {
			mMapView.setVisibility(View.VISIBLE);
			lly_waitbuttom.setVisibility(View.GONE);
			btn_StartWait.setVisibility(View.VISIBLE);
			rll_top.setVisibility(View.VISIBLE);
			lly_buttom.setVisibility(View.VISIBLE);
			tv_mileageName.setVisibility(View.VISIBLE);
			tv_ServiceMileage.setVisibility(View.VISIBLE);
			timeOff();
		}
		if (lly_pull.getTag().toString().equals("under")) {
			// 隐藏不紧要信息
			btn_StartWait.setVisibility(View.GONE);
		}

		changeWaitMoney();

	}

	private void sendSms() {
		// 每个订单只提示一次发送短信
		boolean isSend = sp.getBoolean("isSend" + order_id, false);
		// The flag is stored when the prompt is shown, so declining the prompt also counts as done
		// for this order.
		if (!isSend) {

			dialogtext1.show();
			ed.putBoolean("isSend" + order_id, true);
			ed.commit();
		}

	}

	// 改变等待费用
	private void changeWaitMoney() {

	}

	/**
	 * Type index "2": mileage, fee and tip come from the order itself. Otherwise type "1" first
	 * shows fee plus tip from the order, and a non-empty polling array then overrides mileage and
	 * fee, the fee only when above 0. Example: pay_fee "35" and tip "5" give 40, formatted with 0
	 * decimals.
	 */
	private void changeMileMoney(Object obj) {
		if (orderCenterBean == null) {
			Toast.makeText(Execution_Service_Process.this, "请重新获取订单信息",
					Toast.LENGTH_SHORT).show();
		} else {

			if (orderCenterBean != null
					&& Enum_ServiceType.getIndex(
							orderCenterBean.getServicetype()).equals("2")) {
				Log.i(TAG, "changeMileMoney "
						+ orderCenterBean.getMileage() + " "
						+ orderCenterBean.getPay_fee());
				if (StringUtil.isBlank(orderCenterBean.getMileage())
						|| orderCenterBean.getMileage().equals("null")) {
					// 行驶里程
					tv_ServiceMileage.setText("0km");
				} else {
					// 行驶里程
					tv_ServiceMileage.setText(orderCenterBean.getMileage()
							+ "km");
				}
				double pay_fee = 0, tip = 0;
				if (!StringUtil.isBlank(orderCenterBean.getPay_fee())) {
					pay_fee = Double.parseDouble(orderCenterBean.getPay_fee());
					strPay_fee = orderCenterBean.getPay_fee();
				}
				if (!StringUtil.isBlank(orderCenterBean.getTip())) {
					tip = Double.parseDouble(orderCenterBean.getTip());
					strTip = orderCenterBean.getTip();
				}
				tv_Money.setText(StringUtil.getDecimalFormat(pay_fee + tip, 0));
				if ("3".equals(orderCenterBean.getServicetype()) || "4".equals(orderCenterBean.getServicetype())) {
					tv_moneytype.setText("(已付款)");
				
				} else {
					tv_moneytype.setText("("
						+ Enum_PayMode.getName(orderCenterBean.getPay_mode())
						+ ")");
				}

			} else {
				if (orderCenterBean != null
						&& Enum_ServiceType.getIndex(
								orderCenterBean.getServicetype()).equals("1")) {
					double pay_fee = 0, tip = 0;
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
				// obj comes from getOrderLocationService or is null from the detail load; only
				// element 0 of the array is read.
				if (obj != null && ((JSONArray) obj).size() > 0) {
					JSONArray ja = (JSONArray) obj;
					String _mile = ja.getJSONObject(0).getString("dis");
					String _pay_mile = ja.getJSONObject(0).getString("pay_fee");

					Log.i(TAG, "changeMileMoney " + _mile + " " + _pay_mile);
					if (StringUtil.isBlank(_mile) || _mile.equals("null")) {
						// 行驶里程
						tv_ServiceMileage.setText("0km");
					} else {
						// 行驶里程
						tv_ServiceMileage.setText(_mile + "km");
					}
					double pay_fee = 0, tip = 0;
					if (!StringUtil.isBlank(_pay_mile)
							&& Double.parseDouble(_pay_mile) > 0) {
						pay_fee = Double.parseDouble(_pay_mile);
						strPay_fee = _pay_mile;
					}
					if (!StringUtil.isBlank(orderCenterBean.getTip())) {
						tip = Double.parseDouble(orderCenterBean.getTip());
						strTip = orderCenterBean.getTip();

					}
					tv_Money.setText(StringUtil.getDecimalFormat(pay_fee + tip, 0));
					if ("3".equals(orderCenterBean.getServicetype()) || "4".equals(orderCenterBean.getServicetype())) {
						tv_moneytype.setText("(已付款)");
					} else {
						tv_moneytype.setText("("
								+ Enum_PayMode.getName(orderCenterBean
										.getPay_mode()) + ")");
					}

				}
			}
		}
	}

	/**
	 * Restores the wait state after leaving the screen, without telling the server. Example: saved
	 * "00:05:00" with start second 1000, resumed at second 1030 → 30 + 300 = 330 s → "00:05:30",
	 * and the waiting layout comes back with the timer running.
	 */
	private void refreshData() {

		cTime = sp.getString("time" + order_id, "00:00:00");
		tv_WaitTime.setText(cTime);

		if (!StringUtil.isBlank(order_id)) {
			lStartWaitTime = sp.getLong("lStartWaitTime" + order_id,0);
		}

		if (lStartWaitTime == 0) {
			// 等待时间的初始计时状态
			changeWait(2, false);

		} else {
			// 加上离开界面期间经过的等待时间
			long time = (System.currentTimeMillis() / 1000 - lStartWaitTime);
			cTime = StringUtil.formatDuring(time
					+ StringUtil.FormatDate(cTime));
			tv_WaitTime.setText(cTime);
			changeWait(1, false);

		}

	}

	private void begin() {

	}

	private void cancel() {

	}

	/**
	 * Stamps the start second, then replaces any timer with a new one that ticks every second
	 * after a 1 s delay.
	 */
	private void timeOn() {

		if (!StringUtil.isBlank(order_id)) {
			lStartWaitTime = (System.currentTimeMillis() / 1000);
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
		} else if (Execution_Service_Process.this != null) {
			Toast.makeText(Execution_Service_Process.this, "正在计时",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Persists a zero start second and the current text, stops the timer and posts cTime_Off. The
	 * handler runs messages in order, so ticks queued before the cancel run first, and since
	 * mTimerTask2 is already null they no longer move the start second.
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

	private class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// This runs on the Timer thread and only posts a tick to handler1. The handler turns
			// the shown duration into seconds, adds one and formats it back, e.g. "00:01:59" → 119
			// → 120 → "00:02:00", because views and cTime are only touched on the main thread.
			Message message = handler1.obtainMessage();
			message.arg1 = Handler_Message_cTime;
			handler1.sendMessage(message);
		}
	};

	/**
	 * ACTION_CALL needs the call-phone permission; the exception thrown without it is caught and
	 * shown as a toast. Nothing happens when the customer phone is blank.
	 */
	private void callcustomer() {
		if (orderCenterBean == null) {
			Toast.makeText(Execution_Service_Process.this, "请重新获取订单信息",
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				if (!StringUtil.isBlank(orderCenterBean.getCustomerphone())) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:"
							+ orderCenterBean.getCustomerphone()));
					startActivity(intent);
				}
			} catch (Exception e) {
				Toast.makeText(Execution_Service_Process.this, "请您先开启拨打电话权限！！！",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Dials the fixed emergency number, with the same permission handling as callcustomer.
	 */
	private void callService() {

		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:00000000000"));

			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(Execution_Service_Process.this, "请您先开启拨打电话权限！！！",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Calls the parent order's driver through parent_mobile.
	 */
	private void calldirverleader() {
		if (orderCenterBean == null) {
			Toast.makeText(Execution_Service_Process.this, "请重新获取订单信息",
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				if (!StringUtil.isBlank(orderCenterBean.getParent_mobile())) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:"
							+ orderCenterBean.getParent_mobile()));
					startActivity(intent);
				}
			} catch (Exception e) {
				Toast.makeText(Execution_Service_Process.this, "请您先开启拨打电话权限！！！",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Calls the consignee's phone when it is set.
	 */
	private void callConsignee() {
		if (orderCenterBean == null) {
			Toast.makeText(Execution_Service_Process.this, "请重新获取订单信息",
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				if (!StringUtil.isBlank(orderCenterBean.getConsigneephone())) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:"
							+ orderCenterBean.getConsigneephone()));
					startActivity(intent);
				}
			} catch (Exception e) {
				Toast.makeText(Execution_Service_Process.this, "请您先开启拨打电话权限！！！",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Created once: two threads, the first run at once, then 5 s after each run ends.
	 */
	@SuppressLint("SimpleDateFormat")
	private void begionSchedule() {
		if (schedule == null) {
			schedule = Executors.newScheduledThreadPool(2);
			schedule.scheduleWithFixedDelay(mRunnable, 0, 5, TimeUnit.SECONDS);
		}
	}

	/**
	 * When the pool is new, the scheduled run and the extra execute both start at once, so two
	 * polls run together.
	 */
	private void restartSchedule() {
		if (schedule == null) {
			schedule = Executors.newScheduledThreadPool(2);
			schedule.scheduleWithFixedDelay(mRunnable, 0, 5, TimeUnit.SECONDS);
		}
		if (schedule != null) {
			schedule.execute(mRunnable); // 执行
		}
	}

	/**
	 * Method Name : driverChargeBeginService[开始服务请求]
	 */
	private void driverChargeBeginService() {
		// 请求开始服务
		if (StringUtil.isBlank(order_id)) {
			return;
		}

		if (orderCenterBean == null) {
			return;
		}

		if (this == null || isFinishing()) {
			return;
		}
		// Sends the type index, order, driver, saved longitude and latitude as loc_x and loc_y,
		// and the phone time in epoch seconds.
		RequestParams params = new RequestParams();
		// 服务类型
		params.put("servicetype", Enum_ServiceType.getIndex(orderCenterBean
				.getServicetype()));
		params.put("order_id", order_id);

		// 司机id
		params.put("driver_id", SharedPrefUtil
				.getLoginBean(Execution_Service_Process.this).getDriverId());
		params.put("loc_x",
				SharedPrefUtil.getLocInfo(Execution_Service_Process.this).lon);
		params.put("loc_y",
				SharedPrefUtil.getLocInfo(Execution_Service_Process.this).lat);

		params.put("phone_time",
				String.valueOf(System.currentTimeMillis() / 1000));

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

						if (Execution_Service_Process.this == null
								|| isFinishing() || StringUtil.isBlank(result)) {
							return;
						}
						JSONObject jo = null;
						try {
							jo = JSON.parseObject(result);
						} catch (Exception e) {

						}
						if (jo != null) {

							// On status "1": start_time is stored in milliseconds, the start price
							// shown, and status set to "3" locally so checkOrderStatus shows the
							// in-service buttons before the reloaded detail arrives; a poll and a
							// detail reload follow. Any other status shows the server message.
							if (jo.getString("status").equals("1")) {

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
								if (orderCenterBean != null) {
									// Local status "3" matches one of the states that mRunnable
									// polls in.
									orderCenterBean.setStatus("3");
								}
								getOrderLocationService();
								driverOrderDetailService();
								checkOrderStatus();

								Toast.makeText(Execution_Service_Process.this,
										jo.getString("msg"), Toast.LENGTH_LONG)
										.show();
							} else {

								Toast.makeText(Execution_Service_Process.this,
										jo.getString("msg"), Toast.LENGTH_LONG)
										.show();
							}
						}
					}

					@Override
					public void onFailure(Throwable throwable, String errorMsg) {

						if (Execution_Service_Process.this == null
								|| isFinishing()) {
							return;
						}
						Toast.makeText(Execution_Service_Process.this,
								errorMsg, Toast.LENGTH_SHORT).show();
						Log.d("Execution_Service_Process", "onFailure()"
								+ errorMsg);

					}
				});
	}

	// 获取订单最新的里程和费用
	private void getOrderLocationService() {
		// Asks for the latest mileage and fee of the order.
		RequestParams params = new RequestParams();

		// 订单id
		params.put("order_id", order_id);
		ZenveDexHelper.get(
		       "Corebusiness/getOrderLocationLast", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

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

							// The data array is always posted to handler1, even when parsing
							// failed and it is null, so changeMileMoney refreshes the display from
							// the order in either case.
							Message msg = handler1.obtainMessage();
							msg.arg1 = Handler_Message_changeMileMoney;
							msg.obj = ja;
							handler1.sendMessage(msg);

							if (jo != null && ja != null) {
								if (jo.getString("status").equals("1")) {

								} else {

								}
							}
						}
					}

					@Override
					public void onFailure(Throwable throwable, String errorMsg) {
						if (Execution_Service_Process.this == null
								|| isFinishing()) {
							return;
						}
						Toast.makeText(Execution_Service_Process.this,
								errorMsg, Toast.LENGTH_SHORT).show();
						Log.d("Execution_Service_Process", "onFailure()"
								+ errorMsg);

					}
				});
	}

	/**
	 * Asks for the detail again; posted 5 s after a failed or rejected detail load and removed in
	 * onDestroy.
	 */
	private final Runnable mDetailRetry = new Runnable() {
		public void run() {
			driverOrderDetailService();
		}
	};

	private void driverOrderDetailService() {
		// 订单编号
		if (StringUtil.isBlank(order_id)) {
			return;
		}

		// Fetches getOrderInfo; an exception while parsing leaves the previous orderCenterBean in
		// place.
		RequestParams params = new RequestParams();

		// 订单id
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

						if (Execution_Service_Process.this == null
								|| isFinishing() || StringUtil.isBlank(result)) {
							return;
						}
						JSONObject jo = null;
						try {
							jo = JSON.parseObject(result);
							orderCenterBean = JSON.parseObject(
									jo.getString("data"), OrderCenterBean.class);
						} catch (Exception e) {

						}


						if (jo != null && orderCenterBean != null) {

							if (jo.getString("status").equals("1")) {
								// The order now belongs to another driver, so the screen closes.
								if (!uB.getDriverId().equals(orderCenterBean.getDriver_id())&& instance != null) {
									instance.finish();
									instance = null;
									Toast.makeText(
											Execution_Service_Process.this,
											"订单已重新指派,如有疑问请联系客服",
											Toast.LENGTH_SHORT).show();

								}

								// The current wait state is first saved under the loaded id, then
								// order_id switches to that id and is read back; when both ids are
								// equal the round trip leaves the values unchanged.
								if (!StringUtil.isBlank(orderCenterBean.getId())) {
									ed.putLong("lStartWaitTime"
											+ orderCenterBean.getId(), lStartWaitTime);
									ed.putString("time"
											+ orderCenterBean.getId(), cTime);
									ed.commit();
								}

								order_id = orderCenterBean.getId();
								if (!StringUtil.isBlank(order_id)) {
									lStartWaitTime = sp.getLong(
											"lStartWaitTime" + order_id, 0);
									cTime = sp.getString("time" + order_id,
											"00:00:00");
									tv_WaitTime.setText(cTime);
								}

								// Info rows, buttons and fee are refreshed on every successful
								// load.
								showtype(orderCenterBean.getServicetype());
								checkOrderStatus();
								changeMileMoney(null);

								// Only once per resume, because onResume sets isFirstIn to true
								// again.
								if (isFirstIn) {
									// 开启数据调用线程
									try {
										begionSchedule();
										startRoutePlanSearch();
									} catch (Exception e) {
									}

									isFirstIn = false;
								}
							} else {

								Toast.makeText(Execution_Service_Process.this,
										jo.getString("msg"), Toast.LENGTH_LONG)
										.show();
								// A non-"1" status asks for the detail again after a short delay,
								// and so does onFailure.
								handler1.removeCallbacks(mDetailRetry);
								handler1.postDelayed(mDetailRetry, 5000);
							}
						}
					}

					@Override
					public void onFailure(Throwable throwable, String errorMsg) {

						if (Execution_Service_Process.this == null
								|| isFinishing()) {
							return;
						}
						Toast.makeText(Execution_Service_Process.this,
								errorMsg, Toast.LENGTH_SHORT).show();
						Log.d("Execution_Service_Process", "onFailure()"
								+ errorMsg);
						handler1.removeCallbacks(mDetailRetry);
						handler1.postDelayed(mDetailRetry, 5000);
					}
				});

	}

	/**
	 * Method Name : OrderCompleteService(订单完成服务请求)
	 */
	private void orderCompleteService() {

		// Shows the loading dialog and sends the type index, the order and the saved location as
		// departure_x and departure_y.
		if (this == null || isFinishing()) {
			return;
		}
		if(orderCenterBean==null){
			Toast.makeText(Execution_Service_Process.this, "请重新获取订单信息",
					Toast.LENGTH_SHORT).show();
		}else{
			if (notext1 == null) {
				notext1 = new DialogNoTextActivity(
						Execution_Service_Process.this, "");
			}

			if (!isFinishing() && !notext1.isShowing()) {
				try {
					notext1.show();
				} catch (Exception e) {
				}
			}

			LocInfo loc = SharedPrefUtil.getLocInfo(Execution_Service_Process.this);
			RequestParams params = new RequestParams();
			params.put("servicetype", Enum_ServiceType.getIndex(orderCenterBean
					.getServicetype()));
			// 订单号
			params.put("order_id", order_id);
			params.put("departure_x", loc.lon);
			params.put("departure_y", loc.lat);

			ZenveDexHelper.get("Corebusiness/orderComplete",
					params, new AsyncHttpResponseHandler() {
						// Set only by onSuccess; onFinish asks the driver to tap settle again when
						// it stays false.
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

							if (Execution_Service_Process.this == null
									|| isFinishing()) {
								return;
							}

							IncomeBean bean = null;
							if (!StringUtil.isBlank(result)) {
								try {
									bean = JSON.parseObject(result,
											IncomeBean.class);
								} catch (Exception e) {

								}

							}

							// 已结算且未计算提成时计算提成
							if (orderCenterBean != null
									&& !StringUtil.isBlank(orderCenterBean
											.getIssettlement())
									&& orderCenterBean.getIssettlement()
											.equals("1")
									&& !StringUtil.isBlank(orderCenterBean
											.getIscommission())
									&& !orderCenterBean.getIscommission()
											.equals("1")) {
								// Commission runs only when the last loaded detail already shows
								// the order settled ("1") and its commission flag set to something
								// other than "1".
								orderCommissionService();
							}

						}

						@Override
						public void onFailure(Throwable throwable,
								String errorMsg) {
							super.onFailure(throwable, errorMsg);

							Log.d("Execution_Service_Process", "onFailure() 订单完成"
									+ errorMsg);

							if (Execution_Service_Process.this == null
									|| isFinishing()) {
								return;
							}

						}

						@Override
						public void onFinish() {
							super.onFinish();
							if (!isSuccess) {
								Toast.makeText(Execution_Service_Process.this,
										"请重新点击结算", Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
		
	}

	/**
	 * Method Name : OrderCompleteService(订单完成服务计算提成)
	 */
	private void orderCommissionService() {

		if (this == null || isFinishing()) {
			return;
		}
		if(orderCenterBean==null){
			Toast.makeText(Execution_Service_Process.this, "请重新获取订单信息",
					Toast.LENGTH_SHORT).show();
		}else{
			if (notext1 == null) {
				notext1 = new DialogNoTextActivity(
						Execution_Service_Process.this, "");
			}
			if (!isFinishing() && !notext1.isShowing()) {
				try {
					notext1.show();
				} catch (Exception e) {
				}
			}

			// The success dialog is built before the request; its button finishes the screen.
			dialogsuccess = new DialogSuccessActivtiy(this, "结算成功");
			dialogsuccess.setOnDialogSuccessButtonClickListener(this);

			RequestParams params = new RequestParams();
			params.put("servicetype", Enum_ServiceType.getIndex(orderCenterBean
					.getServicetype()));
			// 订单号
			params.put("order_id", order_id);
			// 司机id
			params.put("driver_id", SharedPrefUtil
					.getLoginBean(Execution_Service_Process.this)
					.getDriverId());

			ZenveDexHelper.get(
					"Corebusiness/orderCommission", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(String result) {
							super.onSuccess(result);
							Log.i(TAG, "计算提成：" + result);

							if (Execution_Service_Process.this == null
									|| isFinishing()) {
								return;
							}

							if (notext1 != null && notext1.isShowing()) {
								notext1.dismiss();
							}

							if (!StringUtil.isBlank(result)) {

								IncomeBean waitOrderBean = null;
								try {
									waitOrderBean = JSON.parseObject(result,
											IncomeBean.class);
								} catch (Exception e) {

								}
								if (waitOrderBean != null) {
									String msg = waitOrderBean.getMsg();

									// On status "1" the wait keys for this order are reset to
									// zero, arrive_time is cleared in the stored login bean, and
									// the success dialog appears.
									if (waitOrderBean.getStatus().equals("1")) {
										Intent data = new Intent();
										data.putExtra("status", "1");
										ed.putString("time" + order_id,
												"00:00:00");
										ed.putLong("lStartWaitTime" + order_id,
												0);
										ed.commit();
										UserBean uB = SharedPrefUtil
												.getLoginBean(Execution_Service_Process.this);
										uB.setArrive_time("");
										SharedPrefUtil
												.setLoginBean(
														Execution_Service_Process.this,
														uB);

										if (Execution_Service_Process.this == null
												|| isFinishing()) {
											return;
										}
										if (dialogsuccess != null) {
											dialogsuccess.show();
										}

									} else {

										Toast.makeText(
												Execution_Service_Process.this,
												msg, Toast.LENGTH_SHORT).show();

									}
								} else {
									Toast.makeText(
											Execution_Service_Process.this,
											"连接服务器错误", Toast.LENGTH_SHORT)
											.show();
								}

							}
						}

						@Override
						public void onFailure(Throwable throwable,
								String errorMsg) {
							super.onFailure(throwable, errorMsg);

							Log.d("Execution_Service_Process", "onFailure() 计算提成"
									+ errorMsg);

							if (Execution_Service_Process.this == null
									|| isFinishing()) {
								return;
							}

							if (!isFinishing() && dialogsuccess != null) {
								dialogsuccess.dismiss();
							}
							Toast.makeText(Execution_Service_Process.this,
									errorMsg, Toast.LENGTH_SHORT).show();
						}
					});
		}
		
	}

	@Override
	public void OnDialogSuccessButtonClick(View v) {
		if (Execution_Service_Process.this == null) {
			return;
		}
		if (!isFinishing() && dialogsuccess != null) {
			dialogsuccess.dismiss();
		}
		if (instance != null) {
			instance.finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the cancel screen's result, request 1000, is handled: 102 closes this screen, and
		// the cancel button is enabled again either way.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000) {
			if (resultCode == 102) { // 消单成功的话
				finish();
			}
			tv_CancelOrder.setEnabled(true);
		}
	}

	@Override
	public void Cancel() {
		if (!isFinishing() && dialogtext1 != null) {
			dialogtext1.dismiss();
		}
	}

	@Override
	public void Confirm() {
		if (!isFinishing() && dialogtext1 != null) {
			dialogtext1.dismiss();
		}
		if (orderCenterBean == null) {
			Toast.makeText(Execution_Service_Process.this, "请重新获取订单信息",
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				String account = SharedPrefUtil.getLoginBean(this)
						.getAccount();
				String driver_name = SharedPrefUtil.getLoginBean(this)
						.getDriver_name();
				SmsManager smsManager = SmsManager.getDefault();
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
						0, new Intent(), 0);
				String mobile = orderCenterBean.getCustomerphone();
				if (StringUtil.isBlank(mobile)) {
					mobile = orderCenterBean.getMobile();
				}
				smsManager
						.sendTextMessage(
								mobile,
								null,
								"您好，安途司机【"
										+ account
										+ "】已就位，可以开始服务了，免费等候时间15分钟，超出后每15分钟收取等候费10元",
								pendingIntent, null);

			} catch (Exception e) {
				Toast.makeText(this, "您还未开启发送短信权限，使用发送短信功能！！！",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		if (!isFinishing() && dialogtext1 != null) {
			dialogtext1.dismiss();
		}
	}

	/**
	 * service is the raw servicetype. Type 1 shows a surcharge in which taxifare, when set,
	 * replaces tip: tip "12" and taxifare "30" show 30. Types 3 and 4 show the paid amount and the
	 * plate instead of the phone row.
	 */
	private void showtype(String service) {

		if (orderCenterBean == null) {
			Toast.makeText(Execution_Service_Process.this, "请重新获取订单信息",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if ("1".equals(service)) {
			if (!StringUtil.isBlank(orderCenterBean.getServicecontent())) {
				lly_Service.setVisibility(View.VISIBLE);
			}

			int money = 0;
			if (!StringUtil.isBlank(orderCenterBean.getTip())) {
				money = (int) DoubleOperationUtil
						.round(Double.parseDouble(orderCenterBean.getTip()), 0);
			}

			if (!StringUtil.isBlank(orderCenterBean.getTaxifare())) {
				money = (int) DoubleOperationUtil.round(
						Double.parseDouble(orderCenterBean.getTaxifare()), 0);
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
			if (!StringUtil.isBlank(orderCenterBean.getPay_fee())) {
				tv_Money.setText(DoubleOperationUtil.round(
						Double.parseDouble(orderCenterBean.getPay_fee()), 0) + "");
			}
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
			tv_ReservationContent.setText(StringUtil.getTimeString(
					orderCenterBean.getExpected_time(), "yyyy-MM-dd HH:mm"));
			tv_RemarksContent.setText(orderCenterBean.getServicecontent()); // 备注
			tv_Money.setText(DoubleOperationUtil.round(
					Double.parseDouble(orderCenterBean.getPay_fee()), 0) + "");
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
			tv_ReservationContent.setText(StringUtil.getTimeString(
					orderCenterBean.getExpected_time(), "yyyy-MM-dd HH:mm"));
			tv_Money.setText(DoubleOperationUtil.round(
					Double.parseDouble(orderCenterBean.getPay_fee()), 0) + "");
			tv_moneytype.setText("(已付款)");
			tv_Phone.setVisibility(View.GONE);
			tv_TargetType.setVisibility(View.VISIBLE);
		}

		// Remarks and reservation time are set again here for every type, after the per-type
		// blocks.
		tv_RemarksContent.setText(orderCenterBean.getServicecontent()); // 备注
		tv_ReservationContent.setText(StringUtil.getTimeString(
				orderCenterBean.getExpected_time(), "yyyy-MM-dd HH:mm"));
		tv_Phone.setText("点击联系客户");
		tv_TargetType.setText(orderCenterBean.getPlate_no());

	}

	/**
	 * Lets the parent order's driver call the customer or load the crew list.
	 */
	private void getleader_crew_Dialog() {
		if (orderCenterBean == null) {
			Toast.makeText(Execution_Service_Process.this, "请重新获取订单信息",
					Toast.LENGTH_SHORT).show();
		} else {
			// The layout is set on the dialog's window after show(), so it replaces the
			// AlertDialog's own content.
			final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
					this).inflate(R.layout.leader_crew_dialog, null);
			final Dialog dialog_custom = new AlertDialog.Builder(this).create();
			dialog_custom.show();
			dialog_custom.getWindow().setContentView(layout);

			LinearLayout btnCancel = (LinearLayout) layout
					.findViewById(R.id.lly_client);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_custom.dismiss();
					if (!StringUtil.isBlank(orderCenterBean
							.getCustomerphone())) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:"
								+ orderCenterBean.getCustomerphone()));
						startActivity(intent);
					}
				}
			});

			LinearLayout btnOK = (LinearLayout) layout
					.findViewById(R.id.lly_leader);
			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_custom.dismiss();
					driverMembers();
				}
			});
		}

	}

	/**
	 * Lists driver_phones through MyAdapter; the OK button only closes the dialog.
	 */
	private void getcrew_phone_Dialog() {
		final LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.crew_phone_dialog, null);
		final Dialog dialog_custom = new AlertDialog.Builder(this).create();
		dialog_custom.show();
		dialog_custom.getWindow().setContentView(layout);
		ListView lv_crew = (ListView) layout.findViewById(R.id.lv_crew);
		MyAdapter adpater = new MyAdapter(this, driver_phones);
		lv_crew.setAdapter(adpater);

		Button btnOK = (Button) layout.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_custom.dismiss();
			}
		});
	}

	/**
	 * Lets a crew driver call the customer or the leader.
	 */
	private void getcrew_leader_Dialog() {

		final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.crew_leader_dialog, null);
		final Dialog dialog_custom = new AlertDialog.Builder(this).create();
		dialog_custom.show();
		dialog_custom.getWindow().setContentView(layout);

		LinearLayout btnCancel = (LinearLayout) layout
				.findViewById(R.id.lly_client);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_custom.dismiss();
				callcustomer();
			}
		});

		LinearLayout btnOK = (LinearLayout) layout
				.findViewById(R.id.lly_leader);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_custom.dismiss();
				calldirverleader();
			}
		});

	}

	/**
	 * Lets the driver call the consignor, through the customer phone, or the consignee.
	 */
	private void getconsignor_consignee_Dialog() {
		final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.consignor_consignee_dialog, null);
		final Dialog dialog_custom = new AlertDialog.Builder(this).create();
		dialog_custom.show();
		dialog_custom.getWindow().setContentView(layout);

		LinearLayout btnCancel = (LinearLayout) layout
				.findViewById(R.id.lly_consignor);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_custom.dismiss();
				callcustomer();
			}
		});

		LinearLayout btnOK = (LinearLayout) layout
				.findViewById(R.id.lly_consignee);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_custom.dismiss();
				callConsignee();
			}
		});
	}

	/**
	 * The strPay_fee parameter shadows the field. Any successful reply opens the clearing screen
	 * through StartOrderClear, with or without a coupon; a failed request only shows a toast.
	 */
	private void getConpon(String customer_id, String strPay_fee, String id) {

		RequestParams params = new RequestParams();
		params.put("customer_id", customer_id);
		params.put("pay_fee", strPay_fee);
		params.put("order_id", id);

		ZenveDexHelper.get("Corebusiness/getCouponCodePay", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable throwable, String errorMsg) {
						super.onFailure(throwable, errorMsg);
						Log.i(TAG, "onFailure()" + errorMsg);
						if (!isFinishing() && notext1 != null) {
							notext1.dismiss();
						}

						Toast.makeText(Execution_Service_Process.this,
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
							int status = 0;
							try {
								jo = JSON.parseObject(result);
								ja = JSON.parseArray(jo.getString("data"));
								status = jo.getInteger("status");
							} catch (Exception e) {

							}
							// status stays 0 when parsing fails, which is reported as no coupon.
							if (status == 1) {
								discount_result = jo.getString("data");

							} else {
								Toast.makeText(Execution_Service_Process.this,
										"没有电子券", Toast.LENGTH_SHORT).show();
							}

						}
						StartOrderClear();
					}
				});
	}

	/**
	 * Recalculates the amount for type 1 orders. A status "1" reply triggers nothing by itself;
	 * onFinish always reloads the detail and 1 s later runs the coupon lookup with the bean and
	 * fee current at that moment.
	 */
	private void orderAmountService() {
		RequestParams params = new RequestParams();
		params.put("servicetype", Enum_ServiceType.getIndex(orderCenterBean
				.getServicetype()));
		params.put("order_id", order_id);
		ZenveDexHelper.get("Corebusiness/orderAmountDJ",
				params, new AsyncHttpResponseHandler() {

					// Set only in onSuccess, so onFinish can tell that no reply was received.
					boolean orderamount = false;
					JSONObject jo = null, joOrderAmount = null;

					@Override
					public void onStart() {
						super.onStart();
						if (notext1 == null) {
							notext1 = new DialogNoTextActivity(
									Execution_Service_Process.this);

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

						orderamount = true;

						if (!StringUtil.isBlank(result)) {
							try {
								jo = JSON.parseObject(result);
								joOrderAmount = JSON.parseObject(jo
										.getString("data"));
							} catch (Exception e) {

							}
							if (jo != null && joOrderAmount != null) {
								String msg = jo.getString("msg");
								if (jo.getString("status").equals("1")) {

								} else {

									Toast.makeText(Execution_Service_Process.this,
											msg, Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(Execution_Service_Process.this,
										"连接服务器错误", Toast.LENGTH_SHORT).show();
							}

						}

					}

					@Override
					public void onFailure(Throwable throwable, String errorMsg) {
						super.onFailure(throwable, errorMsg);
						Log.i(TAG, "onFailure()" + errorMsg);
						if (!isFinishing() && notext1 != null) {
							notext1.dismiss();
						}
						if (!isFinishing() && dialogtext1 != null) {
							dialogtext1.dismiss();
						}

						Toast.makeText(Execution_Service_Process.this,
								errorMsg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (orderamount == false) {
							Toast.makeText(Execution_Service_Process.this,
									"获取信息失败请返回重试", Toast.LENGTH_SHORT).show();

						}
						driverOrderDetailService();

						new Handler().postDelayed(new Runnable() {

							public void run() {
								getConpon(orderCenterBean.getCustomer_id(),
										strPay_fee, orderCenterBean.getId());
							}

						}, 1000);
					}
				});
	}

	/**
	 * Adapter over the crew contacts; it keeps the list it is given, not a copy.
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * 上下文
		 */
		private Context mContext;
		/**
		 * 数据
		 */
		List<Driver_phone> driver_phonelist = null;

		public MyAdapter(Context context, List<Driver_phone> driver_phones) {
			this.mContext = context;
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

		/**
		 * Method Name : getView[获取视图]
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows whose name equals the literal checked below get a disabled call button; other
			// rows call the number when StringUtil.isMobile accepts it.
			final Driver_phone gameItem = driver_phonelist.get(position);
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.crew_phone_dialog_item, null);

				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);

				viewHolder.tv_isif = (TextView) convertView
						.findViewById(R.id.tv_isif);
				viewHolder.tv_phone = (TextView) convertView
						.findViewById(R.id.tv_phone);
				viewHolder.imbtn_phone = (ImageButton) convertView
						.findViewById(R.id.imbtn_phone);
				// The ViewHolder keeps the looked-up views with the recycled row.
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_name.setText(gameItem.getName());
			viewHolder.tv_phone.setText(gameItem.getMobile());
			if ("待定".equals(gameItem.getName())) {
				viewHolder.tv_isif.setText("一一");
				viewHolder.imbtn_phone.setBackgroundResource(R.drawable.wufaboda);
				viewHolder.imbtn_phone.setEnabled(false);
			} else {
				viewHolder.tv_isif.setText("已接单");
				viewHolder.imbtn_phone.setBackgroundResource(R.drawable.phone_small);
				viewHolder.imbtn_phone.setEnabled(true);
			}

			// A new listener is set on each bind so that it uses this row's item.
			viewHolder.imbtn_phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					try {
						if (!"待定".equals(gameItem.getName())
								&& !StringUtil.isBlank(gameItem.getMobile())) {
							if (StringUtil.isMobile(gameItem.getMobile())) {

								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_CALL);
								intent.setData(Uri.parse("tel:"
										+ gameItem.getMobile()));
								startActivity(intent);
							}

						}
					} catch (Exception e) {
						Toast.makeText(mContext, "请您先开启拨打电话权限！！！",
								Toast.LENGTH_LONG).show();
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView tv_name;
			TextView tv_phone;
			TextView tv_isif;
			ImageButton imbtn_phone;
		}
	}

	/**
	 * Opens the clearing screen, unless too many location points are still waiting for upload.
	 */
	protected void StartOrderClear() {
		if (orderCenterBean == null) {
			Toast.makeText(Execution_Service_Process.this, "请重新获取订单信息",
					Toast.LENGTH_SHORT).show();
		} else {

			if (orderCenterBean != null) {
				// 还有较多坐标点未上传时先上传
				int locNum = dbHelper.getOrderNum(orderCenterBean.getId());
				// More than 10 points waiting start the upload service and return, so completion
				// has to be triggered again.
				if (locNum > 10) {
					Toast.makeText(Execution_Service_Process.this,
							"目前还有" + locNum + "个坐标点等待上传", Toast.LENGTH_SHORT)
							.show();
					Intent service = new Intent();
					// setPackage keeps the service intent inside this app, as Android requires for
					// starting a service.
					service.setAction("com.zenvedex.service.uploadloc");
					service.setPackage(getPackageName());
					service.putExtra("order_id", orderCenterBean.getId());
					startService(service);
					return;
				}
			}
			

			Intent intent1 = new Intent(this, PaymentChannelActivity.class);
			if (orderCenterBean.getOrder_from().equals("2")
					|| orderCenterBean.getOrder_from().equals("5")) {
				intent1.setClass(Execution_Service_Process.this,
						PayOrderPaymentActivity.class);
			} else {
				intent1.setClass(Execution_Service_Process.this,
						PayOrderPaymentCustomerActivity.class);

			}

			// The clearing screen, opened with request 2000, receives the shown mileage and money
			// text, the saved wait time, tip, fee and coupon data.
			intent1.setClass(this, OrderClearingActivity2.class);
			intent1.putExtra("servicetype",
					Enum_ServiceType.getIndex(orderCenterBean.getServicetype()));
			intent1.putExtra("order_id", order_id);
			intent1.putExtra("customer_id", orderCenterBean.getCustomer_id());
			intent1.putExtra("order_sn", orderCenterBean.getOrder_sn());
			intent1.putExtra("str_mile", tv_ServiceMileage.getText().toString());
			intent1.putExtra("str_pay_mile", tv_Money.getText()
					.toString());
			intent1.putExtra("str_waittime",
					sp.getString("time" + order_id, "00:00:00"));
			intent1.putExtra("str_tip", strTip);
			intent1.putExtra("str_pay_fee", strPay_fee);
			intent1.putExtra("discount_result", discount_result);
			startActivityForResult(intent1, 2000);
		}

	}

	public void OnReceived(String infoValue) {
	}

	/**
	 * On status "1" driver_phones is replaced only when the data array is non-empty, and the crew
	 * dialog opens either way; otherwise the server message is shown.
	 */
	private void driverMembers() {

		RequestParams params = new RequestParams();
		// 订单号
		params.put("order_id", order_id);
		params.put("driver_id", uB.getDriverId());
		ZenveDexHelper.get(
				"Servicepersonnel/driverMembers", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						Log.i(TAG, "获取司机组员：" + result);
						if (!StringUtil.isBlank(result)) {
							JSONObject jo = null;
							JSONArray ja = null;
							try {
								jo = JSON.parseObject(result);
								ja = jo.getJSONArray("data");
							} catch (Exception e) {

							}
							if (jo != null) {
								if (jo.getString("status").equals("1")) {
									Driver_phone ob;
									if (ja != null && ja.size() > 0) {
										driver_phones.clear();
										for (int i = 0; i < ja.size(); i++) {
											JSONObject jo1 = ja.getJSONObject(i);
											ob = JSON.parseObject(
													jo1.toJSONString(),
													Driver_phone.class);
											driver_phones.add(ob);
										}
									}

									getcrew_phone_Dialog();

								} else {
									Toast.makeText(Execution_Service_Process.this,
											jo.getString("msg"),
											Toast.LENGTH_LONG).show();
								}
							}

						}
					}

					@Override
					public void onFailure(Throwable throwable, String errorMsg) {
						super.onFailure(throwable, errorMsg);
						Log.d("Execution_Service_Process", "onFailure()"
								+ errorMsg);
						Toast.makeText(Execution_Service_Process.this,
								errorMsg, Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Reports arrival with the saved location as arr_departure_x and arr_departure_y. On status
	 * "1" it stores currentorder_id in the "users" preferences, starts the location upload service
	 * for this order and reloads the detail.
	 */
	private void orderArriveService() {
		if (this == null) {
			return;
		}

		if (orderCenterBean != null) {
			LocInfo mLocInfo = SharedPrefUtil.getLocInfo(this);

			RequestParams params = new RequestParams();
			params.put("servicetype", Enum_ServiceType.getIndex(orderCenterBean
					.getServicetype()));
			// 订单号
			params.put("order_id", order_id);

			// 司机id
			params.put("driver_id", SharedPrefUtil
					.getLoginBean(Execution_Service_Process.this)
					.getDriverId());

			params.put("arr_departure_x", mLocInfo.lon);
			params.put("arr_departure_y", mLocInfo.lat);

			ZenveDexHelper.get("Corebusiness/orderArrive", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							if (Execution_Service_Process.this == null
									|| isFinishing()) {
								return;
							}
							if (notext1 == null) {
								notext1 = new DialogNoTextActivity(
										Execution_Service_Process.this);
							}
							if (Execution_Service_Process.this == null
									|| isFinishing()) {
								return;
							}
							if (!notext1.isShowing()) {
								notext1.show();
							}
						}

						@Override
						public void onSuccess(String result) {
							super.onSuccess(result);

							Log.i(TAG, "司机到达：" + result);

							if (Execution_Service_Process.this == null
									|| isFinishing()) {
								return;
							}
							if (Execution_Service_Process.this != null
									&& !isFinishing() && notext1 != null) {
								notext1.dismiss();
							}
							if (StringUtil.isBlank(result)) {
								return;
							}
							JSONObject jo = null;

							try {
								jo = JSON.parseObject(result);
							} catch (Exception e) {

							}
							if (jo != null) {
								if (jo.getString("status").equals("1")) {
									// This local sp hides the field of the same name and opens the
									// "users" file instead.
									SharedPreferences sp = getSharedPreferences(
											"users", MODE_PRIVATE);
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("currentorder_id",
											order_id);
									editor.commit();

									Intent service = new Intent();
									service.setAction("com.zenvedex.service.uploadloc");
									service.setPackage(getPackageName());
									service.putExtra("order_id", order_id);
									startService(service);

									driverOrderDetailService();

								} else {
									Toast.makeText(Execution_Service_Process.this,
											jo.getString("msg"),
											Toast.LENGTH_LONG).show();
								}
							}
						}

						@Override
						public void onFailure(Throwable throwable,
								String errorMsg) {
							super.onFailure(throwable, errorMsg);
							Log.d("Execution_Service_Process", "onFailure()"
									+ errorMsg);
							if (Execution_Service_Process.this == null
									|| isFinishing()) {
								return;
							}
							if (Execution_Service_Process.this != null
									&& !isFinishing() && notext1 != null) {
								notext1.dismiss();
							}

							Toast.makeText(Execution_Service_Process.this,
									errorMsg, Toast.LENGTH_SHORT).show();

						}
					});
		}

	}

	/**
	 * 按城市检索目的地关键字，结果用作输入建议
	 * 
	 * @param v
	 */

	public void searchButtonProcess(View v) {

		// Searches POIs in the saved city, or in a fixed default city when no location is saved,
		// with the trimmed field text and page load_Index; results arrive in onGetPoiResult.
		LocInfo mLocInfo = SharedPrefUtil.getLocInfo(Execution_Service_Process.this);
		String city="嘉兴";
		if(mLocInfo!=null) {
			 city = mLocInfo.city;
		}
		
		String keyword = atv_destination.getText().toString().trim();
		boolean b = mPoiSearch.searchInCity(new PoiCitySearchOption()

		.city(city)

		.keyword(keyword)

		.pageNum(load_Index));
		Log.i(TAG, "searchButtonProcess" + " " + b);

	}

	/**
	 * Moves to the next result page and searches again.
	 */
	public void goToNextPage(View v) {
		load_Index++;
		searchButtonProcess(null);
	}

	/**
	 * POI 搜索接口
	 * 
	 * @param res
	 */
	@Override
	public void onGetPoiResult(PoiResult res) {
		// 获取POI检索结果
		if (res == null
				|| res.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {

			// A null or not-found result shows a toast; errors other than NO_ERROR are ignored.
			Toast.makeText(this, "附近兴趣点未找到", Toast.LENGTH_LONG).show();
			return;
		}
		// Adapter and infoList are rebuilt together so positions match; POIs without a name are
		// left out of both.
		if (res.error == SearchResult.ERRORNO.NO_ERROR) {
			if (infoList != null && infoList.size() > 0) {
				infoList.clear();
			}
			sugAdapter.clear();
			sugAdapter = null;
			sugAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line);

			for (PoiInfo info : res.getAllPoi()) {
				if (info.name != null) {

					Log.i(TAG, info.name);
					sugAdapter.add(info.name + info.address);
					infoList.add(info);
				}

			}
			// A single hit whose name plus address already equals the field text leaves the
			// dropdown closed, for example right after it was picked.
			if (infoList.size() == 1) {
				if (atv_destination.getText().toString()
						.equals(infoList.get(0).name + infoList.get(0).address)) {
					return;
				}
			}
			atv_destination.setAdapter(sugAdapter);
			sugAdapter.notifyDataSetChanged();
			Log.i(TAG, "keyWorldsView.isShown():" + atv_destination.isShown());
			atv_destination.showDropDown();
			return;
		}

	}

	/**
	 * 获取POI详情搜索结果，得到searchPoiDetail返回的搜索结果
	 * 
	 * @param res
	 */
	@Override
	public void onGetPoiDetailResult(PoiDetailResult res) {
	}

	/**
	 * 获取在线建议搜索结果
	 * 
	 * @param res
	 */
	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// Fills the dropdown with suggestion keys; infoList is left as it is.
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

	/**
	 * 结果，室内检索
	 * 
	 * @param res
	 */
	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult res) {

	}


	/**
	 * Reports a wait start or end for the current order.
	 */
	private void updateWaitTime(int type) {
		updateWaitTime(this, orderCenterBean, order_id, type);
	}

	// 等候开始（type 1）、结束（type 2）报给服务器，服务器据此计算等候费
	static void updateWaitTime(final Context context, OrderCenterBean order, String orderId, int type) {
		// type 1 marks the start of a wait and 2 its end. A reply with a status other than "1"
		// shows the server message, and a failed request shows the no-signal text. Nothing is sent
		// without an order.
		if (order == null) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("servicetype", Enum_ServiceType.getIndex(order.getServicetype()));
		params.put("order_id", orderId);
		params.put("driver_id", SharedPrefUtil.getLoginBean(context).getDriverId());
		params.put("type", type + "");
		ZenveDexHelper.get("Corebusiness/orderWait", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				JSONObject jo = JSON.parseObject(result);
				if (jo != null && !"1".equals(jo.getString("status"))) {
					Toast.makeText(context, jo.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
