/*
 * Looks up this app's own installed package and logs its name and version name, or logs an error
 * if the lookup fails.
 */
package com.zenvedex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

// 司机端安装包信息
public class PackageUtils {
	private final Context context;

	public PackageUtils(Context context) {
		this.context = context;
	}

	// 读取并记录已安装的司机端版本
	public void checkDriverPackage() {
		try {
			// Flag 0 requests only the basic package info.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			Log.i("PackageUtils", info.packageName + " " + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("PackageUtils", "driver package not found");
		}
	}
}
