package com.synetro.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.synetro.driver.R;
import com.zenvedex.Server;
import com.zenvedex.util.SharedPrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The older version's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
	private ActivityController<? extends Activity> screen;

	@Before
	public void setUp() throws Exception {
		Server.fresh();
	}

	@After
	public void tearDown() throws Exception {
		Server.close(screen);
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		Server.close(screen);
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		screen = controller;
		return controller.get();
	}

	private static void logIn(LoginActivity a, String account, String password) {
		((EditText) a.findViewById(R.id.etUsername)).setText(account);
		((EditText) a.findViewById(R.id.etPwd)).setText(password);
		a.findViewById(R.id.btnLogin).performClick();
	}

	@Test
	public void theSplashLeadsToLogInWhichRefusesAWrongPasswordAndOpensTheTabs() throws Exception {
		LogoActivity logo = open(LogoActivity.class, null);
		Intent[] next = new Intent[1];
		Server.waitUntil(() -> (next[0] = shadowOf(logo).getNextStartedActivity()) != null);
		LoginActivity a = open(LoginActivity.class, next[0]);
		logIn(a, "13800138000", "000000");
		Server.waitUntil(() -> "登录密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		logIn(a, "13800138000", "123456");
		Server.waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(Main1Activity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("1", SharedPrefUtil.getLoginBean(RuntimeEnvironment.getApplication()).getDriverId());
		open(Main1Activity.class, next[0]);
	}
}
