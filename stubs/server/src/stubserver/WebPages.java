/*
 * Part of the stand-in backend (see StubServer): the web pages the app opens on the service's other
 * hosts (pointed at the stand-in in stubs/server/hosts), each a plain page made from the server's
 * state: a service type's charging standard from its price plan, and an order's number, addresses,
 * status and fare. Any other page under main/ is a file in data/pages/main (the agreement and the
 * privacy policy); anything else an empty page, whose Date header gives the app the time of day.
 */
package stubserver;

import static stubserver.StubServer.db;
import static stubserver.StubServer.find;
import static stubserver.StubServer.order;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

class WebPages {
	private static final List<String> STATUSES = List.of("待派单", "已派单", "已接单", "服务中", "已完成", "已取消", "", "已到达");

	/** The page at this path, or null for an empty one. */
	static String page(String path, Map<String, String> p) {
		if (path.endsWith("/main/chargestandardForAPP")) {
			return standard(p.get("servicetype"));
		}
		if (path.endsWith("/main/H5/orderinfo")) {
			return orderInfo(p.get("order_id"));
		}
		return null;
	}

	private static String standard(String servicetype) {
		JSONObject plan = find(db.getJSONArray("priceplans"), "servicetype", servicetype);
		if (plan == null) {
			return html("收费标准", "<p>该服务暂无收费标准</p>");
		}
		return html(plan.getString("priceplanname") + "收费标准", "<p>起步价" + plan.getString("startprice") + "元（含" + plan.getString("startkm")
				+ "公里）</p><p>超出后每" + plan.getString("perkm") + "公里" + plan.getString("perprice") + "元</p><p>等待" + plan.getString("waitetime")
				+ "分钟内免费，之后每" + plan.getString("waitetime") + "分钟" + plan.getString("waitprice") + "元</p>");
	}

	private static String orderInfo(String id) {
		JSONObject order = order(id);
		if (order == null) {
			return html("订单详情", "<p>订单不存在</p>");
		}
		order = ServePaths.priced(order);
		String fare = order.containsKey("allpay") ? order.getString("allpay") : order.getString("pay_fee");
		return html("订单详情", "<p>订单号：" + order.getString("order_sn") + "</p><p>出发地：" + order.getString("departure_place")
				+ "</p><p>目的地：" + order.getString("arrive_place") + "</p><p>状态：" + STATUSES.get(order.getIntValue("status"))
				+ "</p><p>费用：" + fare + "元</p>");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
				+ "</title></head>\n<body>\n<h3>" + title + "</h3>\n" + body + "\n</body>\n</html>\n";
	}
}
