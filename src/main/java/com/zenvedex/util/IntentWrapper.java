/*
 * Sends the user to the system list of battery optimization exemptions, and falls back to the
 * general application settings screen when no activity handles that action.
 */
package com.zenvedex.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;

// 引导用户把应用加入电池优化白名单，保持后台定位
public class IntentWrapper {

	public static void whiteListMatters(Activity activity, String reason) {
		try {
			activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
		}
	}
}
