/*
 * Drives the login screen under Robolectric: each test runs Server.fresh, builds a new
 * LoginActivity, and uses login to fill the account and password fields and click the button.
 * Server answers are awaited with Server.waitUntil. The test then checks the started screen, the
 * stored login bean and the "users" preferences. The empty-password case is checked straight after
 * the click, with no wait.
 */
package com.zenvedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.igexin.sdk.PushManager;
import com.synetro.driver.R;
import com.zenvedex.Server;
import com.zenvedex.util.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private LoginActivity a;

	@Before
	public void setUp() throws Exception {
		Server.fresh();
		a = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void login(String account, String password) {
		((EditText) a.findViewById(R.id.et_username)).setText(account);
		((EditText) a.findViewById(R.id.et_password)).setText(password);
		a.findViewById(R.id.bt_login).performClick();
	}

	@Test
	public void aDriverLogsInToTheMainScreen() throws Exception {
		// Ticking remember before the click is what makes the test expect the account and password
		// in the "users" preferences afterwards.
		a.findViewById(R.id.cb_remember).performClick();
		login("13800138000", "123456");
		// A successful login finishes this activity, so isFinishing turning true marks the point
		// where the main-screen Intent has been queued.
		Server.waitUntil(a::isFinishing);
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(MainInterfaceActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("1", SharedPrefUtil.getLoginBean(a).getDriverId());
		SharedPreferences users = a.getSharedPreferences("users", 0);
		assertEquals("13800138000", users.getString("oa_name", null));
		assertEquals("123456", users.getString("oa_pass", null));
		// The server knows the device by its push client id.
		assertEquals(PushManager.getInstance().getClientid(a),
				Server.call("Servicepersonnel/driverinfo", "driver_id", "1").getJSONObject("data").getString("device_number"));
	}

	@Test
	public void aWrongPasswordStaysOnLogin() throws Exception {
		login("13800138000", "000000");
		Server.waitUntil(() -> "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertNull(SharedPrefUtil.getLoginBean(a));
		// "Remember" is not checked, so the password typed is not kept.
		assertEquals("", a.getSharedPreferences("users", 0).getString("oa_pass", null));
	}

	@Test
	public void anEmptyPasswordIsNotSent() {
		login("13800138000", "");
		// There is no waitUntil here: the toast must be there right after the click, which shows
		// the empty password never went to the server.
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void forgotPasswordOpensTheResetScreen() {
		a.findViewById(R.id.bt_forget).performClick();
		assertEquals(ForgetActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
