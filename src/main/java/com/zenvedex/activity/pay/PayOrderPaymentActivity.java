/*
 * Shows the order id from the intent on a payment page and records each instance in a shared
 * static list from onCreate until onDestroy, so finishAll can close every listed page at once.
 */
package com.zenvedex.activity.pay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.synetro.driver.R;
import com.zenvedex.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫码支付页（附加 order_id）；finishAll 关闭所有打开的扫码支付页。
 */
public class PayOrderPaymentActivity extends Activity {
	private static final List<Activity> OPEN = new ArrayList<Activity>();

	public static void finishAll() {
		// Iterating a copy keeps the loop apart from onDestroy removing entries; clear() then
		// empties the list at once, because finish only schedules destruction.
		for (Activity activity : new ArrayList<Activity>(OPEN)) {
			activity.finish();
		}
		OPEN.clear();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OPEN.add(this);
		setContentView(R.layout.activity_pay_order_payment);
		AndroidUtil.initHead(this, "扫码支付");
		((TextView) findViewById(R.id.tv_order_id)).setText(getIntent().getStringExtra("order_id"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OPEN.remove(this);
	}
}
