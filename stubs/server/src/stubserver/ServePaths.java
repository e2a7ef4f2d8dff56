/*
 * Part of the stand-in backend (see StubServer): serving and settling an order. Waiting is
 * measured between the driver's wait start and end; completing prices the order from its plan,
 * the distance its track covers and the waiting time; settling takes the company's 20% share
 * from the driver's balance and the customer's balance part from the customer. Alipay, WeChat
 * and the bank can't be reached from here: their payments come back unpaid.
 */
package stubserver;

import static stubserver.OrderPaths.mine;
import static stubserver.OrderPaths.select;
import static stubserver.StubServer.db;
import static stubserver.StubServer.driver;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.find;
import static stubserver.StubServer.now;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.order;
import static stubserver.StubServer.orders;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

class ServePaths {
	private static final double COMPANY_SHARE = 0.2;

	static void register(Map<String, Function<Map<String, String>, JSONObject>> routes) {
		routes.put("Servicepersonnel/DriverCreateOrderIng", p -> mark(p, "1"));
		routes.put("Servicepersonnel/DriverCreateOrderEnd", p -> mark(p, "0"));
		routes.put("Corebusiness/orderCreate", ServePaths::create);
		routes.put("Corebusiness/orderAssign", ServePaths::assign);
		routes.put("Corebusiness/orderWait", ServePaths::waiting);
		routes.put("Corebusiness/getOrderLocationLast", ServePaths::sofar);
		routes.put("Corebusiness/orderComplete", ServePaths::complete);
		routes.put("Corebusiness/orderAmountDJ", ServePaths::amount);
		routes.put("Corebusiness/getCouponCodePay", ServePaths::coupons);
		routes.put("Customer/getCustomerInfo", p -> {
			JSONObject customer = find(db.getJSONArray("customers"), "id", p.get("member_id"));
			return customer == null ? fail("客户不存在") : ok("", new JSONArray(List.of(customer)));
		});
		routes.put("Corebusiness/orderClearing", ServePaths::clearing);
		routes.put("Corebusiness/orderCommission", ServePaths::commission);
		routes.put("Servicepersonnel/driverMembers", ServePaths::members);
		routes.put("Corebusiness/uploadFile_orderphoto", ServePaths::photo);
		routes.put("Servicepersonnel/alipayf2fpay", p -> unpaid("支付宝"));
		routes.put("Servicepersonnel/alipayf2fpayQuery", p -> {
			JSONObject answer = unpaid("支付宝");
			answer.put("tradestatus", "TRADE_NOT_EXIST"); // no payment was ever made, so there is no trade to find
			return answer;
		});
		routes.put("Corebusiness/sendWechatMicroPay", p -> unpaid("微信"));
		routes.put("Servicepersonnel/checkCCBPay", p -> {
			JSONObject answer = fail("");
			answer.put("status", "1".equals(driver(p.get("driver_id")).getString("ccbpay")) ? 1 : 0);
			return answer;
		});
		routes.put("CcbOpen/getQrCodeURL", ServePaths::bankQr);
		routes.put("Corebusiness/getOrderPaymentInfo", p -> {
			JSONObject order = order(p.get("order_id"));
			if (order == null) {
				return fail("订单不存在");
			}
			JSONObject data = new JSONObject(true);
			data.put("orderinfo", priced(order));
			data.put("customer", find(db.getJSONArray("customers"), "id", order.getString("customer_id")));
			return ok("", data);
		});
		// The customer pays in the WeChat app: the payment is asked for here and never confirmed.
		routes.put("Corebusiness/unifiedorderForOrder", ServePaths::appPay);
		routes.put("Servicepersonnel/getOrderBillInfo", ServePaths::billInfo);
		// A customer with an account may pay in the partner app (channel 3) instead of in cash (1).
		routes.put("Corebusiness/checkPaymentChannel", p -> {
			JSONObject order = order(p.get("order_id"));
			return ok("", order == null || find(db.getJSONArray("customers"), "id", order.getString("customer_id")) == null ? "0" : "1");
		});
		routes.put("Corebusiness/choosePaymentChannel", p -> {
			JSONObject order = order(p.get("order_id"));
			if (order == null || !mine(order, p)) {
				return fail("订单不存在");
			}
			order.put("payment_channel", p.get("payment_channel"));
			return ok("3".equals(p.get("payment_channel")) ? "已通知客户在车主APP中支付" : "请向客户收取现金", null);
		});
	}

	private static JSONObject appPay(Map<String, String> p) {
		JSONObject order = order(p.get("order_id"));
		if (order == null || "1".equals(order.getString("issettlement"))) {
			return fail("订单已结算");
		}
		return ok("", MinePaths.paymentOrder("P" + now() + order.getString("id")));
	}

	/** A settled order's bill and what the driver has made since going on duty. */
	private static JSONObject billInfo(Map<String, String> p) {
		JSONObject order = order(p.get("order_id"));
		if (order == null || !"1".equals(order.getString("issettlement"))) {
			return fail("订单尚未结算");
		}
		JSONObject driver = driver(order.getString("driver_id"));
		long since = driver.getLongValue("onworktime");
		JSONArray shift = select(o -> order.getString("driver_id").equals(o.getString("driver_id")) && "4".equals(o.getString("status"))
				&& o.getLongValue("end_time") >= since);
		double income = 0, km = 0;
		for (Object o : shift) {
			income += DriverPaths.income((JSONObject) o);
			km += ((JSONObject) o).getDoubleValue("mileage");
		}
		JSONObject bill = new JSONObject(true);
		bill.putAll(order);
		bill.put("pay_type", order.getDoubleValue("cash") > 0 ? "0" : "3"); // cash, else the balance
		bill.put("add_time", order.getString("end_time"));
		JSONObject earned = new JSONObject(true);
		earned.put("order_count", shift.size());
		earned.put("order_income", StubServer.round(income));
		earned.put("order_mileage", StubServer.round(km));
		earned.put("on_worktime", now() - since); // seconds since the shift began
		JSONObject data = new JSONObject(true);
		data.put("orderinfo", bill);
		data.put("driverincome", earned);
		return ok("", data);
	}

	private static JSONObject unpaid(String channel) {
		JSONObject answer = fail(channel + "支付未完成，客户未付款");
		answer.put("code", "40004");
		return answer;
	}

	private static JSONObject mark(Map<String, String> p, String creating) {
		driver(p.get("driver_id")).put("creating_order", creating);
		return ok("", null);
	}

	/** A walk-in order the driver enters for a customer; assigned to the driver next. */
	static JSONObject create(Map<String, String> p) {
		JSONArray ids = new JSONArray();
		int count = Integer.parseInt(p.getOrDefault("driver_numbers", "1"));
		for (int i = 0; i < count; i++) {
			JSONObject order = new JSONObject(true);
			String id = String.valueOf(orders().stream().mapToInt(o -> ((JSONObject) o).getIntValue("id")).max().orElse(100) + 1);
			order.put("id", id);
			order.put("order_sn", "BD" + now() + i);
			order.put("status", "0");
			order.put("grab", "0");
			order.put("driver_id", "");
			for (String key : new String[] { "servicetype", "consignee", "mobile", "subcribe_time", "customerphone", "customername",
					"departure_place", "departure_x", "departure_y", "order_from", "issendorbuy", "consigneename", "consigneephone",
					"arrive_place", "arrive_x", "arrive_y", "servicecontent" }) {
				order.put(key, p.getOrDefault(key, ""));
			}
			order.put("pay_mode", p.getOrDefault("pay_mode", "0"));
			order.put("isimmediately", "1");
			order.put("driver_num", "1");
			order.put("whethertopay", "1");
			order.put("customer_id", customer(p.getOrDefault("customerphone", p.get("mobile")), p.get("customername"), p.get("consignee")));
			order.put("mileage", "0");
			order.put("audit", "0");
			order.put("auditremarks", "");
			order.put("order_errortype", "");
			order.put("compensationfee", "0");
			order.put("tip", "0");
			order.put("taxifare", "0");
			order.put("pay_fee", "0");
			order.put("company_income", "0");
			order.put("issettlement", "0");
			order.put("iscommission", "0");
			order.put("declared", "0");
			order.put("parentorder_id", ids.isEmpty() ? id : ids.getString(0));
			orders().add(order);
			ids.add(id);
		}
		return ok("下单成功", ids);
	}

	/** The id of the customer with this phone number; a number with no account is registered, as the backend does for a new caller. */
	static String customer(String mobile, String... names) {
		JSONArray customers = db.getJSONArray("customers");
		JSONObject customer = find(customers, "mobile", mobile);
		if (customer == null) {
			customer = new JSONObject(true);
			customer.put("id", String.valueOf(customers.stream().mapToInt(c -> ((JSONObject) c).getIntValue("id")).max().orElse(500) + 1));
			customer.put("customername", java.util.Arrays.stream(names).filter(n -> n != null && !n.isEmpty()).findFirst().orElse(mobile));
			customer.put("mobile", mobile);
			customer.put("money", "0.00");
			for (String key : new String[] { "cartype", "carno", "remarks" }) {
				customer.put(key, "");
			}
			customer.put("groupid", 0);
			customer.put("groupmoney", 0);
			customers.add(customer);
		}
		return customer.getString("id");
	}

	private static JSONObject assign(Map<String, String> p) {
		JSONObject order = order(p.get("order_id"));
		if (order == null || !"0".equals(order.getString("status"))) {
			return fail("订单已派出");
		}
		order.put("driver_id", p.get("driver_id"));
		order.put("status", "2");
		order.put("accept_time", String.valueOf(now()));
		return ok("补单成功", null);
	}

	/** type 1 starts waiting for the customer, type 2 ends it and adds the time waited. */
	private static JSONObject waiting(Map<String, String> p) {
		JSONObject order = order(p.get("order_id"));
		if (order == null || !mine(order, p)) {
			return fail("订单不存在");
		}
		if ("1".equals(p.get("type"))) {
			order.put("wait_start", String.valueOf(now()));
		} else if (order.getLongValue("wait_start") > 0) {
			long waited = now() - order.getLongValue("wait_start");
			order.put("customer_late_time", String.valueOf(order.getLongValue("customer_late_time") + waited));
			order.put("wait_start", "0");
		}
		return ok("", null);
	}

	/** An order in service carries the fare and distance so far, as completing it would price them. */
	static JSONObject priced(JSONObject order) {
		if (!"3".equals(order.getString("status"))) {
			return order;
		}
		JSONObject copy = new JSONObject(new java.util.LinkedHashMap<>(order));
		copy.put("pay_fee", String.valueOf(fare(order)));
		copy.put("mileage", String.format("%.2f", Fares.kilometres(order)));
		return copy;
	}

	/** The fare so far: the stored fare for a priced order, else the plan's fare for the track. */
	static double fare(JSONObject order) {
		if (!"1".equals(order.getString("servicetype")) && order.getDoubleValue("pay_fee") > 0) {
			return order.getDoubleValue("pay_fee");
		}
		return Fares.fare(Fares.plan(order.getString("servicetype")), Fares.kilometres(order), order.getLongValue("customer_late_time"));
	}

	private static JSONObject sofar(Map<String, String> p) {
		JSONObject order = order(p.get("order_id"));
		JSONObject last = new JSONObject(true);
		last.put("dis", String.format("%.2f", Fares.kilometres(order)));
		last.put("pay_fee", String.valueOf(fare(order)));
		return ok("", new JSONArray(List.of(last)));
	}

	private static JSONObject complete(Map<String, String> p) {
		JSONObject order = order(p.get("order_id"));
		if (order == null || !"3".equals(order.getString("status"))) {
			return fail("订单不在服务中");
		}
		order.put("pay_fee", String.valueOf(fare(order)));
		order.put("mileage", String.format("%.2f", Fares.kilometres(order)));
		order.put("status", "4");
		order.put("end_time", String.valueOf(now()));
		order.put("arrive_x", p.get("departure_x"));
		order.put("arrive_y", p.get("departure_y"));
		return ok("服务完成", null);
	}

	private static JSONObject amount(Map<String, String> p) {
		JSONObject order = order(p.get("order_id"));
		JSONObject data = new JSONObject(true);
		order = priced(order);
		data.put("pay_fee", order.getString("pay_fee"));
		data.put("mileage", order.getString("mileage"));
		data.put("customer_late_time", order.getString("customer_late_time"));
		data.put("tip_min", order.getString("tip"));
		return ok("", data);
	}

	/** The customer's unused coupons; with a fare given, those whose minimum the fare reaches. */
	private static JSONObject coupons(Map<String, String> p) {
		double fee = Double.parseDouble(p.getOrDefault("pay_fee", "0"));
		JSONArray usable = select(db.getJSONArray("coupons"), c -> c.getString("customer_id").equals(p.get("customer_id"))
				&& !"1".equals(c.getString("used")) && (fee == 0 || c.getDoubleValue("rule_amount") <= fee));
		JSONObject answer = usable.isEmpty() ? fail("没有电子券") : ok("", usable);
		answer.put("status", usable.isEmpty() ? 0 : 1);
		return answer;
	}

	/** Settles completed orders, sent as the list order_ids, with the amounts the driver collected. */
	private static JSONObject clearing(Map<String, String> p) {
		String[] ids = p.getOrDefault("order_ids[]", p.getOrDefault("order_ids", "")).split(",");
		for (String id : ids) {
			JSONObject order = order(id);
			if (order == null || !"4".equals(order.getString("status"))) {
				return fail("订单尚未完成");
			}
			if ("1".equals(order.getString("issettlement"))) {
				return fail("订单已结算");
			}
		}
		for (String id : ids) {
			settle(order(id), p);
		}
		return ok("结算成功", null);
	}

	private static void settle(JSONObject order, Map<String, String> p) {
		double total = order.getDoubleValue("pay_fee") + order.getDoubleValue("tip") + order.getDoubleValue("taxifare");
		JSONObject customer = find(db.getJSONArray("customers"), "id", order.getString("customer_id"));
		double balance = Double.parseDouble(p.getOrDefault("deductible", "0"));
		if (customer != null && balance > 0) {
			customer.put("money", String.format("%.2f", customer.getDoubleValue("money") - balance));
		}
		JSONObject coupon = find(db.getJSONArray("coupons"), "ccid", p.get("couponsid"));
		if (coupon != null) {
			coupon.put("used", "1");
		}
		order.put("issettlement", "1");
		order.put("allpay", String.valueOf(StubServer.round(total)));
		order.put("cash", p.get("cash"));
		order.put("out_trade_no", p.get("out_trade_no"));
		commission(order);
	}

	private static void commission(JSONObject order) {
		if ("1".equals(order.getString("iscommission"))) {
			return;
		}
		double share = Math.round(order.getDoubleValue("pay_fee") * COMPANY_SHARE * 100) / 100.0;
		JSONObject driver = driver(order.getString("driver_id"));
		driver.put("money", String.format("%.2f", driver.getDoubleValue("money") - share));
		order.put("company_income", String.valueOf(share));
		StubServer.bill(order.getString("driver_id"), "1", order.getDoubleValue("pay_fee") + order.getDoubleValue("tip"));
		StubServer.bill(order.getString("driver_id"), "2", -share);
		order.put("iscommission", "1");
	}

	private static JSONObject commission(Map<String, String> p) {
		JSONObject order = order(p.get("order_id"));
		if (order == null || !mine(order, p) || !"4".equals(order.getString("status"))) {
			return fail("订单尚未完成");
		}
		commission(order);
		return ok("结算成功", null);
	}

	/** The drivers serving the same customer trip; with no order named, the driver's current one. */
	private static JSONObject members(Map<String, String> p) {
		JSONObject order = DriverPaths.namedOrCurrent(p);
		JSONArray crew = new JSONArray();
		for (Object item : select(o -> order != null && trip(order).equals(trip(o)) && !o.getString("driver_id").isEmpty())) {
			JSONObject driver = driver(((JSONObject) item).getString("driver_id"));
			JSONObject member = new JSONObject(true);
			member.put("account", driver.getString("account"));
			member.put("name", driver.getString("name"));
			member.put("mobile", driver.getString("phonenumber"));
			crew.add(member);
		}
		return ok("", crew);
	}

	/** The customer trip an order belongs to: its parent order, or the order itself when it has none. */
	private static String trip(JSONObject order) {
		return order.getString(order.containsKey("parentorder_id") ? "parentorder_id" : "id");
	}

	/** Keeps an order photo (sent Base64-encoded) and serves it under upload/. */
	private static JSONObject photo(Map<String, String> p) {
		JSONObject order = order(p.get("order_id"));
		if (order == null) {
			return fail("订单不存在");
		}
		byte[] image = Base64.getMimeDecoder().decode(p.get("file"));
		String name = "upload/order" + order.getString("id") + "_" + p.get("filename");
		StubServer.uploads.put(name, image);
		JSONArray photos = order.getJSONArray("photos");
		if (photos == null) {
			photos = new JSONArray();
			order.put("photos", photos);
		}
		photos.add(name);
		JSONObject data = new JSONObject(true);
		data.put("url", name);
		return ok("上传成功", data);
	}

	/** The bank's aggregated-payment QR code for the amount still to pay; paying it can't be done here. */
	private static JSONObject bankQr(Map<String, String> p) {
		JSONObject data = new JSONObject(true);
		data.put("SUCCESS", "true");
		data.put("QRURL", "http://api.example/app/ccbpay?order_id=" + p.get("order_id") + "&amount=" + p.get("dragonpay"));
		return ok("请客户扫码支付", data);
	}
}
