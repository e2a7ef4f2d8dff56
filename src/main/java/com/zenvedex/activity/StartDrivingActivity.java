/*
 * Runs a driver's active order: it switches among four panels (start, pre-trip waiting, in-trip
 * waiting, driving), counts waiting time, uploads filtered positions and settles the fare.
 * LoadData fetches the current order and keeps its id in the "time" preferences. Starting the trip
 * posts a start-charge request, after which location fixes reach onReceiveLocation, and each
 * upload's reply refreshes the fare views through changeDeductible. Waiting time lives in cTime,
 * ticked on a timer thread and mirrored to preferences by handler1, and no positions are uploaded
 * while it runs. Paying snapshots the totals into the "Pay" preferences before settling.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zenvedex.activity.fastdelivery.MainIndentKSActivity;
import com.zenvedex.bean.Ecoupon;
import com.zenvedex.bean.IncomeBean;
import com.zenvedex.bean.OrderCenterBean;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogLootIndentActivity;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.driver.SystemException;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.push.DemoIntentService;
import com.zenvedex.service.LocationService;
import com.zenvedex.util.CrashHandler;
import com.zenvedex.util.NetUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 代驾司机开始代驾
 */

public class StartDrivingActivity extends Activity implements View.OnClickListener, BDLocationListener, DemoIntentService.PushMessageListener, DialogLootIndentActivity.OnDialogLootIndentButtonClickListener {

	private static final String TAG = "StartDrivingActivity";
	private Button btStart;
	private Button btWaiting1;
	private Button btCancel;
	private LinearLayout llStartdriver;

	// 等待界面
	private LinearLayout llWaiting;
	private TextView tvWaitingtime1;
	private Button btCancelwaiting1;
	private Button btCancelindent;

	// 等待响应界面
	private LinearLayout llStartdriverwating;
	private TextView tvWaitingtime2;
	private TextView tvMoney2;
	private Button btCancelwaiting2;

	// 开始代驾界面
	private LinearLayout llDrivering;
	private Button btWaiting2;
	private Button btPay;
	private TextView tvMileage;
	private TextView tvMoney3;
	/**
	 * Accumulated waiting time as text, "00:00:00" when nothing is stored. MyTimerTask rewrites it
	 * on the Timer thread, and the UI thread reads it for display, uploads and the payment
	 * snapshot.
	 */
	private String cTime;
	/**
	 * sp and ed use the "time" preferences file (Indent_id, time, start_time, mobile,
	 * customerphone); sp1 and ed1 use the "Pay" file and are only assigned inside pay().
	 */
	private SharedPreferences sp;
	private SharedPreferences sp1;
	private SharedPreferences.Editor ed;
	private SharedPreferences.Editor ed1;

	/**
	 * Created lazily in LoadAccount; every network callback dismisses it if present, and onDestroy
	 * drops it.
	 */
	private DialogNoTextActivity notext1;

	/**
	 * Created on the UI thread, so it runs tick messages there. It writes the new time to both
	 * waiting labels and persists it as "time", which onCreate reads back into cTime on the next
	 * launch so the clock resumes rather than restarting at zero.
	 */
	private Handler handler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			tvWaitingtime1.setText((String) msg.obj);
			tvWaitingtime2.setText((String) msg.obj);
			ed.putString("time", (String) msg.obj);
			ed.commit();

		}

	};
	private long onwaittime = 0;
	/**
	 * One Timer serves every waiting session; onDestroy cancels it, after which nothing more can
	 * be scheduled on it.
	 */
	private Timer timer = new Timer();
	/**
	 * Non-null exactly while the waiting clock runs; onReceiveLocation checks it to suppress
	 * uploads during waiting.
	 */
	private TimerTask mTimerTask2 = null;
	private boolean first = true;
	private String pay = "0";
	/**
	 * Latest order data, assigned only from a successful LoadUploadLngTask reply; until then the
	 * pay button only shows a retry toast and changeService does nothing.
	 */
	private OrderCenterBean orderCenterBean = null;
	private String order_id;
	private String driverid;
	private LocationClient locationClient;
	private double lat;
	private double lng;
	private double mile;
	/**
	 * Location scan interval in seconds taken from the login bean; it must be parsed before
	 * initLocationClient, which multiplies it by 1000 for setScanSpan.
	 */
	private int time;
	private DialogLootIndentActivity dialogfailure;

	/**
	 * Result code returned to the caller after a successful payment or cancellation relayed from a
	 * child activity.
	 */
	public static final int StartDrivingActivity_RESULT_OK = 12;
	/**
	 * Used both as the request code for SettlementActivity and as the result code that child must
	 * return for the result to be accepted; StartDrivingActivity_CANCEL does the same for
	 * CancelIndentActivity.
	 */
	public static final int StartDrivingActivity_PAY = 101;
	public static final int StartDrivingActivity_CANCEL = 102;
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at this instance, so a
	 * newer instance is not cleared by an older one's destruction.
	 */
	public static StartDrivingActivity instance = null;
	private String mobile;
	private String driverWaitTime;
	private String phonenumber;
	private String customerphone;
	private String ws;
	/**
	 * An intent value of "1" means the trip is already under way, so onCreate skips straight to
	 * the driving panel.
	 */
	public String isdriving = "0";
	private String charge;

	/**
	 * Fare amounts are whole numbers parsed from text. member_account and pay_fee keep their
	 * previous values when their views are blank, while the three extra fees fall back to zero.
	 */
	int member_account = 0;
	// 代驾费用
	int pay_fee = 0;
	// 停车费用
	int parkingfee = 0;
	// 过路费用
	int tolls = 0;
	// 其他费用
	int othercharges = 0;
	// 优惠券额度
	int coupons = 0;
	// 抵扣金额
	int deductible = 0;
	// 总支付额
	int allpay = 0;
	CheckBox cb_vip;
	EditText et_parkingfee;
	EditText et_tolls;
	EditText et_othercharges;
	Spinner sp_coupons;
	TextView tv_mile;
	TextView tv_waittime;
	TextView tv_member_account;
	TextView tv_pay_fee;
	TextView tv_deductible;
	TextView tv_allpay;
	ImageButton ib_calling;

	/**
	 * Order matters here: time is parsed before initLocationClient, views are bound before
	 * listeners and before the isdriving branch that can touch btStart, and changeDeductible runs
	 * last because it reads those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Keeps the screen on for the whole order.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setContentView(R.layout.activity_start_driving);
		// Closes the order-list screens so this screen is the only one left for the order.
		if (MainIndentActivity.instance != null) {
			MainIndentActivity.instance.finish();
		}
		if (MainIndentKSActivity.instance != null) {
			MainIndentKSActivity.instance.finish();
		}

		instance = this;
		sp = getSharedPreferences("time", MODE_PRIVATE);
		ed = sp.edit();
		phonenumber = sp.getString("mobile", "");
		customerphone = sp.getString("customerphone", "");

		cTime = sp.getString("time", "00:00:00");
		// 初始化引用
		UserBean uB = SharedPrefUtil.getLoginBean(this);
		driverid = uB.getDriverId();
		// With no stored order id the order is fetched now; onResume fetches it again in every
		// case.
		order_id = sp.getString("Indent_id", null);
		if (order_id == null) {
			LoadData(driverid, "");
		}

		driverWaitTime = getIntent().getStringExtra("driver_wait");

		// Integer.parseInt throws if the login bean's time is not plain integer text, which aborts
		// onCreate.
		time = Integer.parseInt(SharedPrefUtil.getLoginBean(this).getTime());
		initLocationClient();
		setViews();
		setListeners();
		isdriving = getIntent().getStringExtra("isdriving");
		// Resuming a trip re-posts the start-charge request, then resets the flag so the intent
		// value is not acted on again within this instance.
		if (!StringUtil.isBlank(isdriving) && isdriving.equals("1")) {
			llDrivering.setVisibility(View.VISIBLE);
			llStartdriver.setVisibility(View.GONE);
			startdrivering();
			isdriving = "0";
		}

		dialogfailure = new DialogLootIndentActivity(this, "订单已结算或取消");
		dialogfailure.setOnDialogLootIndentButtonClickListener(this);

		// 服务器push过来的订单事件监听..
		DemoIntentService.setOnReceivedMessageListener(this);
		openGPSSettings();

		// At this point orderCenterBean is normally null, so the totals come from whatever text
		// the views already hold.
		changeDeductible();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (StringUtil.isBlank(driverid)) {
			UserBean uB = SharedPrefUtil.getLoginBean(this);
			driverid = uB.getDriverId();
		}
		LoadData(driverid, "");

	}

	@Override
	protected void onPause() {
		super.onPause();
		setEnabled(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationClient != null) {
			locationClient.stop();
		}
		timer.cancel();
		if (instance == this) {
			instance = null;
			DemoIntentService.setOnReceivedMessageListener(null);
		}

		if (notext1 != null) {
			notext1.dismiss();
			notext1 = null;
		}

	}

	/**
	 * 用途 ： 开启GPS
	 *
	 **/
	private void openGPSSettings() {
		// If GPS is off, the system location settings open, provided some activity can handle the
		// intent. Request code 0 is not handled in onActivityResult.
		boolean enabled = ((LocationManager) getSystemService(LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (enabled) {
			Toast.makeText(this, "GPS模块正常", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "请开启GPS！", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivityForResult(intent, 0);
			}
		}
	}

	/**
	 * 用途 ： 关闭wifi
	 *
	 **/
	private void closeWifi() {
		WifiManager wmanager = (WifiManager) getSystemService(WIFI_SERVICE);
		if (wmanager.isWifiEnabled()) {

			wmanager.setWifiEnabled(false);
			Toast.makeText(this, "wifi已关闭,请确保移动数据已开启", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 用途 ： 初始化locationClient
	 *
	 **/
	private void initLocationClient() {
		// Runs only once; the client is configured and this activity is registered as its listener
		// here, but loadGpsData is what starts it.
		if (locationClient == null) {
			locationClient = new LocationClient(this);
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
			option.setOpenGps(true);
			option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
			option.setProdName("ZenveDex");
			/** 刷新间隔，单位ms */
			option.setScanSpan(time * 1000);
			option.disableCache(true);// 禁止百度缓存
			option.setPriority(1);
			locationClient.setLocOption(option);
			locationClient.registerLocationListener(this);

		}
	}

	// 优惠券列表
	String[] spKeyItems = { "暂无" };
	String[] spValueItems = { "0" };

	/**
	 * spKeyItems holds the labels shown in the spinner and spValueItems holds the matching amounts
	 * at the same index, which changeDeductible reads through the selected item id.
	 */
	private void initSpinner() {
		// 数据适配器
		ArrayAdapter<String> _Adapter;
		_Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spKeyItems);
		sp_coupons.setAdapter(_Adapter);
	}

	Ecoupon[] mEcoupons = { new Ecoupon() };

	public void getCoupons() {
	}

	/**
	 * Must run before setListeners and before any fare calculation, since both dereference these
	 * fields.
	 */
	private void setViews() {
		llStartdriver = (LinearLayout) findViewById(R.id.ll_start_driver);
		btStart = (Button) findViewById(R.id.bt_start);
		btWaiting1 = (Button) findViewById(R.id.bt_waiting1);
		btCancel = (Button) findViewById(R.id.bt_cancel);
		llWaiting = (LinearLayout) findViewById(R.id.ll_wating);
		tvWaitingtime1 = (TextView) findViewById(R.id.tv_waitingtime1);
		btCancelwaiting1 = (Button) findViewById(R.id.bt_cancelwaiting1);
		btCancelindent = (Button) findViewById(R.id.bt_cancelindent);
		llStartdriverwating = (LinearLayout) findViewById(R.id.ll_start_driver_wating);
		tvWaitingtime2 = (TextView) findViewById(R.id.tv_waitingtime2);
		tvMoney2 = (TextView) findViewById(R.id.tv_money2);
		btCancelwaiting2 = (Button) findViewById(R.id.bt_cancelwaiting2);
		llDrivering = (LinearLayout) findViewById(R.id.ll_drivering);
		btWaiting2 = (Button) findViewById(R.id.bt_waiting2);
		btPay = (Button) findViewById(R.id.bt_pay);
		tv_mile = (TextView) findViewById(R.id.tv_mile);
		tv_waittime = (TextView) findViewById(R.id.tv_waittime);

		et_parkingfee = (EditText) findViewById(R.id.et_parkingfee);
		et_tolls = (EditText) findViewById(R.id.et_tolls);
		et_othercharges = (EditText) findViewById(R.id.et_othercharges);
		sp_coupons = (Spinner) findViewById(R.id.sp_coupons);
		cb_vip = (CheckBox) findViewById(R.id.cb_vip);
		tv_member_account = (TextView) findViewById(R.id.tv_member_account);
		tv_pay_fee = (TextView) findViewById(R.id.tv_pay_fee);
		tv_deductible = (TextView) findViewById(R.id.tv_deductible);
		tv_allpay = (TextView) findViewById(R.id.tv_allpay);

		initSpinner();
		ib_calling = (ImageButton) findViewById(R.id.ib_calling);
	}

	private void setListeners() {
		btCancel.setOnClickListener(this);
		btCancelindent.setOnClickListener(this);
		btCancelwaiting1.setOnClickListener(this);
		btCancelwaiting2.setOnClickListener(this);
		btPay.setOnClickListener(this);
		btStart.setOnClickListener(this);
		btWaiting1.setOnClickListener(this);
		btWaiting2.setOnClickListener(this);
		sp_coupons.setOnItemSelectedListener(mOnItemSelectedListener);
		cb_vip.setOnClickListener(this);

		// Each keystroke in any extra-fee field recalculates the totals at once.
		et_parkingfee.addTextChangedListener(mTextWatcher);
		et_tolls.addTextChangedListener(mTextWatcher);
		et_othercharges.addTextChangedListener(mTextWatcher);

		ib_calling.setOnClickListener(this);

	}

	/**
	 * 用途 ： 设置按钮是否可点击
	 *
	 **/
	private void setEnabled(boolean b) {
		if (btStart != null) {
			btStart.setEnabled(b);
			btWaiting1.setEnabled(b);
			btCancel.setEnabled(b);
			tvWaitingtime1.setEnabled(b);
			btCancelwaiting1.setEnabled(b);
			btCancelindent.setEnabled(b);
			btCancelwaiting2.setEnabled(b);
			btWaiting2.setEnabled(b);
			btPay.setEnabled(b);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.start_driver, menu);
		return true;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bt_cancelindent:
			// Disabled to stop a double launch; onPause turns it back on once the child screen
			// covers this one.
			btCancelindent.setEnabled(false);
			startActivityForResult(new Intent(this, CancelIndentActivity.class), StartDrivingActivity_CANCEL);
			break;
		case R.id.ib_calling:
			// Prefers the customer phone and falls back to the order's mobile. ACTION_CALL dials
			// at once instead of opening the dialer.
			if (StringUtil.isBlank(phonenumber) && StringUtil.isBlank(customerphone)) {
				Toast.makeText(this, "电话为空,请重新选择", Toast.LENGTH_SHORT).show();
				return;
			}

			String mtmp = customerphone;
			if (StringUtil.isBlank(customerphone)) {
				mtmp = phonenumber;
			}
			Intent intent = new Intent();
			intent.setAction("android.intent.action.CALL");
			intent.setData(Uri.parse("tel:" + mtmp));
			startActivity(intent);

			break;
		case R.id.cb_vip:
			changeDeductible();
			break;
		case R.id.bt_pay:

			// pay() must run first: it writes the "Pay" snapshot and sets ed1, both of which
			// LoadAccount depends on.
			if (orderCenterBean != null) {
				pay();
				// When deductions cover the whole bill it settles directly from balance. For
				// example, allpay 40 and deductible 40 give 0, so SettlementActivity is skipped.
				if (allpay - deductible <= 0) {
					Toast.makeText(this, "账户余额支付中...", Toast.LENGTH_SHORT).show();

					LoadAccount();
					return;
				}
				startActivityForResult(new Intent(this, SettlementActivity.class), StartDrivingActivity_PAY);
			} else {
				Toast.makeText(this, "获取数据中,请重试...", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.bt_cancel:
			btCancel.setEnabled(false);
			startActivityForResult(new Intent(this, CancelIndentActivity.class), StartDrivingActivity_CANCEL);
			break;
		case R.id.bt_start:
			// The panel switches before the request; startdrivering switches back and re-enables
			// the button if it cannot proceed.
			btStart.setEnabled(false);
			llDrivering.setVisibility(View.VISIBLE);
			llStartdriver.setVisibility(View.GONE);
			startdrivering();

			break;
		case R.id.bt_waiting1:
			llWaiting.setVisibility(View.VISIBLE);
			llStartdriver.setVisibility(View.GONE);
			timeOn();
			break;
		case R.id.bt_cancelwaiting1:
			timeOff();
			llWaiting.setVisibility(View.GONE);
			llStartdriver.setVisibility(View.VISIBLE);

			break;
		case R.id.bt_cancelwaiting2:
			// cancelwaiting2 calls timeOff again, which is a no-op because the task reference is
			// already null.
			timeOff();
			cancelwaiting2();
			llStartdriverwating.setVisibility(View.GONE);
			llDrivering.setVisibility(View.VISIBLE);
			break;
		case R.id.bt_waiting2:
			llStartdriverwating.setVisibility(View.VISIBLE);
			llDrivering.setVisibility(View.GONE);
			startdriverwating();
			break;
		}

	}

	AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			changeDeductible();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	};
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			changeDeductible();
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Totals use the fee fields plus the coupon and, when the member box is checked, the member
	 * balance. Example: balance 30, coupon 10, checked, gives 40 available; fee 35 plus parking 5
	 * gives allpay 40, so deductible is 40. Unchecked, available is 10, so deductible is 10. All
	 * amounts must be whole-number text, otherwise parseInt throws.
	 */
	private void changeDeductible() {
		changeService();
		if (!StringUtil.isBlank(tv_member_account.getText().toString())) {
			member_account = Integer.parseInt(tv_member_account.getText().toString());
		}
		if (!StringUtil.isBlank(tv_pay_fee.getText().toString())) {
			pay_fee = Integer.parseInt(tv_pay_fee.getText().toString());
		}

		if (!StringUtil.isBlank(et_parkingfee.getText().toString())) {
			parkingfee = Integer.parseInt(et_parkingfee.getText().toString());
		} else {
			parkingfee = 0;
		}
		if (!StringUtil.isBlank(et_tolls.getText().toString())) {
			tolls = Integer.parseInt(et_tolls.getText().toString());
		} else {
			tolls = 0;
		}
		if (!StringUtil.isBlank(et_othercharges.getText().toString())) {
			othercharges = Integer.parseInt(et_othercharges.getText().toString());
		} else {
			othercharges = 0;
		}
		// For an ArrayAdapter the item id equals the position. An invalid selection falls outside
		// the bounds check and leaves the previous coupon value in place.
		int item = (int) sp_coupons.getSelectedItemId();

		if (spValueItems != null && spValueItems.length > 0 && item >= 0 && item < spValueItems.length) {
			coupons = Integer.parseInt(spValueItems[item]);
		}

		int allmoney = 0;
		if (cb_vip.isChecked()) {
			allmoney = member_account + coupons;
		} else {
			allmoney = coupons;
		}
		// allpay is the gross bill before deductions; the deduction is capped at this same sum.
		allpay = pay_fee + parkingfee + tolls + othercharges;
		if (allmoney >= pay_fee + parkingfee + tolls + othercharges) {
			deductible = pay_fee + parkingfee + tolls + othercharges;
			tv_deductible.setText(String.valueOf(pay_fee + parkingfee + tolls + othercharges));
		} else {
			deductible = allmoney;
			tv_deductible.setText(String.valueOf(allmoney));
		}

		changeAllpay();

	}

	private void changeAllpay() {
		tv_allpay.setText(String.valueOf(allpay));
	}

	/**
	 * Copies the latest order data into the views that changeDeductible then parses; a pay value
	 * that is blank or the text "null" is shown as 0.
	 */
	private void changeService() {
		if (orderCenterBean != null) {

			String price = orderCenterBean.getPrice();
			pay = orderCenterBean.getPay();
			mile = orderCenterBean.getDistance();
			if (mile > 0) {
				// Rounds half-up to one decimal, for example 12.36 becomes 12.4. A distance of
				// zero leaves the previous text in place.
				double f1 = new BigDecimal(mile).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				tv_mile.setText(String.valueOf(f1));
			}

			if (!StringUtil.isBlank(orderCenterBean.getPay()) && !orderCenterBean.getPay().equals("null")) {
				tv_pay_fee.setText(orderCenterBean.getPay());
				tvMoney2.setText(orderCenterBean.getPay());
			} else {
				tv_pay_fee.setText("0");
				tvMoney2.setText("0");
			}

			tv_waittime.setText(cTime);
			tv_member_account.setText(orderCenterBean.getMember_account());

		}
	}

	/**
	 * Snapshots every settlement value into the "Pay" preferences, which LoadAccount reads back.
	 * actualpayment is the gross sum minus the deduction, for example 40 - 10 = 30.
	 */
	private void pay() {
		sp1 = getSharedPreferences("Pay", MODE_PRIVATE);
		ed1 = sp1.edit();

		ed1.putString("Indent_id", order_id);
		ed1.putString("member_id", orderCenterBean.getMember_id());
		ed1.putString("member_account", orderCenterBean.getMember_account());
		ed1.putString("perprice", orderCenterBean.getPerprice());
		ed1.putString("mobile", phonenumber);
		ed1.putString("startprice", orderCenterBean.getStartprice());
		ed1.putString("Order_sn", orderCenterBean.getOrder_sn());
		ed1.putString("money", orderCenterBean.getPay());
		ed1.putString("mile", String.valueOf(mile));
		ed1.putString("waitingtime", cTime);
		ed1.putString("waitingtimeint", String.valueOf(StringUtil.FormatDate(cTime)));
		ed1.putString("driver_id", driverid);
		ed1.putString("pay_fee", String.valueOf(pay_fee));
		ed1.putString("parkingfee", String.valueOf(parkingfee));
		ed1.putString("tolls", String.valueOf(tolls));
		ed1.putString("othercharges", String.valueOf(othercharges));
		ed1.putString("coupons", String.valueOf(coupons));
		ed1.putString("deductible", String.valueOf(deductible));
		ed1.putString("allpay", String.valueOf(pay_fee + parkingfee + tolls + othercharges));
		ed1.putString("actualpayment", String.valueOf(pay_fee + parkingfee + tolls + othercharges - deductible));

		ed1.commit();

	}

	private void cancelwaiting2() {

		timeOff();
	}

	private void startdriverwating() {

		timeOn();
	}

	/**
	 * Records the start time in milliseconds, then requires a network and a stored longitude
	 * before posting the start-charge request with the stored coordinates. Any failure returns to
	 * the start panel and re-enables the button.
	 */
	private void startdrivering() {
		long second = System.currentTimeMillis();
		String phonetime = String.valueOf(second);
		ed.putString("start_time", phonetime);
		ed.commit();

		try {
			if (NetUtil.checkNet(this)) {

				if (String.valueOf(SharedPrefUtil.getLng(this)).equals("0") || lng == Double.MIN_VALUE) {
					Toast.makeText(this, "没有获取到您的经纬度信息", Toast.LENGTH_SHORT).show();
					btStart.setEnabled(true);
					llDrivering.setVisibility(View.GONE);
					llStartdriver.setVisibility(View.VISIBLE);
					return;
				}

				new LoadChargeTask().execute(SharedPrefUtil.getLoginBean(this).getDriverId(), order_id, String.valueOf(SharedPrefUtil.getLng(this)), String.valueOf(SharedPrefUtil.getLat(this)), phonetime);

				Log.i(TAG, SharedPrefUtil.getLoginBean(this).getDriverId() + "orderid:" + order_id + "lng:" + String.valueOf(SharedPrefUtil.getLng(this)) + "lat:" + String.valueOf(SharedPrefUtil.getLat(this)));

			} else {
				Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
				btStart.setEnabled(true);
				llDrivering.setVisibility(View.GONE);
				llStartdriver.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			btStart.setEnabled(true);
			llDrivering.setVisibility(View.GONE);
			llStartdriver.setVisibility(View.VISIBLE);
		}

	}

	// 开始计时计时器
	private void timeOn() {

		if (mTimerTask2 != null) {
			mTimerTask2.cancel();
			mTimerTask2 = null;
		}

		if (mTimerTask2 == null) {
			onwaittime = System.currentTimeMillis() / 1000;
			mTimerTask2 = new MyTimerTask();
			timer.scheduleAtFixedRate(mTimerTask2, 1000, 1000);// 开始进行计时
		} else {
			Toast.makeText(this, "正在计时", Toast.LENGTH_SHORT).show();
		}
	}

	// 限时计时器销毁方法
	private void timeOff() {

		if (mTimerTask2 != null) {
			mTimerTask2.cancel();
			mTimerTask2 = null;
			ed.putString("time", cTime);
			ed.commit();
		}
	}

	/**
	 * Runs on the Timer thread: it converts cTime to an int with StringUtil.FormatDate, adds one
	 * second, formats it back, and hands the text to handler1 for the UI update.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			int time = StringUtil.FormatDate(cTime);
			time += 1;
			cTime = StringUtil.formatDuring(time);
			Message message = handler1.obtainMessage();

			// 时分秒
			message.obj = cTime;
			handler1.sendMessage(message);
		}

	}

	/**
	 * Stops the separate LocationService before this client starts, then asks for an immediate
	 * fix. Exceptions are discarded.
	 */
	private void loadGpsData() {

		try {
			LocationService.stopLocation();
			if (!locationClient.isStarted()) {
				locationClient.start();
			}
			locationClient.requestLocation();
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so the screen only closes through the finish calls after
		// payment, cancellation or a failed order.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/** 上次定位时间 */
	long previoustime = 0;
	/** 上次定位经纬度 */
	LatLng previousll = null;
	/** 上次定位数据 */
	BDLocation previousBDLocation = null;
	/** 当前定位时间 */
	long currenttime = 0;
	/** 当前定位经纬度 */
	LatLng currentll = null;
	/** 当前定位数据 */
	BDLocation currentBDLocation = null;

	/** 上传的时间 */
	long updatetime = 0;
	/** 上传的坐标经纬度 */
	LatLng updatell = null;
	/** 上传的定位数据 */
	BDLocation updateBDLocation = null;

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {

			String msg = TAG + " location.getLocType=" + location.getLocType() + " location.getNetworkLocationType=" + location.getNetworkLocationType() + " location.getRadius()=" + location.getRadius();
			msg += " location.getAddrStr()=" + location.getAddrStr() + " location.getProvince()=" + location.getProvince();
			msg += " location.getCity()=" + location.getCity() + " location.getDistrict()=" + location.getDistrict();
			msg += " location.getStreet()=" + location.getStreet() + " location.getStreetNumber()=" + location.getStreetNumber();
			msg += " location.getLongitude()=" + location.getLongitude() + " location.getLatitude()=" + location.getLatitude() + " location.getTime()=" + location.getTime() + " location.getSatelliteNumber()=" + location.getSatelliteNumber()
					+ " order_id=" + order_id + " driver_id=" + driverid;
			CrashHandler.uncaughtException2Task("debug", "onReceiveLocation", "代驾定位   " + msg, "", "", "", "");

			// 等待计时期间不上传位置
			if (mTimerTask2 != null) {
				return;
			}

			currenttime = StringUtil.getTimeSeconds(location.getTime());
			currentBDLocation = location;
			currentll = new LatLng(location.getLatitude(), location.getLongitude());
			if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				if (previousll == null) {
					previoustime = currenttime;
					previousBDLocation = currentBDLocation;
					previousll = currentll;
				} else {
					if (previoustime == currenttime) {
						previoustime = currenttime;
						previousBDLocation = currentBDLocation;
						previousll = currentll;
						return;
					}

					double dis = DistanceUtil.getDistance(currentll, previousll);
					long sec = currenttime - previoustime;
					// The previous fix advances before the checks, so a rejected jump becomes the
					// reference point for the next fix; the comparison with updatell still
					// measures from the last uploaded point.
					previoustime = currenttime;
					previousBDLocation = currentBDLocation;
					previousll = currentll;
					if (dis < 1) {
						return;
					}

					// DistanceUtil returns metres, so a fix 8 s after the previous one is dropped
					// if it lies more than 400 m away.
					if (dis > sec * 50L) {
						// 如果本次定位距离上次定义的距离过长,则忽略，不发送位置
						return;
					}

					if (updatell != null) {
						double dis2 = DistanceUtil.getDistance(currentll, updatell);
						long sec2 = currenttime - updatetime;
						if (dis2 > sec2 * 50L) {
							// 如果本次定位距离上次定义的距离过长,则忽略，不发送位置
							return;
						}
					}

				}
			}

			if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
				previoustime = currenttime;
				previousBDLocation = currentBDLocation;
				previousll = currentll;

				lat = location.getLatitude();
				lng = location.getLongitude();

				float radius = location.getRadius();

				long second = System.currentTimeMillis();
				String phonetime = String.valueOf(second);
				Log.i(TAG, "百度lat:" + lat + " lng:" + lng + " radius:" + radius + " time:" + phonetime);
				Log.i(TAG, "百度定位 location.getLocType():" + location.getLocType() + " location.getNetworkLocationType():" + location.getNetworkLocationType() + " location.getTime():" + location.getTime() + " location.getSatelliteNumber():" + location.getSatelliteNumber());

				if (NetUtil.checkNet(this)) {
					// A longitude of zero is treated as no usable fix.
					if (lng == 0 || lng == Double.MIN_VALUE) {
						return;
					}

					// The upload markers move as soon as the request starts, whether or not the
					// server accepts it.
					updatetime = currenttime;
					updatell = currentll;
					updateBDLocation = currentBDLocation;
					new LoadUploadLngTask().execute(String.valueOf(lng), String.valueOf(lat), phonetime);
				} else {
					Toast.makeText(StartDrivingActivity.this, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
				}
			}

		}

	}

	/**
	 * Parameters are longitude, latitude and phone time in milliseconds; the waiting time is sent
	 * as an int. A reply with status "1" replaces orderCenterBean and refreshes the fare views,
	 * "0" shows the server message, and a null reply or parse error is ignored.
	 */
	class LoadUploadLngTask extends AsyncTask<String, Void, org.json.JSONObject> {

		@Override
		protected org.json.JSONObject doInBackground(String... params) {

			try {
				int time = Integer.valueOf(StringUtil.FormatDate(cTime)).intValue();
				return new com.synetro.driver.help.ZenveDexHelper().getdriverLocUpdate(
						SharedPrefUtil.getLoginBean(StartDrivingActivity.this).getDriverId(), params[0], params[1], order_id, time, params[2]);
			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(org.json.JSONObject result) {
			super.onPostExecute(result);

			Log.i(TAG, "时时上传经纬度 " + result);
			try {
				if (result != null) {
					String result_code = result.getString("status");
					String msg = result.getString("msg");

					if (result_code.equals("1")) {
						orderCenterBean = new OrderCenterBean(result.getJSONObject("data"));

						String price = orderCenterBean.getPrice();
						pay = orderCenterBean.getPay();
						mile = orderCenterBean.getDistance();
						if (mile > 0) {

							double f1 = new BigDecimal(mile).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
							tv_mile.setText(String.valueOf(f1));

						}

						if (!StringUtil.isBlank(orderCenterBean.getPay()) && !orderCenterBean.getPay().equals("null")) {
							tv_pay_fee.setText(orderCenterBean.getPay());
							tvMoney2.setText(orderCenterBean.getPay());
						} else {
							tv_pay_fee.setText("0");
							tvMoney2.setText("0");
						}

						tv_waittime.setText(cTime);
						tv_member_account.setText(orderCenterBean.getMember_account());
						changeDeductible();
					} else if (result_code.equals("0")) {

						Toast.makeText(StartDrivingActivity.this, msg, Toast.LENGTH_SHORT).show();
					}

				}
			} catch (Exception e) {

			}

		}

	}

	/**
	 * Parameters are driver id, order id, longitude, latitude and start time. Status "1" starts
	 * location tracking, any other status finishes the screen, and a null reply only shows a toast
	 * while the driving panel stays visible.
	 */
	class LoadChargeTask extends AsyncTask<String, Void, org.json.JSONObject> {

		@Override
		protected org.json.JSONObject doInBackground(String... params) {

			org.json.JSONObject r = null;
			try {
				r = new com.synetro.driver.help.ZenveDexHelper().getStartCharge(params[0], params[1], params[2], params[3], params[4]);
			} catch (SystemException e) {
			}
			return r;

		}

		@Override
		protected void onPostExecute(org.json.JSONObject result) {
			super.onPostExecute(result);
			Log.i(TAG, "开始计费：" + result);
			if (!StartDrivingActivity.this.isFinishing() && notext1 != null) {

				notext1.dismiss();
			}

			if (result != null) {
				try {
					String result_code = result.getString("status");
					String msg = result.getString("msg");
					if (result_code.equals("1")) {

						loadGpsData();
						Toast.makeText(StartDrivingActivity.this, msg, Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(StartDrivingActivity.this, msg, Toast.LENGTH_SHORT).show();
						finish();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (!StartDrivingActivity.this.isFinishing() && notext1 != null) {

					notext1.dismiss();
				}

				Toast.makeText(StartDrivingActivity.this, "没有获取到您的经纬度信息,请重试!", Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Status "1" stores the order id and the customer mobile, and for order status "3" makes sure
	 * location updates are running. Any other status is treated as the order having ended: every
	 * type value leads to the same dialog, shown unless the activity is finishing.
	 */
	private void LoadData(String driverid, final String type) {
		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);

		ZenveDexHelper.get("Servicepersonnel/driverStatus", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String result) {

				Log.i(TAG, "订单：" + result);

				if (!StartDrivingActivity.this.isFinishing() && notext1 != null) {

					notext1.dismiss();
				}

				if (!StringUtil.isBlank(result)) {
					JSONObject j = null;
					OrderCenterBean ocb = null;
					try {
						j = JSON.parseObject(result);
						ocb = JSON.parseObject(j.getJSONObject("data").toJSONString(), OrderCenterBean.class);
					} catch (Exception e) {

					}
					if (j != null) {
						if (j.getString("status").equals("1")) {
							order_id = ocb.getId();

							phonenumber = ocb.getMobile();
							ed.putString("Indent_id", order_id);
							ed.commit();
							if (ocb.getStatus().equals("3")) {
								if (locationClient == null) {
									initLocationClient();
								} else {
									if (!locationClient.isStarted()) {
										loadGpsData();
									}
								}

							}

						} else {
							if (!StartDrivingActivity.this.isFinishing()) {
								if (type.equals("driverSettleAccountWX")) {
									dialogfailure.show();
								} else if (type.equals("OrderCancel")) {
									dialogfailure.show();
								} else {
									dialogfailure.show();
								}

							}

						}
					} else {
						Toast.makeText(StartDrivingActivity.this, "连接服务器错误", Toast.LENGTH_SHORT).show();
					}

				}
				super.onSuccess(result);
			}

			@Override
			public void onFailure(Throwable throwable, String errorMsg) {
				if (!StartDrivingActivity.this.isFinishing() && notext1 != null) {

					notext1.dismiss();
				}
				Log.d(TAG, "onFailure()" + errorMsg);

			}
		});
	}

	/**
	 * Requires pay() to have run first, because it reads the "Pay" snapshot (falling back to
	 * defaults for missing keys) and its success path clears ed1. Status "1" returns RESULT_OK,
	 * whereas the relayed child results return StartDrivingActivity_RESULT_OK. Any other status
	 * shows the message and finishes; an unparsable reply or a network failure leaves the screen
	 * open.
	 */
	private void LoadAccount() {
		if (notext1 == null) {
			notext1 = new DialogNoTextActivity(this, "");
		}
		if (!this.isFinishing() && !notext1.isShowing()) {
			try {
				notext1.show();
			} catch (Exception e) {
			}
		}

		SharedPreferences sp1 = getSharedPreferences("Pay", Activity.MODE_PRIVATE);
		String money = sp1.getString("money", "19");
		String mile = sp1.getString("mile", "0km");
		String waitingtime = sp1.getString("waitingtime", "00:00:00");
		String inttime = sp1.getString("waitingtimeint", "0");
		String driver_id = sp1.getString("driver_id", "");
		String order_id = sp1.getString("Indent_id", "");
		String member_id = sp1.getString("member_id", "");
		String member_account = sp1.getString("member_account", "0");
		String perprice = sp1.getString("perprice", "");
		String mobile = sp1.getString("mobile", "");
		String startprice = sp1.getString("startprice", "");
		// 代驾费

		String pay_fee = sp1.getString("pay_fee", "0");
		String parkingfee = sp1.getString("parkingfee", "0");
		String tolls = sp1.getString("tolls", "0");
		String othercharges = sp1.getString("othercharges", "0");
		String coupons = sp1.getString("coupons", "0");
		String deductible = sp1.getString("deductible", "0");
		String allpay = sp1.getString("allpay", "0");
		String actualpayment = sp1.getString("actualpayment", "0");
		RequestParams params = new RequestParams();
		params.put("order_id", order_id);
		params.put("driver_id", driver_id);
		params.put("pay_fee", pay_fee);
		params.put("member_id", member_id);
		params.put("member_count", member_account);
		params.put("mileage", mile);
		params.put("single_price", perprice);
		params.put("phone", mobile);
		params.put("member_late_time", inttime);
		params.put("startprice", startprice);
		params.put("money_type", "2");
		params.put("coupons", coupons);
		params.put("deductible", deductible);
		params.put("allpay", allpay);
		params.put("actualpayment", actualpayment);

		ZenveDexHelper.get("Servicepersonnel/driverSettleAccount_more", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String result) {

				if (!StartDrivingActivity.this.isFinishing() && notext1 != null) {
					notext1.dismiss();

				}
				System.out.println("结算：" + result);

				if (!StringUtil.isBlank(result)) {
					IncomeBean waitOrderBean = null;
					try {

						waitOrderBean = JSON.parseObject(result, IncomeBean.class);

					} catch (Exception e) {

					}
					if (waitOrderBean != null) {

						String msg = waitOrderBean.getMsg();

						if (waitOrderBean.getStatus().equals("1")) {
							Intent data = new Intent();
							data.putExtra("status", "1");
							setResult(RESULT_OK, data);

							// Clearing both files removes the stored order id, waiting time and
							// payment snapshot, so the next order starts fresh.
							ed.clear();
							ed1.clear();
							ed.commit();
							ed1.commit();
							UserBean uB = SharedPrefUtil.getLoginBean(StartDrivingActivity.this);
							uB.setArrive_time("");
							SharedPrefUtil.setLoginBean(StartDrivingActivity.this, uB);

							Toast.makeText(StartDrivingActivity.this, "结算成功", Toast.LENGTH_SHORT).show();
							finish();

						} else {
							Toast.makeText(StartDrivingActivity.this, msg, Toast.LENGTH_SHORT).show();
							finish();
						}

					} else {
						Toast.makeText(StartDrivingActivity.this, "连接服务器错误", Toast.LENGTH_SHORT).show();
					}

				}
				super.onSuccess(result);
			}

			@Override
			public void onFailure(Throwable throwable, String errorMsg) {
				if (!StartDrivingActivity.this.isFinishing() && notext1 != null) {

					notext1.dismiss();
				}
				Toast.makeText(StartDrivingActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				Log.d(TAG, "onFailure()" + errorMsg);

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "onActivityResult: requestCode=" + requestCode + " resultCode=" + resultCode);
		if (requestCode == StartDrivingActivity_PAY) {
			if (resultCode == StartDrivingActivity_PAY) {
				String status = data.getExtras().getString("status");
				if (!StringUtil.isBlank(status) && status.equals("1")) {
					Intent data1 = new Intent();
					data1.putExtra("status", "1");
					setResult(StartDrivingActivity_RESULT_OK, data1);
					finish();
				}
			}
		} else if (requestCode == StartDrivingActivity_CANCEL) {
			if (resultCode == StartDrivingActivity_CANCEL) {
				String status = data.getExtras().getString("status");
				if (!StringUtil.isBlank(status) && status.equals("1")) {
					Intent data1 = new Intent();
					data1.putExtra("status", "1");
					setResult(StartDrivingActivity_RESULT_OK, data1);
					finish();
				}
			}

		}

	}

	@Override
	public void OnReceived(String message) {
		if (!StringUtil.isBlank(message)) {
			Log.d(TAG, "OnReceived()" + message);
			JSONObject jo = null;
			try {
				jo = JSON.parseObject(message);
			} catch (Exception e) {

			}
			if (jo != null) {
				String type = jo.getString("type");
				if (type.equals("driverSettleAccountWX")) {
					LoadData(driverid, "driverSettleAccountWX");
				} else if (type.equals("OrderCancel")) {
					String order_id = jo.getString("order_id");
					String driver_id = jo.getString("driver_id");
					if (driver_id.equals(driverid) && order_id.equals(this.order_id)) {
						LoadData(driverid, "OrderCancel");
					}

				} else if (type.equals("OrderRemove")) {

				}
			}
		}

	}

	@Override
	public void OnDialogLootIndentButtonClick(View v) {

		Toast.makeText(this, "订单已结算或取消", Toast.LENGTH_SHORT).show();
		UserBean uB = SharedPrefUtil.getLoginBean(this);
		uB.setArrive_time("");
		SharedPrefUtil.setLoginBean(this, uB);
		finish();
	}

}
