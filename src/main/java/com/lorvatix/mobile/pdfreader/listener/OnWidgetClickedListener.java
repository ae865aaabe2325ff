/*
 * Callback for taps on form widgets with one method per case; each gets the touch event and page
 * index, and only unsigned widgets also get a rectangle.
 */
package com.lorvatix.mobile.pdfreader.listener;

import android.graphics.RectF;
import android.view.MotionEvent;

public interface OnWidgetClickedListener {

    void onSignedWidgetClicked(MotionEvent e, int pageIndex);

    void onUnsignedWidgetClicked(MotionEvent e, int pageIndex, RectF rect);

    void onNormalWidgetClicked(MotionEvent e, int pageIndex);

    void onNotSupportedWidgetClicked(MotionEvent e, int pageIndex);

}
