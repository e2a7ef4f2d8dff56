/* Stand-in for the Baidu map SDK (2.x API) (not served): MKPoiInfo, with the members the app calls. */
package com.baidu.mapapi.search;

public class MKPoiInfo {
	public String name;
}
