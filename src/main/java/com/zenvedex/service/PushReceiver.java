/*
 * Forwards each broadcast to DemoIntentService by copying the intent and retargeting it, so the
 * action and payload extra reach the service unchanged.
 */
package com.zenvedex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvedex.push.DemoIntentService;

/**
 * 推送广播：把收到的消息转给推送服务 DemoIntentService。instance 为最近创建的接收者。
 */
public class PushReceiver extends BroadcastReceiver {
	/**
	 * Set in the constructor; each new receiver overwrites it.
	 */
	public static PushReceiver instance;

	public PushReceiver() {
		instance = this;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setClass(context, DemoIntentService.class));
	}
}
