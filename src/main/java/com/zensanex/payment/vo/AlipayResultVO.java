package com.zensanex.payment.vo;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Map;

/**
 * 支付宝支付结果：PayTask.payV2 返回的 map
 *
 * resultStatus: "9000" paid, "8000" in progress, "4000" failed, "6001" cancelled by the user.
 * result: the JSON text of the payment answer, with the trade under
 * "alipay_trade_app_pay_response".
 */
public class AlipayResultVO {

    private String resultStatus;
    private String result;

    /**
     * The trade in the answer (the fields read here). Field names are the JSON keys one for one.
     */
    public static class PayResponseVO {
        public String trade_no;
        public String timestamp;
    }

    private static class ResultVO {
        PayResponseVO alipay_trade_app_pay_response;
    }

    public AlipayResultVO(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * The trade from result, never null: when result has none, every field is null.
     */
    public PayResponseVO getPayResponse() {
        PayResponseVO payResponseVO = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                ResultVO resultVO = new Gson().fromJson(result, ResultVO.class);
                if (resultVO != null) {
                    payResponseVO = resultVO.alipay_trade_app_pay_response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return payResponseVO != null ? payResponseVO : new PayResponseVO();
    }
}
