/*
 * Plain data holder with three public string fields and no behavior.
 */
package com.zensanex.vo;

public class NativeJumpToRnVO {
    public String id;//需要访问的rn页面的名字
    public String nameVC;//扫描二维码进行跳转的页面
    public String type;//扫描二维码的类型（单车id或者电子锁id）
}
