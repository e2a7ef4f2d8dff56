/*
 * Handles push messages delivered as intents. onStartCommand passes the payload extra of a
 * message-action intent to onReceiveMessageData. That method hands the raw text to the single
 * registered listener and raises a notification for the order-cancel and notice types. The service
 * stops itself after each start.
 */
package com.zenvedex.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.zenvedex.util.NotificationUtil;

/**
 * 个推消息服务：收到的透传消息交给正在监听的页面，订单取消与通知消息同时发通知栏提醒。
 */
public class DemoIntentService extends Service {
	private static final String TAG = "DemoIntentService";

	public interface PushMessageListener {
		void OnReceived(String message);
	}

	/**
	 * Static and single: the last screen to register replaces any earlier one, and setting null
	 * stops forwarding.
	 */
	private static PushMessageListener listener;

	public static void setOnReceivedMessageListener(PushMessageListener messageListener) {
		listener = messageListener;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && PushManager.ACTION_MESSAGE.equals(intent.getAction())) {
			onReceiveMessageData(intent.getStringExtra("payload"));
		}
		// stopSelf(startId) stops only if no newer start has arrived since; NOT_STICKY means no
		// restart after the process is killed.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void onReceiveMessageData(String message) {
		Log.i(TAG, "message: " + message);
		// The listener runs before parsing, so it gets the raw string even for payloads this
		// method cannot parse.
		if (listener != null) {
			listener.OnReceived(message);
		}
		JSONObject jo = JSON.parseObject(message);
		String type = jo.getString("type");
		// Other types reach only the listener.
		if ("OrderCancel".equals(type)) {
			NotificationUtil.showNotification(this, NotificationUtil.NotificationType.取消订单提醒, jo);
		} else if ("notice".equals(type)) {
			NotificationUtil.showNotification(this, NotificationUtil.NotificationType.通知提醒, jo);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
