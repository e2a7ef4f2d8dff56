/*
 * Maps a driver work status given as index or name to its index. Only "0", "1" and "4" are
 * defined, so getIndex("下班") gives "4" while getIndex("2") returns "2" unchanged.
 */
package com.zenvedex.enums;

// 司机工作状态：服务端传下标，也可传名称
public enum Enum_WorkStatus {
	FREE("0", "空闲"),
	BUSY("1", "服务中"),
	OFFWORK("4", "下班");

	private final String index;
	private final String name;

	Enum_WorkStatus(String index, String name) {
		this.index = index;
		this.name = name;
	}

	private static Enum_WorkStatus find(String value) {
		for (Enum_WorkStatus e : values()) {
			if (e.index.equals(value) || e.name.equals(value)) {
				return e;
			}
		}
		return null;
	}

	// 未知的值原样返回
	public static String getIndex(String value) {
		Enum_WorkStatus e = find(value);
		return e == null ? value : e.index;
	}
}
