/* Stand-in for the Baidu map SDK (2.x API) (not served): MKOfflineMap, with the members the app calls. */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** Offline maps: nothing is on the device; no city is found by name. */
public class MKOfflineMap {
	private final Map<Integer, MKOLUpdateElement> downloads = new LinkedHashMap<Integer, MKOLUpdateElement>();

	public boolean init(MapController controller, MKOfflineMapListener listener) {
		return true;
	}

	public int scan() {
		return 0;
	}

	public ArrayList<MKOLSearchRecord> searchCity(String name) {
		return new ArrayList<MKOLSearchRecord>();
	}

	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		return new ArrayList<MKOLUpdateElement>(downloads.values());
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		return downloads.get(cityID);
	}

	public boolean start(int cityID) {
		return false;
	}

	public boolean remove(int cityID) {
		return downloads.remove(cityID) != null;
	}
}
