/*
 * Runs the trip settlement screen. It reads the fare and trip data saved in the "Pay" preferences,
 * lets the driver deduct a coupon and the customer's balance, and lets the driver pick one payment
 * method. The pay button only opens a confirmation dialog, and its Confirm callback starts the
 * matching path. Cash and balance post the settlement at once. Customer WeChat waits for a push
 * message, then checks the driver's status. Alipay first queries the trade, then scans a payment
 * code if needed, then settles. A successful settlement clears the "time" and "Pay" preferences,
 * resets the stored arrive time, and ends through a dialog whose button finishes this screen and
 * StartDriverActivity.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.qr_codescan.MipcaActivityCapture;
import com.zenvedex.activity.fastdelivery.MainIndentKSActivity;
import com.zenvedex.bean.IncomeBean;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogLootIndentActivity;
import com.zenvedex.dialog.DialogLootIndentActivity.OnDialogLootIndentButtonClickListener;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.dialog.DialogSuccessActivtiy;
import com.zenvedex.dialog.DialogSuccessActivtiy.OnDialogSuccessButtonClickListener;
import com.zenvedex.dialog.DialogTextActivity;
import com.zenvedex.dialog.DialogTextActivity.MyDialoginterface;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.push.DemoIntentService;
import com.zenvedex.push.DemoIntentService.PushMessageListener;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class PayActivity extends Activity implements OnClickListener,
		PushMessageListener ,MyDialoginterface,OnDialogSuccessButtonClickListener,OnDialogLootIndentButtonClickListener{
	private static final String TAG ="PayActivity" ;
	/**
	 * Request code for the scanner started by Capture, matched in onActivityResult.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;

	private TextView tvWaitingtime;
	private TextView tvMileage;
	private TextView tvPay;
	private TextView tv_balance;
	private TextView tv_payall;
	private Button btPay;
	private CheckBox cbZhifubao;
	private CheckBox cbMoney;
	private CheckBox cbVip;
	private CheckBox cbWx;
	private CheckBox cbCoupons;
	Spinner sp_coupons;
	private PopupWindow pwDialog;
	private View DialogV;
	private Button btnCode;
	private Button btnCancel;
	private Button btnSubmit;
	private EditText etPwd;
	/**
	 * Verification code typed in the popup; onClick sets it before settling, and LoadAccount
	 * always sends it as "code".
	 */
	protected String c_code = "";
	/**
	 * Countdown started after LoadCode succeeds; it keeps btnCode unclickable for 60 seconds.
	 */
	protected MyCount myCount;
	private LinearLayout llCode;
	private String perprice;
	private String startprice;
	private String mobile;
	private String inttime;
	private String indentid;
	private String driverid;
	private String money;
	private String wtime;
	private DialogNoTextActivity notext1;
	private DialogNoTextActivity notext2;
	private String mile;
	private DialogTextActivity dialogtext1;
	private DialogSuccessActivtiy dialogsuccess;
	private DialogLootIndentActivity dialogfailure;
	private String member_id;
	private String member_account;
	String coupons="0";//代金券
	String deductible = "0";//抵扣
	String allpay = "0";//总额
	String actualpayment = "0";//实际支付
	/**
	 * checkpaytype writes this and Confirm reads it to choose the settlement path.
	 */
	String money_type = "2";//支付方式；1现金，2会员余额，3客户微信，4支付宝
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay1);
		// Finishes the order screens through their static instance fields when they are set.
		if(MainIndentActivity.instance != null){
			MainIndentActivity.instance.finish();
		}
		if(MainIndentKSActivity.instance != null){
			MainIndentKSActivity.instance.finish();
		}
		// Both editors are kept so that a finished or cancelled order can clear the "time" and
		// "Pay" stores together.
		sp = getSharedPreferences("time", Activity.MODE_PRIVATE);
		ed = sp.edit();
		sp1 = getSharedPreferences("Pay", Activity.MODE_PRIVATE);
		ed1 = sp1.edit();
		// These defaults apply when a key is absent; money and member_account are later parsed as
		// doubles, so a stored non-numeric value throws NumberFormatException.
		money = sp1.getString("money", "19");
		mile = sp1.getString("mile", "0km");
		wtime = sp1.getString("waitingtime", "00:00:00");
		inttime = sp1.getString("waitingtimeint", "0");
		driverid = sp1.getString("driver_id", "");
		indentid = sp1.getString("Indent_id", "");
		member_id =  sp1.getString("member_id", "");
		member_account =  sp1.getString("member_account", "0");
		perprice =  sp1.getString("perprice", "");
		mobile =  sp1.getString("mobile", "");
		startprice =  sp1.getString("startprice", "");
		
		coupons = "0";
		deductible = "0";
		allpay = money;
		// With no deduction yet, the amount due equals the fare; for example, money "19" gives
		// actualpayment "19.0" from the double's string form.
		actualpayment = ""+(Double.parseDouble(allpay)-Double.parseDouble(deductible));
		// Views must be looked up before listeners and values are attached; setValue ends in
		// changeMoney, which recomputes the amounts from the checkbox states.
		setViews();
		setListeners();
		setValue();

		notext1 = new DialogNoTextActivity(this, "");
		dialogsuccess = new DialogSuccessActivtiy(this, "结算成功");
		dialogsuccess.setOnDialogSuccessButtonClickListener(this);
		dialogfailure = new DialogLootIndentActivity(this, "订单已取消");
		dialogfailure
				.setOnDialogLootIndentButtonClickListener(this);
		// Both listeners are static hooks; onDestroy sets them back to null so that callbacks stop
		// reaching this activity.
		DialogTextActivity.setMyDialoginterface(this);
		DemoIntentService.setOnReceivedMessageListener(this);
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
		DialogTextActivity.setMyDialoginterface(null);
		DemoIntentService.setOnReceivedMessageListener(null);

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
		if (dialogsuccess != null) {
			dialogsuccess.dismiss();
			dialogsuccess = null;
		}

	}

	private void setViews() {
		tvWaitingtime = (TextView) findViewById(R.id.tv_waitingtime);
		tvMileage = (TextView) findViewById(R.id.tv_mileage);
		tvPay = (TextView) findViewById(R.id.tv_pay);
		btPay = (Button) findViewById(R.id.bt_pay);
		cbZhifubao = (CheckBox) findViewById(R.id.cb_zhifubao);
		cbMoney = (CheckBox) findViewById(R.id.cb_money);
		cbVip = (CheckBox) findViewById(R.id.cb_vip);
		cbWx = (CheckBox) findViewById(R.id.cb_wx);
		tv_payall = (TextView) findViewById(R.id.tv_payall);
		cbCoupons = (CheckBox) findViewById(R.id.cb_coupons);
		sp_coupons = (Spinner) findViewById(R.id.sp_coupons);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		initSpinner();
	}
	
	private String[] mItems;
	private String[] mIDItems;
	private String[] mMoneyItems;
	
	/**
	 * Builds the coupon spinner from three parallel arrays indexed by position: label, id and
	 * amount. When the arrays are null or empty, a single placeholder with amount "0" is used, so
	 * choosing it deducts nothing.
	 */
	private void initSpinner() {
		if(mItems == null || mItems.length<=0){
			mItems = new String[1];
			mIDItems = new String[1];
			mMoneyItems = new String[1];
			mItems[0] = "暂无";
			mIDItems[0] = "";
			mMoneyItems[0] = "0";
		}
		ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item ,mItems );    
		sp_coupons.setAdapter(_Adapter);
		sp_coupons.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				((TextView)view).setTextColor(Color.BLACK);
				// ArrayAdapter reports an item's id as its position, so the selected id indexes
				// mMoneyItems directly.
				coupons = mMoneyItems[(int)sp_coupons.getSelectedItemId()];
				Double.parseDouble(coupons);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// With no selection, no coupon amount applies.
				coupons = "0";
			}
		});
	}

	private void setListeners() {
		// The pay button only asks for confirmation; the request itself starts from Confirm.
		btPay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkpaytype();
			}
		});
		// Toggling the coupon or balance box recalculates the amount due.
		cbCoupons.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				changeMoney();
			}
		});

		cbVip.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				changeMoney();
			}
		});
		// The three payment method boxes exclude each other: checking one unchecks the other two,
		// and unchecking one checks nothing, so none may be checked. The balance box is
		// independent and can be combined with any of them.
		cbZhifubao.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1 == true) {
					cbMoney.setChecked(false);
					cbWx.setChecked(false);
				}
			}
		});
		cbMoney.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1 == true) {
					cbZhifubao.setChecked(false);
					cbWx.setChecked(false);
				}
			}
		});
		cbWx.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1 == true) {
					cbMoney.setChecked(false);
					cbZhifubao.setChecked(false);
				}
			}
		});
	}

	private void setValue() {
		// Appends to the label text already set in the layout.
		tvWaitingtime.append(wtime);
		tvMileage.append(mile + "km");
		tv_balance.setText("余额："+member_account);
		tv_payall.setText("消费总额："+allpay);
		// Font size follows the length of the amount string: "19.0" has four characters, so it
		// gets 60, while shorter strings get 120.
		if (actualpayment.length() >= 3) {
			tvPay.setTextSize(60);
		} else
			tvPay.setTextSize(120);
			// The else covers only the size call, so the amount is always appended, and
			// changeMoney then replaces the text with its own result.
			tvPay.append(actualpayment);
			changeMoney();

	}

	/**
	 * Recomputes deductible and actualpayment from the full fare in money (not allpay), the
	 * balance when cbVip is checked, and the coupon when cbCoupons is checked. The deduction is
	 * capped at the fare. For example, fare 50 with balance 20 and coupon 10 gives deductible
	 * "30.0" and actualpayment "20.0". Fare 19 with balance 30 gives deductible "19.0" and
	 * actualpayment "0.0".
	 */
	private void changeMoney() {
		double vip = Double.parseDouble(member_account);
		double prcie = Double.parseDouble(money);
		double coup = Double.parseDouble(coupons);
		double defuce = Double.parseDouble(deductible);
		double payall = Double.parseDouble(actualpayment);
		if (cbCoupons.isChecked()) {
			// The selected id is used as an index only when it lies within the amount array;
			// otherwise coupons keeps its earlier value.
			if(sp_coupons.getSelectedItemId()<mMoneyItems.length){
				coupons =  mMoneyItems[(int) sp_coupons.getSelectedItemId()];
				coup = Double.parseDouble(coupons);
			}
		}else 
		{
			coupons = "0";
			coup = Double.parseDouble(coupons);
		}
		// An unchecked balance box contributes nothing.
		if(cbVip.isChecked())
			vip = Double.parseDouble(member_account);
		else vip = 0;
		
		// When the deductions reach the fare, the deduction becomes exactly the fare and nothing
		// is left to pay.
		if(vip+coup>=prcie){
			vip = prcie;
			payall = 0;
	        deductible = String.valueOf(vip);
	        actualpayment = String.valueOf(payall);
		}else {
			vip = vip+coup;
			payall = prcie-vip;
			deductible = String.valueOf(vip);
			actualpayment = String.valueOf(payall);
		}

		// Shows the unrounded double, for example "20.0".
		tvPay.setText(String.valueOf(payall));
	}
	
	/**
	 * When the balance box is checked and the balance covers the whole fare, which is compared
	 * against money and not the reduced amount, the balance confirmation is shown and the other
	 * boxes are ignored. When the balance is short and no other method is checked, a toast asks
	 * for one. Otherwise the checked method box decides, and money_type records the choice for
	 * Confirm.
	 */
	private void checkpaytype() {
		// 1现金，2会员余额，3客户微信，4支付宝
		if (cbVip.isChecked()) {
			if (Double.parseDouble(member_account) >= Double
					.parseDouble(money)) {
				dialogtext1 = new DialogTextActivity(this, "是否确认账户余额结算?");
				// A new dialog is built on every press; the guard keeps it from showing while the
				// activity is finishing.
				if (!isFinishing() && dialogtext1.isShowing() == false)
				dialogtext1.show();
				money_type = "2";
				return;
			} else {
				if (!cbMoney.isChecked() && !cbWx.isChecked() && !cbZhifubao.isChecked()) {
					Toast.makeText(this, "客户余额不足,剩余金额请选择其他支付方式", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}
		} 
		 if (cbMoney.isChecked()) {
			dialogtext1 = new DialogTextActivity(this, "是否确认现金结算?");
			if (!isFinishing() && dialogtext1.isShowing() == false)
			dialogtext1.show();
			money_type = "1";
			
		}else if (cbWx.isChecked()) {
			dialogtext1 = new DialogTextActivity(this, "是否确认客户微信结算?");
			if (!isFinishing() && dialogtext1.isShowing() == false)
			dialogtext1.show();
			money_type = "3";
		} 
		else if(cbZhifubao.isChecked()){
			dialogtext1 = new DialogTextActivity(this, "是否确认支付宝结算?");
			if (!isFinishing() && dialogtext1.isShowing() == false)
			dialogtext1.show();
			money_type = "4";
		}
		else 
		{
				Toast.makeText(this,"请选择支付方式",Toast.LENGTH_SHORT).show();
				return;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pay, menu);
		return true;
	}

	// 订单结算
	// 1现金，2会员余额，3客户微信，4支付宝
	private void LoadAccount(String order_id, String driver_id, String price,
			String member_id,String member_count,String mileage, String single_price,
			String Phone, String member_late_time, String startprice,
			String money_type) {
		// Posts the settlement to the server behind a progress dialog. Callers disable btPay
		// first, and failures or unreadable replies enable it again.
		if (notext1 == null){
			notext1 = new DialogNoTextActivity(this, "");
		}
		// This if guards only the try statement, and any exception from show is swallowed so the
		// request still goes out.
		if (!isFinishing() && notext1.isShowing() == false)
		try {
			notext1.show();
		} catch (Exception e) {
			
		}

		RequestParams params = new RequestParams();
		params.put("order_id", order_id);
		params.put("driver_id", driver_id);
		params.put("pay_fee", price);
		params.put("member_id", member_id);
		params.put("member_count", member_count);
		params.put("mileage", mileage);
		params.put("single_price", single_price);
		params.put("phone", Phone);
		params.put("member_late_time", member_late_time);
		params.put("startprice", startprice);
		params.put("money_type", money_type);
		// These values come from fields as they stand at call time, so they reflect the latest
		// changeMoney run.
		params.put("coupons",coupons);
		params.put("deductible", deductible);
		params.put("allpay", allpay);
		params.put("actualpayment", actualpayment);
		params.put("code", c_code); // the server checks the code it texted to the customer

		ZenveDexHelper.get("Servicepersonnel/driverSettleAccount_more", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String result) {

						if (!isFinishing() && notext1 != null)
							notext1.dismiss();
						if (!isFinishing() && dialogtext1 != null)
							dialogtext1.dismiss();
						System.out.println("结算：" + result);
						// A blank body only dismisses the dialogs above, which leaves btPay as the
						// caller set it.
						if (!StringUtil.isBlank(result)) {
							IncomeBean waitOrderBean = null;

							try {
								waitOrderBean = JSON.parseObject(result,
										IncomeBean.class);
							} catch (Exception e) {
							}
							if (waitOrderBean != null) {
								String msg = waitOrderBean.getMsg();
								// Status "1" means the order is settled: it returns RESULT_OK with
								// status "1" to the caller, wipes both trip stores, and clears the
								// arrive time in the saved login data.
								if(waitOrderBean.getStatus().equals("1")){
									
									Intent data=new Intent();
									data.putExtra("status", "1");
									setResult(Activity.RESULT_OK, data);
									
									// Both stores are cleared and then written with commit, which
									// writes synchronously before the success dialog appears.
									ed.clear();
									ed1.clear();	
									ed.commit();
									ed1.commit();
									UserBean uB = SharedPrefUtil.getLoginBean(PayActivity.this);
									uB.setArrive_time("");
									SharedPrefUtil.setLoginBean(PayActivity.this, uB);
									
								  // The success dialog's button leads to
								  // OnDialogSuccessButtonClick, which finishes this screen.
								  if (!isFinishing())	dialogsuccess.show();	
								}else {
									// Any other status shows the server message and closes the
									// screen without setting a result.
									Toast.makeText(PayActivity.this, msg,
											Toast.LENGTH_SHORT).show();
									finish();
								}
							} else {
								// An unparseable reply enables the pay button again so that the
								// driver can retry.
								btPay.setEnabled(true);
								Toast.makeText(PayActivity.this, "连接服务器错误",
										Toast.LENGTH_SHORT).show();
							}
						}
						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						if (!isFinishing() && notext1 != null)
							notext1.dismiss();
						if (!isFinishing() && dialogtext1 != null)
							dialogtext1.dismiss();
						// A network failure enables the pay button again for a retry.
						btPay.setEnabled(true);
						Toast.makeText(PayActivity.this, errorMsg,
								Toast.LENGTH_SHORT).show();
						Log.d(TAG, "onFailure()" + errorMsg);

					}

				});

	}

	/**
	 * Builds the balance and verification-code popup from dialog_pay; its three buttons send
	 * clicks to this activity's onClick.
	 */
	private void showEngineDialog() {
		DialogV = LayoutInflater.from(this).inflate(R.layout.dialog_pay, null);
		llCode = (LinearLayout) DialogV.findViewById(R.id.llCode);
		btnCancel = (Button) DialogV.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		btnSubmit = (Button) DialogV.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		etPwd = (EditText) DialogV.findViewById(R.id.etPwd);
		btnCode = (Button) DialogV.findViewById(R.id.btnCode);
		btnCode.setOnClickListener(this);
		pwDialog = new PopupWindow(DialogV, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The focusable popup gets a background drawable so that touches outside it can dismiss
		// it.
		pwDialog.setBackgroundDrawable(new BitmapDrawable());
		pwDialog.setFocusable(true);
		pwDialog.setOutsideTouchable(true);
		pwDialog.showAtLocation(btPay, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Asks the server to text a code to the given phone. Status "1" starts a 60-second countdown
	 * with one-second ticks, and any other status shows the server message.
	 */
	private void LoadCode(String tel) {
		RequestParams params = new RequestParams();
		params.put("tel",tel);

		ZenveDexHelper.get("Customer/sendms", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String result) {
						if(notext1 != null)notext1.dismiss();
						System.out.println(""+result);
							IncomeBean waitOrderBean = JSON.parseObject(result,
									IncomeBean.class);
							String msg = waitOrderBean.getMsg();
							if(waitOrderBean.getStatus().equals("1")){
							Toast.makeText(PayActivity.this, "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
							myCount = new MyCount(60 * 1000, 1000);
							myCount.start();
							}
							else Toast.makeText(PayActivity.this, msg, Toast.LENGTH_SHORT).show();
						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						if(notext1 != null)notext1.dismiss();
						Log.d(TAG, "onFailure()" + errorMsg);

					}

				});

	}

	/**
	 * Handles the popup buttons: request a code, close the popup, or submit.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnCode) {
			LoadCode(mobile);
		} else if (v.getId() == R.id.btnCancel) {
			if (pwDialog != null)
				pwDialog.dismiss();
		} else if (v.getId() == R.id.btnSubmit) {

			// Submit proceeds when the code row is hidden or some code has been typed; the code's
			// value is checked by the server, not here.
			if (llCode.getVisibility() == View.GONE
					|| !StringUtil.isBlank(etPwd.getText().toString())) {

				// The balance must cover the full fare; settlement then goes out as balance
				// payment, type "2", with the typed code.
				if (Double.parseDouble(member_account) >= Double
						.parseDouble(money)) {
					btPay.setEnabled(false);
					c_code = etPwd.getText().toString();
					//若是VIP会员直接结算
					LoadAccount(indentid, driverid, money,member_id,member_account,mile, perprice,
							mobile, inttime, startprice, "2");
				} else {
					Toast.makeText(PayActivity.this, "客户余额不足", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Checks the driver's status after a push message or a WeChat confirmation. Any status other
	 * than "1" means the order has ended, so the trip stores are cleared and a result is set just
	 * as in LoadAccount. Status "1" leaves the screen waiting.
	 */
	private void LoadData(String driverid,String type) {
		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);

		ZenveDexHelper.get("Servicepersonnel/driverStatus", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String result) {
						Log.i(TAG, "订单：" + result);
						if(!isFinishing())
						{
						if(notext1!=null)notext1.dismiss();
						if(notext2!=null)notext2.dismiss();
						if(dialogtext1!=null)dialogtext1.dismiss();
						}
						if (!StringUtil.isBlank(result)) {
							JSONObject j = null;
							try {
								j = JSON.parseObject(result);
							} catch (Exception e) {

							}

							if (j != null) {
								String status = j.getString("status");
								// A null status here would throw on the comparison, so the server
								// is expected to always send this key.
								if(!status.equals("1")){ 
									Intent data1=new Intent();
									data1.putExtra("status", "1");
									
									setResult(Activity.RESULT_OK, data1);
									PayActivity.this.ed.clear();
									PayActivity.this.ed1.clear();	
									PayActivity.this.ed.commit();
									PayActivity.this.ed1.commit();
									UserBean uB = SharedPrefUtil.getLoginBean(PayActivity.this);
									uB.setArrive_time("");
									SharedPrefUtil.setLoginBean(PayActivity.this, uB);
									if(!isFinishing())
									{
										
										// The type chooses the closing dialog: OrderCancel shows
										// the cancellation dialog, and every other type shows the
										// success dialog.
										if(type.equals("driverSettleAccountWX"))
										{
											dialogsuccess.show();
										}
										else if(type.equals("OrderCancel"))
										{
											dialogfailure.show();
										}
										else 
										{
											dialogsuccess.show();
										}
									}
								}
							} else
								Toast.makeText(PayActivity.this, "连接服务器错误",
										Toast.LENGTH_SHORT).show();
						}
						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						if(!isFinishing())
						{
						if(notext1!=null)notext1.dismiss();
						if(notext2!=null)notext2.dismiss();
						if(dialogtext1!=null)dialogtext1.dismiss();
						}
						Log.d(TAG, "onFailure()" + errorMsg);

					}

				});

	}
	
	//获取优惠劵
	public void getCoupons(){
		// Shows a progress dialog, asks for the member's coupons, and rebuilds the spinner from
		// the current arrays whether the call succeeds or fails.
		if(notext1 == null)
            notext1  = new DialogNoTextActivity(this);
        if(!notext1.isShowing()) notext1.show();
		RequestParams params = new RequestParams();
		
		params.put("member_id", member_id);
		params.put("mobile", mobile);
	
		ZenveDexHelper.get("Servicepersonnel/getCoupons", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						Log.i(TAG, "消单：" + result);
						if(notext1!=null)notext1.dismiss();
						initSpinner();
					}

					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						super.onFailure(arg0, errorMsg);
						Log.d(TAG, "onFailure()" + errorMsg);
						if(notext1!=null)notext1.dismiss();
						initSpinner();
					}

				});
	}

	// 倒计时
	class MyCount extends CountDownTimer {
		/**
		 * Drives the code button's countdown label; it is created in LoadCode after a successful
		 * send.
		 */
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btnCode.setText("获取验证码");
			btnCode.setBackgroundResource(R.drawable.et_space);
			btnCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59,500 ms remaining shows as "(59s)".
			btnCode.setText("(" + millisUntilFinished / 1000 + "s)获取验证码");
			btnCode.setBackgroundResource(R.drawable.rb_on_bg);
			btnCode.setClickable(false);
		}
	}
	public static final int PayActivity_RESULT_OK=101;
	private SharedPreferences sp1;
	private android.content.SharedPreferences.Editor ed1;
	private SharedPreferences sp;
	private android.content.SharedPreferences.Editor ed;
	/**
	 * Handles push messages that are JSON with a "type" key. A WeChat settlement notice always
	 * triggers a status check. A cancellation triggers one only when its driver_id and order_id
	 * match this trip. OrderRemove is ignored.
	 */
	@Override
	public void OnReceived(String message) {
		Log.d(TAG, "OnReceived()"+message);
		if (!StringUtil.isBlank(message)) {
			JSONObject jo = null;
			try {
				jo = JSON.parseObject(message);
			} catch (Exception e) {
			}
			if (jo != null) {
				String type = jo.getString("type");
				if(type.equals("driverSettleAccountWX"))
				{
					LoadData(driverid,"driverSettleAccountWX");
				}
				else if(type.equals("OrderCancel"))
				{
					// Cancellations for other drivers or orders are ignored because both ids must
					// match the values read in onCreate.
					String order_id1 = jo.getString("order_id");
					String driver_id1 = jo.getString("driver_id");
					if(driver_id1.equals(driverid)&&order_id1.equals(indentid))
					LoadData(driverid,"OrderCancel");
				}
				else if(type.equals("OrderRemove"))
				{
					
				}
			}
		}
	}
	/**
	 * Dismisses the confirmation dialog and leaves money_type and btPay as they are.
	 */
	@Override
	public void Cancel() {
		if(!isFinishing())
		if(dialogtext1!=null)dialogtext1.dismiss();
	}
	/**
	 * Runs after the driver confirms the method chosen in checkpaytype.
	 */
	@Override
	public void Confirm() {
		if(!isFinishing())
		if(dialogtext1!=null)dialogtext1.dismiss();
		// Cash and balance settle immediately, with the pay button disabled so that it cannot be
		// pressed twice.
		if(money_type.equals("1")||money_type.equals("2"))
		{
			btPay.setEnabled(false);
			LoadAccount(indentid, driverid, money, member_id,member_account, mile, perprice, mobile, inttime,
					startprice, money_type);
		}
		else if(money_type.equals("3"))
		{
			// Customer WeChat shows a waiting dialog and checks the driver's status; the
			// settlement notice then arrives through OnReceived.
			notext2 = new DialogNoTextActivity(this, "等待客户微信结算");
			if (!isFinishing() && notext2.isShowing() == false)
			notext2.show();
			Toast.makeText(PayActivity.this, "等待客户微信结算", Toast.LENGTH_SHORT).show();
			LoadData(driverid,"driverSettleAccountWX");
		}
		else if(money_type.equals("4"))
		{
			// Alipay first queries whether the customer has already paid this order; only then
			// does it open the scanner or settle.
			alipayf2fpayQuery();
		}
	}
	
	
	/***
	 * 对话框确定按钮的监听器
	 */

	@Override
	public void OnDialogSuccessButtonClick(View v) {
		// Closes StartDriverActivity, if it is open, and then this screen, so the driver does not
		// return to the finished trip.
		if(!isFinishing())
		dialogsuccess.dismiss();
		if(StartDriverActivity.instance != null){
			StartDriverActivity.instance.finish();
		}
		finish();
	}
	
	/***
	 * 对话框确定按钮的监听器
	 */

	@Override
	public void OnDialogLootIndentButtonClick(View v) {
		
		// Handles the cancellation dialog's button and closes the same screens as the success
		// path.
		if(!isFinishing()&&dialogfailure!=null)
		dialogfailure.dismiss();
		if(StartDriverActivity.instance != null){
			StartDriverActivity.instance.finish();
		}
		finish();
	
	}

	/**
	 * 二维码扫描结果
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A successful scan stores the scanned code from the "result" extra and charges it through
		// alipayf2fpay.
		case SCANNIN_GREQUEST_CODE:

			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				auth_code = bundle.getString("result");
				alipayf2fpay();
			}
			break;
		}
	}
	/**
	 * Payment code scanned from the customer; alipayf2fpay sends it as auth_code.
	 */
	String auth_code = "";
	/**
	 * Opens the QR scanner; its result returns to onActivityResult under SCANNIN_GREQUEST_CODE.
	 */
	private void Capture() {
		Intent intent = new Intent();
		intent.setClass(PayActivity.this, MipcaActivityCapture.class);
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
	}
	/**
	 * 支付
	 */
	private void alipayf2fpay(){
		// Charges the scanned code for actualpayment through the server.
		notext2 = new DialogNoTextActivity(this, "正在支付中...");
		if (!isFinishing() && notext2.isShowing() == false)
		notext2.show();
		RequestParams params = new RequestParams();
		params.put("type", "3");
		params.put("out_trade_no","");
		params.put("auth_code", auth_code);
		// The charge is the amount left after deductions, while LoadAccount still sends the full
		// fare as pay_fee.
		params.put("total_amount", actualpayment);
		params.put("subject", "好叔叔订单支付");
		params.put("order_id", indentid);
		params.put("driver_id", driverid);
		String url = "Servicepersonnel/alipayf2fpay";
		ZenveDexHelper.get(url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String result) {
						Log.i(TAG, "支付：" + result);
						if(!isFinishing() && notext2!=null)notext2.dismiss();
						String msg = "支付失败";
						boolean b = false;
						if (!StringUtil.isBlank(result)) {
							JSONObject j = null;
							try {
								j = JSON.parseObject(result);
							} catch (Exception e) {

							}

							if (j != null) {
								msg = j.getString("msg");
								String status = j.getString("status");
								String code = j.getString("code");
								// Only status "1" with code "10000" counts as paid, and then the
								// order is settled as type "4". Any other reply shows msg, which
								// defaults to "支付失败" when the body cannot be read.
								if(status.equals("1") && code.equals("10000")){
									b = true;
									
									btPay.setEnabled(false);
									LoadAccount(indentid, driverid, money, member_id,member_account, mile,perprice,
											mobile, inttime, startprice, "4");
								}	
							}
						}
						if (b == false) {
							Toast.makeText(PayActivity.this, msg,Toast.LENGTH_LONG).show();
						}
						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						if(!isFinishing() && notext2!=null)notext2.dismiss();
						Log.d(TAG, "onFailure()" + errorMsg);
						Toast.makeText(PayActivity.this, "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
					}

				});
	}
	/**
	 * 支付查询
	 */
	private void alipayf2fpayQuery(){
		// Asks the server for the Alipay trade state of this order before scanning.
		notext2 = new DialogNoTextActivity(this, "支付查询中...");
		if (!isFinishing() && notext2.isShowing() == false)
		notext2.show();
		RequestParams params = new RequestParams();
        params.put("out_trade_no","");
        params.put("order_id", indentid);
		String url = "Servicepersonnel/alipayf2fpayQuery";
		ZenveDexHelper.get(url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String result) {
						Log.i(TAG, "支付：" + result);
						if(!isFinishing() && notext2!=null)notext2.dismiss();
						String msg = "查询失败";
						boolean b = false;
						if (!StringUtil.isBlank(result)) {
							JSONObject j = null;
							try {
								j = JSON.parseObject(result);
							} catch (Exception e) {

							}

							if (j != null) {
								msg = j.getString("msg");
								String status = j.getString("status");
								// A paid trade needs status "1", code "10000" and tradestatus
								// TRADE_SUCCESS; only then is the order settled as type "4".
								if(status.equals("1")){
									String code = j.getString("code");
									if(code.equals("10000")){
										String tradestatus = j.getString("tradestatus");
										
										if(tradestatus.equals("TRADE_SUCCESS")){//用户支付成功
											b = true;
											
											btPay.setEnabled(false);
											LoadAccount(indentid, driverid, money, member_id,member_account, mile,perprice,
													mobile, inttime, startprice, "4");
										}
									}
								}
								else if(status.equals("0")){
									// With status "0", every tradestatus except WAIT_BUYER_PAY
									// opens the scanner for a new charge. While the buyer is still
									// paying, only msg is shown, so the driver can confirm again
									// later.
									if(!j.getString("tradestatus").equals("WAIT_BUYER_PAY")){//等待买家付款时不重新扫码
										if(j.getString("tradestatus").equals("TRADE_CLOSED")){
											Capture();
										}
										else if(j.getString("tradestatus").equals("TRADE_FINISHED")){
											Capture();
										}else {
											Capture();
										}
									}
								} 
							}
						}
						// Every path that does not settle shows msg, which is "查询失败" when the body
						// cannot be read.
						if (b == false) {
							Toast.makeText(PayActivity.this, msg,Toast.LENGTH_LONG).show();
						}
						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						if(!isFinishing() && notext2!=null)notext2.dismiss();
						Log.d(TAG, "onFailure()" + errorMsg);
						Toast.makeText(PayActivity.this, "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
					}

				});
	}
}
