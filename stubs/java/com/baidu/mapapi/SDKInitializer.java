/* Stand-in for the Baidu map SDK (not served): SDKInitializer, with the members the app calls. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	/** The app the map SDK works for: the offline maps are stored in its files. */
	public static Context context;

	public static void initialize(Context context) {
		SDKInitializer.context = context.getApplicationContext();
	}
}
