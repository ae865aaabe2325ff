package com.lorvatix.mobile.pdfreader.listener;

/**
 * 页面切换的回调接口。
 */
public interface OnPageChangeListener {

    /**
     * 在第一次展示PDF或者从一个页面翻页到另一个页面后，此回调方法将会被接调用。
     *
     * @param page      当前显示的页码，从0开始计数。
     * @param pageCount PDF的总页数。
     */
    void onPageChanged(int page, int pageCount);
}
