/*
 * Serializable coupon with an int id and a mode code; the setter accepts any int, so values
 * outside 1 and 2 are not rejected.
 */
package com.zenvedex.bean;

import java.io.Serializable;

// 优惠券（mode 1 固定金额，2 比例）
public class Coupon implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int mode;

	public Coupon() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
