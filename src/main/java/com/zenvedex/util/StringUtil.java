/*
 * Static helpers for blank checks, pattern matching, date and duration formatting, decimal
 * rounding, deduplication, stack-trace capture and unit conversion. The date helpers build a new
 * SimpleDateFormat on each call, in the default time zone.
 */
package com.zenvedex.util;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

public class StringUtil {

	public static boolean isBlank(String s) {
		// Whitespace-only text counts as blank, unlike isEmpty.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isInteger(String s) {
		// Accepts an optional minus sign followed by digits only. There is no range check, so
		// numbers too large for int or long still match. s must not be null.
		return Pattern.matches("^-?\\d+$", s);
	}

	public static boolean isMobile(String s) {
		// Exactly eleven digits, starting with 1.
		return s != null && Pattern.matches("^1\\d{10}$", s);
	}

	// 毫秒 -> yyyy-MM-dd HH:mm:ss
	public static String getStringDate(long millis) {
		return getStringDate(millis, "yyyy-MM-dd HH:mm:ss");
	}

	public static String getStringDate(long millis, String pattern) {
		// A new formatter is built per call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	// 毫秒 -> yyyy-MM-dd HH:mm
	public static String getTimeString(String millis) {
		return getTimeString(millis, "yyyy-MM-dd HH:mm");
	}

	public static String getTimeString(String millis, String pattern) {
		if (isBlank(millis)) {
			return "";
		}
		return getStringDate(Long.parseLong(millis.trim()), pattern);
	}

	// 毫秒 -> yyyy-MM-dd
	public static String getTimeDay(String millis) {
		return getTimeString(millis, "yyyy-MM-dd");
	}

	// yyyy-MM-dd HH:mm:ss -> 秒
	public static long getTimeSeconds(String time) {
		try {
			// Returns 0 for unparsable text. parse reads from the start, so any trailing text
			// after a valid prefix is ignored.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
		} catch (ParseException e) {
			return 0;
		}
	}

	public static String getDecimalFormat(double value, int scale) {
		// Going through Double.toString avoids binary error: 2.675 at scale 2 rounds to 2.68,
		// where new BigDecimal(2.675) would give 2.67.
		return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	// 秒 -> HH:mm:ss
	public static String formatDuring(long seconds) {
		// 3725 gives 01:02:05. Hours are not capped at 24, so 90000 gives 25:00:00.
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	// 秒数文本 -> HH:mm:ss，空文本为 ""
	public static String formatDuring(String seconds) {
		return isBlank(seconds) ? "" : formatDuring(Long.parseLong(seconds.trim()));
	}

	// HH:mm:ss -> 秒
	public static int FormatDate(String time) {
		String[] parts = time.split(":");
		int seconds = 0;
		for (String part : parts) {
			// Each part multiplies the running total by 60 before adding, so 01:02:05 gives 3725
			// and 02:05 gives 125.
			seconds = seconds * 60 + Integer.parseInt(part.trim());
		}
		return seconds;
	}

	public static <T> List<T> removeDuplicate(List<T> list) {
		// LinkedHashSet keeps the first occurrence of each element, in original order.
		return new ArrayList<T>(new LinkedHashSet<T>(list));
	}

	public static String getExceptionInfo(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public static int dip2px(Context context, int dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel; 10 dip at density 1.5 gives
		// 15.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	// 米数转为显示文字：不足 1 公里按米，否则按公里保留一位
	public static String getDistance(double metres) {
		// 850.4 shows as 850米 and 1234 as 1.2公里.
		return metres < 1000 ? Math.round(metres) + "米" : String.format("%.1f公里", metres / 1000);
	}
}
