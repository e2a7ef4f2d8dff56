/*
 * Part of the stand-in backend (see StubServer): fares from the stored price plans. A plan gives
 * the start price covering startkm kilometres, then perprice for each perkm kilometres begun, and
 * waitetime free minutes of waiting, then waitprice for each waitetime minutes begun.
 */
package stubserver;

import static stubserver.StubServer.db;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Fares {

	static JSONObject plan(String servicetype) {
		JSONArray plans = db.getJSONArray("priceplans");
		JSONObject plan = StubServer.find(plans, "servicetype", servicetype);
		return plan != null ? plan : plans.getJSONObject(0);
	}

	/** Kilometres driven along the order's track. */
	static double kilometres(JSONObject order) {
		JSONArray track = order.getJSONArray("track");
		double metres = 0;
		for (int i = 1; track != null && i < track.size(); i++) {
			JSONObject a = track.getJSONObject(i - 1), b = track.getJSONObject(i);
			metres += OrderPaths.metres(a.getDoubleValue("loc_y"), a.getDoubleValue("loc_x"), b.getDoubleValue("loc_y"), b.getDoubleValue("loc_x"));
		}
		return metres / 1000;
	}

	/** The fare for a distance and a waiting time under the plan. */
	static double fare(JSONObject plan, double km, long waitSeconds) {
		double fare = plan.getDoubleValue("startprice");
		double extraKm = km - plan.getDoubleValue("startkm");
		if (extraKm > 0) {
			fare += Math.ceil(extraKm / plan.getDoubleValue("perkm")) * plan.getDoubleValue("perprice");
		}
		long freeSeconds = plan.getLongValue("waitetime") * 60;
		if (waitSeconds > freeSeconds) {
			fare += Math.ceil((waitSeconds - freeSeconds) / (double) freeSeconds) * plan.getDoubleValue("waitprice");
		}
		return StubServer.round(fare);
	}
}
