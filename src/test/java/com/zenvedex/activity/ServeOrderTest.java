package com.zenvedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.synetro.driver.R;
import com.zenvedex.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Serving an order from arrival to the settlement screen, and settling it in cash. */
@RunWith(RobolectricTestRunner.class)
public class ServeOrderTest {
	private ActivityController<?> screen;

	@Before
	public void setUp() throws Exception {
		Server.fresh();
		Server.call("Servicepersonnel/onandoffwork", "driver_id", "1", "iswork", "0");
		Server.call("Corebusiness/orderGrab", "driver_id", "1", "order_id", "101");
		Server.login(RuntimeEnvironment.getApplication(), "13800138000", "123456");
	}

	@After
	public void tearDown() throws Exception {
		Server.close(screen);
	}

	private static JSONObject order(String id) throws Exception {
		return Server.call("Corebusiness/getOrderInfo", "order_id", id).getJSONObject("data");
	}

	private static void confirm() throws Exception {
		Server.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof com.zenvedex.dialog.CommomDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.submit).performClick();
		dialog.dismiss();
	}

	@Test
	public void anOrderIsServedAndPricedFromItsTrack() throws Exception {
		screen = Robolectric.buildActivity(Execution_Service_Process.class, new Intent().putExtra("order_id", "101")).setup();
		Execution_Service_Process a = (Execution_Service_Process) screen.get();
		Server.waitUntil(() -> a.findViewById(R.id.btn_arrive).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.btn_arrive).performClick();
		Server.waitUntil(() -> "7".equals(order("101").getString("status")));
		Server.waitUntil(() -> a.findViewById(R.id.btn_startWait).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.btn_startWait).performClick();
		Server.waitUntil(() -> order("101").getLongValue("wait_start") > 0);
		a.findViewById(R.id.btn_startService).performClick();
		confirm();
		Server.waitUntil(() -> "3".equals(order("101").getString("status")));
		// The track the upload service sends: 16 km north from the pick-up point.
		Server.call("Servicepersonnel/driverLocUpdate", "order_id", "101", "loc_x", "120.7605", "loc_y", "30.7530", "phone_time", "0");
		Server.call("Servicepersonnel/driverLocUpdate", "order_id", "101", "loc_x", "120.7605", "loc_y", "30.8969", "phone_time", "0");
		Server.waitUntil(() -> a.findViewById(R.id.btn_completeService).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.btn_completeService).performClick();
		confirm();
		Server.waitUntil(() -> "4".equals(order("101").getString("status")));
		// 39 for the first 10 km, 20 for each 5 km begun after that.
		assertEquals(79.0, order("101").getDoubleValue("pay_fee"), 0.001);
		Intent[] settle = new Intent[1];
		Server.waitUntil(() -> {
			for (Intent i; settle[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null;) {
				settle[0] = i.getComponent() != null && OrderClearingActivity2.class.getName().equals(i.getComponent().getClassName()) ? i : null;
			}
			return settle[0] != null;
		});
		assertEquals("101", settle[0].getStringExtra("order_id"));
	}

	@Test
	public void aCompletedOrderIsSettledInCash() throws Exception {
		Server.login(RuntimeEnvironment.getApplication(), "13900139000", "654321");
		screen = Robolectric.buildActivity(OrderClearingActivity2.class,
				new Intent().putExtra("order_id", "105").putExtra("customer_id", "502")).setup();
		OrderClearingActivity2 a = (OrderClearingActivity2) screen.get();
		Server.waitUntil(() -> ((Button) a.findViewById(R.id.btn_pay)).getText().toString().equals("确认收取79.00元"));
		((CheckBox) a.findViewById(R.id.cb_money)).setChecked(true);
		a.findViewById(R.id.btn_pay).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof com.zenvedex.dialog.DialogTextActivity && dialog.isShowing());
		dialog.findViewById(R.id.bt_confirm).performClick();
		Server.waitUntil(() -> "1".equals(order("105").getString("issettlement")));
		assertEquals(79.0, order("105").getDoubleValue("cash"), 0.001);
		// The company's 20% share comes off the driver's balance.
		assertEquals("104.20", Server.call("Servicepersonnel/driverinfo", "driver_id", "2").getJSONObject("data").getString("money"));
		Server.waitUntil(a::isFinishing);
	}
}
