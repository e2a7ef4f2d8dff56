/* Stand-in for the Baidu map SDK (2.x API) (not served): LocationData, with the members the app calls. */
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
