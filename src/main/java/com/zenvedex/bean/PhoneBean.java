/*
 * Reads custome_id from a JSON object and leaves it null when the key is absent; the key must
 * match that spelling exactly.
 */
package com.zenvedex.bean;

import org.json.JSONException;
import org.json.JSONObject;

// 来电号码对应的客户
public class PhoneBean {
	private String custome_id;

	public PhoneBean(JSONObject json) throws JSONException {
		if (json.has("custome_id")) {
			custome_id = json.getString("custome_id");
		}
	}

	public String getCustome_id() {
		return custome_id;
	}
}
