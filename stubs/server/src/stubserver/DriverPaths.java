/*
 * Part of the stand-in backend (see StubServer): the driver's own paths, log-in and password,
 * duty, status, profile, income and statistics, position, and the splash advertisement.
 */
package stubserver;

import static stubserver.StubServer.db;
import static stubserver.StubServer.driver;
import static stubserver.StubServer.drivers;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.find;
import static stubserver.StubServer.now;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.orders;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Each handler takes the request's parameters as a map and returns the JSON answer. Every record
 * it reads or changes lives in StubServer's shared db, so changes such as a new password or
 * location persist for later requests.
 */
class DriverPaths {
	private static final SecureRandom RANDOM = new SecureRandom();
	/**
	 * Phone number to the last code sent to it: a newer code replaces an older one, and checkCode
	 * removes a code once it matches.
	 */
	static final Map<String, String> smsCodes = new HashMap<>();

	/**
	 * Maps each request path to its handler. The driverinfo path is answered inline with the
	 * driver's record minus the password.
	 */
	static void register(Map<String, Function<Map<String, String>, JSONObject>> routes) {
		routes.put("Customer/sendms", DriverPaths::sendSms);
		routes.put("Servicepersonnel/findPassword", DriverPaths::findPassword);
		routes.put("Servicepersonnel/changePassword", DriverPaths::changePassword);
		routes.put("Servicepersonnel/login", DriverPaths::login);
		routes.put("Servicepersonnel/onandoffwork", DriverPaths::onAndOffWork);
		routes.put("Servicepersonnel/driverStatus", DriverPaths::driverStatus);
		routes.put("Servicepersonnel/driverinfo", p -> ok("", publicDriver(driver(p.get("driver_id")))));
		routes.put("Servicepersonnel/driverIncome", DriverPaths::driverIncome);
		routes.put("Servicepersonnel/driverStatistics", DriverPaths::driverStatistics);
		routes.put("Servicepersonnel/updateLocation", DriverPaths::updateLocation);
		routes.put("Servicepersonnel/getAdvertisementLatest", DriverPaths::advertisement);
		routes.put("Corebusiness/getJoinTasks", DriverPaths::joinedTasks);
	}

	/** A driver as the app sees it: everything but the password. */
	static JSONObject publicDriver(JSONObject driver) {
		// An ordered fastjson object keeps the driver's keys in their stored order; removing the
		// password from this new map leaves the stored driver record unchanged.
		JSONObject copy = new JSONObject(true);
		copy.putAll(driver);
		copy.remove("password");
		return copy;
	}

	/** The driver's orders in progress: appointed, accepted, arrived or in service. */
	static JSONArray currentOrders(String driverId) {
		// Unlike busyOrders, this includes status "1", so an appointed order counts as current
		// here but does not keep the driver busy.
		return driverOrders(driverId, List.of("1", "2", "7", "3"));
	}

	/** The order the app names, or with none named the driver's current one (null when there is none). */
	static JSONObject namedOrCurrent(Map<String, String> p) {
		// An empty order_id is treated like a missing one; otherwise the named order is returned
		// whatever its status.
		if (!p.getOrDefault("order_id", "").isEmpty()) {
			return StubServer.order(p.get("order_id"));
		}
		JSONArray current = currentOrders(p.getOrDefault("driver_id", ""));
		// The first match in store order is taken when the driver has several.
		return current.isEmpty() ? null : current.getJSONObject(0);
	}

	/** The orders that keep the driver busy: accepted, arrived or in service. */
	static JSONArray busyOrders(String driverId) {
		return driverOrders(driverId, List.of("2", "7", "3"));
	}

	private static JSONArray driverOrders(String driverId, List<String> statuses) {
		JSONArray list = new JSONArray();
		for (int i = 0; i < orders().size(); i++) {
			JSONObject o = orders().getJSONObject(i);
			// Statuses are compared as strings; driverId must not be null, which is why
			// namedOrCurrent passes "" when the driver_id parameter is missing.
			if (driverId.equals(o.getString("driver_id")) && statuses.contains(o.getString("status"))) {
				list.add(o);
			}
		}
		return list;
	}

	private static JSONObject sendSms(Map<String, String> p) {
		String tel = p.get("tel");
		// A number registered as either a driver's phonenumber or a customer's mobile may get a
		// code.
		if (find(drivers(), "phonenumber", tel) == null && find(db.getJSONArray("customers"), "mobile", tel) == null) {
			return fail("该手机号未注册");
		}
		return sendCode(tel);
	}

	/** Texts a new code to the phone, kept for the check that follows (checkCode); the answer doesn't carry it. */
	static JSONObject sendCode(String tel) {
		// Zero-padded to six digits, so a draw of 4271 becomes "004271".
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		smsCodes.put(tel, code);
		return ok("验证码已发送", null);
	}

	/** Whether code is the one last texted to tel; a right one is used up. */
	static boolean checkCode(String tel, String code) {
		// A wrong code leaves the stored one in place, so the user can try again; only a match
		// removes it.
		return code != null && code.equals(smsCodes.get(tel)) && smsCodes.remove(tel) != null;
	}

	private static JSONObject findPassword(Map<String, String> p) {
		String mobile = p.get("mobile");
		JSONObject driver = find(drivers(), "phonenumber", mobile);
		if (driver == null) {
			return fail("该手机号未注册");
		}
		// This check runs before checkCode so that a missing code and a wrong code get different
		// messages.
		if (!smsCodes.containsKey(mobile)) {
			return fail("请先获取验证码");
		}
		if (!checkCode(mobile, p.get("code"))) {
			return fail("验证码不正确，请重新输入！");
		}
		driver.put("password", p.get("newpwd"));
		return ok("密码重置成功", null);
	}

	/** The app sends the driver's id as "mobile". */
	private static JSONObject changePassword(Map<String, String> p) {
		JSONObject driver = driver(p.get("mobile"));
		if (driver == null) {
			return fail("司机不存在");
		}
		if (!driver.getString("password").equals(p.get("oldpwd"))) {
			return fail("原密码错误");
		}
		driver.put("password", p.get("newpwd"));
		return ok("密码修改成功", null);
	}

	private static JSONObject login(Map<String, String> p) {
		JSONObject driver = find(drivers(), "account", p.get("account"));
		if (driver == null || !driver.getString("password").equals(p.get("password"))) {
			return fail("登录密码错误！");
		}
		// The device number sent with each successful log-in overwrites the one on the driver's
		// record.
		driver.put("device_number", p.get("device_number"));
		JSONObject answer = ok("登录成功", publicDriver(driver));
		JSONArray current = currentOrders(driver.getString("driverId"));
		// order_id names the first current order, including an appointed one, or is empty.
		answer.put("order_id", current.isEmpty() ? "" : current.getJSONObject(0).getString("id"));
		return answer;
	}

	/** iswork "0" goes on duty (work_status 0), "1" off duty (4); not off duty during an order. */
	private static JSONObject onAndOffWork(Map<String, String> p) {
		JSONObject driver = driver(p.get("driver_id"));
		// Any iswork value other than "1", including a missing one, puts the driver on duty. Only
		// accepted, arrived or in-service orders block going off duty; an appointed order does
		// not.
		if ("1".equals(p.get("iswork"))) {
			if (!busyOrders(driver.getString("driverId")).isEmpty()) {
				return fail("您有未完成的订单，不能下班");
			}
			driver.put("work_status", "4");
			return ok("下班成功", null);
		}
		driver.put("work_status", "0");
		driver.put("onworktime", now());
		return ok("上班成功", null);
	}

	private static JSONObject driverStatus(Map<String, String> p) {
		JSONObject driver = driver(p.get("driver_id"));
		JSONArray current = busyOrders(driver.getString("driverId"));
		if (current.isEmpty()) {
			// With no busy order the answer is a failure whose data is the driver's work_status,
			// so the app reads an idle driver's duty state from it.
			JSONObject answer = fail("");
			answer.put("data", driver.getString("work_status"));
			return answer;
		}
		JSONObject order = current.getJSONObject(0);
		JSONObject data = new JSONObject(true);
		for (String key : new String[] { "id", "mobile", "servicetype", "arrive_time", "arr_departure_time", "status" }) {
			data.put(key, order.getString(key));
		}
		return ok("", data);
	}

	/** What the driver earned on an order: the fare and tip less the company's share. */
	static double income(JSONObject order) {
		// Missing fields count as 0; for example, pay_fee 50 plus tip 5 less company_income 10
		// gives 45.
		return order.getDoubleValue("pay_fee") + order.getDoubleValue("tip") - order.getDoubleValue("company_income");
	}

	private static JSONObject driverIncome(Map<String, String> p) {
		String driverId = p.get("driver_id");
		Calendar c = Calendar.getInstance();
		String thisMonth = new SimpleDateFormat("yyyy-MM").format(c.getTime());
		c.add(Calendar.MONTH, -1);
		// Calendar.add rolls the year back, so in January lastMonth is December of the year
		// before.
		String lastMonth = new SimpleDateFormat("yyyy-MM").format(c.getTime());
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		double total = 0, current = 0, previous = 0;
		Map<String, Double> byDay = new HashMap<>();
		for (int i = 0; i < orders().size(); i++) {
			JSONObject o = orders().getJSONObject(i);
			// Only completed orders (status "4") earn income.
			if (!driverId.equals(o.getString("driver_id")) || !"4".equals(o.getString("status"))) {
				continue;
			}
			// end_time is in seconds, so it is multiplied by 1000 for Date.
			Date end = new Date(o.getLongValue("end_time") * 1000);
			String month = new SimpleDateFormat("yyyy-MM").format(end);
			double income = income(o);
			total += income;
			current += month.equals(thisMonth) ? income : 0;
			previous += month.equals(lastMonth) ? income : 0;
			byDay.merge(day.format(end), income, Double::sum);
		}
		JSONArray days = new JSONArray();
		JSONArray money = new JSONArray();
		// Today first, then back six days; a day with no completed order shows 0. now() is in
		// seconds, as the ×1000 shows.
		for (int i = 0; i < 7; i++) {
			String d = day.format(new Date((now() - i * 86400L) * 1000));
			days.add(d);
			money.add(StubServer.round(byDay.getOrDefault(d, 0.0)));
		}
		JSONObject answer = ok("", null);
		answer.put("total_money", StubServer.round(total));
		answer.put("current_money", StubServer.round(current));
		answer.put("previous_money", StubServer.round(previous));
		answer.put("driver_money", driver(driverId).getString("money"));
		answer.put("7day", days);
		answer.put("7day_money", money);
		return answer;
	}

	/** This month's completed and cancelled orders, complaints and the cancel rate. */
	private static JSONObject driverStatistics(Map<String, String> p) {
		String driverId = p.get("driver_id");
		String thisMonth = new SimpleDateFormat("yyyy-MM").format(new Date());
		int completed = 0, cancelled = 0;
		for (int i = 0; i < orders().size(); i++) {
			JSONObject o = orders().getJSONObject(i);
			// Orders are assigned to a month by their subcribe_time, not by when they ended.
			String month = new SimpleDateFormat("yyyy-MM").format(new Date(o.getLongValue("subcribe_time") * 1000));
			if (driverId.equals(o.getString("driver_id")) && month.equals(thisMonth)) {
				completed += "4".equals(o.getString("status")) ? 1 : 0;
				cancelled += "5".equals(o.getString("status")) ? 1 : 0;
			}
		}
		// Complaints are counted over all time, not just this month.
		int complaints = 0;
		JSONArray list = db.getJSONArray("complaints");
		for (int i = 0; i < list.size(); i++) {
			complaints += driverId.equals(list.getJSONObject(i).getString("driver_id")) ? 1 : 0;
		}
		JSONObject answer = ok("", null);
		answer.put("count4", completed);
		answer.put("count5", cancelled);
		answer.put("count_complain", complaints);
		// Integer percentage, rounded down: 2 completed and 1 cancelled give 100*1/3 = 33, shown
		// as "33%". With no orders the rate is "0%", which avoids dividing by zero.
		answer.put("count_rate", completed + cancelled == 0 ? "0%" : 100 * cancelled / (completed + cancelled) + "%");
		return answer;
	}

	private static JSONObject updateLocation(Map<String, String> p) {
		JSONObject driver = driver(p.get("driver_id"));
		if (driver == null) {
			return fail("司机不存在");
		}
		driver.put("loc_x", p.get("loc_x"));
		driver.put("loc_y", p.get("loc_y"));
		return ok("位置已更新", null);
	}

	private static JSONObject advertisement(Map<String, String> p) {
		JSONArray ads = db.getJSONArray("advertisements");
		// Scanning from the end returns the last matching advertisement in the list. Both
		// notice_type and push_way must match, so a request missing either gets the failure
		// answer.
		for (int i = ads.size() - 1; i >= 0; i--) {
			JSONObject ad = ads.getJSONObject(i);
			if (ad.getString("notice_type").equals(p.get("notice_type")) && ad.getString("push_way").equals(p.get("push_way"))) {
				return ok("", ad);
			}
		}
		return fail("暂无广告");
	}

	private static JSONObject joinedTasks(Map<String, String> p) {
		JSONArray joined = new JSONArray();
		JSONArray tasks = db.getJSONArray("tasks");
		for (int i = 0; i < tasks.size(); i++) {
			JSONObject task = tasks.getJSONObject(i);
			// A task is listed when the driver's id appears in the task's joined array.
			if (task.getJSONArray("joined").contains(p.get("driver_id"))) {
				joined.add(task);
			}
		}
		return ok("", joined);
	}
}
