/*
 * Holds an ordered list of title strings for a single picker.
 */
package com.zensanex.module.vo;

import java.util.ArrayList;

public class SinglePickerVO {
    public ArrayList<String> titles;
}
