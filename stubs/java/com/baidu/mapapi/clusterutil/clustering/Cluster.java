/* Stand-in for the Baidu map cluster utility (not served): Cluster, with the members the app calls. */
package com.baidu.mapapi.clusterutil.clustering;

public interface Cluster<T extends ClusterItem> {
	int getSize();
}
