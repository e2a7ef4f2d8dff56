/*
 * Writes one logcat line tagged with function, at a level chosen from type, with a message built
 * from content and s4 to s7.
 */
package com.zenvedex.util;

import android.util.Log;

public class CrashHandler {

	// 记录一条日志：type 为 "error" 时按错误级别输出，其余按调试级别
	public static void uncaughtException2Task(String type, String function, String content,
			String s4, String s5, String s6, String s7) {
		// Parts are joined with spaces; a null part prints as "null".
		Log.println("error".equals(type) ? Log.ERROR : Log.DEBUG, function,
				content + " " + s4 + " " + s5 + " " + s6 + " " + s7);
	}
}
