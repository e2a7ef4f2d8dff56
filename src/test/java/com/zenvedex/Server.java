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

	/** The text a screen shows in a view. */
	public static String text(android.app.Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/** The rows a list shows, its header and footer rows left out. */
	public static int rows(android.widget.ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Calls a path of the server as the app would, with name/value pairs. */
	public static JSONObject call(String path, String... nameValues) throws Exception {
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < nameValues.length; i += 2) {
			query.append(i == 0 ? "?" : "&").append(nameValues[i]).append('=')
					.append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/app/" + path + query).openConnection();
		try (InputStream in = c.getInputStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
