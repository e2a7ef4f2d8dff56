/*
 * Turns a cancel-source value into its display name through find, accepting either the index or
 * the name. getName("2") gives "司机取消", while an unmatched or null value gives "".
 */
package com.zenvedex.enums;

// 取消方：服务端传下标，也可传名称
public enum Enum_CancelType {
	CUSTOMER("1", "客户取消"),
	DRIVER("2", "司机取消"),
	SYSTEM("3", "系统取消");

	private final String index;
	private final String name;

	Enum_CancelType(String index, String name) {
		this.index = index;
		this.name = name;
	}

	private static Enum_CancelType find(String value) {
		for (Enum_CancelType e : values()) {
			if (e.index.equals(value) || e.name.equals(value)) {
				return e;
			}
		}
		return null;
	}

	public static String getName(String value) {
		Enum_CancelType e = find(value);
		return e == null ? "" : e.name;
	}
}
