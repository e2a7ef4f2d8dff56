/*
 * A driver recharge screen. The amount field starts at 100 and can't be typed into, so only the
 * four preset tiles and the plus/minus buttons change it. Confirm saves the amount to preferences
 * and opens PaymentActivity. A second, in-class Alipay path runs Confirm(), then check() on a
 * worker thread, then PayData(), which fetches order info from the server, then pay() on another
 * thread, then updateDriver(). The handler passes each worker result back to the main thread.
 * price and out_trade_no are shared fields written by PayData and read by the later server calls,
 * so updateDriver only reports the right order after PayData has run.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.dialog.DialogSuccessActivtiy;
import com.zenvedex.dialog.DialogTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.PayResult;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Implements three listener interfaces so that view clicks, the confirm dialog's Cancel/Confirm
 * buttons and the success dialog's button all call back into this one activity.
 */
public class RechargeActivity extends Activity implements View.OnClickListener,
		DialogTextActivity.MyDialoginterface,
		DialogSuccessActivtiy.OnDialogSuccessButtonClickListener {

	public static final String TAG = "RechargeActivity";

	private LinearLayout ll_money100, ll_money200, ll_money300, ll_money500;
	private EditText et_momey;
	private Button bt_cancel, bt_confirm;
	private String type = "1";// 支付类型
	private String subject = "好叔叔司机充值";// 商品名称
	private String body = "支付宝好叔叔司机充值";// 支付说明
	/**
	 * Set in PayData from the amount field and then appended to body and sent as the price
	 * parameter in every server call.
	 */
	private String price = "0";// 支付金额 以元为单位
	/**
	 * Holds the last amount parsed by the plus/minus listener; its initial 100 is also the text
	 * first shown in the field.
	 */
	int num = 100;
	View AddView; // 加减按钮
	View ReductionView;
	String driver_id = "";// 司机id
	String account = "";// 账号
	String driver_name = "";// 姓名

	/**
	 * Both are filled from the data object of the alipay response, so later calls send the
	 * out_trade_no of the most recent order.
	 */
	String orderinfo = "";// 支付会调参数
	String out_trade_no = "";// 支付会调参数

	/**
	 * The values in msg.what that tell the handler whether a message carries a payment result
	 * string or an account-check boolean.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	private DialogNoTextActivity notext1;
	private DialogNoTextActivity notext2;

	private DialogSuccessActivtiy dialogsuccess;

	private DialogTextActivity dialogtext1;

	/**
	 * Created while the activity is being built on the main thread, so handleMessage runs there
	 * and may show toasts and dialogs for results posted from the worker threads.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					// The 9000 and 8000 branches both report to the server, so a payment still
					// awaiting confirmation also updates the driver account.
					updateDriver();
					Toast.makeText(RechargeActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					updateDriver();
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					Toast.makeText(RechargeActivity.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();
				} else {
					// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
					Toast.makeText(RechargeActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// msg.obj is the Boolean autoboxed in check(), so equals(true) compares it with a
				// boxed true.
				if (msg.obj.equals(true)) {
					Toast.makeText(RechargeActivity.this, "支付宝认证账户检查成功",
							Toast.LENGTH_SHORT).show();
					// An order is requested only after the device account check passes.
					PayData();
				} else {
					Toast.makeText(RechargeActivity.this, "设备没有支付宝认证账户",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_recharge);
		setViews();
		setListens();

		// Created up front; the show paths below recreate them if onDestroy has already set them
		// to null.
		notext1 = new DialogNoTextActivity(RechargeActivity.this, "正在更新司机账户...");
		notext2 = new DialogNoTextActivity(RechargeActivity.this, "正在支付中...");

		dialogsuccess = new DialogSuccessActivtiy(RechargeActivity.this,
				"支付成功");
		dialogsuccess.setOnDialogSuccessButtonClickListener(this);

		// Driver identity comes from the saved login bean, and body is built once here; PayData
		// later appends " price:" and the amount to it per request.
		UserBean uB = SharedPrefUtil.getLoginBean(RechargeActivity.this);
		this.driver_id = uB.getDriverId();
		this.account = uB.getAccount();
		this.driver_name = uB.getDriver_name();
		body = "支付宝好叔叔司机充值 司机id:" + driver_id + " 司机账号:" + account
				+ " 司机姓名:" + driver_name;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (notext1 != null) {
			notext1.dismiss();
			notext1 = null;
		}
		if (notext2 != null) {
			notext2.dismiss();
			notext2 = null;
		}
		if (dialogtext1 != null) {
			dialogtext1.dismiss();
			dialogtext1 = null;
		}
	}

	private void setViews() {
		AndroidUtil.initHead(RechargeActivity.this, "充     值");
		ReductionView = this.findViewById(R.id.ReductionView);
		AddView = this.findViewById(R.id.AddView);
		AddView.setTag("+");
		ReductionView.setTag("-");
		et_momey = (EditText) this.findViewById(R.id.et_momey);
		// The number input type has no effect on the user because the field is disabled and
		// unclickable; only code sets its text.
		et_momey.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_momey.setText(String.valueOf(num));
		et_momey.setEnabled(false);
		et_momey.setClickable(false);
		ll_money100 = (LinearLayout) this.findViewById(R.id.ll_money100);
		ll_money200 = (LinearLayout) this.findViewById(R.id.ll_money200);
		ll_money300 = (LinearLayout) this.findViewById(R.id.ll_money300);
		ll_money500 = (LinearLayout) this.findViewById(R.id.ll_money500);
		bt_confirm = (Button) this.findViewById(R.id.bt_confirm);
		bt_cancel = (Button) this.findViewById(R.id.bt_cancel);
	}

	private void setListens() {
		// Registered through a static setter on the dialog class, so the dialog's Cancel/Confirm
		// callbacks reach this instance.
		DialogTextActivity.setMyDialoginterface(this);
		ll_money100.setOnClickListener(this);
		ll_money200.setOnClickListener(this);
		ll_money300.setOnClickListener(this);
		ll_money500.setOnClickListener(this);
		bt_confirm.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);

		// Both buttons share one listener class, which decides to add or subtract from the "+" or
		// "-" tag set in setViews.
		this.ReductionView.setOnClickListener(new OnViewClickListener());
		this.AddView.setOnClickListener(new OnViewClickListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_money100:
			this.et_momey.setText("100");
			break;
		case R.id.ll_money200:
			this.et_momey.setText("200");
			break;
		case R.id.ll_money300:
			this.et_momey.setText("300");
			break;
		case R.id.ll_money500:
			this.et_momey.setText("500");
			break;
		case R.id.bt_confirm:
			if (this.et_momey.getText().toString().equals("")) {
				Toast.makeText(RechargeActivity.this, "请输入充值的金额", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// 保存支付信息后跳转到支付页面
			String money = this.et_momey.getText().toString().trim();
			// commit() writes synchronously, so the values are stored before PaymentActivity
			// starts. The type and texts are fixed, and only the amount varies.
			SharedPreferences sf = getSharedPreferences("driver_payment",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = sf.edit();
			editor.putString("paymoney", money);
			editor.putString("paytype", "1");
			editor.putString("paysubject", "好叔叔司机充值");
			editor.putString("paybody", "支付宝好叔叔司机充值");
			editor.commit();

			Intent intent = new Intent();
			Bundle bun = new Bundle();
			bun.putString("paymoney", money);
			intent.setClass(RechargeActivity.this, PaymentActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps a single confirm dialog and shows it only while the activity is alive and the dialog
	 * isn't already up. Its Confirm button starts the Alipay chain.
	 */
	private void showconfirm() {
		if (dialogtext1 == null) {
			dialogtext1 = new DialogTextActivity(RechargeActivity.this, "确认支付?");
		}
		if (!RechargeActivity.this.isFinishing() && !dialogtext1.isShowing()) {
			dialogtext1.show();
		}
	}

	/**
	 * Sends the same parameters as updateDriver, including the current out_trade_no, to the
	 * OnlinePayCheck endpoint. A blank body or a parse failure is ignored silently.
	 */
	private void onlinepaycheck() {
		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);
		params.put("type", "2");
		params.put("subject", subject);
		params.put("body", body + " price:" + price);
		params.put("price", price);
		params.put("out_trade_no", this.out_trade_no);
		ZenveDexHelper.get("Servicepersonnel/OnlinePayCheck", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String result) {
						Log.i(TAG, "支付：" + result);
						if (!StringUtil.isBlank(result)) {
							try {
								JSONObject jo = JSON.parseObject(result);
								if (jo != null) {
									String msg = jo.getString("msg");
									// Both branches show the server's msg, so the status only
									// decides nothing visible here.
									if (jo.getString("status").equals("1")) {
										Toast.makeText(RechargeActivity.this,
												msg, Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(RechargeActivity.this,
												msg, Toast.LENGTH_SHORT).show();
									}
								}
							} catch (Exception e) {
							}
						}
						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						Log.d(TAG, "onFailure()" + errorMsg);
						Toast.makeText(RechargeActivity.this, "连接服务器失败,请重试",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	// 更新司机账户
	private void updateDriver() {
		// The success dialog appears before the server answers; onFailure dismisses it again if
		// the request can't reach the server.
		if (!this.isFinishing() && dialogsuccess != null) {
			dialogsuccess.show();
		}
		if (notext1 == null) {
			notext1 = new DialogNoTextActivity(RechargeActivity.this, "正在更新司机账户...");
		}
		if (!RechargeActivity.this.isFinishing() && !notext1.isShowing()) {
			try {
				notext1.show();
			} catch (Exception e) {
			}
		}
		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);
		params.put("type", "2");
		params.put("subject", subject);
		params.put("body", body + " price:" + price);
		params.put("price", price);
		params.put("out_trade_no", this.out_trade_no);
		ZenveDexHelper.get("Servicepersonnel/alipaySuccess", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String result) {
						Log.i(TAG, "支付：" + result);
						if (!RechargeActivity.this.isFinishing()
								&& notext1 != null) {
							notext1.dismiss();
						}
						// b stays false for a blank body, a parse error, a null result or any
						// status other than "1". A missing status makes getString return null and
						// equals throw, which the catch absorbs. When status isn't "1", both the
						// server msg and the long error toast appear.
						boolean b = false;
						if (!StringUtil.isBlank(result)) {
							try {
								JSONObject jo = JSON.parseObject(result);
								if (jo != null) {
									String msg = jo.getString("msg");
									if (jo.getString("status").equals("1")) {
										b = true;
										Toast.makeText(RechargeActivity.this,
												msg, Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(RechargeActivity.this,
												msg, Toast.LENGTH_SHORT).show();
									}
								}
							} catch (Exception e) {
							}
						}
						if (!b) {
							Toast.makeText(RechargeActivity.this,
									"更新司机账户错误 请联系客服", Toast.LENGTH_LONG)
									.show();
						}
						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						if (!RechargeActivity.this.isFinishing()
								&& notext1 != null) {
							notext1.dismiss();
						}
						if (!RechargeActivity.this.isFinishing()
								&& dialogsuccess != null) {
							dialogsuccess.dismiss();
						}
						Log.d(TAG, "onFailure()" + errorMsg);
						Toast.makeText(RechargeActivity.this, "连接服务器失败,请重试",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/*
	 * 从服务器获取支付订单信息后调用SDK支付
	 */
	private void PayData() {
		if (notext2 == null) {
			notext2 = new DialogNoTextActivity(RechargeActivity.this, "正在支付中...");
		}
		if (!RechargeActivity.this.isFinishing() && !notext2.isShowing()) {
			try {
				notext2.show();
			} catch (Exception e) {
			}
		}
		// For example, field "300" gives price "300" and a body ending " price:300". Only the
		// exact text "0" is raised to "0.01".
		price = this.et_momey.getText().toString();
		if (price.equals("0")) {
			price = "0.01";
		}
		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);
		params.put("type", "2");
		params.put("subject", subject);
		params.put("body", body + " price:" + price);
		params.put("price", price);
		ZenveDexHelper.get("Servicepersonnel/alipay", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String result) {
						Log.i(TAG, "支付：" + result);
						if (!RechargeActivity.this.isFinishing()
								&& notext2 != null) {
							notext2.dismiss();
						}
						boolean b = false;
						if (!StringUtil.isBlank(result)) {
							try {
								JSONObject jo = JSON.parseObject(result);
								// A null parse result throws on this call and lands in the catch,
								// leaving b false so the error toast shows.
								JSONObject jo_data = jo.getJSONObject("data");
								if (jo != null
										&& jo.getString("status").equals("1")
										&& jo_data != null) {
									b = true;
									// out_trade_no is stored before pay() starts, so the
									// updateDriver call triggered by the payment result sends this
									// order's number.
									orderinfo = jo_data.getString("orderinfo");
									out_trade_no = jo_data
											.getString("out_trade_no");
									pay(orderinfo);
								}
							} catch (Exception e) {
							}
						}
						if (!b) {
							Toast.makeText(RechargeActivity.this,
									"获取支付信息错误 请重试", Toast.LENGTH_LONG).show();
						}
						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						if (!RechargeActivity.this.isFinishing()
								&& notext2 != null) {
							notext2.dismiss();
						}
						Log.d(TAG, "onFailure()" + errorMsg);
						Toast.makeText(RechargeActivity.this, "连接服务器失败,请重试",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	private void pay(final String payInfo) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(RechargeActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				// The blocking pay call has finished on the worker thread; the result string goes
				// to the main-thread handler as SDK_PAY_FLAG.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		// A fresh thread is started per payment; nothing here prevents two payments from running
		// at once.
		payThread.start();
	}

	/**
	 * check whether the device has authentication alipay account.
	 * 查询终端设备是否存在支付宝认证账户
	 * 
	 */
	public void check(View v) {
		Runnable checkRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(RechargeActivity.this);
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

	@Override
	public void Cancel() {

		if (!this.isFinishing() && dialogtext1 != null) {
			dialogtext1.dismiss();
		}
	}

	@Override
	public void Confirm() {
		// Dismisses the confirm dialog and starts the account check, which, if it passes, leads on
		// to PayData, pay and updateDriver.
		if (!this.isFinishing() && dialogtext1 != null) {
			dialogtext1.dismiss();
		}
		check(null);
	}

	@Override
	public void OnDialogSuccessButtonClick(View v) {
		if (!this.isFinishing() && dialogsuccess != null) {
			dialogsuccess.dismiss();
		}
	}

	class OnViewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 获取输入框内数字
			String numString = et_momey.getText().toString();
			// An empty field is reset to "100" without stepping, even though num is set to 0.
			if (numString == null || numString.equals("")) {
				num = 0;
				et_momey.setText("100");
			} else {
				// parseInt accepts the field text because only the presets and this listener ever
				// set it, always as plain digits.
				num = Integer.parseInt(numString);
				// 判断加或减
				if (v.getTag().equals("+")) {
					num += 100;
					et_momey.setText(String.valueOf(num));
				} else if (v.getTag().equals("-") && num > 100) {
					num -= 100;
					et_momey.setText(String.valueOf(num));
				}
			}
		}

	}

}
