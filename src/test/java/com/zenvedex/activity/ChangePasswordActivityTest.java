/*
 * Tests ChangePasswordActivity against the stub server. setUp resets the server, logs the seeded
 * driver in with Server.login, which stores the login bean as the app's own log-in does, and only
 * then opens the screen. change types the old password, the new one twice and clicks confirm. Each
 * test checks the toast, whether the screen finished, and, through a direct login call, which
 * password the server now accepts.
 */
package com.zenvedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.synetro.driver.R;
import com.zenvedex.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
	private ChangePasswordActivity a;

	@Before
	public void setUp() throws Exception {
		Server.fresh();
		Server.login(RuntimeEnvironment.getApplication(), "13800138000", "123456");
		a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
	}

	private void change(String oldPassword, String newPassword) {
		((EditText) a.findViewById(R.id.et_oldpassword)).setText(oldPassword);
		((EditText) a.findViewById(R.id.et_newpassword)).setText(newPassword);
		((EditText) a.findViewById(R.id.et_confirmpassword)).setText(newPassword);
		a.findViewById(R.id.bt_confirm).performClick();
	}

	@Test
	public void changesThePasswordOnTheServer() throws Exception {
		change("123456", "newpass1");
		Server.waitUntil(a::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// "Remember" was not checked at log-in, so no password is kept on the device.
		assertEquals("", a.getSharedPreferences("users", 0).getString("oa_pass", null));
		// Status "1" for the new password shows that the server, not just the screen, changed it.
		assertEquals("1", Server.call("Servicepersonnel/login", "account", "13800138000", "password", "newpass1").getString("status"));
	}

	@Test
	public void aWrongOldPasswordGetsTheServersMessage() throws Exception {
		change("000000", "newpass1");
		Server.waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// On refusal the screen stays open, and the old password still logs in.
		assertFalse(a.isFinishing());
		assertEquals("1", Server.call("Servicepersonnel/login", "account", "13800138000", "password", "123456").getString("status"));
	}
}
