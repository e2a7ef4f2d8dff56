/* Stand-in for the Baidu map SDK (not served): WalkingRouteResult, with the members the app calls. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
