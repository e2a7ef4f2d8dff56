/* Stand-in for the WeChat SDK (not served): ConstantsAPI, with the members the app calls. */
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
	int COMMAND_SENDAUTH = 1;
	int COMMAND_PAY_BY_WX = 5;
}
