/* Stand-in for the Baidu map SDK (not served): DrivingRouteResult, with the members the app calls. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteResult extends SearchResult {
	public List<DrivingRouteLine> getRouteLines() {
		return new ArrayList<DrivingRouteLine>();
	}
}
