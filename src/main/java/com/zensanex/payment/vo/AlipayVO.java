/*
 * Plain public fields for Alipay payment parameters returned by the backend after a payment is
 * submitted.
 */
package com.zensanex.payment.vo;

/**
 * 提交支付以后，后台返回的支付参数
 *
 */

public class AlipayVO {
    public String appid;
    public String uid;
    public String notify_url;
    public String out_trade_no;
    public String subject;
    public String total_fee;
    public String key;
}
