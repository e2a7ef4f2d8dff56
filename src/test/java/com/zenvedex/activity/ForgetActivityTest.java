/*
 * Tests ForgetActivity, the reset of a forgotten password by SMS code, against the stub server.
 * The first test asks for a code and reads it back from StubServer.smsCode. It then tries a wrong
 * code, which the server refuses, and finally the right one. Direct login calls show which
 * passwords the server accepts after each step. The second test checks that a malformed number is
 * stopped before any code is requested.
 */
package com.zenvedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.synetro.driver.R;
import com.zenvedex.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {

	@Before
	public void setUp() throws Exception {
		Server.fresh();
	}

	private static void type(ForgetActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void smsCodeResetsThePasswordOnTheServer() throws Exception {
		ForgetActivity a = Robolectric.buildActivity(ForgetActivity.class).setup().get();
		type(a, R.id.et_phonenumber, "13800138000");
		a.findViewById(R.id.bt_yanzheng).performClick();
		Server.waitUntil(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		String code = StubServer.smsCode("13800138000");

		// Picks a code sure to differ from the real one: "111111" when the real code is "000000",
		// otherwise "000000".
		type(a, R.id.et_yanzheng, code.equals("000000") ? "111111" : "000000");
		type(a, R.id.et_newpassword, "abc123");
		type(a, R.id.et_confirmpassword, "abc123");
		a.findViewById(R.id.bt_confirm).performClick();
		// The server, which alone knows the code, refuses a wrong one.
		Server.waitUntil(() -> "验证码不正确，请重新输入！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		// After the refusal the screen stays open and the old password still logs in.
		assertEquals("1", Server.call("Servicepersonnel/login", "account", "13800138000", "password", "123456").getString("status"));

		type(a, R.id.et_yanzheng, code);
		// The number the code went to is reset, not one typed in after.
		type(a, R.id.et_phonenumber, "13900139000");
		a.findViewById(R.id.bt_confirm).performClick();
		Server.waitUntil(a::isFinishing);
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		// The old password now fails with status "0" and abc123 succeeds. The second account keeps
		// its seeded 654321, so the number typed after the code was sent was not reset.
		assertEquals("0", Server.call("Servicepersonnel/login", "account", "13800138000", "password", "123456").getString("status"));
		assertEquals("1", Server.call("Servicepersonnel/login", "account", "13800138000", "password", "abc123").getString("status"));
		assertEquals("1", Server.call("Servicepersonnel/login", "account", "13900139000", "password", "654321").getString("status"));
	}

	@Test
	public void aWrongPhoneNumberAsksForNoCode() {
		ForgetActivity a = Robolectric.buildActivity(ForgetActivity.class).setup().get();
		// A 10-digit number. The toast is read right after the click with no wait, and smsCode
		// stays null, so no code was recorded for it.
		type(a, R.id.et_phonenumber, "2380013800");
		a.findViewById(R.id.bt_yanzheng).performClick();
		assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
		assertTrue(StubServer.smsCode("2380013800") == null);
	}
}
