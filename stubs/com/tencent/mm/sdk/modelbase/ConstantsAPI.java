package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK's request and response type numbers.
 */
public interface ConstantsAPI {
	int COMMAND_SENDAUTH = 1;
	int COMMAND_PAY_BY_WX = 5;
}
