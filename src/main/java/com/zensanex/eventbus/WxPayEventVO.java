/*
 * Plain data holder for a payment result: code, message, trade number and pay time.
 */
package com.zensanex.eventbus;

public class WxPayEventVO {
    public int code;
    public String message;
    public String tradeNo;
    public String payTime;
}
