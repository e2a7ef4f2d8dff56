/*
 * A splash screen that waits two seconds and then opens LoginActivity with a slide transition and
 * finishes. It also initializes PushManager, whose client id LoginActivity reads as imei.
 */
package com.synetro.driver.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.zenvedex.ZenveDexApplication;
import com.synetro.driver.R;
import com.zenvedex.util.SharedPrefUtil;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

//欢迎界面 --》跳转至登录页
@SuppressLint("NewApi")
public class LogoActivity extends Activity {
   private ZenveDexApplication application;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);
		LinearLayout rlLogo = (LinearLayout) findViewById(R.id.rlLogo);

		// Both alpha values are 1.0, so nothing visibly fades; the 2000 ms animation acts only as
		// a timer for onAnimationEnd.
		AlphaAnimation aa = new AlphaAnimation(1.0f, 1.0f);
		aa.setDuration(2000);
		rlLogo.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				startActivity(new Intent(LogoActivity.this, LoginActivity.class));
                // overridePendingTransition has to come right after startActivity to apply to that
                // transition.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
				// finish() does not end this method, so this call still runs after the activity is
				// marked finishing.
				SharedPrefUtil.isFistLogin(LogoActivity.this);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});
		application = (ZenveDexApplication) getApplication();
		PushManager.getInstance().initialize(this.getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
