/*
 * Checked exception for failures while reading a PDF that carries an integer error code alongside
 * the usual message and cause, and every constructor requires that code.
 */
package com.lorvatix.mobile.pdfreader.exception;

/**
 * 阅读PDF发生错误时，报错的异常。
 */
public class CFCAPDFException extends Exception {

    /**
     * Fixed at construction and returned unchanged by getCode; no range is checked.
     */
    private final int code;

    public CFCAPDFException(int code) {
        this.code = code;
    }

    public CFCAPDFException(String message, int code) {
        super(message);
        this.code = code;
    }

    public CFCAPDFException(String message, Throwable cause, int code) {
        super(message, cause);
        this.code = code;
    }

    public CFCAPDFException(Throwable cause, int code) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
