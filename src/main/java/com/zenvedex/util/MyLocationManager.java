/*
 * Wraps the platform LocationManager. startGPS subscribes this object to whichever of the GPS and
 * network providers are enabled. Each fix is stamped into currentTime and forwarded to the
 * registered callback, and stopGps removes every subscription at once. The constructor publishes
 * the newest instance through the static instance field. Updates arrive on the main looper.
 */
package com.zenvedex.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

// 系统定位（GPS 与网络）；currentTime 为最近一次定位回调的时间（秒）
public class MyLocationManager implements LocationListener {

	public interface LocationCallBack {
		void onCurrentLocation(Location location);
	}

	/**
	 * Minimum interval between updates in milliseconds; it is paired with a zero minimum distance,
	 * so any movement qualifies.
	 */
	private static final long MIN_TIME = 1000;
	public static MyLocationManager instance;
	public long currentTime;

	private final LocationManager manager;
	private LocationCallBack callBack;

	public MyLocationManager(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		instance = this;
	}

	public void setLocationCallBack(LocationCallBack callBack) {
		this.callBack = callBack;
	}

	public void startGPS() {
		// A provider that is disabled at call time is skipped and is not added later, since
		// onProviderEnabled does nothing; startGPS must be called again.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (manager.isProviderEnabled(provider)) {
				manager.requestLocationUpdates(provider, MIN_TIME, 0, this, Looper.getMainLooper());
			}
		}
	}

	public void stopGps() {
		manager.removeUpdates(this);
	}

	public Location getLastGPSLocation() {
		return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	public Location getLastNetWorkLocation() {
		return manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Stored in seconds, not milliseconds, by integer division.
		currentTime = System.currentTimeMillis() / 1000;
		if (callBack != null) {
			callBack.onCurrentLocation(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
