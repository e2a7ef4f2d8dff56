/*
 * Watches screen-on, screen-off and unlock broadcasts and uses each one as a trigger to keep the
 * app's background pieces running. The constructor registers one receiver with no listener, and
 * begin swaps in a ScreenStateListener and registers only if not yet registered. On every
 * broadcast the receiver first starts the location and network services when the location service
 * has no instance. It registers a fresh battery receiver when PushReceiver has no instance, and
 * asks for a new location fix when the last one is over 30 seconds old, before passing the event
 * on. unregisterListener undoes both registrations.
 */
package com.zenvedex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

public class ScreenListener {

	public static final String TAG = "ScreenListener";
	
	private Context mContext;
	
	private ScreenBroadcastReceiver mScreenReceiver = null;

	/**
	 * Guards registerListener so that repeated begin calls register the screen receiver only once;
	 * unregisterListener clears it.
	 */
	private boolean mScreenRegistered = false;

	private ScreenStateListener mScreenStateListener = null;
	
	PhoneStatReceiver cmdReceiver;
	PushReceiver pushReceviver;
	BatteryBroadcastReciver batteryBroadcastReciver;
	private Intent iService;
	private Intent iNetService;

	public ScreenListener(Context context) {
		mContext = context;
		mScreenReceiver = new ScreenBroadcastReceiver();
		begin(null);
	}

	/**
	 * Can be called again after construction to set or replace the listener. If the receiver is
	 * still registered, only the listener changes; after unregisterListener it is registered
	 * again.
	 */
	public void begin(ScreenStateListener listener) {
		mScreenStateListener = listener;
		registerListener();
		getScreenState();
	}

	private void getScreenState() {
		PowerManager manager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		if (manager.isScreenOn()) {
		}
	}

	
	public void unregisterListener() {
		// Removes the screen receiver and the battery receiver registered in initRecevier.
		mContext.unregisterReceiver(mScreenReceiver);
		// Reset so that a later begin registers the receiver again.
		mScreenRegistered = false;
		if (batteryBroadcastReciver != null) {
			mContext.unregisterReceiver(batteryBroadcastReciver);
			batteryBroadcastReciver = null;
		}
	}

	
	private void registerListener() {
		if (mScreenRegistered) {
			return;
		}
		mScreenRegistered = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mContext.registerReceiver(mScreenReceiver, filter);
	}

	private class ScreenBroadcastReceiver extends BroadcastReceiver {

		private String action = null;
		public static final String TAG = "ScreenBroadcastReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();
			Bundle bundle = intent.getExtras();
			
		// These run on every screen event, whatever the action, so the services and the battery
		// receiver are brought back up if their instances are gone.
		initServices();
		initRecevier();
		// 距上次定位超过30秒则重新定位
			if (OrderLocationUpdateService.instance != null
					&& OrderLocationUpdateService.instance.currentTime > 0
					&& ((System.currentTimeMillis()/1000-OrderLocationUpdateService.instance.currentTime)>30)) {
				// currentTime is compared in seconds, so a fix at 1000 s and an event at 1031 s
				// give 31 > 30 and a new request. A currentTime of 0 means no fix yet and skips
				// the request.
				OrderLocationUpdateService.instance.requestLocation();
			}
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				Log.i(TAG, "ACTION_SCREEN_ON");
				// The listener is null until begin is given one, so until then events are only
				// logged and toasted.
				if (null != mScreenStateListener) {
					mScreenStateListener.onScreenOn(bundle);
				}
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				Log.i(TAG, "ACTION_SCREEN_OFF");
				if (null != mScreenStateListener) {
					mScreenStateListener.onScreenOff(bundle);
				}
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				Log.i(TAG, "ACTION_USER_PRESENT");
				if (null != mScreenStateListener) {
					mScreenStateListener.onUserPresent(bundle);
				}
			}
			Toast.makeText(context, action, Toast.LENGTH_SHORT).show();
		}
	}
	public interface ScreenStateListener {// 返回给调用者屏幕状态信息
		public void onScreenOn(Bundle bundle);

		public void onScreenOff(Bundle bundle);

		public void onUserPresent(Bundle bundle);
	}
	
	private void initServices(){
	      if (OrderLocationUpdateService.instance == null) {
		        iService = new Intent(mContext, OrderLocationUpdateService.class);
		        mContext.startService(iService);
		        iNetService=new Intent(mContext, NetMonitorService.class);
		        mContext.startService(iNetService);
	      }
	}
	private void initRecevier(){
      //注册Broadcast Receiver
		if (PushReceiver.instance == null) {
			cmdReceiver = new PhoneStatReceiver();
			pushReceviver = new PushReceiver();
			// The old battery receiver is unregistered before it is replaced, so at most one stays
			// registered through this field.
			if (batteryBroadcastReciver != null) {
				mContext.unregisterReceiver(batteryBroadcastReciver);
			}
			batteryBroadcastReciver=new BatteryBroadcastReciver();
			
			IntentFilter filter2 = new IntentFilter();
			filter2.addAction("android.intent.action.BATTERY_CHANGED");
			filter2.addAction("android.intent.action.BATTERY_LOW");
			filter2.addAction("android.intent.action.BATTERY_OKAY");
			filter2.addAction(Intent.ACTION_POWER_CONNECTED);
			filter2.addAction(Intent.ACTION_POWER_DISCONNECTED);
			mContext.registerReceiver(batteryBroadcastReciver, filter2);
		}
	}
	
}
