/*
 * Serializable link between a customer id and a driver id, with a mobile number, a count and two
 * timestamps; every field is a string.
 */
package com.zenvedex.bean;

import java.io.Serializable;

// 优先派单客户
public class GuCustomerPriorityAssignDriver implements Serializable {
	private static final long serialVersionUID = 1L;
	private String customer_id;
	private String driver_id;
	private String mobile;
	/**
	 * count is text, so comparing or incrementing it needs Integer.parseInt, which throws
	 * NumberFormatException on empty or non-numeric input.
	 */
	private String count;
	/**
	 * add_time and last_time stay as unparsed text exactly as set.
	 */
	private String add_time;
	private String last_time;

	public GuCustomerPriorityAssignDriver() {
	}

	public String getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}

	public String getDriver_id() {
		return driver_id;
	}

	public void setDriver_id(String driver_id) {
		this.driver_id = driver_id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getLast_time() {
		return last_time;
	}

	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}
}
