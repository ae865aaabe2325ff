/*
 * Package-private enum naming the form widget kinds, including none and signature.
 */
package com.lorvatix.mobile.pdfreader.core;

/**
 * 表单类型集合
 */
/* package */ enum WidgetType {
    NONE, TEXT, LISTBOX, COMBOBOX, SIGNATURE
}
