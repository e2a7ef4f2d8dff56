/* Stand-in for the Alipay SDK (not served): AuthTask, with the members the app calls. */
package com.alipay.sdk.app;

import android.app.Activity;

/** Authorisation can't be had here: it always comes back cancelled. */
public class AuthTask {
	public AuthTask(Activity activity) {
	}

	public String auth(String authInfo) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
