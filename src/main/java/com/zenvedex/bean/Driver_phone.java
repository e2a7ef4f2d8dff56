/*
 * Serializable pair of a name and a mobile number, stored as plain strings without any format
 * check.
 */
package com.zenvedex.bean;

import java.io.Serializable;

// 同行司机
public class Driver_phone implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String mobile;

	public Driver_phone() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
