/*
 * Keyboard height payload; state defaults to a fixed label.
 */
package com.zensanex.module.vo;

public class KeyboardVO {
    public String state = "键盘高度";
    public int keyboardHeight;
}
