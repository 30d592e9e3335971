// Stands in for the Alipay SDK's cashier: no payment can be made here, so each payment ends cancelled ("6001")
// unless a test has set the next result.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	private static String nextStatus;

	public PayTask(Activity activity) {
	}

	/** Makes the next payV2 end with this resultStatus, e.g. "9000" for paid. */
	public static synchronized void setNextResultForTest(String resultStatus) {
		nextStatus = resultStatus;
	}

	/** Returns the synchronous result: keys resultStatus, result and memo. */
	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		String status;
		synchronized (PayTask.class) {
			status = nextStatus != null ? nextStatus : "6001";
			nextStatus = null;
		}
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", status);
		result.put("result", "");
		result.put("memo", "6001".equals(status) ? "用户取消" : "");
		return result;
	}
}
