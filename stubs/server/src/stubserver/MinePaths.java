/*
 * Part of the stand-in backend (see StubServer): the driver's own screens. Notices, tasks, accident
 * insurance, help topics, customers dispatched to the driver first, the fee standard, the driver's
 * feedback and the service contract.
 */
package stubserver;

import static stubserver.StubServer.db;
import static stubserver.StubServer.driver;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.find;
import static stubserver.StubServer.millis;
import static stubserver.StubServer.now;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.text;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.function.Function;

class MinePaths {

	static void register(Map<String, Function<Map<String, String>, JSONObject>> routes) {
		routes.put("Corebusiness/getNoticeList", p -> text(millis(notices(p), "add_time"), "release_time"));
		routes.put("Servicepersonnel/signcontract", p -> {
			driver(p.get("driver_id")).put("contract_status", "1");
			return ok("签约成功", null);
		});
		routes.put("Corebusiness/getevaluate", p -> ok("", db.getJSONArray("evaluates")));
		routes.put("Corebusiness/feedbackReport", p -> feedback(p.get("user_id"), p.get("content"), ""));
		routes.put("Servicepersonnel/driverFeedBack", p -> feedback(p.get("user_id"), p.get("content"), p.get("complain_img")));
		routes.put("Corebusiness/getFeedBack", p -> millis(ok("", page(OrderPaths.select(db.getJSONArray("complaints"),
				c -> p.get("driver_id").equals(c.getString("user_id")) && p.get("type").equals(c.getString("type"))), p)), "add_time"));
		routes.put("Corebusiness/uploadwtFile", p -> { // a feedback photo, sent Base64-encoded
			String name = "upload/feedback_" + p.get("filename");
			StubServer.uploads.put(name, java.util.Base64.getMimeDecoder().decode(p.get("file")));
			JSONObject answer = ok("上传成功", null);
			answer.put("imgurl", name);
			return answer;
		});
		routes.put("Corebusiness/readNotice", p -> {
			JSONObject notice = find(db.getJSONArray("notices"), "id", p.get("notice_id"));
			if (notice == null) {
				return fail("通知不存在");
			}
			if (!notice.getJSONArray("read").contains(p.get("driver_id"))) {
				notice.getJSONArray("read").add(p.get("driver_id"));
			}
			return ok("", null);
		});
		routes.put("Corebusiness/getTasks", p -> ok("", tasks(p.get("driver_id"))));
		routes.put("Corebusiness/getTaskInfo", MinePaths::taskInfo);
		routes.put("Corebusiness/joinTask", MinePaths::joinTask);
		routes.put("Servicepersonnel/getInsureRecordEffective", p -> millis(ok("", OrderPaths.select(db.getJSONArray("insure_records"),
				r -> r.getString("driver_id").equals(p.get("driver_id")) && r.getLongValue("end_time") > now())), "start_time", "end_time"));
		routes.put("Servicepersonnel/getInsuranceProject", p -> ok("", db.getJSONArray("insurance_projects")));
		routes.put("Servicepersonnel/insure", MinePaths::insure);
		routes.put("Servicepersonnel/driverhelptype", p -> ok("", OrderPaths.select(db.getJSONArray("helps"),
				h -> h.getString("note_type").equals(p.get("note_type")))));
		routes.put("Servicepersonnel/getprice_list", p -> {
			JSONObject answer = ok("", null);
			answer.put("content", db.getString("price_text"));
			return answer;
		});
		routes.put("Servicepersonnel/driverMonthlyBill", MinePaths::monthlyBill);
		routes.put("Servicepersonnel/getNearbyDriverList", p -> ok("", onDuty(p)));
		routes.put("Servicepersonnel/getOnlineDriver", p -> ok("", onDuty(p)));
		routes.put("Servicepersonnel/getWeekOrder", p -> {
			JSONArray points = new JSONArray();
			for (Object o : OrderPaths.select(order -> order.getLongValue("subcribe_time") > now() - 7 * 86400)) {
				JSONObject point = new JSONObject(true);
				point.put("lat", ((JSONObject) o).getDoubleValue("departure_y"));
				point.put("lng", ((JSONObject) o).getDoubleValue("departure_x"));
				points.add(point);
			}
			return ok("", points);
		});
		routes.put("Servicepersonnel/getCoocompany", p -> ok("", db.getJSONArray("coocompanies")));
		routes.put("Servicepersonnel/setDriverElectromobile", p -> {
			driver(p.get("driver_id")).put("iselectromobile", p.get("iselectromobile"));
			return ok("设置成功", null);
		});
		routes.put("Servicepersonnel/sendTest", p -> {
			JSONObject message = new JSONObject(true);
			message.put("type", "notice");
			message.put("notice_id", "");
			message.put("title", "推送测试");
			message.put("content", "收到这条通知说明推送正常");
			message.put("wapaddress", "");
			StubServer.push(p.get("driver_id"), message);
			return ok("已发送", null);
		});
		routes.put("Servicepersonnel/angelExchangeList", p -> millis(ok("", page(OrderPaths.select(db.getJSONArray("angel_exchanges"),
				a -> a.getString("driver_id").equals(p.get("driver_id"))), p)), "add_time"));
		routes.put("Servicepersonnel/angelExchange", MinePaths::angelExchange);
		// Recharges are recorded as pending; the payment stand-ins never confirm one, so none is credited.
		routes.put("Corebusiness/alipayForRecharge", p -> recharge(p, p.get("price")));
		routes.put("Servicepersonnel/alipay", p -> recharge(p, p.get("price")));
		routes.put("Corebusiness/unifiedorderForRecharge", p -> recharge(p, String.valueOf(Integer.parseInt(p.get("total_fee")) / 100.0)));
		routes.put("Servicepersonnel/OnlinePayCheck", p -> {
			JSONObject pending = find(db.getJSONArray("recharges"), "out_trade_no", p.get("out_trade_no"));
			return pending != null && "1".equals(pending.getString("paid")) ? ok("已支付", null) : fail("未支付");
		});
		routes.put("Servicepersonnel/alipaySuccess", p -> {
			JSONObject pending = find(db.getJSONArray("recharges"), "out_trade_no", p.get("out_trade_no"));
			return pending == null || !"1".equals(pending.getString("paid")) ? fail("支付未完成，余额未变") : ok("充值成功", null);
		});
		routes.put("Servicepersonnel/driverMonthlyBillInfo", p -> ok("", page(monthBills(p), p)));
		routes.put("Servicepersonnel/getCustomerPriorityAssign", p -> ok("", page(OrderPaths.select(db.getJSONArray("priority_assigns"),
				a -> a.getString("driver_id").equals(p.get("driver_id"))), p)));
		routes.put("Servicepersonnel/getCustomerPriorityAssignOrder", p -> text(ok("", page(OrderPaths.newestFirst(OrderPaths.select(
				o -> OrderPaths.mine(o, p) && p.get("customer_id").equals(o.getString("customer_id")) && "1".equals(o.getString("priority_assign")))), p)), "subcribe_time"));
	}

	/** The driver's notices, newest first; first is an offset here, and a search narrows by keyword. */
	private static JSONObject notices(Map<String, String> p) {
		String keyword = p.getOrDefault("keyword", "");
		// time 1, 2 or 3: a day, a week or a month from startdate (yyyy-MM-dd), or back from now without one.
		long span = 86400L * switch (p.getOrDefault("time", "")) { case "1" -> 1; case "2" -> 7; case "3" -> 30; default -> 0; };
		String start = p.getOrDefault("startdate", "");
		long since = start.isEmpty() ? now() - span : java.time.LocalDate.parse(start).atStartOfDay(java.time.ZoneId.of("Asia/Shanghai")).toEpochSecond();
		long until = start.isEmpty() ? now() : since + span;
		JSONArray found = OrderPaths.select(db.getJSONArray("notices"), n -> (n.getString("title").contains(keyword)
				|| n.getString("content").contains(keyword)) && (span == 0 || (n.getLongValue("add_time") >= since && n.getLongValue("add_time") <= until)));
		found.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("add_time"), ((JSONObject) a).getLongValue("add_time")));
		int from = Integer.parseInt(p.getOrDefault("first", "0"));
		int size = Integer.parseInt(p.getOrDefault("pageSize", "15"));
		JSONArray rows = new JSONArray();
		for (int i = from; i < Math.min(found.size(), from + size); i++) {
			JSONObject row = (JSONObject) found.getJSONObject(i).clone();
			row.put("isread", row.getJSONArray("read").contains(p.get("driver_id")) ? "1" : "0");
			row.remove("read");
			rows.add(row);
		}
		return rows.isEmpty() ? fail("没有更多了") : ok("", rows);
	}

	private static JSONArray tasks(String driverId) {
		JSONArray tasks = new JSONArray();
		for (Object o : db.getJSONArray("tasks")) {
			JSONObject task = (JSONObject) ((JSONObject) o).clone();
			task.put("is_join", task.getJSONArray("joined").contains(driverId) ? 1 : 0);
			task.put("is_expired", task.getLongValue("end_time") < now() ? 1 : 0);
			task.put("join_numbers", String.valueOf(task.getJSONArray("joined").size()));
			task.remove("joined");
			tasks.add(task);
		}
		return tasks;
	}

	private static JSONObject taskInfo(Map<String, String> p) {
		JSONObject task = find(db.getJSONArray("tasks"), "id", p.get("task_id"));
		if (task == null) {
			return fail("任务不存在");
		}
		JSONArray drivers = new JSONArray();
		for (Object id : task.getJSONArray("joined")) {
			JSONObject driver = driver((String) id);
			JSONObject row = new JSONObject(true);
			row.put("account", driver.getString("account"));
			row.put("mobile", driver.getString("phonenumber"));
			row.put("name", driver.getString("driver_name"));
			drivers.add(row);
		}
		JSONObject answer = ok("", find(tasks(""), "id", p.get("task_id")));
		answer.put("data_driverjoin", drivers);
		return answer;
	}

	/** Joining a task costs its price from the driver's balance. */
	private static JSONObject joinTask(Map<String, String> p) {
		JSONObject task = find(db.getJSONArray("tasks"), "id", p.get("task_id"));
		JSONObject driver = driver(p.get("driver_id"));
		if (task == null || task.getJSONArray("joined").contains(p.get("driver_id"))) {
			return fail("不能重复兑换");
		}
		if (task.getJSONArray("joined").size() >= task.getIntValue("numbers")) {
			return fail("名额已满");
		}
		if (driver.getDoubleValue("money") < task.getDoubleValue("money")) {
			return fail("余额不足");
		}
		driver.put("money", String.format("%.2f", driver.getDoubleValue("money") - task.getDoubleValue("money")));
		task.getJSONArray("joined").add(p.get("driver_id"));
		return ok("兑换成功", null);
	}

	/** A year's cover paid from the balance; refused when the balance is short. */
	private static JSONObject insure(Map<String, String> p) {
		JSONObject project = find(db.getJSONArray("insurance_projects"), "id", p.get("insurance_id"));
		JSONObject driver = driver(p.get("driver_id"));
		if (project == null) {
			return fail("保险不存在");
		}
		if (driver.getDoubleValue("money") < project.getDoubleValue("money")) {
			return fail("余额不足，请先充值");
		}
		driver.put("money", String.format("%.2f", driver.getDoubleValue("money") - project.getDoubleValue("money")));
		JSONObject record = new JSONObject(true);
		record.put("driver_id", p.get("driver_id"));
		record.put("insurance_id", project.getString("id"));
		record.put("start_time", String.valueOf(now()));
		record.put("end_time", String.valueOf(now() + 365L * 86400));
		db.getJSONArray("insure_records").add(record);
		StubServer.bill(p.get("driver_id"), "4", -project.getDoubleValue("money"));
		return ok("投保成功", null);
	}

	/** The driver's bill lines in the month asked for (Beijing time), newest first. */
	private static JSONArray monthBills(Map<String, String> p) {
		JSONArray lines = OrderPaths.select(db.getJSONArray("bills"), b -> {
			java.time.ZonedDateTime at = java.time.Instant.ofEpochSecond(b.getLongValue("end_time")).atZone(java.time.ZoneId.of("Asia/Shanghai"));
			return b.getString("driver_id").equals(p.get("driver_id")) && at.getYear() == Integer.parseInt(p.get("year"))
					&& at.getMonthValue() == Integer.parseInt(p.get("month"));
		});
		lines.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("end_time"), ((JSONObject) a).getLongValue("end_time")));
		return lines;
	}

	/** The month's totals by billing type, and the balance now. */
	private static JSONObject monthlyBill(Map<String, String> p) {
		double[] bySign = new double[10];
		for (Object o : monthBills(p)) {
			JSONObject line = (JSONObject) o;
			bySign[line.getIntValue("sign")] += line.getDoubleValue("amount");
		}
		JSONObject data = new JSONObject(true);
		data.put("total_income", String.format("%.2f", bySign[1] + bySign[5] + bySign[7]));
		data.put("order_income", String.format("%.2f", bySign[1]));
		data.put("reward_income", String.format("%.2f", bySign[5] + bySign[7]));
		data.put("recharge", String.format("%.2f", bySign[3]));
		data.put("cash", String.format("%.2f", -bySign[9]));
		data.put("balance", driver(p.get("driver_id")).getString("money"));
		return ok("", data);
	}

	private static JSONObject recharge(Map<String, String> p, String amount) {
		JSONObject pending = new JSONObject(true);
		pending.put("out_trade_no", "R" + now() + db.getJSONArray("recharges").size());
		pending.put("driver_id", p.get("driver_id"));
		pending.put("amount", amount);
		pending.put("paid", "0");
		db.getJSONArray("recharges").add(pending);
		JSONObject data = paymentOrder(pending.getString("out_trade_no"));
		data.put("orderinfo", "out_trade_no=" + pending.getString("out_trade_no") + "&total_amount=" + amount);
		return ok("", data);
	}

	/** The payment order the app hands to the Alipay or WeChat SDK for a trade. */
	static JSONObject paymentOrder(String trade) {
		JSONObject data = new JSONObject(true);
		data.put("out_trade_no", trade);
		data.put("appid", "stand-in");
		data.put("partnerid", "stand-in");
		data.put("prepayid", trade);
		data.put("noncestr", trade);
		data.put("timestamp", String.valueOf(now()));
		data.put("package", "Sign=WXPay");
		// The sign is left empty and appid and partnerid hold fixed text, so the Alipay and WeChat
		// SDKs, which check a signed order with their own servers, cannot complete a payment from
		// this order.
		data.put("sign", "");
		return data;
	}

	/** Earned angel time is spent once, on the period starting when the driver chose. */
	private static JSONObject angelExchange(Map<String, String> p) {
		JSONObject record = find(db.getJSONArray("angel_exchanges"), "id", p.get("ae_id"));
		if (record == null || !record.getString("driver_id").equals(p.get("driver_id"))) {
			return fail("记录不存在");
		}
		if (record.getIntValue("status") > 0) {
			return fail("已兑换");
		}
		long start = Long.parseLong(p.get("starttime"));
		record.put("status", 1);
		record.put("starttime", start);
		record.put("endtime", start + record.getLongValue("duration"));
		return ok("兑换成功", null);
	}

	/** The other drivers on duty (of one work status when asked), nearest to the given point first, distance in metres. */
	static JSONArray onDuty(Map<String, String> p) {
		double lng = Double.parseDouble(p.getOrDefault("departure_x", "0")), lat = Double.parseDouble(p.getOrDefault("departure_y", "0"));
		JSONArray drivers = new JSONArray();
		for (Object o : StubServer.drivers()) {
			JSONObject driver = (JSONObject) o;
			String status = driver.getString("work_status");
			if (driver.getString("driverId").equals(p.get("driver_id")) || "4".equals(status)
					|| (p.containsKey("work_status") && !p.get("work_status").equals(status))) {
				continue;
			}
			JSONObject row = DriverPaths.publicDriver(driver);
			row.put("loc_x", driver.getDoubleValue("loc_x"));
			row.put("loc_y", driver.getDoubleValue("loc_y"));
			row.put("distance", String.valueOf(Math.round(OrderPaths.metres(lat, lng, driver.getDoubleValue("loc_y"), driver.getDoubleValue("loc_x")))));
			row.put("dri_count", String.valueOf(OrderPaths.select(order -> driver.getString("driverId").equals(order.getString("driver_id"))
					&& "4".equals(order.getString("status"))).size()));
			drivers.add(row);
		}
		drivers.sort((a, b) -> Long.compare(((JSONObject) a).getLongValue("distance"), ((JSONObject) b).getLongValue("distance")));
		return drivers;
	}

	/** Feedback a driver sends (type 2), kept with the complaints; complaints about a driver carry his driver_id instead. */
	static JSONObject feedback(String userId, String content, String images) {
		JSONArray all = db.getJSONArray("complaints");
		JSONObject feedback = new JSONObject(true);
		feedback.put("id", String.valueOf(all.size() + 1));
		feedback.put("user_id", userId);
		feedback.put("type", "2");
		feedback.put("content", content);
		feedback.put("complain_img", images);
		feedback.put("add_time", String.valueOf(now()));
		all.add(feedback);
		return ok("提交成功", null);
	}
}
