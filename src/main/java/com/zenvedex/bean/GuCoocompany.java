/*
 * Serializable holder for a unit's account and name, both plain strings that nothing here
 * validates or trims.
 */
package com.zenvedex.bean;

import java.io.Serializable;

// 合作单位
public class GuCoocompany implements Serializable {
	private static final long serialVersionUID = 1L;
	private String account;
	private String name;

	public GuCoocompany() {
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
}
