package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the push message SDK's agent. No push service is reachable here; the agent is one
 * per process and delivers no messages.
 */
public class PushAgent {
	private static PushAgent sInstance;

	private final Context mContext;

	private PushAgent(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent(context);
		}
		return sInstance;
	}

	/**
	 * The id the push service gave this device: empty, as no push service registered it.
	 */
	public String getRegistrationId() {
		return "";
	}
}
