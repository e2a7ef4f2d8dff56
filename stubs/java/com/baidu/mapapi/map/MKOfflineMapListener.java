/* Stand-in for the Baidu map SDK (2.x API) (not served): MKOfflineMapListener, with the members the app calls. */
package com.baidu.mapapi.map;

public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
