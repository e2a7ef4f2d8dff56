/*
 * Runs the settlement screen for one finished order: it loads the order's amounts, order details
 * and customer data from the server, then splits the total among a coupon, the customer's balance
 * or group balance, and cash, alipay or wx. On resume, orderAmountService (service type 1 or
 * blank) chains into getOrderInfoService and then getCustomerInfoService, whose success runs
 * setValues and changeMoney; service types 2 to 4 start at getOrderInfoService. Every checkbox
 * change ends in clickChangeMoney, which rewrites the shared string money fields. Paying goes
 * through a confirm dialog or a scan, then orderComplete, then orderClearingService, which clears
 * per-order preferences and finishes the screen.
 */
package com.zenvedex.activity;

import android.annotation.SuppressLint;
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
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance receives checkbox changes, row clicks, both result dialogs' buttons, the confirm
 * dialog's Cancel/Confirm and push messages; the last two are registered through static setters on
 * DialogTextActivity and DemoIntentService in onCreate.
 */
public class OrderClearingActivity_old extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, DialogSuccessActivtiy.OnDialogSuccessButtonClickListener,
		DialogLootIndentActivity.OnDialogLootIndentButtonClickListener, DialogTextActivity.MyDialoginterface,
		DemoIntentService.PushMessageListener {
	public static final String TAG = "OrderClearingActivity";

	// 打开扫描界面请求码
	private static final int SCANNIN_GREQUEST_CODE = 1;
	/**
	 * onActivityResult sends a scan returned under code 1 to alipayf2fpay and one under code 11 to
	 * sendWechatMicroPay; Capture opens the same scanner for both.
	 */
	private static final int SCANNIN_GREQUEST_CODE_WX = 11;

	DialogTextActivity dialogtext1;
	RelativeLayout iv_back;
	private TextView orderclear_num;
	LinearLayout ll_ec_layout, ll_ec_parent;
	LinearLayout ll_vip_main, ll_vip, ll_coupons, ll_money, ll_alipay, ll_wx;
	TextView tv_wait_time, tv_mileage;
	CheckBox cb_vip, cb_coupons, cb_ec;
	TextView tv_customermoney, tv_customerdeductiblemoney;
	Spinner sp_coupons;
	CheckBox cb_money, cb_alipay, cb_wx;
	TextView tv_totalpay, tv_needpay;
	Button btn_pay;

	private ListView orderclear_listview;

	/**
	 * Coupons from the intent that passed the service-type and threshold filter in getIntentInfo;
	 * the first is applied automatically, and the popup lists all of them plus a trailing "no
	 * coupon" row.
	 */
	private List<JSONObject> list_jo;

	/**
	 * str_mile is only displayed, while str_pay_mile is compared with coupon thresholds and is the
	 * first value shown as the total.
	 */
	String str_mile;
	String str_pay_mile;
	String str_waittime;
	private LocDBHelper dbHelper;
	SharedPreferences sp;
	SharedPreferences sp1;
	SharedPreferences.Editor ed;
	SharedPreferences.Editor ed1;

	private String strDistance = "0";
	private String strWaitTime = "00:00:00";
	private String strCustomerMoney = "0";
	private String strDeductible = "0";

	/**
	 * Amounts are held as decimal strings and parsed on every use, so the "0" defaults let
	 * arithmetic run before server data arrives; clickChangeMoney derives strNeedPay from
	 * strTotalPay minus strBalancePay minus strCouponPay.
	 */
	private String strTotalPay = "0";
	private String strServicePay = "0";
	private String strTipPay = "0";
	private String strNeedPay = "0";
	private String strTaxiFare = "0";

	/**
	 * An empty id with strCouponPay "0" means no coupon is applied; both values are sent as
	 * couponsid and coupons in the payment and clearing requests.
	 */
	private String strCouponId = "";
	private String strCouponPay = "0";
	private String strBalancePay = "0";
	private String strCashPay = "0";
	private String strAliPay = "0";
	private String strWeChatPay = "0";
	/**
	 * Reset to "0" by checkPay on each pay attempt, replaced by the trade number the alipay or wx
	 * payment call returns, and then sent with orderClearing.
	 */
	private String out_trade_no = "";

	/**
	 * Set once a coupon is applied; it decides whether the coupon label shows an amount or a
	 * count, and whether changeMoney recomputes a percentage coupon.
	 */
	private boolean isUsedConpon = false;

	/**
	 * Parallel arrays behind the spinner: the same index gives the label, the coupon id and the
	 * coupon amount.
	 */
	private String[] mItems;
	private String[] mIDItems;
	private String[] mMoneyItems;

	String servicetype = "";
	String order_id = "";
	String customer_id = "";
	String driver_id = "";
	/**
	 * Raw JSON array of usable coupons from the intent; while it is an empty string, tapping the
	 * coupon row opens no popup.
	 */
	private String discount_result = "";

	/**
	 * Lets changeMoney pick the default payment checkboxes only once, on the first call that has
	 * customer data, so later reloads keep the driver's own choice.
	 */
	private boolean isFirstChecked = true;
	/**
	 * While true, the pay button shows a toast instead of paying; a load that does not end in a
	 * status-1 response sets it, and a successful customer-info load clears it.
	 */
	private boolean getMessageFaile = false;

	PopupWindow popupWindow;
	View popupwindow_view;
	/**
	 * orderCenterBean comes from getOrderInfo, joCustomer is the first element of
	 * getCustomerInfo's data array, and joOrderAmount is the data object from orderAmountDJ.
	 */
	OrderCenterBean orderCenterBean = null;
	List<OrderCenterBean> orderCenterBeans = null;
	JSONObject joCustomer = null;
	JSONObject joLocation = null;
	JSONObject joOrderAmount = null;
	private UserBean userBean;
	DialogNoTextActivity notext1 = null;

	DialogNoTextActivity notext2 = null;
	DialogSuccessActivtiy dialogsuccess = null;
	DialogLootIndentActivity dialogfailure = null;

	/**
	 * Starts at "1", so the balance and group toggles only show a toast until changeMoney copies
	 * the order's own value in.
	 */
	private String whetherToPay = "1";
	/**
	 * Sent as isgrouppay; clickChangeMoney sets it to "1" exactly when the group checkbox is
	 * checked and to "0" otherwise.
	 */
	private String isGroupPay = "0";
	private String GroupPayMoney = "0.00";
	
	private CheckBox cb_group_vip;
	private TextView tv_group_customerdeductiblemoney;
	private View grouppay_line;
	private LinearLayout ll_group_main;
	/**
	 * groupid above 0 marks the customer as a group customer, which shows the group row;
	 * groupmoney is compared with strTotalPay before group payment may be selected.
	 */
	private int groupid = 0;
	private double groupmoney = 0;
	
	/**
	 * setViews must run before setListeners and getIntentInfo, because both of those write to the
	 * views it looks up.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderclearing);
		setViews();
		setListeners();
		// The "time" preferences hold per-order wait-time keys and the "Pay" preferences are
		// cleared as a whole; orderClearingService resets both after a successful settlement.
		sp = getSharedPreferences("time", MODE_PRIVATE);
		ed = sp.edit();
		sp1 = getSharedPreferences("Pay", MODE_PRIVATE);
		ed1 = sp1.edit();
		dbHelper = LocDBHelper.getInstance(this);
		getIntentInfo();
		// Compared with the driver_id in push messages and sent with every payment and clearing
		// request.
		driver_id = SharedPrefUtil.getLoginBean(this).getDriverId();
		// 等待对话框
		notext1 = new DialogNoTextActivity(OrderClearingActivity_old.this, "");
		dialogsuccess = new DialogSuccessActivtiy(OrderClearingActivity_old.this, "结算成功");
		dialogsuccess.setOnDialogSuccessButtonClickListener(this);
		dialogfailure = new DialogLootIndentActivity(OrderClearingActivity_old.this, "订单已取消");
		dialogfailure.setOnDialogLootIndentButtonClickListener(this);
		dialogtext1 = new DialogTextActivity(OrderClearingActivity_old.this, "确认收取");
		DialogTextActivity.setMyDialoginterface(OrderClearingActivity_old.this);
		DemoIntentService.setOnReceivedMessageListener(OrderClearingActivity_old.this);
	}

	/**
	 * Reads the order's extras, fills the mileage and wait labels, and applies the first coupon
	 * that passes the filter before any server data is loaded.
	 */
	@SuppressLint("NewApi")
	private void getIntentInfo() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			servicetype = getIntent().getExtras().getString("servicetype", "");
			order_id = getIntent().getExtras().getString("order_id", "");
			customer_id = getIntent().getExtras().getString("customer_id", "");
			// 公里数（显示）
			str_mile = getIntent().getExtras().getString("str_mile", "");
			// 公里数（结算）
			str_pay_mile = getIntent().getExtras().getString("str_pay_mile", "");
			// 等待时间
			str_waittime = getIntent().getExtras().getString("str_waittime", "");
			// 是否允许使用余额
			if (getIntent().getExtras().getString("whethertopay", "0").equals("1")) {
				// Only the checkboxes are disabled here; the whetherToPay field is set later in
				// changeMoney, from the order.
				cb_vip.setChecked(false);
				cb_vip.setEnabled(false);
				ll_vip.setEnabled(false);
				cb_group_vip.setChecked(false);
				cb_group_vip.setEnabled(false);
			}
			// 小费
			String str_tip = getIntent().getExtras().getString("str_tip", "");
			// 服务费
			String str_pay_fee = getIntent().getExtras().getString("str_pay_fee", "");
			// 可用优惠卷信息
			discount_result = getIntent().getExtras().getString("discount_result");
			JSONArray ja = JSON.parseArray(discount_result);
			list_jo = new ArrayList<JSONObject>();
			// A coupon whose type contains a comma applies to any service; a single type must
			// equal a servicetype of "1" or "2". Mode 1 also needs str_pay_mile at least
			// rule_amount: with rule_amount 50, a mileage of "42.5" drops the coupon and "60"
			// keeps it. Mode 2 coupons are kept whatever the amount.
			if (!discount_result.equals("")) {
				for (int i = 0; i < ja.size(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					// 抵扣门槛
					double rule_amount = jo.getDoubleValue("rule_amount");
					// 类型
					int mode = jo.getIntValue("mode");
					if (jo.getString("type").indexOf(",") >= 0) {
						if (mode == 1) {
							if (Double.parseDouble(str_pay_mile) >= rule_amount) {
								list_jo.add(jo);
							}
						} else {
							list_jo.add(jo);
						}
					} else {
						// Other service types get no single-type coupon here, only comma-typed
						// ones.
						if (servicetype.equals("1") && jo.getString("type").equals("1")) {
							if (mode == 1) {
								if (Double.parseDouble(str_pay_mile) >= rule_amount) {
									list_jo.add(jo);
								}
							} else {
								list_jo.add(jo);
							}
						} else if (servicetype.equals("2") && jo.getString("type").equals("2")) {
							if (mode == 1) {
								if (Double.parseDouble(str_pay_mile) >= rule_amount) {
									list_jo.add(jo);
								}
							} else {
								list_jo.add(jo);
							}
						}
					}
				}
			}
			// The first filtered coupon becomes the selection. A mode 1 coupon is worth its fixed
			// deductible_amount; a mode 2 coupon is that percentage of tip plus pay_fee, so a
			// total of 80 with deductible_amount 25 gives strCouponPay "20.0".
			if (list_jo.size() > 0) {
				JSONObject jo = list_jo.get(0);
				int mode = jo.getInteger("mode");
				int couponId = jo.getInteger("ccid");
				strCouponId = couponId + "";
				double tip = Double.parseDouble(str_tip);
				double pay_fee = Double.parseDouble(str_pay_fee);
				// This total comes from the intent only; setValues and changeMoney overwrite
				// strTotalPay once server data arrives.
				strTotalPay = StringUtil.getDecimalFormat(tip + pay_fee, 0);
				if (mode == 1) {
					double allpay = Double.parseDouble(strTotalPay);
					double discount = jo.getDouble("deductible_amount");
					strCouponPay = discount + "";
				} else if (mode == 2) {
					double allpay = Double.parseDouble(strTotalPay);
					double discount = allpay * (jo.getDouble("deductible_amount") / 100);
					strCouponPay = discount + "";
				}
				isUsedConpon = true;
				orderclear_num.setText(StringUtil.getDecimalFormat(Double.parseDouble(strCouponPay), 2));
				// cb_ec is disabled and not clickable (see setListeners), so it only shows whether
				// a coupon is applied.
				cb_ec.setChecked(true);
			} else {
				orderclear_num.setText("0张可用 >");
				cb_ec.setChecked(false);
			}

			// A wait time of "0" is shown the same as a blank one.
			if (StringUtil.isBlank(str_waittime) || str_waittime.equals("0")) {
				tv_wait_time.setText("00:00:00");
			} else {
				tv_wait_time.setText(str_waittime);
			}
			if (!StringUtil.isBlank(str_mile)) {
				tv_mileage.setText(str_mile);
			} else {
				tv_mileage.setText("0");
			}

			// The total label shows the settlement mileage string until server amounts replace it.
			tv_totalpay.setText(str_pay_mile);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Reloads on every resume, including the return from the scanner; Android calls
	 * onActivityResult before onResume, so the payment request is already sent when these reloads
	 * start.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!StringUtil.isBlank(servicetype)) {
			// 服务类型2、3、4重新获取订单信息
			if (Enum_ServiceType.getIndex(servicetype).equals("2") || Enum_ServiceType.getIndex(servicetype).equals("3")
					|| Enum_ServiceType.getIndex(servicetype).equals("4")) {
				getOrderInfoService();
			}
		}
		// orderAmountService chains into getOrderInfoService when it succeeds, so one of these two
		// branches loads the order.
		if (StringUtil.isBlank(servicetype) || Enum_ServiceType.getIndex(servicetype).equals("1")) {// 代驾
			orderAmountService();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The dialogs and the popup are dismissed before super.onDestroy so that no window stays
	 * attached to the finished activity.
	 */
	@Override
	protected void onDestroy() {
		if (notext1 != null) {
			notext1.dismiss();
		}
		if (notext2 != null) {
			notext2.dismiss();
		}
		if (dialogsuccess != null) {
			dialogsuccess.dismiss();
		}
		if (dialogfailure != null) {
			dialogfailure.dismiss();
		}
		if (dialogtext1 != null) {
			dialogtext1.dismiss();
		}
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		super.onDestroy();
	}

	private void setViews() {
		iv_back = (RelativeLayout) findViewById(R.id.iv_back);
		orderclear_num = (TextView) findViewById(R.id.orderclear_num);
		ll_vip_main = (LinearLayout) findViewById(R.id.ll_vip_main);
		ll_vip = (LinearLayout) findViewById(R.id.ll_vip);
		ll_coupons = (LinearLayout) findViewById(R.id.ll_coupons);
		ll_money = (LinearLayout) findViewById(R.id.ll_money);
		ll_alipay = (LinearLayout) findViewById(R.id.ll_alipay);
		ll_wx = (LinearLayout) findViewById(R.id.ll_wx);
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
		tv_totalpay = (TextView) findViewById(R.id.tv_totalpay);
		tv_needpay = (TextView) findViewById(R.id.tv_needpay);
		btn_pay = (Button) findViewById(R.id.btn_pay);

		ll_ec_layout = (LinearLayout) findViewById(R.id.ll_ec_layout);
		ll_ec_parent = (LinearLayout) findViewById(R.id.ll_ec_parent);
		ll_group_main = (LinearLayout) findViewById(R.id.ll_group_main);
		cb_group_vip = (CheckBox) findViewById(R.id.cb_group_vip);
		tv_group_customerdeductiblemoney = (TextView) findViewById(R.id.tv_group_customerdeductiblemoney);// 集团抵扣金额
		grouppay_line = (View) findViewById(R.id.grouppay_line);
		initSpinner();
	}

	/**
	 * When there are no items, a single placeholder with id "" and amount "0" is used, so choosing
	 * it clears the coupon fields.
	 */
	private void initSpinner() {

		if (mItems == null || mItems.length <= 0) {
			mItems = new String[] { "暂无" };
			mIDItems = new String[] { "" };
			mMoneyItems = new String[] { "0" };
		}
		// 使用ArrayAdapter
		sp_coupons = (Spinner) findViewById(R.id.sp_coupons);
		ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mItems);
		sp_coupons.setAdapter(_Adapter);
		sp_coupons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (view != null) {
					TextView v1 = (TextView) view;
					if (v1 != null) {
						v1.setTextColor(Color.BLACK);
					}
				}
				// For an ArrayAdapter the selected item id is the position, which indexes the
				// parallel id and amount arrays.
				strCouponId = mIDItems[(int) sp_coupons.getSelectedItemId()];
				strCouponPay = mMoneyItems[(int) sp_coupons.getSelectedItemId()];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				strCouponPay = "0";
			}
		});
	}

	/**
	 * The checkboxes are made not clickable so that taps land on their rows, whose onClick cases
	 * toggle them and then recompute the money.
	 */
	private void setListeners() {
		cb_vip.setClickable(false);
		cb_coupons.setClickable(false);
		cb_ec.setOnClickListener(this);
		cb_ec.setEnabled(false);
		cb_ec.setClickable(false);
		cb_money.setClickable(false);
		cb_alipay.setClickable(false);
		cb_wx.setClickable(false);
		cb_group_vip.setClickable(false);// 集团抵扣
		ll_vip.setOnClickListener(this);
		ll_coupons.setOnClickListener(this);
		ll_money.setOnClickListener(this);
		ll_alipay.setOnClickListener(this);
		ll_wx.setOnClickListener(this);
		ll_ec_layout.setOnClickListener(this);

		iv_back.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		ll_group_main.setOnClickListener(this);
	}

	/**
	 * Fills the labels from each non-null source in turn: joLocation, then joOrderAmount, then
	 * orderCenterBean. A later source overwrites the same label and strTipPay/strServicePay, so a
	 * bean mileage of "12.5" replaces an amount mileage of "12.34". The total here is tip plus
	 * service fee only; changeMoney adds the taxi fare.
	 */
	private void setValues() {
		if (joLocation != null) {
			if (!StringUtil.isBlank(joLocation.getString("driver_time"))) {
				tv_wait_time.setText(StringUtil.formatDuring(Long.parseLong(joLocation.getString("driver_time"))));
			} else {
				tv_wait_time.setText("00:00:00");
			}
			if (!StringUtil.isBlank(joLocation.getString("dis"))) {
				tv_mileage.setText(StringUtil.getDecimalFormat(Double.parseDouble(joLocation.getString("dis")), 1));
			}
			if (!StringUtil.isBlank(joLocation.getString("pay_fee"))) {
				strServicePay = joLocation.getString("pay_fee");
			}
			double tip = Double.parseDouble(strTipPay);
			double pay_fee = Double.parseDouble(strServicePay);
			strTotalPay = StringUtil.getDecimalFormat(tip + pay_fee, 0);
			tv_totalpay.setText(StringUtil.getDecimalFormat(tip + pay_fee, 0));
		}
		// A customer_late_time of "0" is shown as a zero clock, as a blank one is.
		if (joOrderAmount != null) {
			// 等待时间
			if (!StringUtil.isBlank(joOrderAmount.getString("customer_late_time"))
					&& !joOrderAmount.getString("customer_late_time").equals("0")) {
				tv_wait_time.setText(StringUtil.formatDuring(Long.parseLong(joOrderAmount.getString("customer_late_time"))));
			} else {
				tv_wait_time.setText("00:00:00");
			}

			// 行驶里程
			if (!StringUtil.isBlank(joOrderAmount.getString("mileage"))) {
				tv_mileage.setText(StringUtil.getDecimalFormat(Double.parseDouble(joOrderAmount.getString("mileage")), 1));
			} else {
				tv_mileage.setText("0");
			}

			// 小费
			if (!StringUtil.isBlank(joOrderAmount.getString("tip_min"))) {
				strTipPay = joOrderAmount.getString("tip_min");
			}

			// 服务费
			if (!StringUtil.isBlank(joOrderAmount.getString("pay_fee"))) {
				strServicePay = joOrderAmount.getString("pay_fee");
			}
			double tip = Double.parseDouble(strTipPay);
			double pay_fee = Double.parseDouble(strServicePay);
			strTotalPay = StringUtil.getDecimalFormat(tip + pay_fee, 0);
			tv_totalpay.setText(StringUtil.getDecimalFormat(tip + pay_fee, 0));
		}
		if (orderCenterBean != null) {
			// 等待时间
			if (!StringUtil.isBlank(orderCenterBean.getCustomer_late_time())
					&& !orderCenterBean.getCustomer_late_time().equals("0")) {
				tv_wait_time.setText(StringUtil.formatDuring(Long.parseLong(orderCenterBean.getCustomer_late_time())));
			} else {
				tv_wait_time.setText("00:00:00");
			}

			// 行驶里程
			if (!StringUtil.isBlank(orderCenterBean.getMileage())) {
				tv_mileage.setText(StringUtil.getDecimalFormat(Double.parseDouble(orderCenterBean.getMileage()), 1));
			} else {
				tv_mileage.setText("0");
			}

			// 小费
			if (!StringUtil.isBlank(orderCenterBean.getTip())) {
				strTipPay = orderCenterBean.getTip();
			}

			// 服务费
			if (!StringUtil.isBlank(orderCenterBean.getPay_fee())) {
				strServicePay = orderCenterBean.getPay_fee();
			}
			double tip = Double.parseDouble(strTipPay);
			double pay_fee = Double.parseDouble(strServicePay);
			strTotalPay = StringUtil.getDecimalFormat(tip + pay_fee, 0);
			tv_totalpay.setText(StringUtil.getDecimalFormat(tip + pay_fee, 0));
		}
		// The customer's balance is shown with getDecimalFormat(..., 0).
		if (joCustomer != null) {
			if (!StringUtil.isBlank(joCustomer.getString("money"))) {
				tv_customermoney.setText(StringUtil.getDecimalFormat(Double.parseDouble(joCustomer.getString("money")), 0));
			}
		}
	}

	/**
	 * Rebuilds the total from the order bean as tip plus pay_fee plus taxifare: tip "5", fee "100"
	 * and fare "20" give getDecimalFormat(125, 2). It then recomputes a percentage coupon, picks
	 * the default payment checkboxes once, and ends in clickChangeMoney.
	 */
	private void changeMoney() {
		if (joLocation != null) {
			// 服务费
			if (!StringUtil.isBlank(joLocation.getString("pay_fee"))) {
				strServicePay = joLocation.getString("pay_fee");
			}
			double tip = Double.parseDouble(strTipPay);
			double pay_fee = Double.parseDouble(strServicePay);
			strTotalPay = StringUtil.getDecimalFormat(tip + pay_fee, 2);
		}
		if (orderCenterBean != null) {
			// When Enum_OrderStatus maps order_from to "5", balance and group deduction are
			// switched off and disabled for this order.
			if (Enum_OrderStatus.getIndex(orderCenterBean.getOrder_from()).equals("5")) {
				cb_vip.setChecked(false);
				cb_vip.setClickable(false);
				cb_vip.setEnabled(false);
				ll_vip.setEnabled(false);
				cb_group_vip.setChecked(false);
				cb_group_vip.setEnabled(false);
			}
			// 小费
			if (!StringUtil.isBlank(orderCenterBean.getTip())) {
				strTipPay = orderCenterBean.getTip();
			}

			// 服务费
			if (!StringUtil.isBlank(orderCenterBean.getPay_fee())) {
				strServicePay = orderCenterBean.getPay_fee();
			}

			// 租赁费
			if (!StringUtil.isBlank(orderCenterBean.getTaxifare())) {
				strTaxiFare = orderCenterBean.getTaxifare();
			}
			// 小费
			double tip = Double.parseDouble(strTipPay);
			// 服务费
			double pay_fee = Double.parseDouble(strServicePay);
			// 租赁费
			double taxifare = Double.parseDouble(strTaxiFare);
			strTotalPay = StringUtil.getDecimalFormat(tip + pay_fee + taxifare, 2);
			tv_totalpay.setText(StringUtil.getDecimalFormat(tip + pay_fee + taxifare, 2));
			// A percentage coupon in use is recalculated on the full total.
			if (isUsedConpon) {
				for (JSONObject c : list_jo) {
					// Only the applied coupon, matched by ccid and in mode 2, is recomputed, and
					// fixed coupons keep their amount: a total of 125.00 with deductible_amount 25
					// gives 31.25.
					if (strCouponId.equals(c.getInteger("ccid") + "") && c.getIntValue("mode") == 2) {
						strCouponPay = (Double.parseDouble(strTotalPay) * (c.getDouble("deductible_amount") / 100)) + "";
						orderclear_num.setText(StringUtil.getDecimalFormat(Double.parseDouble(strCouponPay), 2));
					}
				}
			}

			// 0 允许使用余额抵扣 1 不允许使用余额抵扣
			whetherToPay = orderCenterBean.getWhethertopay();
			// isFirstChecked is cleared only when joCustomer exists, so the defaults wait until
			// customer info has loaded.
			if (isFirstChecked) {
				if (joCustomer != null) {
					isFirstChecked = false;
					String money = joCustomer.getString("money");
				    groupid =  joCustomer.getInteger("groupid");
				    groupmoney = joCustomer.getDouble("groupmoney");
					if (money == null) {
						money = "0.00";
					}
					// For a group customer allowed to deduct, group payment alone is chosen when
					// groupmoney covers the total. Otherwise the personal balance decides: it
					// covers the total, so balance alone; it is partial and above 0, so balance
					// plus cash; it is 0, so cash alone. Example: balance 30 and total 125 gives
					// balance plus cash, and clickChangeMoney later sends 30 as deductible and 95
					// as cash.
					if(groupid > 0){// 判断客户是否集团客户
						ll_group_main.setVisibility(View.VISIBLE);
						grouppay_line.setVisibility(View.VISIBLE);
						if (whetherToPay.equals("0")) {
							if(groupmoney>=Double.parseDouble(strTotalPay)){
								isGroupPay = "1";
								cb_vip.setChecked(false);
								cb_group_vip.setChecked(true);
								cb_group_vip.setEnabled(true);
								cb_money.setChecked(false);
								cb_wx.setChecked(false);
								cb_alipay.setChecked(false);
							}else{
								cb_group_vip.setChecked(false);
								cb_group_vip.setEnabled(false);
								if (Double.parseDouble(money) >= Double.parseDouble(strTotalPay)) {
									cb_vip.setEnabled(true);
									cb_vip.setChecked(true);
									cb_money.setChecked(false);
									cb_wx.setChecked(false);
									cb_alipay.setChecked(false);
								} else if (Double.parseDouble(money) < Double.parseDouble(strTotalPay)
										&& Double.parseDouble(money) > 0) {
									cb_vip.setEnabled(true);
									cb_vip.setChecked(true);
									cb_money.setChecked(true);
									cb_wx.setChecked(false);
									cb_alipay.setChecked(false);
	
								} else if (Double.parseDouble(money) == 0) {
									cb_vip.setEnabled(false);
									cb_vip.setChecked(false);
									cb_money.setChecked(true);
									cb_wx.setChecked(false);
									cb_alipay.setChecked(false);
								}
							}
							
						} else {
							// With deduction not allowed, both balance sources are turned off and
							// disabled, and cash takes the whole amount.
							cb_group_vip.setChecked(false);
							cb_vip.setChecked(false);
							cb_group_vip.setEnabled(false);
							cb_vip.setEnabled(false);
							cb_money.setChecked(true);
							cb_wx.setChecked(false);
							cb_alipay.setChecked(false);
						}
						
					}else{
						// For a customer who is not in a group, the same balance rules apply
						// without group payment; when deduction is not allowed, this branch leaves
						// the checkboxes as they are.
						cb_group_vip.setChecked(false);
						if (whetherToPay.equals("0")) {
							if (Double.parseDouble(money) == 0) {
								cb_vip.setChecked(false);
								cb_money.setChecked(true);
								cb_wx.setChecked(false);
								cb_alipay.setChecked(false);
							} else if (Double.parseDouble(money) >= Double.parseDouble(strTotalPay)) {
								cb_vip.setChecked(true);
								cb_money.setChecked(false);
								cb_wx.setChecked(false);
								cb_alipay.setChecked(false);
							} else if (Double.parseDouble(money) < Double.parseDouble(strTotalPay)) {
								cb_vip.setChecked(true);
								cb_money.setChecked(true);
								cb_wx.setChecked(false);
								cb_alipay.setChecked(false);
							}
						}
					}
				}
			}
		}
		// Runs again after the defaults, because they may have checked balance payment for an
		// order that must not use it.
		if (orderCenterBean != null && Enum_OrderStatus.getIndex(orderCenterBean.getOrder_from()).equals("5")) {
			cb_vip.setChecked(false);
			cb_vip.setClickable(false);
			cb_vip.setEnabled(false);
			ll_vip.setEnabled(false);
			cb_group_vip.setChecked(false);
			cb_group_vip.setEnabled(false);
		}
		clickChangeMoney();
	}

	/**
	 * Splits strTotalPay among the coupon, a balance source and one payment method, then updates
	 * the labels and the button. Example: total 125.00, coupon 31.25, balance 50 checked: 50 +
	 * 31.25 < 125, so strBalancePay is "50", need is 125 - 50 - 31.25 = 43.75, and with cash
	 * checked strCashPay is "43.75". With a balance of 200, the balance used is 93.75 and need is
	 * 0.
	 */
	private void clickChangeMoney() {
		if (joCustomer != null) {
			if (!StringUtil.isBlank(joCustomer.getString("money"))) {
				// 客户余额
				strCustomerMoney = joCustomer.getString("money");
			}
			if(!StringUtil.isBlank(joCustomer.getString("groupmoney"))){
				GroupPayMoney = joCustomer.getString("groupmoney");
			}
		}
		if (orderCenterBean != null) {
			// When pay_mode is "3", both balance checkboxes are turned off and disabled on every
			// recompute, so no deduction can be chosen.
			if (orderCenterBean.getPay_mode().equals("3")) {
				cb_vip.setChecked(false);
				cb_vip.setEnabled(false);
				cb_group_vip.setChecked(false);
				cb_group_vip.setEnabled(false);
			}
			// The balance used is capped so that the balance plus the coupon never exceeds the
			// total; a short balance is used in full.
			if (cb_vip.isChecked()) {
				if (Double.parseDouble(strCustomerMoney) + Double.parseDouble(strCouponPay) >= Double.parseDouble(strTotalPay)) {
					strBalancePay = (Double.parseDouble(strTotalPay) - Double.parseDouble(strCouponPay)) + "";
				} else {
					strBalancePay = strCustomerMoney;
				}
			}
			// Group payment follows the same cap; it is only selectable after the group balance
			// was checked against the total.
			if (cb_group_vip.isChecked()) {
				isGroupPay = "1";
				if (Double.parseDouble(GroupPayMoney) + Double.parseDouble(strCouponPay) >= Double.parseDouble(strTotalPay)) {
					strBalancePay = (Double.parseDouble(strTotalPay) - Double.parseDouble(strCouponPay)) + "";
				} 
			} else {
				isGroupPay = "0";
			}
			// 当余额抵扣和集团支付都没选中的时候，那么客户余额显示0.00
			if(!cb_vip.isChecked() && !cb_group_vip.isChecked()){
				// A value of 0 or less is normalised to "0.00", so the subtraction below never
				// adds the balance back.
				strBalancePay = "0.00";
			}
			if(Double.parseDouble(strBalancePay)<=0){
				strBalancePay = "0.00";
			}
			if(cb_group_vip.isChecked()){//集团支付被选中
				tv_group_customerdeductiblemoney.setText(StringUtil.getDecimalFormat(Double.parseDouble(strBalancePay), 2));
				tv_customerdeductiblemoney.setText("0.00");
			}
			// Only the checked source's label shows the amount; vip is handled second, so its
			// label wins if both are checked.
			if(cb_vip.isChecked()){//余额支付被选中
				tv_group_customerdeductiblemoney.setText("0.00");
				tv_customerdeductiblemoney.setText(StringUtil.getDecimalFormat(Double.parseDouble(strBalancePay), 2));
			}
			

			// The three method amounts are reset first; if no method is checked they stay "0" and
			// checkPay later asks for another method.
			strCashPay = "0";
			strAliPay = "0";
			strWeChatPay = "0";
			// The need is floored at 0, so a coupon larger than the remaining total cannot make it
			// negative.
			strNeedPay = (Double.parseDouble(strTotalPay) - Double.parseDouble(strBalancePay) - Double.parseDouble(strCouponPay)) + "";
			if (Double.parseDouble(strNeedPay) < 0) {
				strNeedPay = "0.00";
			}
			// If more than one method were checked, the last matching block (wx, then alipay, then
			// cash) would decide the amounts; the click handlers keep them exclusive.
			if (cb_money.isChecked()) {
				strCashPay = strNeedPay;
				strAliPay = "0";
				strWeChatPay = "0";
			}
			if (cb_alipay.isChecked()) {
				strCashPay = "0";
				strAliPay = strNeedPay;
				strWeChatPay = "0";
			}
			if (cb_wx.isChecked()) {
				strCashPay = "0";
				strAliPay = "0";
				strWeChatPay = strNeedPay;
			}
			// The total and the need are stored and shown as getDecimalFormat(..., 2), and the
			// button text includes the need.
			strTotalPay = StringUtil.getDecimalFormat(Double.parseDouble(strTotalPay), 2);
			tv_totalpay.setText(strTotalPay);
			strNeedPay = StringUtil.getDecimalFormat(Double.parseDouble(strNeedPay), 2);
			tv_needpay.setText(strNeedPay);
			btn_pay.setText("确认收取" + strNeedPay + "元");
		}
	}

	/**
	 * Statuses that Enum_OrderStatus maps to 0 to 3 leave the screen open. Status 4 with
	 * issettlement "1" shows a success dialog, and status 5 shows the cancellation dialog; the
	 * buttons of both close this and the earlier order screens.
	 */
	private void checkOrderStatus() {
		if (orderCenterBean != null) {
			String _status = Enum_OrderStatus.getIndex(orderCenterBean.getStatus());
			if (!_status.equals("0") && !_status.equals("1") && !_status.equals("2") && !_status.equals("3")) {
				if (_status.equals("4") && orderCenterBean.getIssettlement().equals("1")) {
					dialogsuccess = new DialogSuccessActivtiy(OrderClearingActivity_old.this, "订单已结算");
					dialogsuccess.setOnDialogSuccessButtonClickListener(this);
					dialogsuccess.show();
				} else if (_status.equals("5")) {
					dialogfailure = new DialogLootIndentActivity(OrderClearingActivity_old.this, "订单已取消");
					dialogfailure.setOnDialogLootIndentButtonClickListener(this);
					dialogfailure.show();
				}
			}
		}
	}

	/**
	 * With money still due, cash opens the confirm dialog, whose Confirm leads to orderComplete.
	 * Alipay first queries an existing trade, which may complete the order at once or open the
	 * scanner. Wx opens the scanner directly, and with no method checked a toast is shown. A need
	 * of 0 (for example "0.00" when balance and coupon cover everything) goes straight to the
	 * confirm dialog.
	 */
	private void checkPay() {
		// Reset on each attempt, so a cash or fully deducted settlement sends "0" as the trade
		// number.
		out_trade_no = "0";
		if (Double.parseDouble(strNeedPay) > 0) {
			if (cb_money.isChecked() || cb_alipay.isChecked() || cb_wx.isChecked()) {
				if (cb_money.isChecked()) {
					if (dialogtext1 == null) {
						dialogtext1 = new DialogTextActivity(OrderClearingActivity_old.this, "确认收取");
						DialogTextActivity.setMyDialoginterface(OrderClearingActivity_old.this);
					}
					dialogtext1.show();
				} else if (cb_alipay.isChecked()) {
					// 支付宝
					alipayf2fpayQuery();
				} else if (cb_wx.isChecked()) {
					Capture(SCANNIN_GREQUEST_CODE_WX);
					Toast.makeText(this, "微信扫码支付", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "余额不足，请选择其他支付方式", Toast.LENGTH_SHORT).show();
			}
		} else {
			if (dialogtext1 == null) {
				dialogtext1 = new DialogTextActivity(OrderClearingActivity_old.this, "确认收取");
				DialogTextActivity.setMyDialoginterface(OrderClearingActivity_old.this);
			}
			dialogtext1.show();
		}
	}

	/**
	 * The order's customer_id replaces the one from the intent once the order is loaded. The first
	 * element of the "data" array becomes joCustomer; on status "1" this clears getMessageFaile
	 * and runs setValues and changeMoney, so the money is recomputed with the balances.
	 */
	private void getCustomerInfoService() {
		if (orderCenterBean != null) {
			customer_id = orderCenterBean.getCustomer_id();
		}
		RequestParams params = new RequestParams();
		params.put("member_id", customer_id);
		ZenveDexHelper.get("Customer/getCustomerInfo", params, new AsyncHttpResponseHandler() {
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
						// Parse errors are swallowed; the status and null checks below then decide
						// the outcome.
						JSONArray ja = JSON.parseArray(jo.getString("data"));
						joCustomer = ja.getJSONObject(0);
					} catch (Exception e) {
					}
					if (jo != null) {
						if (jo.getString("status").equals("1")) {
							if (joCustomer != null) {
								customerinfo = true;
								getMessageFaile = false;
								setValues();
								changeMoney();
							}
						} else {
							Toast.makeText(OrderClearingActivity_old.this, jo.getString("msg"), Toast.LENGTH_LONG).show();
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String errorMsg) {
				super.onFailure(throwable, errorMsg);
				Log.i(TAG, "onFailure()" + errorMsg);
				customerinfo = false;
				getMessageFaile = true;
				Toast.makeText(OrderClearingActivity_old.this, errorMsg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after success and failure alike, so any load without customer data
				// blocks the pay button.
				if (!customerinfo) {
					getMessageFaile = true;
					Toast.makeText(OrderClearingActivity_old.this, "获取信息失败请返回重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Loads the order bean behind a loading dialog. On status "1" it checks whether the order is
	 * already settled or cancelled, then loads the customer, which triggers the money calculation.
	 * A blank order_id only shows a toast.
	 */
	private void getOrderInfoService() {
		if (StringUtil.isBlank(order_id)) {
			Toast.makeText(OrderClearingActivity_old.this, "订单信息无法获取", Toast.LENGTH_LONG).show();
		} else {
			RequestParams params = new RequestParams();
			params.put("order_id", order_id);
			ZenveDexHelper.get("Corebusiness/getOrderInfo", params, new AsyncHttpResponseHandler() {
				boolean orderinfo = false;

				@Override
				public void onStart() {
					super.onStart();
					if (notext1 == null) {
						notext1 = new DialogNoTextActivity(OrderClearingActivity_old.this);
					}
					if (!OrderClearingActivity_old.this.isFinishing()) {
						if (!notext1.isShowing()) {
							notext1.show();
						}
					}
				}

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					Log.i(TAG, "获取订单详情所有字段：" + result);
					if (!OrderClearingActivity_old.this.isFinishing() && notext1 != null) {
						notext1.dismiss();
					}
					if (!StringUtil.isBlank(result)) {
						JSONObject jo = null;
						try {
							jo = JSON.parseObject(result);
							orderCenterBean = JSON.parseObject(jo.getString("data"), OrderCenterBean.class);
						} catch (Exception e) {
						}
						// Both the envelope and the bean must parse before the status is read.
						if (jo != null && orderCenterBean != null) {
							if (jo.getString("status").equals("1")) {
								orderinfo = true;
								checkOrderStatus();
								// 获取客户信息
								getCustomerInfoService();
							}
						}
					}
				}

				@Override
				public void onFailure(Throwable throwable, String errorMsg) {
					super.onFailure(throwable, errorMsg);
					Log.i(TAG, "onFailure()" + errorMsg);
					orderinfo = false;
					getMessageFaile = true;
					if (!OrderClearingActivity_old.this.isFinishing() && notext1 != null) {
						notext1.dismiss();
					}
					Toast.makeText(OrderClearingActivity_old.this, errorMsg, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					if (!orderinfo) {
						getMessageFaile = true;
						Toast.makeText(OrderClearingActivity_old.this, "获取信息失败请返回", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * 接收回调过来的二维码
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled scan sends no payment; the scanned text in the
		// "result" extra becomes auth_code for the request that follows.
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				auth_code = data.getExtras().getString("result");
				// 请求/Servicepersonnel/alipayf2fpay
				alipayf2fpay();
			}
			break;
		case SCANNIN_GREQUEST_CODE_WX:
			if (resultCode == RESULT_OK) {
				auth_code = data.getExtras().getString("result");
				// 请求/Corebusiness/sendWechatMicroPay
				sendWechatMicroPay();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The request code picks the payment path that onActivityResult takes when the scanner
	 * returns.
	 */
	private void Capture(int type) {
		Intent intent = new Intent();
		intent.setClass(OrderClearingActivity_old.this, MipcaActivityCapture.class);
		startActivityForResult(intent, type);
	}

	/**
	 * Holds the most recent scanned code and is overwritten by each scan.
	 */
	String auth_code = "";

	/**
	 * Sends the scanned code with the full money breakdown. total_amount is replaced by "0.01"
	 * when BASE_URL contains either host tested below, which the neighbouring comments mark as
	 * internal. Success needs status "1" and code "10000"; the returned data becomes out_trade_no
	 * and the order is completed. Any other answer shows the server's msg.
	 */
	private void alipayf2fpay() {
		notext2 = new DialogNoTextActivity(OrderClearingActivity_old.this, "正在支付中...");
		if (!OrderClearingActivity_old.this.isFinishing()) {
			if (!notext2.isShowing()) {
				notext2.show();
			}
		}

		RequestParams params = new RequestParams();
		params.put("type", "3");
		params.put("out_trade_no", "");
		params.put("auth_code", auth_code);
		params.put("total_amount", strNeedPay);
		params.put("subject", "安途订单支付");
		params.put("order_id", order_id);
		params.put("driver_id", driver_id);
		if (ZenveDexHelper.BASE_URL.contains("203.0.113.10") || ZenveDexHelper.BASE_URL.contains("192.168")) {
			// 内网地址
			params.put("total_amount", "0.01");
		} else {
			// 外网地址
			params.put("total_amount", strNeedPay);
		}
		// Without an order bean nothing is sent; the order is reloaded instead, starting with
		// orderAmountService.
		if (orderCenterBean == null) {
			Toast.makeText(OrderClearingActivity_old.this, "网络连接失败，换个姿势再试一次吧", Toast.LENGTH_SHORT).show();
			orderAmountService();
		} else {
			ArrayList<String> orderIdList = new ArrayList<String>();
			orderIdList.add(order_id);
			params.put("servicetype", Enum_ServiceType.getIndex(orderCenterBean.getServicetype()));
			params.put("order_ids", orderIdList);
			params.put("driver_id", driver_id);
			params.put("customer_id", customer_id);
			params.put("couponsid", strCouponId);
			params.put("coupons", strCouponPay);
			params.put("deductible", strBalancePay);
			params.put("cash", strCashPay);
			params.put("wxpay", strWeChatPay);
			params.put("alipay", strAliPay);
			params.put("allpay", strTotalPay);
			params.put("needpay", strNeedPay);
			params.put("out_trade_no", out_trade_no);
			params.put("isgrouppay", isGroupPay);
			ZenveDexHelper.get("Servicepersonnel/alipayf2fpay", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					Log.i(TAG, "支付：" + result);
					if (!OrderClearingActivity_old.this.isFinishing() && notext2 != null) {
						notext2.dismiss();
					}
					boolean b = false;
					String msg = "支付失败";
					if (!StringUtil.isBlank(result)) {
						JSONObject jo = null;
						try {
							jo = JSON.parseObject(result);
						} catch (Exception e) {
						}
						if (jo != null) {
							msg = jo.getString("msg");
							if (jo.getString("status").equals("1")) {
								if (jo.getString("code").equals("10000")) {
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
						Toast.makeText(OrderClearingActivity_old.this, msg, Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFailure(Throwable throwable, String errorMsg) {
					super.onFailure(throwable, errorMsg);
					Log.i(TAG, "onFailure()" + errorMsg);
					if (!OrderClearingActivity_old.this.isFinishing() && notext2 != null) {
						notext2.dismiss();
					}
					Toast.makeText(OrderClearingActivity_old.this, "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Checks whether this order already has a trade before scanning. If the trade succeeded
	 * (status "1", code "10000", TRADE_SUCCESS), the order is completed without a scan. With
	 * status "0" and any trade status other than WAIT_BUYER_PAY, the scanner opens for a new
	 * payment. A waiting trade only shows the message.
	 */
	private void alipayf2fpayQuery() {
		notext2 = new DialogNoTextActivity(OrderClearingActivity_old.this, "支付查询中...");
		if (!OrderClearingActivity_old.this.isFinishing()) {
			if (!notext2.isShowing()) {
				notext2.show();
			}
		}
		RequestParams params = new RequestParams();
		params.put("out_trade_no", "");
		params.put("order_id", order_id);
		ZenveDexHelper.get("Servicepersonnel/alipayf2fpayQuery", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "支付查询：" + result);
				if (!OrderClearingActivity_old.this.isFinishing() && notext2 != null) {
					notext2.dismiss();
				}
				boolean b = false;
				String msg = "查询失败";
				if (!StringUtil.isBlank(result)) {
					JSONObject jo = null;
					try {
						jo = JSON.parseObject(result);
					} catch (Exception e) {
					}
					if (jo != null) {
						msg = jo.getString("msg");
						if (jo.getString("status").equals("1")) {
							if (jo.getString("code").equals("10000")) {
								if (jo.getString("tradestatus").equals("TRADE_SUCCESS")) {
									btn_pay.setEnabled(false);
									orderComplete();
									btn_pay.setEnabled(true);
									b = true;
								}
							}
						} else if (jo.getString("status").equals("0")) {
							// The three branches below all open the alipay scanner; only
							// WAIT_BUYER_PAY skips it.
							if (!jo.getString("tradestatus").equals("WAIT_BUYER_PAY")) {
								if (jo.getString("tradestatus").equals("TRADE_CLOSED")) {
									Capture(SCANNIN_GREQUEST_CODE);
								} else if (jo.getString("tradestatus").equals("TRADE_FINISHED")) {
									Capture(SCANNIN_GREQUEST_CODE);
								} else {
									Capture(SCANNIN_GREQUEST_CODE);
								}
							}
						}
					}
				}
				// The toast also shows when the scanner was opened, since b stays false in that
				// case.
				if (!b) {
					Toast.makeText(OrderClearingActivity_old.this, msg, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(Throwable throwable, String errorMsg) {
				super.onFailure(throwable, errorMsg);
				Log.i(TAG, "onFailure()" + errorMsg);
				if (!OrderClearingActivity_old.this.isFinishing() && notext2 != null) {
					notext2.dismiss();
				}
				Toast.makeText(OrderClearingActivity_old.this, "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
			}
		});
	}

	/*
	 * 微信支付
	 */
	private void sendWechatMicroPay() {
		// Sends the scanned wx code with the money breakdown; on status "1" the out_trade_no
		// inside data is stored and the order is completed, otherwise the server's msg is shown.
		notext2 = new DialogNoTextActivity(OrderClearingActivity_old.this, "正在支付中...");
		if (!OrderClearingActivity_old.this.isFinishing()) {
			if (!notext2.isShowing()) {
				notext2.show();
			}
		}

		RequestParams params = new RequestParams();
		params.put("type", "4");
		params.put("order_id", order_id);
		params.put("customer_id", customer_id);
		params.put("mobile", orderCenterBean != null ? orderCenterBean.getMobile() : "");
		params.put("auth_code", auth_code);
		// 金额换算为分
		int total_fee = (int) Math.round(Double.parseDouble(strNeedPay) * 100);
		params.put("total_fee", total_fee + "");
		params.put("spbill_create_ip", NetUtil.getLocalIpAddress());
		// The same host test as alipayf2fpay sends a fee of "1" instead of the computed value.
		if (ZenveDexHelper.BASE_URL.contains("203.0.113.10") || ZenveDexHelper.BASE_URL.contains("192.168")) {
			// 内网地址
			params.put("total_fee", "1");
		} else {
			// 外网地址
			params.put("total_fee", total_fee + "");
		}
		if (orderCenterBean == null) {
			Toast.makeText(OrderClearingActivity_old.this, "网络连接失败，换个姿势再试一次吧", Toast.LENGTH_SHORT).show();
			orderAmountService();
		} else {
			ArrayList<String> orderIdList = new ArrayList<String>();
			orderIdList.add(order_id);
			params.put("servicetype", Enum_ServiceType.getIndex(orderCenterBean.getServicetype()));
			params.put("order_ids", orderIdList);
			params.put("driver_id", driver_id);
			params.put("customer_id", customer_id);
			params.put("couponsid", strCouponId);
			params.put("coupons", strCouponPay);
			params.put("deductible", strBalancePay);
			params.put("cash", strCashPay);
			params.put("wxpay", strWeChatPay);
			params.put("alipay", strAliPay);
			params.put("allpay", strTotalPay);
			params.put("needpay", strNeedPay);
			params.put("out_trade_no", out_trade_no);
			params.put("isgrouppay", isGroupPay);
			ZenveDexHelper.get("Corebusiness/sendWechatMicroPay", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					Log.i(TAG, "sendWechatMicroPay 支付：" + result);
					if (!OrderClearingActivity_old.this.isFinishing() && notext2 != null) {
						notext2.dismiss();
					}
					boolean b = false;
					String msg = "支付失败";
					if (!StringUtil.isBlank(result)) {
						JSONObject jo = null;
						JSONObject jo_data = null;
						try {
							jo = JSON.parseObject(result);
							jo_data = jo.getJSONObject("data");
						} catch (Exception e) {
						}
						if (jo != null) {
							msg = jo.getString("msg");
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
						Toast.makeText(OrderClearingActivity_old.this, msg, Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFailure(Throwable throwable, String errorMsg) {
					super.onFailure(throwable, errorMsg);
					Log.i(TAG, "onFailure()" + errorMsg);
					if (!OrderClearingActivity_old.this.isFinishing() && notext2 != null) {
						notext2.dismiss();
					}
					Toast.makeText(OrderClearingActivity_old.this, "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Queries the wx trade for this order; trade_state SUCCESS completes the order, and anything
	 * else shows the message and reopens the wx scanner for another attempt.
	 */
	private void sendWechatOrderQuery() {
		notext2 = new DialogNoTextActivity(OrderClearingActivity_old.this, "正在支付查询中...");
		if (!OrderClearingActivity_old.this.isFinishing()) {
			if (!notext2.isShowing()) {
				notext2.show();
			}
		}
		RequestParams params = new RequestParams();
		params.put("order_id", order_id);
		params.put("customer_id", customer_id);
		params.put("mobile", orderCenterBean.getMobile());
		ZenveDexHelper.get("Corebusiness/sendWechatOrderQuery", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "sendWechatOrderQuery 支付查询：" + result);
				if (!OrderClearingActivity_old.this.isFinishing() && notext2 != null) {
					notext2.dismiss();
				}
				boolean b = false;
				String msg = "查询失败";
				if (!StringUtil.isBlank(result)) {
					JSONObject jo = null;
					try {
						jo = JSON.parseObject(result);
					} catch (Exception e) {
					}
					if (jo != null) {
						msg = jo.getString("msg");
						if (jo.getString("status").equals("1")) {
							if (jo.getString("trade_state").equals("SUCCESS")) {
								btn_pay.setEnabled(false);
								orderComplete();
								btn_pay.setEnabled(true);
								b = true;
							}
						}
					}
				}
				if (!b) {
					Toast.makeText(OrderClearingActivity_old.this, msg, Toast.LENGTH_LONG).show();
					Capture(SCANNIN_GREQUEST_CODE_WX);
				}
			}

			@Override
			public void onFailure(Throwable throwable, String errorMsg) {
				super.onFailure(throwable, errorMsg);
				Log.i(TAG, "sendWechatOrderQuery onFailure()" + errorMsg);
				if (!OrderClearingActivity_old.this.isFinishing() && notext2 != null) {
					notext2.dismiss();
				}
				Toast.makeText(OrderClearingActivity_old.this, "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Fetches the server's amounts for this order behind a loading dialog and also closes the
	 * confirm dialog. On status "1" it keeps the data in joOrderAmount and continues with
	 * getOrderInfoService. The payment paths also call it to recover when the order bean is
	 * missing.
	 */
	private void orderAmountService() {
		RequestParams params = new RequestParams();
		params.put("servicetype", Enum_ServiceType.getIndex(servicetype));
		params.put("order_id", order_id);
		ZenveDexHelper.get("Corebusiness/orderAmountDJ", params, new AsyncHttpResponseHandler() {
			boolean orderamount = false;

			@Override
			public void onStart() {
				super.onStart();
				if (notext1 == null) {
					notext1 = new DialogNoTextActivity(OrderClearingActivity_old.this);
				}
				if (!OrderClearingActivity_old.this.isFinishing()) {
					if (!notext1.isShowing()) {
						notext1.show();
					}
				}
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "计算金额：" + result);
				if (!OrderClearingActivity_old.this.isFinishing() && notext1 != null) {
					notext1.dismiss();
				}
				if (!OrderClearingActivity_old.this.isFinishing() && dialogtext1 != null) {
					dialogtext1.dismiss();
				}
				if (!StringUtil.isBlank(result)) {
					JSONObject jo = null;
					try {
						jo = JSON.parseObject(result);
						joOrderAmount = JSON.parseObject(jo.getString("data"));
					} catch (Exception e) {
					}
					// Both the envelope and the data object must parse; otherwise a
					// connection-error toast is shown.
					if (jo != null && joOrderAmount != null) {
						String msg = jo.getString("msg");
						if (jo.getString("status").equals("1")) {
							orderamount = true;
							getOrderInfoService();
						} else {
							Toast.makeText(OrderClearingActivity_old.this, msg, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(OrderClearingActivity_old.this, "连接服务器错误", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String errorMsg) {
				super.onFailure(throwable, errorMsg);
				Log.i(TAG, "onFailure()" + errorMsg);
				orderamount = false;
				getMessageFaile = true;
				if (!OrderClearingActivity_old.this.isFinishing() && notext1 != null) {
					notext1.dismiss();
				}
				if (!OrderClearingActivity_old.this.isFinishing() && dialogtext1 != null) {
					dialogtext1.dismiss();
				}
				Toast.makeText(OrderClearingActivity_old.this, errorMsg, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after both success and failure. Any outcome without a status-1
				// response sets getMessageFaile, and only a later complete reload ending in customer
				// info sets it back to false, so until then the pay button stays blocked.
				if (!orderamount) {
					getMessageFaile = true;
					Toast.makeText(OrderClearingActivity_old.this, "获取信息失败请返回重试", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Marks the order complete at the driver's last stored location, sending lon as departure_x
	 * and lat as departure_y. Any HTTP success, whatever the body says, moves on to
	 * orderClearingService; a failure leaves only the toast from onFinish asking for another tap.
	 */
	private void orderComplete() {
		if (notext1 == null) {
			notext1 = new DialogNoTextActivity(OrderClearingActivity_old.this, "");
		}
		if (!OrderClearingActivity_old.this.isFinishing()) {
			if (!notext1.isShowing()) {
				try {
					notext1.show();
				} catch (Exception e) {
				}
			}
		}
		// Reads the last location saved through SharedPrefUtil; this method does not request a new
		// fix.
		LocInfo loc = SharedPrefUtil.getLocInfo(this);
		RequestParams params = new RequestParams();
		params.put("servicetype", Enum_ServiceType.getIndex(orderCenterBean.getServicetype()));
		params.put("order_id", order_id);
		params.put("departure_x", loc.lon);
		params.put("departure_y", loc.lat);
		ZenveDexHelper.get("Corebusiness/orderComplete", params, new AsyncHttpResponseHandler() {
			boolean isSuccess = false;

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				isSuccess = true;
				orderClearingService();
			}

			@Override
			public void onFailure(Throwable throwable, String errorMsg) {
				super.onFailure(throwable, errorMsg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (!isSuccess) {
					Toast.makeText(OrderClearingActivity_old.this, "请重新点击结算", Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

	/**
	 * Posts the final split (coupon, deduction, cash, alipay, wx, total, need, trade number, group
	 * flag) for this order. On status "1" it stops location uploading, asks the update service for
	 * one more location, returns RESULT_OK with status "1", resets this order's wait-time keys,
	 * clears the pay preferences, blanks the stored arrive_time and finishes this screen and the
	 * service-process screen.
	 */
	private void orderClearingService() {
		if (orderCenterBean == null) {
			Toast.makeText(OrderClearingActivity_old.this, "网络连接失败，换个姿势再试一次吧", Toast.LENGTH_SHORT).show();
			orderAmountService();
		} else {
			if (notext1 == null) {
				notext1 = new DialogNoTextActivity(OrderClearingActivity_old.this, "");
			}
			if (!OrderClearingActivity_old.this.isFinishing()) {
				if (!notext1.isShowing()) {
					try {
						notext1.show();
					} catch (Exception e) {
					}
				}
			}
			// order_ids is sent as a list holding only this order.
			ArrayList<String> orderIdList = new ArrayList<String>();
			orderIdList.add(order_id);
			RequestParams params = new RequestParams();
			params.put("servicetype", Enum_ServiceType.getIndex(orderCenterBean.getServicetype()));
			params.put("order_ids", orderIdList);
			params.put("driver_id", driver_id);
			params.put("customer_id", customer_id);
			params.put("couponsid", strCouponId);
			params.put("coupons", strCouponPay);
			params.put("deductible", strBalancePay);
			params.put("cash", strCashPay);
			params.put("wxpay", strWeChatPay);
			params.put("alipay", strAliPay);
			params.put("allpay", strTotalPay);
			params.put("needpay", strNeedPay);
			params.put("out_trade_no", out_trade_no);
			params.put("isgrouppay", isGroupPay);
			ZenveDexHelper.get("Corebusiness/orderClearing", params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					Log.i(TAG, "结算：" + result);
					if (notext1 != null) {
						if (notext1.isShowing()) {
							notext1.dismiss();
						}
					}
					if (!StringUtil.isBlank(result)) {
						IncomeBean waitOrderBean = null;
						try {
							waitOrderBean = JSON.parseObject(result, IncomeBean.class);
						} catch (Exception e) {
						}
						if (waitOrderBean != null) {
							String msg = waitOrderBean.getMsg();
							if (waitOrderBean.getStatus().equals("1")) {
								Intent service = new Intent();
								service.setAction("com.zenvedex.service.uploadloc");
								service.setPackage(OrderClearingActivity_old.this.getPackageName());
								// The upload service is stopped through an explicit-package
								// intent; the running instance is then asked for a location, if it
								// still exists.
								OrderClearingActivity_old.this.stopService(service);
								if (OrderLocationUpdateService.instance != null) {
									OrderLocationUpdateService.instance.requestLocation();
								}

								// setResult comes before finish so that the caller receives the
								// status.
								Intent data = new Intent();
								data.putExtra("status", "1");
								setResult(RESULT_OK, data);
								// These keys include the order id, so only this order's wait timer
								// is reset, while the whole "Pay" store is cleared.
								ed.putString("time" + order_id, "00:00:00");
								ed.putLong("lStartWaitTime" + order_id, 0);
								ed.commit();
								ed1.clear();
								ed1.commit();
								UserBean uB = SharedPrefUtil.getLoginBean(OrderClearingActivity_old.this);
								uB.setArrive_time("");
								SharedPrefUtil.setLoginBean(OrderClearingActivity_old.this, uB);
								finish();
								if (Execution_Service_Process.instance != null) {
									Execution_Service_Process.instance.finish();
								}
							} else {
								Toast.makeText(OrderClearingActivity_old.this, msg, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(OrderClearingActivity_old.this, "连接服务器错误", Toast.LENGTH_SHORT).show();
						}
					}
				}

				@Override
				public void onFailure(Throwable throwable, String errorMsg) {
					super.onFailure(throwable, errorMsg);
					Log.i(TAG, "onFailure()" + errorMsg);
					if (!OrderClearingActivity_old.this.isFinishing() && notext1 != null) {
						notext1.dismiss();
					}
					if (!OrderClearingActivity_old.this.isFinishing() && dialogtext1 != null) {
						dialogtext1.dismiss();
					}
					Toast.makeText(OrderClearingActivity_old.this, errorMsg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Keeps cash, alipay and wx exclusive when one is checked; balance and group are refused while
	 * whetherToPay is "1", and group also needs groupmoney at least the total. Each accepted case
	 * recomputes the money.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_vip:// 余额抵扣
			if (whetherToPay.equals("1")) {
				Toast.makeText(OrderClearingActivity_old.this, "客户未选择余额抵扣", Toast.LENGTH_SHORT).show();
			} else {
				clickChangeMoney();
			}
			break;
		case R.id.cb_coupons:
			clickChangeMoney();
			break;

		case R.id.cb_money:// 现金支付
			if (isChecked) {
				cb_alipay.setChecked(false);
				cb_wx.setChecked(false);
			}
			clickChangeMoney();
			break;

		case R.id.cb_alipay:// 支付宝支付
			if (isChecked) {
				cb_money.setChecked(false);
				cb_wx.setChecked(false);
			}
			clickChangeMoney();
			break;
		case R.id.cb_wx:// 微信支付
			if (isChecked) {
				cb_money.setChecked(false);
				cb_alipay.setChecked(false);
			}
			clickChangeMoney();
			break;
		case R.id.cb_group_vip://集团支付
			if(whetherToPay.equals("1")){
				Toast.makeText(OrderClearingActivity_old.this, "客户未选择余额抵扣", Toast.LENGTH_SHORT).show();
			}else{
				/*
				 * 如果集团账户的余额大于集团所需要支付的余额，那么就显示已选，否则显示集团余额不足
				 */
				if(groupmoney<Double.parseDouble(strTotalPay)){
					Toast.makeText(OrderClearingActivity_old.this, "集团账户余额不足", Toast.LENGTH_SHORT).show();
				}else{
					clickChangeMoney();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Row taps toggle the non-clickable checkboxes. Cash clears every other source, so it pays the
	 * whole remainder; alipay and wx keep the balance checkbox, so a partial balance plus one of
	 * them is possible.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_vip:
			// pay_mode "3" ignores the tap, and an order_from that maps to "5" disables balance
			// and group before returning.
			if (orderCenterBean != null) {
				if (orderCenterBean.getPay_mode().equals("3")) {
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
			// 0 允许使用余额抵扣 1 不允许使用余额抵扣
			if (whetherToPay.equals("1")) {
				Toast.makeText(OrderClearingActivity_old.this, "客户未选择余额抵扣", Toast.LENGTH_SHORT).show();
			} else {
				// Turning balance on clears group payment, because clickChangeMoney gives only one
				// of them a label amount.
				if (cb_vip.isChecked()) {
					cb_vip.setChecked(false);
				} else {
					cb_vip.setChecked(true);
					cb_group_vip.setChecked(false);
				}
				clickChangeMoney();
			}
			break;
		case R.id.ll_coupons:
			if (cb_coupons.isChecked()) {
				cb_coupons.setChecked(false);
			} else {
				cb_coupons.setChecked(true);
			}
			clickChangeMoney();
			break;
		case R.id.ll_money:
			if (cb_money.isChecked()) {
				cb_money.setChecked(false);
			} else {
				cb_money.setChecked(true);
				cb_alipay.setChecked(false);
				cb_wx.setChecked(false);
				cb_vip.setChecked(false);
				cb_group_vip.setChecked(false);
			}
			clickChangeMoney();
			break;
		case R.id.ll_alipay:
			if (cb_alipay.isChecked()) {
				cb_alipay.setChecked(false);
			} else {
				cb_money.setChecked(false);
				cb_alipay.setChecked(true);
				cb_wx.setChecked(false);
				cb_group_vip.setChecked(false);
			}
			clickChangeMoney();
			break;
		case R.id.ll_wx:
			if (cb_wx.isChecked()) {
				cb_wx.setChecked(false);
			} else {
				cb_money.setChecked(false);
				cb_alipay.setChecked(false);
				cb_wx.setChecked(true);
				cb_group_vip.setChecked(false);
			}
			clickChangeMoney();
			break;
		case R.id.btn_pay:
			// Blocked until the order and customer loads have succeeded, so the split is never
			// computed from partial data.
			if (getMessageFaile) {
				Toast.makeText(OrderClearingActivity_old.this, "获取信息失败请重试", Toast.LENGTH_SHORT).show();
			} else {
				checkPay();
			}
			break;
			
		case R.id.ll_group_main://集团支付
			// Here order_from is checked before pay_mode, the reverse of the ll_vip case; both
			// return before any toggle.
			if (orderCenterBean != null) {
				if (Enum_OrderStatus.getIndex(orderCenterBean.getOrder_from()).equals("5")) {
					cb_vip.setChecked(false);
					cb_vip.setClickable(false);
					cb_vip.setEnabled(false);
					ll_vip.setEnabled(false);
					cb_group_vip.setChecked(false);
					cb_group_vip.setEnabled(false);
					return;
				}
				if (orderCenterBean.getPay_mode().equals("3")) {
					return;
				}
			}
			// 0 允许使用余额抵扣 1 不允许使用余额抵扣
			if (whetherToPay.equals("1")) {
				Toast.makeText(OrderClearingActivity_old.this, "客户未选择余额抵扣", Toast.LENGTH_SHORT).show();
			} else {
				/*
				 * 如果集团账户的余额大于集团所需要支付的余额，那么就显示已选，否则显示集团余额不足
				 */
				if(groupmoney<Double.parseDouble(strTotalPay)){
					// The check uses the total, not the need, so a coupon does not lower the group
					// balance required.
					Toast.makeText(OrderClearingActivity_old.this, "集团账户余额不足", Toast.LENGTH_SHORT).show();
				}else{
					// Turning group payment on clears the personal balance and every method,
					// because the group covers the whole amount.
					if (cb_group_vip.isChecked()) {
						cb_group_vip.setChecked(false);
					} else {
						cb_group_vip.setChecked(true);
						cb_vip.setChecked(false);
						cb_money.setChecked(false);
						cb_alipay.setChecked(false);
						cb_wx.setChecked(false);
					}
					clickChangeMoney();
				}
			}
			break;
			
		case R.id.ll_ec_layout:
			// The label is changed only when no coupon is applied; an applied coupon keeps showing
			// its amount.
			if (!discount_result.equals("")) {
				showPopupwindow(v);
				if (!isUsedConpon) {
					orderclear_num.setText(list_jo.size() + "张可用∨");
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The popup and its listeners are built on the first call only. A new adapter is set on every
	 * call, and the window is half the screen high and dropped below the coupon row.
	 */
	private void showPopupwindow(View view) {
		if (popupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(OrderClearingActivity_old.LAYOUT_INFLATER_SERVICE);
			popupwindow_view = inflater.inflate(R.layout.popupwindow_orderclear, null);
			orderclear_listview = (ListView) popupwindow_view.findViewById(R.id.orderclear_listview);
			// The adapter copies the list, and is set again each time the popup opens, so later
			// changes to list_jo reach it.
			orderclear_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position equal to list_jo's size is the extra bottom row, which removes
					// the coupon. Other rows apply the tapped coupon: mode 1 with its fixed
					// amount, mode 2 with that percentage of the current strTotalPay, followed by
					// changeMoney.
					if (list_jo != null && position != list_jo.size()) {
						JSONObject jo = (JSONObject) parent.getItemAtPosition(position);
						int mode = jo.getInteger("mode");
						int couponId = jo.getInteger("ccid");
						strCouponId = couponId + "";
						if (mode == 1) {
							double allpay = Double.parseDouble(strTotalPay);
							double discount = jo.getDouble("deductible_amount");
							strCouponPay = discount + "";
						} else if (mode == 2) {
							double allpay = Double.parseDouble(strTotalPay);
							double discount = allpay * (jo.getDouble("deductible_amount") / 100);
							strCouponPay = discount + "";
						}
						changeMoney();
						isUsedConpon = true;
						cb_ec.setChecked(true);
						orderclear_num.setText(StringUtil.getDecimalFormat(Double.parseDouble(strCouponPay), 2));
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					} else {
						// Removing the coupon resets the id and amount before changeMoney, so the
						// recomputed need includes the full total again.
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
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			// 创建PopupWindow，宽度铺满，高度为屏幕的一半
			popupWindow = new PopupWindow(popupwindow_view, ViewGroup.LayoutParams.FILL_PARENT, wm.getDefaultDisplay().getHeight() / 2);
			// Restores the count label when the popup closes without a coupon in use.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (!isUsedConpon) {
						orderclear_num.setText(list_jo.size() + "张可用>");
					}
				}
			});
		}
		// 设置PopupWindow的属性
		orderclear_listview.setAdapter(new OCAdapter(OrderClearingActivity_old.this, list_jo));
		popupWindow.setFocusable(true);
		// Focusable and outside-touchable, with a background drawable, so that a touch outside
		// closes the popup.
		popupWindow.setOutsideTouchable(true);
		// 设置背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 显示PopupWindow
		popupWindow.showAsDropDown(view, 0, 0);

	}

	/**
	 * Closes the success dialog, the start-driver and service-process screens, and then this one.
	 */
	@Override
	public void OnDialogSuccessButtonClick(View v) {
		if (!OrderClearingActivity_old.this.isFinishing()) {
			dialogsuccess.dismiss();
		}
		if (StartDriverActivity.instance != null) {
			StartDriverActivity.instance.finish();
		}
		if (Execution_Service_Process.instance != null) {
			Execution_Service_Process.instance.finish();
		}
		finish();
	}

	/**
	 * Closing the cancellation dialog closes the same chain of screens as the success dialog.
	 */
	@Override
	public void OnDialogLootIndentButtonClick(View v) {
		if (!OrderClearingActivity_old.this.isFinishing() && dialogfailure != null) {
			dialogfailure.dismiss();
		}
		if (StartDriverActivity.instance != null) {
			StartDriverActivity.instance.finish();
		}
		if (Execution_Service_Process.instance != null) {
			Execution_Service_Process.instance.finish();
		}
		finish();
	}

	@Override
	public void Cancel() {
		if (!OrderClearingActivity_old.this.isFinishing() && dialogtext1 != null) {
			dialogtext1.dismiss();
		}
	}

	/**
	 * Settlement waits for the stored location points: with more than one point for this order
	 * still waiting, the count is shown and the upload service is started, so the driver must
	 * confirm again later. Example: 3 points shows 3 and nothing is settled; 0 or 1 point stops
	 * the service, clears the point store and completes the order.
	 */
	@Override
	public void Confirm() {
		if (!OrderClearingActivity_old.this.isFinishing() && dialogtext1 != null) {
			dialogtext1.dismiss();
		}
		if (orderCenterBean != null) {
			Intent service = new Intent();
			service.setAction("com.zenvedex.service.uploadloc");
			service.setPackage(getPackageName());
			int locNum = dbHelper.getOrderNum(orderCenterBean.getId());
			if (locNum > 1) {
				Toast.makeText(OrderClearingActivity_old.this, "目前还有" + locNum + "个坐标点等待上传,请返回重试", Toast.LENGTH_SHORT).show();
				startService(service);
			} else {
				stopService(service);
				dbHelper.deleteAll();
				// 进行订单完成接口
				orderComplete();
			}
		} else {
			Toast.makeText(OrderClearingActivity_old.this, "获取数据失败,返回重新结算", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handles push messages as JSON. "driverSettleAccountWX" reloads the order, so
	 * checkOrderStatus can show the settled dialog. "OrderCancel" reloads only when its driver and
	 * order ids match this screen, and "OrderRemove" is ignored.
	 */
	@Override
	public void OnReceived(String message) {
		Log.d(TAG, "OnReceived()" + message);
		if (!StringUtil.isBlank(message)) {
			JSONObject jo = null;
			try {
				jo = JSON.parseObject(message);
			} catch (Exception e) {
			}
			if (jo != null) {
				String type = jo.getString("type");
				if (type.equals("driverSettleAccountWX")) {
					getOrderInfoService();
				} else if (type.equals("OrderCancel")) {// 取消
					String order_id = jo.getString("order_id");
					String driver_id = jo.getString("driver_id");
					// The local driver_id and order_id shadow the fields, so the fields are read
					// through this.
					if (driver_id.equals(this.driver_id) && order_id.equals(this.order_id)) {
						getOrderInfoService();
					}
				} else if (type.equals("OrderRemove")) {// 转单
				}
			}
		}
	}

	/**
	 * Lists the coupon copies plus one trailing row of view type 1 that removes the coupon; item
	 * ids are positions.
	 */
	private class OCAdapter extends BaseAdapter {
		private Context context;
		private List<JSONObject> list;

		public OCAdapter(Context context, List<JSONObject> list) {
			this.context = context;
			// The list is copied, so changes to list_jo only appear once the popup sets a new
			// adapter.
			this.list = new ArrayList<JSONObject>(list);
		}

		@Override
		public int getCount() {
			return list.size() + 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position == list.size() ? 1 : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates the coupon or bottom layout by position and keeps the holder in the view's
			// tag; a reused view's holder is read from that tag, and a cast error is reported
			// through CrashHandler.
			ViewHolder viewHolder = null;
			ViewHolderBottom viewHolderBottom = null;
			if (convertView == null) {
				if (position != list.size()) {
					viewHolder = new ViewHolder();
					convertView = View.inflate(context, R.layout.orderclear_listview_item, null);
					viewHolder.line = convertView.findViewById(R.id.orderclear_list_top);
					viewHolder.text = (TextView) convertView.findViewById(R.id.orderclear_listview_text);
					viewHolder.discount = (TextView) convertView.findViewById(R.id.orderclear_discount);
					convertView.setTag(viewHolder);
				} else {
					viewHolderBottom = new ViewHolderBottom();
					convertView = View.inflate(context, R.layout.orderclear_item_nouse, null);

					convertView.setTag(viewHolderBottom);

				}

			} else {

				try {
	
					if (position != list.size()) {
						viewHolder = (ViewHolder) convertView.getTag();
					} else {
						viewHolderBottom = (ViewHolderBottom) convertView.getTag();
	
					}
	
				} catch (Exception e) {
	
					CrashHandler.uncaughtException2Task("error", "Exception2Task", e.toString(), "", "", "", "");
	
				}
			}

			// Mode 2 shows the amount with getDecimalFormat(..., 1) and mode 1 with
			// getDecimalFormat(..., 0); the divider is made visible on the last coupon row.
			if (position != list.size()) {
				if (list.get(position).getInteger("mode") == 2) {
					viewHolder.text.setText(list.get(position).getString("name"));
					viewHolder.discount.setVisibility(View.VISIBLE);
					viewHolder.discount.setText(StringUtil.getDecimalFormat(Double.parseDouble(list.get(position).getString("deductible_amount")), 1));
				} else if (list.get(position).getInteger("mode") == 1) {
					viewHolder.discount.setVisibility(View.VISIBLE);
					viewHolder.text.setText(list.get(position).getString("name"));
					viewHolder.discount.setText(StringUtil.getDecimalFormat(Double.parseDouble(list.get(position).getString("deductible_amount")), 0));
				}
				if (position == list.size() - 1) {
					viewHolder.line.setVisibility(View.VISIBLE);
				}
			}

			return convertView;
		}

	}

	/**
	 * Holds the text views and the divider of a coupon row so that reused rows skip findViewById.
	 */
	static class ViewHolder {
		TextView text;
		TextView discount;
		View line;
	}

	static class ViewHolderBottom {
		TextView nouse;
	}

	/**
	 * Builds the extras for OrderClearSuccessActivity, then closes the earlier order screens and
	 * this one. vip is true only when balance payment is checked and the balance used is above 0.
	 * pay_way is 1 for cash, 2 for alipay and 3 otherwise; money is the need and driver_money
	 * comes from userBean.
	 */
	private void startOrderClearSuccessActivity() {
		String money = userBean.getMoney();
		Intent intent = new Intent(this, OrderClearSuccessActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("mobile", joCustomer.getString("mobile"));
		if (cb_vip.isChecked() && Double.parseDouble(strBalancePay) > 0) {
			bundle.putBoolean("vip", true);
		} else {
			bundle.putBoolean("vip", false);
		}
		if (cb_money.isChecked()) {
			bundle.putInt("pay_way", 1);
		} else if (cb_alipay.isChecked()) {
			bundle.putInt("pay_way", 2);
		} else {
			bundle.putInt("pay_way", 3);
		}
		bundle.putString("accept_time", joCustomer.getString("subcribe_time"));
		bundle.putString("money", strNeedPay);
		bundle.putString("driver_money", money);
		intent.putExtras(bundle);
		startActivity(intent);
		if (StartDriverActivity.instance != null) {
			StartDriverActivity.instance.finish();
		}
		if (Execution_Service_Process.instance != null) {
			Execution_Service_Process.instance.finish();
		}
		finish();
	}
}
