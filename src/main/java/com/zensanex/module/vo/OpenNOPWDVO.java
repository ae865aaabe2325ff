/*
 * Plain result holder: a code string paired with a message string.
 */
package com.zensanex.module.vo;

public class OpenNOPWDVO {
    public String code;
    public String message;
}
