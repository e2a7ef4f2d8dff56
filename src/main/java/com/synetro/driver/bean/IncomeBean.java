/*
 * Holds a driver's income summary and the reply status, parsed from server JSON, with every value
 * kept as a string. The JSON constructor fills only the keys that are present and leaves the rest
 * null. constractList applies that constructor to each array element in order and rewraps any
 * JSONException as SystemException. The no-argument constructor and the setters let callers build
 * or adjust an instance by hand.
 */
package com.synetro.driver.bean;

import com.zenvedex.driver.SystemException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncomeBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private String yesterday_money;// 昨日收入
	private String month_money;// 本月收入
	private String total_money;// 累计总收入
	private String driver_money; //司机分成金额
	private String status; //返回状态值
	private String msg; //返回信息

	private String code; //返回码
	
	public IncomeBean(){}
	
	/**
	 * Each field comes from the JSON key of the same name, and only when json.has finds that key.
	 * So {"status":"1","msg":"ok"} yields a bean whose four money fields stay null.
	 */
	public IncomeBean(final JSONObject json) throws JSONException{
		if (json.has("status")) {
			this.status = json.getString("status");
		}
		if (json.has("yesterday_money")) {
			this.yesterday_money = json.getString("yesterday_money");
		}
		if (json.has("month_money")) {
			this.month_money = json.getString("month_money");
		}
		if (json.has("total_money")) {
			this.total_money = json.getString("total_money");
		}
		if (json.has("driver_money")) {
			this.driver_money = json.getString("driver_money");
		}
		if (json.has("msg")) {
			this.msg = json.getString("msg");
		}
		if (json.has("code")) {
			this.code = json.getString("code");
		}
	}
	
	
    /**
     * An empty array returns an empty list. An element that is not a JSON object makes
     * getJSONObject throw, which abandons the whole list instead of skipping that element.
     */
    public  static List<IncomeBean> constractList(final JSONArray jsonArray) throws SystemException{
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
