/* Stand-in for the Baidu map SDK (not served): OnGetGeoCoderResultListener, with the members the app calls. */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
