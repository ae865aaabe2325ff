package com.zensanex.common.utility;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the order string of an Alipay app payment (open API 2.0, method alipay.trade.app.pay)
 * that PayTask.payV2 takes: buildOrderParam(params) + "&" + getSign(params, privateKey).
 */
public class AlipayOrderInfoUtil2_0 {

    private static final String CHARSET = "utf-8";
    private static final String SIGN_TYPE = "RSA2";
    private static final String SIGN_ALGORITHM = "SHA256WithRSA";

    /**
     * The request parameters of one app payment. totalAmount is in yuan, e.g. "0.01".
     */
    public static Map<String, String> buildOrderParamMap(String appId, String totalAmount, String subject, String outTradeNo, String notifyUrl) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);

        JSONObject bizContent = new JSONObject();
        try {
            bizContent.put("timeout_express", "30m");
            bizContent.put("product_code", "QUICK_MSECURITY_PAY");
            bizContent.put("total_amount", totalAmount);
            bizContent.put("subject", subject);
            bizContent.put("out_trade_no", outTradeNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("biz_content", bizContent.toString());

        params.put("charset", CHARSET);
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", SIGN_TYPE);
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        params.put("version", "1.0");
        if (notifyUrl != null) {
            params.put("notify_url", notifyUrl);
        }
        return params;
    }

    /**
     * key=value pairs in key order, each value URL-encoded, joined by "&".
     */
    public static String buildOrderParam(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (String key : sortedKeys(params)) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key).append("=").append(encode(params.get(key)));
        }
        return sb.toString();
    }

    /**
     * The whole "sign=<URL-encoded signature>" pair. What is signed is the key=value pairs in key
     * order with raw values. privateKey is a base64 PKCS#8 RSA key; with a key that can't be used
     * the pair is "sign=" and the payment is refused by Alipay, not thrown here.
     */
    public static String getSign(Map<String, String> params, String privateKey) {
        StringBuilder content = new StringBuilder();
        for (String key : sortedKeys(params)) {
            String value = params.get(key);
            if ("sign".equals(key) || value == null || value.isEmpty()) {
                continue;
            }
            if (content.length() > 0) {
                content.append("&");
            }
            content.append(key).append("=").append(value);
        }

        String sign = "";
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initSign(key);
            signature.update(content.toString().getBytes(CHARSET));
            sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "sign=" + encode(sign);
    }

    private static List<String> sortedKeys(Map<String, String> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        return keys;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
