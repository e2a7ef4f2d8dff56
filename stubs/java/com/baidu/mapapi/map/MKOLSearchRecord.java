/* Stand-in for the Baidu map SDK (2.x API) (not served): MKOLSearchRecord, with the members the app calls. */
package com.baidu.mapapi.map;

public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	public int size;
}
