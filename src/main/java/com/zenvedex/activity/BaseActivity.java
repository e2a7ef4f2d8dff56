/*
 * Base activity that stores itself as mContext and offers a runtime permission helper.
 * onRequestPermission asks only for permissions not yet granted. The system's answer comes back
 * through onRequestPermissionsResult, which splits the result into onGranted or onDenied for the
 * stored listener.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity {

	/**
	 * Request code that marks answers to this helper's own request.
	 */
	private static final int REQUEST_PERMISSION = 100;

	protected Context mContext;
	private onPermissionCallbackListener mPermissionListener;

	public interface onPermissionCallbackListener {
		void onGranted();

		void onDenied(List<String> deniedPermissions);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	// 申请尚未授予的权限；都已授予时直接回调 onGranted
	public void onRequestPermission(String[] permissions, onPermissionCallbackListener listener) {
		// Each call replaces the stored listener, so only the latest caller hears the result of a
		// pending request.
		mPermissionListener = listener;
		List<String> lacking = new ArrayList<String>();
		for (String permission : permissions) {
			// checkSelfPermission and requestPermissions are Activity methods from API 23 on.
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				lacking.add(permission);
			}
		}
		// When nothing is lacking, onGranted is called right away during this call and no dialog
		// appears. An empty permissions array takes this path too.
		if (lacking.isEmpty()) {
			listener.onGranted();
		} else {
			requestPermissions(lacking.toArray(new String[lacking.size()]), REQUEST_PERMISSION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Answers for other request codes, or arriving with no listener, are ignored.
		if (requestCode != REQUEST_PERMISSION || mPermissionListener == null) {
			return;
		}
		List<String> denied = new ArrayList<String>();
		// grantResults lines up index by index with permissions, so entry i tells whether
		// permissions[i] was granted.
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				denied.add(permissions[i]);
			}
		}
		if (denied.isEmpty()) {
			mPermissionListener.onGranted();
		} else {
			mPermissionListener.onDenied(denied);
		}
	}
}
