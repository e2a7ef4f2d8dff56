/*
 * Part of the stand-in backend (see StubServer): the paths of the app's older screens
 * (com.synetro.driver) and of the main version's older trip flow, answered from the same drivers
 * and orders in the shapes that code reads.
 */
package stubserver;

import static stubserver.StubServer.db;
import static stubserver.StubServer.driver;
import static stubserver.StubServer.drivers;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.find;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.order;
import static stubserver.StubServer.text;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

class OldPaths {
	static void register(Map<String, Function<Map<String, String>, JSONObject>> routes) {
		routes.put("Driver/checklogin", p -> { // the main log-in, with the driver's fields at the top
			JSONObject answer = routes.get("Servicepersonnel/login").apply(p);
			JSONObject driver = (JSONObject) answer.remove("data");
			if (driver != null) {
				driver.putAll(answer);
				answer = driver;
			}
			return answer;
		});
		routes.put("Driver/driverStatus", OldPaths::status);
		routes.put("Driver/checkLogout", p -> renamed(routes, "Servicepersonnel/onandoffwork", p, "iswork", "1"));
		routes.put("Driver/getOrderlist", p -> {
			JSONArray waiting = OrderPaths.select(o -> OrderPaths.mine(o, p) && "1".equals(o.getString("status")));
			return waiting.isEmpty() ? fail("暂无新订单") : ok("您有新订单", waiting.getJSONObject(0));
		});
		routes.put("Driver/getOrder", p -> OrderPaths.step(withDriver(p, "id"), "1", "2", "accept_time"));
		routes.put("Driver/getNotorder", p -> renamed(routes, "Corebusiness/orderIgnore", withDriver(p, "id")));
		routes.put("Driver/driverOrderDetail", p -> {
			JSONObject order = DriverPaths.namedOrCurrent(p);
			return order == null || !OrderPaths.mine(order, p) ? fail("订单不存在") : text(ok("", order), "subcribe_time");
		});
		routes.put("Driver/driverArrive", p -> renamed(routes, "Corebusiness/orderArrive", p));
		routes.put("Servicepersonnel/driverArrive", p -> renamed(routes, "Corebusiness/orderArrive", p));
		routes.put("Servicepersonnel/driverSettleAccount_more", OldPaths::settle);
		routes.put("Servicepersonnel/getOrderInfo_Addr", p -> { // a delivery's recipient: one per order here
			JSONObject order = order(p.get("order_id"));
			if (order == null || !OrderPaths.mine(order, p)) {
				return fail("订单不存在");
			}
			JSONObject to = new JSONObject(true);
			to.put("addressee", order.getString("consigneename"));
			to.put("mobile", order.getString("consigneephone"));
			to.put("address", order.getString("arrive_place"));
			to.put("content", order.getString("servicecontent"));
			return ok("", new JSONArray(List.of(to)));
		});
		routes.put("Driver/orderCancel", p -> renamed(routes, "Corebusiness/orderCancel", p));
		routes.put("Driver/passOrder", p -> renamed(routes, "Servicepersonnel/passOrder", offset(p)));
		routes.put("Driver/DriverData", p -> {
			JSONObject driver = DriverPaths.publicDriver(driver(p.get("driver_id")));
			driver.put("mobile", driver.getString("phonenumber"));
			driver.put("dri_count", String.valueOf(OrderPaths.select(o -> OrderPaths.mine(o, p) && "4".equals(o.getString("status"))).size()));
			return ok("", driver);
		});
		routes.put("Driver/getNotice", p -> renamed(routes, "Corebusiness/getNoticeList", p)); // both send first as a row offset
		routes.put("Driver/gethelp", p -> {
			StringBuilder content = new StringBuilder();
			for (Object o : db.getJSONArray("helps")) {
				content.append(((JSONObject) o).getString("question_name")).append('\n').append(((JSONObject) o).getString("content")).append("\n\n");
			}
			JSONObject answer = ok("", null);
			answer.put("content", content.toString().trim());
			return answer;
		});
		routes.put("Driver/driverFeedBack", p -> MinePaths.feedback(p.get("driver_id"), p.get("content"), ""));
		// The older screen sends the driver's id as mobile, the current password as oldpwd and the new one as newpwd.
		routes.put("Driver/changePassword", p -> routes.get("Servicepersonnel/changePassword").apply(p));
		routes.put("Custom/pointList", p -> ok("", OrderPaths.select(db.getJSONArray("comments"), c -> c.getString("driver_id").equals(p.get("driver_id")))));
		routes.put("Driver/driverIncome", p -> {
			JSONObject income = routes.get("Servicepersonnel/driverIncome").apply(p);
			income.put("yesterday_money", income.getJSONArray("7day_money").get(1));
			income.put("month_money", income.get("current_money"));
			return income;
		});
		routes.put("Custom/memberDriverList", OldPaths::nearbyDrivers);
		routes.put("Driver/DriverCreateOrder", OldPaths::supply);
		routes.put("Custom/sendms", p -> {
			String tel = p.get("tel");
			if (find(drivers(), "phonenumber", tel) == null && find(db.getJSONArray("customers"), "mobile", tel) == null) {
				return fail("该手机号未注册");
			}
			return DriverPaths.sendCode(tel);
		});
		routes.put("Driver/findPassword", p -> routes.get("Servicepersonnel/findPassword").apply(p));
		routes.put("Driver/driverChargeBegin", p -> {
			JSONObject answer = routes.get("Corebusiness/orderStartBilling").apply(p);
			if ("1".equals(answer.getString("status"))) {
				routes.get("Servicepersonnel/driverLocUpdate").apply(p);
			}
			return answer;
		});
		routes.put("Driver/driverLocUpdate", OldPaths::locationUpdate);
		routes.put("Driver/driverSettleAccount", OldPaths::settle);
		routes.put("Driver/searchPhone", p -> {
			JSONObject customer = find(db.getJSONArray("customers"), "mobile", p.get("phone"));
			JSONObject answer = customer == null ? fail("不是会员") : ok("", null);
			answer.put("custome_id", customer == null ? "" : customer.getString("id"));
			return answer;
		});
		routes.put("Custom/callDriver", OldPaths::callDriver);
		routes.put("Driver/orderStatus", OldPaths::reportList);
		routes.put("Driver/dealOrder", p -> {
			Map<String, String> q = withDriver(p, "id");
			JSONObject order = order(p.get("order_id"));
			if (order == null || !OrderPaths.mine(order, q)) {
				return fail("订单不存在");
			}
			if ("2".equals(p.get("type"))) {
				return routes.get("Corebusiness/orderCancel").apply(q);
			}
			order.put("declared", "1");
			return ok("报单成功", null);
		});
	}

	/** The drivers on duty nearest the given point, work_status told as the older screen shows it. */
	private static JSONObject nearbyDrivers(Map<String, String> p) {
		Map<String, String> q = offset(p);
		q.put("departure_x", p.get("m_loc_x"));
		q.put("departure_y", p.get("m_loc_y"));
		JSONArray rows = StubServer.page(MinePaths.onDuty(q), q);
		for (Object o : rows) {
			JSONObject row = (JSONObject) o;
			row.put("driver_id", row.getString("driverId"));
			row.put("grade", row.getString("driver_rank"));
			row.put("driver_times", row.getString("dri_count"));
			row.put("work_status", "0".equals(row.getString("work_status")) ? "空闲" : "服务中");
		}
		return rows.isEmpty() ? fail("附近没有司机") : ok("附近有" + rows.size() + "位司机", rows);
	}

	/** An order the driver enters for the customer in front of him: created and his at once. */
	private static JSONObject supply(Map<String, String> p) {
		Map<String, String> q = new HashMap<>(p);
		q.put("servicetype", "1");
		q.put("subcribe_time", String.valueOf(StubServer.now()));
		JSONObject created = ServePaths.create(q);
		q.put("order_id", created.getJSONArray("data").getString(0));
		return StubServer.ROUTES.get("Corebusiness/orderAssign").apply(q);
	}

	/** A track point of the order in service, answered with the fare so far and the customer's account. */
	private static JSONObject locationUpdate(Map<String, String> p) {
		JSONObject order = order(p.get("order_id"));
		if (order == null || !"3".equals(order.getString("status"))) {
			return fail("订单不在服务中");
		}
		StubServer.ROUTES.get("Servicepersonnel/driverLocUpdate").apply(p);
		order.put("customer_late_time", p.getOrDefault("driver_time", "0")); // the screen's own wait clock, in seconds
		JSONObject plan = Fares.plan(order.getString("servicetype"));
		JSONObject customer = find(db.getJSONArray("customers"), "id", order.getString("customer_id"));
		double fare = ServePaths.fare(order);
		JSONObject data = new JSONObject(true);
		data.put("pay", String.valueOf(Math.round(fare)));
		data.put("distance", Math.round(Fares.kilometres(order) * 100) / 100.0);
		data.put("member_id", customer == null ? "" : customer.getString("id"));
		data.put("member_account", customer == null ? "0" : String.valueOf((long) Math.floor(customer.getDoubleValue("money")))); // whole yuan, as pay
		data.put("startprice", plan.getString("startprice"));
		data.put("perprice", plan.getString("perprice"));
		data.put("perkm", plan.getString("perkm"));
		data.put("price", String.valueOf(fare));
		return ok("", data);
	}

	/**
	 * Ends the trip and settles it: money_type 1 in cash, 2 from the customer's account. The newer screens send the
	 * total with parking and tolls (allpay), the part from the customer's balance (deductible) and the rest (actualpayment).
	 */
	private static JSONObject settle(Map<String, String> p) {
		if ("2".equals(p.get("money_type")) && !DriverPaths.checkCode(p.get("phone"), p.get("code"))) {
			return fail("验证码错误"); // paying from the customer's account needs the code texted to the customer
		}
		JSONObject done = StubServer.ROUTES.get("Corebusiness/orderComplete").apply(p);
		if (!"1".equals(done.getString("status"))) {
			return done;
		}
		Map<String, String> q = new HashMap<>(p);
		String fee = order(p.get("order_id")).getString("pay_fee");
		boolean fromAccount = "2".equals(p.get("money_type"));
		q.put("order_ids", p.get("order_id"));
		q.put("cash", p.getOrDefault("actualpayment", fromAccount ? "0" : fee));
		q.put("deductible", p.getOrDefault("deductible", fromAccount ? fee : "0"));
		JSONObject answer = StubServer.ROUTES.get("Corebusiness/orderClearing").apply(q);
		if ("1".equals(answer.getString("status")) && p.containsKey("allpay")) {
			order(p.get("order_id")).put("allpay", p.get("allpay"));
		}
		return answer;
	}

	/** A customer who phoned the driver: an order from the caller's number, appointed to this driver. */
	private static JSONObject callDriver(Map<String, String> p) {
		String mobile = p.get("mobile");
		if (mobile == null || mobile.isEmpty()) {
			return fail("呼叫失败");
		}
		if (!OrderPaths.select(o -> OrderPaths.mine(o, p) && mobile.equals(o.getString("mobile"))
				&& List.of("1", "2", "7", "3").contains(o.getString("status"))).isEmpty()) {
			return fail("该客户已有订单");
		}
		JSONObject customer = find(db.getJSONArray("customers"), "mobile", mobile);
		Map<String, String> q = new HashMap<>(p);
		q.put("servicetype", "1");
		q.put("consignee", customer == null ? mobile : customer.getString("customername"));
		q.put("subcribe_time", String.valueOf(StubServer.now()));
		q.put("order_from", p.get("type"));
		JSONObject order = order(ServePaths.create(q).getJSONArray("data").getString(0));
		order.put("driver_id", p.get("driver_id"));
		order.put("status", "1");
		return ok("已为来电客户下单", null);
	}

	/** The driver's orders reported (type 1) or not yet reported (type 3), in the older status numbers. */
	private static JSONObject reportList(Map<String, String> p) {
		boolean reported = "1".equals(p.get("type"));
		JSONArray rows = new JSONArray();
		for (Object o : StubServer.page(OrderPaths.newestFirst(OrderPaths.select(o -> OrderPaths.mine(o, p)
				&& "1".equals(o.getString("declared")) == reported)), offset(p))) {
			JSONObject order = (JSONObject) o, row = new JSONObject(true);
			row.put("id", order.getString("id"));
			row.put("order_sn", order.getString("order_sn"));
			row.put("cus_name", order.getString("consignee"));
			row.put("cus_tel", order.getString("mobile"));
			row.put("subcribe_time", order.getString("subcribe_time"));
			row.put("status", "7".equals(order.getString("status")) ? "2" : order.getString("status"));
			rows.add(row);
		}
		return text(ok("", rows), "subcribe_time");
	}

	/** The older screens send first as a row offset; the shared paging takes a page index. */
	private static Map<String, String> offset(Map<String, String> p) {
		Map<String, String> q = new HashMap<>(p);
		int size = Integer.parseInt(p.getOrDefault("pagesize", p.getOrDefault("pageSize", "10")));
		q.put("first", String.valueOf(Integer.parseInt(p.getOrDefault("first", "0")) / size));
		return q;
	}

	/** "0" when free; else the current order as status 1 waiting, 2 accepted or arrived, 3 billing. */
	private static JSONObject status(Map<String, String> p) {
		JSONArray current = DriverPaths.currentOrders(p.get("driver_id"));
		if (current.isEmpty()) {
			return fail("空闲");
		}
		JSONObject order = current.getJSONObject(0);
		String status = order.getString("status");
		JSONObject data = new JSONObject(true);
		data.put("status", "1".equals(status) ? "1" : "3".equals(status) ? "3" : "2");
		data.put("id", order.getString("id"));
		data.put("mobile", order.getString("mobile"));
		return ok("", data);
	}

	private static Map<String, String> withDriver(Map<String, String> p, String key) {
		Map<String, String> copy = new HashMap<>(p);
		copy.put("driver_id", p.get(key));
		return copy;
	}

	/** The same job under the main version's path, with extra name/value pairs. */
	private static JSONObject renamed(Map<String, Function<Map<String, String>, JSONObject>> routes, String path, Map<String, String> p,
			String... extra) {
		Map<String, String> copy = new HashMap<>(p);
		for (int i = 0; i < extra.length; i += 2) {
			copy.put(extra[i], extra[i + 1]);
		}
		return routes.get(path).apply(copy);
	}
}
