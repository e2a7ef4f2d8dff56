/*
 * Settles a finished driving order: it loads the order, the customer's balances and the usable
 * coupons, splits the total between a coupon, a personal or group balance and one collection
 * method, and then completes and clears the order on the server. Data arrives through chained
 * async requests. onResume starts either the amount request or the order request, a good order
 * response starts the customer and coupon requests, and their handlers call setValues,
 * setCouponInfo and changeMoney, which end in clickChangeMoney. All payment requests read shared
 * String amount fields, so clickChangeMoney must run after any checkbox or coupon change and
 * before a request is sent. Paying goes from checkPay through a confirmation dialog, a scan or a
 * QR dialog, and ends with orderComplete followed by orderClearingService.
 */
package com.zenvedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.qr_codescan.MipcaActivityCapture;
import com.zenvedex.bean.IncomeBean;
import com.zenvedex.bean.LocInfo;
import com.zenvedex.bean.OrderCenterBean;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogCCBQRCodeActivity;
import com.zenvedex.dialog.DialogLootIndentActivity;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.dialog.DialogSuccessActivtiy;
import com.zenvedex.dialog.DialogTextActivity;
import com.zenvedex.enums.Enum_OrderStatus;
import com.zenvedex.enums.Enum_ServiceType;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.push.DemoIntentService;
import com.zenvedex.service.OrderLocationUpdateService;
import com.zenvedex.util.CrashHandler;
import com.zenvedex.util.LocDBHelper;
import com.zenvedex.util.NetUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.zenvedex.util.ccb.QrURLData;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click handler for its rows, as the listener for the success, cancelled and confirm
 * dialogs, and as the push-message receiver, so all of these callbacks change the same amount
 * fields and checkboxes.
 */
public class OrderClearingActivity2 extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, DialogSuccessActivtiy.OnDialogSuccessButtonClickListener,
		DialogLootIndentActivity.OnDialogLootIndentButtonClickListener, DialogTextActivity.MyDialoginterface,
		DemoIntentService.PushMessageListener {

	/** 支付宝参数 **/
	private static final int SCANNIN_GREQUEST_CODE = 1;
	/** 微信参数 **/
	private static final int SCANNIN_GREQUEST_CODE_WX = 11;
	public static final String TAG = "OrderClearingActivity";

	RelativeLayout iv_back;
	/**
	 * The rows, not the checkboxes, take the taps: setListeners makes the checkboxes non-clickable
	 * and onClick toggles them from these layouts.
	 */
	LinearLayout ll_vip_main, ll_vip, ll_coupons, ll_money, ll_alipay, ll_wx, ll_dragon;
	LinearLayout ll_ec_parent;
	TextView orderclear_num;
	TextView tv_wait_time, tv_mileage;
	TextView tv_customermoney, tv_customerdeductiblemoney;
	TextView tv_totalpay, tv_needpay;
	Button btn_pay;
	/**
	 * cb_money, cb_alipay, cb_wx and cb_dragon are meant to be exclusive collection methods;
	 * cb_vip and cb_group_vip pick personal or group balance; cb_ec marks that a coupon is
	 * applied.
	 */
	CheckBox cb_vip, cb_coupons, cb_ec, cb_money, cb_alipay, cb_wx, cb_dragon;
	Spinner sp_coupons;
	private CheckBox cb_group_vip;
	private TextView tv_group_customerdeductiblemoney;
	LinearLayout ll_ec_layout;
	private LinearLayout ll_group_main;
	private ListView orderclear_listview;
	private View grouppay_line;
	/**
	 * Gives access to the local store of queued location points; checklocNum reads it through
	 * LocDBHelper.getInstance again rather than through this field.
	 */
	private LocDBHelper dbHelper;

	/**
	 * Confirmation dialog shown before a cash or zero-amount settlement; its Confirm and Cancel
	 * callbacks come back to this activity through the static interface set in onCreate.
	 */
	DialogTextActivity dialogtext1;

	PopupWindow popupWindow;
	View popupwindow_view;

	/**
	 * Preferences file "time" keeps the wait time per order under the key "time" plus order_id; it
	 * is reset after clearing succeeds.
	 */
	SharedPreferences sp;
	SharedPreferences.Editor ed;
	/**
	 * Preferences file "Pay" is wiped completely once the order has been cleared.
	 */
	SharedPreferences sp1;
	SharedPreferences.Editor ed1;

	/** 计价金额 **/
	String str_mile, str_waittime, str_pay_mile;
	/** 电子券下拉选项 **/
	private String[] mItems;
	/**
	 * Holds the coupon ids for the spinner, one per entry of mItems, read by the selected
	 * position.
	 */
	private String[] mIDItems;
	/**
	 * Holds the coupon amounts for the spinner, at the same positions as mItems and mIDItems.
	 */
	private String[] mMoneyItems;
	private UserBean userBean;
	private String strDistance = "0"; // 里程
	private String strWaitTime = "00:00:00"; // 等待时间
	private String strCustomerMoney = "0"; // 客户现有积分
	private String strDeductible = "0"; // 可抵扣现金
	private String strTotalPay = "0"; // 订单总计
	private String strServicePay = "0"; // 代驾费
	private String strTipPay = "0"; // 小费
	/**
	 * Result of clickChangeMoney: total minus balance minus coupon, floored at zero, then copied
	 * into whichever collection field is checked.
	 */
	private String strNeedPay = "0"; // 实付
	private String strTaxiFare = "0"; // 过路费
	private String strCouponId = ""; // 电子卷id
	private String strCouponPay = "0"; // 电子卷
	/**
	 * Amount taken from the personal or group balance; sent as "deductible" in every payment and
	 * clearing request.
	 */
	private String strBalancePay = "0"; // 余额支付
	private String strCashPay = "0"; // 现金支付
	private String strAliPay = "0"; // 支付宝支付
	private String strWeChatPay = "0"; // 微信支付
	private String strDragonPay = "0"; // 龙支付
	private String out_trade_no = ""; // 生成的订单号
	private boolean isUsedConpon = false; // 是否使用优惠券
	/** 服务类型 **/
	String servicetype = "";
	/**
	 * order_id and customer_id come from the Intent; customer_id is replaced by the order's
	 * customer once the order is loaded, and driver_id comes from the saved login.
	 */
	String order_id = "", customer_id = "", driver_id = "";
	/**
	 * JSON array text of coupon rules; filled from the Intent at start and replaced when getConpon
	 * returns status 1, and both coupon filters parse it.
	 */
	private String discount_result = "";

	/**
	 * changeMoney picks the default payment checkboxes only on its first run with customer data;
	 * later runs keep whatever the driver has chosen.
	 */
	private boolean isFirstChecked = true; // 设置第一次CheckBox的勾选

	/**
	 * Set by any failed or unfinished load; while true the pay button only shows a retry message
	 * and never reaches checkPay.
	 */
	private boolean getMessageFaile = false;

	/**
	 * Intent flag where "1" means no balance deduction; it is checked in getIntentInfo and
	 * setCouponInfo to disable both balance checkboxes.
	 */
	String whethertopay = "0";
	/**
	 * Tip and pay fee as text; getIntentInfo adds them for the first coupon calculation and
	 * setCouponInfo replaces them from the loaded order.
	 */
	String str_tip = "0";
	String str_pay_fee = "0";
	/**
	 * Order as returned by the server; most payment paths require it and fall back to reloading
	 * the amount when it is null.
	 */
	OrderCenterBean orderCenterBean = null;
	List<OrderCenterBean> orderCenterBeans = null;
	/**
	 * joCustomer is the first element of the customer data array; joOrderAmount is the data object
	 * of the amount request.
	 */
	JSONObject joCustomer = null;
	JSONObject joLocation = null;
	JSONObject joOrderAmount = null;
	/**
	 * notext1 is the loading dialog for data requests and settlement; notext2 is recreated for
	 * each payment or query request.
	 */
	DialogNoTextActivity notext1 = null;
	DialogNoTextActivity notext2 = null;
	DialogSuccessActivtiy dialogsuccess = null;
	DialogLootIndentActivity dialogfailure = null;
	/**
	 * Taken from the loaded order in changeMoney; "1" stops both balance checkboxes from being
	 * selected in onClick and onCheckedChanged.
	 */
	private String whetherToPay = "1";// 客户是否选择抵扣｛0，1｝0：抵1：不抵
	/**
	 * Sent as "isgrouppay"; clickChangeMoney sets it to "1" only while cb_group_vip is checked.
	 */
	private String isGroupPay = "0"; // 是否选择集团余额｛0，1，0：不选与集团余额，1：选择集团余额｝
	/**
	 * Group balance as text, read from joCustomer and used in the group branch of
	 * clickChangeMoney.
	 */
	private String GroupPayMoney = "0.00";
	/**
	 * groupid above zero shows the group balance row; groupmoney is compared with the total before
	 * group payment can be chosen.
	 */
	private int groupid = 0;
	private double groupmoney = 0.0;; // 集团账户余额
	/**
	 * Coupons from discount_result that pass the service-type and threshold filter; the popup
	 * lists them and the first one is preselected.
	 */
	private List<JSONObject> list_jo;
	/**
	 * Barcode text returned by the scanner and sent as auth_code to the Alipay or WeChat pay
	 * request.
	 */
	String auth_code = ""; // 支付条码
	/**
	 * Becomes true when checklocNum refuses because points are queued, so the next confirmation
	 * re-fetches the amount instead of settling.
	 */
	boolean checkOrderAmount = false;

	/**
	 * Views must be bound and listeners set before getIntentInfo runs, because getIntentInfo
	 * unchecks and disables checkboxes and writes labels.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderclearing);
		setViews();
		setListeners();
		sp = getSharedPreferences("time", Activity.MODE_PRIVATE);
		ed = sp.edit();
		sp1 = getSharedPreferences("Pay", Activity.MODE_PRIVATE);
		ed1 = sp1.edit();
		/* 初始化Database */
		dbHelper = LocDBHelper.getInstance(this);

		// Reads the extras and applies the first matching coupon using the Intent amounts; the
		// server data loaded in onResume later overrides these values.
		getIntentInfo();
		// Every payment and clearing request sends this driver id, and OnReceived compares it with
		// the driver id in a cancel push.
		driver_id = SharedPrefUtil.getLoginBean(this).getDriverId();
		notext1 = new DialogNoTextActivity(this, "");
		dialogsuccess = new DialogSuccessActivtiy(this, "结算成功");
		dialogsuccess.setOnDialogSuccessButtonClickListener(this);
		dialogfailure = new DialogLootIndentActivity(this, "订单已取消");
		dialogfailure.setOnDialogLootIndentButtonClickListener(this);
		dialogtext1 = new DialogTextActivity(OrderClearingActivity2.this, "确认收取");
		// The dialog interface and the push listener are static registrations; onDestroy sets both
		// back to null so they stop calling into a finished activity.
		DialogTextActivity.setMyDialoginterface(OrderClearingActivity2.this);
		DemoIntentService.setOnReceivedMessageListener(this);
	}

	/**
	 * Without extras nothing is read and every field keeps its default, so the screen waits for
	 * the server data requested in onResume.
	 */
	@SuppressLint("NewApi")
	private void getIntentInfo() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			servicetype = getIntent().getExtras().getString("servicetype", "");
			order_id = getIntent().getExtras().getString("order_id", "");
			customer_id = getIntent().getExtras().getString("customer_id", "");
			str_mile = getIntent().getExtras().getString("str_mile", "");
			str_pay_mile = getIntent().getExtras().getString("str_pay_mile", "");
			str_waittime = getIntent().getExtras().getString("str_waittime", "");
			whethertopay = getIntent().getExtras().getString("whethertopay", "0");
			// A value of "1" means the customer chose no deduction, so both balance checkboxes are
			// unchecked and disabled before any amount is computed.
			if ("1".equals(whethertopay)) {
				cb_vip.setChecked(false);
				cb_vip.setEnabled(false);
				ll_vip.setEnabled(false);
				cb_group_vip.setChecked(false);
				cb_group_vip.setEnabled(false);
			}
			// 两个固定金额相加 tip and pay_fee
			str_tip = getIntent().getExtras().getString("str_tip", "");
			str_pay_fee = getIntent().getExtras().getString("str_pay_fee", "");

			// 如果为空，从Intent获取
			if (StringUtil.isEmpty(discount_result)) {
				// discount_result starts as an empty string and getIntentInfo is only called from
				// onCreate, so here the coupon list always comes from the Intent.
				discount_result = getIntent().getExtras().getString("discount_result", "");
			}

			// The filter below runs only for non-empty text; each kept rule needs "type", "mode",
			// "rule_amount", "ccid" and "deductible_amount".
			JSONArray ja = JSON.parseArray(discount_result);
			list_jo = new ArrayList<JSONObject>();
			if (!StringUtil.isEmpty(discount_result)) {
				for (int i = 0; i < ja.size(); i++) {
					JSONObject jsonObject = ja.getJSONObject(i);
					double rule_amount = jsonObject.getDoubleValue("rule_amount") /* 规则金额 */;
					int mode = jsonObject.getIntValue("mode");/* 1: 减免 2: 折扣 */

					// A type with a comma counts as valid for every service type, so only the
					// amount threshold is checked for it.
					if (jsonObject.getString("type").indexOf(",") >= 0) {

						if (mode == 1) {
							// For mode 1 the order amount must reach the rule amount, e.g.
							// rule_amount 50 with str_pay_mile "60" keeps the coupon and with "40"
							// drops it; mode 2 coupons are kept at any amount.
							if (Double.parseDouble(str_pay_mile) >= rule_amount) {
								list_jo.add(jsonObject);
							}
						}
						else {
							list_jo.add(jsonObject);
						}
					}
					else {

						// A single-type rule is kept only when it equals servicetype, which the
						// shown filter handles for "1" and "2"; other service types match comma
						// rules only.
						if (servicetype.equals("1") && (jsonObject.getString("type").equals("1"))) {

							if (mode == 1) {
								if (Double.parseDouble(str_pay_mile) >= rule_amount) {
									list_jo.add(jsonObject);
								}
							}
							else {
								list_jo.add(jsonObject);
							}
						}
						else if (servicetype.equals("2") && (jsonObject.getString("type").equals("2"))) {

							if (mode == 1) {
								if (Double.parseDouble(str_pay_mile) >= rule_amount) {
									list_jo.add(jsonObject);
								}
							}
							else {
								list_jo.add(jsonObject);
							}
						}
					}
				}
			}
			// The first coupon that passed the filter is applied, so the order of the server's
			// array decides the default coupon.
			if (list_jo.size() > 0) {
				JSONObject jo = list_jo.get(0);
				int mode = jo.getInteger("mode");
				int ccid = jo.getInteger("ccid");
				strCouponId = String.valueOf(ccid);
				double a = Double.parseDouble(str_tip);
				double b = Double.parseDouble(str_pay_fee);
				// The coupon base here is tip plus pay fee without the taxi fare, formatted with
				// the digits argument 0.
				strTotalPay = StringUtil.getDecimalFormat(a + b, 0);
				if (mode == 1) {
					double c = Double.parseDouble(strTotalPay);// 总价
					double e = jo.getDouble("deductible_amount");
					// Mode 1 takes deductible_amount as a fixed sum, e.g. 15 gives strCouponPay
					// "15.0".
					strCouponPay = String.valueOf(e);
				}
				else if (mode == 2) {
					double m = Double.parseDouble(strTotalPay);
					double n = jo.getDouble("deductible_amount");
					// Mode 2 takes deductible_amount as a percentage of the total, e.g. total 80
					// with deductible_amount 90 gives 80 × 0.9 = 72.0.
					strCouponPay = String.valueOf((m * (n / 100.0)));
				}
				isUsedConpon = true;
				// With a coupon applied the label shows the coupon amount with two decimals
				// instead of the count of usable coupons.
				orderclear_num.setText(StringUtil.getDecimalFormat(Double.parseDouble(strCouponPay), 2));
				cb_ec.setChecked(true);
			}
			else {
				orderclear_num.setText("0张可用 >");
				cb_ec.setChecked(false);
			}
			if (!StringUtil.isBlank(str_waittime) && !str_waittime.equals("0")) {
				tv_wait_time.setText(str_waittime);
			}
			else {
				tv_wait_time.setText("00:00:00");
			}
			// The wait time stored for this order overwrites the label just set, showing
			// "00:00:00" when nothing is stored.
			SharedPreferences sp = getSharedPreferences("time", Activity.MODE_PRIVATE);
			String str_time_order_id = sp.getString("time" + order_id, "00:00:00");
			tv_wait_time.setText(str_time_order_id);

			if (!StringUtil.isBlank(str_mile)) {
				tv_mileage.setText(str_mile);
			}
			else {
				tv_mileage.setText("0");
			}
			// The header total shows the Intent's str_pay_mile until the server data replaces it.
			tv_totalpay.setText(str_pay_mile);
		}
	}

	/**
	 * Runs after the coupon request returns; it recomputes the total from the loaded order and
	 * repeats the coupon filter and preselection against that total.
	 */
	private void setCouponInfo() {
		if (orderCenterBean != null) {
			// 设置代驾费和过路费
			if (!StringUtil.isBlank(orderCenterBean.getTip())) {
				strTipPay = orderCenterBean.getTip();
				str_tip = orderCenterBean.getTip();
			}
			if (!StringUtil.isBlank(orderCenterBean.getPay_fee())) {
				strServicePay = orderCenterBean.getPay_fee();
				str_pay_fee = orderCenterBean.getPay_fee();
			}
			if (!StringUtil.isBlank(orderCenterBean.getTaxifare())) {
				strTaxiFare = orderCenterBean.getTaxifare();
			}
			str_mile = orderCenterBean.getMileage();
			str_waittime = orderCenterBean.getCustomer_late_time();

			double a = Double.parseDouble(strTipPay);
			double b = Double.parseDouble(strServicePay);
			double c = Double.parseDouble(strTaxiFare);

			// 总价：小费时间里程过路费
			str_pay_mile = StringUtil.getDecimalFormat(a + b + c, 2);
			// Unlike getIntentInfo, the base here includes the taxi fare, e.g. tip 10, pay fee
			// 88.5 and taxi fare 5 give "103.50" for both fields.
			strTotalPay = StringUtil.getDecimalFormat(a + b + c, 2);

			if (whethertopay.equals("1")) {// 不抵扣
				cb_vip.setChecked(false);
				cb_vip.setEnabled(false);
				ll_vip.setEnabled(false);
				cb_group_vip.setChecked(false);
				cb_group_vip.setEnabled(false);
			}

			// discount_result may now hold the server's coupon list from getConpon, and the mode 1
			// threshold is tested against the new total.
			JSONArray ja = JSON.parseArray(discount_result);
			list_jo = new ArrayList<JSONObject>();
			if (!StringUtil.isEmpty(discount_result)) {
				for (int i = 0; i < ja.size(); i++) {
					JSONObject jsonObject = ja.getJSONObject(i);
					double rule_amount = jsonObject.getDoubleValue("rule_amount") /* 规则金额 */;
					int mode = jsonObject.getIntValue("mode");/* 1: 减免 2: 折扣 */

					if (jsonObject.getString("type").indexOf(",") >= 0) {

						if (mode == 1) {
							if (Double.parseDouble(str_pay_mile) >= rule_amount) {
								list_jo.add(jsonObject);
							}
						}
						else {
							list_jo.add(jsonObject);
						}
					}
					else {

						if (servicetype.equals("1") && (jsonObject.getString("type").equals("1"))) {

							if (mode == 1) {
								if (Double.parseDouble(str_pay_mile) >= rule_amount) {
									list_jo.add(jsonObject);
								}
							}
							else {
								list_jo.add(jsonObject);
							}
						}
						else if (servicetype.equals("2") && (jsonObject.getString("type").equals("2"))) {

							if (mode == 1) {
								if (Double.parseDouble(str_pay_mile) >= rule_amount) {
									list_jo.add(jsonObject);
								}
							}
							else {
								list_jo.add(jsonObject);
							}
						}
					}
				}
			}
			// Re-selecting the first coupon here replaces any coupon chosen earlier from the popup
			// whenever the coupon request finishes again.
			if (list_jo.size() > 0) {
				JSONObject jo = list_jo.get(0);
				int mode = jo.getInteger("mode");
				int ccid = jo.getInteger("ccid");
				strCouponId = String.valueOf(ccid);
				if (mode == 1) {
					double total = Double.parseDouble(strTotalPay);// 总价
					double e = jo.getDouble("deductible_amount");
					strCouponPay = String.valueOf(e);
				}
				else if (mode == 2) {
					double m = Double.parseDouble(strTotalPay);
					double n = jo.getDouble("deductible_amount");
					strCouponPay = String.valueOf((m * (n / 100.0)));
				}
				isUsedConpon = true;
				orderclear_num.setText(StringUtil.getDecimalFormat(Double.parseDouble(strCouponPay), 2));
				cb_ec.setChecked(true);
			}
			else {
				orderclear_num.setText("0张可用 >");
				cb_ec.setChecked(false);
			}
			if (!StringUtil.isBlank(str_waittime) && !str_waittime.equals("0")) {
				tv_wait_time.setText(str_waittime);
			}
			else {
				tv_wait_time.setText("00:00:00");
			}
			// As in getIntentInfo, the stored wait time for this order wins over str_waittime.
			SharedPreferences sp = getSharedPreferences("time", Activity.MODE_PRIVATE);
			String str_time_order_id = sp.getString("time" + order_id, "00:00:00");
			tv_wait_time.setText(str_time_order_id);

			if (!StringUtil.isBlank(str_mile)) {
				tv_mileage.setText(str_mile);
			}
			else {
				tv_mileage.setText("0");
			}
			tv_totalpay.setText(str_pay_mile);
		}
	}

	@Override
	protected void onStart() {
		// Asks the server each time the screen starts whether this driver may use dragon payment,
		// and shows or hides that row accordingly.
		checkCCBPay();
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Service types whose index is 2, 3 or 4 load the order directly; the amount request is
		// skipped for them.
		if (!StringUtil.isBlank(servicetype)
				&& (Enum_ServiceType.getIndex(servicetype).equals("2")
						|| Enum_ServiceType.getIndex(servicetype).equals("3") || Enum_ServiceType.getIndex(servicetype)
						.equals("4"))) {
			getOrderInfoService();
		}

		// Blank or index 1 first asks for the computed amount, and its success handler then loads
		// the order.
		if (StringUtil.isBlank(servicetype) || Enum_ServiceType.getIndex(servicetype).equals("1")) {
			orderAmountService();// 正价
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Dismissing every dialog and the popup prevents them from being left attached to a destroyed
	 * window.
	 */
	@Override
	protected void onDestroy() {
		if (notext1 != null)
			notext1.dismiss();
		if (notext2 != null)
			notext2.dismiss();
		if (dialogsuccess != null)
			dialogsuccess.dismiss();
		if (dialogfailure != null)
			dialogfailure.dismiss();
		if (dialogtext1 != null)
			dialogtext1.dismiss();
		if (popupWindow != null)
			popupWindow.dismiss();
		DialogTextActivity.setMyDialoginterface(null);
		DemoIntentService.setOnReceivedMessageListener(null);

		// Leaving this screen also finishes the running-order screen when its static instance is
		// set.
		if (Execution_Service_Process.instance != null)
			Execution_Service_Process.instance.finish();
		super.onDestroy();
	}

	/**
	 * Binds every view and then fills the coupon spinner; the group balance row stays as the
	 * layout defines it until changeMoney shows it for customers with a group.
	 */
	private void setViews() {
		iv_back = (RelativeLayout) findViewById(R.id.iv_back);
		orderclear_num = (TextView) findViewById(R.id.orderclear_num);
		ll_vip_main = (LinearLayout) findViewById(R.id.ll_vip_main);
		ll_vip = (LinearLayout) findViewById(R.id.ll_vip);
		ll_coupons = (LinearLayout) findViewById(R.id.ll_coupons);
		ll_money = (LinearLayout) findViewById(R.id.ll_money);
		ll_alipay = (LinearLayout) findViewById(R.id.ll_alipay);
		ll_wx = (LinearLayout) findViewById(R.id.ll_wx);
		ll_dragon = (LinearLayout) findViewById(R.id.ll_dragon);
		tv_wait_time = (TextView) findViewById(R.id.tv_wait_time);
		tv_mileage = (TextView) findViewById(R.id.tv_mileage);
		cb_vip = (CheckBox) findViewById(R.id.cb_vip);
		cb_coupons = (CheckBox) findViewById(R.id.cb_coupons);
		cb_ec = (CheckBox) findViewById(R.id.cb_ec);
		tv_customermoney = (TextView) findViewById(R.id.tv_customermoney);
		tv_customerdeductiblemoney = (TextView) findViewById(R.id.tv_customerdeductiblemoney);
		sp_coupons = (Spinner) findViewById(R.id.sp_coupons);
		cb_money = (CheckBox) findViewById(R.id.cb_money);
		cb_alipay = (CheckBox) findViewById(R.id.cb_alipay);
		cb_wx = (CheckBox) findViewById(R.id.cb_wx);
		cb_dragon = (CheckBox) findViewById(R.id.cb_dragon);
		tv_totalpay = (TextView) findViewById(R.id.tv_totalpay);
		tv_needpay = (TextView) findViewById(R.id.tv_needpay);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		ll_ec_layout = (LinearLayout) findViewById(R.id.ll_ec_layout);
		ll_ec_parent = (LinearLayout) findViewById(R.id.ll_ec_parent);

		// 集团余额抵扣
		ll_group_main = (LinearLayout) findViewById(R.id.ll_group_main);
		cb_group_vip = (CheckBox) findViewById(R.id.cb_group_vip);
		tv_group_customerdeductiblemoney = (TextView) findViewById(R.id.tv_group_customerdeductiblemoney);
		grouppay_line = (View) findViewById(R.id.grouppay_line);

		initSpinner();
	}

	private void initSpinner() {
		// With no coupons a single placeholder entry is used, with an empty id and amount "0", so
		// the parallel arrays always have an element at the selected position.
		if (mItems == null || mItems.length <= 0) {
			mItems = new String[] { "暂无" };
			mIDItems = new String[] { "" };
			mMoneyItems = new String[] { "0" };
		}

		sp_coupons = (Spinner) findViewById(R.id.sp_coupons);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mItems);
		sp_coupons.setAdapter(adapter);

		sp_coupons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// 设置 TextView 控件的颜色值
				if (view != null) {
					TextView v = (TextView) view;
					if (v != null) {
						v.setTextColor(Color.BLACK);
					}
				}
				// ArrayAdapter item ids equal positions, so the selected id indexes mIDItems and
				// mMoneyItems directly.
				strCouponId = mIDItems[(int) sp_coupons.getSelectedItemId()];
				strCouponPay = mMoneyItems[(int) sp_coupons.getSelectedItemId()];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Clearing only the amount leaves the coupon id as last selected.
				strCouponPay = "0";
			}
		});
	}

	private void setListeners() {

		// Making the checkboxes non-clickable routes all taps to the rows in onClick, which
		// enforce the exclusivity and balance rules.
		cb_vip.setClickable(false);
		cb_coupons.setClickable(false);

		cb_ec.setOnClickListener(this);
		cb_ec.setEnabled(false);
		cb_ec.setClickable(false);
		cb_money.setClickable(false);
		cb_alipay.setClickable(false);
		cb_wx.setClickable(false);
		cb_group_vip.setClickable(false);
		cb_dragon.setClickable(false);

		// ll_coupons and ll_ec_layout are separate rows; only ll_ec_layout opens the coupon popup.
		ll_vip.setOnClickListener(this);
		ll_coupons.setOnClickListener(this);
		ll_money.setOnClickListener(this);
		ll_alipay.setOnClickListener(this);
		ll_wx.setOnClickListener(this);
		ll_ec_layout.setOnClickListener(this);
		ll_dragon.setOnClickListener(this);

		iv_back.setOnClickListener(this);
		btn_pay.setOnClickListener(this);

		ll_group_main.setOnClickListener(this);
	}

	/**
	 * Fills the wait time, mileage and header total from whichever sources are present;
	 * orderCenterBean is applied last, so its values win when several exist.
	 */
	private void setValues() {
		// joLocation sets pay_fee from the location data when present; the total here is tip plus
		// service fee with the digits argument 0.
		if (joLocation != null) {
			if (!StringUtil.isBlank(joLocation.getString("driver_time"))) {
				tv_wait_time.setText(StringUtil.formatDuring(Long.parseLong(joLocation.getString("driver_time"))));
			}
			else {
				tv_wait_time.setText("00:00:00");
			}
			if (!StringUtil.isBlank(joLocation.getString("dis"))) {
				tv_mileage.setText(StringUtil.getDecimalFormat(Double.parseDouble(joLocation.getString("dis")), 1));
			}
			if (!StringUtil.isBlank(joLocation.getString("pay_fee"))) {
				strServicePay = joLocation.getString("pay_fee");
			}

			double a = Double.parseDouble(strTipPay);
			double b = Double.parseDouble(strServicePay);
			strTotalPay = StringUtil.getDecimalFormat(a + b, 0);
			tv_totalpay.setText(StringUtil.getDecimalFormat(a + b, 0));
		}
		if (joOrderAmount != null) {
			if (!StringUtil.isBlank(joOrderAmount.getString("customer_late_time"))
					&& !joOrderAmount.getString("customer_late_time").equals("0")) {
				// customer_late_time is parsed as a long and formatted through
				// StringUtil.formatDuring; "0" or blank shows "00:00:00".
				tv_wait_time.setText(StringUtil.formatDuring(Long.parseLong(joOrderAmount
						.getString("customer_late_time"))));
			}
			else {
				tv_wait_time.setText("00:00:00");
			}
			if (!StringUtil.isBlank(joOrderAmount.getString("mileage"))) {
				tv_mileage.setText(StringUtil.getDecimalFormat(Double.parseDouble(joOrderAmount.getString("mileage")),
						1));
			}
			else {
				tv_mileage.setText("0");
			}

			// The amount response gives the tip as "tip_min", while the order object gives it
			// through getTip.
			if (!StringUtil.isBlank(joOrderAmount.getString("tip_min"))) {
				strTipPay = joOrderAmount.getString("tip_min");
			}
			if (!StringUtil.isBlank(joOrderAmount.getString("pay_fee"))) {
				strServicePay = joOrderAmount.getString("pay_fee");
			}

			double a = Double.parseDouble(strTipPay);
			double b = Double.parseDouble(strServicePay);
			strTotalPay = StringUtil.getDecimalFormat(a + b, 0);
			tv_totalpay.setText(StringUtil.getDecimalFormat(a + b, 0));
		}
		if (orderCenterBean != null) {
			if (!StringUtil.isBlank(orderCenterBean.getCustomer_late_time())
					&& !orderCenterBean.getCustomer_late_time().equals("0")) {
				tv_wait_time.setText(StringUtil.formatDuring(Long.parseLong(orderCenterBean.getCustomer_late_time())));
			}
			else {
				tv_wait_time.setText("00:00:00");
			}
			if (!StringUtil.isBlank(orderCenterBean.getMileage())) {
				tv_mileage.setText(StringUtil.getDecimalFormat(Double.parseDouble(orderCenterBean.getMileage()), 1));
			}
			else {
				tv_mileage.setText("0");
			}

			if (!StringUtil.isBlank(orderCenterBean.getTip())) {
				strTipPay = orderCenterBean.getTip();
			}
			if (!StringUtil.isBlank(orderCenterBean.getPay_fee())) {
				strServicePay = orderCenterBean.getPay_fee();
			}

			double a = Double.parseDouble(strTipPay);
			double b = Double.parseDouble(strServicePay);
			strTotalPay = StringUtil.getDecimalFormat(a + b, 0);
			tv_totalpay.setText(StringUtil.getDecimalFormat(a + b, 0));
		}
		// Shows the customer's personal balance; the group balance is not shown here.
		if (joCustomer != null) {
			if (!StringUtil.isBlank(joCustomer.getString("money"))) {
				tv_customermoney.setText(StringUtil.getDecimalFormat(Double.parseDouble(joCustomer.getString("money")), 0));
			}
		}
	}

	/**
	 * Recomputes the total with the taxi fare, applies the order's deduction flag and, on the
	 * first call with customer data, preselects the balance and collection checkboxes before
	 * handing over to clickChangeMoney.
	 */
	private void changeMoney() {
		// 服务费等金额
		if (joLocation != null) {
			if (!StringUtil.isBlank(joLocation.getString("pay_fee"))) {
				strServicePay = joLocation.getString("pay_fee");
			}
			double a = Double.parseDouble(strTipPay);
			double b = Double.parseDouble(strServicePay);
			strTotalPay = StringUtil.getDecimalFormat(a + b, 2);
		}
		if (orderCenterBean != null) {
			// Orders whose order_from index is "5" may not use any balance, so both balance
			// options are unchecked and locked.
			if (Enum_OrderStatus.getIndex(orderCenterBean.getOrder_from()).equals("5")) {
				cb_vip.setChecked(false);
				cb_vip.setClickable(false);
				cb_vip.setEnabled(false);
				ll_vip.setEnabled(false);
				cb_group_vip.setChecked(false);
				cb_group_vip.setEnabled(false);
			}

			if (!StringUtil.isBlank(orderCenterBean.getTip())) {
				strTipPay = orderCenterBean.getTip();
			}
			if (!StringUtil.isBlank(orderCenterBean.getPay_fee())) {
				strServicePay = orderCenterBean.getPay_fee();
			}

			if (!StringUtil.isBlank(orderCenterBean.getTaxifare())) {
				strTaxiFare = orderCenterBean.getTaxifare();
			}
			double a = Double.parseDouble(strTipPay);
			double b = Double.parseDouble(strServicePay);
			double c = Double.parseDouble(strTaxiFare);

			// Total is tip plus service fee plus taxi fare with two decimals, e.g. 20 + 100 + 8 =
			// "128.00".
			strTotalPay = StringUtil.getDecimalFormat(a + b + c, 2);
			tv_totalpay.setText(StringUtil.getDecimalFormat(a + b + c, 2));
			whetherToPay = orderCenterBean.getWhethertopay();

			// Defaults are applied only once, so that later coupon or data refreshes do not undo
			// the driver's choice of payment.
			if (isFirstChecked && (joCustomer != null)) {
				isFirstChecked = false;
				String money = joCustomer.getString("money");
				groupid = joCustomer.getInteger("groupid");
				groupmoney = joCustomer.getDouble("groupmoney");
				if (money == null)
					money = "0.00";

				// Customers in a group see the group balance row; groupid of zero or below leaves
				// it as the layout set it.
				if (groupid > 0) {
					ll_group_main.setVisibility(View.VISIBLE);
					grouppay_line.setVisibility(View.VISIBLE);

					if (whetherToPay.equals("0")) {
						// A group balance covering the whole total selects group payment alone,
						// e.g. groupmoney 200 against total 150.
						if (groupmoney >= Double.parseDouble(strTotalPay)) {
							isGroupPay = "1";
							cb_vip.setChecked(false);
							cb_group_vip.setChecked(true);
							cb_group_vip.setEnabled(true);
							cb_money.setChecked(false);
							cb_wx.setChecked(false);
							cb_alipay.setChecked(false);
							cb_dragon.setChecked(false);

						}
						else {
							cb_group_vip.setChecked(false);
							cb_group_vip.setEnabled(false);
							// Otherwise the personal balance decides: with money 200 and total 150
							// it is selected alone, with money 100 it is combined with cash for
							// the rest.
							if (Double.parseDouble(money) >= Double.parseDouble(strTotalPay)) {
								cb_vip.setEnabled(true);
								cb_vip.setChecked(true);
								cb_money.setChecked(false);
								cb_wx.setChecked(false);
								cb_alipay.setChecked(false);
								cb_dragon.setChecked(false);
							}
							else if (Double.parseDouble(money) < Double.parseDouble(strTotalPay)
									&& Double.parseDouble(money) > 0) {
								cb_vip.setEnabled(true);
								cb_vip.setChecked(true);
								cb_money.setChecked(true);
								cb_wx.setChecked(false);
								cb_alipay.setChecked(false);
								cb_dragon.setChecked(false);
							}
							else if (Double.parseDouble(money) == 0.0) {
								// A zero personal balance leaves cash as the only collection
								// method.
								cb_vip.setEnabled(false);
								cb_vip.setChecked(false);
								cb_money.setChecked(true);
								cb_wx.setChecked(false);
								cb_alipay.setChecked(false);
								cb_dragon.setChecked(false);
							}
						}

					}
					else {
						// When the customer declined deduction, group members are put on cash with
						// both balances locked.
						cb_group_vip.setChecked(false);
						cb_vip.setChecked(false);
						cb_group_vip.setEnabled(false);
						cb_vip.setEnabled(false);
						cb_money.setChecked(true);
						cb_wx.setChecked(false);
						cb_alipay.setChecked(false);
						cb_dragon.setChecked(false);
					}
				}
				else {
					cb_group_vip.setChecked(false);

					if (whetherToPay.equals("0")) {
						// 余额抵扣金额判断
						if (Double.parseDouble(money) == 0.0) {
							// With no group, a zero balance selects cash; when whetherToPay is not
							// "0" nothing is preselected here.
							cb_vip.setChecked(false);
							cb_money.setChecked(true);
							cb_wx.setChecked(false);
							cb_alipay.setChecked(false);
							cb_dragon.setChecked(false);
						}
						else {
							// A personal balance at least equal to the total selects balance
							// only.
							if (Double.parseDouble(money) >= Double.parseDouble(strTotalPay)) {
								cb_vip.setChecked(true);
								cb_money.setChecked(false);
								cb_wx.setChecked(false);
								cb_alipay.setChecked(false);
								cb_dragon.setChecked(false);
							}
							else if (Double.parseDouble(money) < Double.parseDouble(strTotalPay)) {
								cb_vip.setChecked(true);
								cb_money.setChecked(true);
								cb_wx.setChecked(false);
								cb_alipay.setChecked(false);
								cb_dragon.setChecked(false);

							}
						}
					}
				}
			}
		}
		// The order_from check runs again after the defaults, because the default branches above
		// may have rechecked cb_vip.
		if (orderCenterBean != null && Enum_OrderStatus.getIndex(orderCenterBean.getOrder_from()).equals("5")) {
			cb_vip.setChecked(false);
			cb_vip.setClickable(false);
			cb_vip.setEnabled(false);
			ll_vip.setEnabled(false);
			cb_group_vip.setChecked(false);
			cb_group_vip.setEnabled(false);
		}
		// The split is recomputed at the end of every changeMoney call, so the amount fields
		// always follow the latest checkbox state.
		clickChangeMoney();
	}

	/**
	 * Turns the current checkboxes, balances, coupon and total into the balance, need-to-pay and
	 * collection amounts, then writes them to the labels and the pay button; it does nothing until
	 * the order is loaded.
	 */
	private void clickChangeMoney() {
		// 余额数值转换
		if (joCustomer != null) {
			// Blank balance values keep the previous strCustomerMoney and GroupPayMoney.
			if (!StringUtil.isBlank(joCustomer.getString("money"))) {
				strCustomerMoney = joCustomer.getString("money");
			}

			if (!StringUtil.isBlank(joCustomer.getString("groupmoney"))) {
				GroupPayMoney = joCustomer.getString("groupmoney");
			}
		}

		if (orderCenterBean != null) {
			// strCouponPay is normalised to two decimals, e.g. a mode 2 result of 72.0 becomes
			// "72.00".
			strCouponPay = StringUtil.getDecimalFormat(Double.parseDouble(strCouponPay), 2);

			// 不抵扣
			if ((orderCenterBean.getPay_mode()).equals("3")) {
				// pay_mode "3" forbids deduction, so both balances are forced off before they are
				// read below.
				cb_vip.setChecked(false);
				cb_vip.setEnabled(false);
				cb_group_vip.setChecked(false);
				cb_group_vip.setEnabled(false);
			}

			if (cb_vip.isChecked()) {
				// When balance and coupon together cover the total, only the remainder after the
				// coupon comes from the balance: total 100, coupon 20, balance 90 gives 80; a
				// balance of 50 is used whole.
				if (Double.parseDouble(strCustomerMoney) + Double.parseDouble(strCouponPay) >= Double
						.parseDouble(strTotalPay)) {
					strBalancePay = Double.parseDouble(strTotalPay) - Double.parseDouble(strCouponPay)
							+ "";
				}
				else {
					strBalancePay = strCustomerMoney;
				}
			}

			// Group payment only sets the deductible when group balance plus coupon covers the
			// total, e.g. group 100, coupon 20, total 100 gives 80.
			if (cb_group_vip.isChecked()) {
				isGroupPay = "1";
				if (Double.parseDouble(GroupPayMoney) + Double.parseDouble(strCouponPay) >= Double
						.parseDouble(strTotalPay)) {
					strBalancePay = Double.parseDouble(strTotalPay) - Double.parseDouble(strCouponPay)
							+ "";
				}
			}

			else {
				isGroupPay = "0";
			}
			// Neither balance checked means nothing is deducted.
			if (!cb_vip.isChecked() && !cb_group_vip.isChecked()) {
				strBalancePay = "0.00";
			}

			// A coupon larger than the total makes the deductible negative, so it is floored at
			// "0.00" before formatting.
			if (Double.parseDouble(strBalancePay) <= 0)
				strBalancePay = "0.00";
			strBalancePay = StringUtil.getDecimalFormat(Double.parseDouble(strBalancePay), 2);

			// 显示抵扣金额
			if (cb_group_vip.isChecked()) {
				// Only the label of the balance in use shows the deductible; the other is set to
				// "0.00".
				tv_group_customerdeductiblemoney.setText(StringUtil
						.getDecimalFormat(Double.parseDouble(strBalancePay), 2));
				tv_customerdeductiblemoney.setText("0.00");
			}
			if (cb_vip.isChecked()) {
				tv_group_customerdeductiblemoney.setText("0.00");
				tv_customerdeductiblemoney.setText(StringUtil
						.getDecimalFormat(Double.parseDouble(strBalancePay), 2));
			}

			// All four collection amounts are cleared first, so only the checked method carries
			// the remainder.
			strCashPay = "0";
			strAliPay = "0";
			strWeChatPay = "0";
			strDragonPay = "0";

			// The remainder is total minus deductible minus coupon: 100 − 50 − 20 = 30, which then
			// becomes the cash, Alipay, WeChat or dragon amount.
			strNeedPay = Double.parseDouble(strTotalPay) - Double.parseDouble(strBalancePay)
					- Double.parseDouble(strCouponPay) + "";

			// A coupon plus balance above the total would give a negative remainder, so it is
			// floored at zero.
			if (Double.parseDouble(strNeedPay) < 0)
				strNeedPay = "0.00";

			// Should more than one method be checked, the later blocks win, in the order cash,
			// Alipay, WeChat, dragon.
			if (cb_money.isChecked()) {
				strCashPay = strNeedPay;
				strAliPay = "0";
				strWeChatPay = "0";
				strDragonPay = "0";
			}

			if (cb_alipay.isChecked()) {
				strCashPay = "0";
				strAliPay = strNeedPay;
				strWeChatPay = "0";
				strDragonPay = "0";
			}
			if (cb_wx.isChecked()) {
				strCashPay = "0";
				strAliPay = "0";
				strWeChatPay = strNeedPay;
				strDragonPay = "0";
			}
			if (cb_dragon.isChecked()) {
				strCashPay = "0";
				strAliPay = "0";
				strWeChatPay = "0";
				strDragonPay = strNeedPay;
			}
			// The total is reformatted to two decimals because earlier paths may have set it with
			// the digits argument 0.
			strTotalPay = StringUtil.getDecimalFormat(Double.parseDouble(strTotalPay), 2);
			tv_totalpay.setText(strTotalPay);
			strNeedPay = StringUtil.getDecimalFormat(Double.parseDouble(strNeedPay), 2);
			tv_needpay.setText(strNeedPay);

			// 支付按钮设值
			btn_pay.setText("确认收取" + strNeedPay + "元");
		}
	}

	/**
	 * Statuses 0 to 3 leave the screen usable; a settled status 4 or a cancelled status 5 shows a
	 * dialog whose button closes the order screens.
	 */
	private void checkOrderStatus() {
		if (orderCenterBean != null) {
			String order_status = Enum_OrderStatus.getIndex(orderCenterBean.getStatus());

			if (order_status.equals("0") || order_status.equals("1") || order_status.equals("2")
					|| order_status.equals("3")) {

			}
			else if (order_status.equals("4")) {
				// 已结算
				if (orderCenterBean.getIssettlement().equals("1")) {
					// A new dialog replaces the one made in onCreate so the message reads as
					// already settled; status 4 without issettlement "1" shows nothing.
					dialogsuccess = new DialogSuccessActivtiy(this, "订单已结算");
					dialogsuccess.setOnDialogSuccessButtonClickListener(this);
					dialogsuccess.show();
				}
			}
			else if (order_status.equals("5")) {
				// 已取消
				dialogfailure = new DialogLootIndentActivity(this, "订单已取消");
				// The cancelled dialog's button also closes the start and running-order screens.
				dialogfailure.setOnDialogLootIndentButtonClickListener(this);
				dialogfailure.show();
			}
		}
	}

	/**
	 * Chooses the collection route from the checked method; a zero remainder or cash goes through
	 * the confirmation dialog, the others start a query, a scan or a QR request.
	 */
	private void checkPay() {
		// Resetting the trade number to "0" means each new attempt starts without the previous
		// one's reference.
		out_trade_no = "0";

		// With a remainder above zero a collection method is required; with none checked the
		// driver is told to pick another method.
		if (Double.parseDouble(strNeedPay) > 0) {
			if (cb_money.isChecked() || cb_alipay.isChecked() || cb_wx.isChecked() || cb_dragon.isChecked()) {

				// Cash needs only the driver's confirmation, which calls Confirm and then
				// checklocNum.
				if (cb_money.isChecked()) {
					if (dialogtext1 == null) {
						dialogtext1 = new DialogTextActivity(this, "确认收取");
						DialogTextActivity.setMyDialoginterface(this);
					}
					dialogtext1.show();
				}
				else if (cb_alipay.isChecked()) {
					// Alipay first asks whether the order is already paid; the query response
					// decides whether the scanner is opened.
					alipayf2fpayQuery();
					Toast.makeText(this, "支付宝扫码支付", Toast.LENGTH_SHORT).show();
				}
				else if (cb_wx.isChecked()) {
					// WeChat opens the scanner directly; the scan result arrives in
					// onActivityResult under SCANNIN_GREQUEST_CODE_WX.
					Capture(SCANNIN_GREQUEST_CODE_WX);
					Toast.makeText(this, "微信扫码支付", Toast.LENGTH_SHORT).show();
				}
				else if (cb_dragon.isChecked()) {
					// Dragon payment asks the server for a QR code to show to the customer instead
					// of scanning.
					dragonPayment();
					Toast.makeText(this, "龙支付扫码支付", Toast.LENGTH_SHORT).show();
				}
			}
			else {
				Toast.makeText(this, "余额不足，请选择其他支付方式", Toast.LENGTH_SHORT).show();
			}
		}
		else {
			// A fully covered order (remainder zero) is confirmed and settled like a cash order.
			if (dialogtext1 == null) {
				dialogtext1 = new DialogTextActivity(this, "确认收取");
				DialogTextActivity.setMyDialoginterface(this);
			}
			dialogtext1.show();
		}
	}

	/**
	 * Loads the customer's balances by member id; success stores joCustomer and recomputes the
	 * screen, and any other outcome marks the load as failed.
	 */
	private void getCustomerInfoService() {
		if (orderCenterBean != null) {
			// The loaded order's customer overrides the id from the Intent.
			customer_id = orderCenterBean.getCustomer_id();
		}
		RequestParams params = new RequestParams();
		params.put("member_id", customer_id);
		ZenveDexHelper.get("Customer/getCustomerInfo", params, new AsyncHttpResponseHandler() {
			// The flag lets onFinish detect responses that arrived but were unusable, which also
			// block the pay button.
			boolean customerinfo = false;

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "获取客户信息：" + result);
				if (!StringUtil.isBlank(result)) {
					JSONObject jo = null;
					try {
						jo = JSON.parseObject(result);
						JSONArray ja = JSON.parseArray(jo.getString("data"));
						// Only the first element of the data array is used; an empty or unparsable
						// array leaves joCustomer as it was.
						joCustomer = ja.getJSONObject(0);
					}
					catch (Exception e) {
					}
					if (jo != null) {
						if (jo.getString("status").equals("1")) {
							if (joCustomer != null) {
								customerinfo = true;
								// setValues fills the labels and changeMoney then picks default
								// payment options with the fresh balances.
								setValues();
								changeMoney();
							}
						}
						else {
							Toast.makeText(OrderClearingActivity2.this, jo.getString("msg"), Toast.LENGTH_LONG).show();
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0, String errorMsg) {
				super.onFailure(arg0, errorMsg);
				Log.i(TAG, "onFailure()" + errorMsg);
				customerinfo = false;
				getMessageFaile = true;
				Toast.makeText(OrderClearingActivity2.this, errorMsg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after both success and failure, so a failed load shows two
				// messages: the error and this retry hint.
				if (!customerinfo) {
					getMessageFaile = true;
					Toast.makeText(OrderClearingActivity2.this, "获取信息失败请返回重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Loads the order and on status 1 chains the status check, the customer request and the coupon
	 * request; a blank order_id only shows a message.
	 */
	private void getOrderInfoService() {
		if (StringUtil.isBlank(order_id)) {
			Toast.makeText(this, "订单信息无法获取", Toast.LENGTH_LONG).show();
		}
		else {
			RequestParams params = new RequestParams();
			params.put("order_id", order_id);
			ZenveDexHelper.get("Corebusiness/getOrderInfo", params, new AsyncHttpResponseHandler() {
				boolean orderinfo = false;

				@Override
				public void onStart() {
					super.onStart();
					if (notext1 == null)
						notext1 = new DialogNoTextActivity(OrderClearingActivity2.this);
					// The loading dialog is shown only when it is not already up, because the
					// amount request may have shown it just before.
					if (!isFinishing() && !notext1.isShowing()) {
						notext1.show();
					}
				}

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					Log.i(TAG, "获取订单详情所有字段：" + result);
					if (!isFinishing() && notext1 != null)
						notext1.dismiss();
					if (!StringUtil.isBlank(result)) {
						JSONObject jo = null;
						try {
							jo = JSON.parseObject(result);
							orderCenterBean = (OrderCenterBean) JSON.parseObject(jo.getString("data"),
									OrderCenterBean.class);
						}
						catch (Exception e) {
						}
						// A data field that does not parse into OrderCenterBean leaves the
						// previous order object in place; a null order blocks the chain.
						if (jo != null && orderCenterBean != null) {
							if (jo.getString("status").equals("1")) {
								orderinfo = true;
								// The status check comes first so a settled or cancelled order
								// shows its dialog even though the other requests still go out.
								checkOrderStatus();
								getCustomerInfoService();
								// The coupon request sends "0" as the pay fee and is identified by
								// order id.
								getConpon(customer_id, "0", order_id);
							}
						}
					}
				}

				@Override
				public void onFailure(Throwable arg0, String errorMsg) {
					super.onFailure(arg0, errorMsg);
					Log.i(TAG, "onFailure()" + errorMsg);
					orderinfo = false;
					getMessageFaile = true;
					if (!isFinishing() && notext1 != null)
						notext1.dismiss();
					Toast.makeText(OrderClearingActivity2.this, errorMsg, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// The order flag stays false on a non-"1" status too, so those responses also
					// set getMessageFaile.
					if (!orderinfo) {
						getMessageFaile = true;
						Toast.makeText(OrderClearingActivity2.this, "获取信息失败请返回", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Only RESULT_OK with a scan result moves on; a cancelled scan leaves the screen waiting for
	 * another tap.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case SCANNIN_GREQUEST_CODE:
				// 支付宝扫码
				if (resultCode == Activity.RESULT_OK) {
					// The scanner returns the barcode under the "result" extra, and this value
					// becomes the auth_code of the next pay request.
					auth_code = data.getExtras().getString("result");
					alipayf2fpay();
				}
				break;
			case SCANNIN_GREQUEST_CODE_WX:
				// 微信扫码
				if (resultCode == Activity.RESULT_OK) {
					auth_code = data.getExtras().getString("result");
					sendWechatMicroPay();
				}
				break;

			default:
				break;
		}

	}

	/**
	 * The request code given here comes back in onActivityResult and picks the Alipay or WeChat
	 * handler.
	 */
	private void Capture(int type) {
		Intent intent = new Intent();
		intent.setClass(OrderClearingActivity2.this, MipcaActivityCapture.class);
		startActivityForResult(intent, type);
	}

	/**
	 * 支付宝支付
	 */
	private void alipayf2fpay() {
		// A new waiting dialog is made for each attempt and dismissed in both response handlers.
		notext2 = new DialogNoTextActivity(OrderClearingActivity2.this, "正在支付中...");
		if (!isFinishing() && !notext2.isShowing()) {
			notext2.show();
		}
		RequestParams params = new RequestParams();
		// Type "3" marks an Alipay barcode payment; where a key is put twice, the later put is the
		// one sent.
		params.put("type", "3"); // 支付类型为支付宝扫码支付 3
		params.put("out_trade_no", ""); // 订单号
		params.put("auth_code", auth_code);
		params.put("total_amount", strNeedPay); // 支付的钱
		params.put("subject", "示例代驾订单支付"); // 支付标题
		params.put("order_id", order_id);
		params.put("driver_id", driver_id);
		// When BASE_URL contains either of two host fragments the amount sent is fixed at "0.01"
		// instead of strNeedPay.
		if ((ZenveDexHelper.BASE_URL.contains("203.0.113.10"))
				|| (ZenveDexHelper.BASE_URL.contains("192.168"))) {
			params.put("total_amount", "0.01");
		}
		else {
			params.put("total_amount", strNeedPay);
		}
		// Without a loaded order the payment is not sent; the amount is reloaded, which in turn
		// reloads the order.
		if (orderCenterBean == null) {
			Toast.makeText(OrderClearingActivity2.this, "网络连接失败，换个姿势再试一次吧", Toast.LENGTH_SHORT).show();
			orderAmountService();
		}
		else {
			// The clearing endpoints receive the order ids as a list, here with this single order.
			ArrayList<String> orderIdList = new ArrayList<String>();
			orderIdList.add(order_id);

			params.put("servicetype", Enum_ServiceType.getIndex(orderCenterBean.getServicetype()));// 订单服务类型
			params.put("order_ids", orderIdList);// 订单id
			params.put("driver_id", driver_id);// 司机id
			params.put("customer_id", customer_id);// 客户id
			params.put("couponsid", strCouponId);// 电子券id
			params.put("coupons", strCouponPay);// 电子券
			params.put("deductible", strBalancePay);// 划扣金额+
			params.put("cash", strCashPay);// 现金支付
			params.put("wxpay", strWeChatPay);// 微信支付
			params.put("alipay", strAliPay);// 支付宝支付
			params.put("allpay", strTotalPay);// 总计应付金额
			params.put("needpay", strNeedPay);// 实付金额
			params.put("out_trade_no", out_trade_no);
			params.put("isgrouppay", isGroupPay);// 集团余额支付

			// The request carries the full split, so the server sees the same amounts that
			// clickChangeMoney showed.
			ZenveDexHelper.get("Servicepersonnel/alipayf2fpay", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					Log.i(TAG, "支付：" + result);
					if (!isFinishing() && notext2 != null)
						notext2.dismiss();
					boolean b = false;
					String msg = "支付失败";
					if (!StringUtil.isBlank(result)) {
						JSONObject jo = null;
						try {
							jo = JSON.parseObject(result);
						}
						catch (Exception e) {
						}
						if (jo != null) {
							msg = jo.getString("msg");
							if (jo.getString("status").equals("1")) {
								// Both status "1" and code "10000" are needed; the trade number
								// from data is stored before completion begins.
								if (jo.getString("code").equals("10000")) {// 支付成功
									// The button is disabled and re-enabled around orderComplete,
									// which only starts an async request, so it is usable again
									// right away.
									btn_pay.setEnabled(false);
									out_trade_no = jo.getString("data");
									orderComplete();
									btn_pay.setEnabled(true);
									b = true;
								}
							}
						}
					}
					if (!b) {
						Toast.makeText(OrderClearingActivity2.this, msg, Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFailure(Throwable arg0, String errorMsg) {
					super.onFailure(arg0, errorMsg);
					Log.i(TAG, "onFailure()" + errorMsg);
					if (!isFinishing() && notext2 != null)
						notext2.dismiss();
					Toast.makeText(OrderClearingActivity2.this, "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * 支付宝支付查询
	 */
	private void alipayf2fpayQuery() {
		// Asks whether this order is already paid; success completes the order, while most failed
		// statuses reopen the scanner.
		notext2 = new DialogNoTextActivity(OrderClearingActivity2.this, "支付查询中...");
		if (!isFinishing() && !notext2.isShowing()) {
			notext2.show();
		}
		RequestParams params = new RequestParams();
		// The query is identified by order_id; the trade number is sent empty.
		params.put("out_trade_no", "");// 订单号
		params.put("order_id", order_id);// 订单ID
		ZenveDexHelper.get("Servicepersonnel/alipayf2fpayQuery", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "支付查询：" + result);
				if (!isFinishing() && notext2 != null)
					notext2.dismiss();
				boolean b = false;
				String msg = "查询失败";
				if (!StringUtil.isBlank(result)) {
					JSONObject jo = null;
					try {
						jo = JSON.parseObject(result);
					}
					catch (Exception e) {
					}
					if (jo != null) {
						msg = jo.getString("msg");
						// Only code "10000" with trade status TRADE_SUCCESS counts as paid.
						if (jo.getString("status").equals("1")) {
							if (jo.getString("code").equals("10000")
									&& jo.getString("tradestatus").equals("TRADE_SUCCESS")) {// 支付成功
								btn_pay.setEnabled(false);
								orderComplete();
								btn_pay.setEnabled(true);
								b = true;
							}
						}
						else if (jo.getString("status").equals("0")) {
							// WAIT_BUYER_PAY does nothing except show the message; TRADE_CLOSED,
							// TRADE_FINISHED and any other status open the Alipay scanner.
							if (jo.getString("tradestatus").equals("WAIT_BUYER_PAY")) {
								// 等待买家付款
							}
							else if (jo.getString("tradestatus").equals("TRADE_CLOSED")) {
								// 关闭订单
								Capture(SCANNIN_GREQUEST_CODE);
							}
							else if (jo.getString("tradestatus").equals("TRADE_FINISHED")) {
								// 完成
								Capture(SCANNIN_GREQUEST_CODE);
							}
							else {
								// 其他状态
								Capture(SCANNIN_GREQUEST_CODE);
							}
						}
					}
				}
				// The message is shown for every outcome except a confirmed payment, including the
				// cases that open the scanner.
				if (!b) {
					Toast.makeText(OrderClearingActivity2.this, msg, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(Throwable arg0, String errorMsg) {
				super.onFailure(arg0, errorMsg);
				Log.i(TAG, "onFailure()" + errorMsg);
				if (!isFinishing() && notext2 != null)
					notext2.dismiss();
				Toast.makeText(OrderClearingActivity2.this, "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 微信支付
	 */
	private void sendWechatMicroPay() {
		// Sends the WeChat barcode payment with the amount in the smallest unit and the device's
		// local IP address.
		notext2 = new DialogNoTextActivity(OrderClearingActivity2.this, "正在支付中...");
		if (!isFinishing() && !notext2.isShowing()) {
			notext2.show();
		}
		RequestParams params = new RequestParams();
		params.put("type", "4"); // 支付类型为微信扫码支付 4
		params.put("order_id", order_id);
		params.put("customer_id", customer_id);
		params.put("mobile", orderCenterBean.getMobile());
		params.put("auth_code", auth_code);
		// The amount is converted to the smallest unit and rounded, e.g. strNeedPay "30.05" gives
		// 3005.
		int total_fee = (int) Math.round(Double.parseDouble(strNeedPay) * 100);
		params.put("total_fee", String.valueOf(total_fee)); // 支付钱数，微信支付的值是实际钱数 * 100
		params.put("spbill_create_ip", NetUtil.getLocalIpAddress());
		// The same host-fragment check as Alipay fixes the amount at "1" in the smallest unit.
		if ((ZenveDexHelper.BASE_URL.contains("203.0.113.10"))
				|| (ZenveDexHelper.BASE_URL.contains("192.168"))) {
			params.put("total_fee", "1");
		}
		else {
			params.put("total_fee", String.valueOf(total_fee));
		}
		if (orderCenterBean == null) {
			Toast.makeText(OrderClearingActivity2.this, "网络连接失败，换个姿势再试一次吧", Toast.LENGTH_SHORT).show();
			orderAmountService();
		}
		else {
			ArrayList<String> orderIdList = new ArrayList<String>();
			orderIdList.add(order_id);

			params.put("servicetype", Enum_ServiceType.getIndex(orderCenterBean.getServicetype()));// 订单服务类型
			params.put("order_ids", orderIdList);// 订单id
			params.put("driver_id", driver_id);// 司机id
			params.put("customer_id", customer_id);// 客户id
			params.put("couponsid", strCouponId);// 电子券id
			params.put("coupons", strCouponPay);// 电子券
			params.put("deductible", strBalancePay);// 划扣金额+
			params.put("cash", strCashPay);// 现金支付
			params.put("wxpay", strWeChatPay);// 微信支付
			params.put("alipay", strAliPay);// 支付宝支付
			params.put("allpay", strTotalPay);// 总计应付金额
			params.put("needpay", strNeedPay);// 实付金额
			params.put("out_trade_no", out_trade_no);
			params.put("isgrouppay", isGroupPay);// 集团余额支付

			ZenveDexHelper.get("Corebusiness/sendWechatMicroPay", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					Log.i(TAG, "sendWechatMicroPay 支付：" + result);
					if (!isFinishing() && notext2 != null)
						notext2.dismiss();
					String msg = "支付失败";
					boolean b = false;
					if (!StringUtil.isBlank(result)) {
						JSONObject jo = null;
						JSONObject jo_data = null;
						try {
							jo = JSON.parseObject(result);
							jo_data = jo.getJSONObject("data");
						}
						catch (Exception e) {
						}
						if (jo != null) {
							msg = jo.getString("msg");
							// Status "1" alone counts as paid here; the trade number is read from
							// the data object before completion starts.
							if (jo.getString("status").equals("1")) {
								btn_pay.setEnabled(false);
								out_trade_no = jo_data.getString("out_trade_no");
								orderComplete();
								btn_pay.setEnabled(true);
								b = true;
							}
						}
					}
					if (!b) {
						Toast.makeText(OrderClearingActivity2.this, msg, Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFailure(Throwable arg0, String errorMsg) {
					super.onFailure(arg0, errorMsg);
					Log.i(TAG, "onFailure()" + errorMsg);
					if (!isFinishing() && notext2 != null)
						notext2.dismiss();
					Toast.makeText(OrderClearingActivity2.this, "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * 微信支付查询
	 */
	private void sendWechatOrderQuery() {
		// Asks the WeChat query endpoint about this order; anything but a confirmed payment shows
		// the message and reopens the WeChat scanner.
		notext2 = new DialogNoTextActivity(OrderClearingActivity2.this, "正在支付查询中...");
		if (!isFinishing() && !notext2.isShowing()) {
			notext2.show();
		}
		RequestParams params = new RequestParams();
		params.put("order_id", order_id);// 订单号
		params.put("customer_id", customer_id);// 客户ID
		params.put("mobile", orderCenterBean.getMobile());

		ZenveDexHelper.get("Corebusiness/sendWechatOrderQuery", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "sendWechatOrderQuery 支付查询：" + result);
				if (!isFinishing() && notext2 != null)
					notext2.dismiss();
				boolean b = false;
				String msg = "查询失败";
				if (!StringUtil.isBlank(result)) {
					JSONObject jo = null;
					try {
						jo = JSON.parseObject(result);
					}
					catch (Exception e) {
					}
					if (jo != null) {
						msg = jo.getString("msg");
						// Both status "1" and trade_state "SUCCESS" are required before the order
						// is completed.
						if (jo.getString("status").equals("1") && jo.getString("trade_state").equals("SUCCESS")) {// 支付成功
							btn_pay.setEnabled(false);
							orderComplete();
							btn_pay.setEnabled(true);
							b = true;
						}
					}
				}
				if (!b) {
					Toast.makeText(OrderClearingActivity2.this, msg, Toast.LENGTH_LONG).show();
					Capture(SCANNIN_GREQUEST_CODE_WX);
				}
			}

			@Override
			public void onFailure(Throwable arg0, String errorMsg) {
				super.onFailure(arg0, errorMsg);
				Log.i(TAG, "sendWechatOrderQuery onFailure()" + errorMsg);
				if (!isFinishing() && notext2 != null)
					notext2.dismiss();
				Toast.makeText(OrderClearingActivity2.this, "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 龙支付
	 */
	private void dragonPayment() {
		// Dragon payment has one route, the QR request in dragonPay.
		dragonPay();
	}

	/**
	 * Sends the payment split to get a QR code URL and shows it in a dialog; completion is not
	 * started from here.
	 */
	private void dragonPay() {
		notext2 = new DialogNoTextActivity(OrderClearingActivity2.this, "支付查询中...");
		if (!isFinishing() && !notext2.isShowing()) {
			notext2.show();
		}

		// Without a loaded order the request is replaced by an amount reload, as in the other
		// payment paths.
		if (orderCenterBean == null) {
			Toast.makeText(OrderClearingActivity2.this, "网络连接失败，换个姿势再试一次吧", Toast.LENGTH_SHORT).show();
			orderAmountService();
		}
		else {
			ArrayList<String> orderIdList = new ArrayList<String>();
			orderIdList.add(order_id);

			RequestParams params = new RequestParams();
			params.put("servicetype", Enum_ServiceType.getIndex(orderCenterBean.getServicetype()));// 订单服务类型
			params.put("order_id", order_id);// 订单id
			params.put("order_ids", orderIdList);// 订单id
			params.put("driver_id", driver_id);// 司机id
			params.put("customer_id", customer_id);// 客户id
			params.put("couponsid", strCouponId);// 电子券id
			params.put("coupons", strCouponPay);// 电子券
			params.put("deductible", strBalancePay);// 划扣金额+
			params.put("cash", strCashPay);// 现金支付
			params.put("wxpay", strWeChatPay);// 微信支付
			params.put("alipay", strAliPay);// 支付宝支付
			params.put("allpay", strTotalPay);// 总计应付金额
			params.put("needpay", strNeedPay);// 实付金额
			params.put("isgrouppay", isGroupPay);// 集团余额支付
			// The same host-fragment check fixes the dragon amount at "0.01"; otherwise
			// strDragonPay from clickChangeMoney is sent.
			if ((ZenveDexHelper.BASE_URL.contains("203.0.113.10"))
					|| (ZenveDexHelper.BASE_URL.contains("192.168"))) {
				params.put("dragonpay", "0.01");
			}
			else {
				params.put("dragonpay", strDragonPay);
			}

			ZenveDexHelper.get("CcbOpen/getQrCodeURL", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					Log.i(TAG, "支付：" + result);
					if (!isFinishing() && notext2 != null)
						notext2.dismiss();
					boolean b = false;
					String msg = "支付失败";
					if (!StringUtil.isBlank(result)) {
						JSONObject jo = null;
						JSONObject jo_data = null;
						try {
							jo = JSON.parseObject(result);
							jo_data = jo.getJSONObject("data");
						}
						catch (Exception e) {
						}
						if (jo != null) {
							msg = jo.getString("msg");
							// The data object must hold a "SUCCESS" key in either of two spellings
							// before the URL is read.
							if (jo.getString("status").equals("1")
									&& (jo_data.containsKey("sUCCESS") || jo_data.containsKey("SUCCESS"))) {
								// A missing or blank QR URL shows an error instead of the dialog.
								QrURLData qrURLData = JSON.parseObject(jo.getString("data"), QrURLData.class);
								if (qrURLData == null || StringUtil.isBlank(qrURLData.getQRURL())) {
									Toast.makeText(OrderClearingActivity2.this, "获取支付二维码错误...", Toast.LENGTH_LONG)
											.show();
								}
								else {
									String qrurl = qrURLData.getQRURL();

									// The QR dialog is created per request and shows the URL
									// returned by the server.
									DialogCCBQRCodeActivity dialogccbqrcode = new DialogCCBQRCodeActivity(
											OrderClearingActivity2.this, qrurl);
									dialogccbqrcode.show();
								}
							}
						}
					}
					if (!b) {
						Toast.makeText(OrderClearingActivity2.this, msg, Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFailure(Throwable arg0, String errorMsg) {
					super.onFailure(arg0, errorMsg);
					Log.i(TAG, "onFailure()" + errorMsg);
					if (!isFinishing() && notext2 != null)
						notext2.dismiss();
					Toast.makeText(OrderClearingActivity2.this, "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Asks the server for the order's computed amount; on status "1" the data is kept in
	 * joOrderAmount and the order is then loaded through getOrderInfoService.
	 */
	private void orderAmountService() {
		RequestParams params = new RequestParams();
		// Servicetype is sent as its Enum_ServiceType index, the same mapping onResume uses to
		// choose this request.
		params.put("servicetype", Enum_ServiceType.getIndex(servicetype));
		params.put("order_id", order_id);
		ZenveDexHelper.get("Corebusiness/orderAmountDJ", params, new AsyncHttpResponseHandler() {
			boolean orderamount = false;

			@Override
			public void onStart() {
				super.onStart();
				if (notext1 == null)
					notext1 = new DialogNoTextActivity(OrderClearingActivity2.this);
				if (!isFinishing() && !notext1.isShowing()) {
					notext1.show();
				}
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "计算金额：" + result);
				if (!isFinishing() && notext1 != null)
					notext1.dismiss();
				// Closing the confirmation dialog here matters for the checklocNum retry path,
				// which reaches this request from Confirm.
				if (!isFinishing() && dialogtext1 != null)
					dialogtext1.dismiss();
				if (!StringUtil.isBlank(result)) {
					JSONObject jo = null;
					try {
						jo = JSON.parseObject(result);
						// A data field that is missing or does not parse as an object leaves the
						// previous joOrderAmount, and if that is null the server-error message
						// appears.
						joOrderAmount = JSON.parseObject(jo.getString("data"));
					}
					catch (Exception e) {
					}
					if (jo != null && joOrderAmount != null) {
						String msg = jo.getString("msg");
						if (jo.getString("status").equals("1")) {
							orderamount = true;
							// Success here does not recompute anything directly; the order request
							// and its follow-up requests do that.
							getOrderInfoService();
						}
						else {
							Toast.makeText(OrderClearingActivity2.this, msg, Toast.LENGTH_SHORT).show();
						}
					}
					else {
						Toast.makeText(OrderClearingActivity2.this, "连接服务器错误", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0, String errorMsg) {
				super.onFailure(arg0, errorMsg);
				Log.i(TAG, "onFailure()" + errorMsg);
				orderamount = false;
				getMessageFaile = true;
				if (!isFinishing() && notext1 != null)
					notext1.dismiss();
				if (!isFinishing() && dialogtext1 != null)
					dialogtext1.dismiss();
				Toast.makeText(OrderClearingActivity2.this, errorMsg, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// A response with a non-"1" status also ends with the flag unset, so the pay
				// button is blocked until the screen is reloaded.
				if (!orderamount) {
					getMessageFaile = true;
					Toast.makeText(OrderClearingActivity2.this, "获取信息失败请返回重试", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/** 结算流程调用的第一步 **/
	private void orderComplete() {
		// First of two settlement steps: it reports completion with the last saved location and,
		// on any HTTP success, moves on to clearing.
		if (notext1 == null)
			notext1 = new DialogNoTextActivity(this, "");
		if (!isFinishing() && !notext1.isShowing()) {
			try {
				notext1.show();
			}
			catch (Exception e) {
			}
		}
		// The saved location supplies the longitude and latitude sent as the departure point.
		LocInfo loc = SharedPrefUtil.getLocInfo(this);
		RequestParams params = new RequestParams();
		params.put("servicetype", Enum_ServiceType.getIndex(orderCenterBean.getServicetype()));// 订单服务类型
		params.put("order_id", order_id);// 订单id
		params.put("departure_x", loc.lon);// 经度
		params.put("departure_y", loc.lat);// 纬度
		// The response body is not read; reaching onSuccess is enough to start
		// orderClearingService.
		ZenveDexHelper.get("Corebusiness/orderComplete", params, new AsyncHttpResponseHandler() {
			boolean isSuccess = false;

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				// The loading dialog stays up on success because orderClearingService reuses it
				// and dismisses it when clearing returns.
				isSuccess = true;
				orderClearingService();
			}

			@Override
			public void onFailure(Throwable arg0, String errorMsg) {
				super.onFailure(arg0, errorMsg);
				if (!isFinishing() && notext1 != null)
					notext1.dismiss();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Any failure leaves the order uncompleted and asks the driver to tap settle
				// again.
				if (!isSuccess) {
					Toast.makeText(OrderClearingActivity2.this, "请重新点击结算", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Second settlement step: sends the final split and, on status "1", resets the stored order
	 * state, returns a result and closes the order screens.
	 */
	private void orderClearingService() {
		// A missing order is reloaded through the amount request instead of being cleared.
		if (orderCenterBean == null) {
			Toast.makeText(OrderClearingActivity2.this, "网络连接失败，换个姿势再试一次吧", Toast.LENGTH_SHORT).show();
			orderAmountService();
		}
		else {
			if (notext1 == null)
				notext1 = new DialogNoTextActivity(this, "");
			if (!isFinishing() && !notext1.isShowing()) {
				try {
					notext1.show();
				}
				catch (Exception e) {
				}
			}
			// Unlike the payment requests, this one also sends strDragonPay.
			ArrayList<String> orderIdList = new ArrayList<String>();
			orderIdList.add(order_id);

			RequestParams params = new RequestParams();
			params.put("servicetype", Enum_ServiceType.getIndex(orderCenterBean.getServicetype()));// 订单服务类型
			params.put("order_ids", orderIdList);// 订单id
			params.put("driver_id", driver_id);// 司机id
			params.put("customer_id", customer_id);// 客户id
			params.put("couponsid", strCouponId);// 电子券id
			params.put("coupons", strCouponPay);// 电子券
			params.put("deductible", strBalancePay);// 划扣金额+
			params.put("cash", strCashPay);// 现金支付
			params.put("wxpay", strWeChatPay);// 微信支付
			params.put("alipay", strAliPay);// 支付宝支付
			params.put("allpay", strTotalPay);// 总计应付金额
			params.put("needpay", strNeedPay);// 实付金额
			params.put("out_trade_no", out_trade_no);
			params.put("isgrouppay", isGroupPay);// 集团余额支付
			params.put("dragonpay", strDragonPay);

			ZenveDexHelper.get("Corebusiness/orderClearing", params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					Log.i(TAG, "结算：" + result);
					if (notext1 != null && notext1.isShowing()) {
						notext1.dismiss();
					}
					if (!StringUtil.isBlank(result)) {
						IncomeBean waitOrderBean = null;
						try {
							waitOrderBean = JSON.parseObject(result, IncomeBean.class);
						}
						catch (Exception e) {
						}
						if (waitOrderBean != null) {
							String msg = waitOrderBean.getMsg();
							// Only status "1" clears the order; any other status shows the
							// server's message and keeps the screen open.
							if (waitOrderBean.getStatus().equals("1")) {
								// The location upload service is stopped before asking the
								// location service for one more fix.
								Intent service = new Intent();
								service.setAction("com.zenvedex.service.uploadloc");
								service.setPackage(getPackageName());
								stopService(service);
								if (OrderLocationUpdateService.instance != null) {
									OrderLocationUpdateService.instance.requestLocation();
								}

								// The caller receives RESULT_OK with status "1" to learn that the
								// order was cleared.
								Intent data = new Intent();
								data.putExtra("status", "1");
								setResult(Activity.RESULT_OK, data);
								// Wait time and wait start for this order are reset so a later
								// order with the same id starts from zero.
								ed.putString("time" + order_id, "00:00:00");
								ed.putLong("lStartWaitTime" + order_id, (long) 0);
								ed.commit();
								ed1.clear();
								ed1.commit();

								// The saved login loses its arrive time so the next order begins
								// without it.
								UserBean userBean = SharedPrefUtil.getLoginBean(OrderClearingActivity2.this);
								userBean.setArrive_time("");
								SharedPrefUtil.setLoginBean(OrderClearingActivity2.this, userBean);
								// This screen and the running-order screen are both closed after
								// clearing.
								finish();
								if (Execution_Service_Process.instance != null)
									Execution_Service_Process.instance.finish();

							}
							else {
								Toast.makeText(OrderClearingActivity2.this, msg, Toast.LENGTH_SHORT).show();
							}
						}
						else {
							Toast.makeText(OrderClearingActivity2.this, "连接服务器错误", Toast.LENGTH_SHORT).show();
						}
					}
				}

				@Override
				public void onFailure(Throwable arg0, String errorMsg) {
					super.onFailure(arg0, errorMsg);
					Log.i(TAG, "onFailure()" + errorMsg);
					if (!isFinishing() && notext1 != null)
						notext1.dismiss();
					if (!isFinishing() && dialogtext1 != null)
						dialogtext1.dismiss();
					Toast.makeText(OrderClearingActivity2.this, errorMsg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Keeps the collection methods exclusive and recomputes the split; the balance cases refuse
	 * when the customer declined deduction.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.cb_vip:
				// With whetherToPay "1" the change is not applied to the amounts; the box state
				// itself is left as is.
				if (whetherToPay.equals("1")) {
					Toast.makeText(this, "客户未选择余额抵扣", Toast.LENGTH_SHORT).show();

				}
				else {
					clickChangeMoney();
				}
				break;
			case R.id.cb_coupons:
				clickChangeMoney();
				break;
			case R.id.cb_money:
				// Checking one method unchecks the other three, and the split is recomputed even
				// when a method is unchecked.
				if (isChecked) {
					cb_alipay.setChecked(false);
					cb_wx.setChecked(false);
					cb_dragon.setChecked(false);
				}

				clickChangeMoney();
				break;
			case R.id.cb_alipay:
				if (isChecked) {
					cb_money.setChecked(false);
					cb_wx.setChecked(false);
					cb_dragon.setChecked(false);
				}

				clickChangeMoney();
				break;
			case R.id.cb_wx:
				if (isChecked) {
					cb_money.setChecked(false);
					cb_alipay.setChecked(false);
					cb_dragon.setChecked(false);
				}

				clickChangeMoney();
				break;
			case R.id.cb_group_vip:
				if (whetherToPay.equals("1")) {
					Toast.makeText(this, "客户未选择余额抵扣", Toast.LENGTH_SHORT).show();
				}
				else {
					// Group payment is refused when the group balance is below the total, e.g. 100
					// against 150.
					if (groupmoney < Double.parseDouble(strTotalPay)) {
						Toast.makeText(OrderClearingActivity2.this, "集团账户余额不足", Toast.LENGTH_SHORT).show();
					}
					else {
						clickChangeMoney();
					}
				}
				break;
			case R.id.cb_dragon:
				if (isChecked) {
					cb_money.setChecked(false);
					cb_alipay.setChecked(false);
					cb_wx.setChecked(false);
				}
				clickChangeMoney();
				break;
			default:
				break;
		}
	}

	/**
	 * Handles the back button, the rows that toggle the checkboxes, the pay button and the coupon
	 * popup.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Going back also finishes the running-order screen.
			case R.id.iv_back:
				if (Execution_Service_Process.instance != null)
					Execution_Service_Process.instance.finish();
				finish();
				break;
			// Tapping personal balance toggles it, unless the order forbids deduction through
			// pay_mode "3" or an order_from index of "5".
			case R.id.ll_vip:
				if (orderCenterBean != null) {

					// 不抵扣
					if ((orderCenterBean.getPay_mode()).equals("3")) {
						// With pay_mode "3" the tap is ignored without any message.
						return;
					}
					if (Enum_OrderStatus.getIndex(orderCenterBean.getOrder_from()).equals("5")) {
						cb_vip.setChecked(false);
						cb_vip.setClickable(false);
						cb_vip.setEnabled(false);
						ll_vip.setEnabled(false);
						cb_group_vip.setChecked(false);
						cb_group_vip.setEnabled(false);
						return;
					}
				}

				// whetherToPay comes from the loaded order, so before it loads the default "1"
				// refuses balance taps.
				if (whetherToPay.equals("1")) {
					Toast.makeText(this, "客户未选择余额抵扣", Toast.LENGTH_SHORT).show();

				}
				else {
					if (cb_vip.isChecked())
						cb_vip.setChecked(false);
					else {
						cb_vip.setChecked(true);
						cb_group_vip.setChecked(false);// 只能选择个人余额或集团余额其中之一
					}
					clickChangeMoney();
				}
				break;
			case R.id.ll_coupons:
				if (cb_coupons.isChecked())
					cb_coupons.setChecked(false);
				else
					cb_coupons.setChecked(true);
				clickChangeMoney();
				break;
			// Choosing cash clears both balances too, so cash collects the whole remainder.
			case R.id.ll_money:
				if (cb_money.isChecked())
					cb_money.setChecked(false);
				else {
					cb_money.setChecked(true);
					cb_alipay.setChecked(false);
					cb_wx.setChecked(false);
					cb_vip.setChecked(false);
					cb_group_vip.setChecked(false);
					cb_dragon.setChecked(false);
				}

				clickChangeMoney();
				break;
			case R.id.ll_alipay:
				if (cb_alipay.isChecked())
					cb_alipay.setChecked(false);
				else {
					// Choosing Alipay clears the group balance but keeps the personal balance, so
					// a personal balance can be combined with Alipay.
					cb_money.setChecked(false);
					cb_alipay.setChecked(true);
					cb_wx.setChecked(false);
					cb_group_vip.setChecked(false);
					cb_dragon.setChecked(false);
				}

				clickChangeMoney();
				break;
			case R.id.ll_wx:
				if (cb_wx.isChecked())
					cb_wx.setChecked(false);
				else {
					// WeChat follows the same rule as Alipay: the personal balance may stay, the
					// group balance is cleared.
					cb_money.setChecked(false);
					cb_alipay.setChecked(false);
					cb_wx.setChecked(true);
					cb_group_vip.setChecked(false);
					cb_dragon.setChecked(false);
				}
				clickChangeMoney();
				break;
			// A failed data load blocks payment until the screen reloads.
			case R.id.btn_pay:
				if (getMessageFaile) {
					Toast.makeText(OrderClearingActivity2.this, "获取信息失败请重试", Toast.LENGTH_SHORT).show();
				}
				else {
					checkPay();
				}
				break;
			// Tapping group balance checks the order's restrictions first, then the customer's
			// choice, then whether the group balance covers the total.
			case R.id.ll_group_main:
				if (orderCenterBean != null) {

					// 不抵扣
					if ((Enum_OrderStatus.getIndex(orderCenterBean.getOrder_from())).equals("5")) {
						cb_vip.setChecked(false);
						cb_vip.setClickable(false);
						cb_vip.setEnabled(false);
						ll_vip.setEnabled(false);
						cb_group_vip.setChecked(false);
						cb_group_vip.setEnabled(false);
						return;
					}
					if ((orderCenterBean.getPay_mode()).equals("3")) {
						return;
					}
				}
				if (whetherToPay.equals("1")) {
					Toast.makeText(OrderClearingActivity2.this, "客户未选择余额抵扣", Toast.LENGTH_SHORT).show();
				}
				else {
					if (groupmoney < Double.parseDouble(strTotalPay)) {
						Toast.makeText(OrderClearingActivity2.this, "集团账户余额不足", Toast.LENGTH_SHORT).show();
					}
					else {
						if (cb_group_vip.isChecked())
							cb_group_vip.setChecked(false);
						else {
							// Group payment covers the total alone, so every other balance and
							// collection method is cleared.
							cb_group_vip.setChecked(true);
							cb_vip.setChecked(false);
							cb_money.setChecked(false);
							cb_alipay.setChecked(false);
							cb_wx.setChecked(false);
							cb_dragon.setChecked(false);
						}
						clickChangeMoney();
					}
				}
				break;
			// The popup opens only when coupon data exists; if no coupon is applied the label
			// shows the count with an open marker.
			case R.id.ll_ec_layout:
				if (!discount_result.equals("")) {
					showPopupwindow(v);
					if (isUsedConpon == false) {
						orderclear_num.setText(list_jo.size() + "张可用∨");
					}
				}
				break;

			case R.id.ll_dragon:
				if (cb_dragon.isChecked())
					cb_dragon.setChecked(false);
				else {
					// Dragon, like Alipay and WeChat, clears the group balance but not the
					// personal one.
					cb_money.setChecked(false);
					cb_alipay.setChecked(false);
					cb_wx.setChecked(false);
					cb_group_vip.setChecked(false);
					cb_dragon.setChecked(true);
				}

				clickChangeMoney();
				break;
			default:
				break;
		}

	}

	/**
	 * Builds the coupon popup once, then refreshes its rows from list_jo and shows it under the
	 * tapped row.
	 */
	private void showPopupwindow(View view) { // 设置popwindow显示位置
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// 获取popupwindow布局
			popupwindow_view = layoutInflater.inflate(R.layout.popupwindow_orderclear, null);
			orderclear_listview = (ListView) popupwindow_view.findViewById(R.id.orderclear_listview);
			// The popup is built once. Its adapter is set again from list_jo each time the popup
			// opens, so later coupon fetches change the rows.
			orderclear_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					// The extra last row, at position list_jo.size(), is the "do not use" entry;
					// any other position is a coupon.
					if (list_jo != null && position != list_jo.size()) {
						JSONObject jo = (JSONObject) parent.getItemAtPosition(position);
						int mode = jo.getInteger("mode");
						int ccid = jo.getInteger("ccid");
						strCouponId = String.valueOf(ccid);
						if (mode == 1) {
							// Mode 1 uses deductible_amount as a fixed sum.
							double c = Double.parseDouble(strTotalPay);// 总价
							double e = jo.getDouble("deductible_amount");
							strCouponPay = String.valueOf(e);
						}
						else if (mode == 2) {
							// Mode 2 takes deductible_amount as a percentage of the current total,
							// e.g. total 128 with 80 gives 102.4.
							double m = Double.parseDouble(strTotalPay);
							double n = jo.getDouble("deductible_amount");
							strCouponPay = String.valueOf((m * (n / 100.0)));
						}

						// changeMoney recomputes the split with the new coupon amount, and the
						// label is updated after that.
						changeMoney();
						isUsedConpon = true;
						cb_ec.setChecked(true);
						orderclear_num.setText(StringUtil.getDecimalFormat(Double.parseDouble(strCouponPay), 2));

						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
					else {
						// The "do not use" row removes the coupon, so the whole total is again
						// split between balance and collection method.
						isUsedConpon = false;
						cb_ec.setChecked(false);
						strCouponId = "";
						strCouponPay = "0";

						changeMoney();
						orderclear_num.setText(list_jo.size() + "张可用>");
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
				}
			});

			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

			// 创建一个PopupWindow
			// 参数1：contentView 指定PopupWindow的内容
			// 参数2：width 指定PopupWindow的宽度
			// 参数3：height 指定PopupWindow的高度
			popupWindow = new PopupWindow(popupwindow_view, ViewGroup.LayoutParams.MATCH_PARENT, wm.getDefaultDisplay()
					.getHeight() / 2);

			// Closing the popup without a coupon restores the label to the count with a closed
			// marker.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					if (isUsedConpon == false) {
						orderclear_num.setText(list_jo.size() + "张可用>");
					}

				}
			});

		}
		// OCAdapter copies list_jo at this point, so the rows match the coupons filtered most
		// recently.
		orderclear_listview.setAdapter(new OCAdapter(this, list_jo));
		// 使其聚集
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);
		// 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// 指定popupWindow显示的位置
		popupWindow.showAsDropDown(view, 0, 0);
	}

	/**
	 * Closes the settled dialog, the start and running-order screens, and this screen.
	 */
	@Override
	public void OnDialogSuccessButtonClick(View v) {
		if (!isFinishing())
			dialogsuccess.dismiss();
		if (StartDriverActivity.instance != null)
			StartDriverActivity.instance.finish();
		if (Execution_Service_Process.instance != null)
			Execution_Service_Process.instance.finish();
		finish();
	}

	/**
	 * Handles the cancelled dialog in the same way, closing every screen of the order.
	 */
	@Override
	public void OnDialogLootIndentButtonClick(View v) {
		if (!isFinishing() && dialogfailure != null)
			dialogfailure.dismiss();
		if (StartDriverActivity.instance != null)
			StartDriverActivity.instance.finish();
		if (Execution_Service_Process.instance != null)
			Execution_Service_Process.instance.finish();
		finish();
	}

	/**
	 * Cancelling only closes the dialog; the amounts and checkboxes stay as they were.
	 */
	@Override
	public void Cancel() {
		if (!isFinishing() && dialogtext1 != null) {
			dialogtext1.dismiss();
		}
	}

	/**
	 * Confirming starts settlement through checklocNum, which may refuse while location points are
	 * still queued.
	 */
	@Override
	public void Confirm() {
		if (!isFinishing() && dialogtext1 != null) {
			dialogtext1.dismiss();
		}
		if (orderCenterBean != null) {

			checklocNum(orderCenterBean.getId(), orderCenterBean.getOrder_sn());

		}
		else {
			Toast.makeText(this, "获取数据失败,返回重新结算", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Reacts to push messages: a WeChat settlement notice reloads the order, and a cancel reloads
	 * it only for this driver and order, so checkOrderStatus can show the dialog.
	 */
	@Override
	public void OnReceived(String message) {
		Log.d(TAG, "OnReceived()" + message);
		if (!StringUtil.isBlank(message)) {
			JSONObject jo = null;
			try {
				jo = JSON.parseObject(message);
			}
			catch (Exception e) {
			}
			if (jo != null) {
				String type = jo.getString("type");
				if (type.equals("driverSettleAccountWX")) {
					getOrderInfoService();
				}
				else if (type.equals("OrderCancel")) {
					// The local order_id and driver_id hide the fields, which is why the
					// comparison uses this.driver_id and this.order_id.
					String order_id = jo.getString("order_id");
					String driver_id = jo.getString("driver_id");
					if (driver_id.equals(this.driver_id) && order_id.equals(this.order_id)) {
						getOrderInfoService();
					}
				}
				else if (type.equals("OrderRemove")) {

				}
			}
		}
	}

	/**
	 * Opens the success screen with the customer's mobile, the balance flag, the payment way and
	 * the amounts, then closes the order screens.
	 */
	private void startOrderClearSuccessActivity() {

		String money = userBean.getMoney();
		Intent intent = new Intent(this, OrderClearSuccessActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("mobile", joCustomer.getString("mobile"));

		// The balance flag is true only when personal balance is checked and something was
		// actually deducted.
		if (cb_vip.isChecked() && Double.parseDouble(strBalancePay) > 0) {
			bundle.putBoolean("vip", true);
		}
		else {
			bundle.putBoolean("vip", false);
		}

		// Payment way is 1 for cash, 2 for Alipay and 3 for anything else.
		if (cb_money.isChecked())
			bundle.putInt("pay_way", 1);
		else if (cb_alipay.isChecked())
			bundle.putInt("pay_way", 2);
		else
			bundle.putInt("pay_way", 3);

		bundle.putString("accept_time", joCustomer.getString("subcribe_time"));
		bundle.putString("money", strNeedPay);
		bundle.putString("driver_money", money);
		intent.putExtras(bundle);
		startActivity(intent);

		if (StartDriverActivity.instance != null)
			StartDriverActivity.instance.finish();
		if (Execution_Service_Process.instance != null)
			Execution_Service_Process.instance.finish();
		finish();

	}

	/**
	 * 查询龙支付扫码权限
	 */
	public void checkCCBPay() {
		// The row is shown for status 1 and hidden for any other status; a response that does not
		// parse leaves it unchanged.
		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);// 司机ID

		ZenveDexHelper.get("Servicepersonnel/checkCCBPay", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				JSONObject jo = null;
				try {
					jo = JSON.parseObject(result);
				}
				catch (Exception e) {

				}
				if (jo != null) {
					if (jo.getIntValue("status") == 1) {
						((LinearLayout) findViewById(R.id.ll_dragon2)).setVisibility(View.VISIBLE);
					}
					else {
						((LinearLayout) findViewById(R.id.ll_dragon2)).setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0, String errorMsg) {
				super.onFailure(arg0, errorMsg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * Fetches the customer's coupons for the order; status 1 replaces discount_result, and in
	 * every case with a non-blank body the screen is recomputed.
	 */
	private void getConpon(String customer_id, String strPay_fee, String id) {

		RequestParams params = new RequestParams();
		params.put("customer_id", customer_id);// 客户ID
		params.put("pay_fee", strPay_fee);// 代驾费
		params.put("order_id", id);

		ZenveDexHelper.get("Corebusiness/getCouponCodePay", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String errorMsg) {
				super.onFailure(arg0, errorMsg);
				Log.i(TAG, "onFailure()" + errorMsg);

				if (!isFinishing() && notext1 != null)
					notext1.dismiss();
				Toast.makeText(OrderClearingActivity2.this, "获取电子券失败", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "获取客户优惠券：" + result);
				if (!isFinishing() && notext1 != null)
					notext1.dismiss();
				if (!StringUtil.isBlank(result)) {
					JSONObject jo = null;
					int status = 0;
					try {
						jo = JSON.parseObject(result);
						// data 必须是数组，否则 status 保持为 0
						JSON.parseArray(jo.getString("data"));
						// The status is read only after data parses as an array, so any other data
						// shape leaves status at 0 and discount_result unchanged.
						status = jo.getInteger("status");
					}
					catch (Exception e) {
					}
					if (status == 1) {
						discount_result = jo.getString("data");

					}
					// setCouponInfo has to run first because it sets the total and coupon that
					// changeMoney later splits.
					setCouponInfo();
					setValues();
					changeMoney();

				}
			}
		}

		);
	}

	/** 自定义OCAdapter **/
	private class OCAdapter extends BaseAdapter {

		/**
		 * A private copy of the coupon list, so later changes to list_jo do not reach the popup
		 * until a new adapter is set.
		 */
		private List<JSONObject> list;
		private Context context;

		public OCAdapter(Context context, List<JSONObject> list) {
			this.context = context;
			this.list = new ArrayList<JSONObject>(list);
		}

		@Override
		public int getCount() {
			// One row more than the coupons for the "do not use" entry at the end.
			return list.size() + 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// The last position uses the second view type, so coupon rows are never recycled as
			// the footer and the reverse.
			return position == list.size() ? 1 : 0;
		}

		@Override
		public Object getItem(int position) {
			// Only coupon positions are valid here; onItemClick does not call this for the footer
			// position.
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			ViewHolderBottom viewHolderBottom = null;
			// New views are inflated from the row or footer layout depending on the position, and
			// their holder is stored as the tag.
			if (convertView == null) {
				if (position != list.size()) {
					viewHolder = new ViewHolder();

					convertView = View.inflate(context, R.layout.orderclear_listview_item, null);

					viewHolder.line = convertView.findViewById(R.id.orderclear_list_top);
					viewHolder.text = (TextView) convertView.findViewById(R.id.orderclear_listview_text);
					viewHolder.discount = (TextView) convertView.findViewById(R.id.orderclear_discount);

					convertView.setTag(viewHolder);
				}
				else {
					viewHolderBottom = new ViewHolderBottom();

					convertView = View.inflate(context, R.layout.orderclear_item_nouse, null);

					convertView.setTag(viewHolderBottom);
				}
			}
			else {
				// A tag that does not match the row type is reported through CrashHandler instead
				// of being thrown.
				try {
					if (position != list.size()) {
						viewHolder = (ViewHolder) convertView.getTag();
					}
					else {
						viewHolderBottom = (ViewHolderBottom) convertView.getTag();
					}
				}
				catch (Exception e) {
					CrashHandler.uncaughtException2Task("error", "Exception2Task", e.toString(), "", "", "", "");
				}

			}
			// The footer needs no binding; only coupon rows get the name and amount.
			if (position != list.size()) {

				// Discount coupons show deductible_amount with one decimal and fixed-sum coupons
				// with none, e.g. 8.5 and 15.
				if (list.get(position).getInteger("mode") == 2) {// 折扣
					viewHolder.text.setText(list.get(position).getString("name"));
					viewHolder.discount.setVisibility(View.VISIBLE);
					viewHolder.discount.setText(StringUtil.getDecimalFormat(
							Double.parseDouble(list.get(position).getString("deductible_amount")), 1));

				}
				else if (list.get(position).getInteger("mode") == 1) { // 减免
					viewHolder.discount.setVisibility(View.VISIBLE);
					viewHolder.text.setText(list.get(position).getString("name"));
					viewHolder.discount.setText(StringUtil.getDecimalFormat(
							Double.parseDouble(list.get(position).getString("deductible_amount")), 0));

				}

				// The line is shown on the last coupon row, just above the footer.
				if (position == list.size() - 1) {
					viewHolder.line.setVisibility(View.VISIBLE);
				}
			}

			return convertView;
		}
	}

	/**
	 * Holds the coupon row views: the separator line, the name and the amount.
	 */
	static class ViewHolder {
		View line;
		TextView text;
		TextView discount;
	}

	/**
	 * Holder for the footer row; the footer is never bound, so nouse stays unset.
	 */
	static class ViewHolderBottom {
		TextView nouse;
	}

	/* 添加离线上传 及检查离线账单数量 */

	private boolean checklocNum(String order_id, String order_sn) {

		// Builds the upload service intent for this order. Returns false while location points are
		// still queued, and on the confirmation after that, which fetches the amount again.
		Intent service = new Intent();
		// The same action string is used to stop this service after clearing, so the starts and
		// stops all refer to one service.
		service.setAction("com.zenvedex.service.uploadloc");
		service.setPackage(getPackageName());// 设置包名
		service.putExtra("order_id", order_id);
		/* 获取订单离线上传数量 */
		int locNum = LocDBHelper.getInstance(this).getOrderNum(order_id);
		// Only more than one queued point blocks settlement: with 3 points the driver is told to
		// retry, with 1 or 0 it proceeds.
		if (locNum > 1) {
			checkOrderAmount = true;
			Toast.makeText(
					this,
					order_sn + "目前还有" + locNum + "个坐标点等待上传,请返回重试", Toast.LENGTH_SHORT).show();
			// Starting the service for this order pushes the queued points before the driver
			// confirms again.
			startService(service);
			return false;
		}
		else {
			Toast.makeText(this, order_sn + "正在结算...", Toast.LENGTH_SHORT).show();
			// checkOrderAmount is set only by an earlier refusal. In that case the server amount
			// is fetched again and shown, and Confirm has to be pressed once more, so that the
			// amounts completed reflect the points uploaded since then.
			if (checkOrderAmount) {
				// The flag is cleared before reloading, so the confirmation after the reload goes
				// straight on to completion.
				checkOrderAmount = false;
				orderAmountService();
				return false;
			}
			// The upload service is stopped and the queued points are removed through deleteAll
			// before completion begins.
			stopService(service);
			LocDBHelper.getInstance(this).deleteAll();
			// orderComplete begins the two server steps, and checkOrderAmount is reset so the next
			// confirmation is not held up.
			orderComplete();
			checkOrderAmount = false;
			return true;
		}

	}

}
