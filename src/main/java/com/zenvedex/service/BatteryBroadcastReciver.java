/*
 * Reacts to battery-change broadcasts: it toasts the current level and scale, starts
 * OrderLocationUpdateService and NetMonitorService while that service has no instance, creates the
 * phone, push and screen receivers while PushReceiver has no instance, and asks a running location
 * service for a fresh fix.
 */
package com.zenvedex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class BatteryBroadcastReciver extends BroadcastReceiver {
	public static final String TAG = "BatteryBroadcastReciver";
	// 声明上下文
	Context mContext;
	ScreenListener screenListener;
	PhoneStatReceiver cmdReceiver;
	PushReceiver pushReceviver;
	BatteryBroadcastReciver batteryBroadcastReciver;
	private Intent iService;
	private Intent iNetService;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
			Log.i(TAG, "ACTION_BATTERY_CHANGED "
					+ intent.getIntExtra("level", 0));
			int level = intent.getIntExtra("level", 0);
			int total = intent.getIntExtra("scale", 100);
			Toast.makeText(context, "当前电量=" + level +" "+"系统总电量="+total,Toast.LENGTH_LONG).show();
			initServices();
			initRecevier();
			if(OrderLocationUpdateService.instance!=null&&OrderLocationUpdateService.instance.currentTime>0){
				// Both sides are in seconds, so currentTime is treated as seconds; e.g.
				// currentTime 1000 and now 1031 gives 31 > 30, so a new location is requested,
				// while 1030 would not.
				if ((System.currentTimeMillis()/1000-OrderLocationUpdateService.instance.currentTime)>30) {
					OrderLocationUpdateService.instance.requestLocation();
				}
			}
		}
	}
	private void initServices() {
		// 保持常驻
		if (OrderLocationUpdateService.instance == null) {
			iService = new Intent(mContext, OrderLocationUpdateService.class);
			mContext.startService(iService);

			iNetService = new Intent(mContext, NetMonitorService.class);
			mContext.startService(iNetService);
		} 
	}

	private void initRecevier() {
		if (PushReceiver.instance == null) {
			// 手机监听
			cmdReceiver = new PhoneStatReceiver();

			// 推送启动
			pushReceviver = new PushReceiver();

			// 广播接收
			screenListener = new ScreenListener(mContext);
		}

	}
}
