/*
 * Drives the old app screens under Robolectric against StubServer: splash, log-in, tabs, map,
 * comments, driver detail, notices, feedback, help and the password screens. Server.fresh resets
 * the seed data before each test. Screens are opened through ScreenTest.open, which closes the
 * previous screen first. Answers from the server arrive on the main looper, so each check waits on
 * Server.waitUntil or Server.next rather than asserting at once. Server.call asks the server
 * directly to confirm what a screen changed. Tests that skip the log-in screen store the login
 * bean themselves through logInAs1.
 */
package com.synetro.driver.activity;

import static com.zenvedex.Server.next;
import static com.zenvedex.Server.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.synetro.driver.R;
import com.zenvedex.ScreenTest;
import com.zenvedex.Server;
import com.zenvedex.bean.UserBean;
import com.zenvedex.util.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The older version's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest extends ScreenTest {

	@Before
	public void setUp() throws Exception {
		// The password tests change the seeded passwords, so the reset is what lets every test log
		// in with 13800138000 / 123456.
		Server.fresh();
	}

	/**
	 * Only fills the fields and clicks; the answer comes back later, so callers wait on a toast or
	 * on next.
	 */
	private static void logIn(LoginActivity a, String account, String password) {
		((EditText) a.findViewById(R.id.etUsername)).setText(account);
		((EditText) a.findViewById(R.id.etPwd)).setText(password);
		a.findViewById(R.id.btnLogin).performClick();
	}

	@Test
	public void theSplashLeadsToLogInWhichRefusesAWrongPasswordOpensTheTabsAndLaterLogsInByItself() throws Exception {
		// The splash has no intent of its own; the log-in screen gets the intent the splash
		// starts, which next waits for.
		LogoActivity logo = open(LogoActivity.class, null);
		LoginActivity a = open(LoginActivity.class, next(logo));
		// A wrong password comes first: the server refuses it and the app's refusal appears only
		// as a toast, so the test polls for that text.
		logIn(a, "13800138000", "000000");
		Server.waitUntil(() -> "登录密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		logIn(a, "13800138000", "123456");
		// next blocks until the log-in screen starts something, which happens only after the
		// server accepts 123456.
		Intent tabs = next(a);
		assertEquals(Main1Activity.class.getName(), tabs.getComponent().getClassName());
		// The app stores the server's answer as the login bean; driver id "1" is the seeded driver
		// behind this account.
		assertEquals("1", SharedPrefUtil.getLoginBean(RuntimeEnvironment.getApplication()).getDriverId());
		open(Main1Activity.class, tabs);
		// Opened again with the login kept, the log-in screen logs in by itself.
		LoginActivity again = open(LoginActivity.class, null);
		// No fields are typed here: the kept login bean alone makes the screen start the tabs.
		assertEquals(Main1Activity.class.getName(), next(again).getComponent().getClassName());
		// The more tab's top-up row opens the app's recharge screen.
		MoreActivity more = open(MoreActivity.class, null);
		more.findViewById(R.id.llCharge).performClick();
		// The intent is read at once without waiting, so the click starts the recharge screen
		// synchronously.
		assertEquals(ChargeMoneyActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		assertEquals("一键呼叫", text(open(MileActivity.class, null), R.id.tvTitle));
	}

	/**
	 * Writes the seeded driver 1 straight into shared preferences, standing in for a successful
	 * log-in, so screens that read the logged-in driver open directly.
	 */
	private static void logInAs1() {
		SharedPrefUtil.setLoginBean(RuntimeEnvironment.getApplication(),
				new UserBean("1", "13800138000", "123456", "30", "A001", "0", "张师傅", "4.5", "500.00"));
	}

	@Test
	public void theMapListsDriversOnDutyAndOpensOnesCommentsAndIncome() throws Exception {
		logInAs1();
		// Changes driver 1's work state on the server through its on/off-work path, so the map's
		// driver list has this driver to show.
		Server.call("Servicepersonnel/onandoffwork", "driver_id", "1", "iswork", "0");
		// The phone already has a GPS fix: the map takes it once it is set up.
		android.app.Application app = RuntimeEnvironment.getApplication();
		// The permission, an enabled GPS provider and a simulated fix at 30.7480, 120.7650 are all
		// set before the map opens, so it can read the fix while it sets up.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		android.location.LocationManager manager = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.7480);
		fix.setLongitude(120.7650);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
		MainMapActivity map = open(MainMapActivity.class, null);
		// Running the main looper delivers the location to the map before its latitude is compared
		// within 1e-6.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(30.7480, map.locData.latitude, 1e-6);
		map.findViewById(R.id.btnLeft).performClick();
		ListView list = map.findViewById(R.id.lvMapList);
		Server.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2); // a header row, then the driver
		// Position 1 skips the header row at 0 and clicks the driver; the started intent carries
		// that driver's id.
		list.performItemClick(null, 1, 1);
		Intent comments = shadowOf(map).getNextStartedActivity();
		assertEquals("1", comments.getStringExtra("driver_id"));

		CommentActivity a = open(CommentActivity.class, comments);
		ListView rows = a.findViewById(R.id.lvComment);
		Server.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		// The comment tab shows the rating bar and keeps the money view hidden; the income tab
		// reverses this below.
		assertTrue(a.findViewById(R.id.ratingbar).isShown() && !a.findViewById(R.id.tvMoney).isShown());
		a.findViewById(R.id.btnIncome).performClick();
		// The income arrives from the server, so the test waits until the money view contains
		// "500".
		Server.waitUntil(() -> text(a, R.id.tvMoney).contains("500"));
		// The income tab shows the income alone.
		assertTrue(a.findViewById(R.id.tvMoney).isShown() && !a.findViewById(R.id.ratingbar).isShown() && !rows.isShown());
	}

	@Test
	public void theDriversOwnDetailIsShown() throws Exception {
		logInAs1();
		DriverDetailActivity a = open(DriverDetailActivity.class, null);
		// The name arrives from the server after the screen opens, so the test waits for it before
		// checking the phone.
		Server.waitUntil(() -> text(a, R.id.tvName).contains("张"));
		assertTrue(text(a, R.id.tvTel).contains("13800138000"));
	}

	@Test
	public void aNoticeOpensFromTheListAndFeedbackAndHelpReachTheServer() throws Exception {
		logInAs1();
		// Ten notices more than the two seeded: the list takes them ten at a time.
		java.lang.reflect.Field db = StubServer.class.getDeclaredField("db");
		db.setAccessible(true);
		com.alibaba.fastjson.JSONArray all = ((com.alibaba.fastjson.JSONObject) db.get(null)).getJSONArray("notices");
		// i runs 3 to 12, ten copies of the first notice. Each gets its own id and title, an
		// add_time one day plus i seconds before now in epoch seconds, and an empty read list.
		for (int i = 3; i <= 12; i++) {
			com.alibaba.fastjson.JSONObject notice = (com.alibaba.fastjson.JSONObject) all.getJSONObject(0).clone();
			notice.put("id", String.valueOf(i));
			notice.put("title", "通知" + i);
			notice.put("add_time", System.currentTimeMillis() / 1000 - 86400 - i);
			notice.put("read", new com.alibaba.fastjson.JSONArray());
			all.add(notice);
		}
		InformActivity notices = open(InformActivity.class, null);
		ListView list = notices.findViewById(R.id.lvInform);
		// Server.rows leaves out header and footer rows, so 10 is the first page of ten.
		Server.waitUntil(() -> Server.rows(list) == 10);
		// The row at position 1 must show the date of one hour before now in yyyy-MM-dd.
		assertTrue(text(list.getAdapter().getView(1, null, list), R.id.tvReleaseTime).startsWith(Server.day(3600, "yyyy-MM-dd")));
		// Scrolled to its end, the list loads the rest, each notice once.
		list.setSelection(list.getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The screen's scroll listener is called directly with SCROLL_STATE_IDLE, as at the end of
		// a real scroll, after the selection has moved to the last row.
		notices.loadListener.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Server.waitUntil(() -> Server.rows(list) == 12);
		// Positions 1 to 12 skip the header; twelve distinct titles show the second page added two
		// new notices and repeated none of the first ten.
		assertEquals(12, java.util.stream.IntStream.range(1, 13).mapToObj(i -> ((com.synetro.driver.bean.InformBean) list.getItemAtPosition(i)).getTitle())
				.distinct().count());
		list.performItemClick(null, 1, 1);
		InformDetailActivity detail = open(InformDetailActivity.class, shadowOf(notices).getNextStartedActivity());
		// The first notice of the server's own first page of type 1 is the one the click at
		// position 1 should open.
		String title = Server.call("Driver/getNotice", "type", "1", "first", "0", "pageSize", "10").getJSONArray("data").getJSONObject(0)
				.getString("title");
		assertTrue(text(detail, R.id.tv_Title).contains(title));

		FeedActivity feed = open(FeedActivity.class, null);
		((EditText) feed.findViewById(R.id.etContent)).setText("夜间单太少");
		feed.findViewById(R.id.btnRight).performClick();
		// The feedback screen finishes only after the server accepts the text, so finishing is
		// what the test waits for.
		Server.waitUntil(feed::isFinishing);
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());

		HelpActivity help = open(HelpActivity.class, null);
		// The help text comes from the server, so any non-empty content shows the answer arrived.
		Server.waitUntil(() -> !text(help, R.id.tvContent).isEmpty());
	}

	@Test
	public void thePasswordIsChangedAndAForgottenOneResetWithTheSmsCode() throws Exception {
		logInAs1();
		PwdUpdateActivity change = open(PwdUpdateActivity.class, null);
		((EditText) change.findViewById(R.id.etNewPwd)).setText("654321");
		((EditText) change.findViewById(R.id.etRepeatPwd)).setText("654321");
		// Without the current password the change is refused.
		change.findViewById(R.id.btnSubmit).performClick();
		// The original password field is left empty; after the refusal, checklogin still accepts
		// 123456, so nothing changed on the server.
		Server.waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", Server.call("Driver/checklogin", "account", "13800138000", "password", "123456").getString("status"));
		((EditText) change.findViewById(R.id.etOriginalPwd)).setText("123456");
		change.findViewById(R.id.btnSubmit).performClick();
		// With the correct original password the change goes through and the screen sends the
		// driver back to log-in.
		assertEquals(LoginActivity.class.getName(), next(change).getComponent().getClassName());
		assertEquals("1", Server.call("Driver/checklogin", "account", "13800138000", "password", "654321").getString("status"));

		ForgetPwdActivity forget = open(ForgetPwdActivity.class, null);
		((EditText) forget.findViewById(R.id.tel)).setText("13800138000");
		forget.findViewById(R.id.btn_checkcode).performClick();
		Server.waitUntil(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) forget.findViewById(R.id.et_checkcode)).setText(StubServer.smsCode("13800138000"));
		((EditText) forget.findViewById(R.id.pwd)).setText("888888");
		((EditText) forget.findViewById(R.id.pwd2)).setText("888888");
		forget.findViewById(R.id.btn_ok).performClick();
		// The reset screen finishes on success; checklogin then accepts 888888 as the new
		// password.
		Server.waitUntil(forget::isFinishing);
		assertEquals("1", Server.call("Driver/checklogin", "account", "13800138000", "password", "888888").getString("status"));
	}
}
