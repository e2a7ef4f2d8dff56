package com.synetro.driver.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.ArrayList;
import java.util.List;

/** The driver's current job: status with the order id and the customer's mobile. */
public class StatusBean {
	private String status;
	private String id;
	private String mobile;

	public StatusBean(JSONObject json) throws JSONException {
		status = json.optString("status");
		id = json.optString("id");
		mobile = json.optString("mobile");
	}

	public String getStatus() {
		return status;
	}

	public String getId() {
		return id;
	}

	public String getMobile() {
		return mobile;
	}
}
