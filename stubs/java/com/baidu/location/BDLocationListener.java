/* Stand-in for the Baidu location SDK (not served): BDLocationListener, with the members the app calls. */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	default void onReceivePoi(BDLocation location) {
	}
}
