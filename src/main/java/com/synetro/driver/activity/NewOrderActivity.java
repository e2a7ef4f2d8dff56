/*
 * Shows the newest order offered to the logged-in driver and lets the driver accept it within a
 * 30-second countdown. Each onResume calls fillData, which runs LoadOrderListTask. On a status "1"
 * reply, that task fills orderCenterBean and the labels and, while isorder is true, starts
 * MyCount. Tapping accept cancels the countdown and runs LoadOrderTask, which calls getOrder with
 * the driver id and the order's id and mobile, then opens OrderDetailActivity on success. If the
 * countdown ends first, LoadCancel2 sends the order id with type "1" to "Driver/getNotorder" and
 * hides the order panel. orderCenterBean, myCount and isorder are the state these callbacks share.
 */
package com.synetro.driver.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zenvedex.ZenveDexApplication;
import com.synetro.driver.R;
import com.zenvedex.driver.SystemException;
import com.synetro.driver.bean.IncomeBean;
import com.synetro.driver.bean.OrderCenterBean;
import com.synetro.driver.help.ZenveDexHelper;
import com.zenvedex.util.NetUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 新订单
 */
public class NewOrderActivity extends Activity implements IBaseActivity, View.OnClickListener {
    private static final String TAG = "NewOrderActivity";
    private Button btnLeft;
    private TextView tvTitle;
    private Button btnRight;

    private TextView tvName;// 用户姓名
    private TextView tvTel;// 用户电话号
    private Button btnOrder;// 接单
    private TextView tvTime;
    private TextView tvAddr;
    /**
     * Loading overlay; tvLoadMsg is looked up inside it rather than in the whole layout.
     */
    private View progress;
    private TextView tvLoadMsg;
    /**
     * Created on the first accept tap and reused for later taps.
     */
    private ProgressDialog pd;
    /**
     * Set only from a status "1" list reply. The accept task and the timeout both read its id, so
     * they rely on a load having succeeded first.
     */
    private OrderCenterBean orderCenterBean;
    private LinearLayout llTotal;
    private TextView tvStartTime;// 计时
    /**
     * Null whenever no countdown is tracked; the accept tap cancels the timer and resets this to
     * null.
     */
    private MyCount myCount = null;// 定时器
    private String mobile;
    /**
     * While this is true, the next successful load starts a countdown. It becomes false once a
     * countdown starts or getOrder succeeds, and true again on an accept tap or any ignore reply.
     */
    private boolean isorder=true;//是否忽略订单

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_order);
        findView();
        ((ZenveDexApplication) getApplicationContext()).addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen reloads the order every time it returns to the foreground. While isorder is
        // false, a reload does not start a second countdown, and myCount keeps the running one so
        // an accept tap can still cancel it.
        fillData();
    }

    @Override
    public void findView() {
        progress = findViewById(R.id.progress);
        tvLoadMsg = (TextView) progress.findViewById(R.id.tvLoadMsg);
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("新订单");
        btnRight = (Button) findViewById(R.id.btnRight);
        // The right title button is repurposed to open DriverSupplyActivity.
        btnRight.setBackgroundResource(R.drawable.send);
        btnRight.setText("补单");
        btnRight.setOnClickListener(this);
        btnOrder = (Button) findViewById(R.id.btnOrder);
        btnOrder.setOnClickListener(this);
        tvName = (TextView) findViewById(R.id.tvName);
        tvTel = (TextView) findViewById(R.id.tvTel);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvAddr = (TextView) findViewById(R.id.tvAddr);
        llTotal = (LinearLayout) findViewById(R.id.llTotal);
        tvStartTime = (TextView) findViewById(R.id.tvStartTime);
    }

    @Override
    public void fillData() {
        // Only LoadOrderListTask's onPostExecute hides the overlay, so the no-network branch
        // leaves it shown.
        progress.setVisibility(View.VISIBLE);
        if (NetUtil.checkNet(this)) {
            new LoadOrderListTask().execute();
        } else {
            Toast.makeText(NewOrderActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRight:
                Intent intent = new Intent(this, DriverSupplyActivity.class);
                startActivity(intent);
                break;
            case R.id.btnOrder:// 接单
                // The timer is cancelled first so onFinish cannot send the ignore request while
                // the accept request is in flight.
                if (myCount != null) {
                    myCount.cancel();
                    myCount = null;
                }
                // Resetting this lets the load that runs when the screen resumes, for example
                // after returning from the detail screen, start a fresh countdown.
                isorder=true;
                if (NetUtil.checkNet(this)) {
                    if (pd == null) {
                        pd = new ProgressDialog(this);
                        pd.setMessage(getString(R.string.loading));
                    }
                    pd.show();

                    // The task reads orderCenterBean on its worker thread, so the accept relies on
                    // an order having been loaded.
                    new LoadOrderTask().execute();

                } else {
                    Toast.makeText(NewOrderActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
                }
                break;

        }
    }

    /**
     * Sends an async GET to "Driver/getOrder" with the driver id, order id and phone, and parses
     * the reply as an IncomeBean. On status "1" it sets isorder to false and opens
     * OrderDetailActivity with the loaded bean and its id.
     */
    private void LoadOrderTask(String id, String order_id, String phone) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("order_id", order_id);
        params.put("phone", phone);
        ZenveDexHelper.get("Driver/getOrder", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                System.out.println("订单：" + result);
                IncomeBean waitOrderBean = JSON.parseObject(result, IncomeBean.class);
                String msg = waitOrderBean.getMsg();
                if (waitOrderBean.getStatus().equals("1")) {
                    Toast.makeText(NewOrderActivity.this, msg, Toast.LENGTH_LONG).show();
                    isorder=false;//如果接单的话就不要取消了
                    Intent intent = new Intent(NewOrderActivity.this, OrderDetailActivity.class);
                    intent.putExtra("order_bean", orderCenterBean);
                    intent.putExtra("order_id", orderCenterBean.getId());
                    startActivity(intent);
                    super.onSuccess(result);
                } else {
                    Toast.makeText(NewOrderActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable arg0, String errorMsg) {
                Log.d(TAG, "onFailure()" + errorMsg);
            }
        });
    }

    /**
     * 取消订单
     */
    private void LoadCancel2(String id, String orderid,String type) {
        // Builds the ignore request from the driver id, order id and type; the countdown timeout
        // passes "1".
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("order_id", orderid);
        params.put("type", type);
        ZenveDexHelper.get("Driver/getNotorder", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                System.out.println("忽略订单：" + result);
                // Set on any parsed reply, so the next load after an ignore starts a new
                // countdown.
                isorder=true;
                IncomeBean waitOrderBean = JSON.parseObject(result, IncomeBean.class);
                String msg = waitOrderBean.getMsg();
                // Both branches hide the order panel, so it disappears whether or not the server
                // accepted the ignore.
                if (waitOrderBean.getStatus().equals("1")) {
                    llTotal.setVisibility(View.GONE);
                } else {
                    llTotal.setVisibility(View.GONE);

                }
                super.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable arg0, String errorMsg) {
                // On failure the code only logs, so isorder stays false and the panel stays
                // visible.
                Log.d(TAG, "onFailure()" + errorMsg);

            }
        });
    }

    /**
     * Accept flow run by the accept button. The network call runs off the UI thread, and the
     * dialog and navigation are handled in onPostExecute.
     */
    class LoadOrderTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject order = null;
            try {
                // The driver id comes from the stored login bean; the order id and mobile come
                // from the last loaded order.
                order = new ZenveDexHelper().getOrder(SharedPrefUtil.getLoginBean(NewOrderActivity.this)
                        .getDriverId(), orderCenterBean.getId(), orderCenterBean.getMobile());
                return order;
            } catch (SystemException se) {
                MobclickAgent.reportError(NewOrderActivity.this, StringUtil.getExceptionInfo(se));
            }
            return order;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            Log.i(TAG, "我的订单：" + result);
            // The dialog is dismissed before the null check, so it also closes when the request
            // failed.
            if (pd != null) {
                pd.dismiss();
            }
            if (result != null) {
                try {
                    String result_code = result.getString("status");
                    // getString throws if "msg" is absent; the exception is reported and no toast
                    // is shown.
                    String msg = result.getString("msg");
                    if (result_code.equals("1")) {
                        Toast.makeText(NewOrderActivity.this, msg, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(NewOrderActivity.this, OrderDetailActivity.class);
                        intent.putExtra("order_bean", orderCenterBean);
                        intent.putExtra("order_id", orderCenterBean.getId());
                        startActivity(intent);
                    } else {
                        Toast.makeText(NewOrderActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    MobclickAgent.reportError(NewOrderActivity.this, StringUtil.getExceptionInfo(e));
                }
            }
        }
    }

    /**
     * Countdown that shows the remaining seconds in tvStartTime and sends the ignore request when
     * time runs out.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tvStartTime.setText("0");
            if (tvStartTime.getText().toString().trim().equals("0")) {
                // With no network only a toast is shown, so the order is never ignored on the
                // server and the panel stays.
                if (NetUtil.checkNet(NewOrderActivity.this)) {
                    LoadCancel2(SharedPrefUtil.getLoginBean(NewOrderActivity.this).getDriverId(),
                            orderCenterBean.getId(),"1");
                   
                } else {
                    Toast.makeText(NewOrderActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
                }

            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 12,999 ms remaining shows "12".
            tvStartTime.setText(millisUntilFinished / 1000 + "");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops onFinish from firing and sending the ignore request after the
        // screen is destroyed.
        if (myCount != null) {
            myCount.cancel();
        }
    }

    /**
     * Loads the driver's current order. A status "1" reply fills the panel and may start the
     * countdown; any other status hides the panel.
     */
    class LoadOrderListTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject orderlist = null;
            try {
                orderlist = new ZenveDexHelper().getOrderlist(SharedPrefUtil.getLoginBean(NewOrderActivity.this)
                        .getDriverId());

            } catch (SystemException se) {
                MobclickAgent.reportError(NewOrderActivity.this, StringUtil.getExceptionInfo(se));
            }
            return orderlist;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            Log.i(TAG, "我的订单：" + result);
            // The overlay is hidden for every outcome, including a null result.
            progress.setVisibility(View.GONE);
            if (result != null) {
                try {
                    String result_code = result.getString("status");
                    String msg = result.getString("msg");

                    if (result_code.equals("1")) {
                        llTotal.setVisibility(View.VISIBLE);
                        // Because of this guard, a reload during a running countdown keeps the
                        // existing timer instead of starting a second one.
                        if (isorder) {
                            // Runs for 30000 ms with ticks every 1000 ms, giving a 30-second
                            // window counted down roughly once per second.
                            myCount = new MyCount(30000, 1000);
                            myCount.start();
                            isorder=false;
                        }
                        // getJSONObject throws if "data" is missing. The panel has already been
                        // made visible by then, and the exception is reported below.
                        orderCenterBean = new OrderCenterBean(result.getJSONObject("data"));
                        mobile = orderCenterBean.getMobile();
                        // A blank value or the literal text "null" hides the name row instead of
                        // showing it.
                        if (StringUtil.isBlank(orderCenterBean.getConsignee())|| orderCenterBean.getConsignee().equals("null")) {
                            tvName.setVisibility(View.GONE);
                        } else {
                            tvName.setVisibility(View.VISIBLE);
                            tvName.setText("客户姓名：" + orderCenterBean.getConsignee());
                        }
                        if (StringUtil.isBlank(orderCenterBean.getDeparture_place()) || orderCenterBean.getDeparture_place().equals("null")) {
                            tvAddr.setVisibility(View.GONE);
                        } else {
                            tvAddr.setVisibility(View.VISIBLE);
                            tvAddr.setText("预约地址：" + orderCenterBean.getDeparture_place());
                        }

                        // The phone label is always shown, with no blank or "null" check.
                        tvTel.setText("客户电话：" + orderCenterBean.getMobile());
                        Toast.makeText(NewOrderActivity.this, msg, Toast.LENGTH_LONG).show();

                    } else {
                        // This branch hides the panel but does not cancel a countdown that is
                        // already running.
                        llTotal.setVisibility(View.GONE);

                    }
                } catch (Exception e) {
                    // JSON parsing errors in any field land here and are only reported to
                    // analytics.
                    MobclickAgent.reportError(NewOrderActivity.this, StringUtil.getExceptionInfo(e));
                }
            }
        }
    }
}
