/* Stand-in for the Baidu map SDK (not served): MKOfflineMapListener, with the members the app calls. */
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
