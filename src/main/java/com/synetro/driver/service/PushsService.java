/*
 * Service whose start sets up the push SDK. It points the SDK at the app's own push service and
 * intent service, so push messages go to those classes.
 */
package com.synetro.driver.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.PushManager;
import com.zenvedex.push.DemoIntentService;
import com.zenvedex.push.DemoPushService;

/** Keeps the push connection of the older screens: messages arrive through the app's push services. */
public class PushsService extends Service {

	/**
	 * Only starts the service. The push setup itself runs in onStartCommand.
	 */
	public static void actionStart(Context context) {
		context.startService(new Intent(context, PushsService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PushManager.getInstance().initialize(getApplicationContext(), DemoPushService.class);
		PushManager.getInstance().registerPushIntentService(getApplicationContext(), DemoIntentService.class);
		// START_STICKY asks the system to recreate the service after killing it, which runs this
		// setup again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered, so the service can only be started.
		return null;
	}
}
