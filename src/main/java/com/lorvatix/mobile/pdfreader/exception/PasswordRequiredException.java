package com.lorvatix.mobile.pdfreader.exception;

/**
 * 打开PDF文件时需要输入密码，未输入密码，报错的异常。
 */
public class PasswordRequiredException extends Exception {

    /**
     * Constructs a new {@code Exception} that includes the current stack trace.
     */
    public PasswordRequiredException() {
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace and the
     * specified detail message.
     *
     * @param detailMessage
     *            the detail message for this exception.
     */
    public PasswordRequiredException(String detailMessage) {
        // This class extends Exception, not CFCAPDFException, so it has no error code and must be
        // caught separately as a checked exception.
        super(detailMessage);
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace, the
     * specified detail message and the specified cause.
     *
     * @param detailMessage
     *            the detail message for this exception.
     * @param throwable
     *            the cause of this exception.
     */
    public PasswordRequiredException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace and the
     * specified cause.
     *
     * @param throwable
     *            the cause of this exception.
     */
    public PasswordRequiredException(Throwable throwable) {
        // With only a cause, the message becomes the cause's toString(), or null if the cause is
        // null.
        super(throwable);
    }
}
