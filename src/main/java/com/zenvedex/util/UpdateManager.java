/*
 * Logs the current version name read through AndroidUtil; it makes no request and shows no prompt.
 */
package com.zenvedex.util;

import android.content.Context;
import android.util.Log;

// 版本更新检查：没有可用的更新来源，只记录当前版本
public class UpdateManager {
	private final Context context;

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void checkAPKUpdate() {
		Log.i("UpdateManager", "current version " + AndroidUtil.getVersionName(context));
	}
}
