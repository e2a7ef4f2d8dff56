/*
 * Checks the main driver screen and its tabs against the server. Each test logs in through
 * Server.login, then open builds MainInterfaceActivity and keeps its controller in screen, which
 * tearDown hands to Server.close. Work status, orders and balances are read back with Server.call.
 * Every wait goes through Server.waitUntil, so a click is followed by polling for a toast, a
 * visible view or a row count rather than by a fixed delay. Tests that walk several tabs call
 * Server.close(null) at the points where earlier answers must land first.
 */
package com.zenvedex.activity;

import static com.zenvedex.Server.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synetro.driver.R;
import com.zenvedex.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainInterfaceActivityTest {

	/**
	 * Controller of the screen opened by open; it stays null in a test that opens nothing, and
	 * tearDown passes it to Server.close either way.
	 */
	private ActivityController<MainInterfaceActivity> screen;

	@Before
	public void setUp() throws Exception {
		Server.fresh();
	}

	@After
	public void tearDown() throws Exception {
		Server.close(screen);
	}

	/**
	 * The login is stored before setup, so the activity is created with a driver already signed
	 * in; the live activity is returned.
	 */
	private MainInterfaceActivity open(String account, String password) throws Exception {
		Server.login(RuntimeEnvironment.getApplication(), account, password);
		screen = Robolectric.buildActivity(MainInterfaceActivity.class).setup();
		return screen.get();
	}

	/**
	 * Reads work_status from driverinfo; the tests expect "0" after going on duty and "4" after
	 * going off.
	 */
	private static String workStatus(String driverId) throws Exception {
		return Server.call("Servicepersonnel/driverinfo", "driver_id", driverId).getJSONObject("data").getString("work_status");
	}

	@Test
	public void theWorkTableGoesOnAndOffDuty() throws Exception {
		MainInterfaceActivity a = open("13800138000", "123456");
		// The same toggle goes on duty and then off duty; each click waits for its own toast
		// before the server state is read, so no assertion races the request.
		a.findViewById(R.id.tb_iswork).performClick();
		Server.waitUntil(() -> "开始上班！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", workStatus("1"));
		a.findViewById(R.id.tb_iswork).performClick();
		Server.waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("本次工作时间为"));
		assertEquals("4", workStatus("1"));
	}

	@Test
	public void myPageMadeVisibleBeforeItIsReadyLoadsOnceAdded() throws Exception {
		MainInterfaceActivity a = open("13800138000", "123456");
		com.zenvedex.fragment.Fragment_my my = new com.zenvedex.fragment.Fragment_my();
		my.setUserVisibleHint(true); // as a pager does before it adds its page
		// Idling the main looper runs anything the early visibility hint posted while the page is
		// still detached; commitNow then adds the page synchronously, and the wait shows it loads
		// once added.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		a.getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, my).commitNow();
		Server.waitUntil(() -> "13800138000 张师傅".equals(text(a, R.id.fragment_my_name)));
	}

	@Test
	public void theWorkTableShowsTheCurrentOrder() throws Exception {
		// Driver 1 grabs order 101 before the screen opens, so the first load already finds a
		// current order and shows the has-order block.
		Server.call("Corebusiness/orderGrab", "driver_id", "1", "order_id", "101");
		MainInterfaceActivity a = open("13800138000", "123456");
		Server.waitUntil(() -> a.findViewById(R.id.ll_hasorder).getVisibility() == View.VISIBLE);
		assertEquals("代驾1张订单", text(a, R.id.tv_timely_ordercount));
		assertEquals("0", text(a, R.id.tv_unpaidindent));
	}

	@Test
	public void anUnpaidOrderIsPromptedForPayment() throws Exception {
		MainInterfaceActivity a = open("13900139000", "654321");
		// Driver 2 (13900139000) has unpaid order 105; the prompt appears on its own after
		// loading, so the test waits for it to be showing instead of clicking anything.
		Server.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("未支付订单", ((TextView) prompt.findViewById(R.id.title)).getText().toString());
		prompt.findViewById(R.id.submit).performClick();
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderClearingActivity2.class.getName(), pay.getComponent().getClassName());
		assertEquals("105", pay.getStringExtra("order_id"));
		// The unpaid counter reads 1 for that one order; driver 1 in the current-order test reads
		// 0.
		assertEquals("1", text(a, R.id.tv_unpaidindent));
	}

	@Test
	public void theOtherTabsLoadTheirFirstData() throws Exception {
		String id = Server.phonedIn("1", "13700006666");
		Server.serve("1", id);
		MainInterfaceActivity a = open("13800138000", "123456");
		Server.close(null); // the work table's first answers arrive before the tab is left
		// Each tab fills the view with id pullToRefresh again, so the list is looked up anew after
		// every tab click instead of being reused.
		a.findViewById(R.id.rb_indent).performClick();
		ListView history = ((PullToRefreshListView) a.findViewById(R.id.pullToRefresh)).getRefreshableView();
		Server.waitUntil(() -> Server.rows(history) == 3);
		assertTrue(text(history.getAdapter().getView(history.getHeaderViewsCount(), null, history), R.id.tv_subcribe_time)
				.startsWith(Server.day(0, "yyyy-MM-dd")));
		// Item positions count list headers, so a click at getHeaderViewsCount() opens the first
		// real row.
		history.performItemClick(null, history.getHeaderViewsCount(), 0);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowActivity.class.getName(), page.getComponent().getClassName());
		// The phoned-in order comes first; its page shows its number and fare.
		String shown = Server.page(page.getStringExtra("showurl"));
		assertTrue(shown.contains(Server.order(id).getString("order_sn")) && shown.contains("费用：39.0元"));
		a.findViewById(R.id.rb_lootindent).performClick();
		ListView open = ((PullToRefreshListView) a.findViewById(R.id.pullToRefresh)).getRefreshableView();
		Server.waitUntil(() -> Server.rows(open) == 2);
		a.findViewById(R.id.rb_my).performClick();
		Server.waitUntil(() -> "13800138000 张师傅".equals(text(a, R.id.fragment_my_name)));
		// Car wash is a service this driver has not signed up for: the sign-up page opens.
		a.findViewById(R.id.fragment_my_cb_xc).performClick();
		Intent signUp = shadowOf(a).getNextStartedActivity();
		assertEquals(DriverSignUpActivity.class.getName(), signUp.getComponent().getClassName());
		a.findViewById(R.id.rb_evenmore).performClick();
		// entries and screens are paired by index: a new menu button needs its target class at the
		// same index in screens, or the loop compares against the wrong screen.
		int[] entries = { R.id.bt_changepassword, R.id.bt_drivertext, R.id.bt_chargingstandard, R.id.bt_invitefriend, R.id.bt_setting,
				R.id.bt_tousu, R.id.bt_help, R.id.bt_angel, R.id.bt_customer_priority_assign };
		Class<?>[] screens = { ChangePasswordActivity.class, ShowActivity.class, ChargingStandardsActivity.class, InviteFriendActivity.class,
				SettingsActivty.class, com.zenvedex.fragment.opinion.class, HelpActivity.class, AngelActivity.class,
				CustomerPriorityAssignListActivity.class };
		for (int i = 0; i < entries.length; i++) {
			a.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void anOrderAnotherDriverLetsGoReachesTheWorkTable() throws Exception {
		// Driver 1 is put on duty with iswork "0", the value these tests send for going on duty,
		// before the screen opens.
		Server.call("Servicepersonnel/onandoffwork", "driver_id", "1", "iswork", "0");
		MainInterfaceActivity a = open("13800138000", "123456");
		// A caller's order appointed to the other driver, who ignores it: it opens for grabbing.
		Server.call("Corebusiness/orderIgnore", "driver_id", "2", "order_id", Server.phonedIn("2", "13700006666"));
		// The queued push is handed over here, and the loot counter is asserted straight after
		// with no wait.
		Server.deliverPushes();
		assertEquals("1", text(a, R.id.tv_lootindent));
	}

	@Test
	public void goingOffDutyFromTheMoreTabLeavesTheApp() throws Exception {
		Server.call("Servicepersonnel/onandoffwork", "driver_id", "1", "iswork", "0");
		MainInterfaceActivity a = open("13800138000", "123456");
		Server.close(null);
		a.findViewById(R.id.rb_evenmore).performClick();
		a.findViewById(R.id.bt_exit).performClick();
		// bt_confirm belongs to the dialog the exit button raised, found as the latest dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
		// get(0) relies on the more tab's fragment being the first one the manager holds after the
		// tab switch.
		com.zenvedex.fragment.Fragment_evenmore more = (com.zenvedex.fragment.Fragment_evenmore) a.getSupportFragmentManager().getFragments().get(0);
		// timer is private to Fragment_evenmore, so it is read by reflection; the wait polls it
		// until the fragment has created it.
		java.lang.reflect.Field countdown = com.zenvedex.fragment.Fragment_evenmore.class.getDeclaredField("timer");
		countdown.setAccessible(true);
		// Once the server has the driver off duty, a one-second countdown ends the process.
		Server.waitUntil(() -> countdown.get(more) != null);
		((java.util.Timer) countdown.get(more)).cancel(); // stopped here: it would end the test run's JVM
		assertEquals("4", workStatus("1"));
	}
}
