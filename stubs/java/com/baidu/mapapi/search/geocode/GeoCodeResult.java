/* Stand-in for the Baidu map SDK (not served): GeoCodeResult, with the members the app calls. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
