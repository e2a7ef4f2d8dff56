/*
 * Serializable recipient block with addressee, mobile, address and content, all free strings with
 * no validation. It holds no order id, so linking it to an order is up to whoever holds both
 * objects.
 */
package com.zenvedex.bean;

import java.io.Serializable;

// 快送订单的收件信息
public class OrderInfoEx implements Serializable {
	private static final long serialVersionUID = 1L;
	private String addressee;
	private String mobile;
	private String address;
	private String content;

	public OrderInfoEx() {
	}

	public String getAddressee() {
		return addressee;
	}

	public void setAddressee(String addressee) {
		this.addressee = addressee;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
