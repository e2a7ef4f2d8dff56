/* Stand-in for the Baidu location SDK (not served): BDLocation, with the members the app calls. */
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** A fix taken from Android's LocationManager; no address is known for it. */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final Location location;

	BDLocation(Location location) {
		this.location = location;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public float getRadius() {
		return location.getAccuracy();
	}

	/** km/h, as the SDK gives it. */
	public float getSpeed() {
		return location.getSpeed() * 3.6f;
	}

	public float getDirection() {
		return location.getBearing();
	}

	public float getDerect() {
		return location.getBearing();
	}

	public int getLocType() {
		return LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
	}

	public String getNetworkLocationType() {
		return getLocType() == TypeGpsLocation ? null : "wf";
	}

	public int getSatelliteNumber() {
		Bundle extras = location.getExtras();
		return extras == null ? 0 : extras.getInt("satellites");
	}

	/** 1 = good, as a GPS fix of 20 m or better; 0 for other fixes. */
	public int getGpsAccuracyStatus() {
		return getLocType() == TypeGpsLocation && location.getAccuracy() <= 20 ? 1 : 0;
	}

	public String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(location.getTime()));
	}

	public boolean hasAddr() {
		return false;
	}

	public String getAddrStr() {
		return null;
	}

	public String getProvince() {
		return null;
	}

	public String getCity() {
		return null;
	}

	public String getCityCode() {
		return null;
	}

	public String getDistrict() {
		return null;
	}

	public String getStreet() {
		return null;
	}

	public String getStreetNumber() {
		return null;
	}

	public String getLocationDescribe() {
		return null;
	}

	public List<Poi> getPoiList() {
		return new ArrayList<Poi>();
	}
}
