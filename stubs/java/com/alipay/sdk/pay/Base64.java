/* Stand-in for the Alipay SDK (not served): Base64, with the members the app calls. */
package com.alipay.sdk.pay;

public final class Base64 {
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
