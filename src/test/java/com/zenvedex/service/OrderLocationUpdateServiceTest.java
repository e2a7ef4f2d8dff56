/*
 * Checks that OrderLocationUpdateService sends the driver's position to the server and, while an
 * order is in service, records a local track that is then uploaded. Positions come from
 * Robolectric's shadow LocationManager through fix(); setUp grants location permission and logs
 * in, and driver() reads the server's view back. The second test needs its order: order steps on
 * the server, login, service start, then points.
 */
package com.zenvedex.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.zenvedex.Server;
import com.zenvedex.util.LocDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderLocationUpdateServiceTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		Server.fresh();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Server.login(app, "13800138000", "123456");
	}

	/**
	 * Builds a network or GPS location with 10 m accuracy stamped with the current time; only
	 * provider and coordinates vary between calls.
	 */
	private static Location fix(String provider, double lat, double lng) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private static JSONObject driver() throws Exception {
		return Server.call("Servicepersonnel/driverinfo", "driver_id", "1").getJSONObject("data");
	}

	@Test
	public void theDriversPositionGoesToTheServer() throws Exception {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 30.7500, 120.7600));
		Robolectric.buildService(OrderLocationUpdateService.class).create().startCommand(0, 1);
		Server.waitUntil(() -> driver().getString("loc_x").startsWith("120.76"));
		// With loc_x matching the longitude, loc_y must match the latitude 30.75 within 0.01.
		assertEquals(30.75, driver().getDoubleValue("loc_y"), 0.01);
	}

	@Test
	public void anOrderInServiceRecordsItsTrackAndUploadsIt() throws Exception {
		// Order 101 is moved through grab, arrive and start billing for driver 1 before login, in
		// that order.
		Server.call("Servicepersonnel/onandoffwork", "driver_id", "1", "iswork", "0");
		for (String path : new String[] { "Corebusiness/orderGrab", "Corebusiness/orderArrive", "Corebusiness/orderStartBilling" }) {
			Server.call(path, "driver_id", "1", "order_id", "101");
		}
		Server.login(app, "13800138000", "123456");
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		OrderLocationUpdateService service = Robolectric.buildService(OrderLocationUpdateService.class).create().startCommand(0, 1).get();
		shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 30.7530, 120.7605));
		// Waits until the service holds the order in its orderlist before more points are fed.
		Server.waitUntil(() -> !service.orderlist.isEmpty());
		// Points 20 m apart, a second and a half apart: a car driving at about 13 m/s.
		for (int i = 1; i <= 3; i++) {
			Thread.sleep(1500);
			// Only the latitude moves, by i × 0.00018 from the first point: 30.75318, 30.75336,
			// 30.75354.
			shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 30.7530 + i * 0.00018, 120.7605));
			// Idling the main looper runs work posted there before the next point is sent.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// More than one stored point for order 101 shows the track is being recorded.
		Server.waitUntil(() -> LocDBHelper.getInstance(app).getOrderNum("101") > 1);
		// The upload service is found among recorded service starts by its action, skipping
		// others; one must have been started, or the null at the end of the queue fails the test.
		Intent upload = shadowOf(app).getNextStartedService();
		while (!"com.zenvedex.service.uploadloc".equals(upload.getAction())) {
			upload = shadowOf(app).getNextStartedService();
		}
		// Robolectric only records service starts, so the upload service is run by hand with the
		// very Intent found.
		Robolectric.buildService(UploadOrderLocationSerivce.class, upload).create().startCommand(0, 1);
		// The test ends once the server's track for order 101 holds more than one point.
		Server.waitUntil(() -> Server.call("Corebusiness/getOrderInfo", "order_id", "101").getJSONObject("data").getJSONArray("track").size() > 1);
	}
}
