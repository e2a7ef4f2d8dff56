/* Stand-in for the Baidu map SDK (2.x API) (not served): MapController, with the members the app calls. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private float zoom = 12;
	private GeoPoint center;
	private boolean clickable = true;

	public float setZoom(float zoom) {
		this.zoom = zoom;
		return zoom;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public void enableClick(boolean clickable) {
		this.clickable = clickable;
	}
}
