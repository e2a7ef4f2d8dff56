/*
 * Robolectric tests that run the app's older screens against Server and check both what the
 * screens show and the order records Server returns. setUp resets Server and stores driver 1's
 * login before each test, and logIn can switch drivers partway through a test. Screens open
 * through open, the intent each one starts is read with next, and waits go through
 * Server.waitUntil because screen data arrives asynchronously. The helpers popup, bill and
 * phoneState cover popup buttons, a billed trip with a simulated GPS fix, and phone-state
 * broadcasts.
 */
package com.synetro.driver.activity;

import static com.zenvedex.Server.next;
import static com.zenvedex.Server.order;
import static com.zenvedex.Server.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.synetro.driver.R;
import com.synetro.driver.service.PhoneStatReceiverss;
import com.zenvedex.ScreenTest;
import com.zenvedex.Server;
import com.zenvedex.bean.UserBean;
import com.zenvedex.util.SharedPrefUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The older screens' order jobs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OldOrderJobsTest extends ScreenTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Server is reset before driver 1's record is read, because logIn builds the stored login
		// from that record.
		Server.fresh();
		app = RuntimeEnvironment.getApplication();
		logIn("1");
	}

	/** The login the older log-in screen keeps. */
	private void logIn(String driverId) throws Exception {
		// Builds a UserBean from the driver's record and stores it, so screens treat this driver
		// as logged in. The password and the fourth argument are fixed strings.
		JSONObject driver = Server.call("Servicepersonnel/driverinfo", "driver_id", driverId).getJSONObject("data");
		SharedPrefUtil.setLoginBean(app, new UserBean(driverId, driver.getString("account"), "123456", "30", driver.getString("driver_number"),
				driver.getString("work_status"), driver.getString("driver_name"), driver.getString("driver_rank"), driver.getString("money")));
	}

	private static View popup(int id) {
		// Searches only the most recently shown popup window, so call it right after the action
		// that opens the wanted popup.
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return window.getContentView().findViewById(id);
	}

	@Test
	public void theStatusTabOpensTheAcceptedOrderAndGoingOffDutySignsOut() throws Exception {
		// Accepting order 103 first gives driver 1 an accepted order for the status screen to
		// open.
		Server.call("Corebusiness/orderAccept", "driver_id", "1", "order_id", "103");
		open(Main1Activity.class, null); // the tab host the status screen switches; its tabs are opened one by one here
		Intent detail = next(open(HomeActivity.class, null));
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("103", detail.getStringExtra("order_id"));

		// Driver 2 replaces driver 1 and is set off work on the server, so the home screen loads a
		// driver who is not on an order.
		logIn("2");
		Server.call("Servicepersonnel/onandoffwork", "driver_id", "2", "iswork", "0");
		HomeActivity home = open(HomeActivity.class, null);
		// The status the screen loads twice marks the driver free; tapping off duty before both arrive is undone by them.
		Server.waitUntil(() -> ((TextView) home.findViewById(R.id.tvFree)).getCurrentTextColor() == 0xffffffff);
		Server.close(null);
		// Tapping work now signs out. The next screen is login with login_out 1, and driver 2's
		// work_status becomes 4 on the server.
		home.findViewById(R.id.llWork).performClick();
		Intent login = next(home);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("1", login.getStringExtra("login_out"));
		assertEquals("4", Server.call("Servicepersonnel/driverinfo", "driver_id", "2").getJSONObject("data").getString("work_status"));
	}

	@Test
	public void theNewOrderIsAcceptedAndTheArrivalReported() throws Exception {
		NewOrderActivity orders = open(NewOrderActivity.class, null);
		Server.waitUntil(() -> text(orders, R.id.tvName).contains("孙先生"));
		// The driver looks away and back while the countdown runs; the order shows again, then he accepts.
		int toasts = ShadowToast.shownToastCount();
		screen.pause().resume();
		Server.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		orders.findViewById(R.id.btnOrder).performClick();
		Intent detailIntent = next(orders);
		// Accepting moves order 103 to status 2.
		assertEquals("2", order("103").getString("status"));
		// The countdown was stopped: it never runs out (showing 0) to send the ignore.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		org.junit.Assert.assertNotEquals("0", text(orders, R.id.tvStartTime));

		OrderDetailActivity detail = open(OrderDetailActivity.class, detailIntent);
		Server.waitUntil(() -> text(detail, R.id.tvOrderSn).contains("DJ20260003"));
		assertTrue(text(detail, R.id.tvAppoTime).startsWith("预约时间：" + Server.day(120, "yyyy-MM-dd")));
		// btnOk opens a confirmation popup. Submitting it reports arrival, moves the order to
		// status 7 and opens billing with charging 1.
		detail.findViewById(R.id.btnOk).performClick();
		popup(R.id.btnSubmit).performClick();
		Intent charge = next(detail);
		assertEquals(ChargeActivity.class.getName(), charge.getComponent().getClassName());
		assertEquals("1", charge.getStringExtra("charging"));
		assertEquals("7", order("103").getString("status"));
	}

	@Test
	public void anOrderNotTakenInThirtySecondsIsLetGo() throws Exception {
		// A screen closed while its countdown runs lets nothing go.
		NewOrderActivity closed = open(NewOrderActivity.class, null);
		Server.waitUntil(() -> text(closed, R.id.tvName).contains("孙先生"));
		// The screen is closed mid-countdown. After 31 idle seconds order 103 must still be status
		// 1, untaken but not let go.
		Server.close(screen);
		// Cleared so later steps do not act on the closed screen.
		screen = null;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		Server.close(null);
		assertEquals("1", order("103").getString("status"));
		NewOrderActivity orders = open(NewOrderActivity.class, null);
		Server.waitUntil(() -> text(orders, R.id.tvName).contains("孙先生"));
		// With the screen left open, the countdown runs out. The order returns to status 0 with an
		// empty driver_id.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		Server.waitUntil(() -> "0".equals(order("103").getString("status")));
		assertEquals("", order("103").getString("driver_id"));
		// The next order, phoned in, has no address to show; the one after it shows its own.
		String phoned = Server.phonedIn("1", "13700007777");
		// Pause and resume make the screen load the newest order. The phoned-in order has no
		// departure place, so its address row is hidden.
		screen.pause().resume();
		Server.waitUntil(() -> text(orders, R.id.tvTel).contains("13700007777"));
		assertEquals(View.GONE, orders.findViewById(R.id.tvAddr).getVisibility());
		// Ignoring the phoned-in order makes way for the next one, which carries a departure place
		// and so shows the address row.
		Server.call("Corebusiness/orderIgnore", "driver_id", "1", "order_id", phoned);
		Server.call("Custom/callDriver", "driver_id", "1", "mobile", "13700008888", "member_id", "", "departure_place", "嘉兴市南湖区中山东路100号",
				"departure_x", "120.7605", "departure_y", "30.7530", "type", "2");
		screen.pause().resume();
		Server.waitUntil(() -> text(orders, R.id.tvTel).contains("13700008888"));
		assertEquals(View.VISIBLE, orders.findViewById(R.id.tvAddr).getVisibility());
	}

	@Test
	public void anAcceptedOrderIsCancelledFromItsDetail() throws Exception {
		Server.call("Corebusiness/orderAccept", "driver_id", "1", "order_id", "103");
		Intent intent = new Intent(app, OrderDetailActivity.class).putExtra("order_id", "103");
		OrderDetailActivity detail = open(OrderDetailActivity.class, intent);
		Server.waitUntil(() -> text(detail, R.id.tvOrderSn).contains("DJ20260003"));
		// Cancelling from the detail screen goes through a confirmation popup. Afterwards the main
		// screen is started and order 103 has status 5.
		detail.findViewById(R.id.btnOrderCancel).performClick();
		popup(R.id.btnDSubmit).performClick();
		assertEquals(Main1Activity.class.getName(), next(detail).getComponent().getClassName());
		assertEquals("5", order("103").getString("status"));
	}

	/** Opens billing for the customer's order, starts it where the driver stands, then reports a GPS fix km kilometres north. */
	private ChargeActivity bill(String id, String phone, double km) throws Exception {
		// Location permission and an enabled GPS provider let the billing screen receive the
		// simulated fix.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The stored position is where billing starts, and the fix below is measured from it.
		SharedPrefUtil.setLng(app, 120.7650f);
		SharedPrefUtil.setLat(app, 30.7480f);
		// Extra 0 carries the customer's phone, and the waiting time starts at zero.
		Intent intent = new Intent(app, ChargeActivity.class).putExtra("order_id", id).putExtra("charging", "1")
				.putExtra("0", phone).putExtra("driver_wait", "00:00:00");
		ChargeActivity charge = open(ChargeActivity.class, intent);
		charge.findViewById(R.id.btnStart).performClick();
		// Waits for both server status 3 and the visible end button, so the fix arrives after
		// billing has started.
		Server.waitUntil(() -> "3".equals(order(id).getString("status")) && charge.findViewById(R.id.btnOver).getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// One degree of latitude is about 111.2 km, so adding km / 111.2 degrees puts the fix km
		// kilometres north; 14 km adds about 0.1259 degrees.
		fix.setLatitude(30.7480 + km / 111.2);
		fix.setLongitude(120.7650);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
		return charge;
	}

	@Test
	public void billingRunsOnTheTrackAndTheTripIsSettledInCash() throws Exception {
		// The order is accepted and then arrived at, in that order, before billing starts.
		for (String path : new String[] { "Corebusiness/orderAccept", "Corebusiness/orderArrive" }) {
			Server.call(path, "driver_id", "1", "order_id", "103");
		}
		// 14 km on from the start: the start price covers 10, then 20 yuan for each 5 begun.
		ChargeActivity charge = bill("103", "13700004444", 14);
		// The 1 km trip in the next test costs 39, which is the start price. 14 km is 4 km beyond
		// 10, so one 5 km block has begun: 39 + 20 = 59.
		Server.waitUntil(() -> text(charge, R.id.tvSMoney).equals("59"));
		charge.findViewById(R.id.btnOver).performClick();
		// The customer's balance falls short of the fare, so the account is refused.
		popup(R.id.rbZhanghao).performClick();
		popup(R.id.btnChooseOk).performClick();
		assertEquals("这位客户账户余额不足，请选择现金支付", ShadowToast.getTextOfLatestToast());
		// The refused choice leaves billing open, so the end button is tapped again to choose
		// cash.
		charge.findViewById(R.id.btnOver).performClick();
		popup(R.id.rbXiangjin).performClick();
		popup(R.id.btnChooseOk).performClick();
		// In cash no SMS code is asked for.
		popup(R.id.btnSubmit).performClick();
		// A cash settlement gives status 4 and issettlement 1, and records the 59 fare as cash.
		Server.waitUntil(charge::isFinishing);
		assertEquals("4", order("103").getString("status"));
		assertEquals("1", order("103").getString("issettlement"));
		assertEquals(59.0, order("103").getDoubleValue("cash"), 0.001);
	}

	@Test
	public void aTripIsSettledFromTheCustomersAccountWithTheCodeTextedToThem() throws Exception {
		// orderGrab, rather than orderAccept, assigns order 101 to driver 1.
		for (String path : new String[] { "Corebusiness/orderGrab", "Corebusiness/orderArrive" }) {
			Server.call(path, "driver_id", "1", "order_id", "101");
		}
		ChargeActivity charge = bill("101", "13700001111", 1);
		// 1 km stays within the distance the start price covers, so the fare is the start price,
		// 39.
		Server.waitUntil(() -> text(charge, R.id.tvSMoney).equals("39"));
		charge.findViewById(R.id.btnOver).performClick();
		popup(R.id.rbZhanghao).performClick();
		popup(R.id.btnChooseOk).performClick();
		// A code is requested for the customer's phone, and the code StubServer issued for that
		// number is entered before submitting.
		popup(R.id.btnCode).performClick();
		Server.waitUntil(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) popup(R.id.etPwd)).setText(StubServer.smsCode("13700001111"));
		popup(R.id.btnSubmit).performClick();
		Server.waitUntil(charge::isFinishing);
		assertEquals("1", order("101").getString("issettlement"));
	}

	@Test
	public void theHistoryListsPastOrdersAndTheReportListReportsOne() throws Exception {
		OrderHistoryActivity history = open(OrderHistoryActivity.class, null);
		ListView list = history.findViewById(R.id.lvOrderHistory);
		// A header row comes first, the footer last.
		Server.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		// Row 0 is the header, so row 1 is the first past order.
		assertTrue(text(list.getAdapter().getView(1, null, list), R.id.tvTime).startsWith("预约时间：" + Server.day(50000, "yyyy-MM-dd")));

		ReportOrderActivity report = open(ReportOrderActivity.class, null);
		// btnNoOrder switches to orders not yet reported. The count drops from 2 to 1 after
		// reporting, so one row is fixed and one order can be reported.
		report.findViewById(R.id.btnNoOrder).performClick();
		ListView unreported = report.findViewById(R.id.lvNoOrder);
		Server.waitUntil(() -> unreported.getAdapter() != null && unreported.getAdapter().getCount() == 2);
		View row = unreported.getAdapter().getView(1, null, unreported);
		assertEquals("订单号：DJ20260003", ((TextView) row.findViewById(R.id.tvOrderSn)).getText().toString());
		assertTrue(text(row, R.id.tvTime).startsWith("预约时间：" + Server.day(120, "yyyy-MM-dd")));
		// Reporting asks for confirmation in an AlertDialog. Its positive button sends the report,
		// after which the row disappears and order 103 has declared 1.
		row.findViewById(R.id.btnReportOrder).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Server.waitUntil(() -> unreported.getAdapter().getCount() == 1);
		assertEquals("1", order("103").getString("declared"));
	}

	/** The phone's state as each broadcast reports it to a new receiver, the calling number on ringing. */
	private void phoneState(int state, String number) {
		// Sets the shadowed call state, hands a new receiver the broadcast directly, then runs
		// queued main-thread work, so each state is fully handled before the next.
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(state);
		new PhoneStatReceiverss().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number", number));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aCallFromACustomerBecomesAnOrderForTheDriverOnce() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // each lookup and order request answered before the next broadcast
		// A caller with no account is answered, then hangs up: one order, made on answering.
		phoneState(TelephonyManager.CALL_STATE_RINGING, "13700006666");
		phoneState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		phoneState(TelephonyManager.CALL_STATE_IDLE, null);
		// A member calls: the number is looked up as it rings, and no order is made for the call.
		phoneState(TelephonyManager.CALL_STATE_RINGING, "13700002222");
		phoneState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		phoneState(TelephonyManager.CALL_STATE_IDLE, null);
		// A single toast shows that the member's call made no order and the first caller's order
		// was made only once.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("已为来电客户下单", ShadowToast.getTextOfLatestToast());
		// Exactly one waiting order carries the first caller's number, so hanging up after
		// answering added no second order.
		assertEquals(1, Server.call("Servicepersonnel/driverWaitReceiveOrderList", "driver_id", "1").getJSONArray("data").stream()
				.filter(o -> "13700006666".equals(((JSONObject) o).getString("mobile")))
				.count());
	}

	@Test
	public void theDriverEntersAnOrderForTheCustomerBeforeHim() throws Exception {
		// Name, phone and a picked start place are filled in before the order is submitted.
		DriverSupplyActivity supply = open(DriverSupplyActivity.class, null);
		((EditText) supply.findViewById(R.id.etName)).setText("周先生");
		((EditText) supply.findViewById(R.id.etPhone)).setText("13700009999");
		supply.findViewById(R.id.btnLocation).performClick();
		// The picker is built by hand from the intent the supply screen started, and its result is
		// fed back through receiveResult, because Robolectric does not run that round trip itself.
		Intent pick = shadowOf(supply).getNextStartedActivity();
		ChooseStartActivity chooser = Robolectric.buildActivity(ChooseStartActivity.class, pick).setup().get();
		((EditText) chooser.findViewById(R.id.et_address)).setText("嘉兴火车站");
		chooser.findViewById(R.id.bt_confirm).performClick();
		shadowOf(supply).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		// Submitting creates an order that is already the driver's current order, with status 2
		// and the picked place as its departure.
		supply.findViewById(R.id.btnBudan).performClick();
		Server.waitUntil(supply::isFinishing);
		JSONObject order = Server.call("Servicepersonnel/driverCurrentOrder", "driver_id", "1").getJSONArray("data").stream()
				.map(o -> (JSONObject) o).filter(o -> "13700009999".equals(o.getString("mobile"))).findFirst().get();
		assertEquals("2", order.getString("status"));
		assertEquals("嘉兴火车站", order.getString("departure_place"));
	}
}
