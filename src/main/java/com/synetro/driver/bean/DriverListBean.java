/*
 * Turns the member driver list's JSON array into DriverListBean objects, one per element, in array
 * order. Every field, coordinates and distance included, is kept as the text received, and getters
 * only hand it back.
 */
package com.synetro.driver.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.ArrayList;
import java.util.List;

/** A driver near the customer, as the member driver list gives it. */
public class DriverListBean {
	private String loc_x;
	private String loc_y;
	private String work_status;
	private String name;
	private String grade;
	private String driver_id;
	private String dri_years;
	private String native_place;
	private String driver_times;
	private String distance;
	private String photo;

	/**
	 * optString never throws for a missing key and returns an empty string, so a driver without
	 * loc_x or loc_y gets "" and a caller parsing it as a number must handle that case.
	 */
	public DriverListBean(JSONObject json) throws JSONException {
		loc_x = json.optString("loc_x");
		loc_y = json.optString("loc_y");
		work_status = json.optString("work_status");
		name = json.optString("name");
		grade = json.optString("grade");
		driver_id = json.optString("driver_id");
		dri_years = json.optString("dri_years");
		native_place = json.optString("native_place");
		driver_times = json.optString("driver_times");
		distance = json.optString("distance");
		photo = json.optString("photo");
	}

	/**
	 * An empty array gives an empty list. Any element that is not a JSON object makes
	 * getJSONObject throw, and the method then returns nothing.
	 */
	public static List<DriverListBean> constractList(JSONArray array) throws JSONException {
		List<DriverListBean> list = new ArrayList<DriverListBean>();
		for (int i = 0; i < array.length(); i++) {
			list.add(new DriverListBean(array.getJSONObject(i)));
		}
		return list;
	}

	public String getLoc_x() {
		return loc_x;
	}

	public String getLoc_y() {
		return loc_y;
	}

	public String getWork_status() {
		return work_status;
	}

	public String getName() {
		return name;
	}

	public String getGrade() {
		return grade;
	}

	public String getDriver_id() {
		return driver_id;
	}

	public String getDri_years() {
		return dri_years;
	}

	public String getNative_place() {
		return native_place;
	}

	public String getDriver_times() {
		return driver_times;
	}

	public String getDistance() {
		return distance;
	}

	public String getPhoto() {
		return photo;
	}
}
