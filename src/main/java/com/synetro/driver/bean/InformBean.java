/*
 * Builds driver notices from a JSON array, one InformBean per element. The class is Serializable,
 * so a whole notice can be passed on as a single object.
 */
package com.synetro.driver.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A notice to drivers. */
public class InformBean implements Serializable {
	/**
	 * Fixed value for Java serialization, so a stored notice can be read back while the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String title;
	private String release_time;
	private String content;

	public InformBean(JSONObject json) throws JSONException {
		title = json.optString("title");
		release_time = json.optString("release_time");
		content = json.optString("content");
	}

	/**
	 * Keeps the array's order, and an empty array gives an empty list.
	 */
	public static List<InformBean> constractList(JSONArray array) throws JSONException {
		List<InformBean> list = new ArrayList<InformBean>();
		for (int i = 0; i < array.length(); i++) {
			list.add(new InformBean(array.getJSONObject(i)));
		}
		return list;
	}

	public String getTitle() {
		return title;
	}

	public String getRelease_time() {
		return release_time;
	}

	public String getContent() {
		return content;
	}
}
