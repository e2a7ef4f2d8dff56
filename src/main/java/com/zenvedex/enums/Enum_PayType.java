/*
 * Payment-channel lookup: getName accepts an index or a name and returns the name, so "4" gives
 * "银行扫码". Unmatched or null input yields "". Unlike Enum_PayMode, "3" here means balance.
 */
package com.zenvedex.enums;

// 支付方式：服务端传下标，也可传名称
public enum Enum_PayType {
	CASH("0", "现金"),
	ALIPAY("1", "支付宝"),
	WECHAT("2", "微信"),
	BALANCE("3", "余额"),
	BANK("4", "银行扫码");

	private final String index;
	private final String name;

	Enum_PayType(String index, String name) {
		this.index = index;
		this.name = name;
	}

	private static Enum_PayType find(String value) {
		for (Enum_PayType e : values()) {
			if (e.index.equals(value) || e.name.equals(value)) {
				return e;
			}
		}
		return null;
	}

	public static String getName(String value) {
		Enum_PayType e = find(value);
		return e == null ? "" : e.name;
	}
}
