/*
 * Carries income figures as string fields in a serializable bean. The JSON constructor and
 * constractList follow the same pattern as the other beans, but the constructor reads only status.
 * Every other value must be filled through setters.
 */
package com.zenvedex.bean;

import com.zenvedex.driver.SystemException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncomeBean implements  Serializable {

	/**
	 * A constant serialVersionUID of 1L keeps serialized forms compatible across compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	private String status;
	private String msg;
	private String code;
	private String total_money;
	private String driver_money;
	private String yesterday_money;
	private String month_money;

	public IncomeBean() {
	}

	/**
	 * Only the "status" key is read here. msg, code, total_money, driver_money, yesterday_money
	 * and month_money stay null after construction even if the JSON holds them.
	 */
	public IncomeBean(JSONObject json) throws JSONException {
		if (json.has("status")) {
			status = json.getString("status");
		}

	}

	/**
	 * 静态工厂方法
	 */
	public static List<IncomeBean> constractList(JSONArray jsonArray)
			throws SystemException {
		// Builds the list in array order, and an empty array gives an empty list. The first
		// JSONException stops the loop and becomes a SystemException with the same message.
		try {
			List<IncomeBean> list = new ArrayList<IncomeBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject shopJson = jsonArray.getJSONObject(i);
				list.add(new IncomeBean(shopJson));
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getYesterday_money() {
		return yesterday_money;
	}

	public void setYesterday_money(String yesterday_money) {
		this.yesterday_money = yesterday_money;
	}

	public String getMonth_money() {
		return month_money;
	}

	public void setMonth_money(String month_money) {
		this.month_money = month_money;
	}

	public String getTotal_money() {
		return total_money;
	}

	public void setTotal_money(String total_money) {
		this.total_money = total_money;
	}

	public String getDriver_money() {
		return driver_money;
	}

	public void setDriver_money(String driver_money) {
		this.driver_money = driver_money;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}


}
