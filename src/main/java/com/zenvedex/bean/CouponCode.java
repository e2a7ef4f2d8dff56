/*
 * Serializable holder for a code's id and its deductible amount as a double; the amount is stored
 * as given, with no rounding or sign check.
 */
package com.zenvedex.bean;

import java.io.Serializable;

// 优惠码
public class CouponCode implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private double deductible_amount;

	public CouponCode() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getDeductible_amount() {
		return deductible_amount;
	}

	public void setDeductible_amount(double deductible_amount) {
		this.deductible_amount = deductible_amount;
	}
}
