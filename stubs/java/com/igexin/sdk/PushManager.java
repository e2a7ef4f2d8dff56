/* Stand-in for the Getui push SDK (not served): PushManager, with the members the app calls. */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Gives this device a stable client id and hands the messages that the backend queues for it
 * (http://api.example/push/pull) to the registered push intent service, as the action
 * com.igexin.sdk.action.MESSAGE with the payload in the String extra "payload".
 */
public class PushManager {
	public static final String ACTION_MESSAGE = "com.igexin.sdk.action.MESSAGE";
	private static final long POLL_MILLIS = 2000;
	private static final PushManager INSTANCE = new PushManager();

	private Context context;
	private Class<?> intentService;
	private Timer timer;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		initialize(context, null);
	}

	public synchronized void initialize(Context context, Class<?> service) {
		this.context = context.getApplicationContext();
		if (timer == null) {
			timer = new Timer("push", true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					poll();
				}
			}, POLL_MILLIS, POLL_MILLIS);
		}
	}

	public synchronized void registerPushIntentService(Context context, Class<?> service) {
		this.context = context.getApplicationContext();
		intentService = service;
	}

	/** A stable id for this installation, kept in preferences. */
	public String getClientid(Context context) {
		SharedPreferences sp = context.getSharedPreferences("getui", Context.MODE_PRIVATE);
		String cid = sp.getString("cid", null);
		if (cid == null) {
			cid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("cid", cid).commit();
		}
		return cid;
	}

	/** Fetches the queued messages for this client id and hands each to the push service. */
	public void poll() {
		Context ctx;
		Class<?> service;
		synchronized (this) {
			ctx = context;
			service = intentService;
		}
		if (ctx == null || service == null) {
			return;
		}
		try {
			URL url = new URL("http://api.example/push/pull?cid="
					+ URLEncoder.encode(getClientid(ctx), "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			String body;
			try (InputStream in = c.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				body = out.toString("UTF-8");
			}
			JSONArray messages = new JSONObject(body).optJSONArray("data");
			for (int i = 0; messages != null && i < messages.length(); i++) {
				ctx.startService(new Intent(ctx, service).setAction(ACTION_MESSAGE)
						.putExtra("payload", messages.getString(i)));
			}
		} catch (Exception e) {
			// the backend is out of reach: try again on the next poll
		}
	}
}
