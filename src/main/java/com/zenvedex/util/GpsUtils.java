/*
 * Converts Baidu bd09 coordinates to GCJ-02.
 */
package com.zenvedex.util;

// 坐标系转换
public class GpsUtils {
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	// 百度 bd09 -> 火星 GCJ-02，返回 {纬度, 经度}
	public static double[] bd09_To_Gcj02(double lat, double lon) {
		// Input is latitude first; both values are shifted, then the radius and angle get small
		// corrections.
		double x = lon - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		// y came from latitude, so the sine term is the latitude and comes first.
		return new double[] { z * Math.sin(theta), z * Math.cos(theta) };
	}
}
