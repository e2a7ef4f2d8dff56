/*
 * Loads one order's payment breakdown from the server each time the screen resumes and splits the
 * total among coupon, group-customer balance, customer balance and the amount still due. setView
 * stores these amounts in string fields, and getParams_2 later reads those fields to build the
 * payment request, so requests expect orderInfo to have been loaded first. The pay button starts
 * one of two flows. Alipay runs an account check on a worker thread, then calls alipayForOrder,
 * then runs PayTask.pay on another thread, with both threads reporting back through mHandler.
 * WeChat calls unifiedorderForOrder, then wxPay sends a PayReq, and the result returns through the
 * WXEntryActivity listener registered in onCreate. A successful payment on either path calls
 * PayOrderPaymentActivity.finishAll.
 */
package com.zenvedex.activity.pay;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.zenvedex.activity.BaseActivity;
import com.zenvedex.bean.Coupon;
import com.zenvedex.bean.CouponCode;
import com.zenvedex.bean.Customer;
import com.zenvedex.bean.OrderInfo;
import com.zenvedex.dialog.CommomDialog;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.enums.Enum_ServiceType;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.DoubleOperationUtil;
import com.zenvedex.util.MyDateUtil;
import com.zenvedex.util.NetUtil;
import com.zenvedex.util.PayResult;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.synetro.driver.wxapi.WXEntryActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

/**
 * Acts as the click listener for the payment selectors and the pay button, and as the receiver of
 * WeChat payment responses forwarded by WXEntryActivity.
 */
public class PayOrderPaymentCashActivity extends BaseActivity implements View.OnClickListener, WXEntryActivity.OnWXPayEntryActivityListener
{

	public static final String TAG = "PayOrderPaymentCashActivity";
	
	public static final int SDK_PAY_FLAG_SUCCESS = 123;

	/**
	 * What codes for mHandler: SDK_PAY_FLAG carries the Alipay result string, and SDK_CHECK_FLAG
	 * carries the Boolean result of the account check.
	 */
	public static final int SDK_PAY_FLAG = 1;
	public static final int SDK_CHECK_FLAG = 2;

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at the activity being
	 * destroyed, so an older instance being destroyed never clears a newer one.
	 */
	public static PayOrderPaymentCashActivity instance = null;
	/**
	 * orderinfo holds the signed order string returned by alipayForOrder and handed to PayTask;
	 * out_trade_no is returned by the same call and is sent by every later getParams_2 request,
	 * starting empty.
	 */
	String orderinfo = "";
	String out_trade_no = "";
	
	private TextView tv_subcribe_time;
	private TextView tv_mileage;
	private TextView tv_wait_time;
	private TextView tv_totalpay;
	private TextView tv_service_fee;
	private TextView tv_waiting_fee;
	private TextView tv_taxifare;
	private TextView tv_group_customermoney;
	private TextView tv_customermoney;
	private TextView tv_couponmoney;
	RelativeLayout rl_order_checkpay_alipay;
	RelativeLayout rl_order_checkpay_wx;
	CheckBox cb_alipay;
	CheckBox cb_wx;
	Button btn_pay;
	
	/**
	 * Amounts are kept as strings and default to "0", so the Double.parseDouble calls in setView
	 * still work when no group customer or customer balance was loaded.
	 */
	private String strSubcribeTime = "0";
	private String strDistance = "0";
	private String strWaitTime = "00:00:00";
	private String strGroupCustomerMoney = "0";
	private String strCustomerMoney = "0";
	private String strTotalPay = "0";
	private String strServicePay = "0";
	private String strTipPay = "0";
	private String strNeedPay = "0";
	private String strTaxiFare = "0";
	private String strWaitingFee = "0";
	private String strGroupCustomerPay = "0";
	private String strCustomerPay = "0";
	/**
	 * Stays empty when the order has no coupon code, and is sent as couponsid in that form.
	 */
	private String strCouponId = "";
	private String strCouponPay = "0";
	private String strBalancePay = "0";
	private String strCashPay = "0";
	private String strAliPay = "0";
	private String strWeChatPay = "0";
	private String strDragonPay = "0";

	private DialogNoTextActivity notext1;
	OrderInfo orderInfo;
	TextView tv_order_payment_title;
	ImageView iv_order_payment_scan_type;
	TextView tv_order_needpay;
	
	Customer groupcustomer;
	Customer customer;
	CouponCode couponCode;
	Coupon coupon;

	String order_id = "";
	String order_sn = "";
	int order_from = 0;
	String servicetype = "";

	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		setContentView(R.layout.activity_pay_order_payment_cash);

		instance = this;

		// Created up front and shared as the progress dialog by all three network calls;
		// getOrderPaymentInfoService recreates it if it is null.
		notext1 = new DialogNoTextActivity(this, "正在支付中。。。");

		order_id = getIntent().getStringExtra("order_id");

		initView();
		// Lets WXEntryActivity forward WeChat responses to WXPayEntryActivityonResp; onDestroy
		// unregisters it.
		WXEntryActivity.setOnWXPayEntryActivityListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();


		// Reloads on every resume, so coming back from a payment app refreshes both the breakdown
		// and the already-settled check.
		getOrderPaymentInfoService();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (instance == this)
		{
			instance = null;
			WXEntryActivity.setOnWXPayEntryActivityListener(null);
		}

		if (notext1 != null)
		{
			notext1.dismiss();
			notext1 = null;
		}

		if (notext2 != null)
		{
			notext2.dismiss();
			notext2 = null;
		}

	}

	@Override
	public void onClick(View v)
	{
		// The two checkboxes behave as a radio pair: tapping either a row or its box checks that
		// method and unchecks the other. The pay button starts the Alipay account check or the
		// WeChat unified order, and does nothing if neither box is checked.
		switch (v.getId())
		{
			case R.id.cb_wx:
			case R.id.rl_order_checkpay_wx:
				cb_alipay.setChecked(false);
				cb_wx.setChecked(true);
				break;
			case R.id.cb_alipay:
			case R.id.rl_order_checkpay_alipay:
				cb_alipay.setChecked(true);
				cb_wx.setChecked(false);
				break;
			case R.id.btn_pay:
				if(cb_alipay.isChecked())
				{
					check(null);
				}
				else if(cb_wx.isChecked())
				{
					unifiedorderForOrder();
				}
				break;
		}
	}

	private void initView()
	{
		AndroidUtil.initHead(this, "订单支付");

		tv_subcribe_time = (TextView) findViewById(R.id.tv_subcribe_time);
		tv_mileage = (TextView) findViewById(R.id.tv_mileage);
		tv_wait_time = (TextView) findViewById(R.id.tv_wait_time);
		tv_totalpay = (TextView) findViewById(R.id.tv_totalpay);
		tv_service_fee = (TextView) findViewById(R.id.tv_service_fee);
		tv_waiting_fee = (TextView) findViewById(R.id.tv_waiting_fee);
		tv_taxifare = (TextView) findViewById(R.id.tv_taxifare);
		tv_group_customermoney = (TextView) findViewById(R.id.tv_group_customermoney);
		tv_customermoney = (TextView) findViewById(R.id.tv_customermoney);
		tv_couponmoney = (TextView) findViewById(R.id.tv_couponmoney);
		tv_order_payment_title = (TextView) findViewById(R.id.tv_order_payment_title);
		iv_order_payment_scan_type = (ImageView) findViewById(R.id.iv_order_payment_scan_type);
		tv_order_needpay = (TextView) findViewById(R.id.tv_order_needpay);
		
		rl_order_checkpay_alipay = (RelativeLayout) findViewById(R.id.rl_order_checkpay_alipay);
		rl_order_checkpay_wx = (RelativeLayout) findViewById(R.id.rl_order_checkpay_wx);
		cb_alipay = (CheckBox) findViewById(R.id.cb_alipay);
		cb_wx = (CheckBox) findViewById(R.id.cb_wx);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		
		rl_order_checkpay_alipay.setOnClickListener(this);
		rl_order_checkpay_wx.setOnClickListener(this);
		cb_alipay.setOnClickListener(this);
		cb_wx.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
	}

	/**
	 * Does nothing unless orderInfo was loaded with an id of at least 1, so a failed or empty load
	 * leaves the previous screen contents in place.
	 */
	private void setView()
	{
		if (orderInfo != null && orderInfo.getId() >= 1)
		{
			// Status 4 with both the commission and settlement flags set to 1 is treated as
			// already settled. The dialog shows only its confirm button, and closing it ends the
			// whole payment flow.
			if (orderInfo.getStatus() == 4 && orderInfo.getIscommission() == 1 && orderInfo.getIssettlement() == 1)
			{
				new CommomDialog(PayOrderPaymentCashActivity.this, R.style.commomdialog, "订单已结算", new CommomDialog.OnCloseListener() {
					@Override
					public void onClick(Dialog dialog, boolean confirm) {
						dialog.dismiss();
						PayOrderPaymentActivity.finishAll();
					}
				}).setTitle("订单已结算").setContent("订单已结算，请勿重复结算").setNegativeButtonVisibility(View.GONE).show();

			}
			else
			{
				order_from = orderInfo.getOrder_from();
				servicetype = orderInfo.getServicetype();

				if (!StringUtil.isEmpty(orderInfo.getSubcribe_time()))
				{
					strSubcribeTime = MyDateUtil.getStringDate(orderInfo.getSubcribe_time());
				}

				strDistance = orderInfo.getMileage()+"";
				if (!StringUtil.isEmpty(orderInfo.getCustomer_late_time()))
				{
					// A blank result from formatDuring falls back to the zero duration so the
					// field never shows empty.
					strWaitTime = StringUtil.formatDuring(orderInfo.getCustomer_late_time());
					if (StringUtil.isEmpty(strWaitTime))
					{
						strWaitTime = "00:00:00";
					}
				}
				// Balances are read only for a loaded customer with a positive id; otherwise the
				// field keeps its earlier value, which is "0" on first load.
				if (groupcustomer != null && groupcustomer.getId() > 0)
				{
					strGroupCustomerMoney = groupcustomer.getMoney()+"";
				}
				if (customer != null && customer.getId() > 0)
				{
					strCustomerMoney = customer.getMoney()+"";
				}
				// Total is pay_fee + tip + taxifare rounded to two decimals, for example 30.5 + 2
				// + 10.25 = 42.75. waiting_fee is displayed but not added.
				strTotalPay = DoubleOperationUtil.round(orderInfo.getPay_fee() + orderInfo.getTip() + orderInfo.getTaxifare(), 2)+"";
				strServicePay = orderInfo.getPay_fee() + "";
				strTipPay = orderInfo.getTip() + "";
				strNeedPay = "0";
				strTaxiFare = orderInfo.getTaxifare() + "";
				strWaitingFee = orderInfo.getWaiting_fee() + "";

				strGroupCustomerPay = "0";
				strCustomerPay = "0";
				// The coupon deduction is capped at the total: a deductible of 50 against a total
				// of 42.75 yields 42.75.
				if (couponCode != null && couponCode.getId() > 0)
				{
					strCouponId = couponCode.getId()+"";
					if (couponCode.getDeductible_amount() >= Double.parseDouble(strTotalPay))
					{
						strCouponPay = strTotalPay+"";
					}
					else
					{
						strCouponPay = couponCode.getDeductible_amount() +"";
					}
					if (coupon != null && coupon.getId() > 0)
					{
						// Mode 1 applies the same capped fixed amount. Mode 2 treats
						// deductible_amount as a percentage of the total: 20 against 42.75 gives
						// 42.75 × 0.20 = 8.55, still capped at the total.
						if (coupon.getMode() == 1)
						{
							if (couponCode.getDeductible_amount() >= Double.parseDouble(strTotalPay))
							{
								strCouponPay = strTotalPay+"";
							}
							else
							{
								strCouponPay = couponCode.getDeductible_amount()+"";
							}
						}
						else if (coupon.getMode() == 2)
						{
							double d = Double.parseDouble(strTotalPay);

							d = d * (couponCode.getDeductible_amount() / 100.0);
							d = DoubleOperationUtil.round(d, 2);// 当前代金券价格

							if (d >= Double.parseDouble(strTotalPay))
							{
								strCouponPay = strTotalPay+"";
							}
							else
							{
								strCouponPay = d+"";
							}
						}
					}
				}
				strBalancePay = "0";
				strCashPay = "0";
				strAliPay = "0";
				strWeChatPay = "0";
				strDragonPay = "0";
				
				double customerMovey = Double.parseDouble(strCustomerMoney);
				double groupMoney = Double.parseDouble(strGroupCustomerMoney);
				double couponPay = Double.parseDouble(strCouponPay);
				double totalpay = Double.parseDouble(strTotalPay);
				// The group balance pays the remainder after the coupon only if it covers all of
				// it; it never pays part. With a total of 42.75 and a coupon of 8.55, the
				// remainder is 34.20: a group balance of 50 pays 34.20, and a balance of 20 pays
				// 0.
				if (groupMoney >= totalpay - couponPay)
				{
					strGroupCustomerPay = DoubleOperationUtil.round(totalpay - couponPay, 2)+"";
				}
				else
				{
					strGroupCustomerPay = "0";
				}
				double groupCustomerPay = Double.parseDouble(strGroupCustomerPay);
				// The customer balance then covers what is left, or pays everything it holds if
				// that is less. With no group payment, a remainder of 34.20 and 20 of customer
				// money, the customer pays 20.
				if (customerMovey >= totalpay - couponPay - groupCustomerPay)
				{
					strCustomerPay = DoubleOperationUtil.round(totalpay - couponPay - groupCustomerPay, 2)+"";
				}
				else
				{
					strCustomerPay = customerMovey+"";
				}
				strBalancePay = DoubleOperationUtil.round(Double.parseDouble(strGroupCustomerPay) + Double.parseDouble(strCustomerPay), 2)+"";
				// Amount still to collect, continuing the example: 42.75 − 0 − 20 − 8.55 = 14.20,
				// which the pay button then shows.
				strNeedPay = DoubleOperationUtil.round(totalpay - Double.parseDouble(strGroupCustomerPay) - Double.parseDouble(strCustomerPay) - couponPay, 2)+"";
				
				tv_subcribe_time.setText(strSubcribeTime);
				tv_mileage.setText(strDistance);
				tv_wait_time.setText(strWaitTime);
				tv_totalpay.setText(strTotalPay);
				tv_service_fee.setText(strServicePay+"");
				tv_waiting_fee.setText(strWaitingFee+"");
				tv_taxifare.setText(strTaxiFare+"");
				tv_couponmoney.setText(strCouponPay+"");
				tv_group_customermoney.setText(strGroupCustomerPay+"");
				tv_customermoney.setText(strCustomerPay+"");
				tv_order_needpay.setText(strNeedPay+"");
				btn_pay.setText("确认收取" + strNeedPay +"元");

			}

		}
	}

	// 选择现金支付
	private RequestParams getParams_2()
	{
		
		// Cash is set to the amount due whichever method is checked, while the alipay and wxpay
		// fields stay "0".
		strAliPay = "0";
		strWeChatPay = "0";
		strCashPay = strNeedPay;
		if(cb_alipay.isChecked())
		{
			strCashPay = strNeedPay;
		}
		if(cb_wx.isChecked())
		{
			strCashPay = strNeedPay;
		}
		// The server takes a list of order ids; this screen always sends a list holding just the
		// current order.
		ArrayList<String> orderIdList = new ArrayList<String>();
		orderIdList.add(order_id);

		RequestParams params = new RequestParams();
		params.put("type", "2");
		params.put("payment_type", "2");
		params.put("order_id", order_id);
		params.put("order_sn", orderInfo.getOrder_sn());
		params.put("order_ids", orderIdList);
		params.put("driver_id", orderInfo.getDriver_id() + "");
		params.put("customer_id", orderInfo.getCustomer_id() + "");
		// servicetype is sent as its Enum_ServiceType index rather than the raw string.
		params.put("servicetype", Enum_ServiceType.getIndex(orderInfo.getServicetype()));

		params.put("couponsid", strCouponId);
		params.put("coupons", strCouponPay);
		params.put("deductible", strBalancePay);
		params.put("cash", strCashPay);
		params.put("wxpay", strWeChatPay);
		params.put("alipay", strAliPay);
		params.put("allpay", strTotalPay);
		params.put("needpay", strNeedPay);
		params.put("out_trade_no", out_trade_no);
		// Flags a group payment whenever the group balance covers any part of the total.
		params.put("isgrouppay", Double.parseDouble(strGroupCustomerPay) > 0 ? "1" : "0");
		params.put("dragonpay", strDragonPay);
		
		params.put("price", strNeedPay+"");
		params.put("subject", orderInfo.getOrder_sn());
		params.put("body", orderInfo.getOrder_sn());
	
		params.put("attach", orderInfo.getOrder_sn());
		params.put("body",  orderInfo.getOrder_sn());
		params.put("spbill_create_ip", NetUtil.getLocalIpAddress());
		// Converts yuan to integer cents. Math.round is needed because binary doubles drift: 0.29
		// × 100 evaluates to 28.999999999999996, which an int cast would truncate to 28 but
		// rounding gives 29.
		int total_fee = (int) Math.round(DoubleOperationUtil.round(Double.parseDouble(strNeedPay), 2)*100);
		params.put("total_fee", total_fee+"");
		params.put("trade_type", "APP");
		params.put("product_id", orderInfo.getOrder_sn());
		
		if(ZenveDexHelper.BASE_URL.contains("203.0.113.178"))
		{
		}
		else if(ZenveDexHelper.BASE_URL.contains("192.168."))
		{
		}
		
		return params;
	}
	
	/**
	 * Builds an alternative parameter set that reads isgrouppay from the displayed group amount
	 * text rather than from the field, and prefixes body with a fixed tag.
	 */
	private RequestParams getParams2222()
	{
		RequestParams _params = new RequestParams();

		String type = "2";
		String payment_type = "2";
		String subject = orderInfo.getOrder_sn();
		String body = "examplecorp_order_pay" + orderInfo.getOrder_sn();
		String price = strNeedPay;
		_params.put("type", type);
		_params.put("payment_type", payment_type);
		_params.put("subject", subject);
		_params.put("body", body);
		_params.put("price", price);
		_params.put("order_id", order_id);
		_params.put("driver_id", orderInfo.getDriver_id() + "");
		_params.put("customer_id", orderInfo.getCustomer_id() + "");

		_params.put("mobile", orderInfo.getMobile());
		_params.put("servicetype", servicetype);

		ArrayList<String> orderIdList = new ArrayList<String>();
		orderIdList.add(order_id);
		_params.put("order_ids", orderIdList);
		_params.put("couponsid", strCouponId);
		_params.put("coupons", strCouponPay+"");
		_params.put("deductible", strBalancePay+"");
		_params.put("cash", strCashPay+"");
		_params.put("alipay", strAliPay+"");
		_params.put("wxpay", strWeChatPay+"");
		_params.put("allpay", strTotalPay+"");
		_params.put("needpay", strNeedPay+"");
		_params.put("isgrouppay", Double.parseDouble(tv_group_customermoney.getText().toString()) > 0 ? "1" : "0");
		_params.put("dragonpay", strDragonPay);
		
		// When BASE_URL matches either listed host, the price is replaced with 0.01 yuan and
		// total_fee with 1 cent.
		if(ZenveDexHelper.BASE_URL.contains("203.0.113.178"))
		{
			_params.put("price", "0.01");//	订单总金额，单位为元
			_params.put("total_fee", "1");
		}
		else if(ZenveDexHelper.BASE_URL.contains("192.168."))
		{
			_params.put("price", "0.01");//订单总金额，单位为元
			_params.put("total_fee", "1");
		}
		
		return _params;
	}

	private void checkPayType()
	{

		// When nothing remains to pay, it shows a confirmation dialog whose buttons only close it,
		// then returns.
		if(Double.parseDouble(strNeedPay) == 0)
		{
			new CommomDialog(PayOrderPaymentCashActivity.this, R.style.commomdialog, "直接VIP付款结算？", new CommomDialog.OnCloseListener()
			{
				@Override
				public void onClick(Dialog dialog, boolean confirm)
				{
					dialog.dismiss();
				}
			}).setTitle("VIP付款").setContent("直接VIP付款结算？").show();
			return;
		}
		

	}

	private void getOrderPaymentInfoService()
	{
		// A blank order id shows a toast and sends no request, so setView never runs.
		if (StringUtil.isBlank(order_id))
		{
			Toast.makeText(PayOrderPaymentCashActivity.this, "参数错误", Toast.LENGTH_LONG).show();
		}
		else
		{
			RequestParams params = new RequestParams();
			params.put("order_id", order_id);
			ZenveDexHelper.get("Corebusiness/getOrderPaymentInfo", params, new AsyncHttpResponseHandler()
			{
				@Override
				public void onStart()
				{
					super.onStart();

					// notext1 may already have been cleared by onDestroy, so it is rebuilt before
					// being shown.
					if (notext1 == null)
					{
						notext1 = new DialogNoTextActivity(PayOrderPaymentCashActivity.this, "叔叔努力加载中\n");
					}
					notext1.show();

				}

				@Override
				public void onSuccess(String result)
				{
					super.onSuccess(result);

					if (notext1 != null)
					{
						notext1.dismiss();

					}
					Log.i(TAG, "订单详情：" + result);

					if (PayOrderPaymentCashActivity.this != null && !PayOrderPaymentCashActivity.this.isFinishing())
					{
						if (!StringUtil.isBlank(result))
						{

							JSONObject jo = null;
							try
							{
								// Any parse failure is swallowed. If the outer object parsed but a
								// nested part failed, jo is still non-null and setView runs with
								// whichever fields were assigned before the failure.
								jo = JSON.parseObject(result);
								if (jo.getString("status").equals("1"))
								{
									JSONObject jodata = JSON.parseObject(jo.getString("data"));
									orderInfo = JSON.parseObject(jodata.getString("orderinfo"), OrderInfo.class);
									groupcustomer = JSON.parseObject(jodata.getString("groupcustomer"), Customer.class);
									customer = JSON.parseObject(jodata.getString("customer"), Customer.class);
									couponCode = JSON.parseObject(jodata.getString("couponcode"), CouponCode.class);
									coupon = JSON.parseObject(jodata.getString("couponcode"), Coupon.class);
								}
							}
							catch (Exception e)
							{
							}

							// A null jo means the body could not be parsed at all, and nothing is
							// shown.
							if (jo != null)
							{
								if (jo.getString("status").equals("1"))
								{
									setView();
								}
								else
								{
									Toast.makeText(PayOrderPaymentCashActivity.this, jo.getString("msg"), Toast.LENGTH_LONG).show();
								}
							}
						}

					}

				}

				@Override
				public void onFailure(Throwable arg0, String errorMsg)
				{
					if (notext1 != null)
					{
						notext1.dismiss();
					}
					if (PayOrderPaymentCashActivity.this != null && !PayOrderPaymentCashActivity.this.isFinishing())
					{
						Toast.makeText(PayOrderPaymentCashActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
						Log.d(TAG, "onFailure()" + errorMsg);
						// Offers a retry; confirming reissues the same request unless the activity
						// is finishing.
						new CommomDialog(PayOrderPaymentCashActivity.this, R.style.commomdialog, "加载失败，是否重试？", new CommomDialog.OnCloseListener()
						{
							@Override
							public void onClick(Dialog dialog, boolean confirm)
							{
								dialog.dismiss();
								if (confirm && !PayOrderPaymentCashActivity.this.isFinishing())
								{
									getOrderPaymentInfoService();
								}
							}
						}).setTitle("加载失败").setContent("加载失败，是否重试？").show();

					}
				}

			});
		}
	}
	private DialogNoTextActivity notext2;

	String transaction_id = "";

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and can
	 * show toasts and start network calls posted from the SDK worker threads.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				case SDK_PAY_FLAG:
				{
					// PayResult splits the raw Alipay return string into its status and result
					// parts.
					PayResult payResult = new PayResult((String) msg.obj);
					/**
					 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
					 */
					String resultInfo = payResult.getResult();// 同步返回需要验证的信息
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000"))
					{
						// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
						Toast.makeText(PayOrderPaymentCashActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
						
						PayOrderPaymentActivity.finishAll();
						
					}
					else if (TextUtils.equals(resultStatus, "8000"))
					{
						// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
						Toast.makeText(PayOrderPaymentCashActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					}
					else
					{
						// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
						Toast.makeText(PayOrderPaymentCashActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

					}
					break;
				}
				case SDK_CHECK_FLAG:
				{
					// msg.obj is the autoboxed Boolean from checkAccountIfExist. Only a true
					// result continues on to the server request for the signed order.
					if(msg.obj.equals(true)){
						Toast.makeText(PayOrderPaymentCashActivity.this, "支付宝认证账户检查成功", Toast.LENGTH_SHORT).show();
						alipayForOrder();
					}else{
						Toast.makeText(PayOrderPaymentCashActivity.this, "设备没有支付宝认证账户", Toast.LENGTH_SHORT).show();
					}
					
					break;
				}
				default:
					break;

			}
		};
	};

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	private void pay(final String payInfo)
	{
		// PayTask.pay blocks until the user finishes in Alipay, so it runs on its own thread and
		// posts the result string to mHandler.
		Runnable payRunnable = new Runnable()
		{

			@Override
			public void run()
			{
				PayTask alipay = new PayTask(PayOrderPaymentCashActivity.this);

				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;

				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	};

	/**
	 * check whether the device has authentication alipay account.查询终端设备是否存在支付宝认证账户
	 * 
	 */
	public void check(View v)
	{
		// The view argument is not read, which is why onClick passes null. The account check also
		// blocks, so it runs off the main thread and its result comes back as SDK_CHECK_FLAG.
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run()
			{
				// 构造PayTask 对象
				PayTask payTask = new PayTask(PayOrderPaymentCashActivity.this);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();

				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};

		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();

	}

	/**
	 * 支付宝支付接口
	 */
	private void alipayForOrder()
	{
		RequestParams _params = new RequestParams();
		// Starts from the shared getParams_2 set and then overrides price with the amount due.
		_params = getParams_2();
		
		_params.put("price", strNeedPay+"");
		int total_fee = (int) Math.round(DoubleOperationUtil.round(Double.parseDouble(strNeedPay), 2)*100);
		_params.put("total_fee", "0");
		
		if(ZenveDexHelper.BASE_URL.contains("203.0.113.178"))
		{
		}
		else if(ZenveDexHelper.BASE_URL.contains("192.168"))
		{
		}
		
		
		String method = "Corebusiness/alipayForOrder";
		ZenveDexHelper.get(method, _params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart()
			{
				super.onStart();
				if (PayOrderPaymentCashActivity.this.isFinishing())
				{
					return;
				}
				if (!notext1.isShowing())
				{
					try
					{
						notext1.show();
					}
					catch (Exception e)
					{
					}
				}
			}

			@Override
			public void onSuccess(int arg0, String result)
			{
				super.onSuccess(arg0, result);

				Log.i(TAG, "支付：" + result);

				if (!PayOrderPaymentCashActivity.this.isFinishing() && notext1 != null)
				{
					notext1.dismiss();
				}

				// Stays false unless a signed order string was obtained and pay started. A blank
				// body, a parse error, a missing data object or a non-1 status all end at the
				// retry toast.
				boolean b = false;
				if (!StringUtil.isBlank(result))
				{

					JSONObject jo = null;
					try
					{
						jo = JSON.parseObject(result);
						JSONObject jo_data = jo.getJSONObject("data");
						if (jo != null && jo.getString("status").equals("1") && jo_data != null)
						{
							b = true;
							// The signed string goes to PayTask unchanged, and out_trade_no is
							// kept for later requests.
							orderinfo = jo_data.getString("orderinfo");
							out_trade_no = jo_data.getString("out_trade_no");
							pay(orderinfo);
						}
					}
					catch (Exception e)
					{

					}

				}
				if (!b)
				{
					Toast.makeText(PayOrderPaymentCashActivity.this, "获取支付信息错误 请重试", Toast.LENGTH_LONG).show();
				}

			}

			@Override
			public void onFailure(Throwable arg0, String arg1)
			{
				super.onFailure(arg0, arg1);
				Log.d(TAG, "onFailure()" + arg1);
				if (!PayOrderPaymentCashActivity.this.isFinishing() && notext1 != null)
				{
					notext1.dismiss();
				}
				Toast.makeText(PayOrderPaymentCashActivity.this, "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
			}
		});
	}

//	***************************微信支付********************************************
	
	private void wxPay(JSONObject jodata)
	{
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		// 570425345 为支持支付的最低微信版本
		boolean isPaySupported = msgApi.getWXAppSupportAPI() >= 570425345;
		if (isPaySupported)
		{
			Toast.makeText(PayOrderPaymentCashActivity.this, String.valueOf(isPaySupported), Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(PayOrderPaymentCashActivity.this, "当前版本微信不支持支付", Toast.LENGTH_SHORT).show();
			return;
		}
		boolean bfalse = true;

		// 将该app注册到微信
		msgApi.registerApp("YOUR_WX_APP_ID");
		
		// Every PayReq field is copied unchanged from the server's unified-order data; the app
		// computes no signature itself.
		PayReq req = new PayReq();
		req.appId =  jodata.getString("appid");
		req.partnerId = jodata.getString("partnerid");
		req.prepayId = jodata.getString("prepayid");
		req.nonceStr =  jodata.getString("noncestr");
		req.timeStamp =  jodata.getString("timestamp");
		req.packageValue =  jodata.getString("package");
		req.sign =  jodata.getString("sign");

		// sendReq only reports whether the request reached WeChat. The payment outcome arrives
		// later through WXPayEntryActivityonResp.
		bfalse = msgApi.sendReq(req);
		// Records the send time in whole seconds since the epoch.
		wxPay_time = System.currentTimeMillis()/1000;
		if (bfalse)
		{
			Toast.makeText(PayOrderPaymentCashActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
		}
	
	}
	
	
	/**
	 * Handles only payment responses. Code 0 ends the flow through finishAll, −2 (cancel) discards
	 * the stored unified order, and any other code just shows the prefix text.
	 */
	@Override
	public void WXPayEntryActivityonResp(BaseResp resp)
	{
		// 5 为微信支付结果的回调类型
		if (resp.getType() == 5)
		{
			String responseRet = "微信支付结果：";
			if (resp.errCode == 0)
			{
				responseRet += "成功";
				
				if(wxPay_time > 0)
				{
					long time = System.currentTimeMillis()/1000;
				}
				
				PayOrderPaymentActivity.finishAll();
			}
			else if (resp.errCode == -1)
			{
				responseRet += "错误 ";
			}
			else if (resp.errCode == -2)
			{
				responseRet += "用户取消  ";
				jsonWXunifiedorder = null;
			}
			Toast.makeText(PayOrderPaymentCashActivity.this, responseRet, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Zero until the first WeChat request is sent, then that request's send time in seconds.
	 */
	long wxPay_time = 0;
	/**
	 * Data from the last unified-order response, passed to wxPay and cleared when the user
	 * cancels.
	 */
	JSONObject jsonWXunifiedorder = null;
	JSONObject jsonWXorderquery = null;
	/**
	 * 获取微信支付订单
	 */
	private void unifiedorderForOrder()
	{
		Toast.makeText(PayOrderPaymentCashActivity.this, "获取微信支付订单", Toast.LENGTH_SHORT).show();
		RequestParams _params = new RequestParams();
		// Reuses getParams_2, then sends a price of "0" and the amount due in cents as total_fee,
		// so a due amount of 14.20 becomes "1420".
		_params = getParams_2();
		_params.put("price", "0");
		int total_fee = (int) Math.round(DoubleOperationUtil.round(Double.parseDouble(strNeedPay), 2)*100);
		_params.put("total_fee", total_fee+"");
		
		String method = "Corebusiness/unifiedorderForOrder";
		ZenveDexHelper.get(method, _params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart()
			{
				super.onStart();
				if (PayOrderPaymentCashActivity.this.isFinishing())
				{
					return;
				}
				if (notext1 != null)
				{
					notext1.show();
				}
			}

			@Override
			public void onSuccess(int arg0, String result)
			{
				super.onSuccess(arg0, result);

				Log.i(TAG, "微信统一下单：" + result);

				if (!PayOrderPaymentCashActivity.this.isFinishing() && notext1 != null)
				{
					notext1.dismiss();
				}
				if (!StringUtil.isBlank(result))
				{

					JSONObject jo = null;
					try
					{
						jo = JSON.parseObject(result);
						// If parsing the data part throws after jo was set, jsonWXunifiedorder
						// keeps its previous value, and the status check below still runs.
						jsonWXunifiedorder = JSON.parseObject(jo.getString("data"));
						
					}
					catch (Exception e)
					{

					}

					if (jo != null)
					{
						// 调取微信支付API
						if (jo.getString("status").equals("1"))
						{
							wxPay(jsonWXunifiedorder);
						}
						else
						{
							Toast.makeText(PayOrderPaymentCashActivity.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					}

				}

			}

			@Override
			public void onFailure(Throwable arg0, String arg1)
			{
				super.onFailure(arg0, arg1);
				Log.i(TAG, "onFailure 微信统一下单：" + arg1);
				// On failure only the progress dialog is dismissed; no message is shown.
				if (PayOrderPaymentCashActivity.this.isFinishing())
				{
					return;
				}
				if (notext1 != null)
				{
					notext1.dismiss();
				}
			}
		});

	}
	
	
}
