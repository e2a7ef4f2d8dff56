/*
 * A process-wide singleton holding a weak reference to one activity, so the stored screen can
 * still be garbage-collected after it is destroyed.
 */
package com.zenvedex.util;

import android.app.Activity;

import java.lang.ref.WeakReference;

// 记录当前在前台的页面（由 ZenveDexApplication 在页面恢复时设置）
public class MyActivityManager {
	private static final MyActivityManager INSTANCE = new MyActivityManager();
	private WeakReference<Activity> current;

	public static MyActivityManager getInstance() {
		return INSTANCE;
	}

	public void setCurrentActivity(Activity activity) {
		current = new WeakReference<Activity>(activity);
	}

	public Activity getCurrentActivity() {
		// Returns null before any activity has been set and after the referenced activity has been
		// collected.
		return current == null ? null : current.get();
	}
}
