/*
 * Settles a finished trip: it reads the fare and order data saved in the "Pay" preferences, shows
 * the totals, and lets the driver settle by cash, member balance, WeChat or Alipay. Cash goes
 * through a confirm dialog to LoadAccount. Member balance goes through a popup with an SMS code to
 * LoadAccount. WeChat waits for a push message and polls the driver status with LoadData. Alipay
 * first queries the trade, launches the QR scanner if no trade succeeded, and charges the scanned
 * code before calling LoadAccount. Every successful path clears the "time" and "Pay" preferences,
 * blanks the login bean's arrive time and ends in a success dialog that finishes the earlier trip
 * screens.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.qr_codescan.MipcaActivityCapture;
import com.zenvedex.activity.fastdelivery.MainIndentKSActivity;
import com.zenvedex.bean.IncomeBean;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogLootIndentActivity;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.dialog.DialogSuccessActivtiy;
import com.zenvedex.dialog.DialogTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.push.DemoIntentService;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class SettlementActivity extends Activity implements View.OnClickListener, DemoIntentService.PushMessageListener,
        DialogTextActivity.MyDialoginterface, DialogSuccessActivtiy.OnDialogSuccessButtonClickListener,
        DialogLootIndentActivity.OnDialogLootIndentButtonClickListener {
    /**
     * Request code passed to startActivityForResult for the QR scanner; onActivityResult only acts
     * on this code.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    /**
     * Countdown that locks the SMS code button for 60 seconds after a code is sent; it is
     * cancelled before a new one starts and again in onDestroy.
     */
    protected MyCount myCount;
    /**
     * SMS code typed in the popup; it stays empty unless the member-balance submit sets it, so
     * cash and Alipay settlements send an empty code.
     */
    protected String c_code = "";
    /**
     * Member-balance popup; it is rebuilt on every showEngineDialog call and dismissed by Cancel
     * or onDestroy.
     */
    private PopupWindow pwDialog;
    private Button btPay;
    private EditText etPwd;
    private Button btnCode;
    private Button btnCancel;
    private String mobile;
    private Button btnSubmit;
    /**
     * Blank progress dialog shown while LoadAccount or LoadCode requests are in flight.
     */
    private DialogNoTextActivity notext1;
    /**
     * Progress dialog for WeChat waiting and Alipay pay/query; a new instance replaces the field
     * on each of those calls.
     */
    private DialogNoTextActivity notext2;
    /**
     * Cash confirmation dialog, created lazily on the first cash click and reused afterwards.
     */
    private DialogTextActivity dialogtext1;
    private DialogSuccessActivtiy dialogsuccess;
    private DialogLootIndentActivity dialogfailure;
    private LinearLayout llCode;
    private View DialogV;
    private SharedPreferences sp;
    private SharedPreferences.Editor ed;
    private SharedPreferences sp1;
    private SharedPreferences.Editor ed1;
    // 支付金额
    private String money;
    /**
     * Payment code read by the QR scanner and sent by alipayf2fpay.
     */
    String auth_code = "";
    // 获取里程
    private String mile;
    // 获取等待时间(string,int)
    private String wtime;
    /**
     * Waiting time as a plain number string, sent to the server as member_late_time.
     */
    private String inttime;
    // 获取司机编号
    private String driverid;
    // 获取订单id
    private String indentid;
    // 获取会员id
    private String member_id;
    // 获取客户余额
    private String member_account;
    // 每公里单价
    private String perprice;
    // 起步价
    private String startprice;
    private String pay_fee;

    private CheckBox cbZhifubao;
    private CheckBox cbVip;
    private CheckBox cbWx;
    private CheckBox cbMoney;
    private TextView tv_pay_fee;
    private TextView tv_deductible;
    private TextView tv_actual_payment;

    /**
     * The fee parts below are read from preferences as strings; allpay and deductible must hold
     * whole numbers because setListeners subtracts them with Integer.parseInt.
     */
    private String parkingfee;
    private String tolls;
    private String othercharges;
    private String coupons;
    private String deductible;
    private String allpay;
    private String actualpayment;

    private static final String TAG = "SettlementActivity";

    public static final int SettlementActivity_RESULT_OK = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Other order screens are finished here so that only this screen stays on top of the trip
        // flow.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settlement);

        if (MainIndentActivity.instance != null) {
            MainIndentActivity.instance.finish();
        }
        if (MainIndentKSActivity.instance != null) {
            MainIndentKSActivity.instance.finish();
        }

        // Both preference files are cleared together after a successful settlement, so they must
        // be opened before any request can complete.
        sp = getSharedPreferences("time", 0);
        ed = sp.edit();
        sp1 = getSharedPreferences("Pay", 0);
        ed1 = sp1.edit();

        // 支付金额
        money = sp1.getString("money", "19");
        // 获取里程
        mile = sp1.getString("mile", "0km");
        // 获取等待时间
        wtime = sp1.getString("waitingtime", "00:00:00");
        inttime = sp1.getString("waitingtimeint", "0");
        // 获取司机编号
        driverid = sp1.getString("driver_id", "");
        // 获取订单id
        indentid = sp1.getString("Indent_id", "");
        // 获取会员id
        member_id = sp1.getString("member_id", "");
        // 获取客户余额
        member_account = sp1.getString("member_account", "0");
        // 每公里单价
        perprice = sp1.getString("perprice", "");

        mobile = sp1.getString("mobile", "");
        // 起步价
        startprice = sp1.getString("startprice", "");

        pay_fee = sp1.getString("pay_fee", "0");

        parkingfee = sp1.getString("parkingfee", "0");
        tolls = sp1.getString("tolls", "0");
        othercharges = sp1.getString("othercharges", "0");
        coupons = sp1.getString("coupons", "0");
        deductible = sp1.getString("deductible", "0");
        allpay = sp1.getString("allpay", "0");
        actualpayment = sp1.getString("actualpayment", "0");

        setViews();
        setListeners();

        // The success and cancelled dialogs are built once here and only shown from network
        // callbacks, so they exist before any request returns.
        notext1 = new DialogNoTextActivity(SettlementActivity.this, "");
        String mm2 = "结算成功";
        dialogsuccess = new DialogSuccessActivtiy(SettlementActivity.this, mm2);
        dialogsuccess.setOnDialogSuccessButtonClickListener(this);

        String mm3 = "订单已取消";
        dialogfailure = new DialogLootIndentActivity(SettlementActivity.this, mm3);
        dialogfailure.setOnDialogLootIndentButtonClickListener(this);

        // Static hooks: this activity receives confirm/cancel from the cash dialog and push
        // messages from the push service until onDestroy clears them.
        DialogTextActivity.setMyDialoginterface(this);
        DemoIntentService.setOnReceivedMessageListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The static listeners are cleared first so the push service and dialog class no longer
        // call into this destroyed activity.
        DialogTextActivity.setMyDialoginterface(null);
        DemoIntentService.setOnReceivedMessageListener(null);
        if (pwDialog != null) {
            pwDialog.dismiss();
        }
        // Cancelling the countdown stops onTick from touching btnCode after the popup is gone.
        if (myCount != null) {
            myCount.cancel();
        }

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

    /**
     * Binds the fee labels, the pay button and the four payment checkboxes; setListeners depends
     * on these being set first.
     */
    private void setViews() {
        tv_pay_fee = (TextView) findViewById(R.id.tv_pay_fee);
        tv_deductible = (TextView) findViewById(R.id.tv_deductible);
        tv_actual_payment = (TextView) findViewById(R.id.tv_actual_payment);

        btPay = (Button) findViewById(R.id.bt_pay);
        cbZhifubao = (CheckBox) findViewById(R.id.cb_zhifubao);

        cbMoney = (CheckBox) findViewById(R.id.cb_money);
        cbVip = (CheckBox) findViewById(R.id.cb_vip);
        cbWx = (CheckBox) findViewById(R.id.cb_wx);
    }

    private void setListeners() {
        // Shown actual payment is allpay minus deductible, for example allpay "50" and deductible
        // "10" show "40"; a non-integer value such as "12.5" makes parseInt throw
        // NumberFormatException.
        tv_pay_fee.setText(allpay);
        tv_deductible.setText(deductible);
        tv_actual_payment.setText("" + (Integer.parseInt(allpay) - Integer.parseInt(deductible)));
        btPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checkboxes are tested in a fixed order (cash, member balance, WeChat, Alipay);
                // the listeners below keep at most one checked, so only one branch runs.
                if (cbMoney.isChecked()) {
                    if (dialogtext1 == null) {
                        dialogtext1 = new DialogTextActivity(SettlementActivity.this, "是否确认结算?");
                    }
                    if (!isFinishing() && !dialogtext1.isShowing()) {
                        dialogtext1.show();
                    }
                } else if (cbVip.isChecked()) {
                    // The balance is checked before the popup opens and again on submit, both as
                    // whole numbers; with member_account "30" and money "25" the popup opens.
                    if (Integer.parseInt(member_account) >= Integer.parseInt(money)) {
                        showEngineDialog();
                    } else {
                        Toast.makeText(SettlementActivity.this, "客户余额不足", Toast.LENGTH_SHORT).show();
                    }
                } else if (cbWx.isChecked()) {
                    // WeChat payment is completed by the customer, so the driver only sees a
                    // waiting dialog while LoadData polls the driver status; a push message of
                    // type driverSettleAccountWX later triggers another poll.
                    notext2 = new DialogNoTextActivity(SettlementActivity.this, "等待客户结算");
                    if (!isFinishing() && !notext2.isShowing()) {
                        notext2.show();
                    }
                    Toast.makeText(SettlementActivity.this, "等待客户结算", Toast.LENGTH_SHORT).show();
                    LoadData(driverid, "driverSettleAccountWX");
                } else if (cbZhifubao.isChecked()) {
                    // Alipay starts with a query rather than a charge, so a payment the customer
                    // has already made is settled without scanning again.
                    alipayf2fpayQuery();
                } else {
                    Toast.makeText(SettlementActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Each of the four listeners unchecks the other three when its box becomes checked;
        // unchecking a box changes nothing else, which can leave none checked and leads to the
        // "请选择支付方式" toast.
        cbZhifubao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbVip.setChecked(false);
                    cbMoney.setChecked(false);
                    cbWx.setChecked(false);
                }
            }
        });

        cbMoney.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbVip.setChecked(false);
                    cbZhifubao.setChecked(false);
                    cbWx.setChecked(false);
                }
            }
        });

        cbVip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbMoney.setChecked(false);
                    cbZhifubao.setChecked(false);
                    cbWx.setChecked(false);
                }
            }
        });

        cbWx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbMoney.setChecked(false);
                    cbVip.setChecked(false);
                    cbZhifubao.setChecked(false);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pay, menu);
        return true;
    }

    // 结算
    private void LoadAccount(String order_id, String driver_id, String price, String member_id, String member_count, String mileage,
                             String single_price, String Phone, String member_late_time, String startprice, String money_type) {
        // notext1 is recreated if onDestroy nulled it; showing it is wrapped in try because the
        // window may no longer be valid.
        if (notext1 == null) {
            notext1 = new DialogNoTextActivity(SettlementActivity.this, "");
        }
        if (!isFinishing() && !notext1.isShowing()) {
            try {
                notext1.show();
            } catch (Exception e) {

            }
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
        params.put("coupons", coupons);
        params.put("deductible", deductible);
        params.put("allpay", allpay);
        params.put("actualpayment", actualpayment);
        params.put("code", c_code); // the server checks the code it texted to the customer
        ZenveDexHelper.get("Servicepersonnel/driverSettleAccount_more", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                // Both the progress dialog and the cash confirm dialog are closed before the
                // result is examined, whatever the outcome.
                if (!isFinishing() && notext1 != null) {
                    notext1.dismiss();
                }
                if (!isFinishing() && dialogtext1 != null) {
                    dialogtext1.dismiss();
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
                        // Status "1" means settled: the caller gets RESULT_OK with status "1",
                        // both preference files are wiped so the next order starts empty, and the
                        // success dialog's button then finishes the trip screens.
                        if (waitOrderBean.getStatus().equals("1")) {
                            // 清除订单数据
                            Intent data = new Intent();
                            data.putExtra("status", "1");
                            setResult(RESULT_OK, data);
                            ed.clear();
                            ed1.clear();
                            ed.commit();
                            ed1.commit();

                            // Blanking the arrive time in the stored login bean keeps later
                            // screens from treating this trip as still in progress.
                            UserBean uB = SharedPrefUtil.getLoginBean(SettlementActivity.this);
                            uB.setArrive_time("");
                            SharedPrefUtil.setLoginBean(SettlementActivity.this, uB);

                            if (!isFinishing()) {
                                dialogsuccess.show();
                            }

                        } else {
                            // Any other status shows the server message and closes this screen
                            // without clearing the saved order data.
                            Toast.makeText(SettlementActivity.this, msg, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        // Unparseable or blank responses re-enable the pay buttons so the driver
                        // can try again; a rejected settlement does not, since the screen
                        // finishes.
                        enablePay();
                        Toast.makeText(SettlementActivity.this, "连接服务器错误", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    enablePay();
                }
                super.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable arg0, String errorMsg) {
                enablePay();
                if (!isFinishing() && notext1 != null) {
                    notext1.dismiss();
                }
                if (!isFinishing() && dialogtext1 != null) {
                    dialogtext1.dismiss();
                }
                Toast.makeText(SettlementActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "onFailure()" + errorMsg);
            }
        });
    }

    /**
     * Re-enables the pay button and, if the member-balance popup has been built, its submit
     * button; both are disabled by the member-balance submit before LoadAccount.
     */
    private void enablePay() {
        btPay.setEnabled(true);
        if (btnSubmit != null) {
            btnSubmit.setEnabled(true);
        }
    }

    /**
     * Counts down on btnCode; onTick shows whole seconds left, for example 42500 ms gives
     * "(42s)获取验证码", and onFinish restores the label and makes the button clickable again.
     */
    class MyCount extends CountDownTimer {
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
            btnCode.setText("(" + millisUntilFinished / 1000 + "s)获取验证码");
            btnCode.setBackgroundResource(R.drawable.rb_on_bg);
            btnCode.setClickable(false);
        }
    }

    /**
     * Inflates the member-balance popup and wires Cancel, Submit and Send-code to onClick; the
     * code row llCode decides whether a code must be typed before submitting.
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

        pwDialog = new PopupWindow(DialogV, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A background drawable together with focusable and outside-touchable lets the popup take
        // keyboard input for the code and close when touched outside.
        pwDialog.setBackgroundDrawable(new BitmapDrawable());
        pwDialog.setFocusable(true);
        pwDialog.setOutsideTouchable(true);
        pwDialog.showAtLocation(btPay, Gravity.CENTER, 0, 0);
    }

    // 发送短信验证码
    private void LoadCode(String tel) {
        RequestParams params = new RequestParams();
        params.put("tel", tel);
        ZenveDexHelper.get("Customer/sendms", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                if (notext1 != null) {
                    notext1.dismiss();
                }
                System.out.println("" + result);
                IncomeBean waitOrderBean = null;
                try {
                    waitOrderBean = JSON.parseObject(result, IncomeBean.class);
                } catch (Exception e) {
                }
                if (waitOrderBean == null) {
                    Toast.makeText(SettlementActivity.this, "连接服务器错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                String msg = waitOrderBean.getMsg();
                if ("1".equals(waitOrderBean.getStatus())) {
                    Toast.makeText(SettlementActivity.this, "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
                    if (myCount != null) {
                        myCount.cancel();
                    }
                    myCount = new MyCount(60000, 1000);
                    myCount.start();
                } else {
                    Toast.makeText(SettlementActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
                super.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable arg0, String errorMsg) {
                if (notext1 != null) {
                    notext1.dismiss();
                }
                Log.d(TAG, "onFailure()" + errorMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One handler serves the three popup buttons, told apart by view id.
        if (v.getId() == R.id.btnCode) {
            LoadCode(mobile);
        } else if (v.getId() == R.id.btnCancel) {
            if (pwDialog != null) {
                pwDialog.dismiss();
            }
        } else if (v.getId() == R.id.btnSubmit) {
            // Submit needs a typed code only when the code row is visible; with llCode GONE an
            // empty code is accepted and sent as an empty c_code.
            if (llCode.getVisibility() == View.GONE || !StringUtil.isBlank(etPwd.getText().toString())) {
                if (Integer.parseInt(member_account) >= Integer.parseInt(money)) {
                    c_code = etPwd.getText().toString();
                    // Both buttons stay disabled until LoadAccount's callbacks call enablePay or
                    // the screen finishes, so a second tap cannot send a duplicate settlement.
                    btPay.setEnabled(false);
                    btnSubmit.setEnabled(false);
                    LoadAccount(indentid, driverid, money, member_id, member_account, mile, perprice, mobile, inttime, startprice, "2");
                } else {
                    Toast.makeText(SettlementActivity.this, "客户余额不足", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(SettlementActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 状态结果
    private void LoadData(String driverid, final String type) {
        RequestParams params = new RequestParams();
        params.put("driver_id", driverid);
        ZenveDexHelper.get("Servicepersonnel/driverStatus", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "订单：" + result);
                // All progress and confirm dialogs are closed on every reply, so the WeChat
                // waiting dialog disappears even when the order is still open.
                if (!isFinishing()) {
                    if (notext1 != null) {
                        notext1.dismiss();
                    }
                    if (notext2 != null) {
                        notext2.dismiss();
                    }
                    if (dialogtext1 != null) {
                        dialogtext1.dismiss();
                    }
                }
                if (!StringUtil.isBlank(result)) {
                    JSONObject j = null;
                    try {
                        j = JSON.parseObject(result);
                    } catch (Exception e) {
                    }
                    if (j != null) {
                        // A status other than "1" means the driver is no longer on this order, so
                        // the saved data is cleared as after a settlement; a status of "1" leaves
                        // everything as it is.
                        if (!j.getString("status").equals("1")) {
                            // 清除订单数据
                            Intent data = new Intent();
                            data.putExtra("status", "1");
                            setResult(RESULT_OK, data);
                            ed.clear();
                            ed1.clear();
                            ed.commit();
                            ed1.commit();

                            UserBean uB = SharedPrefUtil.getLoginBean(SettlementActivity.this);
                            uB.setArrive_time("");
                            SharedPrefUtil.setLoginBean(SettlementActivity.this, uB);

                            if (!isFinishing()) {
                                // "OrderCancel" shows the cancelled dialog;
                                // "driverSettleAccountWX" and any other type show the success
                                // dialog.
                                if (type.equals("driverSettleAccountWX")) {
                                    dialogsuccess.show();
                                } else if (type.equals("OrderCancel")) {
                                    dialogfailure.show();
                                } else {
                                    dialogsuccess.show();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(SettlementActivity.this, "连接服务器错误", Toast.LENGTH_SHORT).show();
                    }
                }
                super.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable arg0, String errorMsg) {
                if (!isFinishing()) {
                    if (notext1 != null) {
                        notext1.dismiss();
                    }
                    if (notext2 != null) {
                        notext2.dismiss();
                    }
                    if (dialogtext1 != null) {
                        dialogtext1.dismiss();
                    }
                }
                Log.d(TAG, "onFailure()" + errorMsg);
            }
        });
    }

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
                    // 微信结算 通知后得最新状态
                    LoadData(driverid, "driverSettleAccountWX");
                } else if (type.equals("OrderCancel")) {
                    // 客户取消订单
                    String order_id1 = jo.getString("order_id");// 包含订单id
                    String driver_id1 = jo.getString("driver_id");
                    if (driver_id1.equals(driverid) && order_id1.equals(indentid)) {
                        LoadData(driverid, "OrderCancel");
                    }
                } else if (type.equals("OrderRemove")) {

                }
            }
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

        btPay.setEnabled(false);
        LoadAccount(indentid, driverid, money, member_id, member_account, mile, perprice, mobile, inttime, startprice, "1");
        btPay.setEnabled(true);

    }

    @Override
    public void OnDialogSuccessButtonClick(View v) {// 确定
        if (!isFinishing()) {
            dialogsuccess.dismiss();
        }
        if (StartDriverActivity.instance != null) {
            StartDriverActivity.instance.finish();
        }
        if (StartDrivingActivity.instance != null) {
            StartDrivingActivity.instance.finish();
        }
        finish();
    }

    @Override
    public void OnDialogLootIndentButtonClick(View v) {// 确定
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    auth_code = bundle.getString("result");
                    alipayf2fpay();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 调用二微码扫入页面
     */
    private void Capture() {
        Intent intent = new Intent();
        intent.setClass(SettlementActivity.this, MipcaActivityCapture.class);
        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
    }

    /**
     * Charges the scanned customer code through the server: out_trade_no is sent empty and the
     * order is identified by order_id and driver_id.
     */
    private void alipayf2fpay() {
        notext2 = new DialogNoTextActivity(SettlementActivity.this, "正在支付中...");
        if (!isFinishing() && !notext2.isShowing()) {
            notext2.show();
        }

        RequestParams params = new RequestParams();
        params.put("type", "3");
        params.put("out_trade_no", "");
        params.put("auth_code", auth_code);
        params.put("total_amount", actualpayment);
        params.put("subject", "快行订单支付");

        params.put("order_id", indentid);
        params.put("driver_id", driverid);
        // total_amount is set again here: actualpayment normally, but the fixed string "0.01" when
        // the base URL contains either of the two address fragments checked.
        if (!ZenveDexHelper.BASE_URL.contains("203.0.113.10") && !ZenveDexHelper.BASE_URL.contains("192.168")) {

            params.put("total_amount", actualpayment);
        } else {

            params.put("total_amount", "0.01");
        }

        ZenveDexHelper.get("Servicepersonnel/alipayf2fpay", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "支付：" + result);
                if (!isFinishing() && notext2 != null) {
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
                        // The charge counts only when status is "1" and code is "10000"; it is
                        // then settled with money_type "4", and every other reply shows msg, or
                        // "支付失败" if there is no parsable reply.
                        if (jo.getString("status").equals("1") && jo.getString("code").equals("10000")) {
                            btPay.setEnabled(false);
                            LoadAccount(indentid, driverid, money, member_id, member_account, mile, perprice, mobile, inttime, startprice, "4");
                            btPay.setEnabled(true);
                            b = true;
                        }
                    }
                }
                if (!b) {
                    Toast.makeText(SettlementActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                super.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable arg0, String errorMsg) {
                if (!isFinishing() && notext2 != null) {
                    notext2.dismiss();
                }
                Log.d(TAG, "onFailure()" + errorMsg);
                Toast.makeText(SettlementActivity.this, "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Checks whether the order already has an Alipay trade before asking the driver to scan.
     */
    private void alipayf2fpayQuery() {
        notext2 = new DialogNoTextActivity(SettlementActivity.this, "支付查询中...");
        if (!isFinishing() && !notext2.isShowing()) {
            notext2.show();
        }

        RequestParams params = new RequestParams();
        params.put("out_trade_no", "");

        params.put("order_id", indentid);
        ZenveDexHelper.get("Servicepersonnel/alipayf2fpayQuery", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "支付：" + result);
                if (!isFinishing() && notext2 != null) {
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
                        // Status "1" settles only if code is "10000" and tradestatus is
                        // "TRADE_SUCCESS"; other status "1" replies just show msg.
                        if (jo.getString("status").equals("1")) {
                            if (jo.getString("code").equals("10000") && jo.getString("tradestatus").equals("TRADE_SUCCESS")) {
                                // 支付成功
                                btPay.setEnabled(false);
                                LoadAccount(indentid, driverid, money, member_id, member_account, mile, perprice, mobile, inttime, startprice, "4");
                                btPay.setEnabled(true);
                                b = true;
                            }
                        } else if (jo.getString("status").equals("0") && !jo.getString("tradestatus").equals("WAIT_BUYER_PAY")) {
                            if (jo.getString("tradestatus").equals("TRADE_CLOSED")) {
                                Capture();
                            } else if (jo.getString("tradestatus").equals("TRADE_FINISHED")) {
                                Capture();
                            } else {
                                Capture();
                            }
                        }
                    }
                }
                // The toast is shown whenever no settlement started, including right after the
                // scanner has been opened.
                if (!b) {
                    Toast.makeText(SettlementActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                super.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable arg0, String errorMsg) {
                if (!isFinishing() && notext2 != null) {
                    notext2.dismiss();
                }
                Log.d(TAG, "onFailure()" + errorMsg);
                Toast.makeText(SettlementActivity.this, "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
            }
        });
    }
}
