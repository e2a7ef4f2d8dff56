/* Stand-in for the Baidu map SDK (not served): Polyline, with the members the app calls. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Polyline extends Overlay {
	List<LatLng> points;
	int color;
	int width;

	public void setPoints(List<LatLng> points) {
		this.points = points;
	}
}
