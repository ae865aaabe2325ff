/*
 * Result holder with a code string and a message string.
 */
package com.zensanex.module.vo;

public class NoPWDInvestCaptchaResult {
    public String code;
    public String message;
}
