/* Stand-in for the Baidu map SDK (not served): RouteLine, with the members the app calls. */
package com.baidu.mapapi.search.core;

public class RouteLine {
}
