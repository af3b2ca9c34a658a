package com.qq.e.comm.util;

/**
 * Stand-in for the GDT ad SDK's error: a code and a message, handed to a listener's onNoAD.
 */
public class AdError {
	/** The code this stand-in reports: the ad service is not available, so no ad is filled. */
	public static final int NO_AD = 5004;

	private final int mErrorCode;
	private final String mErrorMsg;

	public AdError(int errorCode, String errorMsg) {
		mErrorCode = errorCode;
		mErrorMsg = errorMsg;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMsg() {
		return mErrorMsg;
	}

	@Override
	public String toString() {
		return "AdError{code=" + mErrorCode + ", msg=" + mErrorMsg + "}";
	}
}
