/*
 * Normalises service types sent as index or name. getIndex maps either form to the index and
 * getName maps either form to the name, both via a linear find.
 */
package com.zenvedex.enums;

// 服务类型：服务端传下标，也可传名称
public enum Enum_ServiceType {
	DAIJIA("1", "代驾"),
	KUAISONG("2", "快送"),
	XICHE("3", "洗车"),
	/**
	 * For example, getIndex("代驾") gives "1" and getName("4") gives "年检".
	 */
	NIANJIAN("4", "年检");

	private final String index;
	private final String name;

	Enum_ServiceType(String index, String name) {
		this.index = index;
		this.name = name;
	}

	private static Enum_ServiceType find(String value) {
		for (Enum_ServiceType e : values()) {
			if (e.index.equals(value) || e.name.equals(value)) {
				return e;
			}
		}
		return null;
	}

	// 未知的值原样返回
	public static String getIndex(String value) {
		Enum_ServiceType e = find(value);
		// An unmatched value such as "5" is passed back as is, so callers may receive codes
		// outside this table.
		return e == null ? value : e.index;
	}

	public static String getName(String value) {
		Enum_ServiceType e = find(value);
		return e == null ? "" : e.name;
	}
}
