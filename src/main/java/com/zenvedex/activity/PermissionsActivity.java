/*
 * Requests a set of runtime permissions passed in the intent, reports one combined result to the
 * caller and closes. Callers start it through the static helper, which puts the array under the
 * private extra key that onCreate reads back.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 申请一组权限，全部授予时以 PERMISSIONS_GRANTED 返回，否则 PERMISSIONS_DENIED。
 */
public class PermissionsActivity extends Activity {
	public static final int PERMISSIONS_GRANTED = 0;
	public static final int PERMISSIONS_DENIED = 1;
	private static final String EXTRA_PERMISSIONS = "permissions";

	/**
	 * The requestCode given here is the one the caller's onActivityResult receives; the result
	 * code comes from setResult below.
	 */
	public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
		activity.startActivityForResult(new Intent(activity, PermissionsActivity.class)
				.putExtra(EXTRA_PERMISSIONS, permissions), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Request code 0 is internal to this screen, and onRequestPermissionsResult does not check
		// it.
		requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 0);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Starts as granted unless the result array is empty, and any single refusal then wins,
		// e.g. results [granted, denied] give PERMISSIONS_DENIED.
		int result = grantResults.length == 0 ? PERMISSIONS_DENIED : PERMISSIONS_GRANTED;
		for (int grant : grantResults) {
			if (grant != PackageManager.PERMISSION_GRANTED) {
				result = PERMISSIONS_DENIED;
			}
		}
		setResult(result);
		finish();
	}
}
