/* Stand-in for the Baidu map SDK (2.x API) (not served): GeoPoint, with the members the app calls. */
package com.baidu.platform.comapi.basestruct;

public class GeoPoint {
	final int latitudeE6;
	final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}
}
