/*
 * Turns a JSON array of orders into ReportOrderBean objects, one per element, in array order. Each
 * field, including id and status, is kept as the string received.
 */
package com.synetro.driver.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.ArrayList;
import java.util.List;

/** An order the driver reports. */
public class ReportOrderBean {
	private String id;
	private String order_sn;
	private String cus_name;
	private String cus_tel;
	private String subcribe_time;
	private String status;

	/**
	 * Each missing key becomes an empty string through optString, so an order without status still
	 * gets built with status "".
	 */
	public ReportOrderBean(JSONObject json) throws JSONException {
		id = json.optString("id");
		order_sn = json.optString("order_sn");
		cus_name = json.optString("cus_name");
		cus_tel = json.optString("cus_tel");
		subcribe_time = json.optString("subcribe_time");
		status = json.optString("status");
	}

	/**
	 * Throws JSONException if any element is not an object, and no partial list is returned.
	 */
	public static List<ReportOrderBean> constractList(JSONArray array) throws JSONException {
		List<ReportOrderBean> list = new ArrayList<ReportOrderBean>();
		for (int i = 0; i < array.length(); i++) {
			list.add(new ReportOrderBean(array.getJSONObject(i)));
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public String getCus_name() {
		return cus_name;
	}

	public String getCus_tel() {
		return cus_tel;
	}

	public String getSubcribe_time() {
		return subcribe_time;
	}

	public String getStatus() {
		return status;
	}
}
