/*
 * Serializable holder for an item's id and money, both kept as raw strings with no parsing or
 * checks; both are null after the no-argument constructor.
 */
package com.zenvedex.bean;

import java.io.Serializable;

// 意外险项目
public class AccidentInsuranceBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String money;

	public AccidentInsuranceBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
