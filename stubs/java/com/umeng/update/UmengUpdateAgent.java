/* Stand-in for Umeng's update SDK (not served): UmengUpdateAgent, with the members the app calls. */
package com.umeng.update;

import android.content.Context;

/** There is no update server: no update is ever offered. */
public class UmengUpdateAgent {
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context) {
	}
}
