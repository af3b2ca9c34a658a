package com.amap.api.location.core;

/**
 * Stand-in for the AMap SDK's error carried with a result: code 0 means the result is good.
 */
public class AMapException extends Exception {
	/** The code this stand-in reports: no position fix, so nothing could be looked up. */
	public static final int ERROR_CODE_NO_FIX = 33;

	private final int mErrorCode;

	public AMapException(int errorCode, String message) {
		super(message);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
