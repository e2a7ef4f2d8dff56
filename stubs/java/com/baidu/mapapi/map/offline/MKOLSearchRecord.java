/* Stand-in for the Baidu map SDK (not served): MKOLSearchRecord, with the members the app calls. */
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	public int cityType;
	public int size;
	public ArrayList<MKOLSearchRecord> childCities;
}
