/*
 * Exposes WeChat pay, Alipay and opening WeChat to JavaScript. Each call builds a new WxpayIml or
 * AlipayIml and hands it the caller's content string and callback. Those classes decide when the
 * callback fires.
 */
package com.zensanex.module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.zensanex.payment.AlipayIml;
import com.zensanex.payment.WxpayIml;

public class PayModule extends ReactContextBaseJavaModule {
    private static final String REACT_CLASS = "PayModule";

    /**
     * These fields are static, so the most recent handler stays referenced after the call returns;
     * each call overwrites it.
     */
    private static WxpayIml wxpay;
    private static AlipayIml alipay;

    public PayModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void WXPay(final String content,final Callback callback) {
        wxpay = new WxpayIml();
        wxpay.payAction(content,callback);
    }

    @ReactMethod
    public void AliPay(final String content, final Callback callback) {
        alipay = new AlipayIml();
        alipay.payAction(content, callback);
    }

    @ReactMethod
    public void OpenWechat(final Callback callback) {
        wxpay = new WxpayIml();
        wxpay.openWechat(callback);
    }

    @Override
    public String getName(){
        return REACT_CLASS;
    }

}
