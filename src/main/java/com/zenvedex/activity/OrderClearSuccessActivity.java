/*
 * Shows a settlement-success screen whose message comes from the launching intent's content extra,
 * and finishes the Execution_Service_Process screen when its static instance is set. onCreate
 * reads the order extras, binds the views and wires two back controls. Both controls leave this
 * screen: one opens MainInterfaceActivity, and the other opens NoIndentActivity, passing on the
 * consignee, mobile, order id and order number received here.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synetro.driver.R;

/**
 * @Descrip:订单结算成功--UI
 */
public class OrderClearSuccessActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "OrderClearSuccessActivity";
    /**
     * These start as empty strings, but onCreate overwrites them with Bundle.getString, which
     * yields null for a key the intent did not carry.
     */
    private String consignee = "";
    private String mobile = "";
    private String order_id = "";
    private String order_sn = "";
    private TextView txt;
    private String txt_value;
    private RelativeLayout image_back;
    private Button btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderclearsuccess);
        // These four order fields are kept only so the second back button can forward them to
        // NoIndentActivity.
        Bundle extras = getIntent().getExtras();
        String content = extras.getString("content");
        consignee = extras.getString("consignee");
        mobile = extras.getString("mobile");
        order_id = extras.getString("order_id");
        order_sn = extras.getString("order_sn");
        // setViews must run before setListeners and the setText below, since it assigns the view
        // fields they use.
        setViews();
        setListeners();
        initViews();
        txt.setText(content);
        /** 关闭Execution_Service_Process*/
        if (Execution_Service_Process.instance != null) {
            Execution_Service_Process.instance.finish();
        }
    }

    private void setViews() {
        txt = (TextView) findViewById(R.id.order_clear_success_txt);
        image_back = (RelativeLayout) findViewById(R.id.order_clear_success_back);
        btn_back = (Button) findViewById(R.id.order_clear_success_bt_back);
    }

    private void setListeners() {
        image_back.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }


    private void initViews() {

    }

    @Override
    public void onClick(View v) {
        // Both branches finish this activity after starting the next screen, so back navigation
        // does not return here.
        switch (v.getId()) {
            case R.id.order_clear_success_back:
                Intent intent1 = new Intent(OrderClearSuccessActivity.this, MainInterfaceActivity.class);
                startActivity(intent1);
                finish();
                break;
            case R.id.order_clear_success_bt_back:
                Intent intent2 = new Intent(OrderClearSuccessActivity.this, NoIndentActivity.class);
                intent2.putExtra("consignee", consignee);
                intent2.putExtra("mobile", mobile);
                intent2.putExtra("order_id", order_id);
                intent2.putExtra("order_sn", order_sn);
                startActivity(intent2);
                finish();
                break;
            default:
                break;
        }
    }

    //回调数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


}
