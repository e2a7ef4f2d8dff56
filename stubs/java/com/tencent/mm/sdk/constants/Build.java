/* Stand-in for the WeChat SDK (not served): Build, with the members the app calls. */
package com.tencent.mm.sdk.constants;

public final class Build {
	public static final int PAY_SUPPORTED_SDK_INT = 0x21020001;
}
