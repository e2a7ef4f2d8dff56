/* Stand-in for the Baidu map SDK (not served): RoutePlanSearch, with the members the app calls. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.Searches;

/** Route planning answers through the listener with no route found. */
public class RoutePlanSearch {
	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final OnGetRoutePlanResultListener l = listener;
		if (l == null) {
			return false;
		}
		Searches.answer(new Runnable() {
			public void run() {
				l.onGetDrivingRouteResult(new DrivingRouteResult());
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
