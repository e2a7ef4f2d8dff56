/* Stand-in for the Baidu map SDK (not served): DrivingRouteLine, with the members the app calls. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;

public class DrivingRouteLine extends RouteLine {
}
