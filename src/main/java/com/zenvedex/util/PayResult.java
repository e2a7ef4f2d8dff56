/*
 * Splits a payment result string of semicolon-separated key={value} parts into fields.
 */
package com.zenvedex.util;

// 支付宝支付结果，如 resultStatus={9000};memo={...};result={...}
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		// For resultStatus={9000};memo={ok} this gives resultStatus 9000 and memo ok. Parts
		// without ={ or a closing brace are ignored, as are unknown keys, and a later duplicate
		// key overwrites an earlier one.
		for (String part : rawResult.split(";")) {
			int open = part.indexOf("={");
			if (open < 0 || !part.endsWith("}")) {
				continue;
			}
			String key = part.substring(0, open);
			String value = part.substring(open + 2, part.length() - 1);
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("result")) {
				result = value;
			} else if (key.equals("memo")) {
				memo = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
