/*
 * Normalises order statuses that arrive either as an index or as a name. getIndex turns both forms
 * into the index and getName turns both into the name, each through the same find.
 */
package com.zenvedex.enums;

// 订单状态：服务端传下标，也可传名称
public enum Enum_OrderStatus {
	WAIT("0", "待派单"),
	APPOINTED("1", "待接单"),
	ACCEPTED("2", "已接单"),
	SERVING("3", "服务中"),
	FINISHED("4", "已完成"),
	CANCELED("5", "已取消"),
	/**
	 * Index "6" has no constant, so getIndex("6") returns "6" unchanged and getName("6") returns
	 * "".
	 */
	ARRIVED("7", "已到达");

	private final String index;
	private final String name;

	Enum_OrderStatus(String index, String name) {
		this.index = index;
		this.name = name;
	}

	private static Enum_OrderStatus find(String value) {
		for (Enum_OrderStatus e : values()) {
			if (e.index.equals(value) || e.name.equals(value)) {
				return e;
			}
		}
		return null;
	}

	// 未知的值原样返回
	public static String getIndex(String value) {
		Enum_OrderStatus e = find(value);
		// getIndex("已完成") gives "4"; a null value comes back as null.
		return e == null ? value : e.index;
	}

	public static String getName(String value) {
		Enum_OrderStatus e = find(value);
		return e == null ? "" : e.name;
	}
}
