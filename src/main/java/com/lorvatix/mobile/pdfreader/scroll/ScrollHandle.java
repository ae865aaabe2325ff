package com.lorvatix.mobile.pdfreader.scroll;

import com.lorvatix.mobile.pdfreader.CFCAPDFView;

/**
 * 定义自定义页码操作句柄。
 */
public interface ScrollHandle {

    // 将默认的页码句柄隐藏并且移除。
    void destroyLayout();

    // 将页码句柄绑定到指定的PDF视图。
    void setupLayout(CFCAPDFView pdfView);

    /**
     * 设置页码。
     *
     * @param page 要设置页码的页面。
     */
    void setPageNum(int page);

    /**
     * 判断当前页码是否可见，如果不可见的话，返回false。
     */
    boolean shown();

    /**
     * 显示当前页码句柄。
     */
    void show();

    // 隐藏页码句柄。
    void hide();

    // 延迟隐藏页码。
    void hideDelayed();

    /**
     * 设置页码句柄的滚动位置。
     *
     * @param position 滚动位置。
     */
    void setScroll(float position);

}
