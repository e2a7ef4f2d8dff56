/*
 * Starts a driving route in Baidu, Gaode or Tencent maps through each app's URI scheme. Each
 * method checks and launches the app through open and reports whether it launched.
 */
package com.zenvedex.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

// 调起第三方地图导航到 location（{纬度, 经度}）；未安装时返回 false
public class GuideUtil {

	// 百度地图，bd09 坐标
	public static boolean baiduGuide(Context context, double[] location) {
		// location[0] is latitude and location[1] is longitude, matching the order GpsUtils
		// returns.
		return open(context, "com.baidu.BaiduMap", "baidumap://map/direction?destination=" + location[0] + ","
				+ location[1] + "&coord_type=bd09ll&mode=driving");
	}

	// 高德地图，GCJ-02 坐标
	public static boolean gaodeGuide(Context context, double[] location) {
		return open(context, "com.autonavi.minimap", "androidamap://navi?sourceApplication=driver&lat="
				+ location[0] + "&lon=" + location[1] + "&dev=0&style=2");
	}

	// 腾讯地图，GCJ-02 坐标
	public static boolean tencentGuide(Context context, double[] location) {
		return open(context, "com.tencent.map", "qqmap://map/routeplan?type=drive&tocoord=" + location[0] + ","
				+ location[1]);
	}

	private static boolean open(Context context, String pkg, String uri) {
		// The installed check comes first, so a missing app returns false without trying to
		// launch.
		if (!AndroidUtil.isAvilible(context, pkg)) {
			return false;
		}
		try {
			// setPackage keeps any other app from taking the intent; NEW_TASK lets a non-Activity
			// context start it.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(pkg)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return true;
		} catch (ActivityNotFoundException e) {
			// Still false when the app is installed but does not handle the URI.
			return false;
		}
	}
}
