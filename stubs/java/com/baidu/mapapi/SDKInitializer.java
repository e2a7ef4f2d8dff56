/* Stand-in for the Baidu map SDK (not served): SDKInitializer, with the members the app calls. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
