/*
 * Runs an Alipay payment from a JSON order and reports the outcome to JavaScript as a JSON string.
 * payAction parses the order, builds and signs the order string, then calls the blocking
 * PayTask.payV2 on a new thread. That thread posts the result map to mHandler. The handler maps
 * resultStatus to a code/message object and invokes the stored callback. Only one pending callback
 * is held, so a second payAction replaces the first one's callback.
 */
package com.zensanex.payment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.zensanex.MainActivity;
import com.zensanex.common.utility.AlipayOrderInfoUtil2_0;
import com.zensanex.payment.vo.AlipayResultVO;
import com.zensanex.payment.vo.AlipayVO;

import java.util.HashMap;
import java.util.Map;

public class AlipayIml {

    private com.facebook.react.bridge.Callback callback;  // 保留下来给支付结果的回调

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    private AlipayVO alipayVO;


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    HashMap<String, String> jsresult = new HashMap<String, String>();
                    Gson gson = new Gson();
                    String resultInfo = "";

                    AlipayResultVO payResult = new AlipayResultVO((Map<String, String>) msg.obj);
                    AlipayResultVO.PayResponseVO payResponseVO = payResult.getPayResponse();

                    // Statuses map to JS codes: 9000 gives 0 with payTime and tradeNo, 6001 gives
                    // 1, and 4000 or any unlisted status gives -1. 8000 sends nothing, so the
                    // callback stays unanswered.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        jsresult.put("code", "0");
                        jsresult.put("message", "支付成功");
                        jsresult.put("payTime", payResponseVO.timestamp);
                        jsresult.put("tradeNo", payResponseVO.trade_no);
                        resultInfo = gson.toJson(jsresult);

                        callback.invoke(resultInfo);

                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 处理中，不回调

                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        jsresult.put("code", "-1");
                        jsresult.put("message", "支付失败");
                        resultInfo = gson.toJson(jsresult);
                        callback.invoke(resultInfo);

                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        jsresult.put("code", "1");
                        jsresult.put("message", "用户取消支付");
                        resultInfo = gson.toJson(jsresult);
                        callback.invoke(resultInfo);

                    } else {
                        jsresult.put("code", "-1");
                        jsresult.put("message", "支付失败");
                        resultInfo = gson.toJson(jsresult);
                        callback.invoke(resultInfo);
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {

                    break;
                }
                default:

            }
        }
    };

    public void payAction(String jsonStr, com.facebook.react.bridge.Callback callback) {


        this.callback = callback;  // 保留下来给支付结果的回调

        Gson gson = new Gson();
        this.alipayVO = gson.fromJson(jsonStr, AlipayVO.class);

        // The app id, uid and key are set here and override any values in the incoming JSON; the
        // key is used to sign the order.
        alipayVO.appid = "YOUR_ALIPAY_APP_ID";
        alipayVO.uid = "YOUR_ALIPAY_UID";
        alipayVO.key = "YOUR_ALIPAY_PRIVATE_KEY";

        // orderParam 订单相关信息
        Map<String, String> params = AlipayOrderInfoUtil2_0.buildOrderParamMap(alipayVO.appid, alipayVO.total_fee, alipayVO.subject, alipayVO.out_trade_no, alipayVO.notify_url);
        // The signature is computed from the same params map that builds orderParam, so both
        // describe the same order; the final string is orderParam&sign.
        String orderParam = AlipayOrderInfoUtil2_0.buildOrderParam(params);

        // sign 对订单信息进行签名
        String sign = AlipayOrderInfoUtil2_0.getSign(params, alipayVO.key);

        // orderInfo 包括(orderParam+sign)
        final String orderInfo = orderParam + "&" + sign;

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 blocks until the payment flow returns, so it runs on this separate thread
                // rather than on the caller's thread.
                PayTask alipay = new PayTask(MainActivity.instance);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.e("msp", result.toString());

                // The result map travels back through mHandler, so callback handling happens on
                // the handler's thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
