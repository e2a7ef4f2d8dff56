/* Stand-in for the Baidu map SDK (2.x API) (not served): MyLocationOverlay, with the members the app calls. */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

public class MyLocationOverlay extends Overlay {
	public enum LocationMode {
		NORMAL, COMPASS
	}

	private LocationData data;
	private LocationMode mode = LocationMode.NORMAL;
	private Drawable marker;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	public void enableCompass() {
	}

	protected boolean dispatchTap() {
		return false;
	}
}
