// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): the user always cancels unless a test's own call sets
// another answer (setAnswer).
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Pays an order signed by the merchant's server; blocks until Alipay answers.
 */
public class PayTask {
    /** What Alipay answers when the user leaves without paying. */
    public static final String CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";
    private static String sAnswer;
    private static String sLastOrderInfo;

    public PayTask(Activity activity) {
    }

    /** For tests: Alipay's answer to the next pay call, once (e.g. "resultStatus={9000};memo={};result={...}"). */
    public static synchronized void setAnswer(String answer) {
        sAnswer = answer;
    }

    /** For tests: the order string of the last pay call. */
    public static synchronized String lastOrderInfo() {
        return sLastOrderInfo;
    }

    /**
     * Returns at once with the set answer or CANCELLED and shows no screen, unlike the real SDK,
     * which opens Alipay's payment page and blocks until the user is done.
     */
    public String pay(String orderInfo) {
        synchronized (PayTask.class) {
            sLastOrderInfo = orderInfo;
            String answer = sAnswer != null ? sAnswer : CANCELLED;
            sAnswer = null;
            return answer;
        }
    }
}
