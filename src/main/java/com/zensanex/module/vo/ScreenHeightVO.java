/*
 * Holds one screen height value as an int.
 */
package com.zensanex.module.vo;

public class ScreenHeightVO {
    public int height;
}
