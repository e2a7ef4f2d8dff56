/*
 * Takes order 101 and walk-in orders through the service and settlement screens under Robolectric,
 * checking each step both in the views and in the order as Server reports it. setUp moves driver 1
 * through Servicepersonnel/onandoffwork, grabs 101 for it and logs in, so every test starts with
 * 101 held by the logged-in driver. Tests move the server to later stages directly with
 * Server.call. The helpers confirm and settle hold the shared dialog tap and the opening of a
 * settlement screen, and each test leaves its controller in screen for tearDown.
 */
package com.zenvedex.activity;

import static com.zenvedex.Server.order;
import static com.zenvedex.Server.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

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

/** Serving an order from arrival to settlement: cash, a scanned code the customer did not pay, the bank's QR code. */
@RunWith(RobolectricTestRunner.class)
public class ServeOrderTest {
	/**
	 * Set by each test or by settle. tearDown closes only the last value, so a test that reuses it
	 * closes the old controller first.
	 */
	private ActivityController<?> screen;

	@Before
	public void setUp() throws Exception {
		Server.fresh();
		// These calls run before the login, so order 101 is already driver 1's when any screen
		// loads it.
		Server.call("Servicepersonnel/onandoffwork", "driver_id", "1", "iswork", "0");
		Server.call("Corebusiness/orderGrab", "driver_id", "1", "order_id", "101");
		Server.login(RuntimeEnvironment.getApplication(), "13800138000", "123456");
	}

	@After
	public void tearDown() throws Exception {
		Server.close(screen);
	}

	/**
	 * Waits until the newest dialog is a showing CommomDialog, presses its submit and dismisses
	 * it. Without the dismiss, a later confirm could match this old dialog while it is still
	 * showing, before the new one appears.
	 */
	private static void confirm() throws Exception {
		Server.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof com.zenvedex.dialog.CommomDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.submit).performClick();
		dialog.dismiss();
	}

	/**
	 * Arriving sets status 7, starting the wait stores wait_start, and starting the service
	 * through the confirm dialog sets status 3. Two track points then let completion reach status
	 * 4 with a fare of 79, and the screen must start OrderClearingActivity2 for 101.
	 */
	@Test
	public void anOrderIsServedAndPricedFromItsTrack() throws Exception {
		screen = Robolectric.buildActivity(Execution_Service_Process.class, new Intent().putExtra("order_id", "101")).setup();
		Execution_Service_Process a = (Execution_Service_Process) screen.get();
		Server.waitUntil(() -> a.findViewById(R.id.btn_arrive).isShown());
		// Before arrival, neither the wait's nor the service's controls show.
		assertFalse(a.findViewById(R.id.btn_cancelWait).isShown() || a.findViewById(R.id.btn_startService).isShown());
		a.findViewById(R.id.btn_arrive).performClick();
		Server.waitUntil(() -> "7".equals(order("101").getString("status")));
		Server.waitUntil(() -> a.findViewById(R.id.btn_startWait).isShown());
		a.findViewById(R.id.btn_startWait).performClick();
		// A wait_start above 0 shows the start time of the wait was stored.
		Server.waitUntil(() -> order("101").getLongValue("wait_start") > 0);
		// Waiting: its counter and buttons show, the other stages' buttons do not.
		assertTrue(a.findViewById(R.id.tv_waitTime).isShown() && a.findViewById(R.id.btn_cancelWait).isShown());
		assertFalse(a.findViewById(R.id.btn_startWait).isShown() || a.findViewById(R.id.btn_arrive).isShown());
		a.findViewById(R.id.btn_startService).performClick();
		confirm();
		Server.waitUntil(() -> "3".equals(order("101").getString("status")));
		// The track the upload service sends: 16 km north from the pick-up point.
		Server.call("Servicepersonnel/driverLocUpdate", "order_id", "101", "loc_x", "120.7605", "loc_y", "30.7530", "phone_time", "0");
		// This point lies 30.8969 - 30.7530 = 0.1439 degrees of latitude north, about 16 km at
		// roughly 111 km per degree.
		Server.call("Servicepersonnel/driverLocUpdate", "order_id", "101", "loc_x", "120.7605", "loc_y", "30.8969", "phone_time", "0");
		Server.waitUntil(() -> a.findViewById(R.id.btn_completeService).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.btn_completeService).performClick();
		confirm();
		Server.waitUntil(() -> "4".equals(order("101").getString("status")));
		// 39 for the first 10 km, 20 for each 5 km begun after that.
		assertEquals(79.0, order("101").getDoubleValue("pay_fee"), 0.001);
		// A one-slot array lets the lambda keep its match, since lambdas capture only effectively
		// final locals.
		Intent[] settle = new Intent[1];
		Server.waitUntil(() -> {
			// Takes started intents in order and skips any without a component or aimed at another
			// screen until the settlement screen's appears. Each call removes the intent it
			// returns.
			for (Intent i; settle[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null;) {
				settle[0] = i.getComponent() != null && OrderClearingActivity2.class.getName().equals(i.getComponent().getClassName()) ? i : null;
			}
			return settle[0] != null;
		});
		assertEquals("101", settle[0].getStringExtra("order_id"));
	}

	/**
	 * For a walk-in order, opening the contact choice and picking the leader must list exactly one
	 * crew member with the expected name, after which ok is pressed.
	 */
	@Test
	public void theDriverOfAWalkInOrderCallsItsCrew() throws Exception {
		String id = Server.walkIn("1", "13700005555");
		screen = Robolectric.buildActivity(Execution_Service_Process.class, new Intent().putExtra("order_id", id)).setup();
		Execution_Service_Process a = (Execution_Service_Process) screen.get();
		Server.waitUntil(() -> a.findViewById(R.id.btn_arrive).getVisibility() == View.VISIBLE);
		// The order leads its own trip: the contact choice offers the customer or the crew.
		a.findViewById(R.id.lly_chooseContact).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.lly_leader).performClick();
		// The crew list is looked up on whichever dialog is newest, and the test waits until one
		// holds it.
		Server.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lv_crew) != null);
		android.widget.ListView crew = ShadowDialog.getLatestDialog().findViewById(R.id.lv_crew);
		assertEquals(1, crew.getAdapter().getCount());
		assertEquals("张师傅", ((android.widget.TextView) crew.getAdapter().getView(0, null, crew).findViewById(R.id.tv_name)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
	}

	/**
	 * Server.serve takes the walk-in order up to settlement. The pay button shows 39.00 once the
	 * fare loads. Cash plus the DialogTextActivity confirm must set issettlement to 1 and cash to
	 * 39.
	 */
	@Test
	public void aWalkInOrderForANewCustomerIsSettledInCash() throws Exception {
		String id = Server.walkIn("1", "13700005555");
		Server.serve("1", id);
		screen = Robolectric.buildActivity(OrderClearingActivity2.class,
				new Intent().putExtra("order_id", id).putExtra("customer_id", order(id).getString("customer_id"))).setup();
		OrderClearingActivity2 a = (OrderClearingActivity2) screen.get();
		Server.waitUntil(() -> ((Button) a.findViewById(R.id.btn_pay)).getText().toString().equals("确认收取39.00元"));
		// A customer with no balance, whose order leaves the balance unused: the driver taps cash.
		a.findViewById(R.id.ll_money).performClick();
		a.findViewById(R.id.btn_pay).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof com.zenvedex.dialog.DialogTextActivity && dialog.isShowing());
		dialog.findViewById(R.id.bt_confirm).performClick();
		Server.waitUntil(() -> "1".equals(order(id).getString("issettlement")));
		assertEquals(39.0, order(id).getDoubleValue("cash"), 0.001);
		// The company's 20% share comes off the driver's balance.
		assertEquals("492.20", Server.call("Servicepersonnel/driverinfo", "driver_id", "1").getJSONObject("data").getString("money"));
		Server.waitUntil(a::isFinishing);
	}

	/**
	 * The order is billed with one track point, and settle opens it at 39.00. Two points in the
	 * local queue make the first confirm answer with the waiting-points toast. After the points
	 * reach the server and the queue is emptied, the next confirm refreshes the fare to 79.00, and
	 * only the confirm after that settles with cash of 79.
	 */
	@Test
	public void pointsStillQueuedHoldTheSettlementUntilTheFareTheyAddIsShown() throws Exception {
		String id = Server.walkIn("1", "13700005555");
		Server.call("Corebusiness/orderArrive", "driver_id", "1", "order_id", id);
		Server.call("Corebusiness/orderStartBilling", "driver_id", "1", "order_id", id);
		Server.call("Servicepersonnel/driverLocUpdate", "order_id", id, "loc_x", "120.7605", "loc_y", "30.7530", "phone_time", "0");
		OrderClearingActivity2 a = settle(id, order(id).getString("customer_id"), "39.00");
		// Two points the upload service still holds: the driver is asked to confirm again later.
		for (int i = 0; i < 2; i++) {
			// Each row goes into LocDBHelper's local table for this order, at the far point 16 km
			// north.
			com.zenvedex.util.LocDBHelper.getInstance(a).addToTable(new com.zenvedex.util.orderloc(null, "1", "1", id, 120.7605, 30.8969, 0, 0L, 0, "", ""));
		}
		a.findViewById(R.id.ll_money).performClick();
		a.findViewById(R.id.btn_pay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
		// Only the fixed part of the toast text is matched.
		assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("个坐标点等待上传"));
		// They reach the server, 16 km on, and leave the queue. Confirming again shows the fare they add; the driver collects that.
		Server.call("Servicepersonnel/driverLocUpdate", "order_id", id, "loc_x", "120.7605", "loc_y", "30.8969", "phone_time", "0");
		// Emptying the queue lets the next confirm get past the waiting-points check.
		com.zenvedex.util.LocDBHelper.getInstance(a).deleteAll();
		a.findViewById(R.id.btn_pay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
		// This round only refreshes the fare; the wait ends when the button shows the new amount.
		Server.waitUntil(() -> text(a, R.id.btn_pay).equals("确认收取79.00元"));
		a.findViewById(R.id.btn_pay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
		Server.waitUntil(() -> "1".equals(order(id).getString("issettlement")));
		assertEquals(79.0, order(id).getDoubleValue("cash"), 0.001);
	}

	@Test
	public void theCurrentOrderScreenArrivesStartsAndSettles() throws Exception {
		screen = Robolectric.buildActivity(MyCurrentOrderInfoActivity.class).setup();
		MyCurrentOrderInfoActivity a = (MyCurrentOrderInfoActivity) screen.get();
		// The order with the largest id shows first; the second button opens the other.
		Server.waitUntil(() -> "DJ20260003".equals(text(a, R.id.tv_order_sn)));
		a.findViewById(R.id.btn_order2).performClick();
		// The map tab's load hides its arrival row: only then can no older answer overwrite a later one.
		Server.waitUntil(() -> "DJ20260001".equals(text(a, R.id.tv_order_sn)) && a.findViewById(R.id.bt_arrive).getVisibility() == View.VISIBLE
				&& a.findViewById(R.id.ll_arrive).getVisibility() == View.GONE);
		// After the switch the screen shows order 101, whose time is on the day Server.day gives
		// for 600.
		assertTrue(text(a, R.id.tv_subcribe_time1).startsWith(Server.day(600, "yyyy-MM-dd")));
		a.findViewById(R.id.bt_arrive).performClick();
		Server.waitUntil(() -> "7".equals(order("101").getString("status")));
		a.findViewById(R.id.rb_ordermap).performClick();
		// The map tab reloads the order; the arrival row shows once it has.
		Server.waitUntil(() -> a.findViewById(R.id.ll_arrive).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.btn_start).performClick();
		Server.waitUntil(() -> "3".equals(order("101").getString("status")));
		a.findViewById(R.id.btn_balance).performClick();
		Intent[] settle = new Intent[1];
		// This assumes the balance tap is the first activity this screen started, as the next
		// started intent is taken as it is.
		Server.waitUntil(() -> (settle[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(OrderClearingActivity.class.getName(), settle[0].getComponent().getClassName());
		assertEquals("101", settle[0].getStringExtra("order_id"));
		// The current-order screen is closed before screen is reused for the settlement screen,
		// which is built from the very intent it started.
		Server.close(screen);
		screen = Robolectric.buildActivity(OrderClearingActivity.class, settle[0]).setup();
		OrderClearingActivity clearing = (OrderClearingActivity) screen.get();
		Server.waitUntil(() -> text(clearing, R.id.btn_pay).equals("确认收取39.00元"));
		clearing.findViewById(R.id.ll_money).performClick();
		clearing.findViewById(R.id.btn_pay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
		Server.waitUntil(() -> "1".equals(order("101").getString("issettlement")));
		assertEquals("4", order("101").getString("status"));
	}

	/**
	 * Opens OrderClearingActivity2 for the order and customer, leaves its controller in screen,
	 * and waits until the pay button shows the amount due. due must be written as the label writes
	 * it, with two decimals, for example 39.00.
	 */
	private OrderClearingActivity2 settle(String orderId, String customerId, String due) throws Exception {
		screen = Robolectric.buildActivity(OrderClearingActivity2.class,
				new Intent().putExtra("order_id", orderId).putExtra("customer_id", customerId)).setup();
		OrderClearingActivity2 a = (OrderClearingActivity2) screen.get();
		Server.waitUntil(() -> text(a, R.id.btn_pay).equals("确认收取" + due + "元"));
		return a;
	}

	/**
	 * On the second account, order 105 for member 502 opens at 79.00. Paying by WeChat starts the
	 * scanner, whose result the test feeds back with RESULT_OK and a code. The unfinished-payment
	 * toast must show, and issettlement must stay 0.
	 */
	@Test
	public void aScannedWeChatCodeTheCustomerDidNotPayLeavesTheOrderUnsettled() throws Exception {
		Server.login(RuntimeEnvironment.getApplication(), "13900139000", "654321");
		OrderClearingActivity2 a = settle("105", "502", "79.00");
		a.findViewById(R.id.ll_wx).performClick();
		a.findViewById(R.id.btn_pay).performClick();
		Intent scan = shadowOf(a).getNextStartedActivity();
		assertEquals(com.example.qr_codescan.MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		shadowOf(a).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra("result", "134567890123456789"));
		Server.waitUntil(() -> "微信支付未完成，客户未付款".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals("0", order("105").getString("issettlement"));
	}

	/**
	 * Order 101 is taken through arrive, billing and complete by API. The QR option must become
	 * visible, and the image its dialog shows is decoded with ZXing. The decoded text must name
	 * order 101 and the amount 39.0.
	 */
	@Test
	public void theBankQrCodeIsShownForTheCustomerToScan() throws Exception {
		Server.call("Corebusiness/orderArrive", "driver_id", "1", "order_id", "101");
		Server.call("Corebusiness/orderStartBilling", "driver_id", "1", "order_id", "101");
		Server.call("Corebusiness/orderComplete", "order_id", "101", "departure_x", "120.7467", "departure_y", "30.7633");
		OrderClearingActivity2 a = settle("101", "501", "39.00");
		Server.waitUntil(() -> a.findViewById(R.id.ll_dragon).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.ll_dragon).performClick();
		a.findViewById(R.id.btn_pay).performClick();
		Server.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof com.zenvedex.dialog.DialogCCBQRCodeActivity);
		android.graphics.Bitmap qr = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.iv_ccbqr)).getDrawable()).getBitmap();
		// getPixels fills a row-major ARGB array with width pixels per row, the layout
		// RGBLuminanceSource reads.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String url = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
				new com.google.zxing.RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertEquals("http://api.example/app/ccbpay?order_id=101&amount=39.0", url);
	}

	/**
	 * External storage is marked mounted before the screen opens. The camera result hands back an
	 * 8x8 bitmap as data. Completing must finish the screen and store a photo path that begins
	 * with upload/order101_.
	 */
	@Test
	public void aPhotoOfTheOrderIsTakenAndUploaded() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		screen = Robolectric.buildActivity(Order_Photos.class, new Intent().putExtra("type", "1").putExtra("order_id", "101").putExtra("status", "2")).setup();
		Order_Photos a = (Order_Photos) screen.get();
		android.widget.GridView grid = (android.widget.GridView) a.findViewById(R.id.gdv_photo);
		// The last cell is the camera button.
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.imv_photo).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(camera, android.app.Activity.RESULT_OK, new Intent().putExtra("data", shot));
		a.findViewById(R.id.btn_completeService).performClick();
		Server.waitUntil(a::isFinishing);
		String photo = order("101").getJSONArray("photos").getString(0);
		// Deletes the local file named after the text following the last underscore before
		// asserting, so a failing assert leaves no file behind.
		new java.io.File("/sdcard/myImage", photo.substring(photo.lastIndexOf('_') + 1)).delete();
		assertTrue(photo.startsWith("upload/order101_"));
	}
}
