package com.lorvatix.mobile.pdfreader.listener;

/**
 * 加载PDF时如果发生异常，将会把异常信息作为参数，通知调用者处理错误。
 */
public interface OnErrorListener {

    /**
     * 加载PDF失败。
     *
     * @param t 异常对象
     */
    void onError(Throwable t);
}
