/*
 * Treats any call within 500 ms of the last accepted one as a double click.
 */
package com.zenvedex.util;

public class ClickUtil
{
	private static long	lastClickTime	= 0;

	public static boolean isFastDoubleClick()
	{
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500)
		{
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
