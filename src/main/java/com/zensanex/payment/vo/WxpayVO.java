/*
 * Plain public fields for WeChat Pay parameters returned after submission, covering the prepay id,
 * return and result codes, nonce, signature and key.
 */
package com.zensanex.payment.vo;

/**
 * 提交支付以后，后台返回的支付参数
 *
 */
public class WxpayVO {
    public String appid;
    public String mch_id;
    public String prepay_id;
    public String trade_type;
    public String return_code;
    public String return_msg;
    public String result_code;
    public String nonce_str;
    public String out_trade_no;
    public String payTime;
    public String sign;
    public String key;
}
