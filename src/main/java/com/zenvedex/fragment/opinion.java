/*
 * Opens the feedback page for the logged-in driver by putting that driver's id into the intent.
 */
package com.zenvedex.fragment;

import android.os.Bundle;

import com.zenvedex.util.SharedPrefUtil;

/**
 * 投诉建议：当前登录司机的意见反馈页（opinionxie）。
 */
public class opinion extends opinionxie {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the extra is already on the intent when opinionxie's
		// onCreate runs.
		getIntent().putExtra("driver_id", SharedPrefUtil.getLoginBean(this).getDriverId());
		super.onCreate(savedInstanceState);
	}
}
