/*
 * Shows the payment breakdown for one order and leads on to the next payment step. The order id
 * comes from the launching intent, and each onResume fetches the order, corporate account,
 * personal customer and coupon data from the server. setView then does one of three things: it
 * forwards orders from source 2 or 5 to the scan screen, it warns that the order is already
 * settled, or it splits the fare between coupon, corporate balance and personal balance and shows
 * the amount still owed. The buttons open the scan or cash screen, or end the flow, passing the
 * same order id.
 */
package com.zenvedex.activity.pay;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.activity.BaseActivity;
import com.zenvedex.bean.Coupon;
import com.zenvedex.bean.CouponCode;
import com.zenvedex.bean.Customer;
import com.zenvedex.bean.OrderInfo;
import com.zenvedex.dialog.CommomDialog;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.DoubleOperationUtil;
import com.zenvedex.util.MyDateUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 用户买单
 */
public class PayOrderPaymentCustomerActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "PayOrderPaymentCustomerActivity";
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this object, so
     * destroying an older instance never clears a newer one.
     */
    public static PayOrderPaymentCustomerActivity instance = null;

    /**
     * These five fields are filled by the server response in onSuccess and read only by setView,
     * which runs after they are assigned.
     */
    OrderInfo orderInfo;//订单实体
    Customer groupcustomer;//企业客户
    Customer customer;//个人余额
    CouponCode couponCode;//优惠券
    Coupon coupon;//优惠券结构
    /**
     * notext1 is the loading dialog, created on the first request and reused by later requests,
     * including the retry.
     */
    private DialogNoTextActivity notext1, notext2;
    /**
     * Allows one automatic retry per resume; onResume sets it back to false before each fetch.
     */
    private boolean retried = false;//已重试

    String out_trade_no = "";
    /**
     * Taken from the intent extra in onCreate; if it is blank, the fetch shows an error toast and
     * sends no request.
     */
    String order_id = "";
    String order_sn = "";
    int order_from = 0;// 订单来源
    String servicetype = "";// 服务类型

    /**
     * Amounts are kept as strings and parsed back with Double.parseDouble for arithmetic, so each
     * must hold a plain number; the "0" defaults remain when the response lacks the matching
     * object.
     */
    private String strSubcribeTime = "0";//预约时间
    private String strDistance = "0";//行驶里程（公里）
    private String strWaitTime = "00:00:00";//等待时间
    private String strGroupCustomerMoney = "0";//账户余额
    private String strCustomerMoney = "0";//个人余额
    private String strTotalPay = "0";//总费用
    private String strServicePay = "0";//服务费
    private String strTipPay = "0";//打赏小费
    private String strNeedPay = "0";//需付款
    private String strTaxiFare = "0";//寻车调度费
    private String strWaitingFee = "0";//等待费用
    private String strGroupCustomerPay = "0";//账户付
    private String strCustomerPay = "0";//个人付
    private String strCouponId = "";//优惠券编号
    private String strCouponPay = "0";//优惠券付
    private String strBalancePay = "0";//余额付
    private String strCashPay = "0";//现金付
    private String strAliPay = "0";//支付宝付款
    private String strWeChatPay = "0";//微信付款
    private String strDragonPay = "0";//龙腾e购付款

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_order_payment_customer);
        instance = this;

        // Must be set before onResume, which runs after onCreate and starts the fetch using this
        // id.
        order_id = getIntent().getStringExtra("order_id");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        retried = false;
        // Refetches on every return to the foreground, so the breakdown reflects changes made on
        // the scan or cash screens.
        getOrderPaymentInfoService();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only clears the shared reference when it is still this activity, which protects a newer
        // instance.
        if (instance == this) {
            instance = null;
        }
        // Dismissing here keeps the dialogs from outliving the activity whose window they are
        // attached to.
        if (notext1 != null) {
            notext1.dismiss();
            notext1 = null;
        }
        if (notext2 != null) {
            notext2.dismiss();
            notext2 = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan://立即扫码
                // Each button first calls finishAll on PayOrderPaymentActivity, then opens its own
                // screen with the same order_id. The continue button only calls finishAll.
                PayOrderPaymentActivity.finishAll();
                Intent it0 = new Intent(this, PayOrderPaymentActivity.class);
                it0.putExtra("order_id", order_id);
                startActivity(it0);
                break;
            case R.id.btn_cash://现金付款
                PayOrderPaymentActivity.finishAll();
                Intent it2 = new Intent(this, PayOrderPaymentCashActivity.class);
                it2.putExtra("order_id", order_id);
                startActivity(it2);
                break;
            case R.id.btn_continue://继续打车
                PayOrderPaymentActivity.finishAll();
                break;

            default:
                break;
        }
    }

    private void initView() {
        AndroidUtil.initHead(this, "订单支付");
        // The views bound here are written by setView, so initView must run before any response
        // arrives; onCreate calls it before onResume starts the request.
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
        iv_order_payment_scan_alipay = (ImageView) findViewById(R.id.iv_order_payment_scan_alipay);
        iv_order_payment_scan_wechat = (ImageView) findViewById(R.id.iv_order_payment_scan_wechat);

        btn_scan = (Button) findViewById(R.id.btn_scan);
        btn_cash = (Button) findViewById(R.id.btn_cash);
        btn_continue = (Button) findViewById(R.id.btn_continue);
        btn_scan.setOnClickListener(this);
        btn_cash.setOnClickListener(this);
        btn_continue.setOnClickListener(this);
    }

    private void setView() {
        // Returns without changing the screen when the response had no usable order, which happens
        // when "orderinfo" is missing or its id is 0.
        if (orderInfo == null) return;
        if (orderInfo.getId() < 1) return;
        // For orders from source 2 or 5, the scan screen is started, this screen finishes and
        // setView returns.
        if (orderInfo.getOrder_from() == 2 || orderInfo.getOrder_from() == 5) {//跳转到扫码界面
            Intent intent = new Intent();
            intent.setClass(PayOrderPaymentCustomerActivity.this, PayOrderPaymentActivity.class);
            // Passes the id from the fetched order rather than the order_id field.
            intent.putExtra("order_id", orderInfo.getId() + "");
            startActivity(intent);
            finish();
            return;
        }

        // A settled order has status 4 with both iscommission and issettlement equal to 1. It gets
        // only a single-button dialog and none of the amounts below are computed.
        if (orderInfo.getStatus() == 4 && orderInfo.getIscommission() == 1 && orderInfo.getIssettlement() == 1) {// 判断订单是否已经结算
            new CommomDialog(this, R.style.commomdialog, "订单已结算",
                    new CommomDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            dialog.dismiss();
                            PayOrderPaymentActivity.finishAll();
                        }
                    }).setTitle("订单已结算").setContent("订单已结算，请勿重复结算")
                    .setNegativeButtonVisibility(View.GONE).show();
        } else {
            order_from = orderInfo.getOrder_from();
            servicetype = orderInfo.getServicetype();
            if (!StringUtil.isEmpty(orderInfo.getSubcribe_time())) {
                strSubcribeTime = MyDateUtil.getStringDate(orderInfo.getSubcribe_time());
            }

            // The mileage is shown as it comes from the order, with no unit conversion.
            strDistance = orderInfo.getMileage() + "";

            if (!StringUtil.isEmpty(orderInfo.getCustomer_late_time())) {
                strWaitTime = StringUtil.formatDuring(orderInfo.getCustomer_late_time());
                if (StringUtil.isEmpty(strWaitTime)) {
                    strWaitTime = "00:00:00";
                }
            }
            if (groupcustomer != null && groupcustomer.getId() > 0) {
                // Balances are read only from records with a positive id; otherwise the previous
                // string is kept, starting at "0".
                strGroupCustomerMoney = groupcustomer.getMoney() + "";
            }
            if (customer != null && customer.getId() > 0) {
                strCustomerMoney = customer.getMoney() + "";
            }
            // The total is pay fee plus tip plus taxi fare, rounded to 2 places. For example, 30 +
            // 5 + 5 gives "40.0". The waiting fee is displayed separately and is not added to this
            // sum.
            strTotalPay = DoubleOperationUtil.round(orderInfo.getPay_fee() + orderInfo.getTip() + orderInfo.getTaxifare(), 2) + "";

            strServicePay = orderInfo.getPay_fee() + "";
            strTipPay = orderInfo.getTip() + "";
            strNeedPay = "0";
            strTaxiFare = orderInfo.getTaxifare() + "";
            strWaitingFee = orderInfo.getWaiting_fee() + "";

            strGroupCustomerPay = "0";
            strCustomerPay = "0";
            // The coupon amount is first capped at the total. couponCode and coupon are parsed
            // from the same "couponcode" JSON, so coupon.getMode() decides how the deductible
            // amount is read. Any mode other than 1 or 2 keeps this capped value.
            if (couponCode != null && couponCode.getId() > 0) {
                strCouponId = couponCode.getId() + "";
                if (couponCode.getDeductible_amount() >= Double.parseDouble(strTotalPay)) {
                    strCouponPay = strTotalPay + "";
                } else {
                    strCouponPay = couponCode.getDeductible_amount() + "";
                }
                if (coupon != null && coupon.getId() > 0) {
                    if (coupon.getMode() == 1) {// 固定金额优惠
                        if (couponCode.getDeductible_amount() >= Double.parseDouble(strTotalPay)) {
                            strCouponPay = strTotalPay + "";
                        } else {
                            strCouponPay = couponCode.getDeductible_amount() + "";
                        }
                    } else if (coupon.getMode() == 2) {// 比例优惠
                        // In mode 2 the deductible amount is a percentage of the total. For
                        // example, a total of 40 with an amount of 20 gives 40 × 0.20 = 8.0. The
                        // result is rounded to 2 places and capped at the total.
                        double fAmount = Double.parseDouble(strTotalPay);
                        double discount = couponCode.getDeductible_amount() / 100.0;
                        fAmount = fAmount * discount;
                        fAmount = DoubleOperationUtil.round(fAmount, 2);
                        if (fAmount >= Double.parseDouble(strTotalPay)) {
                            strCouponPay = strTotalPay + "";
                        } else {
                            strCouponPay = fAmount + "";
                        }
                    }
                }
            }
            strBalancePay = "0";
            strCashPay = "0";
            strAliPay = "0";
            strWeChatPay = "0";
            strDragonPay = "0";

            double customerMoney = Double.parseDouble(strCustomerMoney);
            double groupMoney = Double.parseDouble(strGroupCustomerMoney);
            double couponPay = Double.parseDouble(strCouponPay);
            double totalpay = Double.parseDouble(strTotalPay);

            // The corporate account pays the whole remainder after the coupon or nothing at all.
            // For example, with a total of 40 and a coupon of 10, a corporate balance of 20 is
            // below 30, so it pays 0.
            if (groupMoney >= totalpay - couponPay) {
                strGroupCustomerPay = DoubleOperationUtil.round(totalpay - couponPay, 2) + "";
            } else {
                strGroupCustomerPay = "0";
            }
            double groupCustomerPay = Double.parseDouble(strGroupCustomerPay);
            // The personal balance covers whatever the coupon and corporate account left, or all
            // of its money when that is not enough. Continuing the example, a balance of 25
            // against the remaining 30 pays 25.
            if (customerMoney >= totalpay - couponPay - groupCustomerPay) {
                strCustomerPay = DoubleOperationUtil.round(totalpay - couponPay - groupCustomerPay, 2) + "";
            } else {
                strCustomerPay = customerMoney + "";
            }

            strBalancePay = DoubleOperationUtil.round(Double.parseDouble(strGroupCustomerPay) + Double.parseDouble(strCustomerPay), 2) + "";
            // The amount still owed is the total minus both balances and the coupon. In the
            // example, 40 − 0 − 25 − 10 = 5.0, and the balance paid is 0 + 25 = 25.0.
            strNeedPay = DoubleOperationUtil.round(totalpay - Double.parseDouble(strGroupCustomerPay) - Double.parseDouble(strCustomerPay) - couponPay, 2) + "";


            tv_subcribe_time.setText(strSubcribeTime);
            tv_mileage.setText(strDistance);
            tv_wait_time.setText(strWaitTime);
            tv_totalpay.setText(strTotalPay);
            tv_service_fee.setText(strServicePay + "");
            tv_waiting_fee.setText(strWaitingFee + "");
            tv_taxifare.setText(strTaxiFare + "");
            tv_couponmoney.setText(strCouponPay + "");
            tv_group_customermoney.setText(strGroupCustomerPay + "");
            tv_customermoney.setText(strCustomerPay + "");
            tv_order_needpay.setText(strNeedPay + "");
        }
    }

    /**
     * 获取订单支付信息
     */
    private void getOrderPaymentInfoService() {
        // Only a non-blank id leads to a request; the toast is the only feedback for a blank one.
        if (StringUtil.isBlank(order_id)) {
            Toast.makeText(this, "参数错误", Toast.LENGTH_LONG).show();
        } else {
            RequestParams params = new RequestParams();
            params.put("order_id", order_id);
            ZenveDexHelper.get("Corebusiness/getOrderPaymentInfo", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The dialog is created once and shown again on later requests, so the retry
                    // reuses the same loading dialog.
                    if (notext1 == null) {
                        notext1 = new DialogNoTextActivity(PayOrderPaymentCustomerActivity.this,
                                "叔叔努力加载中\n");
                    }
                    notext1.show();
                }

                @SuppressWarnings("static-access")
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (notext1 != null)
                        notext1.dismiss();
                    Log.i(TAG, "订单详情：" + result);
                    if (PayOrderPaymentCustomerActivity.this == null)
                        return;
                    // A response that arrives after the activity has begun finishing is dropped
                    // without touching the views.
                    if (PayOrderPaymentCustomerActivity.this.isFinishing())
                        return;
                    if (StringUtil.isBlank(result))
                        return;

                    JSONObject jo = null;
                    try {
                        jo = JSON.parseObject(result);
                        // Any exception from parsing is caught silently. If the top-level parse
                        // succeeded, jo stays set and the status check below still decides between
                        // setView and a toast of "msg".
                        if (jo.getString("status").equals("1")) {
                            JSONObject jodata = JSON.parseObject(jo.getString("data"));
                            orderInfo = JSON.parseObject(jodata.getString("orderinfo"), OrderInfo.class);
                            groupcustomer = JSON.parseObject(jodata.getString("groupcustomer"), Customer.class);
                            customer = JSON.parseObject(jodata.getString("customer"), Customer.class);
                            couponCode = JSON.parseObject(jodata.getString("couponcode"), CouponCode.class);
                            // Both objects are built from the same "couponcode" string, each
                            // taking the fields its class maps.
                            coupon = JSON.parseObject(jodata.getString("couponcode"), Coupon.class);
                        }
                    } catch (Exception e) {
                    }

                    // unparsable response
                    if (jo == null)
                        return;
                    // When "status" is missing, "1".equals(null) is false, so the server's "msg"
                    // value is shown instead.
                    if ("1".equals(jo.getString("status"))) {
                        setView();
                    } else {
                        Toast.makeText(PayOrderPaymentCustomerActivity.this, jo.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String error_info) {
                    // The dialog is dismissed before the finishing check so it does not stay open
                    // when the response is ignored.
                    if (notext1 != null)
                        notext1.dismiss();
                    if (PayOrderPaymentCustomerActivity.this == null)
                        return;
                    if (PayOrderPaymentCustomerActivity.this.isFinishing())
                        return;
                    Toast.makeText(PayOrderPaymentCustomerActivity.this, error_info, Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "onFailure()" + error_info);
                    // A failed request is retried at once, only one time per resume. Each
                    // failure shows a toast, and the retry opens the loading dialog again.
                    if (!retried) {
                        retried = true;
                        getOrderPaymentInfoService();
                    }
                }
            });
        }
    }

    /**
     * View references bound once in initView; setView writes the computed strings into the
     * TextViews.
     */
    Button btn_scan;
    Button btn_cash;
    Button btn_continue;
    private TextView tv_subcribe_time, tv_mileage, tv_wait_time;//时间等待
    private TextView tv_totalpay, tv_service_fee, tv_waiting_fee, tv_taxifare;//支付明细
    private TextView tv_group_customermoney, tv_customermoney, tv_couponmoney;//支付方式
    TextView tv_order_payment_title;
    ImageView iv_order_payment_scan_type;
    TextView tv_order_needpay;
    ImageView iv_order_payment_scan_alipay;
    ImageView iv_order_payment_scan_wechat;

}
