/*
 * Exercises the driver's own screens from a signed-in start: setUp runs Server.fresh and logs in
 * driver 1, and a test that needs driver 2 logs in again before opening anything. Screens are
 * opened with the inherited open. tapFirstRow returns the Intent a row tap starts, and that Intent
 * is passed to the next open, so a flow moves from screen to screen through the Intents the app
 * itself starts. Results are confirmed on the server through Server.call, mostly through money,
 * and waits poll with Server.waitUntil. The map tests use reflection to read private fields of the
 * Baidu map classes: overlays, listeners and location data.
 */
package com.zenvedex.activity;

import static com.zenvedex.Server.rows;
import static com.zenvedex.Server.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synetro.driver.R;
import com.zenvedex.ScreenTest;
import com.zenvedex.Server;
import com.zenvedex.bean.LocInfo;
import com.zenvedex.util.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The driver's own screens: notices, tasks, insurance, help, income and the customers dispatched first. */
@RunWith(RobolectricTestRunner.class)
public class MyScreensTest extends ScreenTest {

	@Before
	public void setUp() throws Exception {
		Server.fresh();
		Server.login(RuntimeEnvironment.getApplication(), "13800138000", "123456");
	}

	/**
	 * In a ListView the first data row comes after any header views, for example at position 1
	 * below one pull-to-refresh header; other adapter views, such as the help grid, count from 0.
	 * The Intent the tap starts is returned so the caller can open the next screen with it.
	 */
	private static Intent tapFirstRow(Activity a, AdapterView<?> list) {
		int first = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		list.performItemClick(null, first, 0);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * A driver's balance as the server formats it, with two decimals; for example "500.00" for
	 * driver 1 before anything is spent.
	 */
	private static String money(String driverId) throws Exception {
		return Server.call("Servicepersonnel/driverinfo", "driver_id", driverId).getJSONObject("data").getString("money");
	}

	@Test
	public void aNoticeIsListedOpenedAndMarkedRead() throws Exception {
		MessageActivity list = open(MessageActivity.class, null);
		ListView notices = ((PullToRefreshListView) list.findViewById(R.id.pullToRefresh2)).getRefreshableView();
		// Two notices are expected, and the first row's time must start with the date Server.day
		// gives for an offset of 3600.
		Server.waitUntil(() -> rows(notices) == 2);
		assertTrue(text(notices.getAdapter().getView(notices.getHeaderViewsCount(), null, notices), R.id.tv_time).startsWith(Server.day(3600, "MM月dd日")));
		Intent info = tapFirstRow(list, notices);
		// The title extra is read under the key titile, spelled as it stands.
		assertEquals("新版计费标准", info.getStringExtra("titile"));
		MessageInfoActivity a = open(MessageInfoActivity.class, info);
		assertEquals("自下月起执行新的计费标准。", text(a, R.id.tv_message));
		// The read flag is set after the screen opens, so getNoticeList is polled until isread
		// becomes "1" instead of being checked once.
		Server.waitUntil(() -> "1".equals(Server.call("Corebusiness/getNoticeList", "driver_id", "1", "keyword", "计费")
				.getJSONArray("data").getJSONObject(0).getString("isread")));
	}

	@Test
	public void aSearchNarrowsTheNotices() throws Exception {
		// The controller is kept because the list is paused and resumed after the search; it is
		// also stored in screen.
		ActivityController<MessageActivity> list = Robolectric.buildActivity(MessageActivity.class).setup();
		screen = list;
		ListView notices = ((PullToRefreshListView) list.get().findViewById(R.id.pullToRefresh2)).getRefreshableView();
		Server.waitUntil(() -> rows(notices) == 2);
		list.get().findViewById(R.id.bt_query).performClick();
		ActivityController<FindNotificationActivity> find = Robolectric.buildActivity(FindNotificationActivity.class,
				shadowOf(list.get()).getNextStartedActivity()).setup();
		((android.widget.EditText) find.get().findViewById(R.id.et_keyword)).setText("春节");
		// The search screen is torn down and the list is taken through pause and resume; the
		// single result is expected only after that resume.
		find.get().findViewById(R.id.bt_find).performClick();
		find.pause().stop().destroy();
		list.pause().resume();
		Server.waitUntil(() -> rows(notices) == 1);
		assertEquals("春节期间服务安排", ((TextView) notices.getAdapter().getView(notices.getHeaderViewsCount(), null, notices)
				.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void aTaskIsJoinedWithTheBalance() throws Exception {
		Server.login(RuntimeEnvironment.getApplication(), "13900139000", "654321");
		// Only the city is set on the stored location before the task center opens, and exactly
		// one task is then expected.
		LocInfo here = new LocInfo();
		here.city = "嘉兴市";
		SharedPrefUtil.setLocInfo(RuntimeEnvironment.getApplication(), here);
		TaskCenterActivity center = open(TaskCenterActivity.class, null);
		ListView tasks = ((PullToRefreshListView) center.findViewById(R.id.task_center_pullToRefresh)).getRefreshableView();
		Server.waitUntil(() -> rows(tasks) == 1);
		TaskDetailsActivity details = open(TaskDetailsActivity.class, tapFirstRow(center, tasks));
		Server.waitUntil(() -> "周末冲单奖".equals(text(details, R.id.task_details_name)));
		details.findViewById(R.id.task_details_convertible).performClick();
		TaskConvertibleActivity redeem = open(TaskConvertibleActivity.class, shadowOf(details).getNextStartedActivity());
		// The redeem button stays disabled until the screen has its data, so the click waits for
		// isEnabled.
		Server.waitUntil(() -> redeem.findViewById(R.id.task_details_convertible).isEnabled());
		redeem.findViewById(R.id.task_details_convertible).performClick();
		// Joining the task is confirmed by driver 2's balance on the server reaching 70.00.
		Server.waitUntil(() -> "70.00".equals(money("2")));
	}

	@Test
	public void insuranceIsBoughtFromTheBalanceOnlyWhenItCovers() throws Exception {
		Accident_Insurance a = open(Accident_Insurance.class, null);
		// 30 is the cover price shown once the screen has loaded; the purchase goes through the
		// confirm dialog's btn_ok.
		Server.waitUntil(() -> "30".equals(text(a, R.id.tv_money)));
		a.findViewById(R.id.tv_buy).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_ok).performClick();
		Server.waitUntil(() -> "您已投保成功".equals(ShadowToast.getTextOfLatestToast()));
		// Driver 1 starts at 500.00, the balance the recharge test also asserts, and one 30 cover
		// leaves 470.00.
		assertEquals("470.00", money("1"));
		// The cover runs a year from today.
		Server.waitUntil(() -> text(a, R.id.tv_success_day).equals(Server.day(0, "yyyy-MM-dd") + "到" + Server.day(-365 * 86400, "yyyy-MM-dd")));
		// A driver whose balance is short is refused with the server's reason.
		Server.login(RuntimeEnvironment.getApplication(), "13900139000", "654321");
		for (int i = 0; i < 4; i++) { // four covers use up the 120.00 balance
			Server.call("Servicepersonnel/insure", "driver_id", "2", "insurance_id", "1");
		}
		// After four covers at 30 each, 4 × 30 = 120.00, the fifth purchase below meets a balance
		// of 0.00.
		Accident_Insurance b = open(Accident_Insurance.class, null);
		Server.waitUntil(() -> "30".equals(text(b, R.id.tv_money)));
		b.findViewById(R.id.tv_buy).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Server.waitUntil(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
		// The balance is still 0.00, so the refused purchase took nothing.
		assertEquals("0.00", money("2"));
	}

	@Test
	public void aHelpTopicOpensItsAnswer() throws Exception {
		HelpActivity help = open(HelpActivity.class, null);
		// The grid and its adapter both appear only after loading, so the wait checks each for
		// null before the cast.
		Server.waitUntil(() -> help.findViewById(R.id.help_gridview) != null
				&& ((AdapterView<?>) help.findViewById(R.id.help_gridview)).getAdapter() != null);
		HelpQuestionActivity a = open(HelpQuestionActivity.class, tapFirstRow(help, (AdapterView<?>) help.findViewById(R.id.help_gridview)));
		Server.waitUntil(() -> "在抢单页点击订单的抢单按钮。".equals(text(a, R.id.tv_answer)));
	}

	@Test
	public void aCustomerDispatchedFirstShowsTheirOrders() throws Exception {
		CustomerPriorityAssignListActivity customers = open(CustomerPriorityAssignListActivity.class, null);
		ListView list = ((PullToRefreshListView) customers.findViewById(R.id.pullToRefresh)).getRefreshableView();
		// The one customer dispatched first is 501, and the orders screen receives that id as
		// customer_id.
		Server.waitUntil(() -> rows(list) == 1);
		Intent orders = tapFirstRow(customers, list);
		assertEquals("501", orders.getStringExtra("customer_id"));
		CustomerPriorityAssignOrderActivity a = open(CustomerPriorityAssignOrderActivity.class, orders);
		ListView rows = ((PullToRefreshListView) a.findViewById(R.id.pullToRefresh1)).getRefreshableView();
		Server.waitUntil(() -> rows(rows) == 1);
		// The order time is expected on the date for an offset of 90000 seconds, which is 25
		// hours.
		assertTrue(text(rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows), R.id.tv_subcribe_time).startsWith(Server.day(90000, "yyyy-MM-dd")));
	}

	@Test
	public void theMonthsIncomeIsSummedFromTheBill() throws Exception {
		// A walk-in order for driver 1 is served, then settled at 39.00 cash with 0.00 deductible,
		// so the month gains 39.00 on top of the seeded 58.
		String id = Server.walkIn("1", "13700005555");
		Server.serve("1", id);
		Server.call("Corebusiness/orderClearing", "order_ids[]", id, "driver_id", "1", "cash", "39.00", "deductible", "0.00", "allpay", "39.00");
		// The balance reaches the screen as the money extra, here 492.20.
		IncomeActivity a = open(IncomeActivity.class, new Intent().putExtra("money", "492.20"));
		// The seeded 58 and the 39 just settled.
		Server.waitUntil(() -> "97.00".equals(text(a, R.id.income_indentincome)));
		// 200.00 is expected beside the income, and the all-income line puts its label before the
		// same 97.00.
		assertEquals("200.00", text(a, R.id.income_recharge_tv));
		assertEquals("收入:97.00", text(a, R.id.income_allincome));
		// The month's details: the newest lines first, the settled order's income and fee.
		a.findViewById(R.id.income_currentdetails).performClick();
		ListView details = a.findViewById(R.id.income_lv);
		// Waiting for more rows than the headers plus one means at least two detail lines have
		// arrived.
		Server.waitUntil(() -> details.getAdapter() != null && details.getAdapter().getCount() > details.getHeaderViewsCount() + 1);
		// The two newest lines are compared as a set, so their order does not matter; -7.80 is one
		// fifth of the 39.00 settled.
		java.util.Set<String> newest = new java.util.HashSet<>();
		for (int i = 0; i < 2; i++) {
			android.view.View line = details.getAdapter().getView(details.getHeaderViewsCount() + i, null, details);
			newest.add(((TextView) line.findViewById(R.id.income_details_tv_income)).getText().toString());
		}
		assertEquals(java.util.Set.of("+39.00", "-7.80"), newest);
	}

	@Test
	public void aRechargeTheDriverDidNotPayLeavesTheBalance() throws Exception {
		RechargeActivity recharge = open(RechargeActivity.class, null);
		// Choosing 200 and confirming starts PaymentActivity, whose Intent is opened as it is.
		recharge.findViewById(R.id.ll_money200).performClick();
		recharge.findViewById(R.id.bt_confirm).performClick();
		PaymentActivity a = open(PaymentActivity.class, shadowOf(recharge).getNextStartedActivity());
		a.findViewById(R.id.ll_wx).performClick();
		a.findViewById(R.id.btn_pay).performClick();
		Server.waitUntil(() -> "当前版本微信不支持支付".equals(ShadowToast.getTextOfLatestToast()));
		// Driver 1 still has 500.00, since the WeChat payment never completed.
		assertEquals("500.00", money("1"));
	}

	@Test
	public void angelTimeIsExchangedForAChosenStart() throws Exception {
		AngelActivity a = open(AngelActivity.class, null);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.pullToRefresh1)).getRefreshableView();
		Server.waitUntil(() -> rows(list) == 1);
		// The angel slot's time is expected on the date for an offset of 86400 seconds, one day.
		assertTrue(text(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), R.id.tv_time).startsWith(Server.day(86400, "yyyy-MM-dd")));
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.btn_exchange).performClick();
		// The exchange button raises a date picker and then a time picker, each found by its
		// fragment tag; their callbacks are called directly, with a zero-based month as Android's
		// date picker gives it.
		Server.waitUntil(() -> a.getFragmentManager().findFragmentByTag("datePicker") != null);
		((AngelActivity.DatePickerFragment) a.getFragmentManager().findFragmentByTag("datePicker")).onDateSet(null, 2027, 0, 5);
		Server.waitUntil(() -> a.getFragmentManager().findFragmentByTag("timePicker") != null);
		((AngelActivity.TimePickerFragment) a.getFragmentManager().findFragmentByTag("timePicker")).onTimeSet(null, 9, 30);
		// The check calls angelExchange for slot 1 and waits for the message the server gives once
		// the slot is taken.
		Server.waitUntil(() -> "已兑换".equals(Server.call("Servicepersonnel/angelExchange", "driver_id", "1", "ae_id", "1", "starttime", "0").getString("msg")));
	}

	@Test
	public void settingsReachTheServerAndATestPushArrives() throws Exception {
		SettingsActivty a = open(SettingsActivty.class, null);
		// Each entry takes room on the screen, where a driver can see and tap it.
		for (int entry : new int[] { R.id.ll_car, R.id.ll_sound, R.id.tv_cache, R.id.tv_offlinemap, R.id.llGps, R.id.llSend, R.id.llSelfStarting }) {
			assertTrue(a.findViewById(entry).getHeight() > 0);
		}
		a.findViewById(R.id.ck_car).performClick();
		// Ticking ck_car must set iselectromobile to "1" on the server.
		Server.waitUntil(() -> "1".equals(Server.call("Servicepersonnel/driverinfo", "driver_id", "1").getJSONObject("data").getString("iselectromobile")));
		a.findViewById(R.id.llSend).performClick();
		// Pushes are delivered inside the poll, so a test push that reaches the server after the
		// click is still handed over on a later round; exactly one notification is expected.
		Server.waitUntil(() -> {
			Server.deliverPushes();
			return shadowOf((android.app.NotificationManager) a.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).size() == 1;
		});
		// Choosing silence as the prompt tone.
		a.findViewById(R.id.ll_sound).performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		assertEquals(android.media.RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		// An empty result Intent carries no picked ringtone Uri, and the screen then shows "无"
		// (none).
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent());
		assertEquals("无", text(a, R.id.tv_uri));
		// The file sits in the image loader's own cache directory under ZenveDex/Cache, and
		// tv_cache must delete it.
		java.io.File cached = new java.io.File(com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(a, "ZenveDex/Cache"), "photo.png");
		assertTrue(cached.createNewFile());
		a.findViewById(R.id.tv_cache).performClick();
		assertFalse(cached.exists());
		a.findViewById(R.id.tv_offlinemap).performClick();
		OfflineMapActivity offline = open(OfflineMapActivity.class, shadowOf(a).getNextStartedActivity());
		// A city found by name in the all-city list and downloaded, until its map can be opened.
		((android.widget.EditText) offline.findViewById(R.id.offline_search_txt)).setText("嘉兴市");
		android.widget.ExpandableListView cities = offline.findViewById(R.id.allcitylist);
		// Typing the city name narrows the all-city list to two rows; the second row holds the
		// download button.
		Server.waitUntil(() -> cities.getChildCount() == 2);
		cities.getChildAt(1).findViewById(R.id.download).performClick();
		// Starting a download hides the city list and leaves the local download list in view.
		assertEquals(android.view.View.GONE, offline.findViewById(R.id.citylist_layout).getVisibility());
		ListView downloads = offline.findViewById(R.id.localmaplist);
		Server.waitUntil(() -> downloads.getChildCount() == 1 && "100%".equals(text(downloads.getChildAt(0), R.id.ratio)));
		assertEquals("嘉兴市", text(downloads.getChildAt(0), R.id.title));
		downloads.getChildAt(0).findViewById(R.id.display).performClick();
		Intent map = shadowOf(offline).getNextStartedActivity();
		// x is the longitude handed to the map screen, 120.755, compared within 1e-9.
		assertEquals(120.755, map.getDoubleExtra("x", 0), 1e-9);
		// Opening BaseMap with that Intent shows the map screen starts from the extras it is
		// given.
		open(BaseMap.class, map);
	}

	@Test
	public void anOfflineDownloadIsPausedAndDeletedAndAPackageImported() throws Exception {
		OfflineMapActivity a = open(OfflineMapActivity.class, null);
		ListView hot = a.findViewById(R.id.hotcitylist);
		assertEquals("北京市", hot.getAdapter().getItem(0));
		android.widget.ExpandableListView cities = a.findViewById(R.id.allcitylist);
		Server.waitUntil(() -> cities.getChildCount() > 1);
		// Clicking group 1 expands it, so its first child becomes visible child 2, which has its
		// own download button.
		cities.performItemClick(cities.getChildAt(1), 1, cities.getItemIdAtPosition(1)); // 北京市 opens
		Server.waitUntil(() -> cities.getChildCount() > 2 && cities.getChildAt(2).findViewById(R.id.download) != null);
		cities.getChildAt(2).findViewById(R.id.download).performClick();
		ListView downloads = a.findViewById(R.id.localmaplist);
		Server.waitUntil(() -> downloads.getChildCount() == 1 && !"0%".equals(text(downloads.getChildAt(0), R.id.ratio)));
		downloads.getChildAt(0).findViewById(R.id.stop).performClick();
		String paused = text(downloads.getChildAt(0), R.id.ratio);
		// After stop, two seconds of main-looper time pass; an unchanged ratio and a visible
		// download button show that the download is paused.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(paused, text(downloads.getChildAt(0), R.id.ratio));
		assertEquals(android.view.View.VISIBLE, downloads.getChildAt(0).findViewById(R.id.download).getVisibility());
		downloads.getChildAt(0).findViewById(R.id.delete).performClick();
		// Delete must empty the local download list.
		Server.waitUntil(() -> rows(downloads) == 0);
		// A package placed on the SD card is imported once, as a finished city.
		java.io.File sd = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "BaiduMapSDK/vmp");
		assertTrue(sd.mkdirs());
		// The package file is written under BaiduMapSDK/vmp on external storage before the import
		// is clicked.
		java.nio.file.Files.write(new java.io.File(sd, "131.dat").toPath(), new byte[4718592]);
		((android.view.ViewGroup) a.findViewById(R.id.localmap_layout)).getChildAt(0).performClick();
		assertEquals("成功导入 1 个离线包，可以在下载管理查看", ShadowToast.getTextOfLatestToast());
		Server.waitUntil(() -> rows(downloads) == 1 && "100%".equals(text(downloads.getChildAt(0), R.id.ratio)));
		((android.view.ViewGroup) a.findViewById(R.id.localmap_layout)).getChildAt(0).performClick();
		// A second import finds nothing new to take and says so.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("没有导入离线包"));
	}

	/** The driver map, opened where driver 1 stands while driver 2 is on duty nearby. */
	private DriverMapActivity openTheMapWithTheOtherDriverOnDuty() throws Exception {
		// Stores driver 1's position and puts driver 2 on duty with iswork "0" before the map
		// opens, so one nearby driver is expected.
		LocInfo here = new LocInfo();
		here.lon = "120.7605";
		here.lat = "30.7530";
		SharedPrefUtil.setLocInfo(RuntimeEnvironment.getApplication(), here);
		Server.call("Servicepersonnel/onandoffwork", "driver_id", "2", "iswork", "0");
		return open(DriverMapActivity.class, null);
	}

	@Test
	public void theDriversOnDutyNearbyAreListed() throws Exception {
		DriverMapActivity a = openTheMapWithTheOtherDriverOnDuty();
		// textView4 switches the map screen to its list of drivers.
		a.findViewById(R.id.textView4).performClick();
		ListView drivers = ((PullToRefreshListView) a.findViewById(R.id.pullToRefresh)).getRefreshableView();
		Server.waitUntil(() -> rows(drivers) == 1);
		assertTrue(drivers.getHeight() > 0); // the table takes room on the screen
		android.view.View row = drivers.getAdapter().getView(drivers.getHeaderViewsCount(), null, drivers);
		assertEquals("李师傅", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void theWeeksOrdersShowAsAHeatMap() throws Exception {
		DriverMapActivity a = open(DriverMapActivity.class, null);
		// heatMap is a private field of BaiduMap; ticking the box must set it once the week's
		// orders have loaded.
		com.baidu.mapapi.map.BaiduMap map = ((com.baidu.mapapi.map.MapView) a.findViewById(R.id.baidumapView)).getMap();
		java.lang.reflect.Field heatMap = com.baidu.mapapi.map.BaiduMap.class.getDeclaredField("heatMap");
		heatMap.setAccessible(true);
		((android.widget.CheckBox) a.findViewById(R.id.ck_heatmap)).setChecked(true);
		Server.waitUntil(() -> heatMap.get(map) != null);
		// The first fix the location service passes on, 55 m from the stored location, shows the driver there.
		LocInfo here = new LocInfo();
		here.lon = "120.7650";
		here.lat = "30.7480";
		SharedPrefUtil.setLocInfo(RuntimeEnvironment.getApplication(), here);
		android.location.Location fix = new android.location.Location("gps");
		// The fix lies 0.0005 degrees of latitude north of the stored 30.7480, which at about
		// 111.2 km per degree is roughly 55.6 m.
		fix.setLatitude(30.7485);
		fix.setLongitude(120.7650);
		// BDLocation's constructor from a Location is not public, so reflection builds the fix
		// that is passed straight to the fragment's onMyReceiveLocation.
		java.lang.reflect.Constructor<com.baidu.location.BDLocation> bd = com.baidu.location.BDLocation.class.getDeclaredConstructor(android.location.Location.class);
		bd.setAccessible(true);
		((com.zenvedex.fragment.Fragment_driver_heatmap) a.getSupportFragmentManager().findFragmentById(R.id.fragement_driver_heatmap))
				.onMyReceiveLocation(bd.newInstance(fix));
		java.lang.reflect.Field shown = com.baidu.mapapi.map.BaiduMap.class.getDeclaredField("myLocationData");
		shown.setAccessible(true);
		// A non-null myLocationData means the map was given the driver's position.
		org.junit.Assert.assertNotNull(shown.get(map));
	}

	/** What is on the map now. */
	private static java.util.List<?> overlays(com.baidu.mapapi.map.BaiduMap map) throws Exception {
		java.lang.reflect.Field overlays = com.baidu.mapapi.map.BaiduMap.class.getDeclaredField("overlays");
		overlays.setAccessible(true);
		// A copy, so callers iterate a snapshot while the map may still add overlays.
		return new java.util.ArrayList<>((java.util.List<?>) overlays.get(map));
	}

	/** The markers on the map with the given title (null: the clusters' own). */
	private static java.util.List<com.baidu.mapapi.map.Marker> markers(com.baidu.mapapi.map.BaiduMap map, String title) throws Exception {
		java.util.List<com.baidu.mapapi.map.Marker> found = new java.util.ArrayList<>();
		for (Object o : overlays(map)) {
			// Objects.equals lets a null title match only markers whose title is null, which are
			// the cluster markers.
			if (o instanceof com.baidu.mapapi.map.Marker && java.util.Objects.equals(title, ((com.baidu.mapapi.map.Marker) o).getTitle())) {
				found.add((com.baidu.mapapi.map.Marker) o);
			}
		}
		return found;
	}

	@Test
	public void aPartnerCompanyShowsItsNameOnATapAndComesBackAfterTheScreenWasAway() throws Exception {
		DriverMapActivity a = openTheMapWithTheOtherDriverOnDuty();
		com.baidu.mapapi.map.BaiduMap map = ((com.baidu.mapapi.map.MapView) a.findViewById(R.id.baidumapView)).getMap();
		// One untitled marker is expected: driver 2, on duty.
		Server.waitUntil(() -> markers(map, null).size() == 1); // the other driver on duty, as a cluster item
		android.widget.CheckBox companies = a.findViewById(R.id.ck_coocompany);
		companies.setChecked(true);
		Server.waitUntil(() -> markers(map, "GuCoocompany").size() == 1);
		// markerClickListener is private, so it is read by reflection and invoked with the company
		// marker, as a tap would invoke it.
		java.lang.reflect.Field clicks = com.baidu.mapapi.map.BaiduMap.class.getDeclaredField("markerClickListener");
		clicks.setAccessible(true);
		((com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener) clicks.get(map)).onMarkerClick(markers(map, "GuCoocompany").get(0));
		// TextOptions$Text is not public, so its text field is read by reflection to find the
		// label the tap put on the map.
		Class<?> text = Class.forName("com.baidu.mapapi.map.TextOptions$Text");
		java.lang.reflect.Field label = text.getDeclaredField("text");
		label.setAccessible(true);
		boolean named = false;
		for (Object o : overlays(map)) {
			named |= text.isInstance(o) && "南湖酒店".equals(label.get(o));
		}
		assertTrue(named);
		// The screen goes away and back; the companies, shown again, are on the map once more.
		screen.pause().stop().restart().start().resume();
		// After the lifecycle round trip, turning the box off and on must bring the company marker
		// back: exactly one, not doubled.
		companies.setChecked(false);
		companies.setChecked(true);
		Server.waitUntil(() -> markers(map, "GuCoocompany").size() == 1);
	}

	@Test
	public void eachServiceTabShowsItsFeeStandard() throws Exception {
		ChargingStandardsActivity a = open(ChargingStandardsActivity.class, null);
		android.webkit.WebView page = (android.webkit.WebView) a.findViewById(R.id.info_webview);
		// Each tab loads a URL into the same WebView, and Server.page fetches it to check the fee
		// text: a start price of 15 for one tab and 39 for the other.
		a.findViewById(R.id.rl_ks).performClick();
		org.junit.Assert.assertTrue(Server.page(shadowOf(page).getLastLoadedUrl()).contains("起步价15元"));
		a.findViewById(R.id.rl_dj).performClick();
		org.junit.Assert.assertTrue(Server.page(shadowOf(page).getLastLoadedUrl()).contains("起步价39元"));
	}

	@Test
	public void theSignUpPageIsServedUnderTheBaseUrl() throws Exception {
		DriverSignUpActivity a = open(DriverSignUpActivity.class, null);
		// The URL the WebView loaded last is fetched through Server.page and must contain the
		// sign-up text.
		String url = shadowOf((android.webkit.WebView) a.findViewById(R.id.driver_signup_webview)).getLastLoadedUrl();
		org.junit.Assert.assertTrue(Server.page(url).contains("服务报名"));
	}
}
