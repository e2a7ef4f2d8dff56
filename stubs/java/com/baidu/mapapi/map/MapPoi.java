/* Stand-in for the Baidu map SDK (not served): MapPoi, with the members the app calls. */
package com.baidu.mapapi.map;

public class MapPoi {
}
