package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK's request base: each request names its type.
 */
public abstract class BaseReq {
	public abstract int getType();
}
