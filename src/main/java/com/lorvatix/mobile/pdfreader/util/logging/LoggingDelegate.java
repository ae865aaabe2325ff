package com.lorvatix.mobile.pdfreader.util.logging;

/**
 * 日志操作代理类
 */
public interface LoggingDelegate {

    /**
     * 设置日志等级
     *
     * @param level 日志等级
     */
    void setLevel(int level);

    /**
     * 记录 verbose 日志
     *
     * @param tag 标签
     * @param message 日志信息
     */
    void verbose(String tag, String message);

    /**
     * 记录 error 日志
     *
     * @param tag 标签
     * @param message 日志信息
     * @param throwable 抛出的异常
     */
    void error(String tag, String message, Throwable throwable);

    /**
     * 记录 debug 日志
     *
     * @param tag 标签
     * @param message 日志信息
     */
    void debug(String tag, String message);

    /**
     * 判断日志是否可记录
     *
     * @param level 级别
     * @return 是否可记录
     */
    boolean isLoggable(int level);

    /**
     * 记录 warn 日志
     *
     * @param tag 标签
     * @param message 日志信息
     */
    void warn(String tag, String message);

    /**
     * 记录 error 日志
     *
     * @param tag 标签
     * @param message 日志信息
     */
    void error(String tag, String message);

}
