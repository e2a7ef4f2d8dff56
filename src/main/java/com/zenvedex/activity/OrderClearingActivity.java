/*
 * Settles a driver's finished order: it reads trip figures and usable coupons from the launching
 * intent, loads amount, order and customer data through chained HTTP calls, and splits the total
 * among a coupon, personal balance, group balance and one of cash, Alipay or WeChat. Blank or
 * index-1 service types start with orderAmountService, which calls getOrderInfoService, which
 * calls getCustomerInfoService, which runs setValues and then changeMoney, ending in
 * clickChangeMoney; index 2 to 4 types start at getOrderInfoService. Every amount lives in a
 * string field that is parsed again on each recalculation, so any change to a checkbox or coupon
 * must be followed by clickChangeMoney. Payment ends with orderComplete and then
 * orderClearingService, which posts the split, clears stored wait time and payment preferences and
 * closes the screen. Push messages and dialog callbacks can restart the order fetch or finish the
 * related process activities.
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
 * 描述: 订单结算界面
 * 
 * @Package com.zenvedex.activity
 * @ClassName: OrderClearingActivity
 */

public class OrderClearingActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		DialogSuccessActivtiy.OnDialogSuccessButtonClickListener,
		DialogLootIndentActivity.OnDialogLootIndentButtonClickListener, DialogTextActivity.MyDialoginterface,
		DemoIntentService.PushMessageListener {
	public static final String TAG = "OrderClearingActivity";

	/**
	 * Each money field is parsed with Double.parseDouble wherever it is used, so it must always
	 * hold a parsable number. The "0" defaults let clickChangeMoney run before any server data has
	 * arrived.
	 */
	private String strDistance = "0";
	private String strWaitTime = "00:00:00";
	private String strCustomerMoney = "0";
	private String strDeductible = "0";
	private String strTotalPay = "0";
	private String strServicePay = "0";
	private String strTipPay = "0";
	private String strNeedPay = "0";
	private String strTaxiFare = "0";
	/**
	 * An empty id means no coupon is applied; it is sent as couponsid with every payment and
	 * settlement request.
	 */
	private String strCouponId = "";
	private String strCouponPay = "0";
	private String strBalancePay = "0";
	private String strCashPay = "0";
	private String strAliPay = "0";
	private String strWeChatPay = "0";
	private String strDragonPay = "0";
	/**
	 * checkPay resets this to "0" on each attempt. A successful Alipay or WeChat charge replaces
	 * it with the returned trade number, which orderClearingService then passes to the server.
	 */
	private String out_trade_no = "";
	/**
	 * Set once a coupon is applied. The coupon label and the popup's dismiss listener read it to
	 * choose between showing the coupon amount and showing the count of usable coupons.
	 */
	private boolean isUsedConpon=false;

	/**
	 * Read only by startOrderClearSuccessActivity, which passes its money value as the
	 * driver_money extra.
	 */
	private UserBean userBean;

	/**
	 * These arrays run in parallel: index i of mItems is the spinner label, mIDItems the coupon id
	 * and mMoneyItems its amount. initSpinner fills one placeholder entry in each when mItems is
	 * empty.
	 */
	private String[] mItems;
	private String[] mIDItems;
	private String[] mMoneyItems;

	/**
	 * setListeners makes these boxes non-clickable, so taps land on their row layouts, and onClick
	 * applies the exclusion rules before recalculating.
	 */
	CheckBox cb_coupons;
	CheckBox cb_vip;
	CheckBox cb_ec;
	CheckBox cb_dragon;
	CheckBox cb_money;
	CheckBox cb_alipay;
	CheckBox cb_wx;
	private CheckBox cb_group_vip;

	LinearLayout ll_alipay;
	LinearLayout ll_vip;
	LinearLayout ll_coupons;
	LinearLayout ll_money;
	LinearLayout ll_wx;
	LinearLayout ll_vip_main;
	LinearLayout ll_dragon;
	LinearLayout ll_ec_layout;
	LinearLayout ll_ec_parent;
	private LinearLayout ll_group_main;

	RelativeLayout iv_back;

	TextView tv_wait_time;
	TextView tv_mileage;
	TextView tv_customermoney;
	TextView tv_customerdeductiblemoney;
	TextView tv_totalpay;
	TextView tv_needpay;
	private TextView orderclear_num;
	private TextView tv_group_customerdeductiblemoney;

	Button btn_pay;

	Spinner sp_coupons;

	PopupWindow popupWindow;

	View popupwindow_view;

	/**
	 * The "time" file stores per-order wait-time keys suffixed with order_id. The "Pay" file is
	 * cleared entirely after a successful settlement.
	 */
	SharedPreferences sp;
	SharedPreferences.Editor ed;
	SharedPreferences sp1;
	SharedPreferences.Editor ed1;

	/**
	 * Confirm uses the helper to count location points still stored for the order, and deletes
	 * them all before completing.
	 */
	private LocDBHelper dbHelper;

	/**
	 * onActivityResult uses these scanner request codes: 1 sends the scanned code to alipayf2fpay
	 * and 11 sends it to sendWechatMicroPay.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private static final int SCANNIN_GREQUEST_CODE_WX = 11;

	DialogTextActivity dialogtext1;

	/**
	 * These are raw intent values. str_pay_mile is shown as the first total and is also compared
	 * with each coupon's rule_amount.
	 */
	String str_mile;
	String str_pay_mile;
	String str_waittime;

	/**
	 * servicetype is the raw intent value and is mapped through Enum_ServiceType.getIndex before
	 * onResume and the requests use it. customer_id may be replaced by the order's own customer id
	 * in getCustomerInfoService.
	 */
	String servicetype = "";
	String order_id = "";
	String customer_id = "";
	String driver_id = "";
	/**
	 * Holds the JSON array text of the customer's coupons. An empty string means there are none
	 * and also stops the coupon popup from opening.
	 */
	private String discount_result = "";
	/**
	 * Holds the coupons that passed the filter in getIntentInfo. The first is applied
	 * automatically, and the popup lists them all.
	 */
	private List<JSONObject> list_jo;
	private ListView orderclear_listview;
	/**
	 * Lets changeMoney pre-select payment boxes only once, the first time order and customer data
	 * are both present, so later recalculations keep the driver's choices.
	 */
	private boolean isFirstChecked = true;
	/**
	 * Set by any failed fetch. While it is true, the pay button only shows a retry toast instead
	 * of calling checkPay.
	 */
	private boolean getMessageFaile = false;

	/**
	 * Filled by getOrderInfoService. Status checks, the taxi fare, pay-mode rules and every
	 * payment request depend on it.
	 */
	OrderCenterBean orderCenterBean = null;
	List<OrderCenterBean> orderCenterBeans = null;
	/**
	 * joCustomer is the first element of the customer response's data array. joOrderAmount is the
	 * data object from the amount calculation.
	 */
	JSONObject joCustomer = null;
	JSONObject joLocation = null;
	JSONObject joOrderAmount = null;

	// 弹出对话框
	DialogNoTextActivity notext1 = null;
	/**
	 * notext1 is the shared loading dialog for data fetches and completion. notext2 is rebuilt for
	 * each payment or query call.
	 */
	DialogNoTextActivity notext2 = null;
	// 订单结算成功弹出框
	DialogSuccessActivtiy dialogsuccess = null;
	// 订单失败弹出框
	DialogLootIndentActivity dialogfailure = null;

	// 扫码得到的付款码
	String auth_code = "";

	/**
	 * "1" means the customer did not allow balance deduction. The default blocks balance use until
	 * changeMoney copies the order's own value in.
	 */
	private String whetherToPay = "1";
	/**
	 * isGroupPay is sent as isgrouppay and flips between "1" and "0" with the group box.
	 * GroupPayMoney is the group balance text used in the deduction math.
	 */
	private String isGroupPay = "0";
	private String GroupPayMoney = "0.00";
	/**
	 * groupid above 0 reveals the group row. groupmoney must reach the total before the group box
	 * can be checked.
	 */
	private int groupid = 0;
	private double groupmoney = 0;

	/**
	 * setViews must run before setListeners and getIntentInfo, because both touch the view fields.
	 * The push listener is registered last and removed in onDestroy.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderclearing);

		setViews();
		setListeners();
		
		this.sp = getSharedPreferences("time", 0);
		this.ed = sp.edit();
		this.sp1 = getSharedPreferences("Pay", 0);
		this.ed1 = sp1.edit();
		this.dbHelper = LocDBHelper.getInstance(this);

		getIntentInfo();
		driver_id = SharedPrefUtil.getLoginBean(this).getDriverId();

		notext1 = new DialogNoTextActivity(this, "");
		dialogsuccess = new DialogSuccessActivtiy(this, "结算成功");
		dialogsuccess.setOnDialogSuccessButtonClickListener(this);
		dialogfailure = new DialogLootIndentActivity(this, "订单已取消");
		dialogfailure.setOnDialogLootIndentButtonClickListener(this);
		dialogtext1 = new DialogTextActivity(this, "确认收取");
		// The dialog interface is registered statically, so Confirm and Cancel go to whichever
		// activity registered last; checkPay registers again whenever it rebuilds the dialog.
		DialogTextActivity.setMyDialoginterface(this);
		
		DemoIntentService.setOnReceivedMessageListener(this);
	}

	/**
	 * Reads the trip figures, filters the coupons and applies the first usable one. All of it is
	 * skipped when the intent has no extras.
	 */
	@SuppressLint("NewApi")
	private void getIntentInfo() {
		if (this.getIntent() != null && this.getIntent().getExtras() != null) {
			servicetype = this.getIntent().getExtras().getString("servicetype", "");
			order_id = this.getIntent().getExtras().getString("order_id", "");
			customer_id = this.getIntent().getExtras().getString("customer_id", "");
			str_mile = this.getIntent().getExtras().getString("str_mile", "");
			str_pay_mile = this.getIntent().getExtras().getString("str_pay_mile", "");
			str_waittime = this.getIntent().getExtras().getString("str_waittime", "");

			// 客户未选择余额抵扣时禁用余额支付
			if (this.getIntent().getExtras().getString("whethertopay", "0").equals("1")) {
				// Disabling ll_vip as well as the boxes stops that row from taking clicks, so
				// balance cannot be switched back on from the UI.
				this.cb_vip.setChecked(false);
				this.cb_vip.setEnabled(false);
				this.ll_vip.setEnabled(false);
				this.cb_group_vip.setChecked(false);
				this.cb_group_vip.setEnabled(false);
			}
			String str_tip = this.getIntent().getExtras().getString("str_tip", "");
			String str_pay_fee = this.getIntent().getExtras().getString("str_pay_fee", "");

			// 筛选可用优惠券
			discount_result = this.getIntent().getExtras().getString("discount_result");
			JSONArray ja = JSON.parseArray(discount_result);
			list_jo = new ArrayList<JSONObject>();
			int mode;
			// A coupon whose type contains a comma applies to every service type. Otherwise its
			// type must equal servicetype, and only "1" and "2" are matched. Mode 1 coupons also
			// need str_pay_mile to be at least rule_amount, while other modes are always kept.
			// Example: type "1", mode 1, rule_amount 50 and servicetype "1" are skipped when
			// str_pay_mile is "42" and kept when it is "60".
			if (!discount_result.equals("")) {
				for (int i = 0; i < ja.size(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					double rule_amount = jo.getDoubleValue("rule_amount");
					mode = jo.getIntValue("mode");

					if (jo.getString("type").indexOf(",") >= 0) {
						if (mode == 1) {
							if (Double.parseDouble(this.str_pay_mile) >= rule_amount)
								this.list_jo.add(jo);
						} else {
							this.list_jo.add(jo);
						}
					} else if (this.servicetype.equals("1")) {
						if (jo.getString("type").equals("1")) {
							if (mode == 1) {
								if (Double.parseDouble(this.str_pay_mile) >= rule_amount)
									list_jo.add(jo);
							} else {
								list_jo.add(jo);
							}
						}
					} else if (this.servicetype.equals("2")) {
						if (jo.getString("type").equals("2")) {
							if (mode == 1) {
								if (Double.parseDouble(this.str_pay_mile) >= rule_amount)
									list_jo.add(jo);
							} else {
								list_jo.add(jo);
							}
						}
					}

				}
			}

			// The first filtered coupon is applied. Mode 1 takes deductible_amount as a fixed
			// amount. Mode 2 multiplies the total by deductible_amount/100, where the total is tip
			// plus pay_fee formatted by StringUtil.getDecimalFormat(…, 0). Example: tip 5 and fee
			// 95 give a total of 100, and deductible_amount 80 in mode 2 gives strCouponPay
			// "80.0".
			if (this.list_jo.size() > 0) {
				JSONObject jo = this.list_jo.get(0);
				mode = jo.getInteger("mode");
				int couponId = jo.getInteger("ccid");
				this.strCouponId = couponId + "";
				double tip = Double.parseDouble(str_tip);
				double pay_fee = Double.parseDouble(str_pay_fee);
				this.strTotalPay = StringUtil.getDecimalFormat(tip + pay_fee, 0);
				if (mode == 1) {
					double totalPrice = Double.parseDouble(this.strTotalPay);
					double discount = jo.getDouble("deductible_amount");
					this.strCouponPay = discount + "";
				} else if (mode == 2) {
					double money = Double.parseDouble(this.strTotalPay);
					money *= (jo.getDouble("deductible_amount") / 100);
					this.strCouponPay = money + "";
				}
				this.isUsedConpon=true;
				this.orderclear_num.setText(StringUtil.getDecimalFormat(Double.parseDouble(strCouponPay), 2));
				this.cb_ec.setChecked(true);
			} else {
				this.orderclear_num.setText("0张可用 >");
				this.cb_ec.setChecked(false);
			}

			// A blank wait time or "0" shows a zero clock instead of the raw value.
			if (StringUtil.isBlank(str_waittime) || str_waittime.equals("0"))
				this.tv_wait_time.setText("00:00:00");
			else
				this.tv_wait_time.setText(str_waittime);
			if (StringUtil.isBlank(str_mile))
				this.tv_mileage.setText("0");
			else
				this.tv_mileage.setText(str_mile);
			// This early total comes from the intent and is replaced once setValues and
			// changeMoney run with server data.
			this.tv_totalpay.setText(str_pay_mile);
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

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including the return from the scanner, so the data is fetched
		// again each time. Index 2 to 4 service types go straight to the order info. Blank or
		// index-1 types start with the amount calculation, which chains to the order info. Any
		// other index fetches nothing.
		if (!StringUtil.isBlank(this.servicetype) && (Enum_ServiceType.getIndex(this.servicetype).equals("2") || Enum_ServiceType.getIndex(this.servicetype).equals("3") ||Enum_ServiceType.getIndex(this.servicetype).equals("4") )) {
			this.getOrderInfoService();
		}
		if (StringUtil.isBlank(this.servicetype) || Enum_ServiceType.getIndex(this.servicetype).equals("1")) {
			this.orderAmountService();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Every dialog and the popup is dismissed so that none outlives the activity window. The
		// static push listener is cleared so no message reaches a destroyed activity.
		if (notext1 != null)
			notext1.dismiss();
		if (notext2 != null)
			notext2.dismiss();
		if (this.dialogsuccess != null)
			this.dialogsuccess.dismiss();
		if (this.dialogfailure != null)
			this.dialogfailure.dismiss();
		if (this.dialogtext1 != null)
			this.dialogtext1.dismiss();
		if (popupWindow != null)
			popupWindow.dismiss();
		DemoIntentService.setOnReceivedMessageListener(null);
		super.onDestroy();
	}

	// 按钮实例化
	private void setViews() {
		// Only looks up views. grouppay_line is declared further down in the class, next to
		// orderComplete.
		this.iv_back = (RelativeLayout) findViewById(R.id.iv_back);
		this.orderclear_num = (TextView) findViewById(R.id.orderclear_num);
		ll_vip_main = (LinearLayout) findViewById(R.id.ll_vip_main);
		this.ll_vip = (LinearLayout) findViewById(R.id.ll_vip);
		this.ll_coupons = (LinearLayout) findViewById(R.id.ll_coupons);
		this.ll_money = (LinearLayout) findViewById(R.id.ll_money);
		this.ll_alipay = (LinearLayout) findViewById(R.id.ll_alipay);
		this.ll_wx = (LinearLayout) findViewById(R.id.ll_wx);
		this.ll_dragon = (LinearLayout) findViewById(R.id.ll_dragon);
		this.tv_wait_time = (TextView) findViewById(R.id.tv_wait_time);
		this.tv_mileage = (TextView) findViewById(R.id.tv_mileage);
		this.cb_vip = (CheckBox) findViewById(R.id.cb_vip);
		this.cb_coupons = (CheckBox) findViewById(R.id.cb_coupons);
		this.cb_ec = (CheckBox) findViewById(R.id.cb_ec);
		this.cb_dragon = (CheckBox) findViewById(R.id.cb_dragon);
		this.tv_customermoney = (TextView) findViewById(R.id.tv_customermoney);
		this.tv_customerdeductiblemoney = (TextView) findViewById(R.id.tv_customerdeductiblemoney);
		this.sp_coupons = (Spinner) findViewById(R.id.sp_coupons);
		this.cb_money = (CheckBox) findViewById(R.id.cb_money);
		this.cb_alipay = (CheckBox) findViewById(R.id.cb_alipay);
		this.cb_wx = (CheckBox) findViewById(R.id.cb_wx);
		this.tv_totalpay = (TextView) findViewById(R.id.tv_totalpay);
		this.tv_needpay = (TextView) findViewById(R.id.tv_needpay);
		this.btn_pay = (Button) findViewById(R.id.btn_pay);
		this.ll_ec_layout = (LinearLayout) findViewById(R.id.ll_ec_layout);
		this.ll_ec_parent = (LinearLayout) findViewById(R.id.ll_ec_parent);
		this.ll_group_main = (LinearLayout) findViewById(R.id.ll_group_main);
		this.cb_group_vip = (CheckBox) findViewById(R.id.cb_group_vip);
		this.tv_group_customerdeductiblemoney = (TextView) findViewById(R.id.tv_group_customerdeductiblemoney);
		this.grouppay_line = findViewById(R.id.grouppay_line);	
		
		this.initSpinner();
	}

	/**
	 * Builds the spinner from the parallel coupon arrays. A placeholder entry keeps the adapter
	 * from being empty.
	 */
	private void initSpinner() {
		if (this.mItems == null || this.mItems.length <= 0) {
			this.mItems = new String[] { "暂无" };
			this.mIDItems = new String[] { "" };
			this.mMoneyItems = new String[] { "0" };
		}
		this.sp_coupons = (Spinner) findViewById(R.id.sp_coupons);
		ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, this.mItems);
		this.sp_coupons.setAdapter(_Adapter);

		// 事件监听
		this.sp_coupons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (view != null) {
					// 选择框改变颜色
					TextView v1 = (TextView) view;
					if (v1 != null) {
						v1.setTextColor(Color.BLACK);
					}
				}
				// ArrayAdapter uses the position as the item id, so the cast id indexes the same
				// entry in mIDItems and mMoneyItems as the label selected in mItems.
				strCouponId = mIDItems[(int) sp_coupons.getSelectedItemId()];
				strCouponPay = mMoneyItems[(int) sp_coupons.getSelectedItemId()];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Only the coupon amount is reset here; strCouponId keeps its last value.
				strCouponPay = "0";
			}

		});
	}

	// 按钮监听
	private void setListeners() {
		// Boxes are made non-clickable and their rows get the click listener, so every toggle goes
		// through onClick. cb_ec is also disabled and changes only through code.
		this.cb_vip.setClickable(false);
		this.cb_coupons.setClickable(false);
		this.cb_ec.setOnClickListener(this);
		this.cb_ec.setEnabled(false);
		this.cb_ec.setClickable(false);
		this.cb_money.setClickable(false);
		this.cb_alipay.setClickable(false);
		this.cb_wx.setClickable(false);
		this.cb_group_vip.setClickable(false);
		this.cb_dragon.setClickable(false);

		this.ll_vip.setOnClickListener(this);
		this.ll_coupons.setOnClickListener(this);
		this.ll_money.setOnClickListener(this);
		this.ll_alipay.setOnClickListener(this);
		this.ll_wx.setOnClickListener(this);
		this.ll_ec_layout.setOnClickListener(this);
		this.ll_dragon.setOnClickListener(this);

		this.iv_back.setOnClickListener(this);
		this.btn_pay.setOnClickListener(this);
		this.ll_group_main.setOnClickListener(this);
	}

	// 对所有数值进行赋值
	private void setValues() {
		// Each source that is present overwrites the wait time, mileage and total, in the order
		// joLocation, joOrderAmount, orderCenterBean, so a later source wins. The total here is
		// tip plus service fee only; changeMoney adds the taxi fare afterwards.
		if (this.joLocation != null) {

			// 等待时间	
			if(!StringUtil.isBlank(this.joLocation.getString("driver_time"))){
				long dur=Long.parseLong(this.joLocation.getString("driver_time"));
				this.tv_wait_time.setText(StringUtil.formatDuring(dur));
			}else{
				this.tv_wait_time.setText("00:00:00");
			}
			if (!StringUtil.isBlank(this.joLocation.getString("dis")))
				this.tv_mileage.setText(StringUtil.getDecimalFormat(Double.parseDouble(this.joLocation.getString("dis")), 1));
			if (!StringUtil.isBlank(this.joLocation.getString("pay_fee")))
				this.strServicePay = this.joLocation.getString("pay_fee");
			double tip = Double.parseDouble(this.strTipPay);
			double pay_fee = Double.parseDouble(this.strServicePay);
			// Example: strTipPay "5" and pay_fee "95" give a total of 100.
			this.strTotalPay = StringUtil.getDecimalFormat(tip + pay_fee, 0);
			this.tv_totalpay.setText(StringUtil.getDecimalFormat(tip + pay_fee, 0));
			
		}
		// The amount response supplies customer_late_time for the wait clock and tip_min as the
		// tip. A late time of "0" shows a zero clock.
		if (this.joOrderAmount != null) {

			// 等待时间
			if(!StringUtil.isBlank(this.joOrderAmount.getString("customer_late_time")) && !this.joOrderAmount.getString("customer_late_time").equals("0")  ){
				long dur=Long.parseLong(this.joOrderAmount.getString("customer_late_time"));
				this.tv_wait_time.setText(StringUtil.formatDuring(dur));
			}else{
				this.tv_wait_time.setText("00:00:00");
			}

			// 公里数
			if (!StringUtil.isBlank(this.joOrderAmount.getString("mileage")))
				this.tv_mileage.setText(StringUtil.getDecimalFormat(Double.parseDouble(this.joOrderAmount.getString("mileage")), 1));
			else
				this.tv_mileage.setText("0");

			// 小费
			if (!StringUtil.isBlank(this.joOrderAmount.getString("tip_min")))
				this.strTipPay = this.joOrderAmount.getString("tip_min");
			// 服务费
			if (!StringUtil.isBlank(this.joOrderAmount.getString("pay_fee")))
				this.strServicePay = this.joOrderAmount.getString("pay_fee");
			// 总费用
			double tip = Double.parseDouble(this.strTipPay);
			double pay_fee = Double.parseDouble(this.strServicePay);
			this.strTotalPay = StringUtil.getDecimalFormat(tip + pay_fee, 0);
			this.tv_totalpay.setText(StringUtil.getDecimalFormat(tip + pay_fee, 0));
		}

		// The order bean's tip and pay_fee replace any earlier values, so they decide the total
		// that changeMoney then extends.
		if (orderCenterBean != null) {
			
			// 等待时间
			if(!StringUtil.isBlank(this.orderCenterBean.getCustomer_late_time()) && !this.orderCenterBean.getCustomer_late_time().equals("0")  ){
				long dur=Long.parseLong(this.orderCenterBean.getCustomer_late_time());
				this.tv_wait_time.setText(StringUtil.formatDuring(dur));
			}else{
				this.tv_wait_time.setText("00:00:00");
			}
			// 公里数
			if (!StringUtil.isBlank(this.orderCenterBean.getMileage()))
				this.tv_mileage.setText(StringUtil.getDecimalFormat(Double.parseDouble(this.orderCenterBean.getMileage()), 1));
			else
				this.tv_mileage.setText("0");
			// 小费
			if (!StringUtil.isBlank(this.orderCenterBean.getTip()))
				this.strTipPay = this.orderCenterBean.getTip();
			// 服务费
			if (!StringUtil.isBlank(this.orderCenterBean.getPay_fee()))
				this.strServicePay = this.orderCenterBean.getPay_fee();

			// 总费用
			double tip = Double.parseDouble(this.strTipPay);
			double pay_fee = Double.parseDouble(this.strServicePay);
			this.strTotalPay = StringUtil.getDecimalFormat(tip + pay_fee, 0);
			this.tv_totalpay.setText(StringUtil.getDecimalFormat(tip + pay_fee, 0));
		}

		// The balance label is refreshed from joCustomer only when the money field is present.
		if (this.joCustomer != null) {
			// 账户余额
			if (!StringUtil.isBlank(this.joCustomer.getString("money")))
				this.tv_customermoney.setText(StringUtil.getDecimalFormat((Double.parseDouble(this.joCustomer.getString("money"))), 0));

		}
	}

	// 获取支付资金、并更改页面对应数值
	private void changeMoney() {
		// Recomputes the total, sets whetherToPay from the order, pre-selects payment boxes once,
		// locks balance for order-from index 5, and then always calls clickChangeMoney to
		// redistribute the amounts.
		if (this.joLocation != null) {
			// 服务费
			if (!StringUtil.isBlank(this.joLocation.getString("pay_fee")))
				this.strServicePay = this.joLocation.getString("pay_fee");
			// 总费用
			double tip = Double.parseDouble(this.strTipPay);
			double pay_fee = Double.parseDouble(this.strServicePay);
			this.strTotalPay = StringUtil.getDecimalFormat(tip + pay_fee, 2);
		}

		if (this.orderCenterBean != null) {
			// 订单来源为5时不允许使用余额抵扣
			if (Enum_OrderStatus.getIndex(this.orderCenterBean.getOrder_from()).equals("5")){
				// Orders whose Enum_OrderStatus index for order_from is 5 lose both balance
				// options. The same lock is applied again after pre-selection because
				// pre-selection can enable and check cb_vip.
				this.cb_vip.setChecked(false);
				this.cb_vip.setClickable(false);
				this.cb_vip.setEnabled(false);
				this.ll_vip.setEnabled(false);
				this.cb_group_vip.setChecked(false);	
				this.cb_group_vip.setEnabled(false);
			}
			// 小费
			if (!StringUtil.isBlank(this.orderCenterBean.getTip()))
				this.strTipPay = this.orderCenterBean.getTip();
			// 服务费
			if (!StringUtil.isBlank(this.orderCenterBean.getPay_fee()))
				this.strServicePay = this.orderCenterBean.getPay_fee();
			// 出租车费
			if (!StringUtil.isBlank(this.orderCenterBean.getTaxifare()))
				this.strTaxiFare = this.orderCenterBean.getTaxifare();
			// 总费用
			double tip = Double.parseDouble(this.strTipPay);
			double pay_fee = Double.parseDouble(this.strServicePay);
			double taxifare = Double.parseDouble(this.strTaxiFare);
			// Example: tip "5", pay_fee "95" and taxifare "20" give a total of 120, formatted at
			// scale 2.
			this.strTotalPay = StringUtil.getDecimalFormat(tip + pay_fee + taxifare, 2);
			this.tv_totalpay.setText(StringUtil.getDecimalFormat(tip + pay_fee + taxifare, 2));

			// 自动勾选账户对应的选择资金
			whetherToPay = this.orderCenterBean.getWhethertopay();
			// 仅在首次取得客户信息时自动勾选
			if (this.isFirstChecked) {
				// Pre-selection waits for customer data, and isFirstChecked is cleared only when
				// that data is present. This lets a later call with customer data still run it.
				if (this.joCustomer != null) {
					this.isFirstChecked = false;
					String money = this.joCustomer.getString("money");
					groupid = this.joCustomer.getIntValue("groupid");
					groupmoney = this.joCustomer.getDoubleValue("groupmoney");
					if (money == null)
						money = "0.00";
					// Example with whetherToPay "0" and a total of 120: groupmoney 150 checks only
					// the group box. With groupmoney 100, the personal balance decides: money 200
					// means balance only, money 50 means balance plus cash, and money 0 means cash
					// only. A negative money value matches no branch and leaves the boxes
					// unchanged.
					if (groupid > 0) { // 集团勾选
						this.ll_group_main.setVisibility(View.VISIBLE);
						this.grouppay_line.setVisibility(View.VISIBLE);
						if (whetherToPay.equals("0")) {
							if (groupmoney >= Double.parseDouble(strTotalPay)) {
								isGroupPay = "1";
								// 账户资金足够抵扣全部金额设置
								cb_vip.setChecked(false);
								cb_group_vip.setChecked(true);
								cb_group_vip.setEnabled(true);
								cb_money.setChecked(false);
								cb_wx.setChecked(false);
								cb_alipay.setChecked(false);
							} else { // 集团账户不足使用个人账户余额
								cb_group_vip.setChecked(false);
								cb_group_vip.setEnabled(false);
								if (Double.parseDouble(money) >= Double.parseDouble(strTotalPay)) {
									// 账户资金足够抵扣全部金额设置
									cb_vip.setEnabled(true);
									cb_vip.setChecked(true);
									cb_money.setChecked(false);
									cb_wx.setChecked(false);
									cb_alipay.setChecked(false);
								} else if (Double.parseDouble(money) < Double.parseDouble(strTotalPay) && Double.parseDouble(money) > 0) {
									// 账户余额不足以抵扣总金额显示
									cb_vip.setEnabled(true);
									cb_vip.setChecked(true);
									cb_money.setChecked(true);
									cb_wx.setChecked(false);
									cb_alipay.setChecked(false);
								} else if (Double.parseDouble(money) == 0) {
									// 账户余额为0时显示
									cb_vip.setEnabled(false);
									cb_vip.setChecked(false);
									cb_money.setChecked(true);
									cb_wx.setChecked(false);
									cb_alipay.setChecked(false);
								}
							}
						} else { // 不可抵扣
							// When deduction is not allowed, both balance boxes are locked and
							// cash is chosen.
							cb_group_vip.setChecked(false);
							cb_vip.setChecked(false);
							cb_group_vip.setEnabled(false);
							cb_vip.setEnabled(false);
							cb_money.setChecked(true);
							cb_wx.setChecked(false);
							cb_alipay.setChecked(false);
						}
					} else { // 个人勾选
						// For a customer with no group, the boxes change only when whetherToPay is
						// "0"; otherwise they keep their current state.
						cb_group_vip.setChecked(false);
						if (whetherToPay.equals("0")) {
							if (Double.parseDouble(money) == 0) {
								// 账户无金额情况
								cb_vip.setChecked(false);
								cb_money.setChecked(true);
								cb_wx.setChecked(false);
								cb_alipay.setChecked(false);
							} else if (Double.parseDouble(money) >= Double.parseDouble(strTotalPay)) {
								// 账户资金足够抵扣全部金额设置
								cb_vip.setChecked(true);
								cb_money.setChecked(false);
								cb_wx.setChecked(false);
								cb_alipay.setChecked(false);
							} else if (Double.parseDouble(money) < Double.parseDouble(strTotalPay)) {
								// 账户余额不足以抵扣总金额显示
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
		// 订单来源为5时不允许使用余额抵扣
		if (this.orderCenterBean != null && Enum_OrderStatus.getIndex(this.orderCenterBean.getOrder_from()).equals("5")){
			// This repeats the order-from index-5 lock after pre-selection, so the lock holds
			// whatever the branches above checked.
			this.cb_vip.setChecked(false);
			this.cb_vip.setClickable(false);
			this.cb_vip.setEnabled(false);
			this.ll_vip.setEnabled(false);
			this.cb_group_vip.setChecked(false);	
			this.cb_group_vip.setEnabled(false);
		}
		this.clickChangeMoney();
	}

	// 点击不同资金使用按钮更改金额显示数值
	private void clickChangeMoney() {
		// Derives the balance deduction and the remaining amount from the current box states and
		// the coupon amount, then writes the labels and the button text. It does nothing when
		// orderCenterBean is null.
		if (this.joCustomer != null) {
			// 账户余额
			if (!StringUtil.isBlank(this.joCustomer.getString("money")))
				this.strCustomerMoney = this.joCustomer.getString("money");
			// 集团账户余额
			if (!StringUtil.isBlank(this.joCustomer.getString("groupmoney")))
				this.GroupPayMoney = this.joCustomer.getString("groupmoney");
		}

		if (this.orderCenterBean != null) {
			// Pay mode "3" unchecks and disables both balance boxes on every recalculation, so no
			// later toggle can keep a deduction.
			if (this.orderCenterBean.getPay_mode().equals("3")) // 该支付模式不允许余额抵扣
			{
				this.cb_vip.setChecked(false);
				this.cb_vip.setEnabled(false);
				this.cb_group_vip.setChecked(false);
				this.cb_group_vip.setEnabled(false);
			}
			// 计算抵扣的金额
			if (this.cb_vip.isChecked()) {
				// When balance plus coupon covers the total, balance pays total minus coupon;
				// otherwise the whole balance is used. Example: total 120 and coupon 20 give 100
				// with money 200, and 50 with money 50.
				if (Double.parseDouble(this.strCustomerMoney)
						+ Double.parseDouble(this.strCouponPay) >= Double
						.parseDouble(this.strTotalPay))
					this.strBalancePay = (Double.parseDouble(this.strTotalPay) - Double
							.parseDouble(this.strCouponPay))
							+ "";
				else
					this.strBalancePay = this.strCustomerMoney;
			}
			// The group deduction is set only when group balance plus coupon covers the total;
			// otherwise strBalancePay is left as it was.
			if (this.cb_group_vip.isChecked()) {
				isGroupPay = "1";
				// 计算抵扣的金额
				if (Double.parseDouble(this.GroupPayMoney)
						+ Double.parseDouble(this.strCouponPay) >= Double
						.parseDouble(this.strTotalPay))
					this.strBalancePay = (Double.parseDouble(this.strTotalPay) - Double
							.parseDouble(this.strCouponPay)) + "";
			}else{
				isGroupPay = "0";
			}
			// With neither balance box checked the deduction is zero. A negative result, such as a
			// coupon of 130 on a total of 120, is also clamped to "0.00".
			if (!this.cb_vip.isChecked() && !this.cb_group_vip.isChecked())
				this.strBalancePay = "0.00";
			if (Double.parseDouble(this.strBalancePay) <= 0)
				this.strBalancePay = "0.00";
			// The deduction is shown on the row whose box is checked, and the other row is zeroed.
			if (this.cb_group_vip.isChecked()) {
				// 集团账户金额
				this.tv_group_customerdeductiblemoney.setText(StringUtil.getDecimalFormat(
						Double.parseDouble(this.strBalancePay), 2));
				this.tv_customerdeductiblemoney.setText("0.00");
			}
			if (this.cb_vip.isChecked()) {
				this.tv_group_customerdeductiblemoney.setText("0.00");

				this.tv_customerdeductiblemoney.setText(StringUtil.getDecimalFormat(
						Double.parseDouble(this.strBalancePay), 2));
			}
			// 计算剩余应支付的金额
			this.strCashPay = "0";
			this.strAliPay = "0";
			this.strWeChatPay = "0";

			// The remainder is total minus deduction minus coupon, clamped at zero. Example: 120 −
			// 50 − 20 = 50, and with a full balance 120 − 100 − 20 = 0.
			this.strNeedPay = (Double.parseDouble(this.strTotalPay)
					- Double.parseDouble(this.strBalancePay) - Double
					.parseDouble(this.strCouponPay)) + "";
			if (Double.parseDouble(this.strNeedPay) < 0)
				this.strNeedPay = "0.00";

			// The remainder goes to the checked method. If several boxes were checked, the last
			// test in this order (WeChat) would win; the row handlers keep them exclusive.
			if (this.cb_money.isChecked()) {
				this.strCashPay = this.strNeedPay;
				this.strAliPay = "0";
				this.strWeChatPay = "0";
			}
			if (this.cb_alipay.isChecked()) {
				this.strCashPay = "0";
				this.strAliPay = this.strNeedPay;
				this.strWeChatPay = "0";
			}
			if (this.cb_wx.isChecked()) {
				this.strCashPay = "0";
				this.strAliPay = "0";
				this.strWeChatPay = this.strNeedPay;
			}
			
			// Both values are stored back at scale 2, so the request parameters match what the
			// labels and button show.
			this.strTotalPay=StringUtil.getDecimalFormat(Double.parseDouble(this.strTotalPay), 2);
			this.tv_totalpay.setText(this.strTotalPay);
			this.strNeedPay=StringUtil.getDecimalFormat(Double.parseDouble(this.strNeedPay), 2);
			this.tv_needpay.setText(this.strNeedPay);
			this.btn_pay.setText("确认收取" + this.strNeedPay + "元");
		}
	}

	// 订单状态提示
	private void checkOrderStatus() {
		// Status indices 0 to 3 need no prompt. Index 4 with issettlement "1" shows the
		// already-settled dialog, and index 5 shows the cancelled dialog. Both dialog buttons
		// close this screen and the process screens.
		if (this.orderCenterBean != null) {
			String _status = Enum_OrderStatus.getIndex(this.orderCenterBean.getStatus());
			if (_status.equals("0") || _status.equals("1") || _status.equals("2") ||
					_status.equals("3")) {

			} else if (_status.equals("4")
					&& this.orderCenterBean.getIssettlement().equals("1")) {
				this.dialogsuccess = new DialogSuccessActivtiy(this, "订单已结算");
				this.dialogsuccess
						.setOnDialogSuccessButtonClickListener(OrderClearingActivity.this);
				this.dialogsuccess.show();
			} else if (_status.equals("5")) {
				this.dialogfailure = new DialogLootIndentActivity(this,"订单已取消");
				this.dialogfailure.setOnDialogLootIndentButtonClickListener(OrderClearingActivity.this);
				this.dialogfailure.show();
			}
		}
	}

	// 支付判断
	private void checkPay() {
		// When money is still owed, a method must be chosen. Cash opens the confirm dialog, Alipay
		// first queries the existing trade, and WeChat opens the scanner. With nothing owed,
		// because balance or coupon covers everything, the confirm dialog opens directly.
		out_trade_no = "0";
		if (Double.parseDouble(this.strNeedPay) > 0) {
			if (!this.cb_money.isChecked() && !this.cb_alipay.isChecked()
					&& !this.cb_wx.isChecked()) {
				Toast.makeText(this, "余额不足，请选择其他支付方式", Toast.LENGTH_SHORT).show();
			} else if (this.cb_money.isChecked()) {
				// If the dialog was cleared it is rebuilt, and the static interface is registered
				// again so Confirm reaches this activity.
				if (this.dialogtext1 == null) {
					this.dialogtext1 = new DialogTextActivity(this,"确认收取");
					DialogTextActivity
							.setMyDialoginterface(OrderClearingActivity.this);
				}
				this.dialogtext1.show();
			} else if (this.cb_alipay.isChecked()) { // 支付宝：先查询交易状态
				// Querying first means a trade the customer already paid completes without a
				// second scan; the scanner opens only when the query reports a non-waiting, unpaid
				// state.
				this.alipayf2fpayQuery();
			} else if (this.cb_wx.isChecked()) { // 微信扫码
				this.Capture(SCANNIN_GREQUEST_CODE_WX);
				Toast.makeText(this, "微信扫码支付", Toast.LENGTH_SHORT).show();
			}
		} else {
			if (this.dialogtext1 == null) {
				this.dialogtext1 = new DialogTextActivity(this,"确认收取");
				DialogTextActivity
						.setMyDialoginterface(OrderClearingActivity.this);
			}
			this.dialogtext1.show();
		}
	}

	// 客户信息服务
	private void getCustomerInfoService() {
		// The order's customer id replaces the intent value, so the balance looked up belongs to
		// the order's customer.
		if (this.orderCenterBean != null) {
			customer_id = this.orderCenterBean.getCustomer_id();
		}
		
		RequestParams params = new RequestParams();

		params.put("member_id", customer_id);
		
		// The customerinfo flag becomes true only when the status is "1" and customer data was
		// parsed. Any other result makes onFinish set getMessageFaile and show the retry toast.
		ZenveDexHelper.get("Customer/getCustomerInfo",params,new AsyncHttpResponseHandler() {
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
								// Parse errors are swallowed, and joCustomer keeps its previous
								// value when the data array is missing.
								jo = JSON.parseObject(result);
								JSONArray ja = JSON.parseArray(jo.getString("data"));
								joCustomer = ja.getJSONObject(0);
							} catch (Exception e) {
							}

							if (jo != null) {
								String msg = jo.getString("msg");
								if (jo.getString("status").equals("1")) {
									if (joCustomer != null) {
										customerinfo = true;
										// setValues runs first so that changeMoney's pre-selection
										// compares balances against the freshly loaded total.
										setValues();
										changeMoney();
									}
								} else {
									Toast.makeText(OrderClearingActivity.this,msg, Toast.LENGTH_LONG).show();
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
						Toast.makeText(OrderClearingActivity.this,errorMsg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (customerinfo == false) {
							getMessageFaile = true;
							Toast.makeText(OrderClearingActivity.this,"获取信息失败请返回重试", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	// 订单详情服务
	private void getOrderInfoService() {

		// A blank order id only shows a toast here; getMessageFaile is not set.
		if (StringUtil.isBlank(order_id)) {
			Toast.makeText(OrderClearingActivity.this, "订单信息无法获取",
					Toast.LENGTH_LONG).show();
		} else {

			RequestParams params = new RequestParams();
			params.put("order_id", order_id);

			 ZenveDexHelper.get("Corebusiness/getOrderInfo",params,new AsyncHttpResponseHandler() {
				boolean orderinfo = false;

				@Override
				public void onStart() {
					super.onStart();
					// The loading dialog is created lazily and is not shown while the activity is
					// finishing.
					if (notext1 == null) {
						notext1 = new DialogNoTextActivity(OrderClearingActivity.this);
					}

					if (!OrderClearingActivity.this.isFinishing()
							&& !notext1.isShowing()) {
						notext1.show();
					}
				}

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					Log.i(TAG, "获取订单详情所有字段：" + result);
					if (!OrderClearingActivity.this.isFinishing()) {
						if (notext1 != null) {
							notext1.dismiss();
						}
					}

					if (!StringUtil.isBlank(result)) {
						JSONObject jo = null;
						try {
							jo = JSON.parseObject(result);
							// The data object is bound to OrderCenterBean. A parse error leaves
							// any earlier bean in place.
							orderCenterBean = JSON.parseObject(jo.getString("data"),OrderCenterBean.class);
						} catch (Exception e) {
						}

						if (jo != null) {
							if (orderCenterBean != null) {
								if (jo.getString("status").equals("1")) {
									orderinfo = true;
									// The status check may show a settled or cancelled dialog, but
									// the customer fetch still runs after it.
									checkOrderStatus();
									getCustomerInfoService();
								}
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
					if (!OrderClearingActivity.this.isFinishing()) {
						if (notext1 != null) {
							notext1.dismiss();
						}
					}
					Toast.makeText(OrderClearingActivity.this,
							errorMsg, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					if (orderinfo == false) {
						getMessageFaile = true;
						Toast.makeText(OrderClearingActivity.this, "获取信息失败请返回",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The scanner returns its text under "result". Only RESULT_OK continues, and the code is
		// kept in auth_code for the payment request.
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				auth_code = bundle.getString("result");
				this.alipayf2fpay();
			}
			break;
		case SCANNIN_GREQUEST_CODE_WX:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				auth_code = bundle.getString("result");
				this.sendWechatMicroPay();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the QR scanner; the request code decides which payment call onActivityResult makes.
	 */
	private void Capture(int type) {
		Intent intent = new Intent();
		intent.setClass(this, MipcaActivityCapture.class);
		startActivityForResult(intent, type);
	}

	// 支付宝扫码支付
	private void alipayf2fpay() {
		// Charges the scanned Alipay code. A fresh progress dialog is built for each attempt.
		this.notext2 = new DialogNoTextActivity(this, "正在支付中...");
		if (!OrderClearingActivity.this.isFinishing() && !this.notext2.isShowing()) {
			this.notext2.show();
		}

		RequestParams params = new RequestParams();
		// The empty out_trade_no set here is replaced later by the field value under the same key,
		// once the order check passes.
		params.put("type", "3");
		params.put("out_trade_no", "");
		params.put("auth_code", auth_code);

		params.put("subject", "好叔叔订单支付");
		params.put("order_id", order_id);
		params.put("driver_id", driver_id);

		// Only total_amount switches. needpay and the other split fields below still carry the
		// computed values.
		if (ZenveDexHelper.BASE_URL.contains("203.0.113.10")
				|| ZenveDexHelper.BASE_URL.contains("192.168")) {
			params.put("total_amount", "0.01"); // 测试环境付款金额
		} else {
			params.put("total_amount", this.strNeedPay); // 实际付款金额
		}
		// Without order data nothing is sent; the amount chain is restarted so the driver can try
		// again.
		if (this.orderCenterBean == null) {
			Toast.makeText(this, "网络连接失败，换个姿势再试一次吧",
					Toast.LENGTH_SHORT).show();
			this.orderAmountService();
			return;
		}
		// 订单列表
		ArrayList<String> orderIdList = new ArrayList<String>();
		orderIdList.add(this.order_id);
		params.put("servicetype", Enum_ServiceType.getIndex(this.orderCenterBean.getServicetype()));
		params.put("order_ids", orderIdList);

		params.put("driver_id", driver_id);
		params.put("customer_id", customer_id);
		params.put("couponsid", this.strCouponId);
		params.put("coupons", this.strCouponPay);
		params.put("deductible", this.strBalancePay);
		params.put("cash", this.strCashPay);
		params.put("wxpay", this.strWeChatPay);
		params.put("alipay", this.strAliPay);
		params.put("allpay", this.strTotalPay);
		params.put("needpay", this.strNeedPay);
		params.put("out_trade_no", this.out_trade_no);
		params.put("isgrouppay", this.isGroupPay);
		
		// Success requires status "1" and code "10000". The returned data becomes out_trade_no
		// before completion. orderComplete only starts a request, so the pay button is enabled
		// again right away.
		ZenveDexHelper.get("Servicepersonnel/alipayf2fpay",params,new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String result) {
							
							super.onSuccess(result);
							Log.i(TAG, "支付：" + result);
							if (!OrderClearingActivity.this.isFinishing()) {
								if (notext2 != null)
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
								Toast.makeText(OrderClearingActivity.this, msg,Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onFailure(Throwable arg0, String errorMsg) {
							super.onFailure(arg0, errorMsg);
							Log.i(TAG, "onFailure()" + errorMsg);
							if (!OrderClearingActivity.this.isFinishing()) {
								if (notext2 != null)
									notext2.dismiss();
							}
							Toast.makeText(OrderClearingActivity.this,"连接服务器失败,请重试", Toast.LENGTH_LONG).show();
						}
					});
	}

	// 根据订单号查询支付宝交易状态
	private void alipayf2fpayQuery() {

		// Asks the server for the Alipay trade state of this order before any scan.
		this.notext2 = new DialogNoTextActivity(this, "支付查询中...");
		if (!OrderClearingActivity.this.isFinishing() && !this.notext2.isShowing()) {
			this.notext2.show();
		}

		RequestParams params = new RequestParams();

		params.put("out_trade_no", "");
		params.put("order_id", this.order_id);

		ZenveDexHelper.get("Servicepersonnel/alipayf2fpayQuery",params,new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String result) {
							
							super.onSuccess(result);
							Log.i(TAG, "支付查询：" + result);
							if (!OrderClearingActivity.this.isFinishing()) {
								if (notext2 != null)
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
										// A trade already reported as TRADE_SUCCESS completes the
										// order without scanning.
										if (jo.getString("code").equals("10000")
												&& jo.getString("tradestatus").equals("TRADE_SUCCESS")) {
											btn_pay.setEnabled(false);
											orderComplete();
											btn_pay.setEnabled(true);
											b = true;
										}
									} else {
										// 未在等待买家付款时重新扫码
										if (jo.getString("status").equals("0")
												&& !jo.getString("tradestatus").equals("WAIT_BUYER_PAY")) {
											// For status "0" and any trade state other than
											// WAIT_BUYER_PAY, including TRADE_CLOSED and
											// TRADE_FINISHED, the scanner opens again. While the
											// state is WAIT_BUYER_PAY only the message toast
											// appears.
											if (jo.getString("tradestatus").equals("TRADE_CLOSED")) {
												// 未付款交易超时关闭或支付完成后全额退款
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

							if (!b) {
								Toast.makeText(OrderClearingActivity.this, msg,Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onFailure(Throwable arg0, String errorMsg) {
							super.onFailure(arg0, errorMsg);
							Log.i(TAG, "onFailure()" + errorMsg);
							if (!OrderClearingActivity.this.isFinishing()) {
								if (notext2 != null)
									notext2.dismiss();
							}
							Toast.makeText(OrderClearingActivity.this,"连接服务器失败,请重试", Toast.LENGTH_LONG).show();
						}
					});
	}
	
	// 微信支付：提交扫得的付款码请求支付
	private void sendWechatMicroPay() {
		// Charges a scanned WeChat payment code, sending the same split fields as the Alipay
		// request.
		this.notext2 = new DialogNoTextActivity(this, "正在支付中...");
		if (!OrderClearingActivity.this.isFinishing() && !this.notext2.isShowing()) {
			this.notext2.show();
		}

		RequestParams params = new RequestParams();
		params.put("type", "4");
		params.put("order_id", this.order_id);
		params.put("customer_id", this.customer_id);
		params.put("mobile", this.orderCenterBean.getMobile()); 
		params.put("auth_code", auth_code);
		
		// 金额单位为分
		int total_fee=(int) Math.round(Double.parseDouble(this.strNeedPay) * 100);
		params.put("total_fee", total_fee+"");
		params.put("spbill_create_ip", NetUtil.getLocalIpAddress());
		// The later put replaces the total_fee set above, so a base URL matching either host
		// pattern charges 1 fen.
		if (ZenveDexHelper.BASE_URL.contains("203.0.113.10")
				|| ZenveDexHelper.BASE_URL.contains("192.168")) {
			params.put("total_fee", "1");
		} else {
			params.put("total_fee", total_fee+"");
		}
		
		if (this.orderCenterBean == null) {
			Toast.makeText(this, "网络连接失败，换个姿势再试一次吧",
					Toast.LENGTH_SHORT).show();
			this.orderAmountService();
			return;
		}
		// 订单列表
		ArrayList<String> orderIdList = new ArrayList<String>();
		orderIdList.add(this.order_id);
		params.put("servicetype", Enum_ServiceType.getIndex(this.orderCenterBean.getServicetype()));
		params.put("order_ids", orderIdList);
		params.put("driver_id", driver_id);
		params.put("customer_id", customer_id);
		params.put("couponsid", this.strCouponId);
		params.put("coupons", this.strCouponPay);
		params.put("deductible", this.strBalancePay);
		params.put("cash", this.strCashPay);
		params.put("wxpay", this.strWeChatPay);
		params.put("alipay", this.strAliPay);
		params.put("allpay", this.strTotalPay);
		params.put("needpay", this.strNeedPay);
		params.put("out_trade_no", this.out_trade_no);
		params.put("isgrouppay", isGroupPay);
		
		ZenveDexHelper.get("Corebusiness/sendWechatMicroPay",params,new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String result) {
							
							super.onSuccess(result);
							Log.i(TAG, "sendWechatMicroPay 支付：" + result);
							if (!OrderClearingActivity.this.isFinishing()) {
								if (notext2 != null)
									notext2.dismiss();
							}

							boolean b = false;
							String msg = "支付失败";
							if (!StringUtil.isBlank(result)) {
								JSONObject jo = null;
								JSONObject jo_data = null;
								try {
									jo = JSON.parseObject(result);
									jo_data= jo.getJSONObject("data");
								} catch (Exception e) {
								}

								if (jo != null) {
									msg = jo.getString("msg");
									// WeChat success requires only status "1"; the trade number is
									// read from data.out_trade_no before completion.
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
								Toast.makeText(OrderClearingActivity.this, msg,Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onFailure(Throwable arg0, String errorMsg) {
							super.onFailure(arg0, errorMsg);
							Log.i(TAG, "onFailure()" + errorMsg);
							if (!OrderClearingActivity.this.isFinishing()) {
								if (notext2 != null)
									notext2.dismiss();
							}
							Toast.makeText(OrderClearingActivity.this,"连接服务器失败,请重试", Toast.LENGTH_LONG).show();
						}
					});
	}

	// 微信支付：根据订单号查询交易状态
	private void sendWechatOrderQuery() {
		// Queries the WeChat trade. A trade_state of SUCCESS completes the order; any other result
		// shows the message and opens the WeChat scanner again.
		this.notext2 = new DialogNoTextActivity(this, "正在支付查询中...");
		if (!OrderClearingActivity.this.isFinishing() && !this.notext2.isShowing()) {
			this.notext2.show();
		}

		RequestParams params = new RequestParams();
		params.put("order_id", this.order_id);
		params.put("customer_id", this.customer_id);
		params.put("mobile", this.orderCenterBean.getMobile()); 
		
		ZenveDexHelper.get("Corebusiness/sendWechatOrderQuery",params,new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String result) {
						
							super.onSuccess(result);
							Log.i(TAG, "sendWechatOrderQuery 支付查询：" + result);
							if (!OrderClearingActivity.this.isFinishing()) {
								if (notext2 != null)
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
								Toast.makeText(OrderClearingActivity.this, msg,Toast.LENGTH_LONG).show();
								Capture(SCANNIN_GREQUEST_CODE_WX);
							}
						}

						@Override
						public void onFailure(Throwable arg0, String errorMsg) {
							super.onFailure(arg0, errorMsg);
							Log.i(TAG, "sendWechatOrderQuery onFailure()" + errorMsg);
							if (!OrderClearingActivity.this.isFinishing()) {
								if (notext2 != null)
									notext2.dismiss();
							}
							Toast.makeText(OrderClearingActivity.this,"连接服务器失败,请重试", Toast.LENGTH_LONG).show();
						}
					});
	}


	// 金额计算服务
	private void orderAmountService() {
		// Requests the computed amounts for the order. On success it chains to
		// getOrderInfoService, which in turn loads the customer. It also dismisses the cash
		// confirm dialog.
		RequestParams params = new RequestParams();
		params.put("servicetype", Enum_ServiceType.getIndex(this.servicetype));
		params.put("order_id", this.order_id);

		ZenveDexHelper.get("Corebusiness/orderAmountDJ",params,new AsyncHttpResponseHandler() {
					boolean orderamount = false;

					@Override
					public void onStart() {
						super.onStart();
						if (notext1 == null) {
							notext1 = new DialogNoTextActivity(OrderClearingActivity.this);
						}
						if (!OrderClearingActivity.this.isFinishing()
								&& !notext1.isShowing()) {
							notext1.show();
						}
					}

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						Log.i(TAG, "计算金额：" + result);

						if (!OrderClearingActivity.this.isFinishing()) {
							if (notext1 != null)
								notext1.dismiss();
						}
						if (!OrderClearingActivity.this.isFinishing()) {
							if (dialogtext1 != null)
								dialogtext1.dismiss();
						}

						if (!StringUtil.isBlank(result)) {
							JSONObject jo = null;
							try {
								jo = JSON.parseObject(result);
								// joOrderAmount is assigned as soon as parsing succeeds, before
								// the status check below.
								joOrderAmount = JSON.parseObject(jo
										.getString("data"));
							} catch (Exception e) {
							}

							if (jo != null) {
								if (joOrderAmount != null) {
									String msg = jo.getString("msg");
									if (jo.getString("status").equals("1")) {
										orderamount = true;
										// orderamount is set before the chained fetch, so a later
										// failure there does not trigger this handler's retry
										// toast.
										getOrderInfoService();
									} else {
										Toast.makeText(OrderClearingActivity.this,msg, Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(OrderClearingActivity.this,"连接服务器错误", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(OrderClearingActivity.this,"连接服务器错误", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						super.onFailure(arg0, errorMsg);
						Log.i(TAG, "onFailure()" + errorMsg);
						orderamount = false;
						getMessageFaile = true;
						if (!OrderClearingActivity.this.isFinishing()) {
							if (notext1 != null)
								notext1.dismiss();
						}
						if (!OrderClearingActivity.this.isFinishing()) {
							if (dialogtext1 != null)
								dialogtext1.dismiss();
						}
						Toast.makeText(OrderClearingActivity.this, errorMsg, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (orderamount == false) {
							getMessageFaile = true;
							Toast.makeText(OrderClearingActivity.this,"获取信息失败请返回重试", Toast.LENGTH_LONG).show();
						}
					}
				});
	}
	
	/**
	 * The divider shown together with the group payment row when the customer has a group.
	 */
	private View grouppay_line;
	
	/**
	 * 订单完结接口
	 */
	private void orderComplete(){		

		// Reports completion with the last stored location, longitude as departure_x and latitude
		// as departure_y. Any HTTP success, whatever its body, goes on to orderClearingService,
		// and notext1 stays shown until that call responds.
		if (this.notext1 == null) {
			this.notext1 = new DialogNoTextActivity(this, "");
		}
		if (!OrderClearingActivity.this.isFinishing() && !this.notext1.isShowing()) {
			try {
				this.notext1.show();
			} catch (Exception e) {
			}
		}
		
		LocInfo loc = SharedPrefUtil.getLocInfo(this);
		RequestParams params = new RequestParams();
		params.put("servicetype", Enum_ServiceType.getIndex(this.orderCenterBean.getServicetype()));
		params.put("order_id",this.order_id);
		params.put("departure_x", loc.lon);
		params.put("departure_y", loc.lat);
		
		ZenveDexHelper.get("Corebusiness/orderComplete",params, new AsyncHttpResponseHandler() {			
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
			public void onFailure(Throwable arg0, String errorMsg) {
				super.onFailure(arg0, errorMsg);
				if (!OrderClearingActivity.this.isFinishing() && notext1 != null)
					notext1.dismiss();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				if(!isSuccess) {
					Toast.makeText(OrderClearingActivity.this, "请重新点击结算", Toast.LENGTH_SHORT).show();
				}
			
			}
		});
	}

	// 订单结算
	private void orderClearingService() {

		// Posts the final split. Missing order data restarts the amount chain instead.
		if (this.orderCenterBean == null) {
			Toast.makeText(OrderClearingActivity.this, "网络连接失败，换个姿势再试一次吧",Toast.LENGTH_SHORT).show();
			this.orderAmountService();
			return;
		}

		if (this.notext1 == null) {
			this.notext1 = new DialogNoTextActivity(this, "");
		}
		if (!OrderClearingActivity.this.isFinishing() && !this.notext1.isShowing()) {
			try {
				this.notext1.show();
			} catch (Exception e) {
			}
		}

		// 订单列表
		ArrayList<String> orderIdList = new ArrayList<String>();
		orderIdList.add(this.order_id);
		RequestParams params = new RequestParams();
		params.put("servicetype", Enum_ServiceType.getIndex(this.orderCenterBean.getServicetype()));
		params.put("order_ids", orderIdList);
		params.put("driver_id", driver_id);

		params.put("customer_id", customer_id);
		params.put("couponsid", this.strCouponId);
		params.put("coupons", this.strCouponPay);
		params.put("deductible", this.strBalancePay);
		params.put("cash", this.strCashPay);
		params.put("wxpay", this.strWeChatPay);
		params.put("alipay", this.strAliPay);
		params.put("allpay", this.strTotalPay);
		params.put("needpay", this.strNeedPay);
		params.put("out_trade_no", this.out_trade_no);
		params.put("isgrouppay", isGroupPay);

		ZenveDexHelper.get("Corebusiness/orderClearing",params,new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						Log.i(TAG, "结算：" + result);
						if (notext1 != null&&notext1.isShowing()){
							notext1.dismiss();
						}
						if (!StringUtil.isBlank(result)) {
							IncomeBean waitOrderBean = null;
							try {
								waitOrderBean = JSON.parseObject(result,IncomeBean.class);
							} catch (Exception e) {
							}

							if (waitOrderBean != null) {
								String msg = waitOrderBean.getMsg();
								// After a successful settlement, the location upload service is
								// stopped, one more location is requested, the result "status" "1"
								// is returned to the caller, this order's wait-time keys are
								// reset, the "Pay" preferences are cleared, and the login bean's
								// arrive_time is emptied. This screen and the process screen then
								// close.
								if (waitOrderBean.getStatus().equals("1")) {
									Intent service = new Intent();
									service.setAction("com.zenvedex.service.uploadloc");
									service.setPackage(getPackageName());
									stopService(service);

									if (OrderLocationUpdateService.instance != null) {
										OrderLocationUpdateService.instance.requestLocation();
									}
									
									Intent data = new Intent();
									data.putExtra("status", "1");
									setResult(RESULT_OK,data);

									ed.putString("time"+ order_id, "00:00:00");
									ed.putLong("lStartWaitTime"+ order_id, 0);
									ed.commit();
									ed1.clear();
									ed1.commit();
									UserBean uB = SharedPrefUtil.getLoginBean(OrderClearingActivity.this);
									uB.setArrive_time("");
									SharedPrefUtil.setLoginBean(OrderClearingActivity.this,uB);
									finish();

									if (Execution_Service_Process.instance != null)
										Execution_Service_Process.instance.finish();

								} else {
									Toast.makeText(OrderClearingActivity.this,msg, Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(OrderClearingActivity.this,"连接服务器错误", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						super.onFailure(arg0, errorMsg);
						Log.i(TAG, "onFailure()" + errorMsg);
						if (!OrderClearingActivity.this.isFinishing()) {
							if (notext1 != null)
								notext1.dismiss();
						}
						if (!OrderClearingActivity.this.isFinishing()) {
							if (dialogtext1 != null)
								dialogtext1.dismiss();
						}
						Toast.makeText(OrderClearingActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keeps cash, Alipay and WeChat exclusive when one is checked. Balance boxes are gated by
		// whetherToPay, and the group box also by groupmoney; each allowed change recalculates.
		switch (buttonView.getId()) {
		case R.id.cb_vip:
			if (whetherToPay.equals("1")) {
				Toast.makeText(OrderClearingActivity.this, "客户未选择余额抵扣",
						Toast.LENGTH_SHORT).show();
			} else {
				clickChangeMoney();
			}
			break;
		case R.id.cb_coupons:
			this.clickChangeMoney();
			break;
		case R.id.cb_money:
			if (isChecked) {
				this.cb_alipay.setChecked(false);
				this.cb_wx.setChecked(false);
			}
			this.clickChangeMoney();
			break;
		case R.id.cb_alipay:
			if (isChecked) {
				this.cb_money.setChecked(false);
				this.cb_wx.setChecked(false);
			}
			this.clickChangeMoney();
			break;
		case R.id.cb_wx:
			if (isChecked) {
				this.cb_money.setChecked(false);
				this.cb_alipay.setChecked(false);
			}
			this.clickChangeMoney();
			break;
		case R.id.cb_group_vip:
			if (whetherToPay.equals("1")) {
				Toast.makeText(OrderClearingActivity.this, "客户未选择余额抵扣",
						Toast.LENGTH_SHORT).show();
			} else {
				if (groupmoney < Double.parseDouble(strTotalPay)) {
					Toast.makeText(OrderClearingActivity.this, "集团账户余额不足",
							Toast.LENGTH_SHORT).show();
				} else {
					clickChangeMoney();
				}
			}
			break;
		default:
			break;
		}
	}

	// 按钮事件
	@Override
	public void onClick(View v) {
		// Row clicks toggle their box under the exclusion rules and then call clickChangeMoney so
		// labels and amounts follow.
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.ll_vip:
			// Pay mode "3" ignores the click. Order-from index 5 locks both balance boxes and
			// stops there.
			if (this.orderCenterBean != null) {
				// 该支付模式不允许余额抵扣
				if (this.orderCenterBean.getPay_mode().equals("3")) {
					break;
				}
				// 订单来源为5时不允许使用余额抵扣
				if (Enum_OrderStatus.getIndex(this.orderCenterBean.getOrder_from()).equals("5")) {
					this.cb_vip.setChecked(false);
					this.cb_vip.setClickable(false);
					this.cb_vip.setEnabled(false);
					this.ll_vip.setEnabled(false);
					this.cb_group_vip.setChecked(false);
					this.cb_group_vip.setEnabled(false);
					break;
				}
			}
			if (whetherToPay.equals("1")) {
				Toast.makeText(OrderClearingActivity.this, "客户未选择余额抵扣",
						Toast.LENGTH_SHORT).show();
			} else {
				// Checking personal balance unchecks group balance, so only one deduction source
				// is active.
				if (this.cb_vip.isChecked()) {
					this.cb_vip.setChecked(false);
				} else {
					this.cb_vip.setChecked(true);
					cb_group_vip.setChecked(false);
				}				
				this.clickChangeMoney();
			}
			break;
		case R.id.ll_coupons:
			if (cb_coupons.isChecked()) {
				cb_coupons.setChecked(false);
			} else {
				cb_coupons.setChecked(true);
			}
			this.clickChangeMoney();
			break;
		// Checking cash unchecks every other option, including both balances, so cash takes total
		// minus coupon. Example: a total of 120 with a coupon of 20 gives cash 100.
		case R.id.ll_money:
			if (this.cb_money.isChecked()) {
				this.cb_money.setChecked(false);
			} else {
				this.cb_money.setChecked(true);
				this.cb_alipay.setChecked(false);
				this.cb_wx.setChecked(false);
				this.cb_vip.setChecked(false);
				this.cb_group_vip.setChecked(false);
			}
			this.clickChangeMoney();
			break;
		// Alipay and WeChat keep the personal balance box, so they can take the remainder after a
		// partial balance deduction; only the group box is cleared.
		case R.id.ll_alipay:
			if (this.cb_alipay.isChecked()) {
				this.cb_alipay.setChecked(false);
			} else {
				this.cb_money.setChecked(false);
				this.cb_alipay.setChecked(true);
				this.cb_wx.setChecked(false);
				this.cb_group_vip.setChecked(false);
			}
			this.clickChangeMoney();
			break;
		case R.id.ll_wx:
			if (this.cb_wx.isChecked()) {
				this.cb_wx.setChecked(false);
			} else {
				this.cb_money.setChecked(false);
				this.cb_alipay.setChecked(false);
				this.cb_wx.setChecked(true);
				this.cb_group_vip.setChecked(false);
			}
			this.clickChangeMoney();
			break;
		case R.id.btn_pay:
			if (this.getMessageFaile) {
				Toast.makeText(OrderClearingActivity.this, "获取信息失败请重试",
						Toast.LENGTH_SHORT).show();
			} else {
				this.checkPay();
			}
			break;
		// The group box is gated the same way as ll_vip and also requires groupmoney to reach the
		// total. Checking it clears every other method, because the group covers everything owed.
		case R.id.ll_group_main:
			if (this.orderCenterBean != null) {
				if (Enum_OrderStatus.getIndex(this.orderCenterBean.getOrder_from()).equals("5")) {
					this.cb_vip.setChecked(false);
					this.cb_vip.setClickable(false);
					this.cb_vip.setEnabled(false);
					this.ll_vip.setEnabled(false);
					this.cb_group_vip.setChecked(false);
					this.cb_group_vip.setEnabled(false);
					break;
				}
				
				if (this.orderCenterBean.getPay_mode().equals("3")) // 该支付模式不允许余额抵扣
				{
					break;
				}
			}
			if (whetherToPay.equals("1")) {
				Toast.makeText(OrderClearingActivity.this, "客户未选择余额抵扣",
						Toast.LENGTH_SHORT).show();
			} else {
				if (groupmoney < Double.parseDouble(strTotalPay)) {
					Toast.makeText(OrderClearingActivity.this, "集团账户余额不足",
							Toast.LENGTH_SHORT).show();
				} else {
					if (this.cb_group_vip.isChecked()) {
						this.cb_group_vip.setChecked(false);
					} else {
						this.cb_group_vip.setChecked(true);
						this.cb_vip.setChecked(false);
						this.cb_money.setChecked(false);
						this.cb_alipay.setChecked(false);
						this.cb_wx.setChecked(false);
					}
					this.clickChangeMoney();
				}
			}
			break;
		// The coupon popup opens only when coupons were passed in. Without an applied coupon, the
		// label shows the usable count.
		case R.id.ll_ec_layout:
			if (!discount_result.equals("")) {
				this.showPopupwindow(v);			
				// 如果没有使用优惠券显示可用优惠券数量
				if (!this.isUsedConpon) {
					this.orderclear_num.setText(this.list_jo.size()+"张可用∨");
				}
			}
			break;
		// This row has no action.
		case R.id.ll_dragon:
			break;
		default:
			break;
		}
	}

	private void showPopupwindow(View view) {
		// The popup is built only once. Its adapter is set again from list_jo each time the popup
		// opens, so later changes to list_jo appear in the list.
		if (popupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			popupwindow_view = inflater.inflate(R.layout.popupwindow_orderclear,null);
			orderclear_listview = (ListView) popupwindow_view.findViewById(R.id.orderclear_listview);
			orderclear_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// The footer row at position list_jo.size() means no coupon: it clears the id
					// and amount. Any other row applies that coupon against the current
					// strTotalPay.
					if (list_jo != null && position != list_jo.size()) {
						JSONObject jo = (JSONObject) parent.getItemAtPosition(position);
						int mode = jo.getInteger("mode");
						int couponId = jo.getInteger("ccid");
						strCouponId = couponId + "";
						// The modes work as in getIntentInfo: mode 1 is a fixed amount and mode 2
						// is a percentage of the total.
						if (mode == 1) {
							double totalPrice = Double.parseDouble(strTotalPay);
							double discount = jo.getDouble("deductible_amount");
							strCouponPay = discount + "";
						} else if (mode == 2) {
							double money = Double.parseDouble(strTotalPay);
							money *= (jo.getDouble("deductible_amount") / 100);
							strCouponPay = money + "";
						}
						// changeMoney recalculates the split with the new coupon amount.
						// Pre-selection has already run, so the driver's boxes are kept.
						changeMoney();
						isUsedConpon = true;
						cb_ec.setChecked(true);
						orderclear_num.setText(StringUtil.getDecimalFormat(Double.parseDouble(strCouponPay), 2));
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					} else {
						isUsedConpon = false;
						cb_ec.setChecked(false);
						strCouponId = "";
						strCouponPay = "0";
						changeMoney();
						orderclear_num.setText(list_jo.size()+"张可用>");
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
				}
			});

			// 设置popupwindow大小
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			// The popup spans the full width and half the display height.
			popupWindow = new PopupWindow(popupwindow_view,ViewGroup.LayoutParams.MATCH_PARENT, wm.getDefaultDisplay().getHeight() / 2);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// When no coupon is in use, closing the popup restores the usable-count label.
					if (!isUsedConpon) {
						orderclear_num.setText(list_jo.size() + "张可用>");
					}
				}
			});
		}
		orderclear_listview.setAdapter(new OCAdapter(this, this.list_jo));
		popupWindow.setFocusable(true); // 获取焦点，触摸屏幕或点击返回键才可以让窗口消失
		popupWindow.setOutsideTouchable(true); // 设置窗口外可点击
		popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置窗口背景，否则点击外部区域无法关闭popupWindow
		popupWindow.showAsDropDown(view, 0, 0); // 显示在点击按钮的正下方
	}

	// 结算成功点击事件
	@Override
	public void OnDialogSuccessButtonClick(View v) {
		// Closes the dialog, the start-driver screen, the process screen and this screen, in that
		// order.
		if (!OrderClearingActivity.this.isFinishing()) {
			if (dialogsuccess != null)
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

	// 订单失败弹框被用户点击
	@Override
	public void OnDialogLootIndentButtonClick(View v) {
		if (!OrderClearingActivity.this.isFinishing() && dialogfailure != null)
			dialogfailure.dismiss();
		if (StartDriverActivity.instance != null) {
			StartDriverActivity.instance.finish();
		}
		if (Execution_Service_Process.instance != null) {
			Execution_Service_Process.instance.finish();
		}
		finish();
	}

	// 用户弹框点击现金取消
	@Override
	public void Cancel() {
		// Only closes the cash confirm dialog; no payment state changes.
		if (!OrderClearingActivity.this.isFinishing() && dialogtext1 != null) {
			dialogtext1.dismiss();
		}
	}

	// 用户弹框点击现金支付
	@Override
	public void Confirm() {
		// Confirms payment when cash or nothing is owed. Completion needs the order data and at
		// most one stored location point for the order.
		if (!OrderClearingActivity.this.isFinishing() && dialogtext1 != null) {
			dialogtext1.dismiss();
		}
		if (this.orderCenterBean != null) {
			Intent service = new Intent();
			service.setAction("com.zenvedex.service.uploadloc");
			service.setPackage(this.getPackageName());

			int locNum = this.dbHelper.getOrderNum(this.orderCenterBean.getId());

			// Example: 3 waiting points show the toast and restart the upload service without
			// completing. 1 point stops the service, deletes every stored point and completes.
			if (locNum > 1) {
				Toast.makeText(this,"目前还有" + locNum + "个坐标点等待上传,请返回重试",Toast.LENGTH_SHORT).show();
				this.startService(service);
			} else {
				this.stopService(service);
				this.dbHelper.deleteAll();
				
				orderComplete();
			}
		} else {
			Toast.makeText(this, "获取数据失败,返回重新结算", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void OnReceived(String message) {
		// Handles push JSON by its type field. Settlement and matching cancellation messages
		// refetch the order, so checkOrderStatus can show the settled or cancelled dialog.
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
					this.getOrderInfoService();
				} else if (type.equals("OrderCancel")) {		// 订单取消
					String order_id = jo.getString("order_id");
					String driver_id = jo.getString("driver_id");
					// Only a cancellation for this driver and this order triggers a refetch;
					// others are ignored.
					if (driver_id.equals(this.driver_id) && order_id.equals(this.order_id)) {
													
						this.getOrderInfoService();	
					}
				} else if (type.equals("OrderRemove")) { // 订单移除
					// 没有处理
				}
			}
		}
	}

	/**
	 * Lists coupons plus one footer row meaning "don't use a coupon". It copies the list on
	 * construction, so changes to list_jo show up only when showPopupwindow sets a new adapter.
	 */
	private class OCAdapter extends BaseAdapter {
		private Context context;
		private List<JSONObject> list;

		public OCAdapter(Context context, List<JSONObject> list) {
			super();
			this.context = context;
			this.list = new ArrayList<JSONObject>(list);
		}

		@Override
		public int getCount() {
			// Example: 3 coupons give 4 rows, with coupons at positions 0 to 2 and the footer at
			// 3.
			return this.list.size() + 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Two view types keep recycled coupon rows and the footer from being swapped with each
			// other.
			return position == list.size() ? 1 : 0;
		}

		@Override
		public Object getItem(int position) {
			// The item click listener skips this for the footer position.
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
			// A new row inflates the coupon layout or the footer layout according to its position
			// and tags it with the matching holder.
			if (convertView == null) {
				if (position != list.size()) {
					viewHolder = new ViewHolder();
					convertView = View.inflate(context,R.layout.orderclear_listview_item, null);
					viewHolder.line = convertView.findViewById(R.id.orderclear_list_top);
					viewHolder.text = (TextView) convertView.findViewById(R.id.orderclear_listview_text);
					viewHolder.discount = (TextView) convertView.findViewById(R.id.orderclear_discount);
					convertView.setTag(viewHolder);
				} else {
					viewHolderBottom = new ViewHolderBottom();
					convertView = View.inflate(context,R.layout.orderclear_item_nouse, null);
					convertView.setTag(viewHolderBottom);
				}
			} else {
				// A failed tag cast is reported through CrashHandler instead of being thrown.
				try {
					if (position != list.size()) {
						viewHolder = (ViewHolder) convertView.getTag();
					} else {
						viewHolderBottom = (ViewHolderBottom) convertView.getTag();
					}
				}catch(Exception e){
					CrashHandler.uncaughtException2Task("error","Exception2Task",e.toString(),"","","","");
				}
			}
			if (position != list.size()) {
				// Mode 2 amounts are formatted at scale 1 and mode 1 amounts at scale 0; rows with
				// other modes keep their recycled text.
				if (list.get(position).getInteger("mode") == 2) {
					viewHolder.text.setText(list.get(position).getString("name"));
					viewHolder.discount.setVisibility(View.VISIBLE);
					viewHolder.discount.setText(StringUtil.getDecimalFormat(Double.parseDouble(list.get(position).getString("deductible_amount")), 1));
				} else if (list.get(position).getInteger("mode") == 1) {
					viewHolder.discount.setVisibility(View.VISIBLE);
					viewHolder.text.setText(list.get(position).getString("name"));
					viewHolder.discount.setText(StringUtil.getDecimalFormat(Double.parseDouble(list.get(position).getString("deductible_amount")), 0));
				}
				// The last coupon row shows its top line view.
				if (position == (list.size() - 1)) {
					viewHolder.line.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
	}

	/**
	 * Caches the line, name and amount views of a coupon row.
	 */
	static class ViewHolder {
		View line;
		TextView text;
		TextView discount;
	}

	/**
	 * Tag object for the footer row; nouse is not filled in here.
	 */
	static class ViewHolderBottom {
		TextView nouse;
	}

	/**
	 * Opens the success screen with the customer's mobile and subscribe time, the amount owed and
	 * the driver's money, then closes the start and process screens and this screen.
	 */
	private void startOrderClearSuccessActivity(){
		String money=this.userBean.getMoney();
		
		Intent intent=new Intent(this,OrderClearSuccessActivity.class);
		// vip is true only when personal balance is checked and the deduction is above zero.
		Bundle bundle=new Bundle();
		bundle.putString("mobile", this.joCustomer.getString("mobile"));
		
		//会员
		if(this.cb_vip.isChecked()&&Double.parseDouble(this.strBalancePay)>0){
			bundle.putBoolean("vip", true);
		}else{
			bundle.putBoolean("vip", false);
		}
		
		//付款方式
		if(this.cb_money.isChecked()){
			// pay_way is 1 for cash, 2 for Alipay and 3 for any other case.
			bundle.putInt("pay_way", 1);
		}else if(this.cb_alipay.isChecked()){
			bundle.putInt("pay_way", 2);
		}else{
			bundle.putInt("pay_way", 3);
		}
		
		bundle.putString("accept_time",this.joCustomer.getString("subcribe_time"));
		
		bundle.putString("money", this.strNeedPay);
		bundle.putString("driver_money",money);

		intent.putExtras(bundle);
		
		startActivity(intent);
		if (StartDriverActivity.instance != null)
			StartDriverActivity.instance.finish();
		if (Execution_Service_Process.instance != null)
			Execution_Service_Process.instance.finish();
		finish();
		
	}

}
