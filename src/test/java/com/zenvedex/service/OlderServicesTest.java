/*
 * Starts the app's auxiliary services and receivers one per test, after a fresh server and a login
 * in setUp, and checks each visible effect: a position stored on the server, services started by
 * the monitor, the new-order screen opened with no alarm left, help opened from the floating
 * button, and a payment check that logs an unpaid result. Checks on background work wait with
 * Server.waitUntil or a sleep rather than asserting at once.
 */
package com.zenvedex.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.fastjson.JSONObject;
import com.zenvedex.Server;
import com.zenvedex.activity.NewIndentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Services and receivers of the main version that nothing in its main flow starts, each started by its Intent. */
@RunWith(RobolectricTestRunner.class)
public class OlderServicesTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		Server.fresh();
		app = RuntimeEnvironment.getApplication();
		Server.login(app, "13800138000", "123456");
	}

	@Test
	public void theLocationServiceSendsTheDriversPosition() throws Exception {
		// Permission is granted and the GPS provider enabled before the location is simulated, so
		// the shadow manager already holds a GPS position when the service starts.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.7600);
		fix.setLongitude(120.7800);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
		Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
		// loc_x is compared with the simulated longitude 120.7800 by prefix, so both "120.78" and
		// a longer form such as "120.780000" pass.
		Server.waitUntil(() -> Server.call("Servicepersonnel/driverinfo", "driver_id", "1").getJSONObject("data").getString("loc_x").startsWith("120.78"));
	}

	@Test
	public void theMonitorStartsTheLocationAndNetworkServicesWhenTheyAreNotRunning() throws Exception {
		// Sets up the case the test name describes: no OrderLocationUpdateService instance and no
		// open screen.
		OrderLocationUpdateService.instance = null;
		com.zenvedex.util.MyActivityManager.getInstance().setCurrentActivity(null); // no screen of the app is open
		MonitorService monitor = Robolectric.buildService(MonitorService.class).create().startCommand(0, 1).get();
		org.junit.Assert.assertNotNull(shadowOf(monitor).getLastForegroundNotification().getSmallIcon()); // a foreground notification shows an icon
		Thread.sleep(6000); // the monitor looks after five seconds
		java.util.List<String> started = new java.util.ArrayList<>();
		// Drains, in order, every service start Robolectric recorded; getNextStartedService
		// returns null once none are left.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			started.add(i.getComponent().getClassName());
		}
		org.junit.Assert.assertTrue(started.contains(OrderLocationUpdateService.class.getName()));
		org.junit.Assert.assertTrue(started.contains(NetMonitorService.class.getName()));
	}

	@Test
	public void theAlarmOpensTheNewOrderScreenOnce() throws Exception {
		Intent alarm = new Intent(app, AlarmReceiver.class).putExtra("order_id", "103");
		// onReceive is called directly rather than through a broadcast, so the started activity
		// and the alarm state come straight from it.
		new AlarmReceiver().onReceive(app, alarm);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(NewIndentActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("103", opened.getStringExtra("order_id"));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// No scheduled alarm left after the screen opens is the "once" in the test name.
		org.junit.Assert.assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void theFloatingButtonOpensHelp() throws Exception {
		FloatingButtonService service = Robolectric.buildService(FloatingButtonService.class).create().get();
		java.lang.reflect.Field view = FloatingButtonService.class.getDeclaredField("view"); // the button it put over the screen
		view.setAccessible(true);
		android.view.View button = (android.view.View) view.get(service);
		// Being attached to a window shows the service put the view on screen during create; the
		// click then has to start HelpActivity.
		org.junit.Assert.assertTrue(button.isAttachedToWindow());
		button.performClick();
		assertEquals(com.zenvedex.activity.HelpActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theOnlinePaymentCheckAsksTheServerAboutTheTrade() throws Exception {
		// The trade number comes from the server's own recharge call for 100, so the check asks
		// about a trade the server knows.
		String trade = Server.call("Corebusiness/alipayForRecharge", "driver_id", "1", "price", "100").getJSONObject("data").getString("out_trade_no");
		JSONObject data = new JSONObject();
		data.put("order_id", "");
		data.put("driver_id", "1");
		data.put("subject", "充值");
		data.put("body", "充值");
		data.put("price", "100");
		data.put("out_trade_no", trade);
		// The payment goes to the service as a JSON string in the "data" extra; order_id is left
		// empty and subject and body name a recharge.
		OnlinePayCheckService check = Robolectric.buildService(OnlinePayCheckService.class, new Intent().putExtra("data", data.toJSONString())).create().startCommand(0, 1).get();
		org.junit.Assert.assertNotNull(shadowOf(check).getLastForegroundNotification().getSmallIcon());
		// The stand-in payment services never confirm a payment.
		Server.waitUntil(() -> org.robolectric.shadows.ShadowLog.getLogsForTag("PushService").stream().anyMatch(l -> l.msg.contains("未支付")));
	}
}
