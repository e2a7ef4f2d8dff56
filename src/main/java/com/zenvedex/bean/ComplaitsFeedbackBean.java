/*
 * Turns JSON complaint records into serializable objects with string fields, getters and setters.
 * The JSON constructor copies only the keys that are present and leaves the other fields null.
 * constractList runs that constructor on each array element in order. Any JSONException is
 * rethrown as a SystemException carrying the original message, so callers handle one exception
 * type.
 */
package com.zenvedex.bean;

import com.zenvedex.driver.SystemException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaitsFeedbackBean implements Serializable {

	public ComplaitsFeedbackBean() {
	}

	/**
	 * Each field is filled only when its exact key exists, including the trailing underscore in
	 * "add_time_". A present key whose value getString rejects throws JSONException out of the
	 * constructor.
	 */
	public ComplaitsFeedbackBean(JSONObject json) throws JSONException {
		if (json.has("imgurl")) {
			imgurl = json.getString("imgurl");
		}
		if (json.has("status")) {
			status = json.getString("status");
		}
		if (json.has("driver_id")) {
			driver_id = json.getString("driver_id");
		}
		if (json.has("complain_img")) {
			complain_img = json.getString("complain_img");
		}
		if (json.has("content")) {
			content = json.getString("content");
		}
		if (json.has("add_time_")) {
			add_time_ = json.getString("add_time_");
		}

		if (json.has("name")) {
			name = json.getString("name");
		}
		if (json.has("complain_reason")) {
			complain_reason = json.getString("complain_reason");
		}
		if (json.has("complain_content")) {
			complain_content = json.getString("complain_content");
		}

	}

	/**
	 * 静态工厂方法
	 */
	public static List<ComplaitsFeedbackBean> constractList(JSONArray jsonArray)
			throws SystemException {
		// An empty array yields an empty list. One failing element aborts the whole loop, so no
		// partial list is ever returned. For example, if element 2 of 3 fails, the caller gets
		// only the SystemException.
		try {
			List<ComplaitsFeedbackBean> list = new ArrayList<ComplaitsFeedbackBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject shopJson = jsonArray.getJSONObject(i);
				list.add(new ComplaitsFeedbackBean(shopJson));
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

	/**
	 * Every field stays null until the JSON constructor or a setter assigns it, so readers must
	 * allow for null.
	 */
	private String status;
	private String imgurl;
	private String driver_id;
	private String complain_img;
	private String content;
	private String add_time_;
	private String name;
	private String complain_reason;
	private String complain_content;

	public void setDriver_id(String driver_id) {
		this.driver_id = driver_id;
	}

	public String getDriver_id() {
		return driver_id;
	}

	public void setComplain_img(String complain_img) {
		this.complain_img = complain_img;
	}

	public String getComplain_img() {
		return complain_img;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setAdd_time_(String add_time_) {
		this.add_time_ = add_time_;
	}

	public String getAdd_time_() {
		return add_time_;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setComplain_reason(String complain_reason) {
		this.complain_reason = complain_reason;
	}

	public String getComplain_reason() {
		return complain_reason;
	}

	public void setComplain_content(String complain_content) {
		this.complain_content = complain_content;
	}

	public String getComplain_content() {
		return complain_content;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
