/*
 * Formats the current time, or a count of seconds since the epoch, as text in the device's default
 * time zone.
 */
package com.zenvedex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyDateUtil {

	// 当前时间 yyyy-MM-dd HH:mm:ss
	public static String getStringDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// 秒 -> yyyy-MM-dd HH:mm
	public static String getStringDate(String seconds) {
		// Blank input gives an empty string; otherwise the trimmed text must parse as a long, or a
		// NumberFormatException propagates.
		return StringUtil.isBlank(seconds) ? "" : getStringDate(Long.parseLong(seconds.trim()));
	}

	// 秒 -> yyyy-MM-dd HH:mm
	public static String getStringDate(long seconds) {
		// Multiplies by 1000 because StringUtil expects milliseconds.
		return StringUtil.getStringDate(seconds * 1000, "yyyy-MM-dd HH:mm");
	}

	// 当前日期 yyyy-MM-dd
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
