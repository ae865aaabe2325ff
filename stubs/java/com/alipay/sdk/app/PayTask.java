// Stand-in for Alipay's com.alipay.sdk.app.PayTask (billing; the served SDK talks to Alipay's public gateway, which
// no run here may reach): every payment answers unpaid, resultStatus "6001" (cancelled by the user). Only tests call
// answerForTests to make it answer otherwise (e.g. "9000" with its result).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static Map<String, String> testAnswer;

    public PayTask(Activity activity) {
    }

    /** Tests only: the answer of the next payments (null: cancelled by the user again). */
    public static void answerForTests(Map<String, String> answer) {
        testAnswer = answer;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (testAnswer != null) {
            result.putAll(testAnswer);
            return result;
        }
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
