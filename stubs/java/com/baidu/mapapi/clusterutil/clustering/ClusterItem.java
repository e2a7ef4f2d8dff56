/* Stand-in for the Baidu map cluster utility (not served): ClusterItem, with the members the app calls. */
package com.baidu.mapapi.clusterutil.clustering;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

public interface ClusterItem {
	LatLng getPosition();

	BitmapDescriptor getBitmapDescriptor();
}
