/*
 * Opens screens that the main flow never starts, each built from its own Intent or from the Intent
 * the previous screen started, and drives older trip, billing, settlement, feedback and map flows
 * against the server. setUp runs Server.fresh and logs in driver 1, and driver 2's tests log in
 * again. billFor takes a trip to billing: it grants location permission, enables GPS, stores the
 * start point, starts the trip and then simulates a fix a given distance north. Results are read
 * back through Server.order and Server.call, and dialogs are confirmed through confirm. Gallery is
 * a content provider, registered by one test, that answers the image picker with a file path.
 */
package com.zenvedex.activity;

import static com.zenvedex.Server.next;
import static com.zenvedex.Server.order;
import static com.zenvedex.Server.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.synetro.driver.R;
import com.zenvedex.ScreenTest;
import com.zenvedex.Server;
import com.zenvedex.util.SharedPrefUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Screens of the main version that nothing in its main flow starts, each started by its Intent. */
@RunWith(RobolectricTestRunner.class)
public class OlderFlowsTest extends ScreenTest {
	/**
	 * The Robolectric application, set in setUp and used for preferences, system services and
	 * Intents.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		Server.fresh();
		app = RuntimeEnvironment.getApplication();
		Server.login(app, "13800138000", "123456");
	}

	/**
	 * Clicks bt_confirm on the most recent dialog; callers use it straight after the click that
	 * raises that dialog.
	 */
	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
	}

	/** Starts billing the order where the driver stands, then reports a GPS fix km kilometres north. */
	private void billFor(Activity trip, String id, double km) throws Exception {
		// Location permission and an enabled GPS provider are set up before the start button is
		// clicked.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The start point is stored as floats, and the later fix moves only the latitude away from
		// it.
		SharedPrefUtil.setLng(app, 120.7650f);
		SharedPrefUtil.setLat(app, 30.7480f);
		trip.findViewById(R.id.bt_start).performClick();
		// Billing waits for the server to show the order at status "3" after the start.
		Server.waitUntil(() -> "3".equals(order(id).getString("status")));
		// Three seconds of main-looper time pass between the start and the simulated fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// One degree of latitude is about 111.2 km, so km / 111.2 degrees puts the fix km north;
		// for 14 km that is about 0.1259 degrees.
		fix.setLatitude(30.7480 + km / 111.2);
		fix.setLongitude(120.7650);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
	}

	@Test
	public void theOlderTripArrivesBillsOnTheTrackAndIsSettledInCash() throws Exception {
		// Driver 1 accepts order 103 on the server before the older indent screen opens.
		Server.call("Corebusiness/orderAccept", "driver_id", "1", "order_id", "103");
		MainIndentActivity indent = open(MainIndentActivity.class, null);
		Server.waitUntil(() -> text(indent, R.id.tv_indentnumber).contains("DJ20260003"));
		// The crew of the current order: the driver alone.
		android.widget.ListView crew = ((com.handmark.pulltorefresh.library.PullToRefreshListView) indent.findViewById(R.id.pullToRefresh)).getRefreshableView();
		Server.waitUntil(() -> Server.rows(crew) == 1);
		// Arrive plus confirm must start StartDriverActivity and move the order to status "7".
		indent.findViewById(R.id.bt_arrive).performClick();
		confirm();
		Intent start = next(indent);
		assertEquals(StartDriverActivity.class.getName(), start.getComponent().getClassName());
		assertEquals("7", order("103").getString("status"));

		StartDriverActivity trip = open(StartDriverActivity.class, start);
		// The customer is late: the driver runs the wait clock, then stops it.
		trip.findViewById(R.id.bt_waiting1).performClick();
		// A real sleep rather than looper time, so the wait clock saved under time in the "time"
		// preferences reads above 00:00:00.
		Thread.sleep(2500);
		trip.findViewById(R.id.bt_cancelwaiting1).performClick();
		// The HH:MM:SS strings have a fixed width, so compareTo orders them as durations.
		assertTrue(app.getSharedPreferences("time", Context.MODE_PRIVATE).getString("time", "").compareTo("00:00:00") > 0);
		// bt_cancel must start CancelIndentActivity, while the trip screen stays in use for
		// billing.
		trip.findViewById(R.id.bt_cancel).performClick();
		assertEquals(CancelIndentActivity.class.getName(), next(trip).getComponent().getClassName());
		// 14 km on from the start: the start price covers 10, then 20 yuan for each 5 begun.
		billFor(trip, "103", 14);
		// For 14 km, the 39 start price covers 10 km and the 4 km begun beyond that count as one 5
		// km block at 20, so 39 + 20 = 59.
		Server.waitUntil(() -> text(trip, R.id.tv_money2).equals("59"));
		trip.findViewById(R.id.bt_pay).performClick();
		Intent payIntent = next(trip);
		assertEquals(PayActivity.class.getName(), payIntent.getComponent().getClassName());

		PayActivity pay = open(PayActivity.class, payIntent);
		// The customer tries Alipay first: no trade yet, so the scanner opens; the scanned code doesn't pay.
		((CheckBox) pay.findViewById(R.id.cb_zhifubao)).setChecked(true);
		pay.findViewById(R.id.bt_pay).performClick();
		confirm();
		// The scan result goes back through receiveResult on the Intent the pay screen started.
		shadowOf(pay).receiveResult(next(pay), Activity.RESULT_OK, new Intent().putExtra("result", "286543210987654321"));
		Server.waitUntil(() -> "支付宝支付未完成，客户未付款".equals(ShadowToast.getTextOfLatestToast()));
		((CheckBox) pay.findViewById(R.id.cb_zhifubao)).setChecked(false);
		((CheckBox) pay.findViewById(R.id.cb_money)).setChecked(true);
		// Once switched to cash, the same button and confirm settle the order, and the cash must
		// equal the 59 billed.
		pay.findViewById(R.id.bt_pay).performClick();
		confirm();
		Server.waitUntil(() -> "1".equals(order("103").getString("issettlement")));
		assertEquals("4", order("103").getString("status"));
		assertEquals(59.0, order("103").getDoubleValue("cash"), 0.001);
	}

	@Test
	public void aDeliveryOrderShowsItsRecipientAndArrives() throws Exception {
		// A delivery order (servicetype "2") is created with its recipient fields, and its id is
		// the first entry of data.
		String id = Server.call("Corebusiness/orderCreate", "servicetype", "2", "mobile", "13700008888", "customerphone", "13700008888",
				"consignee", "钱先生", "consigneename", "钱先生", "consigneephone", "13700003333", "departure_place", "嘉兴市秀洲区洪兴西路1号",
				"arrive_place", "嘉兴市南湖区南湖大道2号", "servicecontent", "文件一份").getJSONArray("data").getString(0);
		// The order is assigned to driver 2, and the app logs in as driver 2 so that the delivery
		// screen shows this order.
		Server.call("Corebusiness/orderAssign", "driver_id", "2", "order_id", id);
		Server.login(app, "13900139000", "654321");
		com.zenvedex.activity.fastdelivery.MainIndentKSActivity indent = open(com.zenvedex.activity.fastdelivery.MainIndentKSActivity.class, null);
		Server.waitUntil(() -> text(indent, R.id.tv_name).equals("客户姓名：钱先生"));
		assertEquals("结算地址：嘉兴市南湖区南湖大道2号", text(indent, R.id.tv_jiesuanaddress));
		assertEquals("服务内容：文件一份", text(indent, R.id.tv_dingdanneirong));
		indent.findViewById(R.id.bt_arrive).performClick();
		confirm();
		assertEquals(StartDriverActivity.class.getName(), next(indent).getComponent().getClassName());
		assertEquals("7", order(id).getString("status"));
	}

	@Test
	public void theTripWithFeesIsSettledFromTheBalanceAndInCash() throws Exception {
		// Order 103 is accepted and arrived directly on the server, so the trip screen opens at
		// that stage.
		for (String path : new String[] { "Corebusiness/orderAccept", "Corebusiness/orderArrive" }) {
			Server.call(path, "driver_id", "1", "order_id", "103");
		}
		// StartDrivingActivity gets the order id from the "time" preferences under Indent_id,
		// while the Intent carries only driver_wait.
		app.getSharedPreferences("time", Context.MODE_PRIVATE).edit().putString("Indent_id", "103").commit();
		StartDrivingActivity trip = open(StartDrivingActivity.class, new Intent(app, StartDrivingActivity.class).putExtra("driver_wait", "00:00:00"));
		// One kilometre stays within the start price, so the fee shown is 39.
		billFor(trip, "103", 1);
		Server.waitUntil(() -> text(trip, R.id.tv_pay_fee).equals("39"));
		((EditText) trip.findViewById(R.id.et_parkingfee)).setText("5");
		// The customer's 20 on account goes towards the 44 due; the 24 left is settled in cash on the next screen.
		trip.findViewById(R.id.cb_vip).performClick();
		trip.findViewById(R.id.bt_pay).performClick();
		Intent settle = next(trip);
		assertEquals(SettlementActivity.class.getName(), settle.getComponent().getClassName());
		SettlementActivity settlement = open(SettlementActivity.class, settle);
		((CheckBox) settlement.findViewById(R.id.cb_money)).setChecked(true);
		settlement.findViewById(R.id.bt_pay).performClick();
		confirm();
		Server.waitUntil(() -> "1".equals(order("103").getString("issettlement")));
		// allpay is the whole 44, 39 fare plus 5 parking, and cash is the 24 left after the 20 on
		// account, which leaves customer 503 at 0.00.
		assertEquals(24.0, order("103").getDoubleValue("cash"), 0.001);
		assertEquals(44.0, order("103").getDoubleValue("allpay"), 0.001);
		assertEquals("0.00", Server.call("Customer/getCustomerInfo", "member_id", "503").getJSONArray("data").getJSONObject(0).getString("money"));
	}

	@Test
	public void aTripIsSettledFromTheCustomersAccountWithTheCodeTextedToThem() throws Exception {
		// Order 101 is grabbed and arrived directly on the server before its trip screen opens.
		for (String path : new String[] { "Corebusiness/orderGrab", "Corebusiness/orderArrive" }) {
			Server.call(path, "driver_id", "1", "order_id", "101");
		}
		app.getSharedPreferences("time", Context.MODE_PRIVATE).edit().putString("Indent_id", "101").commit();
		StartDrivingActivity trip = open(StartDrivingActivity.class, new Intent(app, StartDrivingActivity.class).putExtra("driver_wait", "00:00:00"));
		billFor(trip, "101", 1);
		Server.waitUntil(() -> text(trip, R.id.tv_pay_fee).equals("39"));
		trip.findViewById(R.id.bt_pay).performClick();
		SettlementActivity settlement = open(SettlementActivity.class, next(trip));
		((CheckBox) settlement.findViewById(R.id.cb_vip)).setChecked(true);
		settlement.findViewById(R.id.bt_pay).performClick();
		// The code entry appears in a popup window, not a dialog, so it is found as the
		// application's latest popup.
		android.view.View codeDialog = shadowOf(app).getLatestPopupWindow().getContentView();
		codeDialog.findViewById(R.id.btnCode).performClick();
		Server.waitUntil(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) codeDialog.findViewById(R.id.etPwd)).setText(stubserver.StubServer.smsCode("13700001111"));
		// The code typed in is what StubServer.smsCode reports as sent to the customer's phone,
		// 13700001111.
		codeDialog.findViewById(R.id.btnSubmit).performClick();
		Server.waitUntil(() -> "1".equals(order("101").getString("issettlement")));
	}

	@Test
	public void theOlderBalanceScreenAsksTheDueAndAScannedWeChatPaymentStaysUnpaid() throws Exception {
		Server.login(app, "13900139000", "654321");
		Intent intent = new Intent(app, OrderBalanceActivity.class).putExtra("servicetype", "1").putExtra("order_id", "105")
				.putExtra("customer_id", "502");
		OrderBalanceActivity balance = open(OrderBalanceActivity.class, intent);
		// The pay button begins with the amount due, 79 for order 105.
		Server.waitUntil(() -> text(balance, R.id.btn_pay).startsWith("确认支付79"));
		Server.close(null); // the order and the customer load too
		balance.findViewById(R.id.ll_wx).performClick();
		balance.findViewById(R.id.btn_pay).performClick();
		Intent scan = next(balance);
		shadowOf(balance).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "134567890123456789"));
		Server.waitUntil(() -> "微信支付未完成，客户未付款".equals(ShadowToast.getTextOfLatestToast()));
		// The scanned code paid nothing, so issettlement stays "0".
		assertEquals("0", order("105").getString("issettlement"));
	}

	/** The gallery's answer for the picked image: its file. */
	public static class Gallery extends android.content.ContentProvider {
		/**
		 * Static so the test can set it without reaching the provider instance that
		 * setupContentProvider creates; it is set before the picker result is delivered.
		 */
		static String path;

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] columns, String where, String[] args, String order) {
			// A single row holding only path answers the query, whatever Uri is asked for.
			android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded.
			return true;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return "image/png";
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	@Test
	public void feedbackIsSentFromBothScreensAndListedWithItsDetail() throws Exception {
		FeedbackReportActivity report = open(FeedbackReportActivity.class, null);
		android.widget.GridView options = report.findViewById(R.id.gridview);
		// Three feedback options must load before the report is typed.
		Server.waitUntil(() -> options.getAdapter() != null && options.getAdapter().getCount() == 3);
		((EditText) report.findViewById(R.id.tv_content)).setText("希望夜间多派单");
		report.findViewById(R.id.tv_report).performClick();
		// Sending the report finishes its screen.
		Server.waitUntil(report::isFinishing);

		com.zenvedex.fragment.opinionxie opinion = open(com.zenvedex.fragment.opinionxie.class,
				new Intent(app, com.zenvedex.fragment.opinionxie.class).putExtra("driver_id", "1"));
		// A photo chosen from the gallery: the picker hands back a content Uri the gallery resolves to the file.
		java.io.File photo = new java.io.File(app.getCacheDir(), "screen.png");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		// Registered under gallery.test, the authority of the content Uri handed back as the
		// picker's result.
		Robolectric.setupContentProvider(Gallery.class, "gallery.test");
		Gallery.path = photo.getPath();
		((android.widget.GridView) opinion.findViewById(R.id.gdv_photo)).performItemClick(null, 0, 0);
		// Clicking grid item 0 starts the picker, and the Uri it returns is the one the screen
		// resolves to the photo through Gallery.
		shadowOf(opinion).receiveResult(next(opinion), Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://gallery.test/images/1")));
		((EditText) opinion.findViewById(R.id.edt_content)).setText("结算页面字太小了");
		opinion.findViewById(R.id.tv_submit).performClick();
		Server.waitUntil(opinion::isFinishing);
		// Reads the second item of driver 1's type "2" feedback, whose complain_img path must
		// start with upload/feedback_.
		String image = Server.call("Corebusiness/getFeedBack", "type", "2", "driver_id", "1").getJSONArray("data").getJSONObject(1)
				.getString("complain_img");
		assertTrue(image.startsWith("upload/feedback_"));
		// What is uploaded is the compressed JPEG alone, ending in its end-of-image marker.
		byte[] uploaded = new java.net.URL(com.zenvedex.helper.ZenveDexHelper.IMAGE_URL + image).openStream().readAllBytes();
		// The last two bytes are combined low byte first, so the JPEG end marker FF D9 yields
		// 0xd9ff.
		assertEquals(0xd9ff, (uploaded[uploaded.length - 2] & 0xff) | (uploaded[uploaded.length - 1] & 0xff) << 8);

		FeedbackActivity list = open(FeedbackActivity.class, null);
		android.widget.ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.pullToRefresh))
				.getRefreshableView();
		Server.waitUntil(() -> Server.rows(rows) == 2);
		assertTrue(text(rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows), R.id.tv_add_time).startsWith(Server.day(0, "yyyy-MM-dd")));
		// Pulling up loads the next page, empty here, after the rows shown.
		java.lang.reflect.Field pulled = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		pulled.setAccessible(true);
		android.widget.ListAdapter shown = rows.getAdapter();
		((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<?>) pulled.get(list.findViewById(R.id.pullToRefresh)))
				.onPullUpToRefresh(list.findViewById(R.id.pullToRefresh)); // what releasing a pull at the list's end calls
		// A new adapter marks the page load as done, and a row count still at 2 shows that the
		// extra page was empty.
		Server.waitUntil(() -> rows.getAdapter() != shown);
		assertEquals(2, Server.rows(rows));
		list.findViewById(R.id.tv_edit).performClick();
		assertEquals(FeedbackReportActivity.class.getName(), next(list).getComponent().getClassName());
		// Clicking the first real row starts FeedbackInfoActivity with that feedback's content and
		// time.
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		FeedbackInfoActivity info = open(FeedbackInfoActivity.class, next(list));
		assertEquals("希望夜间多派单", text(info, R.id.tv_content));
		assertTrue(text(info, R.id.tv_add_time).startsWith(Server.day(0, "yyyy-MM-dd")));
	}

	@Test
	public void theOlderFeeScreenShowsTheStandard() throws Exception {
		ChargingStandardActivity fees = open(ChargingStandardActivity.class, null);
		Server.waitUntil(() -> !text(fees, R.id.charging_standard_content).isEmpty());
		// The screen must show exactly the content getprice_list returns.
		assertEquals(Server.call("Servicepersonnel/getprice_list").getString("content"), text(fees, R.id.charging_standard_content));
	}

	@Test
	public void theCustomersBillLeadsToAppPaymentWhichStaysUnpaidAndASettledBillShowsTheShift() throws Exception {
		Server.login(app, "13900139000", "654321");
		Intent intent = new Intent(app, com.zenvedex.activity.pay.PayOrderPaymentCustomerActivity.class).putExtra("order_id", "105");
		com.zenvedex.activity.pay.PayOrderPaymentCustomerActivity bill = open(com.zenvedex.activity.pay.PayOrderPaymentCustomerActivity.class, intent);
		// The bill for order 105 must total 79.
		Server.waitUntil(() -> text(bill, R.id.tv_totalpay).startsWith("79"));
		bill.findViewById(R.id.btn_cash).performClick();
		Intent cash = next(bill);
		com.zenvedex.activity.pay.PayOrderPaymentCashActivity pay = open(com.zenvedex.activity.pay.PayOrderPaymentCashActivity.class, cash);
		Server.waitUntil(() -> text(pay, R.id.tv_totalpay).startsWith("79"));
		pay.findViewById(R.id.cb_wx).performClick();
		pay.findViewById(R.id.btn_pay).performClick();
		Server.close(null);
		// The server's payment order reaches the WeChat stand-in, which can't pay: nothing is paid.
		assertEquals("当前版本微信不支持支付", ShadowToast.getTextOfLatestToast());
		assertEquals("0", order("105").getString("issettlement"));

		Server.login(app, "13800138000", "123456");
		// Driver 1 opens the success page for settled order 104.
		intent = new Intent(app, com.zenvedex.activity.pay.PayOrderPaymentSuccessActivity.class).putExtra("order_id", "104");
		com.zenvedex.activity.pay.PayOrderPaymentSuccessActivity paid = open(com.zenvedex.activity.pay.PayOrderPaymentSuccessActivity.class, intent);
		Server.waitUntil(() -> text(paid, R.id.tv_order_sn).contains("DJ20250104"));
		assertTrue(text(paid, R.id.tv_on_worktime).startsWith("48:00:")); // on shift since two days ago
	}

	@Test
	public void theDriverOffersTheCustomerThePartnerAppToPay() throws Exception {
		Server.login(app, "13900139000", "654321");
		Intent intent = new Intent(app, PaymentChannelActivity.class).putExtra("servicetype", "1").putExtra("order_id", "105").putExtra("customer_id", "502");
		PaymentChannelActivity channel = open(PaymentChannelActivity.class, intent);
		Server.close(null); // the channels the order allows arrive
		channel.findViewById(R.id.ll_online_3).performClick();
		channel.findViewById(R.id.btn_confirm).performClick();
		// Choosing ll_online_3 and confirming must set payment_channel to "3" on the server.
		Server.waitUntil(() -> "3".equals(order("105").getString("payment_channel")));
	}

	@Test
	public void theOldClearingScreenSettlesInCashAndTheSuccessPageLeadsToTheDeclaration() throws Exception {
		String id = Server.phonedIn("1", "13700006666");
		Server.serve("1", id);
		// discount_result is passed empty, and customer_id is taken from the server's own copy of
		// the order.
		Intent intent = new Intent(app, OrderClearingActivity_old.class).putExtra("servicetype", "1").putExtra("order_id", id)
				.putExtra("customer_id", order(id).getString("customer_id")).putExtra("discount_result", "");
		OrderClearingActivity_old clearing = open(OrderClearingActivity_old.class, intent);
		// 39 is the phoned-in order's fare, shown on the collect button.
		Server.waitUntil(() -> text(clearing, R.id.btn_pay).startsWith("确认收取39"));
		Server.close(null);
		clearing.findViewById(R.id.ll_money).performClick();
		clearing.findViewById(R.id.btn_pay).performClick();
		confirm();
		Server.waitUntil(() -> "1".equals(order(id).getString("issettlement")));
		assertEquals(39.0, order(id).getDoubleValue("cash"), 0.001);

		// consignee and mobile both carry the caller's number.
		intent = new Intent(app, OrderClearSuccessActivity.class).putExtra("order_id", id).putExtra("order_sn", order(id).getString("order_sn"))
				.putExtra("consignee", "13700006666").putExtra("mobile", "13700006666");
		OrderClearSuccessActivity done = open(OrderClearSuccessActivity.class, intent);
		done.findViewById(R.id.order_clear_success_bt_back).performClick();
		Intent declare = next(done);
		// The back button must start NoIndentActivity with the same order id.
		assertEquals(NoIndentActivity.class.getName(), declare.getComponent().getClassName());
		assertEquals(id, declare.getStringExtra("order_id"));
	}

	@Test
	public void theCurrentOrderListOpensAnOrderAndItsOlderServiceScreenArrives() throws Exception {
		Server.call("Corebusiness/orderAccept", "driver_id", "1", "order_id", "103");
		com.zenvedex.bean.LocInfo here = new com.zenvedex.bean.LocInfo(); // the last fix the location service kept
		here.lat = "30.7480";
		here.lon = "120.7650";
		SharedPrefUtil.setLocInfo(app, here);
		MyCurrentOrderActivity current = open(MyCurrentOrderActivity.class, null);
		android.widget.ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) current.findViewById(R.id.pullToRefresh1))
				.getRefreshableView();
		Server.waitUntil(() -> Server.rows(rows) == 1);
		// The order time is expected on the date for an offset of 120 seconds.
		assertTrue(text(rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows), R.id.tv_subcribe_time).startsWith(Server.day(120, "yyyy-MM-dd")));
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		Intent info = next(current);
		assertEquals(MyCurrentOrderInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("103", info.getStringExtra("order_id"));

		// The older service screen gets only order_id, and its arrive button appears only after
		// the order loads.
		CopyOfExecution_Service_Process serve = open(CopyOfExecution_Service_Process.class, new Intent().putExtra("order_id", "103"));
		Server.waitUntil(() -> serve.findViewById(R.id.btn_arrive).getVisibility() == android.view.View.VISIBLE);
		serve.findViewById(R.id.btn_arrive).performClick();
		Server.waitUntil(() -> "7".equals(order("103").getString("status")));
	}

	/** The overlays (markers) the map stand-in keeps. */
	@SuppressWarnings("unchecked")
	private static java.util.List<Object> overlays(Activity a) throws Exception {
		// Returns the map's own overlays list, not a copy, so each poll sees the current contents.
		com.baidu.mapapi.map.BaiduMap map = ((com.baidu.mapapi.map.MapView) a.findViewById(R.id.baidumapView)).getMap();
		java.lang.reflect.Field overlays = com.baidu.mapapi.map.BaiduMap.class.getDeclaredField("overlays");
		overlays.setAccessible(true);
		return (java.util.List<Object>) overlays.get(map);
	}

	@Test
	public void theOlderMapMarksTheDriversOnDutyNearby() throws Exception {
		Server.call("Servicepersonnel/onandoffwork", "driver_id", "2", "iswork", "0");
		com.zenvedex.bean.LocInfo here = new com.zenvedex.bean.LocInfo();
		here.lat = "30.7480";
		here.lon = "120.7650";
		SharedPrefUtil.setLocInfo(app, here);
		MapActivity map = open(MapActivity.class, null);
		// Only driver 2 is on duty near the stored point, so exactly one overlay is expected.
		Server.waitUntil(() -> overlays(map).size() == 1);

		// A bare FragmentActivity hosts Fragment_driver_map; overlays(host) still finds the map
		// view because findViewById searches the activity's whole view tree.
		android.support.v4.app.FragmentActivity host = open(android.support.v4.app.FragmentActivity.class, null);
		show(host, new com.zenvedex.fragment.Fragment_driver_map());
		Server.waitUntil(() -> overlays(host).stream().anyMatch(o -> o instanceof com.baidu.mapapi.map.Marker));
	}

	/** Puts a tab page on a screen as the main screen does: added hidden, then shown, which loads it. */
	private static void show(android.support.v4.app.FragmentActivity host, android.support.v4.app.Fragment page) {
		// Two separate commitNow calls: the page is first attached hidden, then shown in a
		// transaction of its own.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).hide(page).commitNow();
		host.getSupportFragmentManager().beginTransaction().show(page).commitNow();
	}
}
