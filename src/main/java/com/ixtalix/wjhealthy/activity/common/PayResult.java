package com.ixtalix.wjhealthy.activity.common;

import java.util.Map;

/**
 * The outcome of an Alipay payment as the payment task returns it; resultStatus "9000" means
 * paid.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(Map<String, String> rawResult) {
		// A null map, or a missing key, leaves the field null.
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
