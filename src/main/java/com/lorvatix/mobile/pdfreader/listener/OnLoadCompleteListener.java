package com.lorvatix.mobile.pdfreader.listener;

/**
 * 在PDF加载完成后，此回调方法将会被调用。
 */
public interface OnLoadCompleteListener {

    /**
     * 加载PDF成功。
     *
     * @param numberOfPages PDF的总页数。
     */
    void onLoadCompleted(int numberOfPages);
}
