/*
 * Shows the driver's "more" menu. onCreate inflates the layout, and findView binds each row and
 * button to this activity as its click listener and shows the app version. onClick then routes by
 * view id either to a sub-screen or to the phone dialer. The activity registers itself with the
 * application object once setup is done. A nested AsyncTask calls the helper's register method off
 * the UI thread and logs the JSON reply on the UI thread.
 */
package com.synetro.driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvedex.ZenveDexApplication;
import com.synetro.driver.R;
import com.zenvedex.driver.SystemException;
import com.synetro.driver.help.ZenveDexHelper;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 更多界面
 */
public class MoreActivity extends Activity implements IBaseActivity, View.OnClickListener {
    /**
     * Log tag for the nested task's result logging.
     */
    private static final String TAG = "MoreActivity";

    private Button btnLeft;
    private TextView tvTitle;
    private Button btnRight;
    private LinearLayout llFeedBack;
    private LinearLayout llInform;
    private LinearLayout llHelp;
    private LinearLayout llPhone;
    private TextView tvPhone;
    private TextView tvVersion;
    private TextView tvOrder;// 历史订单
    private LinearLayout llPwd;// 修改密码
    private LinearLayout llCharge;// 充值
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before findView, because findViewById only searches the layout
        // that has been inflated.
        setContentView(R.layout.more);
        // findView assigns every view field, so it must run before fillData or any click can
        // arrive.
        findView();
        fillData();
        ((ZenveDexApplication) getApplicationContext()).addActivity(this);
    }

    @Override
    public void findView() {
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("更多");
        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);
        tvOrder = (TextView) findViewById(R.id.tvOrder);
        tvOrder.setOnClickListener(this);
        llFeedBack = (LinearLayout) findViewById(R.id.llFeedBack);
        llFeedBack.setOnClickListener(this);
        llInform = (LinearLayout) findViewById(R.id.llInform);
        llInform.setOnClickListener(this);
        llHelp = (LinearLayout) findViewById(R.id.llHelp);
        llHelp.setOnClickListener(this);
        llPhone = (LinearLayout) findViewById(R.id.llPhone);
        llPhone.setOnClickListener(this);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvPhone.setOnClickListener(this);
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        // The version name is shown with a "v" prefix, so a version name of 1.2 is displayed as
        // v1.2.
        String version = AndroidUtil.getAppVersionName(this);
        tvVersion.setText("v" + version);
        llPwd = (LinearLayout) findViewById(R.id.llPwd);
        llPwd.setOnClickListener(this);
        llCharge=(LinearLayout) findViewById(R.id.llCharge);
        llCharge.setOnClickListener(this);
    }

    /**
     * This is part of the IBaseActivity contract and is called from onCreate. All of this screen's
     * content is set in findView.
     */
    @Override
    public void fillData() {

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. btnLeft and btnRight have listeners but no case, so
        // their taps fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.tvOrder:
                Intent intent = new Intent(this, OrderHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.llPwd:// 修改密码
                Intent intent1 = new Intent(this, PwdUpdateActivity.class);
                startActivity(intent1);
                break;
            case R.id.llCharge:// 充值
                Intent intent8 = new Intent(this, ChargeMoneyActivity.class);
                startActivity(intent8);
                break;
            case R.id.llInform:// 系统通知
                Intent intent2 = new Intent(this, InformActivity.class);
                startActivity(intent2);
                break;
            case R.id.llHelp:// 帮助
                Intent intent3 = new Intent(this, HelpActivity.class);
                startActivity(intent3);
                break;
            case R.id.llFeedBack:
                Intent intent4 = new Intent(this, FeedActivity.class);
                startActivity(intent4);
                break;
            case R.id.llPhone:
                String phone = "4000-00-0000";
                if (!phone.equals("") && !phone.equals("暂无联系方式")) {
                    // ACTION_DIAL opens the dialer with the number filled in, and the user still
                    // has to press call. This intent does not need the CALL_PHONE permission.
                    Intent intentphone = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone));
                    startActivity(intentphone);
                }
                break;
            // The braces give this case its own scope. Tapping the number text behaves the same as
            // tapping the llPhone row.
            case R.id.tvPhone: {
                String phones = "4000-00-0000";
                if (!phones.equals("") && !phones.equals("暂无联系方式")) {
                    Intent intentphone = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phones));
                    startActivity(intentphone);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Background task that keeps the mobile passed to its constructor and returns the helper's
     * register reply as JSON.
     */
    class RegistCodeTask extends AsyncTask<Void, Void, JSONObject> {
        private String mobile;

        public RegistCodeTask(String mobile) {
            this.mobile = mobile;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject object = null;
            try {
                object = new ZenveDexHelper().register(null, null, null);
            } catch (SystemException se) {
                // A SystemException is reported to analytics and leaves object null, which
                // onPostExecute only logs.
                MobclickAgent.reportError(MoreActivity.this, StringUtil.getExceptionInfo(se));
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The result is logged even when it is null, before the null check below.
            Log.i(TAG, "验证码：" + result);
            if (result != null) {
                System.out.println("验证：" + result);
                try {
                    // getString throws if "status" is absent; the catch below reports that to
                    // analytics.
                    String result_code = result.getString("status");
                    if (result_code.equals("1")) {

                    }
                } catch (Exception e) {
                    MobclickAgent.reportError(MoreActivity.this, StringUtil.getExceptionInfo(e));
                }
            }
        }
    }
}
