/*
 * Shows a notice page by copying the title and wapaddress extras onto showtitle and showurl before
 * ShowActivity's own onCreate runs, so those keys are already filled when it starts; an absent
 * source extra is copied as null.
 */
package com.zenvedex.activity;

import android.os.Bundle;

/**
 * 通知、广告的网页：由 title 和 wapaddress 给出，在网页页面 ShowActivity 中显示。
 */
public class NotificationActivity extends ShowActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("showtitle", getIntent().getStringExtra("title"));
		getIntent().putExtra("showurl", getIntent().getStringExtra("wapaddress"));
		super.onCreate(savedInstanceState);
	}
}
