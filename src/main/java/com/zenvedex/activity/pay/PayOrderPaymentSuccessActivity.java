/*
 * Shows the bill for one paid order, plus the driver's totals for the current shift. onCreate
 * reads order_id from the intent and binds the views. Each onResume clears the retry flag and
 * requests the order bill from the server. The response handler parses orderinfo and driverincome
 * into fields, and setView writes them into the text views. The edit button hands the consignee,
 * mobile, order_id and order_sn to NoIndentActivity. The back view returns to the main interface.
 */
package com.zenvedex.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.activity.BaseActivity;
import com.zenvedex.activity.MainInterfaceActivity;
import com.zenvedex.activity.NoIndentActivity;
import com.zenvedex.bean.OrderInfo;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.enums.Enum_PayType;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.DoubleOperationUtil;
import com.zenvedex.util.MyDateUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;

/**
 *
 * 订单已支付
 */

public class PayOrderPaymentSuccessActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String TAG = "PayOrderPaymentSuccessActivity";	
	/**
	 * Points to the most recently created instance; it is assigned in onCreate.
	 */
	public static PayOrderPaymentSuccessActivity instance = null;

	/********************订单详情**********************/
	private TextView tv_order_sn, tv_pay_type, tv_add_time, tv_driver_income,
			tv_pay_fee, tv_information_fee, tv_reward;
	// 当班状态下 订单数、订单收入、订单里程数、当班时长
	TextView tv_order_count, tv_order_income, tv_order_mileage, tv_on_worktime;
	// 编辑事件
	Button btn_order_clear_success_bt_back;

	// 服务器返回参数
	DriverIncome driverIncome;
	/**
	 * Stays null until a response with status "1" arrives, and the edit button does nothing while
	 * it is null.
	 */
	OrderInfo orderInfo;

	/**
	 * Taken from the "order_id" intent extra, and checked with StringUtil.isBlank before any
	 * request is sent.
	 */
	String order_id = "";
	
	/**
	 * notext1 is the loading dialog, created on the first request and reused after that; both
	 * fields are dismissed and cleared in onDestroy.
	 */
	private DialogNoTextActivity notext1,notext2;

	/**
	 * Limits the automatic re-request after a failure to one per resume.
	 */
	private boolean retried = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_order_payment_success);		
		instance = this;
		
		order_id = getIntent().getStringExtra("order_id");
		
		StringUtil.isEmpty(order_id);

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the flag first gives each return to the foreground a fresh fetch with one retry
		// of its own.
		retried = false;
		getOrderPaymentInfoService();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here stops a dialog that is still showing from staying attached to the
		// destroyed activity.
		if(notext1!=null){
			notext1.dismiss();
			notext1 = null;
		}
		if(notext2!=null){
			notext2.dismiss();
			notext2 = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_clear_success_back:
			// Opens the main interface and closes this screen.
			Intent intent1 = new Intent(this, MainInterfaceActivity.class);
			this.startActivity(intent1);
			finish();
			break;
		case R.id.btn_order_clear_success_bt_back:// 编辑事件
			// No bill has loaded yet, so there is no consignee or order number to pass on.
			if (orderInfo == null) {
				break;
			}
			Intent intent = new Intent(this, NoIndentActivity.class);
			intent.putExtra("consignee", orderInfo.getConsignee());
			intent.putExtra("mobile", orderInfo.getMobile());
			intent.putExtra("order_id", order_id);
			intent.putExtra("order_sn", orderInfo.getOrder_sn());
			
			startActivity(intent);
			PayOrderPaymentActivity.finishAll();
			break;
		default:
			break;
		}
	}

	// 初始化控件
	private void initView() {
		AndroidUtil.initHead(this, "订单已支付");

		tv_order_sn = (TextView) findViewById(R.id.tv_order_sn); // 订单号
		tv_pay_type = (TextView) findViewById(R.id.tv_pay_type); // 支付方式
		tv_add_time = (TextView) findViewById(R.id.tv_add_time); // 订单完成时间
		tv_driver_income = (TextView) findViewById(R.id.tv_driver_income); // 司机本单收入
		tv_pay_fee = (TextView) findViewById(R.id.tv_pay_fee); // 订单金额(用户实付)
		tv_information_fee = (TextView) findViewById(R.id.tv_information_fee); // 信息服务费
		tv_reward = (TextView) findViewById(R.id.tv_reward); // 奖励金额

		// 当班收入
		tv_order_count = (TextView) findViewById(R.id.tv_order_count); // 订单数
		tv_order_income = (TextView) findViewById(R.id.tv_order_income); // 订单收入
		tv_order_mileage = (TextView) findViewById(R.id.tv_order_mileage); // 订单里程数
		tv_on_worktime = (TextView) findViewById(R.id.tv_on_worktime); // 当班时长

		// 编辑事件
		btn_order_clear_success_bt_back = (Button) findViewById(R.id.btn_order_clear_success_bt_back); // 编辑事件

		// The edit button is the only view that gets this listener in initView.
		btn_order_clear_success_bt_back.setOnClickListener(this);

	}

	// 给控件 setText 赋值
	private void setView() {

		// An order id below 1, such as an unfilled 0, leaves every view unchanged.
		if (orderInfo != null && orderInfo.getId() >= 1) {
			// The amount the user paid is pay_fee + tip + taxifare, and the driver's share
			// subtracts company_income. Both are rounded with DoubleOperationUtil.round at scale
			// 2. For example, 30.5 + 2 + 5 gives 37.5, and with company_income 3.75 the driver
			// gets 33.75.
			double allpay = DoubleOperationUtil.round(orderInfo.getPay_fee()+ orderInfo.getTip() +orderInfo.getTaxifare(), 2);
			double driver_income = DoubleOperationUtil.round(
					allpay - orderInfo.getCompany_income(), 2); // 司机本单收入

			tv_order_sn.setText(orderInfo.getOrder_sn()); // 订单号
			tv_pay_type.setText(Enum_PayType.getName(orderInfo.getPay_type())); // 支付方式
			tv_add_time.setText(MyDateUtil.getStringDate(orderInfo
					.getAdd_time())); // 订单完成时间

			// Concatenating with "" gives Java's double text, so 10 is shown as "10.0".
			tv_driver_income.setText(driver_income + ""); // 司机本单收入
			tv_pay_fee.setText(allpay + ""); // 订单金额（用户实付）
			tv_information_fee.setText(orderInfo.getCompany_income() + ""); // 信息服务费
			tv_reward.setText(orderInfo.getReward_fee() + ""); // 奖励金额

			// 当班收入
			if (driverIncome != null && driverIncome.getOrder_count() > 0) {
				tv_order_count.setText(driverIncome.getOrder_count() + ""); // 订单数
				tv_order_income.setText(driverIncome.getOrder_income() + ""); // 订单收入
				tv_order_mileage
						.setText(driverIncome.getOrder_mileage() + ""); // 订单里程数
				// on_worktime is the time on shift in seconds, shown as HH:mm:ss.
				tv_on_worktime
						.setText(StringUtil.formatDuring(driverIncome.getOn_worktime())); // 当班时长
			}
		}
	}

	// service
	// 获取订单账单信息
	private void getOrderPaymentInfoService() {
		// Without an order id no request is sent and a parameter-error toast is shown.
		if (StringUtil.isBlank(order_id)) {
			Toast.makeText(this, "参数错误", Toast.LENGTH_LONG).show();
			return;
		}

		RequestParams params = new RequestParams();
		params.put("order_id", order_id);

		// Sends a GET to the order-bill endpoint with order_id as the only parameter.
		ZenveDexHelper.get("Servicepersonnel/getOrderBillInfo",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						// The dialog is created once and shown again for each request, including
						// the retry.
						if(notext1==null){
							notext1 = new DialogNoTextActivity(PayOrderPaymentSuccessActivity.this,
								   "叔叔努力加载中\n");
						}
					    notext1.show();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if(notext1!=null){
					    	// The dialog is dismissed before the early-return checks, so it closes
					    	// even when the body is ignored.
					    	notext1.dismiss();
					    	
					    }
						Log.i(TAG,"订单详情：" + content);
						if (PayOrderPaymentSuccessActivity.this == null
								|| PayOrderPaymentSuccessActivity.this.isFinishing()
								|| StringUtil.isBlank(content)) {
							return;
						}
						JSONObject jo = null;
						try{
							// A body that is not JSON throws here, and so does a missing "status"
							// in the equals call. Either case lands in the catch, which shows the
							// parse-failure toast.
							jo = JSON.parseObject(content);
							if (jo.getString("status").equals("1")) {
								JSONObject jodata = JSON.parseObject(jo.getString("data"));
								orderInfo = JSON.parseObject(jodata.getString("orderinfo"), OrderInfo.class);
								driverIncome = JSON.parseObject(jodata.getString("driverincome"), DriverIncome.class);
							}
						}catch(Exception e){
							Toast.makeText(PayOrderPaymentSuccessActivity.this,
									"数据解析失败", Toast.LENGTH_LONG).show();
							return;
						}

						// 返回内容无法解析时不再继续处理
						if (jo == null) {
							return;
						}

						// Status "1" fills the views; any other status shows the server's msg
						// text.
						if (jo.getString("status").equals("1")) {
							setView();
						} else {
							Toast.makeText(PayOrderPaymentSuccessActivity.this,
									jo.getString("msg"), Toast.LENGTH_LONG)
									.show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if(notext1!=null){
					    	notext1.dismiss();					    	
					    }
						if (PayOrderPaymentSuccessActivity.this == null
								|| PayOrderPaymentSuccessActivity.this.isFinishing())
							return;
						Toast.makeText(PayOrderPaymentSuccessActivity.this,
								content, Toast.LENGTH_SHORT).show();
						Log.d(TAG, "onFailure()" + content);
						// After a failure, the request is sent again once per resume, which shows the
						// loading dialog again.
						if (!retried) {
							// The flag is set before the call, so a second failure does not start
							// yet another request.
							retried = true;
							getOrderPaymentInfoService();
						}
					}
				});
	}

	// region 内部类定义
	/**
	 * 当班收入
	 */
	static class DriverIncome implements Serializable {
		public int getOrder_count() {
			return order_count;
		}

		public void setOrder_count(int order_count) {
			this.order_count = order_count;
		}

		public double getOrder_income() {
			return order_income;
		}

		public void setOrder_income(double order_income) {
			this.order_income = order_income;
		}

		public double getOrder_mileage() {
			return order_mileage;
		}

		public void setOrder_mileage(double order_mileage) {
			this.order_mileage = order_mileage;
		}

		public long getOn_worktime() {
			return on_worktime;
		}

		public void setOn_worktime(long on_worktime) {
			this.on_worktime = on_worktime;
		}

		/**
		 * fastjson fills these fields through the setters when the JSON keys match the property
		 * names; absent keys leave the zero defaults.
		 */
		int order_count = 0;
		double order_income = 0, order_mileage = 0;
		long on_worktime = 0;// 当班时长（正在当班的时长）
	}

}
