package com.lorvatix.mobile.pdfreader.listener;

public interface OnPageScrollListener {
    /**
     * The third parameter is a boolean flag, not a pixel count.
     */
    void onPageScrolled(int page, float positionOffset, boolean positionOffsetPixels);
}
