/*
 * Maps billing type codes from the server to the display name, whether they arrive as the index
 * string or as the name itself. getName("3") and getName("充值") both give "充值", and unknown or null
 * input gives "".
 */
package com.zenvedex.enums;

// 账单类型：服务端传下标，也可传名称
public enum Enum_BillingType {
	ORDER("1", "订单收入"),
	FEE("2", "信息费"),
	RECHARGE("3", "充值"),
	INSURE("4", "保险"),
	REWARD("5", "奖励"),
	REFUND("6", "退款"),
	SUBSIDY("7", "补贴"),
	RETURN("8", "退回"),
	CASH("9", "提现");

	private final String index;
	private final String name;

	Enum_BillingType(String index, String name) {
		this.index = index;
		this.name = name;
	}

	/**
	 * Linear search in declaration order; the first constant whose index or name equals the value
	 * wins, and null matches nothing.
	 */
	private static Enum_BillingType find(String value) {
		for (Enum_BillingType e : values()) {
			if (e.index.equals(value) || e.name.equals(value)) {
				return e;
			}
		}
		return null;
	}

	public static String getName(String value) {
		Enum_BillingType e = find(value);
		return e == null ? "" : e.name;
	}
}
