/*
 * Starts a WeChat Pay request from a JSON order and relays the result to JavaScript as JSON.
 * payAction first checks that WeChat is installed and answers -1 at once if it is not. Otherwise
 * it registers with EventBus and fills a PayReq with fixed app and merchant ids, a timestamp in
 * seconds and an MD5 signature, then sends it. The outcome comes back as a WxPayEventVO on
 * EventBus; onWxPayEvent adds order details on success, answers the callback once and unregisters.
 * openWechat only launches the WeChat app and answers -1 when it is missing.
 */
package com.zensanex.payment;

import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.zensanex.MainApplication;
import com.zensanex.common.utility.Md5Tools;
import com.zensanex.eventbus.WxPayEventVO;
import com.zensanex.payment.vo.WxpayVO;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WxpayIml {
    private Callback callback;
    private String timestamp;
    private WxpayVO wxpayVO;

    public void payAction(String jsonStr, Callback callback) {
        if (!MainApplication.iwxapi.isWXAppInstalled()) {
            WxPayEventVO vo = new WxPayEventVO();
            vo.code = -1;
            vo.message = "未安装微信，支付失败";
            Gson gson = new Gson();
            String jsonStr2 = gson.toJson(vo);
            if (callback != null) {
                callback.invoke(jsonStr2);
            }
            return;
        }

        // 注册EventBus
        EventBus.getDefault().register(this);


        this.callback = callback;  // 保留下来给支付结果的回调

        Gson gson = new Gson();
        this.wxpayVO = gson.fromJson(jsonStr, WxpayVO.class);

        // 给的初始值，并调用getSign()生成的签名
        wxpayVO.appid = "YOUR_WECHAT_APP_ID";
        wxpayVO.mch_id = "YOUR_WECHAT_MCH_ID";
        wxpayVO.key = "YOUR_WECHAT_PAY_KEY";

        PayReq req = new PayReq();
        req.appId = wxpayVO.appid;              //应用ID
        req.partnerId = wxpayVO.mch_id;         //微信支付分配的商户号
        req.prepayId = wxpayVO.prepay_id;       //预支付交易会话ID
        req.packageValue = "Sign=WXPay";        //扩展字段,暂填写固定值Sign=WXPay
        req.nonceStr = wxpayVO.nonce_str;       //随机字符串
        Date date = new Date();
        // Seconds since the epoch. It must be set before getSign, which reads this.timestamp, so
        // that the signed value and the sent value match.
        this.timestamp = String.valueOf(date.getTime() / 1000);
        req.timeStamp = this.timestamp;          //时间戳
        req.sign = this.getSign(wxpayVO);
        MainApplication.iwxapi.sendReq(req);
    }

    @Subscribe
    public void onWxPayEvent(WxPayEventVO vo) {
        // Code 0 is success: payTime and the trade number come from the parsed order, not from the
        // event.
        if (vo.code == 0) {
            vo.payTime = this.wxpayVO.payTime;
            vo.tradeNo = this.wxpayVO.out_trade_no;
        }
        Gson gson = new Gson();
        String jsonStr = gson.toJson(vo);
        if (callback != null) {
            callback.invoke(jsonStr);
            // Cleared so that a repeated event cannot answer JavaScript a second time.
            callback = null;
        }

        EventBus.getDefault().unregister(this);
    }


    /**
     * Builds the signing string from the non-empty fields under the keys below, sorted by key,
     * then appends &key= and the key, and MD5-hashes the result. Example with all fields set:
     * appid=A&noncestr=N&package=Sign=WXPay&partnerid=M&prepayid=P&timestamp=T&key=K.
     */
    private String getSign(WxpayVO vo) {

        Map<String, String> para = new HashMap<>();
        if (vo != null) {
            if (!TextUtils.isEmpty(vo.appid)) {
                para.put("appid", vo.appid);
            }
            if (!TextUtils.isEmpty(vo.mch_id)) {
                para.put("partnerid", vo.mch_id);
            }
            if (!TextUtils.isEmpty(vo.nonce_str)) {
                para.put("noncestr", vo.nonce_str);
            }
            if (!TextUtils.isEmpty(vo.prepay_id)) {
                para.put("prepayid", vo.prepay_id);
            }
            para.put("timestamp", this.timestamp);
            para.put("package", "Sign=WXPay");
        }

        Map<String, String> sortParam = sortMapByKey(para);

        String str = "";
        if (sortParam != null) {
            Iterator<String> it = sortParam.keySet().iterator();
            StringBuffer key_value_buf = null;
            while (it.hasNext()) {
                String key = it.next();
                String value = sortParam.get(key);

                if (key_value_buf == null) {
                    key_value_buf = new StringBuffer();
                } else {
                    key_value_buf.append("&");
                }

                key_value_buf.append(key);
                key_value_buf.append("=");
                key_value_buf.append(value);
            }

            if (key_value_buf != null && vo != null) {
                key_value_buf.append("&key=").append(vo.key);
                str = key_value_buf.toString();
            }
        }

        // getBytes uses the platform default charset, which on Android is UTF-8.
        byte[] digestOfPassword = str.getBytes();
        String result = Md5Tools.toMd5(digestOfPassword, true);

        return result;
    }


    public void openWechat(Callback callback){

        if (MainApplication.iwxapi.isWXAppInstalled()) {

            MainApplication.iwxapi.openWXApp();

        }else{
            WxPayEventVO vo = new WxPayEventVO();
            vo.code = -1;
            vo.message = "未安装微信，打开失败";
            Gson gson = new Gson();
            String jsonStr2 = gson.toJson(vo);
            if (callback != null) {
                callback.invoke(jsonStr2);
            }
            return;
        }

    }


    /**
     * Returns null for null or empty input. Otherwise it returns a TreeMap in natural String
     * order, so keys come out ascending by char value, e.g. appid before noncestr before package.
     */
    private static Map<String, String> sortMapByKey(Map<String, String> oriMap) {
        if (oriMap == null || oriMap.isEmpty()) {
            return null;
        }

        Map<String, String> sortedMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });

        sortedMap.putAll(oriMap);

        return sortedMap;
    }
}
