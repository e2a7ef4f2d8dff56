/* Stand-in for the Baidu map SDK (not served): PoiSearch, with the members the app calls. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.Searches;

/** Place search answers through the listener with no result found. */
public class PoiSearch {
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		final OnGetPoiSearchResultListener l = listener;
		if (l == null) {
			return false;
		}
		Searches.answer(new Runnable() {
			public void run() {
				l.onGetPoiResult(new PoiResult());
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
