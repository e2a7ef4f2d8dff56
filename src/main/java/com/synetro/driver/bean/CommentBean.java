/*
 * Turns a JSON array of customer comments on the driver into a list of CommentBean, one per
 * element. Each field is read with optString, so a missing key gives an empty string instead of an
 * error.
 */
package com.synetro.driver.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.ArrayList;
import java.util.List;

/** A customer's comment on the driver. */
public class CommentBean {
	private String rank;
	private String cus_tel;
	private String add_time;
	private String content;

	public CommentBean(JSONObject json) throws JSONException {
		rank = json.optString("rank");
		cus_tel = json.optString("cus_tel");
		add_time = json.optString("add_time");
		content = json.optString("content");
	}

	/**
	 * Keeps the array's order, and an empty array gives an empty list. getJSONObject throws
	 * JSONException when an element is not a JSON object, and the whole list is then lost.
	 */
	public static List<CommentBean> constractList(JSONArray array) throws JSONException {
		List<CommentBean> list = new ArrayList<CommentBean>();
		for (int i = 0; i < array.length(); i++) {
			list.add(new CommentBean(array.getJSONObject(i)));
		}
		return list;
	}

	public String getRank() {
		return rank;
	}

	public String getCus_tel() {
		return cus_tel;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getContent() {
		return content;
	}
}
