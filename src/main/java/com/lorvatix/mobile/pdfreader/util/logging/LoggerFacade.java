package com.lorvatix.mobile.pdfreader.util.logging;

import android.util.Log;

import com.lorvatix.mobile.pdfreader.util.Preconditions;

/**
 * 日志记录外观类
 * <p>统一调用日志记录操作</p>
 */
public class LoggerFacade {

    private static LoggingDelegate delegate;

    static {
        delegate = LogcatLogger.getInstance();
    }

    // -----------------------------------------------------------------------------
    // 内部方法
    // -----------------------------------------------------------------------------

    /**
     * 生成日志 Tag
     *
     * @param cls 类
     * @return 日志 tag
     */
    private static String tagOf(Class<?> cls) {
        return cls.getSimpleName();
    }

    /**
     * 格式化日志消息
     *
     * @param format 格式字符串
     * @param arguments 格式化参数
     * @return the formatted log message
     */
    private static String format(String format, Object... arguments) {
        return String.format(null,
                format, arguments);
    }

    // -----------------------------------------------------------------------------
    // 公开方法
    // -----------------------------------------------------------------------------

    /**
     * 设置日志记录级别
     *
     * @param level 级别
     */
    public static void setLevel(int level) {
        delegate.setLevel(level);
    }

    /**
     * 设置日志记录代理对象
     *
     * @param delegate 日志代理对象
     */
    public static void setDelegate(LoggingDelegate delegate) {
        Preconditions.checkNotNull(delegate, "LoggingDelegate must not be null");
        LoggerFacade.delegate = delegate;
    }

    /**
     * 记录 verbose 日志
     *
     * @param cls 类
     * @param message 日志消息
     */
    public static void verbose(Class<?> cls, String message) {
        if (delegate.isLoggable(Log.VERBOSE)) {
            delegate.verbose(tagOf(cls), message);
        }
    }

    /**
     * 记录 verbose 日志
     *
     * @param tag 日志标签
     * @param message 日志消息
     */
    public static void verbose(String tag, String message) {
        if (delegate.isLoggable(Log.VERBOSE)) {
            delegate.verbose(tag, message);
        }
    }

    /**
     * 记录调试日志
     *
     * @param tag 日志标签
     * @param message 日志消息
     */
    @SuppressWarnings("SameParameterValue")
    public static void debug(String tag, String message) {
        if (delegate.isLoggable(Log.DEBUG)) {
            delegate.debug(tag, message);
        }
    }

    /**
     * 记录调试日志（附异常堆栈）
     *
     * @param tag 日志标签
     * @param message 日志消息
     * @param throwable 异常
     */
    public static void debug(String tag, String message, Throwable throwable) {
        if (delegate.isLoggable(Log.DEBUG)) {
            delegate.debug(tag, message + '\n' + Log.getStackTraceString(throwable));
        }
    }

    /**
     * 记录调试日志（使用格式化字符串）
     *
     * @param tag 日志标签
     * @param format 格式化字符串
     * @param arg1 参数 1
     * @param arg2 参数 2
     */
    @SuppressWarnings("SameParameterValue")
    public static void debugFormat(String tag, String format, Object arg1, Object arg2) {
        if (delegate.isLoggable(Log.DEBUG)) {
            delegate.debug(tag, format(format, arg1, arg2));
        }
    }

    /**
     * 记录调试日志（使用格式化字符串）
     *
     * @param tag 日志标签
     * @param format 格式化字符串
     * @param arg1 参数 1
     * @param arg2 参数 2
     * @param arg3 参数 3
     */
    @SuppressWarnings("SameParameterValue")
    public static void debugFormat(String tag, String format, Object arg1, Object arg2, Object arg3) {
        if (delegate.isLoggable(Log.DEBUG)) {
            delegate.debug(tag, format(format, arg1, arg2, arg3));
        }
    }

    /**
     * 记录错误日志
     *
     * @param tag 日志标签
     * @param message 日志消息
     * @param throwable 错误异常
     */
    @SuppressWarnings("SameParameterValue")
    public static void error(String tag, String message, Throwable throwable) {
        if (delegate.isLoggable(Log.ERROR)) {
            delegate.error(tag, message, throwable);
        }
    }

    /**
     * 判断是否支持记录调试日志
     *
     * @return 是否支持
     */
    public static boolean isDebugEnabled() {
        return delegate.isLoggable(Log.DEBUG);
    }

    /**
     * 记录错误日志
     *
     * @param cls 类
     * @param message 日志信息
     */
    public static void error(Class<?> cls, String message) {
        if (delegate.isLoggable(Log.ERROR)) {
            delegate.error(tagOf(cls), message);
        }
    }

    /**
     * 记录警告日志
     *
     * @param tag 日志标签
     * @param message 日志信息
     */
    @SuppressWarnings("SameParameterValue")
    public static void warn(String tag, String message) {
        if (delegate.isLoggable(Log.WARN)) {
            delegate.warn(tag, message);
        }
    }

    /**
     * 记录错误日志
     *
     * @param tag 日志标签
     * @param message 日志信息
     */
    @SuppressWarnings("SameParameterValue")
    public static void error(String tag, String message) {
        if (delegate.isLoggable(Log.ERROR)) {
            delegate.error(tag, message);
        }
    }

}
