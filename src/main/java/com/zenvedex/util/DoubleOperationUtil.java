/*
 * Decimal rounding helper.
 */
package com.zenvedex.util;

import java.math.BigDecimal;

public class DoubleOperationUtil {

	// 四舍五入保留 scale 位小数
	public static double round(double value, int scale) {
		// Double.toString keeps 2.675 as "2.675", so scale 2 gives 2.68 rather than 2.67.
		return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
