/*
 * Part of the stand-in backend (see StubServer): the paths of the app's older screens
 * (com.synetro.driver), answered from the same drivers and orders in the shapes that code reads.
 */
package stubserver;

import static stubserver.StubServer.db;
import static stubserver.StubServer.driver;
import static stubserver.StubServer.drivers;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.find;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.order;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

class OldPaths {
	/** Seconds between location uploads that the older screens use while billing. */
	private static final String LOCATION_INTERVAL = "30";

	static void register(Map<String, Function<Map<String, String>, JSONObject>> routes) {
		routes.put("Driver/checklogin", OldPaths::checkLogin);
		routes.put("Driver/driverStatus", OldPaths::status);
		routes.put("Driver/checkLogout", p -> renamed(routes, "Servicepersonnel/onandoffwork", p, "iswork", "1"));
		routes.put("Driver/getOrderlist", p -> {
			JSONArray waiting = OrderPaths.select(o -> OrderPaths.mine(o, p) && "1".equals(o.getString("status")));
			return waiting.isEmpty() ? fail("暂无新订单") : ok("您有新订单", waiting.getJSONObject(0));
		});
		routes.put("Driver/getOrder", p -> OrderPaths.step(withDriver(p, "id"), "1", "2", "accept_time"));
		routes.put("Driver/getNotorder", p -> renamed(routes, "Corebusiness/orderIgnore", withDriver(p, "id")));
		routes.put("Driver/driverOrderDetail", p -> {
			JSONObject order = order(p.get("order_id"));
			return order == null || !OrderPaths.mine(order, p) ? fail("订单不存在") : ok("", order);
		});
		routes.put("Driver/driverArrive", p -> renamed(routes, "Corebusiness/orderArrive", p));
		routes.put("Driver/orderCancel", p -> renamed(routes, "Corebusiness/orderCancel", p));
		routes.put("Driver/passOrder", p -> renamed(routes, "Servicepersonnel/passOrder", p));
		routes.put("Driver/DriverData", p -> ok("", DriverPaths.publicDriver(driver(p.get("driver_id")))));
		routes.put("Driver/getNotice", p -> renamed(routes, "Corebusiness/getNoticeList", p));
		routes.put("Driver/gethelp", p -> {
			StringBuilder content = new StringBuilder();
			for (Object o : db.getJSONArray("helps")) {
				content.append(((JSONObject) o).getString("question_name")).append('\n').append(((JSONObject) o).getString("content")).append("\n\n");
			}
			JSONObject answer = ok("", null);
			answer.put("content", content.toString().trim());
			return answer;
		});
		routes.put("Driver/driverFeedBack", p -> {
			JSONObject feedback = new JSONObject(true);
			feedback.put("driver_id", p.get("driver_id"));
			feedback.put("content", p.get("content"));
			feedback.put("email", p.get("email"));
			db.getJSONArray("complaints").add(feedback);
			return ok("感谢您的反馈", null);
		});
		routes.put("Driver/changePassword", p -> {
			JSONObject driver = driver(p.get("mobile"));
			if (driver == null || !driver.getString("password").equals(p.get("oldpwd"))) {
				return fail("原密码错误");
			}
			driver.put("password", p.get("newpwd"));
			return ok("密码修改成功", null);
		});
		routes.put("Custom/pointList", p -> ok("", OrderPaths.select(db.getJSONArray("comments"), c -> c.getString("driver_id").equals(p.get("driver_id")))));
	}

	/** The login answer with the driver's fields at the top, as the older log-in screen reads them. */
	private static JSONObject checkLogin(Map<String, String> p) {
		JSONObject driver = find(drivers(), "account", p.get("account"));
		if (driver == null || !driver.getString("password").equals(p.get("password"))) {
			return fail("登录密码错误！");
		}
		driver.put("device_number", p.get("device_number"));
		JSONObject answer = DriverPaths.publicDriver(driver);
		answer.putAll(ok("登录成功", null));
		answer.put("time", LOCATION_INTERVAL);
		return answer;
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
