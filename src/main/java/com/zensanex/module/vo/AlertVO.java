/*
 * Fields for a two-button alert: title, message and both button labels.
 */
package com.zensanex.module.vo;

public class AlertVO {
    public String title;
    public String message;
    public String cancelText;
    public String confirmText;
}
