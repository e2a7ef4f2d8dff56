/* Stand-in for the Baidu map SDK (not served): TransitRouteResult, with the members the app calls. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
