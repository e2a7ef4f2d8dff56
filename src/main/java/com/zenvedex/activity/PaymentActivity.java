/*
 * Lets a driver top up their account by reading a saved amount and description, choosing Alipay or
 * WeChat, and handing the order to that SDK. initData fills price, type, subject and body from the
 * "driver_payment" preferences and the logged-in UserBean, and every request built later reads
 * these fields. For Alipay, check() tests for an account on a worker thread and posts to mHandler,
 * which calls PayData; PayData asks the server for signed orderinfo, and pay() runs PayTask on
 * another thread and posts the result back to mHandler for a toast. For WeChat,
 * unifiedorderForRecharge gets prepay fields from the server, stores them in jsonWXunifiedorder
 * and passes them to wxPay, and the outcome returns through WXPayEntryActivityonResp via the
 * listener registered in init. The two progress dialogs, notext1 and notext2, are created lazily,
 * shared by the request callbacks, and dismissed in onDestroy.
 */
package com.zenvedex.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.NetUtil;
import com.zenvedex.util.PayResult;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.synetro.driver.wxapi.WXEntryActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class PaymentActivity extends BaseActivity implements View.OnClickListener,
        WXEntryActivity.OnWXPayEntryActivityListener {
    public static final String TAG = "PaymentActivity";
    /**
     * Values for Message.what that let mHandler tell a finished Alipay payment from a finished
     * account check; both are posted from worker threads.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    private LinearLayout ll_alipay, ll_wx;
    private Button btn_pay;
    private CheckBox cb_alipay, cb_wx;
    private DialogNoTextActivity notext1, notext2;
    private TextView tv_payinfo, tv_paymoney;
    /**
     * These defaults are overwritten in initData by whatever the preferences hold, with "" for a
     * missing key, so by the time a request is built price may be "".
     */
    private String type = "1";
    private String subject = "快马司机充值";
    private String body = "支付宝快马司机充值";
    private String price = "0";
    SharedPreferences sf;
    /**
     * Copied once from the login bean in initData; every request below sends driver_id, and
     * PayData and updateDriver send out_trade_no only after PayData has stored it from a server
     * reply.
     */
    String driver_id = "", mobile = "", account = "", driver_name = "", orderinfo = "", out_trade_no = "";
    UserBean bean = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread, so messages posted by the pay and check threads are handled there and the toasts and
     * PayData's dialog run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw result string returned by PayTask.pay; PayResult splits
                    // it into a status code and result text.
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(PaymentActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PaymentActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(PaymentActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // msg.obj holds the boxed Boolean from checkAccountIfExist; equals(true)
                    // autoboxes the literal, so it matches only Boolean.TRUE.
                    if (msg.obj.equals(true)) {
                        Toast.makeText(PaymentActivity.this, "支付宝认证账户检查成功", Toast.LENGTH_SHORT).show();
                        // The order request is sent only after the account check succeeds; with no
                        // account found the flow stops at the toast.
                        PayData();
                    } else {
                        Toast.makeText(PaymentActivity.this, "设备没有支付宝认证账户", Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    String transaction_id = "";
    /**
     * Holds the parsed "data" object of the latest WeChat unified-order reply; wxPay reads the
     * prepay fields from it and wechatpaySuccess reads its out_trade_no.
     */
    JSONObject jsonWXunifiedorder = null;
    JSONObject jsonWXorderquery = null;
    /**
     * Set in wxPay right after sendReq, in whole seconds since the epoch.
     */
    long wxPay_time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // init must come first: initData writes into tv_paymoney and tv_payinfo, which init looks
        // up.
        init();
        initData();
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
        // Both dialogs may still be showing if a request is in flight; dismissing them here keeps
        // them from outliving the window, and nulling them lets a later callback's null check skip
        // them.
        super.onDestroy();
        if (notext1 != null) {
            notext1.dismiss();
            notext1 = null;
        }
        if (notext2!= null) {
            notext2.dismiss();
            notext2 = null;
        }
    }

    private void init() {
        AndroidUtil.initHead(this, "司机充值支付");
        tv_payinfo = (TextView) this.findViewById(R.id.tv_payinfo);
        tv_paymoney = (TextView) this.findViewById(R.id.tv_paymoney);
        ll_alipay = (LinearLayout) this.findViewById(R.id.ll_alipay);
        ll_wx = (LinearLayout) this.findViewById(R.id.ll_wx);
        cb_alipay = (CheckBox) this.findViewById(R.id.cb_alipay);
        cb_wx = (CheckBox) this.findViewById(R.id.cb_wx);
        btn_pay = (Button) this.findViewById(R.id.btn_pay);
        // With the boxes themselves not clickable, a tap on a row goes to ll_alipay or ll_wx, and
        // onClick keeps the two boxes mutually exclusive by hand.
        cb_alipay.setClickable(false);
        cb_wx.setClickable(false);
        ll_alipay.setOnClickListener(this);
        ll_wx.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
        // The listener is set through a static method on WXEntryActivity, so the WeChat payment
        // response is delivered to this instance's WXPayEntryActivityonResp.
        WXEntryActivity.setOnWXPayEntryActivityListener(this);
    }

    private void initData() {
        // Each value falls back to "" when its key is missing; an empty paymoney leaves price as
        // "", which PayData sends unchanged and which makes Double.parseDouble throw in the WeChat
        // methods.
        sf = getSharedPreferences("driver_payment", Context.MODE_PRIVATE);
        String paymoney = sf.getString("paymoney", "");
        String paytype = sf.getString("paytype", "");
        String paysubject = sf.getString("paysubject", "");
        String paybody = sf.getString("paybody", "");
        tv_paymoney.setText(paymoney);
        tv_payinfo.setText(paybody);
        // price stays a decimal string in yuan; PayData and updateDriver send it as is, while the
        // WeChat methods convert it to whole cents.
        price = paymoney;
        type = paytype;
        subject = paysubject;
        body = paybody;
        bean = SharedPrefUtil.getLoginBean(this);
        driver_id = bean.getDriverId();
        mobile = bean.getMobile();
        account = bean.getAccount();
        driver_name = bean.getDriver_name();
        // Driver details are appended once here, so every request that sends body carries them;
        // PayData and updateDriver add " price:" on top.
        body += " 司机id:" + driver_id + " 司机电话:" + mobile + " 司机账号:" + account + " 司机姓名:" + driver_name;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_alipay:
            case R.id.cb_alipay:// 支付宝
                cb_alipay.setChecked(true);
                cb_wx.setChecked(false);
                break;
            case R.id.ll_wx:
            case R.id.cb_wx:// 微信
                cb_alipay.setChecked(false);
                cb_wx.setChecked(true);
                break;
            case R.id.btn_pay:// 支付
                // Alipay wins if both are checked; if neither box is checked the pay button does
                // nothing.
                if (cb_alipay.isChecked()) {
                    check(null);
                } else if (cb_wx.isChecked()) {
                    unifiedorderForRecharge();
                }
                break;
        }
    }

    /**
     * 更新司机账户
     */
    private void updateDriver() {
        // The dialog object is reused across calls; isFinishing() guards against showing it on a
        // closing activity, and any exception from show() is swallowed so the request is still
        // sent.
        if (notext1 == null) {
            notext1 = new DialogNoTextActivity(this, "正在更新司机账户...");
        }
        if (!isFinishing() && !notext1.isShowing()) {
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
        params.put("out_trade_no", out_trade_no);
        // The server's reply is JSON with "status" and "msg"; only status "1" counts as success.
        ZenveDexHelper.get("Servicepersonnel/alipaySuccess", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.i(TAG, "支付：" + content);
                if (!isFinishing() && notext1 != null) {
                    notext1.dismiss();
                }
                boolean b = false;
                if (!StringUtil.isBlank(content)) {
                    JSONObject jo = null;
                    try {
                        jo = JSON.parseObject(content);
                        if (jo != null) {
                            String msg = jo.getString("msg");
                            // A reply that is blank, not JSON, or missing "status" leaves b false,
                            // which adds the long error toast after any server message.
                            if (jo.getString("status").equals("1")) {
                                b = true;
                                Toast.makeText(PaymentActivity.this, msg, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(PaymentActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                if (!b) {
                    Toast.makeText(PaymentActivity.this, "更新司机账户错误 请联系客服", Toast.LENGTH_LONG).show();
                }
                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable arg0, String content) {
                if (!isFinishing() && notext1 != null) {
                    notext1.dismiss();
                }
                Log.d(TAG, "onFailure()" + content);
                Toast.makeText(PaymentActivity.this, "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 调用支付宝sdk支付
     */
    private void PayData() {
        if (notext2 == null) {
            notext2 = new DialogNoTextActivity(this, "正在支付中...");
        }
        if (!isFinishing() && !notext2.isShowing()) {
            try {
                notext2.show();
            } catch (Exception e) {

            }
        }
        // Only the exact string "0" is replaced, so "0" becomes "0.01" while "0.00" is sent as is.
        if (price.equals("0")) {
            price = "0.01";
        }
        RequestParams params = new RequestParams();
        params.put("driver_id", driver_id);
        params.put("payment_type", "1");
        params.put("type", "2");
        params.put("order_id", "");
        params.put("customer_id", "");
        params.put("mobile", bean.getMobile());
        params.put("subject", subject);
        params.put("body", body + " price:" + price);
        params.put("price", price);
        // When BASE_URL contains either of these two fragments, the price put here replaces the
        // one put just above, so the server receives "0.01" regardless of price.
        if (ZenveDexHelper.BASE_URL.contains("203.0.113.10")
                || ZenveDexHelper.BASE_URL.contains("192.168")) {
            params.put("price", "0.01");
        } else {
            params.put("price", price);
        }
        ZenveDexHelper.get("Corebusiness/alipayForRecharge", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.i(TAG, "支付：" + content);
                if (!isFinishing() && notext2 != null) {
                    notext2.dismiss();
                }
                boolean b = false;
                if (!StringUtil.isBlank(content)) {
                    JSONObject jo = null;
                    try {
                        jo = JSON.parseObject(content);
                        // getJSONObject runs before the null check; a null or non-object reply
                        // throws here, is caught, and leaves b false so the "获取支付信息错误" toast
                        // shows.
                        JSONObject jo_data = jo.getJSONObject("data");
                        if (jo != null) {
                            if (jo.getString("status").equals("1") && jo_data != null) {
                                b = true;
                                // out_trade_no is kept on the activity so a later updateDriver
                                // call can report the same order number to the server.
                                orderinfo = jo_data.getString("orderinfo");
                                out_trade_no = jo_data.getString("out_trade_no");
                                pay(orderinfo);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                if (!b) {
                    Toast.makeText(PaymentActivity.this, "获取支付信息错误 请重试", Toast.LENGTH_LONG).show();
                }
                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable arg0, String content) {
                if (!isFinishing() && notext2 != null) {
                    notext2.dismiss();
                }
                Log.d(TAG, "onFailure()" + content);
                Toast.makeText(PaymentActivity.this, "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 调用支付宝sdk
     */
    private void pay(final String payInfo) {
        // 必须异步调用
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the Alipay flow ends, which is why this runs on its own
                // thread; the result only reaches the UI through mHandler.
                PayTask alipay = new PayTask(PaymentActivity.this);
                String result = alipay.pay(payInfo);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 开始支付
     */

    public void check(View v) {
        // The View argument is ignored; onClick calls this with null.
        Runnable checkRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(PaymentActivity.this);
                // 调用查询接口，获取查询结果
                boolean isExist = payTask.checkAccountIfExist();

                Message msg = new Message();
                msg.what = SDK_CHECK_FLAG;
                // Boxed to Boolean here and compared with equals(true) in mHandler.
                msg.obj = isExist;
                mHandler.sendMessage(msg);
            }
        };

        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();

    }

    /**
     * 查询微信支付结果
     */
    private void wechatpaySuccess() {
        // Without a stored prepay id there is nothing to query, so this places a new unified order
        // and returns without querying.
        if (jsonWXunifiedorder == null || !jsonWXunifiedorder.containsKey("prepayid")) {
            // 微信统一支付
            unifiedorder();
            return;
        }
        Toast.makeText(this, "微信支付查询", Toast.LENGTH_SHORT).show();
        RequestParams _params = new RequestParams();
        _params.put("payment_type", "1");
        _params.put("type", "2");
        _params.put("order_id", "");
        _params.put("driver_id", driver_id);
        _params.put("customer_id", "");
        _params.put("mobile", bean.getMobile());
        _params.put("body", "");
        // Converts yuan to whole cents with rounding, for example price "12.5" gives 1250 and
        // "0.01" gives 1; an empty or non-numeric price throws NumberFormatException before the
        // request is sent.
        int total_fee = (int) Math.round(Double.parseDouble(price) * 100);
        _params.put("total_fee", "" + total_fee);
        _params.put("out_trade_no", jsonWXunifiedorder.getString("out_trade_no"));
        ZenveDexHelper.get("Corebusiness/wechatpaySuccess", _params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                Log.i(TAG, "微信支付查询：" + "onStart()");
                if (notext1 == null) {
                    notext1 = new DialogNoTextActivity(PaymentActivity.this);
                }
                if (!isFinishing() && !notext1.isShowing()) {
                    notext1.show();
                }

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Log.i(TAG, "微信支付查询：" + content);
                if (!isFinishing() && notext1 != null) {
                    notext1.dismiss();
                }
                if (!StringUtil.isBlank(content)) {
                    JSONObject jo = null;
                    try {
                        jo = JSON.parseObject(content);
                        // A failed parse leaves jo null, so neither branch below runs and only the
                        // dialog is dismissed.
                        jsonWXorderquery = jo.getJSONObject("data");
                    } catch (Exception e) {

                    }
                    if (jo != null) {
                        if (jo.getString("status").equals("1")) {
                            Toast.makeText(PaymentActivity.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
                            PaymentActivity.this.finish();
                        } else {
                            // 重新获取微信支付订单
                            jsonWXunifiedorder = null;
                            Toast.makeText(PaymentActivity.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.i(TAG, "onFailure " + "微信支付查询：" + content);
                if (!isFinishing() && notext1 != null) {
                    notext1.dismiss();
                }
            }
        });
    }

    /**
     * 微信统一下单
     */
    private void unifiedorder() {
        Toast.makeText(this, "获取微信支付订单", Toast.LENGTH_SHORT).show();
        RequestParams _params = new RequestParams();
        _params.put("payment_type", "1");
        _params.put("type", "driver");
        _params.put("type", "2");
        _params.put("order_id", "");
        _params.put("driver_id", driver_id);
        _params.put("customer_id", "");
        _params.put("mobile", bean.getMobile());
        _params.put("attach", "attach");
        _params.put("body", body);
        _params.put("spbill_create_ip", NetUtil.getLocalIpAddress());
        // Same yuan-to-cents conversion as in wechatpaySuccess, for example "3.456" gives 345.6
        // and rounds to 346.
        int total_fee = (int) Math.round(Double.parseDouble(price) * 100);
        _params.put("total_fee", "" + total_fee);
        _params.put("trade_type", "APP");

        // For a BASE_URL containing either fragment, this put replaces the total_fee set above
        // with "1"; otherwise it puts the same computed value again.
        if (ZenveDexHelper.BASE_URL.contains("203.0.113.10")
                || ZenveDexHelper.BASE_URL.contains("192.168")) {
            _params.put("total_fee", "1");
        } else {
            _params.put("total_fee", "" + total_fee);
        }
        ZenveDexHelper.get("Corebusiness/unifiedorder", _params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                if (notext1 == null) {
                    notext1 = new DialogNoTextActivity(PaymentActivity.this);
                }
                if (!isFinishing() && !notext1.isShowing()) {
                    notext1.show();
                }

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Log.i(TAG, "微信统一下单：" + content);
                if (!isFinishing() && notext1 != null) {
                    notext1.dismiss();
                }
                if (!StringUtil.isBlank(content)) {
                    JSONObject jo = null;
                    try {
                        jo = JSON.parseObject(content);
                        // "data" is read as a string and parsed again, so the stored order is a
                        // separate JSONObject; if parsing throws, jsonWXunifiedorder keeps its
                        // previous value.
                        jsonWXunifiedorder = JSON.parseObject(jo.getString("data"));
                    } catch (Exception e) {

                    }
                    if (jo != null) {
                        if (jo.getString("status").equals("1")) {
                            // Passes whatever jsonWXunifiedorder holds at this point to wxPay,
                            // which reads the prepay fields from it.
                            wxPay(jsonWXunifiedorder);
                        } else {
                            Toast.makeText(PaymentActivity.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.i(TAG, "onFailure " + "微信统一下单：" + content);
                if (!isFinishing() && notext1 != null) {
                    notext1.dismiss();
                }
            }
        });
    }

    /**
     * 微信支付
     */
    private void wxPay(JSONObject jodata) {
        // 微信支付预付订单
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        // The support check only chooses which toast appears; the request below is built and sent
        // in both cases.
        boolean isPaySupported = api.getWXAppSupportAPI() >= com.tencent.mm.sdk.constants.Build.PAY_SUPPORTED_SDK_INT;
        if (isPaySupported) {
            Toast.makeText(this, String.valueOf(isPaySupported), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "当前版本微信不支持支付", Toast.LENGTH_SHORT).show();
        }
        api.registerApp("YOUR_WX_APP_ID");
        PayReq req = new PayReq();
        // Each PayReq field comes from the same-named key in the server's data object, so the
        // server must return appid, partnerid, prepayid, noncestr, timestamp, package and sign.
        req.appId = jodata.getString("appid");
        req.partnerId = jodata.getString("partnerid");
        req.prepayId = jodata.getString("prepayid");
        req.nonceStr = jodata.getString("noncestr");
        req.timeStamp = jodata.getString("timestamp");
        req.packageValue = jodata.getString("package");
        req.sign = jodata.getString("sign");

        // sendReq reports only whether the request was handed to WeChat; the payment result comes
        // later through WXPayEntryActivityonResp.
        boolean r = api.sendReq(req);
        wxPay_time = System.currentTimeMillis() / 1000;
        if (r) {
            Toast.makeText(this, "正常调起支付", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 微信支付回调
     */
    @Override
    public void WXPayEntryActivityonResp(BaseResp resp) {
        // Responses for other command types are ignored, so no toast appears for them.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String msg = "微信支付结果：";
            // 0, -1 and -2 match the WeChat SDK's success, general error and user-cancel codes;
            // only success closes the screen, and any other code shows just the "微信支付结果：" prefix.
            if (resp.errCode == 0) {
                msg += "成功";
                finish();
            } else if (resp.errCode == -1) {
                msg += "错误 ";
            } else if (resp.errCode == -2) {
                msg += "用户取消  ";
            }
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 微信充值统一下单
     */
    private void unifiedorderForRecharge() {
        Toast.makeText(this, "获取微信支付订单", Toast.LENGTH_SHORT).show();
        RequestParams _params = new RequestParams();
        _params.put("payment_type", "1");
        _params.put("type", "drvier");
        _params.put("type", "2");
        _params.put("order_id", "");
        _params.put("driver_id", driver_id);
        _params.put("customer_id", "");
        _params.put("mobile", bean.getMobile());
        _params.put("attach", "attach");
        _params.put("body", body);
        _params.put("spbill_create_ip", NetUtil.getLocalIpAddress());
        // Yuan to cents again, for example "50" gives 5000; this value stands unless the BASE_URL
        // check below replaces it with "1".
        int total_fee = (int) Math.round(Double.parseDouble(price) * 100);
        _params.put("total_fee", "" + total_fee);
        _params.put("trade_type", "APP");

        if (ZenveDexHelper.BASE_URL.contains("203.0.113.10")
                || ZenveDexHelper.BASE_URL.contains("192.168")) {
            _params.put("total_fee", "1");
        } else {
            _params.put("total_fee", "" + total_fee);
        }
        // Differs from unifiedorder only in this endpoint and in the placeholder type value that
        // the later put replaces.
        ZenveDexHelper.get("Corebusiness/unifiedorderForRecharge", _params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                if (notext1 == null) {
                    notext1 = new DialogNoTextActivity(PaymentActivity.this);
                }
                if (!isFinishing() && !notext1.isShowing()) {
                    notext1.show();
                }

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Log.i(TAG, "微信统一下单：" + content);
                if (!isFinishing() && notext1 != null) {
                    notext1.dismiss();
                }
                if (!StringUtil.isBlank(content)) {
                    JSONObject jo = null;
                    try {
                        jo = JSON.parseObject(content);
                        // On success the parsed order is stored for wxPay and for later use by
                        // wechatpaySuccess, which queries with its out_trade_no.
                        jsonWXunifiedorder = JSON.parseObject(jo.getString("data"));
                    } catch (Exception e) {

                    }
                    if (jo != null) {
                        if (jo.getString("status").equals("1")) {
                            // status "1" hands the stored order straight to wxPay; any other
                            // status shows the server's msg and leaves the stored order as it is.
                            wxPay(jsonWXunifiedorder);
                        } else {
                            Toast.makeText(PaymentActivity.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.i(TAG, "onFailure " + "微信统一下单：" + content);
                if (!isFinishing() && notext1 != null) {
                    notext1.dismiss();
                }
            }
        });
    }
}
