package com.lorvatix.mobile.pdfreader.util.logging;

import android.content.Context;
import android.util.Log;

import com.lorvatix.mobile.log.MLog;
import com.lorvatix.mobile.pdfreader.util.FileHashUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 写入文件日志记录器
 */
public class FileLogger implements LoggingDelegate {

    public static FileLogger instance;

    // 日志 tag 前缀
    private String tag = "CFCATrustSignPDFDS";

    // 日志级别，低于此级别的日志都不会输出
    private int level = Log.ERROR;

    /**
     * 禁止创建对象
     */
    private FileLogger(Context context) {
        File logFile = FileHashUtils.getFile(context, "cfcalog.log");
        MLog.init(logFile.getAbsolutePath(), 100 * 1024);
    }

    // -----------------------------------------------------------------------------
    // 公开方法
    // -----------------------------------------------------------------------------

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static FileLogger getInstance(Context context) {
        if (instance == null) {
            instance = new FileLogger(context);
        }
        return instance;
    }

    // -----------------------------------------------------------------------------
    // 内部方法
    // -----------------------------------------------------------------------------

    /**
     * 对标签添加前缀
     *
     * @param origin 原始标签
     * @return 修改后的标签
     */
    private String prefixTag(String origin) {
        String prefixedTag;
        if (tag != null) {
            prefixedTag = "[" + tag + ":" + origin + "]";
        }
        else {
            prefixedTag = "[" + origin + "]";
        }
        return prefixedTag;
    }

    /**
     * 格式化消息与异常日志
     *
     * @param message 消息
     * @param throwable 异常
     * @return 格式化后的日志
     */
    private static String formatWithThrowable(String message, Throwable throwable) {
        return message + '\n' + stackTraceToString(throwable);
    }

    /**
     * 获取异常日志
     *
     * @param throwable 异常对象
     * @return 异常日志
     */
    private static String stackTraceToString(Throwable throwable) {
        String stackTrace;
        if (throwable == null) {
            stackTrace = "";
        }
        else {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            throwable.printStackTrace(printWriter);
            stackTrace = writer.toString();
        }
        return stackTrace;
    }

    /**
     * 写入到文件日志
     *
     * @param level 日志级别
     * @param message 日志消息
     */
    private void writeToFile(int level, String message) {
        if (level >= Log.ERROR) {
            MLog.traceError(message);
        }
        else {
            MLog.traceInfo(message);
        }
    }

    /**
     * 打印日志
     *
     * @param level 日志级别
     * @param tag 标签
     * @param message 消息
     */
    @SuppressWarnings("SameParameterValue")
    private void printLog(int level, String tag, String message) {
        Log.println(level, prefixTag(tag), message);

        writeToFile(level, prefixTag(tag) + message);
    }

    /**
     * 打印带异常的日志
     *
     * @param level 日志级别
     * @param tag 标签
     * @param message 消息
     * @param throwable 异常
     */
    @SuppressWarnings("SameParameterValue")
    private void printLogWithThrowable(int level, String tag, String message, Throwable throwable) {
        Log.println(level, prefixTag(tag), formatWithThrowable(message, throwable));

        writeToFile(level, prefixTag(tag) + formatWithThrowable(message, throwable));
    }

    // -----------------------------------------------------------------------------
    // 接口实现方法
    // -----------------------------------------------------------------------------

    /**
     * 设置日志级别
     *
     * @param level 日志级别
     */
    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * 记录 verbose 日志
     *
     * @param tag 标签
     * @param message 日志信息
     */
    @Override
    public void verbose(String tag, String message) {
        printLog(Log.VERBOSE, tag, message);
    }

    /**
     * 记录错误日志
     *
     * @param tag 标签
     * @param message 日志信息
     * @param throwable 抛出的异常
     */
    @Override
    public void error(String tag, String message, Throwable throwable) {
        printLogWithThrowable(Log.ERROR, tag, message, throwable);
    }

    /**
     * 记录调试日志
     *
     * @param tag 标签
     * @param message 日志信息
     */
    @Override
    public void debug(String tag, String message) {
        printLog(Log.DEBUG, tag, message);
    }

    /**
     * 判断日志是否可记录
     *
     * @param level 级别
     * @return 是否可记录
     */
    @Override
    public boolean isLoggable(int level) {
        return (this.level <= level);
    }

    /**
     * 记录警告日志
     *
     * @param tag 标签
     * @param message 日志信息
     */
    @Override
    public void warn(String tag, String message) {
        printLog(Log.WARN, tag, message);
    }

    /**
     * 记录错误日志
     *
     * @param tag 标签
     * @param message 日志信息
     */
    @Override
    public void error(String tag, String message) {
        printLog(Log.ERROR, tag, message);
    }

}
