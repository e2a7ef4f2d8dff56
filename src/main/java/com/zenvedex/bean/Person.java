/*
 * Serializable person record that also carries status and msg, so one object can hold both a
 * reply's outcome and the person's id, account, name, location and work status. Every field is a
 * string, including loc_x and loc_y, which need parsing before use as coordinates.
 */
package com.zenvedex.bean;

import java.io.Serializable;

public class Person implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * status and msg sit beside the person fields, and nothing here ties their values to each
	 * other.
	 */
	private String status;
	private String msg;
	private String id;
	private String account;
	private String name;
	private String loc_x;
	private String loc_y;
	private String work_status;

	public Person() {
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLoc_x() {
		return loc_x;
	}

	public void setLoc_x(String loc_x) {
		this.loc_x = loc_x;
	}

	public String getLoc_y() {
		return loc_y;
	}

	public void setLoc_y(String loc_y) {
		this.loc_y = loc_y;
	}

	public String getWork_status() {
		return work_status;
	}

	public void setWork_status(String work_status) {
		this.work_status = work_status;
	}
}
