/*
 * Checks runtime permissions against the application context.
 */
package com.zenvedex.util;

import android.content.Context;
import android.content.pm.PackageManager;

// 检查权限是否已授予
public class PermissionsChecker {
	private final Context context;

	public PermissionsChecker(Context context) {
		// Keeps the application context so the checker does not hold an activity alive.
		this.context = context.getApplicationContext();
	}

	// 是否缺少其中任一权限
	public boolean lacksPermissions(String... permissions) {
		// Returns true at the first denied permission; an empty argument list gives false.
		for (String permission : permissions) {
			if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
				return true;
			}
		}
		return false;
	}
}
