/*
 * Lets the driver pick how a finished order is paid, either cash ("1") or the online channel
 * ("3"), and sends the choice to the server. Order details arrive as intent extras, and the
 * payment text comes from the "driver_payment" preferences plus the login bean. Each onResume asks
 * the server whether a channel must still be chosen: if not, the screen goes straight on to
 * OrderClearingActivity2, otherwise it reveals the main view. Confirming first requires the local
 * queue of location points for the order to be nearly empty, then posts the channel and either
 * opens clearing (cash) or shows a wait-for-customer dialog (online).
 */
package com.zenvedex.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.CommomDialog;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.enums.Enum_ServiceType;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.LocDBHelper;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Screen that sits between the running-service screen and order clearing; on destroy it also
 * closes Execution_Service_Process if that screen is still held.
 */
public class PaymentChannelActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "PaymentChannelActivity";
    LinearLayout ll_mainview;

    private LinearLayout ll_cash_1, ll_online_3;
    private CheckBox cb_cash_1, cb_online_3;
    private Button btn_confirm;
    RelativeLayout iv_back;

    private TextView tv_payinfo, tv_paymoney;
    // 默认支付方式
    private String type = "1";

    /**
     * subject, body and price are likewise replaced in initData from preferences; body also gets
     * the driver's details appended.
     */
    private String subject = "悦途司机充值";
    private String body = "支付宝悦途司机充值";
    private String price = "0";

    SharedPreferences sf;

    /**
     * Both dialogs are dismissed and cleared in onDestroy; the network callbacks dismiss notext1
     * only while the activity is not finishing.
     */
    private DialogNoTextActivity notext1 = null;
    private DialogNoTextActivity notext2 = null;

    String driver_id = "";
    String mobile = "";
    String account = "";
    String driver_name = "";
    String orderinfo = "";
    String out_trade_no = "";
    UserBean bean = null;

    String servicetype = "";
    String order_id = "";
    String customer_id = "";
    String order_sn = "";

    /**
     * These fare values are not used here; they are carried from the incoming intent to
     * OrderClearingActivity2 unchanged.
     */
    String str_mile = "";// 公里数
    String str_pay_mile = "";// 里程收费
    String str_waittime = "";// 等待时间
    String str_tip = "";// 小费
    String str_pay_fee = "";// 客户支付
    String discount_result = "";// 优惠折扣

    /**
     * Defaults to the online channel; the list rows and the confirm button change it, and it is
     * what choosePaymentChannel sends.
     */
    String payment_channel = "3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_channel);

        init();

        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        orderAmountService();
        checkPaymentChannel();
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
        // Execution_Service_Process keeps a static instance, which lets this screen close it even
        // when it is not the one in front.
        if (Execution_Service_Process.instance != null) {
            Execution_Service_Process.instance.finish();
        }
    }

    private void init() {

        ll_mainview = (LinearLayout) findViewById(R.id.ll_mainview);
        iv_back = (RelativeLayout) findViewById(R.id.iv_back);
        tv_payinfo = (TextView) findViewById(R.id.tv_payinfo);
        tv_paymoney = (TextView) findViewById(R.id.tv_paymoney);
        ll_cash_1 = (LinearLayout) findViewById(R.id.ll_cash_1);
        ll_online_3 = (LinearLayout) findViewById(R.id.ll_online_3);
        cb_cash_1 = (CheckBox) findViewById(R.id.cb_cash_1);
        cb_online_3 = (CheckBox) findViewById(R.id.cb_online_3);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        // The check boxes only show state; taps land on the surrounding rows, whose handler keeps
        // exactly one box checked.
        cb_cash_1.setClickable(false);
        cb_online_3.setClickable(false);
        iv_back.setOnClickListener(this);
        ll_cash_1.setOnClickListener(this);
        ll_online_3.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);

    }

    private void initData() {
        // Missing extras leave every order field as "", so later requests go out with an empty
        // order_id.
        if (getIntent() != null && getIntent().getExtras() != null) {
            servicetype = getIntent().getExtras().getString("servicetype", "");
            order_id = getIntent().getExtras().getString("order_id", "");
            customer_id = getIntent().getExtras().getString("customer_id", "");
            order_sn = getIntent().getExtras().getString("order_sn", "");
            str_mile = getIntent().getExtras().getString("str_mile", "");
            str_pay_mile = getIntent().getExtras().getString("str_pay_mile", "");
            str_waittime = getIntent().getExtras().getString("str_waittime", "");
            str_tip = getIntent().getExtras().getString("str_tip", "");
            str_pay_fee = getIntent().getExtras().getString("str_pay_fee", "");
            discount_result = getIntent().getExtras().getString("discount_result", "");
        }
        sf = getSharedPreferences("driver_payment", Context.MODE_PRIVATE);
        String paymoney = sf.getString("paymoney", "");
        String paytype = sf.getString("paytype", "");
        String paysubject = sf.getString("paysubject", "");
        String paybody = sf.getString("paybody", "");
        tv_paymoney.setText(paymoney);
        tv_payinfo.setText(paybody);
        price = paymoney;
        type = paytype;
        subject = paysubject;
        body = paybody;
        bean = SharedPrefUtil.getLoginBean(this);
        driver_id = bean.getDriverId();
        mobile = bean.getMobile();
        account = bean.getAccount();
        driver_name = bean.getDriver_name();
        // Appends driver id, phone, account and name to the stored body text, so the body kept in
        // the field differs from the one shown in tv_payinfo, which was set before this line.
        body = body + " 司机id:" + driver_id + " 司机电话:" + mobile + " 司机账号:" + account + " 司机姓名:" + driver_name;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:// 返回
            finish();
            break;

        case R.id.ll_cash_1:// 现金
            cb_cash_1.setChecked(true);
            cb_online_3.setChecked(false);
            payment_channel = "1";
            break;
        case R.id.ll_online_3:// 人保车主汇APP
            cb_online_3.setChecked(true);
            cb_cash_1.setChecked(false);
            payment_channel = "3";
            break;
        // The checked box wins over the last tapped row; if neither box is checked,
        // payment_channel keeps its earlier value, "3" by default.
        case R.id.btn_confirm:// 确定
            if (cb_cash_1.isChecked()) {
                payment_channel = "1";
            }
            if (cb_online_3.isChecked()) {
                payment_channel = "3";
            }
            // Confirmation is refused while more than one location point for this order waits to
            // upload; see checklocNum.
            boolean b = checklocNum(order_id, order_sn);
            if(b){
                // The request is asynchronous, so the branch below runs at once without waiting
                // for the server to accept the channel.
                choosePaymentChannel();
                if (payment_channel.equals("1")) {
                    // Cash goes straight to clearing, which also finishes this screen.
                    StartOrderClear();
                } else if (payment_channel.equals("3")) {
                    new CommomDialog(PaymentChannelActivity.this, R.style.commomdialog, new CommomDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            // Either button closes this screen; only a confirm also closes the
                            // running-service screen.
                            dialog.dismiss();
                            finish();
                            if (confirm) {
                                if (Execution_Service_Process.instance != null) {
                                    Execution_Service_Process.instance.finish();
                                }
                            }
                        }
                    }).setTitle("支付通道选择提示").setContent("您已选择人保车主汇APP支付，请等待客户支付，客户支付完成，订单自动结算").show();
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * Forwards the same ten extras read in initData to the clearing screen, then finishes this
     * one, so back from clearing does not return here.
     */
    public void StartOrderClear() {
        Intent out = new Intent(this, OrderClearingActivity2.class);
        out.putExtra("servicetype", servicetype);
        out.putExtra("order_id", order_id);
        out.putExtra("customer_id", customer_id);
        out.putExtra("order_sn", order_sn);

        out.putExtra("str_mile", str_mile);
        out.putExtra("str_pay_mile", str_pay_mile);
        out.putExtra("str_waittime", str_waittime);
        out.putExtra("str_tip", str_tip);
        out.putExtra("str_pay_fee", str_pay_fee);
        out.putExtra("discount_result", discount_result);
        startActivityForResult(out, 2000);
        finish();
    }

    /**
     * 检查用户选择支付
     */
    private void checkPaymentChannel() {
        RequestParams params = new RequestParams();
        params.put("order_id", order_id);
        ZenveDexHelper.get("Corebusiness/checkPaymentChannel", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.i(TAG, "choosePaymentChannel：" + content);
                if (!isFinishing()) {
                    if (notext1 != null) {
                        notext1.dismiss();
                    }
                }

                // Starts as "0" so that an empty body or an unparsable response is treated the
                // same as "no choice needed" and leads to clearing.
                String data = "0";
                if (!StringUtil.isBlank(content)) {
                    try {
                        JSONObject jo = JSON.parseObject(content);
                        if (jo != null) {
                            // data is read before status, so a response such as {"data":"2"} with
                            // no status keeps "2" even though the status check then throws and is
                            // swallowed; the screen is then shown.
                            data = jo.getString("data");
                            String msg = jo.getString("msg");
                            boolean b = jo.getString("status").equals("1");
                            if (b) {
                                Toast.makeText(PaymentChannelActivity.this,msg,Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                if (isFinishing()) {
                    // The screen is closing, so the driver's choice stands.
                } else if(data == null || data.equals("0")){
                    StartOrderClear();
                }else {
                    ll_mainview.setVisibility(View.VISIBLE);
                }
                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (!isFinishing()) {
                    if (notext1 != null) {
                        notext1.dismiss();
                    }
                }
                Log.d(TAG, "onFailure()" + content);
                // A failed check leaves the main view as the layout set it; nothing retries until
                // the next onResume.
                Toast.makeText(PaymentChannelActivity.this, "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 选择支付
     */
    private void choosePaymentChannel() {
        RequestParams params = new RequestParams();
        params.put("order_id", order_id);
        params.put("driver_id", driver_id);
        params.put("payment_channel", payment_channel);
        ZenveDexHelper.get("Corebusiness/choosePaymentChannel", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.i(TAG, "choosePaymentChannel：" + content);
                if (!isFinishing()) {
                    if (notext1 != null) {
                        notext1.dismiss();
                    }
                }

                // Stays false unless the reply parses and has status "1"; a blank or malformed
                // reply or a missing status also counts as failure.
                boolean b = false;
                if (!StringUtil.isBlank(content)) {
                    try {
                        JSONObject jo = JSON.parseObject(content);
                        if (jo != null) {
                            String msg = jo.getString("msg");
                            b = jo.getString("status").equals("1");
                            // Both branches show the server's msg; failure then adds the extra
                            // warning below.
                            if (b) {
                                Toast.makeText(PaymentChannelActivity.this,msg,Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(PaymentChannelActivity.this,msg,Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // Shown in addition to the server message, so a rejected choice gives two toasts.
                if (!b) {
                    Toast.makeText(PaymentChannelActivity.this, "更新失败 请联系客服", Toast.LENGTH_LONG).show();
                }
                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (!isFinishing()) {
                    if (notext1 != null) {
                        notext1.dismiss();
                    }
                }
                Log.d(TAG, "onFailure()" + content);
                Toast.makeText(PaymentChannelActivity.this, "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 计算金额
     */
    private void orderAmountService() {
        RequestParams params = new RequestParams();
        // The service type string is turned into the index defined by Enum_ServiceType before
        // sending.
        params.put("servicetype",Enum_ServiceType.getIndex(servicetype));
        params.put("order_id", order_id);
        ZenveDexHelper.get("Corebusiness/orderAmountDJ", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i(TAG, "计算金额：" + content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.i(TAG, "onFailure()" + content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }

    /**
     * 检查本地坐标是否有未上传完的点
     */
    private boolean checklocNum(String order_id, String order_sn) {
        // Returns true only when the order has at most one point left locally, in which case the
        // caller may go on with payment.
        boolean b = false;
        Intent service = new Intent();
        // Explicit action plus this app's package, so the same intent can both start and stop the
        // upload service below.
        service.setAction("com.zenvedex.service.uploadloc");
        service.setPackage(getPackageName());
        service.putExtra("order_id", order_id);
        int locNum = LocDBHelper.getInstance(PaymentChannelActivity.this).getOrderNum(order_id);
        // For example locNum 3 shows a toast with the order number and a count of 3, restarts the
        // upload service and returns false; locNum 0 or 1 falls into the else branch.
        if (locNum > 1) {
            Toast.makeText(PaymentChannelActivity.this, order_sn + "目前还有" + locNum + "个坐标点等待上传,请返回重试", Toast.LENGTH_SHORT).show();
            startService(service);
        } else {
            // With at most one point left, the upload service is stopped and deleteAll is called
            // on the local store before the amount is requested again.
            stopService(service);
            LocDBHelper.getInstance(PaymentChannelActivity.this).deleteAll();
            orderAmountService();
            b = true;
        }
        return b;
    }
}
