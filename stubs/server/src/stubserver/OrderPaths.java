/*
 * Part of the stand-in backend (see StubServer): the order paths. Order status: 0 open (grabbable
 * when "grab" is "1"), 1 appointed to a driver, 2 accepted, 7 arrived, 3 in service, 4 completed
 * (issettlement "1" once settled), 5 cancelled.
 */
package stubserver;

import static stubserver.StubServer.driver;
import static stubserver.StubServer.drivers;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.millis;
import static stubserver.StubServer.now;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.order;
import static stubserver.StubServer.orders;
import static stubserver.StubServer.page;
import static stubserver.StubServer.text;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

class OrderPaths {

	static void register(Map<String, Function<Map<String, String>, JSONObject>> routes) {
		routes.put("Servicepersonnel/AppointOrderCount",
				p -> ok("", count(o -> mine(o, p) && "1".equals(o.getString("status")))));
		routes.put("Servicepersonnel/DeclarationOrderCount", p -> ok("", count(o -> mine(o, p) && undeclared(o))));
		routes.put("Servicepersonnel/DeclarationOrderList", p -> text(ok("", page(newestFirst(select(o -> mine(o, p) && undeclared(o))), p)), "subcribe_time"));
		routes.put("Servicepersonnel/DeclarationOrder", OrderPaths::declare);
		routes.put("Servicepersonnel/driverUnpaidOrderCount", p -> ok("", count(o -> mine(o, p) && unpaid(o))));
		routes.put("Servicepersonnel/getDriverUnpaidOrder", OrderPaths::firstUnpaid);
		routes.put("Servicepersonnel/driverCurrentOrder",
				p -> millis(ok("", DriverPaths.currentOrders(p.get("driver_id"))), "subcribe_time"));
		routes.put("Servicepersonnel/passOrder", p -> text(ok("", page(newestFirst(
				select(o -> mine(o, p) && ("4".equals(o.getString("status")) || "5".equals(o.getString("status"))))), p)), "subcribe_time"));
		routes.put("Servicepersonnel/driverGrabOrderList", p -> millis(grabbable(p), "subcribe_time"));
		routes.put("Corebusiness/orderGrab", OrderPaths::grab);
		routes.put("Servicepersonnel/driverLocUpdate", OrderPaths::trackPoint);
		routes.put("Corebusiness/getOrderInfo", p -> order(p.get("order_id")) == null ? fail("订单不存在")
				: millis(ok("", ServePaths.priced(order(p.get("order_id")))), "subcribe_time", "expected_time"));
		routes.put("Corebusiness/orderArrive", OrderPaths::arrive);
		routes.put("Corebusiness/orderStartBilling", OrderPaths::startBilling);
		routes.put("Servicepersonnel/driverWaitReceiveOrderList", p -> {
			JSONArray waiting = select(o -> mine(o, p) && "1".equals(o.getString("status")));
			return waiting.isEmpty() ? fail("暂无新订单") : ok("", waiting);
		});
		routes.put("Corebusiness/orderAccept", p -> step(p, "1", "2", "accept_time"));
		routes.put("Corebusiness/orderIgnore", OrderPaths::ignore);
		routes.put("Servicepersonnel/getCancelReason", p -> ok("", select(StubServer.db.getJSONArray("cancelreasons"),
				r -> r.getString("servicetype").equals(p.get("servicetype")))));
		routes.put("Corebusiness/orderCancel", OrderPaths::cancel);
		routes.put("Servicepersonnel/driverUnpaidOrder", p -> text(ok("", page(newestFirst(select(o -> mine(o, p) && unpaid(o))), p)), "subcribe_time"));
		routes.put("Servicepersonnel/getCompensationfee", OrderPaths::compensation);
		routes.put("Servicepersonnel/orderExceptionReport", OrderPaths::exceptionReport);
	}

	static boolean mine(JSONObject order, Map<String, String> p) {
		return p.get("driver_id") != null && p.get("driver_id").equals(order.getString("driver_id"));
	}

	static boolean unpaid(JSONObject order) {
		return "4".equals(order.getString("status")) && !"1".equals(order.getString("issettlement"));
	}

	/** An order open for any driver to grab. */
	static boolean open(JSONObject order) {
		return "0".equals(order.getString("status")) && "1".equals(order.getString("grab"));
	}

	static JSONArray select(Predicate<JSONObject> which) {
		return select(orders(), which);
	}

	static JSONArray select(JSONArray from, Predicate<JSONObject> which) {
		JSONArray list = new JSONArray();
		for (int i = 0; i < from.size(); i++) {
			if (which.test(from.getJSONObject(i))) {
				list.add(from.getJSONObject(i));
			}
		}
		return list;
	}

	static String count(Predicate<JSONObject> which) {
		return String.valueOf(select(which).size());
	}

	static JSONArray newestFirst(JSONArray list) {
		list.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("subcribe_time"), ((JSONObject) a).getLongValue("subcribe_time")));
		return list;
	}

	private static JSONObject firstUnpaid(Map<String, String> p) {
		JSONArray unpaid = select(o -> mine(o, p) && unpaid(o));
		return unpaid.isEmpty() ? fail("没有未支付订单") : ok("", unpaid.get(0));
	}

	/** Open orders anyone may grab, with the distance in metres from the asking driver. */
	private static JSONObject grabbable(Map<String, String> p) {
		JSONObject driver = driver(p.get("driver_id"));
		JSONArray list = new JSONArray();
		for (Object item : select(OrderPaths::open)) {
			JSONObject o = (JSONObject) ((JSONObject) item).clone();
			o.put("distance", (long) metres(driver.getDoubleValue("loc_y"), driver.getDoubleValue("loc_x"),
					o.getDoubleValue("departure_y"), o.getDoubleValue("departure_x")));
			list.add(o);
		}
		return ok("", p.containsKey("first") ? page(list, p) : list);
	}

	/** The first driver to grab an open order gets it; the other drivers on duty are told it is gone. */
	private static JSONObject grab(Map<String, String> p) {
		JSONObject order = order(p.get("order_id"));
		if (order == null || !open(order)) {
			return fail("手慢了，订单已被抢走");
		}
		String driverId = p.get("driver_id");
		order.put("driver_id", driverId);
		order.put("status", "2");
		order.put("grab", "0");
		JSONObject removed = new JSONObject(true);
		removed.put("type", "OrderRemove");
		removed.put("order_id", order.getString("id"));
		tellOthersOnDuty(driverId, removed);
		return ok("抢单成功", null);
	}

	/** Pushes a message to the drivers on duty but the given one. */
	private static void tellOthersOnDuty(String driverId, JSONObject message) {
		for (int i = 0; i < drivers().size(); i++) {
			JSONObject other = drivers().getJSONObject(i);
			if (!driverId.equals(other.getString("driverId")) && "0".equals(other.getString("work_status"))) {
				StubServer.push(other.getString("driverId"), message);
			}
		}
	}

	/** Moves the driver's order from one status to the next, stamping the time under timeKey. */
	static JSONObject step(Map<String, String> p, String from, String to, String timeKey) {
		JSONObject order = order(p.get("order_id"));
		if (order == null || !mine(order, p)) {
			return fail("订单不存在");
		}
		if (!from.equals(order.getString("status"))) {
			return fail("订单状态已改变，请刷新");
		}
		order.put("status", to);
		order.put(timeKey, String.valueOf(now()));
		return ok("操作成功", null);
	}

	private static boolean undeclared(JSONObject order) {
		return "4".equals(order.getString("status")) && "0".equals(order.getString("declared"));
	}

	/** The driver's report of a completed order's customer and car; the customer keeps the car. */
	private static JSONObject declare(Map<String, String> p) {
		JSONObject order = order(p.get("order_id"));
		if (order == null || !undeclared(order)) {
			return fail("订单不可报单");
		}
		order.put("declared", "1");
		order.put("consignee", p.get("realname"));
		order.put("mobile", p.get("mobile"));
		JSONObject customer = StubServer.find(StubServer.db.getJSONArray("customers"), "id", order.getString("customer_id"));
		for (String key : new String[] { "cartype", "carno", "remarks" }) {
			order.put(key, p.get(key));
			if (customer != null) {
				customer.put(key, p.get(key));
			}
		}
		return ok("上报成功", null);
	}

	/** Arrival at the pick-up point, where the app says the driver stood. */
	private static JSONObject arrive(Map<String, String> p) {
		JSONObject answer = step(p, "2", "7", "arrive_time");
		if ("1".equals(answer.getString("status"))) {
			JSONObject order = order(p.get("order_id"));
			order.put("arr_departure_time", order.getString("arrive_time"));
			order.put("arr_departure_x", p.get("arr_departure_x"));
			order.put("arr_departure_y", p.get("arr_departure_y"));
		}
		return answer;
	}

	/** Billing starts at the start price of the order's service type; a running wait ends. */
	private static JSONObject startBilling(Map<String, String> p) {
		JSONObject answer = step(p, "7", "3", "start_time");
		if ("1".equals(answer.getString("status"))) {
			JSONObject order = order(p.get("order_id"));
			if (order.getLongValue("wait_start") > 0) {
				order.put("customer_late_time", String.valueOf(order.getLongValue("customer_late_time") + now() - order.getLongValue("wait_start")));
				order.put("wait_start", "0");
			}
			answer.put("startprice", Fares.plan(order.getString("servicetype")).getString("startprice"));
			order.put("track", new JSONArray());
		}
		return answer;
	}

	/** An order the driver lets go back to the open orders, or lets time out; the other drivers on duty are told it is open. */
	private static JSONObject ignore(Map<String, String> p) {
		JSONObject order = order(p.get("order_id"));
		if (order == null || !mine(order, p) || !"1".equals(order.getString("status"))) {
			return fail("订单状态已改变");
		}
		String ignoredBy = order.getString("driver_id");
		order.put("status", "0");
		order.put("driver_id", "");
		order.put("grab", "1");
		JSONObject opened = new JSONObject(true);
		opened.put("type", "GrabOrder");
		opened.put("count", count(OrderPaths::open));
		opened.put("data", order);
		tellOthersOnDuty(ignoredBy, opened);
		return ok("已忽略该订单", null);
	}

	/** The driver cancels before service starts; once billing runs the order can't be cancelled. */
	private static JSONObject cancel(Map<String, String> p) {
		JSONObject order = order(p.get("order_id"));
		if (order == null || !List.of("1", "2", "7").contains(order.getString("status"))) {
			return fail("订单已开始服务，不能取消");
		}
		order.put("status", "5");
		order.put("cancel_type", p.get("canceltype"));
		order.put("cancelreason_id", p.get("cancelreason_id"));
		order.put("cancel_reason_remark", p.get("cancel_reason_remark"));
		order.put("end_time", String.valueOf(now()));
		return ok("取消成功", null);
	}

	/** What the company makes up when the customer paid less than the fare. */
	private static JSONObject compensation(Map<String, String> p) {
		double due = Double.parseDouble(p.get("pay_fee")) - Double.parseDouble(p.get("actualpay"));
		return ok("", String.valueOf(StubServer.round(Math.max(0, due))));
	}

	private static JSONObject exceptionReport(Map<String, String> p) {
		JSONObject order = order(p.get("order_id"));
		if (order == null || !mine(order, p)) {
			return fail("订单不存在");
		}
		String reported = order.getString("order_errortype");
		if (reported != null && !reported.isEmpty()) {
			return fail("该订单已上报过异常");
		}
		order.put("order_errortype", p.get("errortype"));
		order.put("compensationfee", p.get("compensationfee"));
		order.put("actualpay", p.get("actualpay"));
		order.put("auditremarks", p.get("remarks"));
		return ok("上报成功", null);
	}

	/** A point of the order's track: the distance driven is summed from these. */
	private static JSONObject trackPoint(Map<String, String> p) {
		JSONObject order = order(p.get("order_id"));
		if (order == null) {
			return fail("订单不存在");
		}
		if (p.getOrDefault("loc_x", "").isEmpty() || p.getOrDefault("loc_y", "").isEmpty()) {
			return ok("", null); // a report without a position fix adds no point
		}
		JSONArray track = order.getJSONArray("track");
		if (track == null) {
			track = new JSONArray();
			order.put("track", track);
		}
		JSONObject point = new JSONObject(true);
		point.put("loc_x", Double.parseDouble(p.get("loc_x")));
		point.put("loc_y", Double.parseDouble(p.get("loc_y")));
		point.put("phone_time", p.get("phone_time"));
		point.put("time", now());
		track.add(point);
		return ok("", null);
	}

	/** Great-circle distance in metres between two points given as latitude, longitude. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.toRadians(lat1), b = Math.toRadians(lat2);
		double h = Math.pow(Math.sin((b - a) / 2), 2)
				+ Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6378137.0 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
