/*
 * Pay-mode lookup from index or name to name: getName("1") gives "余额", and unmatched or null input
 * gives "". "余额" is "1" here but "3" in Enum_PayType, so each code must go to its own enum.
 */
package com.zenvedex.enums;

// 付款方式：服务端传下标，也可传名称
public enum Enum_PayMode {
	CASH("0", "现金"),
	BALANCE("1", "余额"),
	ONLINE("2", "在线支付"),
	GROUP("3", "团体账户");

	private final String index;
	private final String name;

	Enum_PayMode(String index, String name) {
		this.index = index;
		this.name = name;
	}

	private static Enum_PayMode find(String value) {
		for (Enum_PayMode e : values()) {
			if (e.index.equals(value) || e.name.equals(value)) {
				return e;
			}
		}
		return null;
	}

	public static String getName(String value) {
		Enum_PayMode e = find(value);
		return e == null ? "" : e.name;
	}
}
