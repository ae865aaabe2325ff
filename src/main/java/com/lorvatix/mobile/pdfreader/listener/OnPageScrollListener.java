package com.lorvatix.mobile.pdfreader.listener;

public interface OnPageScrollListener {
    /**
     * The third parameter tells whether the move went towards the document's end.
     */
    void onPageScrolled(int page, float positionOffset, boolean towardsEnd);
}
