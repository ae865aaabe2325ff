/*
 * Pairs a native status code with its value. A nonzero code builds a CFCAPDFException at
 * construction. getResult then either returns the value or throws that stored exception, logging
 * in both cases.
 */
package com.lorvatix.mobile.pdfreader.core;

import com.lorvatix.mobile.pdfreader.exception.CFCAPDFException;
import com.lorvatix.mobile.pdfreader.util.logging.LoggerFacade;

public class JniResult<T> {

	public static final Class<?> TAG = JniResult.class;
	
	private final int code;
	private final CFCAPDFException error;
	private final T result;
	
	private static String nullToDefault(String str) {
		return str != null ? str : "Unknown error";
	}
	
	/**
	 * A code of 11 with a null message yields "Unknown error(0xb)". A code of 0 would yield
	 * "Success(0)", although getCFCAException never formats zero.
	 */
	private static String formatError(int errorCode, String message) {
		String errString;
		String errCode;
		if (errorCode == 0) {
			errString = "Success";
			errCode = Integer.toString(errorCode);
		} else {
			errString = nullToDefault(message);
			errCode = "0x" + Integer.toHexString(errorCode);
		}
		//e.g.: Permission denied(0xb)
		return errString + "(" + errCode + ")";
	}
	
	private static CFCAPDFException getCFCAException(int errorCode, String message) {
		// The error is null exactly when the code is 0, which is what success tests.
		return errorCode == 0 ? null : new CFCAPDFException(formatError(errorCode, message), errorCode);
	}
	
	public JniResult(int errorCode, T result, String message) {
		this.code = errorCode;
		this.result = result;
		this.error = getCFCAException(errorCode, message);
	}
	
	public int getCode() {
		return code;
	}
	
	public CFCAPDFException getError() {
		return error;
	}
	
	/**
	 * On success the stored value is returned as given, which may be null. On failure the
	 * exception built at construction is thrown.
	 */
	public T getResult() throws CFCAPDFException {
		if (!success()) {
			LoggerFacade.error(TAG, "Operation failed: " + error.getLocalizedMessage());
			throw error;
		} else {
			LoggerFacade.verbose(TAG, "Operation OK");
			return result;
		}
	}
	
	public boolean success() {
		return code == 0;
	}
	
}
