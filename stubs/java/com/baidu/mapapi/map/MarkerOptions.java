/* Stand-in for the Baidu map SDK (not served): MarkerOptions, with the members the app calls. */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	private final Marker marker = new Marker();
	private boolean draggable;

	public MarkerOptions position(LatLng position) {
		marker.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		marker.icon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		marker.title = title;
		return this;
	}

	public MarkerOptions extraInfo(Bundle extraInfo) {
		marker.extraInfo = extraInfo;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		marker.zIndex = zIndex;
		return this;
	}

	/**
	 * Stored but never passed to the Marker that create makes, unlike the SDK, where it lets the
	 * user drag the marker.
	 */
	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	@Override
	Overlay create() {
		Marker m = new Marker();
		m.position = marker.position;
		m.icon = marker.icon;
		m.title = marker.title;
		m.extraInfo = marker.extraInfo;
		m.zIndex = marker.zIndex;
		return m;
	}
}
