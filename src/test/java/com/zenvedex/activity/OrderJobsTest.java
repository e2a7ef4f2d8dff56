/*
 * Runs the driver app's order screens under Robolectric against the Server helper, with one
 * scenario per test. Each test opens a screen through open, acts on its views, then checks what
 * the screen started or finished and what Server now reports for the order. setUp calls
 * Server.fresh and logs in with the default account before every test, and tearDown closes the
 * controller last stored in screen. Checks on content a screen loads wait through Server.waitUntil
 * instead of asserting straight after setup.
 */
package com.zenvedex.activity;

import static com.zenvedex.Server.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

/** The driver's work on orders: receive, grab, create, cancel, the unpaid list, exception reports and declarations. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	/**
	 * Controller of the screen opened last. open overwrites it, so a test that opens a second
	 * screen closes the first itself, as aCompletedOrderIsDeclared does.
	 */
	private ActivityController<? extends Activity> screen;

	/**
	 * Runs before every test: Server.fresh first, then the default login, which
	 * aCompletedOrderIsDeclared replaces with a second account.
	 */
	@Before
	public void setUp() throws Exception {
		Server.fresh();
		Server.login(RuntimeEnvironment.getApplication(), "13800138000", "123456");
	}

	@After
	public void tearDown() throws Exception {
		Server.close(screen);
	}

	/**
	 * Builds the activity with the given intent (null for none) and runs setup, which takes it
	 * through its start-up lifecycle. It stores the controller in screen, so tearDown and the
	 * tests' pause/resume calls reach it.
	 */
	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		screen = controller;
		return controller.get();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so a second call gives the next one.
	 * No started activity or a null component ends in a NullPointerException.
	 */
	private static String started(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Receiving order 103 must finish the screen, start the service screen with order_id 103, and
	 * leave 103 at status 2 on the server.
	 */
	@Test
	public void aNewOrderIsAccepted() throws Exception {
		NewIndentActivity a = open(NewIndentActivity.class, null);
		// Waiting for the start address ties the click to a screen whose order has loaded.
		Server.waitUntil(() -> "嘉兴市南湖区万达广场".equals(((TextView) a.findViewById(R.id.txt_startaddress)).getText().toString()));
		a.findViewById(R.id.v_receiveindent).performClick();
		Server.waitUntil(a::isFinishing);
		Intent serve = shadowOf(a).getNextStartedActivity();
		assertEquals(Execution_Service_Process.class.getName(), serve.getComponent().getClassName());
		assertEquals("103", serve.getStringExtra("order_id"));
		assertEquals("2", Server.order("103").getString("status"));
	}

	/**
	 * Driver 2 grabs order 102 through Server after the list has loaded, so its row still shows.
	 * Tapping that row must give the lost-grab toast, while tapping the first row wins, finishes
	 * the screen and leaves 101 at status 2.
	 */
	@Test
	public void anOrderIsGrabbedOnceOnly() throws Exception {
		Grab_Single a = open(Grab_Single.class, null);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.pullToRefresh)).getRefreshableView();
		Server.waitUntil(() -> rows(list) == 2);
		// getHeaderViewsCount skips the pull-to-refresh header, so this is the first order row.
		// Its time must begin with the day Server.day gives for 300.
		assertTrue(Server.text(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), R.id.tv_time).startsWith(Server.day(300, "yyyy-MM-dd")));
		Server.call("Corebusiness/orderGrab", "driver_id", "2", "order_id", "102");
		// The list is not reloaded after driver 2's grab, so the adapter still builds a row for
		// 102 to tap.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		row.findViewById(R.id.btn_grab).performClick();
		Server.waitUntil(() -> "手慢了，订单已被抢走".equals(ShadowToast.getTextOfLatestToast()));
		row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		row.findViewById(R.id.btn_grab).performClick();
		Server.waitUntil(a::isFinishing);
		assertEquals("恭喜您，抢单成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("2", Server.order("101").getString("status"));
	}

	/**
	 * Both listed orders go to driver 2 after loading. Only a reload triggered by pause then
	 * resume can bring the list to zero rows.
	 */
	@Test
	public void theGrabListEmptiesOnceTheOpenOrdersAreTaken() throws Exception {
		Grab_Single a = open(Grab_Single.class, null);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.pullToRefresh)).getRefreshableView();
		Server.waitUntil(() -> rows(list) == 2);
		Server.call("Corebusiness/orderGrab", "driver_id", "2", "order_id", "101");
		Server.call("Corebusiness/orderGrab", "driver_id", "2", "order_id", "102");
		screen.pause().resume();
		Server.waitUntil(() -> rows(list) == 0);
	}

	/**
	 * Driver 1 accepts 103 before the cancel screen opens for it. The test picks the second of
	 * three reasons, adds a note and submits. The order must end at status 5 and the screen must
	 * return result code 102.
	 */
	@Test
	public void anOrderIsCancelledWithAReason() throws Exception {
		Server.call("Corebusiness/orderAccept", "driver_id", "1", "order_id", "103");
		CancelIndentActivity a = open(CancelIndentActivity.class, new Intent().putExtra("order_id", "103")
				.putExtra("order_sn", "DJ20260003").putExtra("servicetype", "1"));
		ListView reasons = (ListView) a.findViewById(R.id.cancel_indent_listview);
		Server.waitUntil(() -> rows(reasons) == 3);
		// This list is a plain ListView with no header, so index 1 is the second reason.
		reasons.getAdapter().getView(1, null, reasons).findViewById(R.id.cancel_indent_layout).performClick();
		((EditText) a.findViewById(R.id.cancel_indent_content)).setText("电话无人接听");
		a.findViewById(R.id.bt_cancelindent).performClick();
		Server.waitUntil(a::isFinishing);
		assertEquals("5", Server.order("103").getString("status"));
		assertEquals(102, shadowOf(a).getResultCode());
	}

	/**
	 * Server.phonedIn returns the id of a new order for driver 1, which Server.serve then takes
	 * on. That order must be the only unpaid row, dated today (offset 0), with a visible pay
	 * button that starts OrderClearingActivity2 for that id.
	 */
	@Test
	public void theUnpaidOrdersLeadToSettlement() throws Exception {
		String id = Server.phonedIn("1", "13700006666");
		Server.serve("1", id);
		UnpaidOrderListActivity a = open(UnpaidOrderListActivity.class, null);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.pullToRefresh)).getRefreshableView();
		Server.waitUntil(() -> rows(list) == 1);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertTrue(Server.text(row, R.id.tv_subcribe_time).startsWith(Server.day(0, "yyyy-MM-dd")));
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_pay).getVisibility());
		row.findViewById(R.id.btn_pay).performClick();
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderClearingActivity2.class.getName(), pay.getComponent().getClassName());
		assertEquals(id, pay.getStringExtra("order_id"));
		// Once it is paid, the list the screen reloads on coming back is empty, and so is the screen.
		Server.call("Corebusiness/orderClearing", "driver_id", "1", "order_ids", id, "cash", "59");
		// pause then resume brings the screen back to the foreground, which is when it reloads.
		screen.pause().resume();
		Server.waitUntil(() -> rows(list) == 0);
	}

	/**
	 * An actual pay of 40 against the pay_fee extra of 58 gives a compensation of 58 - 40 = 18,
	 * shown as 18.0. After the report is confirmed, the screen shows the success toast and
	 * finishes, and order 104 has a non-empty order_errortype.
	 */
	@Test
	public void anExceptionIsReportedWithItsCompensation() throws Exception {
		ExceptionReportActivity a = open(ExceptionReportActivity.class, new Intent().putExtra("order_id", "104")
				.putExtra("pay_fee", "58").putExtra("status", "已完成").putExtra("parentorder_id", "104"));
		((EditText) a.findViewById(R.id.actualpay)).setText("40");
		// The screen computes this field from the two amounts, so the test waits for the value
		// instead of reading it at once.
		Server.waitUntil(() -> "18.0".equals(((EditText) a.findViewById(R.id.compensationfee)).getText().toString()));
		((EditText) a.findViewById(R.id.remarks)).setText("客户少付");
		a.findViewById(R.id.bt_confirmadd).performClick();
		Server.waitUntil(a::isFinishing);
		assertEquals("上报成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(Server.call("Corebusiness/getOrderInfo", "order_id", "104").getJSONObject("data").getString("order_errortype").length() > 0);
	}

	@Test
	public void aCompletedOrderIsDeclared() throws Exception {
		// The second account's single undeclared order is 105, dated on the day Server.day gives
		// for 7200.
		Server.login(RuntimeEnvironment.getApplication(), "13900139000", "654321");
		NoDeclarationIndentActivity list = open(NoDeclarationIndentActivity.class, null);
		ListView orders = ((PullToRefreshListView) list.findViewById(R.id.pullToRefresh1)).getRefreshableView();
		Server.waitUntil(() -> rows(orders) == 1);
		assertTrue(Server.text(orders.getAdapter().getView(orders.getHeaderViewsCount(), null, orders), R.id.tv_subcribe_time)
				.startsWith(Server.day(7200, "yyyy-MM-dd")));
		// Positions passed to performItemClick count the header, hence the offset; the view may be
		// null here.
		orders.performItemClick(null, orders.getHeaderViewsCount(), 0);
		Intent declare = shadowOf(list).getNextStartedActivity();
		assertEquals("105", declare.getStringExtra("order_id"));
		// Closes the list's controller before open replaces screen, since tearDown closes only the
		// last one.
		Server.close(screen);
		NoIndentActivity a = open(NoIndentActivity.class, declare);
		// The form takes the customer's stored details once they arrive.
		Server.waitUntil(() -> "奥迪A6".equals(((EditText) a.findViewById(R.id.et_car)).getText().toString()));
		((EditText) a.findViewById(R.id.et_carid)).setText("浙F12345");
		// The confirm button only opens a dialog; the declaration is sent from that dialog's own
		// confirm.
		a.findViewById(R.id.bt_confirm2).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
		Server.waitUntil(a::isFinishing);
		// Order 105 must be marked declared, and the typed plate must be stored on member 502's
		// record, the first entry of its data array.
		assertEquals("1", Server.call("Corebusiness/getOrderInfo", "order_id", "105").getJSONObject("data").getString("declared"));
		assertEquals("浙F12345", Server.call("Customer/getCustomerInfo", "member_id", "502").getJSONArray("data").getJSONObject(0).getString("carno"));
	}

	/**
	 * The location saved before the screen opens becomes the new order's departure place. After
	 * confirming a customer number, the service screen must start for an order with that mobile,
	 * that address, status 2 and driver 1.
	 */
	@Test
	public void aWalkInOrderIsCreatedForTheDriver() throws Exception {
		// Where the location service last placed the driver.
		com.zenvedex.bean.LocInfo here = new com.zenvedex.bean.LocInfo();
		here.lon = "120.7605";
		here.lat = "30.7530";
		here.addr = "嘉兴市南湖区中山东路100号";
		com.zenvedex.util.SharedPrefUtil.setLocInfo(RuntimeEnvironment.getApplication(), here);
		AddIndentActivity a = open(AddIndentActivity.class, null);
		// creating_order turns to 1 after the screen opens, so this wait keeps the tap behind the
		// screen's start-up request.
		Server.waitUntil(() -> "1".equals(Server.call("Servicepersonnel/driverinfo", "driver_id", "1").getJSONObject("data").getString("creating_order")));
		((EditText) a.findViewById(R.id.et_customerphonenumber)).setText("13700005555");
		a.findViewById(R.id.bt_confirmadd).performClick();
		Server.waitUntil(a::isFinishing);
		Intent serve = shadowOf(a).getNextStartedActivity();
		assertEquals(Execution_Service_Process.class.getName(), serve.getComponent().getClassName());
		com.alibaba.fastjson.JSONObject order = Server.call("Corebusiness/getOrderInfo", "order_id", serve.getStringExtra("order_id")).getJSONObject("data");
		assertEquals("13700005555", order.getString("mobile"));
		assertEquals("嘉兴市南湖区中山东路100号", order.getString("departure_place"));
		assertEquals("2", order.getString("status"));
		assertEquals("1", order.getString("driver_id"));
	}
}
