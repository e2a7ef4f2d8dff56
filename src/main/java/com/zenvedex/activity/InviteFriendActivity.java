/*
 * Builds an invite message from the logged-in driver's name and number plus the app name, shows
 * it, and shares it as plain text through a chooser.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synetro.driver.R;
import com.zenvedex.bean.UserBean;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.SharedPrefUtil;

/**
 * 邀请好友：把带有司机工号的邀请语分享出去。
 */
public class InviteFriendActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friend);
		AndroidUtil.initHead(this, "邀请好友");
		// The driver comes from SharedPrefUtil's stored login, so this screen expects a logged-in
		// driver.
		UserBean user = SharedPrefUtil.getLoginBean(this);
		// Built once and final, so the shared text is always the text shown.
		final String text = "我是代驾司机" + user.getDriver_name() + "（工号" + user.getDriver_number()
				+ "），邀请你一起加入" + getString(R.string.app_name) + "！";
		((TextView) findViewById(R.id.tv_invite)).setText(text);
		findViewById(R.id.bt_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chooser lets any app that takes plain text receive the invite.
				Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
				startActivity(Intent.createChooser(send, "邀请好友"));
			}
		});
	}
}
