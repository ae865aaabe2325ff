/*
 * Alert texts and button labels, bundled with request fields and a phone number.
 */
package com.zensanex.module.vo;

public class OpenNoPWDAlertVO {
    public String title;
    public String message;
    public String cancelText;
    public String confirmText;

    public String api;
    public String token;
    public String userId;
    public String sudaiAppVersion;

    public String phoneNum;
}
