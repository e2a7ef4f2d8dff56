/* Stand-in for the Alipay SDK (not served): AuthResult, with the members the app calls. */
package com.alipay.sdk.pay;

import java.util.Map;

/** An authorisation result, from the pairs resultStatus, memo and result (auth_code=…&result_code=…&user_id=…). */
public class AuthResult {
	private String resultStatus;
	private String resultCode;
	private String authCode;
	private String userId;

	public AuthResult() {
	}

	public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		String result = rawResult.get("result");
		if (result == null) {
			return;
		}
		for (String pair : result.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String value = pair.substring(eq + 1);
			if (removeBrackets && value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
				value = value.substring(1, value.length() - 1);
			}
			String key = pair.substring(0, eq);
			if (key.equals("auth_code")) {
				authCode = value;
			} else if (key.equals("result_code")) {
				resultCode = value;
			} else if (key.equals("user_id")) {
				userId = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getAuthCode() {
		return authCode;
	}

	public String getUserId() {
		return userId;
	}
}
