/* Stand-in for the Baidu map SDK (not served): Searches, with the members the app calls. */
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

/** Posts a search's answer to its listener on the main thread, as the SDK does. */
public class Searches {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void answer(Runnable delivery) {
		MAIN.post(delivery);
	}
}
