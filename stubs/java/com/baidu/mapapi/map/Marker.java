/* Stand-in for the Baidu map SDK (not served): Marker, with the members the app calls. */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	LatLng position;
	BitmapDescriptor icon;
	String title;
	Bundle extraInfo;
	int zIndex;
	boolean visible = true;

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Moves the marker above the others. */
	public void setToTop() {
		if (map != null && map.overlays.remove(this)) {
			map.overlays.add(this);
		}
	}
}
