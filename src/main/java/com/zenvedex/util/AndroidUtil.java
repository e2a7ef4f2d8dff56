/*
 * Static Android helpers for screen headers, device identity, installed packages, process state
 * and phone masking.
 */
package com.zenvedex.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.synetro.driver.R;

import java.util.List;
import java.util.UUID;

public class AndroidUtil {

	// 标题栏：返回键关闭页面，显示标题
	public static void initHead(final Activity activity, String title) {
		// Both views are optional; a layout without them is left untouched.
		View back = activity.findViewById(R.id.iv_back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
		TextView tvTitle = (TextView) activity.findViewById(R.id.tv_title);
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	// 由设备信息生成的稳定标识
	public static String getUniquePsuedoID() {
		// Builds "35" plus six digits, each a Build field's length mod 10. A BRAND of "google" (6
		// chars) adds "6", giving a 15-character string.
		String dev = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10
				+ Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
		// The string's hash becomes the high bits and FINGERPRINT's hash the low bits, so the same
		// build always yields the same ID.
		return new UUID(dev.hashCode(), Build.FINGERPRINT.hashCode()).toString();
	}

	public static String getVersionName(Context context) {
		try {
			// Returns "" if the app's own package cannot be found.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getPhoneModel(Context context) {
		// The context is not read; manufacturer and model come from Build.
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static boolean isAvilible(Context context, String packageName) {
		// True when the package manager knows the package; GuideUtil uses this to check for map
		// apps.
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 应用不在前台
	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// The list can be null; in that case, and when no process carries this package's name, the
		// app counts as background.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.processName.equals(context.getPackageName())) {
					// Any importance other than foreground, such as visible or service, counts as
					// background.
					return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}

	public static String getAppVersionName(Context context) {
		return getVersionName(context);
	}

	// 11 位手机号中间四位打码，如 138****8000
	public static String replaceSubString(String phone) {
		// Keeps the first three characters and everything from index 7 on; input shorter than 7
		// characters throws.
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	public static void exitApp(Activity activity) {
		// Finishes this activity and those below it in the task that share its affinity; the
		// process itself keeps running.
		activity.finishAffinity();
	}
}
