// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): not served by any registry, and no Alipay cashier exists
// here. payV2 answers as when the user cancels the payment (resultStatus "6001"); it never reports a payment ("9000")
// unless a test has called setPaidForTest.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	private static String sPaidResultForTest;

	public PayTask(Activity activity) {
	}

	/** for tests only: payV2 then reports a payment with this "result" string; null restores "cancelled" */
	public static void setPaidForTest(String result) {
		sPaidResultForTest = result;
	}

	/** blocks like the real cashier; map keys: resultStatus, result, memo */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> answer = new HashMap<String, String>();
		if (sPaidResultForTest != null) {
			answer.put("resultStatus", "9000");
			answer.put("result", sPaidResultForTest);
			answer.put("memo", "");
		} else {
			answer.put("resultStatus", "6001");
			answer.put("result", "");
			answer.put("memo", "user cancelled");
		}
		return answer;
	}
}
