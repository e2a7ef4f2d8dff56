/* Stand-in for the Baidu map SDK (not served): MKOLUpdateElement, with the members the app calls. */
package com.baidu.mapapi.map.offline;

import com.baidu.mapapi.model.LatLng;

public class MKOLUpdateElement {
	public int cityID;
	public String cityName;
	public int ratio;
	public int status;
	public boolean update;
	public LatLng geoPt;
}
