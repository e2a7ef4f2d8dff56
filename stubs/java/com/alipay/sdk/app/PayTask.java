/* Stand-in for the Alipay SDK (not served): PayTask, with the members the app calls. */
package com.alipay.sdk.app;

import android.app.Activity;

/** Payments can't be made here: every payment comes back cancelled, unpaid. */
public class PayTask {
	public PayTask(Activity activity) {
	}

	public boolean checkAccountIfExist() {
		return false;
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
