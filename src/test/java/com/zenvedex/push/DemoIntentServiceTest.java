/*
 * Checks under Robolectric that an OrderCancel push addressed to "1" reaches the listener set on
 * DemoIntentService and leaves one notification. setUp runs Server.fresh() and a login first, and
 * the message goes through StubServer.push and then Server.deliverPushes() before either check is
 * made.
 */
package com.zenvedex.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.zenvedex.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DemoIntentServiceTest {

	@Before
	public void setUp() throws Exception {
		Server.fresh();
		Server.login(RuntimeEnvironment.getApplication(), "13800138000", "123456");
	}

	@Test
	public void aCancelledOrderReachesTheListenerAndTheNotifications() {
		// A one-element array lets the lambda, which may only capture effectively final locals,
		// hand the message out; slot 0 stays null if nothing arrives, and the type check then
		// fails.
		String[] received = new String[1];
		DemoIntentService.setOnReceivedMessageListener(message -> received[0] = message);
		JSONObject cancel = new JSONObject();
		cancel.put("type", "OrderCancel");
		cancel.put("order_sn", "DJ20260003");
		cancel.put("subtitle", "订单取消");
		cancel.put("title", "客户已取消订单DJ20260003");
		StubServer.push("1", cancel);
		Server.deliverPushes();
		assertEquals("OrderCancel", JSONObject.parseObject(received[0]).getString("type"));
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification held by the shadowed manager shows the cancel push produced a
		// single notification.
		assertEquals(1, shadowOf(notifications).size());
	}
}
