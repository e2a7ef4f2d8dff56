/*
 * Drives the driver-side checkout screen for one order: it loads the fare, the order record and
 * the customer's account balance from the server, then lets the driver combine account balance, a
 * coupon and one of cash, Alipay or WeChat to cover the total. onResume starts the loads, and each
 * response stores its JSON or bean in a field and then calls setValues and changeMoney, which
 * recompute the shared amount strings and the labels. The pay button leads through checkPay to a
 * confirm dialog, an Alipay query or a QR scan. onActivityResult turns a scan result into a
 * payment request. A successful payment runs orderClearingService and then orderCommissionService,
 * which reset the stored timers and show the success dialog that closes the trip screens.
 */
package com.zenvedex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.qr_codescan.MipcaActivityCapture;
import com.zenvedex.bean.IncomeBean;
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
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 去支付页面
 */
public class OrderBalanceActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, DialogSuccessActivtiy.OnDialogSuccessButtonClickListener,
		DialogLootIndentActivity.OnDialogLootIndentButtonClickListener, DialogTextActivity.MyDialoginterface,
		DemoIntentService.PushMessageListener {
	public static final String TAG = "OrderBalanceActivity";
	// 支付宝扫描
	private static final int SCANNIN_GREQUEST_CODE = 1;
	// 微信扫描
	private static final int SCANNIN_GREQUEST_CODE_WX = 11;

	ImageView iv_back;

	/**
	 * Each row is the tap target for its checkbox; onClick toggles the box and recomputes, because
	 * setListeners makes the boxes themselves non-clickable.
	 */
	LinearLayout ll_vip;
	LinearLayout ll_coupons;
	LinearLayout ll_money;
	LinearLayout ll_alipay;
	LinearLayout ll_wx;

	TextView tv_wait_time;
	TextView tv_mileage;

	/**
	 * changeMoney reads only the checked state of these boxes; the cash, Alipay and WeChat boxes
	 * are kept mutually exclusive by onClick.
	 */
	CheckBox cb_vip;
	CheckBox cb_coupons;
	TextView tv_customermoney;
	Spinner sp_coupons;
	CheckBox cb_money;
	CheckBox cb_alipay;
	CheckBox cb_wx;

	TextView tv_totalpay;
	TextView tv_needpay;

	Button btn_pay;

	/**
	 * Preferences file "time" holds the per-order wait timer under keys "time"+order_id and
	 * "lStartWaitTime"+order_id; both are reset after settlement.
	 */
	SharedPreferences sp;
	SharedPreferences.Editor ed;

	/**
	 * Preferences file "Pay" is cleared as a whole after a successful settlement or commission
	 * call.
	 */
	SharedPreferences sp1;
	SharedPreferences.Editor ed1;

	/**
	 * Amounts and measures are kept as strings and parsed with Double.parseDouble on every
	 * recompute, so each must stay a numeric string; the "0" defaults let changeMoney run before
	 * any server data has arrived.
	 */
	private String strDistance = "0";
	private String strWaitTime = "00:00:00";
	private String strCustomerMoney = "0";
	private String strTotalPay = "0";
	private String strServicePay = "0";		//服务费
	private String strTipPay = "0";
	private String strNeedPay = "0";
	/**
	 * Sent as couponsid at settlement; it is empty when no coupon is applied, and it is also empty
	 * for the placeholder spinner entry.
	 */
	private String strCouponId = "";
	private String strCouponPay = "0";
	/**
	 * Portion taken from the customer's account balance, sent as deductible; it is set only while
	 * cb_vip is checked.
	 */
	private String strBalancePay = "0";
	private String strCashPay = "0";
	private String strAliPay = "0";
	private String strWeChatPay = "0";
	/**
	 * mItems, mIDItems and mMoneyItems are parallel arrays indexed by spinner position: the label,
	 * the coupon id and the coupon amount.
	 */
	private String[] mItems;
	private String[] mIDItems;
	private String[] mMoneyItems;
	String servicetype = "";
	String order_id = "";
	String customer_id = "";
	String driver_id = "";
	/**
	 * Order record filled by getOrderInfoService; settlement, commission and WeChat payment all
	 * read it, and orderClearingService reloads the data if it is still null.
	 */
	OrderCenterBean orderCenterBean = null;
	List<OrderCenterBean> orderCenterBeans = null;
	DialogTextActivity dialogtext1;
	/**
	 * First element of the data array from Customer/getCustomerInfo; its "money" field is the
	 * balance that the VIP option can spend.
	 */
	JSONObject joCustomer = null;
	/**
	 * Filled only by getOrderLocationService; when set, its pay_fee takes part in the total.
	 */
	JSONObject joLocation = null;
	/**
	 * Data object from Corebusiness/orderAmountDJ; setValues reads the wait time, mileage, tip_min
	 * and pay_fee from it.
	 */
	JSONObject joOrderAmount = null;
	/**
	 * notext1 is the loading dialog shared by the fetch, settlement and commission requests;
	 * notext2 is recreated for each payment or query request.
	 */
	DialogNoTextActivity notext1 = null;
	DialogNoTextActivity notext2 = null;
	DialogSuccessActivtiy dialogsuccess = null;
	DialogLootIndentActivity dialogfailure = null;
	String str_mile;		//预计公里数
	String str_pay_mile;	//预计支付 车费
	String str_waittime;	//开车等待时间
	/**
	 * Payment code returned by the scanner in onActivityResult and forwarded to alipayf2fpay or
	 * wechatPay.
	 */
	String auth_code = "";

	/**
	 * Views and listeners are bound before the intent extras are read, because the extras are
	 * written straight into tv_wait_time, tv_mileage and tv_totalpay.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderbalance);
		setViews();
		setListeners();
		//设置等待时间
		sp = getSharedPreferences("time", 0);
		// The editors are kept for the whole life of the screen so that the settlement callbacks
		// can reset the timer keys and clear the fare data.
		ed = sp.edit();
		//设置车费
		sp1 = getSharedPreferences("Pay", 0);
		ed1 = sp1.edit();
		// Intent values give a first display before any request returns; a blank or "0" wait time
		// shows "00:00:00". For example, str_waittime "0" displays "00:00:00" and str_mile ""
		// displays "0".
		if (getIntent() != null && getIntent().getExtras() != null) {
			servicetype = getIntent().getExtras().getString("servicetype", "");
			order_id = getIntent().getExtras().getString("order_id", "");
			customer_id = getIntent().getExtras().getString("customer_id", "");
			str_mile = getIntent().getExtras().getString("str_mile", "");
			str_pay_mile = getIntent().getExtras().getString("str_pay_mile", "");
			str_waittime = getIntent().getExtras().getString("str_waittime", "");
			getIntent().getExtras().getString("str_tip", "");
			getIntent().getExtras().getString("str_pay_fee", "");

			if (!StringUtil.isBlank(str_waittime) && !str_waittime.equals("0")) {
				tv_wait_time.setText(str_waittime);
			} else {
				tv_wait_time.setText("00:00:00");
			}

			if (!StringUtil.isBlank(str_mile)) {
				tv_mileage.setText(str_mile);
			} else {
				tv_mileage.setText("0");
			}
			// This is only the text from the caller; strTotalPay stays "0" until a response runs
			// setValues.
			tv_totalpay.setText(str_pay_mile);
		}
		// The login bean must exist, since getDriverId is called on it directly; the id is sent
		// with the payment, settlement and commission calls.
		driver_id = SharedPrefUtil.getLoginBean(this).getDriverId();
		// The dialogs are created once here; checkOrderStatus, orderClearingService and
		// orderCommissionService replace dialogsuccess and dialogfailure with new instances.
		notext1 = new DialogNoTextActivity(this, "");
		dialogsuccess = new DialogSuccessActivtiy(this, "结算成功");
		dialogsuccess.setOnDialogSuccessButtonClickListener(this);
		dialogfailure = new DialogLootIndentActivity(this, "订单已取消");
		dialogfailure.setOnDialogLootIndentButtonClickListener(this);
		dialogtext1 = new DialogTextActivity(this, "确认支付");
		// Both registrations are static, so this screen receives the confirm dialog's
		// Cancel/Confirm events and the push messages while it is the last screen to register.
		DialogTextActivity.setMyDialoginterface(this);
		DemoIntentService.setOnReceivedMessageListener(this);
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
		// Service type index "2" loads the order record directly; a blank type or index "1" first
		// asks the server to compute the fare, and orderAmountService then loads the order record
		// on success.
		if (!StringUtil.isBlank(servicetype) && Enum_ServiceType.getIndex(servicetype).equals("2")) {
			getOrderInfoService();
		}
		if (StringUtil.isBlank(servicetype) || Enum_ServiceType.getIndex(servicetype).equals("1")) {
			orderAmountService();
		}
		// The balance request runs on every resume whatever the service type; its callback
		// recomputes the amounts once joCustomer is set.
		getCustomerInfoService();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each dialog is dismissed as the activity goes away so that no dialog window outlives it.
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
	}

	private void setViews() {
		//返回按钮
		iv_back = (ImageView) findViewById(R.id.iv_back);
		//会员
		ll_vip = (LinearLayout) findViewById(R.id.ll_vip);
		//优惠券
		ll_coupons = (LinearLayout) findViewById(R.id.ll_coupons);
		//现金支付
		ll_money = (LinearLayout) findViewById(R.id.ll_money);
		//支付宝
		ll_alipay = (LinearLayout) findViewById(R.id.ll_alipay);
		//微信支付
		ll_wx = (LinearLayout) findViewById(R.id.ll_wx);

		//等待时间
		tv_wait_time = (TextView) findViewById(R.id.tv_wait_time);
		//里程
		tv_mileage = (TextView) findViewById(R.id.tv_mileage);
		//会员支付
		cb_vip = (CheckBox) findViewById(R.id.cb_vip);
		//优惠券支付
		cb_coupons = (CheckBox) findViewById(R.id.cb_coupons);
		//账户余额
		tv_customermoney = (TextView) findViewById(R.id.tv_customermoney);
		//优惠券金额显示
		sp_coupons = (Spinner) findViewById(R.id.sp_coupons);
		//现金支付
		cb_money = (CheckBox) findViewById(R.id.cb_money);
		//支付宝支付
		cb_alipay = (CheckBox) findViewById(R.id.cb_alipay);
		//微信支付
		cb_wx = (CheckBox) findViewById(R.id.cb_wx);
		//合计应付
		tv_totalpay = (TextView) findViewById(R.id.tv_totalpay);
		//还需付
		tv_needpay = (TextView) findViewById(R.id.tv_needpay);
		//去支付按钮
		btn_pay = (Button) findViewById(R.id.btn_pay);
		// initSpinner looks up sp_coupons again and needs mItems etc. to be set, so it runs after
		// the view lookups.
		initSpinner();
	}

	private void initSpinner() {
		// With no coupon list, a single placeholder entry with an empty id and amount "0" is used,
		// so selecting it adds nothing to the coupon deduction.
		if (mItems == null || mItems.length <= 0) {
			mItems = new String[]{"暂无"};
			mIDItems = new String[]{""};
			mMoneyItems = new String[]{"0"};
		}
		sp_coupons = (Spinner) findViewById(R.id.sp_coupons);
		//数据适配器
		ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mItems);
		sp_coupons.setAdapter(_Adapter);//加载数据适配器
		// When a coupon is picked, its id and amount are stored for the next changeMoney call; the
		// displayed text is forced to black.
		sp_coupons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (view != null) {
					TextView v1 = (TextView) view;//拿到显示的TextView
					if (v1 != null) {
						v1.setTextColor(Color.BLACK);//改变字体颜色
					}
				}
				// ArrayAdapter item ids equal positions, so the selected id indexes the parallel
				// arrays directly.
				strCouponId = mIDItems[(int) sp_coupons.getSelectedItemId()];
				strCouponPay = mMoneyItems[(int) sp_coupons.getSelectedItemId()];
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Only the amount is reset; strCouponId keeps its previous value until changeMoney
				// runs.
				strCouponPay = "0";
			}
		});
	}

	private void setListeners() {
		// The boxes are made non-clickable so that only the surrounding rows change them, through
		// onClick, which keeps the payment choices exclusive.
		cb_vip.setClickable(false);		//不能点击
		cb_coupons.setClickable(false);	//不能点击
		cb_money.setClickable(false);	//不能点击
		cb_alipay.setClickable(false);	//不能点击
		cb_wx.setClickable(false);		//不能点击

		// This activity handles every row and button in onClick, switching on the view id.
		ll_vip.setOnClickListener(this);		//会员
		ll_coupons.setOnClickListener(this);	//优惠券
		ll_money.setOnClickListener(this);		//现金支付
		ll_alipay.setOnClickListener(this);		//支付宝
		ll_wx.setOnClickListener(this);			//微信
		iv_back.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
	}

	/**
	 * Copies the server data into the labels and recomputes strTotalPay as tip plus service fee
	 * rounded to whole units. Sources are applied in the order joLocation, joOrderAmount,
	 * orderCenterBean, so a later source overwrites the labels and the tip or fee strings set by
	 * an earlier one. A non-numeric field makes the parse throw NumberFormatException.
	 */
	private void setValues() {
		if (joLocation != null) {
			if (!StringUtil.isBlank(joLocation.getString("driver_time"))) {
				// driver_time is parsed as a long and formatted by StringUtil.formatDuring into
				// the wait-time label.
				tv_wait_time.setText(StringUtil.formatDuring(Long.parseLong(joLocation.getString("driver_time"))));//等待时间
			} else {
				tv_wait_time.setText("00:00:00");
			}
			if (!StringUtil.isBlank(joLocation.getString("dis"))) {
				tv_mileage.setText(StringUtil.getDecimalFormat(Double.parseDouble(joLocation.getString("dis")), 1));
			}
			if (!StringUtil.isBlank(joLocation.getString("pay_fee"))) {
				strServicePay = joLocation.getString("pay_fee");
			}
			// strTipPay may still be "0" here, since only joOrderAmount and orderCenterBean supply
			// a tip.
			double tip = Double.parseDouble(strTipPay);
			double pay_fee = Double.parseDouble(strServicePay);
			//保留0位小数
			strTotalPay = StringUtil.getDecimalFormat(tip + pay_fee, 0);
			// More than three characters shrinks the font: "1250" is shown at size 30, "980" at
			// size 40.
			if (strTotalPay.length() > 3) {
				tv_totalpay.setTextSize(30);
			} else {
				tv_totalpay.setTextSize(40);
			}
			tv_totalpay.setText(StringUtil.getDecimalFormat(tip + pay_fee, 0));
		}
		// A missing or "0" customer_late_time shows "00:00:00"; mileage is shown with one decimal
		// place.
		if (joOrderAmount != null) {
			if (!StringUtil.isBlank(joOrderAmount.getString("customer_late_time"))&&
					!joOrderAmount.getString("customer_late_time").equals("0")) {
				//长整形转换成字符串
				tv_wait_time.setText(StringUtil.formatDuring(Long.parseLong(joOrderAmount.getString("customer_late_time"))));//等待时间
			} else {
				tv_wait_time.setText("00:00:00");
			}
			if (!StringUtil.isBlank(joOrderAmount.getString("mileage"))) {
				tv_mileage.setText(StringUtil.getDecimalFormat(Double.parseDouble(joOrderAmount.getString("mileage")), 1));
			} else {
				tv_mileage.setText("0");
			}
			// tip_min becomes the tip part of the total; for example, tip_min "20" and pay_fee
			// "85" give a total of "105".
			if (!StringUtil.isBlank(joOrderAmount.getString("tip_min"))) {
				strTipPay = joOrderAmount.getString("tip_min");
			}
			if (!StringUtil.isBlank(joOrderAmount.getString("pay_fee"))) {
				strServicePay = joOrderAmount.getString("pay_fee");
			}
			double tip = Double.parseDouble(strTipPay);
			double pay_fee = Double.parseDouble(strServicePay);
			strTotalPay = StringUtil.getDecimalFormat(tip + pay_fee, 0);
			if (strTotalPay.length() > 3) {
				tv_totalpay.setTextSize(30);
			} else {
				tv_totalpay.setTextSize(40);
			}
			tv_totalpay.setText(StringUtil.getDecimalFormat(tip + pay_fee, 0));
		}
		// The order record is applied last, so its tip, pay_fee, wait time and mileage take
		// priority over the values from the fare calculation.
		if (orderCenterBean != null) {
			if (!StringUtil.isBlank(orderCenterBean.getCustomer_late_time())&&
					!orderCenterBean.getCustomer_late_time().equals("0")) {
				//长整形转换成字符串
				tv_wait_time.setText(StringUtil.formatDuring(Long.parseLong(orderCenterBean.getCustomer_late_time())));//等待时间
			} else {
				tv_wait_time.setText("00:00:00");
			}
			if (!StringUtil.isBlank(orderCenterBean.getMileage())) {
				tv_mileage.setText(StringUtil.getDecimalFormat(Double.parseDouble(orderCenterBean.getMileage()), 1));
			} else {
				tv_mileage.setText("0");
			}
			if (!StringUtil.isBlank(orderCenterBean.getTip())) {
				strTipPay = orderCenterBean.getTip();
			}
			if (!StringUtil.isBlank(orderCenterBean.getPay_fee())) {
				strServicePay = orderCenterBean.getPay_fee();
			}
			double tip = Double.parseDouble(strTipPay);
			double pay_fee = Double.parseDouble(strServicePay);
			strTotalPay = StringUtil.getDecimalFormat(tip + pay_fee, 0);
			if (strTotalPay.length() > 3) {
				tv_totalpay.setTextSize(30);
			} else {
				tv_totalpay.setTextSize(40);
			}
			tv_totalpay.setText(StringUtil.getDecimalFormat(tip + pay_fee, 0));
		}
		// The balance label shows the customer's money rounded to whole units.
		if (joCustomer != null && !StringUtil.isBlank(joCustomer.getString("money"))) {
			tv_customermoney.setText(StringUtil.getDecimalFormat(Double.parseDouble(joCustomer.getString("money")), 0));
		}
	}

	//算账
	private void changeMoney() {
		// Recomputes the payment split from the current fields and checkbox states and refreshes
		// the total, the remaining amount and the pay button text. joOrderAmount is not read here,
		// so a total taken from it survives only through the strTotalPay and strTipPay values that
		// setValues left behind.
		if (joLocation != null) {
			if (!StringUtil.isBlank(joLocation.getString("pay_fee"))) {
				strServicePay = joLocation.getString("pay_fee");
			}
			double tip = Double.parseDouble(strTipPay);
			double pay_fee = Double.parseDouble(strServicePay);
			strTotalPay = StringUtil.getDecimalFormat(tip + pay_fee, 0);
		}
		// The order record's tip and fee, when present, replace the current values before the
		// total is rebuilt.
		if (orderCenterBean != null) {
			//获取车费、服务费
			if (!StringUtil.isBlank(orderCenterBean.getTip())) {
				strTipPay = orderCenterBean.getTip();
			}
			if (!StringUtil.isBlank(orderCenterBean.getPay_fee())) {
				strServicePay = orderCenterBean.getPay_fee();
			}
			double tip = Double.parseDouble(strTipPay);
			double pay_fee = Double.parseDouble(strServicePay);
			//合计应付
			strTotalPay = StringUtil.getDecimalFormat(tip + pay_fee, 0);
			//按合计应付长度调整字号
			if (strTotalPay.length() > 3) {
				tv_totalpay.setTextSize(30);
			} else {
				tv_totalpay.setTextSize(40);
			}
			tv_totalpay.setText(StringUtil.getDecimalFormat(tip + pay_fee, 0));
		}
		//获取客户账户详情金额
		if (joCustomer != null && !StringUtil.isBlank(joCustomer.getString("money"))) {
			// The balance is stored as a string so that it can be compared with the coupon and the
			// total below.
			strCustomerMoney = joCustomer.getString("money");
		}
		//判断有无优惠券
		if (cb_coupons.isChecked() && mMoneyItems != null && mMoneyItems.length > 0) {
			// Coupon values come from the spinner position only while the coupon box is checked;
			// otherwise both are reset, so unchecking removes the discount.
			strCouponId = mIDItems[(int) sp_coupons.getSelectedItemId()];//优惠券ID
			strCouponPay = mMoneyItems[(int) sp_coupons.getSelectedItemId()];//优惠券金额
		} else {
			strCouponId = "";
			strCouponPay = "0";
		}
		//判断是否开启会员
		if (cb_vip.isChecked()) {
			//余额加优惠券足够支付合计应付
			if (Double.parseDouble(strCustomerMoney) + Double.parseDouble(strCouponPay) >= Double
					.parseDouble(strTotalPay)) {
				//余额金额转换为string
				strBalancePay = new StringBuilder(String.valueOf(Double.parseDouble(strTotalPay) - Double
						.parseDouble(strCouponPay))).toString();
			} else {
				// When balance plus coupon is less than the total, the whole balance is used. For
				// example, balance 30, coupon 10 and total 50 give a deductible of "30". With
				// balance 100, the deductible is total minus coupon: 50 - 10 = "40.0", and needpay
				// becomes zero.
				strBalancePay = strCustomerMoney;
			}
		} else {
			// With the VIP box unchecked, no balance is used and the whole amount minus the coupon
			// remains to pay.
			strBalancePay = "0";
		}

		// The three method amounts are cleared first so that at most the checked method carries
		// strNeedPay afterwards.
		strCashPay = "0";
		strAliPay = "0";
		strWeChatPay = "0";
		//还需付 = 合计应付 - 余额支付 - 优惠券
		strNeedPay = StringUtil.getDecimalFormat(Double.parseDouble(strTotalPay) - Double
				.parseDouble(strBalancePay) - Double.parseDouble(strCouponPay), 2);
		// Only one method receives strNeedPay. If several boxes were checked, WeChat wins over
		// Alipay, and Alipay wins over cash. The string is formatted to two decimal places. For
		// example, total 50, balance 30 and coupon 10 give needpay 10, and the button shows
		// that amount.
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
		//按合计应付长度调整字号
		if (strTotalPay.length() > 3) {
			// The total label uses the same length rule as setValues, so the font matches the
			// final strTotalPay.
			tv_totalpay.setTextSize(30);
		} else {
			tv_totalpay.setTextSize(40);
		}
		// The button label repeats the remaining amount, for example "确认支付10.00元" when strNeedPay
		// is "10.00".
		tv_totalpay.setText(strTotalPay);
		tv_needpay.setText(strNeedPay);
		btn_pay.setText("确认支付" + strNeedPay + "元");
	}

	/**
	 * Reacts to the status index of the loaded order: indexes "0" to "3" leave the screen as it
	 * is, "4" shows a settled dialog and "5" a cancelled dialog; either dialog's button closes
	 * this screen and the trip screens.
	 */
	private void checkOrderStatus() {
		if (orderCenterBean != null) {
			String _status = Enum_OrderStatus.getIndex(orderCenterBean.getStatus());
			//状态 0~3 无需处理
			if (_status.equals("0") || _status.equals("1") || _status.equals("2") || _status.equals("3")) {

			} else if (_status.equals("4")) {
				// A new dialog replaces the one built in onCreate, and its button handler is
				// registered again on it.
				dialogsuccess = new DialogSuccessActivtiy(this, "订单已结算");
				dialogsuccess.setOnDialogSuccessButtonClickListener(this);
				dialogsuccess.show();
			} else if (_status.equals("5")) {
				dialogfailure = new DialogLootIndentActivity(this, "订单已取消");
				dialogfailure.setOnDialogLootIndentButtonClickListener(this);
				dialogfailure.show();
			}
		}
	}

	//检查支付方式并发起支付
	private void checkPay() {
		// The remaining amount decides the path: above zero, one payment method must be chosen; at
		// zero or below (balance and coupon cover everything) the confirm dialog appears directly.
		if (Double.parseDouble(strNeedPay) > 0) { //判断金额
			//判断是否选择了支付方式
			if (cb_money.isChecked() || cb_alipay.isChecked() || cb_wx.isChecked()) {
				if (cb_money.isChecked()) {
					//确认支付对话框
					if (dialogtext1 == null) {
						dialogtext1 = new DialogTextActivity(this, "确认支付");
						DialogTextActivity.setMyDialoginterface(this);
					}
					dialogtext1.show();
				} else if (cb_alipay.isChecked()) {
					// Alipay starts with a query on the order, so an already-completed trade is
					// settled without a second scan; otherwise the query response opens the
					// scanner.
					alipayf2fpayQuery();
				} else if (cb_wx.isChecked()) {
					//微信扫码
					Capture(SCANNIN_GREQUEST_CODE_WX);
					Toast.makeText(this, "微信扫码支付", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Reached when money is still owed but no method box is checked; nothing is sent.
				Toast.makeText(this, "余额不足，请选择其他支付方式", Toast.LENGTH_SHORT).show();
			}
		} else {
			//确认支付对话框
			if (dialogtext1 == null) {
				dialogtext1 = new DialogTextActivity(this, "确认支付");
				DialogTextActivity.setMyDialoginterface(this);
			}
			// The confirm dialog reports back through the static Cancel and Confirm callbacks.
			dialogtext1.show();
		}
	}

	//客户优惠券
	private void getCustomerCouponsService() {
		// The customer id from the loaded order record replaces the one from the intent when the
		// record exists.
		if (orderCenterBean != null) {
			customer_id = orderCenterBean.getCustomer_id();
		}
		RequestParams params = new RequestParams();
		params.put("member_id", customer_id);
		ZenveDexHelper.get("Customer/getCustomerCoupons", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "获取优惠券：" + result);
				// The shared loading dialog is dismissed on both success and failure; isFinishing
				// guards against touching a dialog of a closing screen.
				if (!isFinishing() && notext1 != null) {
					notext1.dismiss();
				}
				if (!StringUtil.isBlank(result)) {
					try {
						JSON.parseArray(JSON.parseObject(result).getString("data"));
					} catch (Exception _e) {
					}
				}
			}
			@Override
			public void onFailure(Throwable t, String strErrorMsg) {
				super.onFailure(t, strErrorMsg);
				Log.i(TAG, "onFailure()" + strErrorMsg);
				if (!isFinishing() && notext1 != null) {
					notext1.dismiss();
				}
				Toast.makeText(OrderBalanceActivity.this, strErrorMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	//获取客户信息//客户账户余额
	private void getCustomerInfoService() {
		// Fetches the account balance; the customer id comes from the order record when loaded,
		// otherwise from the intent extras.
		if (orderCenterBean != null) {
			customer_id = orderCenterBean.getCustomer_id();
		}
		RequestParams params = new RequestParams();
		params.put("member_id", customer_id);
		ZenveDexHelper.get("Customer/getCustomerInfo", params, new AsyncHttpResponseHandler() {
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
						// Only the first entry of the data array is used; an empty array or a bad
						// body leaves joCustomer unchanged.
						joCustomer = ja.getJSONObject(0);
					} catch (Exception e) {
					}
					if (jo != null) {
						// setValues and changeMoney run only for status "1" with a customer
						// record; other statuses show the server's msg.
						if (jo.getString("status").equals("1")) {
							if (joCustomer != null) {
								setValues();
								changeMoney();
							}
						} else {
							Toast.makeText(OrderBalanceActivity.this, jo.getString("msg"), Toast.LENGTH_LONG).show();
						}
					}
				}
			}
			@Override
			public void onFailure(Throwable t, String strErrorMsg) {
				super.onFailure(t, strErrorMsg);
				Log.i(TAG, "onFailure()" + strErrorMsg);
				Toast.makeText(OrderBalanceActivity.this, strErrorMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	//获取订单位置
	private void getOrderLocationService() {
		// Nothing is requested without an order id; on success the first data entry becomes
		// joLocation and the screen is recomputed.
		if (!StringUtil.isBlank(order_id)) {
			RequestParams params = new RequestParams();
			params.put("order_id", order_id);
			ZenveDexHelper.get("Corebusiness/getOrderLocationLast", params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					Log.i(TAG, "获取轨迹信息：" + result);
					if (!isFinishing() && notext1 != null) {
						notext1.dismiss();
					}
					if (!StringUtil.isBlank(result)) {
						try {
							JSONArray _tempArray = JSON.parseArray(JSON.parseObject(result).getString("data"));
							// Parse errors are swallowed, leaving joLocation unchanged, so a
							// previously loaded location still drives the totals.
							joLocation = _tempArray.getJSONObject(0);
						} catch (Exception _e) {
						}
						if (joLocation != null) {
							setValues();
							changeMoney();
						}
					}
				}
				@Override
				public void onFailure(Throwable t, String strErrorMsg) {
					super.onFailure(t, strErrorMsg);
					Log.i(TAG, "onFailure()" + strErrorMsg);
					if (!isFinishing() && notext1 != null) {
						notext1.dismiss();
					}
					Toast.makeText(OrderBalanceActivity.this, strErrorMsg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	//获取订单详情所有字段
	private void getOrderInfoService() {
		// Loads the full order record; on status "1" it checks the order status first, so a
		// settled or cancelled order shows its dialog, and then recomputes the amounts.
		if (StringUtil.isBlank(order_id)) {
			Toast.makeText(this, "订单信息无法获取", Toast.LENGTH_LONG).show();
		} else {
			RequestParams params = new RequestParams();
			params.put("order_id", order_id);
			ZenveDexHelper.get("Corebusiness/getOrderInfo", params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					// The loading dialog is created lazily and shown only if it is not already up,
					// since several requests can share it.
					if (notext1 == null) {
						notext1 = new DialogNoTextActivity(OrderBalanceActivity.this);
					}
					if (!isFinishing() && !notext1.isShowing()) {
						notext1.show();
					}
				}
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					Log.i(TAG, "获取订单详情所有字段：" + result);
					if (!isFinishing() && notext1 != null) {
						notext1.dismiss();
					}
					if (!StringUtil.isBlank(result)) {
						JSONObject jo = null;
						try {
							jo = JSON.parseObject(result);
							// The data field is bound to OrderCenterBean; on a parse error the
							// previous bean, if any, is kept.
							orderCenterBean = JSON.parseObject(jo.getString("data"), OrderCenterBean.class);
						} catch (Exception e) {
						}
						if (jo != null && orderCenterBean != null) {
							// A parsed bean with a status other than "1" leaves the screen
							// unchanged and shows no message.
							if (jo.getString("status").equals("1")) {
								//判断订单状态
								checkOrderStatus();
								setValues();
								changeMoney();
							}
						}
					}
				}
				@Override
				public void onFailure(Throwable t, String strErrorMsg) {
					super.onFailure(t, strErrorMsg);
					Log.i(TAG, "onFailure()" + strErrorMsg);
					if (!isFinishing() && notext1 != null) {
						notext1.dismiss();
					}
					Toast.makeText(OrderBalanceActivity.this, strErrorMsg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	//获取当前已接订单
	private void driverCurrentOrderService() {
		// Requests the driver's current orders into orderCenterBeans; the display is recomputed
		// only when status is "1" and the list is not empty.
		RequestParams params = new RequestParams();
		params.put("driver_id", SharedPrefUtil.getLoginBean(this).getDriverId());
		ZenveDexHelper.get("Servicepersonnel/driverCurrentOrder", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "获取已接单订单：" + result);
				if (notext1 != null) {
					notext1.dismiss();
				}
				if (!StringUtil.isBlank(result)) {
					JSONObject jo = null;
					try {
						jo = JSON.parseObject(result);
						orderCenterBeans = JSON.parseArray(jo.getString("data"), OrderCenterBean.class);
					} catch (Exception e) {
					}
					if (jo != null && jo.getString("status").equals("1")) {
						// setValues and changeMoney read orderCenterBean, not this list, so the
						// refresh uses the values already loaded.
						if (orderCenterBeans != null && orderCenterBeans.size() > 0) {
							setValues();
							changeMoney();
						}
					}
				}
			}
			@Override
			public void onFailure(Throwable t, String strErrorMsg) {
				super.onFailure(t, strErrorMsg);
				Log.i(TAG, "onFailure()" + strErrorMsg);
				if (notext1 != null) {
					notext1.dismiss();
				}
				Toast.makeText(OrderBalanceActivity.this, strErrorMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code routes the scanned code: 1 goes to the Alipay face-to-face payment and
		// 11 to the WeChat micropay. A cancelled scan (not RESULT_OK) does nothing.
		switch (requestCode) {
			case SCANNIN_GREQUEST_CODE:
				// The scanner returns its decoded text in the "result" extra; data must be
				// non-null here, as its extras are read directly.
				if (resultCode == RESULT_OK) {
					//显示扫描到的内容
					auth_code = data.getExtras().getString("result");
					//扫码结果　调用接口　支付宝面对面
					alipayf2fpay();

				}
				break;
			case SCANNIN_GREQUEST_CODE_WX:
				if (resultCode == RESULT_OK) {
					auth_code = data.getExtras().getString("result");
					wechatPay();
				}
				break;
		}
	}

	//打开扫码页面
	private void Capture(int type) {
		// Opens the QR scanner; the request code is passed back to onActivityResult to pick the
		// payment channel.
		Intent intent = new Intent();
		intent.setClass(this, MipcaActivityCapture.class);
		startActivityForResult(intent, type);
	}

	//支付宝面对面
	private void alipayf2fpay() {
		// Sends the scanned code and strNeedPay for an Alipay charge. Success needs status "1" and
		// code "10000", after which the pay button is disabled and the order is settled.
		notext2 = new DialogNoTextActivity(this, "正在支付中...");
		if (!isFinishing() && !notext2.isShowing()) {
			notext2.show();
		}
		RequestParams params = new RequestParams();
		// Type "3" is sent for Alipay and "4" for WeChat in wechatPay.
		params.put("type", "3");
		params.put("out_trade_no", "");
		params.put("auth_code", auth_code);
		params.put("total_amount", strNeedPay);
		params.put("subject", "示例代驾订单支付");
		params.put("order_id", order_id);
		params.put("driver_id", driver_id);
		//测试服务器只支付 0.01
		if (ZenveDexHelper.BASE_URL.contains("203.0.113.10") || ZenveDexHelper.BASE_URL.contains("192.168")) {
			// Putting the same key again replaces the amount set above, so only one total_amount
			// is sent.
			params.put("total_amount", "0.01");
		} else {
			params.put("total_amount", strNeedPay);
		}
		ZenveDexHelper.get("Servicepersonnel/alipayf2fpay", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "支付：" + result);
				if (!isFinishing() && notext2 != null) {
					notext2.dismiss();
				}
				boolean isSuccess = false;
				String strMsg = "支付失败";
				if (!StringUtil.isBlank(result)) {
					JSONObject jo = null;
					try {
						jo = JSON.parseObject(result);
					} catch (Exception e) {
					}
					if (jo != null) {
						strMsg = jo.getString("msg");
						if (jo.getString("status").equals("1")) {
							// Only code "10000" counts as paid; any other code falls through to a
							// toast of the server's msg.
							if (jo.getString("code").equals("10000")) {
								btn_pay.setEnabled(false);
								orderClearingService();
								isSuccess = true;
							}
						}
					}
				}
				// Both a non-"1" status and a non-"10000" code end here with the server message,
				// or "支付失败" if the body did not parse.
				if (!isSuccess) {
					Toast.makeText(OrderBalanceActivity.this, strMsg, Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public void onFailure(Throwable t, String strErrorMsg) {
				super.onFailure(t, strErrorMsg);
				Log.i(TAG, "onFailure()" + strErrorMsg);
				if (!isFinishing() && notext2 != null) {
					notext2.dismiss();
				}
				Toast.makeText(OrderBalanceActivity.this, "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
			}
		});
	}

	//支付宝面对面查询
	private void alipayf2fpayQuery() {
		// Asks the server about the order's Alipay trade before scanning. A TRADE_SUCCESS result
		// settles the order at once; a status "0" answer with any trade state other than
		// WAIT_BUYER_PAY opens the scanner for a new charge.
		notext2 = new DialogNoTextActivity(this, "支付查询中...");
		if (!isFinishing() && !notext2.isShowing()) {
			notext2.show();
		}
		RequestParams params = new RequestParams();
		params.put("out_trade_no", "");
		params.put("order_id", order_id);
		ZenveDexHelper.get("Servicepersonnel/alipayf2fpayQuery", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "支付查询：" + result);
				if (!isFinishing() && notext2 != null) {
					notext2.dismiss();
				}
				boolean isSuccess = false;
				String strMsg = "查询失败";
				if (!StringUtil.isBlank(result)) {
					JSONObject jo = null;
					try {
						jo = JSON.parseObject(result);
					} catch (Exception e) {
					}
					if (jo != null) {
						strMsg = jo.getString("msg");
						// All three of status "1", code "10000" and TRADE_SUCCESS are required
						// before the order is settled.
						if (jo.getString("status").equals("1")) {
							if (jo.getString("code").equals("10000")) {
								if (jo.getString("tradestatus").equals("TRADE_SUCCESS")) {
									btn_pay.setEnabled(false);
									orderClearingService();
									isSuccess = true;
								}
							}
						} else if (jo.getString("status").equals("0")
								&& !jo.getString("tradestatus").equals("WAIT_BUYER_PAY")) {
							//未找到已完成的支付，打开扫码
							if (jo.getString("tradestatus").equals("TRADE_CLOSED")) {
								// TRADE_CLOSED, TRADE_FINISHED and every other state except
								// WAIT_BUYER_PAY all lead to the same scan with request code 1.
								Capture(SCANNIN_GREQUEST_CODE);
							} else if (jo.getString("tradestatus").equals("TRADE_FINISHED")) {
								Capture(SCANNIN_GREQUEST_CODE);
							} else {
								Capture(SCANNIN_GREQUEST_CODE);
							}
						}
					}
				}
				// The toast appears in every case except a settled trade, including alongside an
				// opened scanner or a pending WAIT_BUYER_PAY trade.
				if (!isSuccess) {
					Toast.makeText(OrderBalanceActivity.this, strMsg, Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public void onFailure(Throwable t, String strErrorMsg) {
				super.onFailure(t, strErrorMsg);
				Log.i(TAG, "onFailure()" + strErrorMsg);
				if (!isFinishing() && notext2 != null) {
					notext2.dismiss();
				}
				Toast.makeText(OrderBalanceActivity.this, "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
			}
		});
	}

	//微信扫码支付
	private void wechatPay() {
		// Sends the scanned WeChat code with strNeedPay; status "1" alone counts as paid and leads
		// to settlement.
		notext2 = new DialogNoTextActivity(this, "正在支付中...");
		if (!isFinishing() && !notext2.isShowing()) {
			notext2.show();
		}
		RequestParams params = new RequestParams();
		params.put("type", "4");
		params.put("order_id", order_id);
		params.put("customer_id", customer_id);
		// orderCenterBean must already be loaded, since getMobile is called on it without a null
		// check.
		params.put("mobile", orderCenterBean.getMobile());
		params.put("auth_code", auth_code);
		params.put("total_fee", strNeedPay);
		//测试服务器只支付 0.01
		if (ZenveDexHelper.BASE_URL.contains("203.0.113.10") || ZenveDexHelper.BASE_URL.contains("192.168")) {
			// As in alipayf2fpay, the repeated put replaces total_fee for the matching base URLs.
			params.put("total_fee", "0.01");
		} else {
			params.put("total_fee", strNeedPay);
		}
		ZenveDexHelper.get("Corebusiness/sendWechatMicroPay", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "sendWechatMicroPay 支付：" + result);
				if (!isFinishing() && notext2 != null) {
					notext2.dismiss();
				}
				boolean isSuccess = false;
				String strMsg = "支付失败";
				if (!StringUtil.isBlank(result)) {
					JSONObject jo = null;
					try {
						jo = JSON.parseObject(result);
					} catch (Exception e) {
					}
					if (jo != null) {
						strMsg = jo.getString("msg");
						// On a successful charge, the button stays disabled so that the order
						// cannot be charged twice while settlement runs.
						if (jo.getString("status").equals("1")) {
							btn_pay.setEnabled(false);
							orderClearingService();
							isSuccess = true;
						}
					}
				}
				if (!isSuccess) {
					Toast.makeText(OrderBalanceActivity.this, strMsg, Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public void onFailure(Throwable t, String strErrorMsg) {
				super.onFailure(t, strErrorMsg);
				Log.i(TAG, "onFailure()" + strErrorMsg);
				if (!isFinishing() && notext2 != null) {
					notext2.dismiss();
				}
				Toast.makeText(OrderBalanceActivity.this, "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
			}
		});
	}

	//计算金额
	private void orderAmountService() {
		// Asks the server to compute the fare for the order; the data object is kept in
		// joOrderAmount, and on status "1" the order record is loaded next, whose callback updates
		// the screen.
		RequestParams params = new RequestParams();
		params.put("servicetype", Enum_ServiceType.getIndex(servicetype));
		params.put("order_id", order_id);
		ZenveDexHelper.get("Corebusiness/orderAmountDJ", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// Created without a message text, unlike the instance built in onCreate.
				if (notext1 == null) {
					notext1 = new DialogNoTextActivity(OrderBalanceActivity.this);
				}
				if (!isFinishing() && !notext1.isShowing()) {
					notext1.show();
				}
			}
			@Override
			public void onSuccess(String msg) {
				super.onSuccess(msg);
				Log.i(TAG, "计算金额：" + msg);
				if (!isFinishing() && notext1 != null) {
					notext1.dismiss();
				}
				// The confirm dialog is also dismissed, since orderClearingService can call this
				// method while that dialog is up.
				if (!isFinishing() && dialogtext1 != null) {
					dialogtext1.dismiss();
				}
				if (!StringUtil.isBlank(msg)) {
					JSONObject jo = null;
					try {
						jo = JSON.parseObject(msg);
						// joOrderAmount is assigned before the status check, so even a failed
						// calculation's data is kept for later setValues calls.
						joOrderAmount = JSON.parseObject(jo.getString("data"));
					} catch (Exception e) {
					}
					if (jo != null && joOrderAmount != null) {
						String strMsg = jo.getString("msg");
						// Only status "1" continues to getOrderInfoService; other statuses show
						// the server's msg.
						if (jo.getString("status").equals("1")) {
							//跳到下一环节
							getOrderInfoService();
						} else {
							Toast.makeText(OrderBalanceActivity.this, strMsg, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(OrderBalanceActivity.this, "连接服务器错误", Toast.LENGTH_SHORT).show();
					}
				}
			}
			@Override
			public void onFailure(Throwable t, String strErrorMsg) {
				super.onFailure(t, strErrorMsg);
				Log.i(TAG, "onFailure()" + strErrorMsg);
				if (!isFinishing() && notext1 != null) {
					notext1.dismiss();
				}
				if (!isFinishing() && dialogtext1 != null) {
					dialogtext1.dismiss();
				}
				Toast.makeText(OrderBalanceActivity.this, strErrorMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	//订单结算
	private void orderClearingService() {
		// Settles the order with the split computed by changeMoney. Without an order record, it
		// re-enables the pay button and restarts the load chain through orderAmountService.
		if (orderCenterBean == null) {
			Toast.makeText(this, "数据错误，重新获取数据", Toast.LENGTH_SHORT).show();
			// The button was disabled by the payment callback; it is enabled again so that the
			// driver can retry after the reload.
			btn_pay.setEnabled(true);
			orderAmountService();
		} else {
			if (notext1 == null) {
				notext1 = new DialogNoTextActivity(this, "");
			}
			if (!isFinishing() && !notext1.isShowing()) {
				try {
					notext1.show();
				} catch (Exception e) {
				}
			}
			// The success dialog is rebuilt here, but orderCommissionService builds its own before
			// showing one.
			dialogsuccess = new DialogSuccessActivtiy(this, "结算成功");
			dialogsuccess.setOnDialogSuccessButtonClickListener(this);

			// The server takes a list of order ids; this screen always sends a single-element
			// list.
			ArrayList<String> orderIdList = new ArrayList<>();
			orderIdList.add(order_id);

			RequestParams params = new RequestParams();
			params.put("servicetype", Enum_ServiceType.getIndex(orderCenterBean.getServicetype()));
			params.put("order_ids", orderIdList);
			params.put("driver_id", driver_id);
			params.put("customer_id", customer_id);
			params.put("couponsid", strCouponId);
			params.put("coupons", strCouponPay);
			// The breakdown is sent as computed: deductible is the balance part, and exactly one
			// of cash, wxpay and alipay carries strNeedPay (or none when nothing is owed). For
			// example, total 50, balance 30 and coupon 10 send allpay "50", deductible "30",
			// coupons "10" and needpay "10.00".
			params.put("deductible", strBalancePay);

			params.put("cash", strCashPay);
			params.put("wxpay", strWeChatPay);
			params.put("alipay", strAliPay);

			// allpay and needpay repeat the totals shown on screen.
			params.put("allpay", strTotalPay);
			params.put("needpay", strNeedPay);
			ZenveDexHelper.get("Corebusiness/orderClearing", params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(String msg) {
					super.onSuccess(msg);
					Log.i(TAG, "结算：" + msg);
					if (!isFinishing() && notext1 != null) {
						notext1.dismiss();
					}
					if (!isFinishing() && dialogtext1 != null) {
						dialogtext1.dismiss();
					}
					if (!StringUtil.isBlank(msg)) {
						IncomeBean waitOrderBean = null;
						try {
							waitOrderBean = JSON.parseObject(msg, IncomeBean.class);
						} catch (Exception e) {
						}
						if (waitOrderBean != null) {
							String strMsg = waitOrderBean.getMsg();
							if (waitOrderBean.getStatus().equals("1")) {
								// The result is set before the commission call so that the calling
								// screen sees status "1" even if the commission step fails.
								Intent data = new Intent();
								data.putExtra("status", "1");
								setResult(RESULT_OK, data);
								// Resets this order's wait timer so that a later trip with the
								// same id starts from zero.
								ed.putString("time" + order_id, "00:00:00");
								ed.putLong("lStartWaitTime" + order_id, 0);
								ed.commit();
								// Clearing removes every key in the "Pay" file, not just this
								// order's.
								ed1.clear();
								ed1.commit();
								// Clearing arrive_time in the stored login bean drops the arrival
								// timestamp kept for the finished trip.
								UserBean uB = SharedPrefUtil.getLoginBean(OrderBalanceActivity.this);
								uB.setArrive_time("");
								SharedPrefUtil.setLoginBean(OrderBalanceActivity.this, uB);
								// Commission runs only after a successful settlement; the success
								// dialog appears only when commission also succeeds.
								orderCommissionService();
							} else {
								// A rejected settlement re-enables the pay button, so the driver
								// can try again.
								btn_pay.setEnabled(true);
								Toast.makeText(OrderBalanceActivity.this, strMsg, Toast.LENGTH_SHORT).show();
							}
						} else {
							btn_pay.setEnabled(true);
							Toast.makeText(OrderBalanceActivity.this, "连接服务器错误", Toast.LENGTH_SHORT).show();
						}
					}
				}
				@Override
				public void onFailure(Throwable t, String strErrorMsg) {
					super.onFailure(t, strErrorMsg);
					Log.i(TAG, "onFailure()" + strErrorMsg);
					if (!isFinishing() && notext1 != null) {
						notext1.dismiss();
					}
					if (!isFinishing() && dialogtext1 != null) {
						dialogtext1.dismiss();
					}
					// A network failure also re-enables the button; the payment itself may already
					// have gone through at this point.
					btn_pay.setEnabled(true);
					Toast.makeText(OrderBalanceActivity.this, strErrorMsg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	//计算提成
	private void orderCommissionService() {
		// Asks the server to compute the driver's commission for the settled order. On status "1"
		// it repeats the local resets from settlement, asks the running location service for a new
		// fix and shows the success dialog.
		if (notext1 == null) {
			notext1 = new DialogNoTextActivity(this, "");
		}
		if (!isFinishing() && !notext1.isShowing()) {
			try {
				notext1.show();
			} catch (Exception e) {
			}
		}
		//结算成功对话框
		dialogsuccess = new DialogSuccessActivtiy(this, "结算成功");
		// The dialog is shown only when the commission call succeeds; its button closes this
		// screen and the trip screens.
		dialogsuccess.setOnDialogSuccessButtonClickListener(this);

		RequestParams params = new RequestParams();
		// The service type is taken from the order record, so orderCenterBean must be set;
		// orderClearingService only calls this after checking it.
		params.put("servicetype", Enum_ServiceType.getIndex(orderCenterBean.getServicetype()));
		params.put("order_id", order_id);
		params.put("driver_id", driver_id);
		ZenveDexHelper.get("Corebusiness/orderCommission", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(String msg) {
				super.onSuccess(msg);
				Log.i(TAG, "计算提成：" + msg);
				if (!isFinishing() && notext1 != null) {
					notext1.dismiss();
				}
				if (!isFinishing() && dialogtext1 != null) {
					dialogtext1.dismiss();
				}
				if (!StringUtil.isBlank(msg)) {
					IncomeBean waitOrderBean = null;
					try {
						waitOrderBean = JSON.parseObject(msg, IncomeBean.class);
					} catch (Exception e) {
					}
					if (waitOrderBean != null) {
						String strMsg = waitOrderBean.getMsg();
						if (waitOrderBean.getStatus().equals("1")) {
							// The location service exposes a static instance that is null when it
							// is not running, so the request is skipped in that case.
							if (OrderLocationUpdateService.instance != null) {
								OrderLocationUpdateService.instance.requestLocation();
							}
							Intent data = new Intent();
							data.putExtra("status", "1");
							setResult(RESULT_OK, data);
							ed.putString("time" + order_id, "00:00:00");
							ed.putLong("lStartWaitTime" + order_id, 0);
							ed.commit();
							ed1.clear();
							ed1.commit();
							UserBean uB = SharedPrefUtil.getLoginBean(OrderBalanceActivity.this);
							uB.setArrive_time("");
							SharedPrefUtil.setLoginBean(OrderBalanceActivity.this, uB);
							// When the commission call fails, the button stays disabled and only a
							// toast appears, since the order is already settled.
							if (!isFinishing() && dialogsuccess != null) {
								dialogsuccess.show();
							}
						} else {
							// Failure messages come from the parsed IncomeBean's msg.
							Toast.makeText(OrderBalanceActivity.this, strMsg, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(OrderBalanceActivity.this, "连接服务器错误", Toast.LENGTH_SHORT).show();
					}
				}
			}
			@Override
			public void onFailure(Throwable t, String strErrorMsg) {
				super.onFailure(t, strErrorMsg);
				Log.d(TAG, "onFailure() 计算提成" + strErrorMsg);
				if (!isFinishing() && notext1 != null) {
					notext1.dismiss();
				}
				if (!isFinishing() && dialogtext1 != null) {
					dialogtext1.dismiss();
				}
				Toast.makeText(OrderBalanceActivity.this, strErrorMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Applies the same exclusion rule as onClick, keyed by the box that changed: checking one
	 * payment method unchecks the other two. The VIP and coupon boxes are independent; every
	 * change ends with a recompute.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.cb_vip://会员支付
				changeMoney();
				break;
			case R.id.cb_coupons://优惠券支付
				changeMoney();
				break;
			case R.id.cb_money:
				// Unchecking the cash box only recomputes; setChecked(false) on the other boxes
				// would fire this listener again for them.
				if (isChecked) {
					cb_alipay.setChecked(false);
					cb_wx.setChecked(false);
				}
				changeMoney();
				break;
			case R.id.cb_alipay:
				if (isChecked) {
					cb_money.setChecked(false);
					cb_wx.setChecked(false);
				}
				changeMoney();
				break;
			case R.id.cb_wx:
				if (isChecked) {
					cb_money.setChecked(false);
					cb_alipay.setChecked(false);
				}
				changeMoney();
				break;
		}
	}

	/**
	 * Row taps toggle their checkbox and recompute; the back icon finishes without a result, and
	 * the pay button starts checkPay with the amounts from the last recompute.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back://返回按钮
				finish();
				break;
			case R.id.ll_vip://会员
				// The VIP and coupon rows toggle on their own; the three payment rows clear the
				// other two when one is turned on.
				if (cb_vip.isChecked()) {
					cb_vip.setChecked(false);
				} else {
					cb_vip.setChecked(true);
				}
				changeMoney();
				break;
			case R.id.ll_coupons://优惠券
				if (cb_coupons.isChecked()) {
					cb_coupons.setChecked(false);
				} else {
					cb_coupons.setChecked(true);
				}
				changeMoney();
				break;
			case R.id.ll_money://现金支付
				if (cb_money.isChecked()) {
					cb_money.setChecked(false);
				} else {
					// Turning cash on clears Alipay and WeChat, so checkPay and changeMoney see at
					// most one method.
					cb_money.setChecked(true);
					cb_alipay.setChecked(false);
					cb_wx.setChecked(false);
				}
				changeMoney();
				break;
			case R.id.ll_alipay://支付宝
				if (cb_alipay.isChecked()) {
					cb_alipay.setChecked(false);
				} else {
					cb_money.setChecked(false);
					cb_alipay.setChecked(true);
					cb_wx.setChecked(false);
				}
				changeMoney();
				break;
			case R.id.ll_wx://微信支付
				if (cb_wx.isChecked()) {
					cb_wx.setChecked(false);
				} else {
					cb_money.setChecked(false);
					cb_alipay.setChecked(false);
					cb_wx.setChecked(true);
				}
				changeMoney();
				break;
			case R.id.btn_pay://去支付按钮
				checkPay();
				break;
			default:
				break;
		}
	}

	/**
	 * Closes the success dialog, finishes both trip activities through their static instance
	 * references if they are alive, then finishes this screen.
	 */
	@Override
	public void OnDialogSuccessButtonClick(View v) {
		if (!isFinishing()) {
			dialogsuccess.dismiss();
		}
		// The instance fields are null when those screens are gone, so only live screens are
		// finished.
		if (StartDriverActivity.instance != null) {
			StartDriverActivity.instance.finish();
		}
		if (StartDrivingActivity.instance != null) {
			StartDrivingActivity.instance.finish();
		}
		finish();
	}

	/**
	 * Same closing path as the success button, used for the cancelled-order dialog.
	 */
	@Override
	public void OnDialogLootIndentButtonClick(View v) {
		if (!isFinishing() && dialogfailure != null) {
			dialogfailure.dismiss();
		}
		if (StartDriverActivity.instance != null) {
			StartDriverActivity.instance.finish();
		}
		if (StartDrivingActivity.instance != null) {
			StartDrivingActivity.instance.finish();
		}
		finish();
	}

	/**
	 * 确认支付弹出对话框的关闭按钮，取消
	 */
	@Override
	public void Cancel() {
		if (!isFinishing() && dialogtext1 != null) {
			dialogtext1.dismiss();
		}
	}

	/**
	 * 确认支付弹出对话框的确认按钮，关闭对话框
	 */
	@Override
	public void Confirm() {
		if (!isFinishing() && dialogtext1 != null) {
			dialogtext1.dismiss();
		}
	}

	/**
	 * Handles push messages while this screen is registered with DemoIntentService. A
	 * scan-settlement notice or a cancellation for this order reloads the order record, and
	 * checkOrderStatus then shows the settled or cancelled dialog as needed.
	 */
	@Override
	public void OnReceived(String message) {
		Log.d(TAG, "OnReceived()" + message);
		// Pushes can arrive after the screen is destroyed; returning early avoids showing dialogs
		// for a closed screen.
		if (isDestroyed()) {
			return;
		}
		if (!StringUtil.isBlank(message)) {
			JSONObject jo = null;
			try {
				jo = JSON.parseObject(message);
			} catch (Exception e) {
			}
			if (jo != null) {
				String type = jo.getString("type");
				// A WeChat settlement done elsewhere reloads the order, which shows the settled
				// dialog when the status index is "4".
				if (type.equals("driverSettleAccountWX")) {//扫码结算后刷新订单
					getOrderInfoService();
				} else if (type.equals("OrderCancel")) {
					String order_id = jo.getString("order_id");
					String driver_id = jo.getString("driver_id");
					// The local names shadow the fields; this.driver_id and this.order_id compare
					// the push against the order on this screen, so cancellations for other orders
					// are ignored.
					if (driver_id.equals(this.driver_id) && order_id.equals(this.order_id)) {
						getOrderInfoService();
					}
				} else if (type.equals("OrderRemove")) {
				}
			}
		}
	}
}
