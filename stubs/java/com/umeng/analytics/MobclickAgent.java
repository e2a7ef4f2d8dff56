/* Stand-in for Umeng's analytics SDK: MobclickAgent, with the members the app calls. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Umeng's analytics service can't be reached here (and the served com.umeng.umsdk:common AAR fails
 * the JVM's bytecode verifier under Robolectric): page visits are not counted, errors go to the log.
 */
public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void reportError(Context context, String error) {
		Log.e("MobclickAgent", error);
	}
}
