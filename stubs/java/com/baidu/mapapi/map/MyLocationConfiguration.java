/* Stand-in for the Baidu map SDK (not served): MyLocationConfiguration, with the members the app calls. */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	public enum LocationMode {
		NORMAL, FOLLOWING
	}

	final LocationMode mode;
	final boolean enableDirection;
	final BitmapDescriptor marker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor marker) {
		this.mode = mode;
		this.enableDirection = enableDirection;
		this.marker = marker;
	}
}
