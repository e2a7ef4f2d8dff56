/*
 * Embeds MainMapActivity inside an ActivityGroup. The group is exposed through the static group
 * field, which each onCreate overwrites, so the static initActivity works only after onCreate.
 * Back presses are forwarded to the embedded activity.
 */
package com.synetro.driver.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class MainMapGroup extends ActivityGroup {

	public static ActivityGroup group;
	private static  boolean isResume = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;

	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		group.getLocalActivityManager().getCurrentActivity().onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume restarts the embedded activity unless setResume was called first; that call
		// skips exactly one reload, then the flag resets to true.
		if (isResume) {
			initActivity(this);
		}else {
			isResume = true;
		}
	}

	public static void initActivity(Context mContext) {
		/*
		 * This is where the Class Activity is declared. You should set the
		 * flags.
		 */
		final Intent intent = new Intent(mContext, MainMapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The window started under the fixed id "MapActivity" supplies the decor view that becomes
		// this group's content.
		final Window window = group.getLocalActivityManager().startActivity("MapActivity", intent);
		final View view = window.getDecorView();
		group.setContentView(view);
	}
	public static void setResume() {
		isResume = false;
	}
}
