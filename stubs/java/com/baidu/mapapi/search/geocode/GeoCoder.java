/* Stand-in for the Baidu map SDK (not served): GeoCoder, with the members the app calls. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.Searches;

/** Reverse geocoding answers through the listener with no result found. */
public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final OnGetGeoCoderResultListener l = listener;
		if (l == null) {
			return false;
		}
		Searches.answer(new Runnable() {
			public void run() {
				l.onGetReverseGeoCodeResult(new ReverseGeoCodeResult());
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
