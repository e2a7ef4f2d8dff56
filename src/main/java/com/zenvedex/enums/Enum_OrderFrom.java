/*
 * Order-source lookup: find matches a value against each constant's index or name, and getName
 * returns the name. getName("0") and getName("客户端") both give "客户端"; an unknown or null value
 * gives "".
 */
package com.zenvedex.enums;

// 订单来源：服务端传下标，也可传名称
public enum Enum_OrderFrom {
	APP("0", "客户端"),
	PHONE("1", "电话"),
	WECHAT("2", "微信"),
	COMPANY("3", "合作单位"),
	ASSIGN("4", "指派"),
	DRIVER("5", "司机补单");

	private final String index;
	private final String name;

	Enum_OrderFrom(String index, String name) {
		this.index = index;
		this.name = name;
	}

	private static Enum_OrderFrom find(String value) {
		for (Enum_OrderFrom e : values()) {
			if (e.index.equals(value) || e.name.equals(value)) {
				return e;
			}
		}
		return null;
	}

	public static String getName(String value) {
		Enum_OrderFrom e = find(value);
		return e == null ? "" : e.name;
	}
}
