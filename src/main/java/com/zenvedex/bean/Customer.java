/*
 * Serializable customer holder with an int id and a money value kept as a string, so any
 * arithmetic needs parsing first.
 */
package com.zenvedex.bean;

import java.io.Serializable;

// 客户
public class Customer implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String money;

	public Customer() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
