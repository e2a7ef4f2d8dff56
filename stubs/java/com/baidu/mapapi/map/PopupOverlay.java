/* Stand-in for the Baidu map SDK (2.x API) (not served): PopupOverlay, with the members the app calls. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {
	private Bitmap popup;
	private GeoPoint point;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
	}

	public void showPopup(Bitmap popup, GeoPoint point, int yOffset) {
		this.popup = popup;
		this.point = point;
	}

	public void hidePop() {
		popup = null;
	}
}
