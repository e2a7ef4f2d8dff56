/*
 * Empty service that refuses binding and has no message handling of its own.
 */
package com.zenvedex.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推的推送常驻服务；消息由 DemoIntentService 处理。
 */
public class DemoPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
