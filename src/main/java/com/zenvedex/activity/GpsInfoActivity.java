/*
 * Builds a text summary from LocationManager: whether GPS is on, and the last GPS fix's longitude,
 * latitude, accuracy and time.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.TextView;

import com.synetro.driver.R;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.StringUtil;

/**
 * GPS 信号：GPS 是否打开，以及最近一次 GPS 定位的位置、精度和时间。
 */
public class GpsInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gps_info);
		AndroidUtil.initHead(this, "GPS信号");
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only reports whether the GPS provider is enabled; nothing is turned on from here.
		StringBuilder info = new StringBuilder(manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? "GPS已打开" : "GPS未打开");
		// Returns the cached last GPS fix without asking for a new one, so it may be old, or null
		// when none exists.
		Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last == null) {
			info.append("\n暂无GPS定位");
		} else {
			// Accuracy is in metres, and getTime is milliseconds since the epoch, which is
			// formatted by StringUtil.getStringDate.
			info.append("\n经度：").append(last.getLongitude()).append("\n纬度：").append(last.getLatitude())
					.append("\n精度：").append(last.getAccuracy()).append("米\n时间：")
					.append(StringUtil.getStringDate(last.getTime()));
		}
		((TextView) findViewById(R.id.tv_gps_info)).setText(info);
	}
}
