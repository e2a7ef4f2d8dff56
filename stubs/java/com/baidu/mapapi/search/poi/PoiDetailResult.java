/* Stand-in for the Baidu map SDK (not served): PoiDetailResult, with the members the app calls. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
