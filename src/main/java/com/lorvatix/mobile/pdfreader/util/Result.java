package com.lorvatix.mobile.pdfreader.util;

/**
 * The outcome of a job: a result, or the exception that ended it.
 */
public class Result<T> {

    private final T result;

    private final Exception error;

    private Result(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Result<T> success(T result) {
        return new Result<>(result, null);
    }

    public static <T> Result<T> error(Exception error) {
        return new Result<>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    /**
     * null for an error.
     */
    public T getResult() {
        return result;
    }

    /**
     * null for a success.
     */
    public Exception getError() {
        return error;
    }
}
