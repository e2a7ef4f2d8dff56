/*
 * Converts a level name to its ordinal, 0 for "verbose" up to 4 for "error", so callers can
 * compare levels as numbers.
 */
package com.zenvedex.enums;

// 日志级别，下标越小输出越多
public enum Enum_LogLevel {
	VERBOSE("verbose"),
	DEBUG("debug"),
	INFO("info"),
	WARN("warn"),
	ERROR("error");

	private final String name;

	Enum_LogLevel(String name) {
		this.name = name;
	}

	// 未知的级别按 error 处理
	public static int getIndexInt(String value) {
		// Matching is case-sensitive: "info" gives 2, but "INFO" or null falls through to 4.
		for (Enum_LogLevel e : values()) {
			if (e.name.equals(value)) {
				return e.ordinal();
			}
		}
		return ERROR.ordinal();
	}
}
