// Stand-in for the Alipay SDK's PayTask, because the Alipay SDK is not served by Maven here.
// No payment can be made without it: payV2 answers unpaid (resultStatus 4000, "order payment failed"),
// and only a test's own call to answerNextPaymentForTest may give another status, for one payment.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public static final String STATUS_FAILED = "4000";

    private static String testStatus;

    public final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * For tests only: the status the next payV2 call answers.
     */
    public static synchronized void answerNextPaymentForTest(String resultStatus) {
        testStatus = resultStatus;
    }

    /**
     * orderInfo and showPayLoading are ignored here, unlike the Alipay SDK, which uses the order
     * string to run a real payment.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status;
        synchronized (PayTask.class) {
            status = testStatus != null ? testStatus : STATUS_FAILED;
            testStatus = null;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", STATUS_FAILED.equals(status) ? "支付宝支付不可用" : "");
        return result;
    }
}
