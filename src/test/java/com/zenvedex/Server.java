package com.zenvedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import com.igexin.sdk.PushManager;
import com.zenvedex.bean.UserBean;
import com.zenvedex.push.DemoIntentService;
import com.zenvedex.util.SharedPrefUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Test helper: the stand-in server, direct calls to it, and waiting for the app's answers. */
public final class Server {

	/** Starts the stand-in server (once) with its seed data. */
	public static void fresh() throws Exception {
		StubServer.start();
		StubServer.reset();
	}

	/** Runs the main looper, its clock keeping pace, until the condition holds; the app's HTTP answers arrive there. */
	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void waitUntil(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 30000; // the first answers of a run wait on class loading
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	/** Logs a driver in on the server and keeps the answer as the app's login does. */
	public static UserBean login(Context context, String account, String password) throws Exception {
		UserBean user = JSON.parseObject(call("Servicepersonnel/login", "account", account, "password", password,
				"device_number", PushManager.getInstance().getClientid(context)).getString("data"), UserBean.class);
		SharedPrefUtil.setLoginBean(context, user);
		com.baidu.mapapi.SDKInitializer.initialize(context);
		return user;
	}

	/** Lets the answers a screen still waits for arrive, then closes it, so they reach no later test. */
	public static void close(ActivityController<?> screen) throws Exception {
		for (int i = 0; i < 250 && (i < 50 || !StubServer.quiet(300)); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		if (screen != null) {
			screen.pause().stop().destroy();
		}
		// An answer still on its way lands in this test's queue, which is dropped at its end, not in the next test's.
		for (int i = 0; i < 250 && !StubServer.quiet(300); i++) {
			Thread.sleep(20);
		}
	}

	/** Fetches what the server queued for this device, as the push stand-in does, and runs the push service on it. */
	public static void deliverPushes() {
		Application app = RuntimeEnvironment.getApplication();
		PushManager.getInstance().registerPushIntentService(app, DemoIntentService.class);
		PushManager.getInstance().poll();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			if (intent.getComponent() != null && DemoIntentService.class.getName().equals(intent.getComponent().getClassName())) {
				Robolectric.buildService(DemoIntentService.class, intent).create().startCommand(0, 1);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A walk-in order the driver enters for a phone number with no account, as the add-order screen sends it; its id. */
	public static String walkIn(String driverId, String phone) throws Exception {
		String id = call("Corebusiness/orderCreate", "servicetype", "1", "consignee", phone, "mobile", phone, "customerphone", phone,
				"customername", phone, "departure_place", "嘉兴市南湖区中山东路100号", "departure_x", "120.7605", "departure_y", "30.7530",
				"subcribe_time", String.valueOf(System.currentTimeMillis() / 1000), "driver_numbers", "1", "driver_id", "", "member_id", "",
				"order_from", "5", "pay_mode", "0", "issendorbuy", "0")
				.getJSONArray("data").getString(0);
		call("Corebusiness/orderAssign", "driver_id", driverId, "order_id", id);
		return id;
	}

	/** A customer's call to the driver, as the phone receiver reports it: the id of the order appointed to the driver. */
	public static String phonedIn(String driverId, String phone) throws Exception {
		call("Custom/callDriver", "driver_id", driverId, "mobile", phone, "member_id", "", "departure_x", "120.7605", "departure_y", "30.7530", "type", "2");
		return call("Servicepersonnel/driverWaitReceiveOrderList", "driver_id", driverId).getJSONArray("data").stream()
				.map(o -> (JSONObject) o).filter(o -> phone.equals(o.getString("mobile"))).findFirst().get().getString("id");
	}

	/** Takes the driver's order from its acceptance through arrival and billing to its completion, where it stands. */
	public static void serve(String driverId, String id) throws Exception {
		if ("1".equals(order(id).getString("status"))) {
			call("Corebusiness/orderAccept", "driver_id", driverId, "order_id", id);
		}
		call("Corebusiness/orderArrive", "driver_id", driverId, "order_id", id);
		call("Corebusiness/orderStartBilling", "driver_id", driverId, "order_id", id);
		call("Corebusiness/orderComplete", "order_id", id, "departure_x", "120.7605", "departure_y", "30.7530");
	}

	/** An order as the server holds it now. */
	public static JSONObject order(String id) throws Exception {
		return call("Corebusiness/getOrderInfo", "order_id", id).getJSONObject("data");
	}

	/** The next screen the given one starts, once it does. */
	public static Intent next(android.app.Activity a) throws Exception {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The date, in a screen's pattern, of a time some seconds ago (0: now); the seeded times are written relative to now. */
	public static String day(long secondsAgo, String pattern) {
		return new java.text.SimpleDateFormat(pattern).format(new java.util.Date(System.currentTimeMillis() - secondsAgo * 1000));
	}

	/** The text a screen shows in a view. */
	public static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The text a view shows in one of its views. */
	public static String text(android.view.View v, int id) {
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}

	/** The rows a list shows, its header and footer rows left out. */
	public static int rows(android.widget.ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The web page at a URL the app opens, fetched as its web view would. */
	public static String page(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Calls a path of the server as the app would, with name/value pairs. */
	public static JSONObject call(String path, String... nameValues) throws Exception {
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < nameValues.length; i += 2) {
			query.append(i == 0 ? "?" : "&").append(nameValues[i]).append('=')
					.append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
		}
		return JSON.parseObject(page("http://api.example/app/" + path + query));
	}
}
