/* Stand-in for the Baidu map SDK (2.x API) (not served): MKOLUpdateElement, with the members the app calls. */
package com.baidu.mapapi.map;

public class MKOLUpdateElement {
	public int cityID;
	public String cityName;
	public int ratio;
	public int size;
	public int serversize;
}
