package com.zenvedex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import com.zenvedex.bean.UserBean;
import com.zenvedex.util.SharedPrefUtil;

import stubserver.StubServer;

/** Test helper: the stand-in server, direct calls to it, and waiting for the app's answers. */
public final class Server {

	/** Starts the stand-in server (once) with its seed data. */
	public static void fresh() throws Exception {
		StubServer.start();
		StubServer.reset();
	}

	/** Runs the main looper until the condition holds; the app's HTTP answers arrive there. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Logs a driver in on the server and keeps the answer as the app's login does. */
	public static UserBean login(Context context, String account, String password) throws Exception {
		UserBean user = JSON.parseObject(call("Servicepersonnel/login", "account", account, "password", password)
				.getString("data"), UserBean.class);
		SharedPrefUtil.setLoginBean(context, user);
		return user;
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
