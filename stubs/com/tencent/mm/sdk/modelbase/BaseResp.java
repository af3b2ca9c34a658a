package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK's response base: a result code and text, and the response type.
 */
public abstract class BaseResp {

	/** Result codes. */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;

	public abstract int getType();
}
