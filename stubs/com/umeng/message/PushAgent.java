package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the push message SDK's agent. No push service is reachable here; the agent is one
 * per process and delivers no messages.
 */
public class PushAgent {
	private static PushAgent sInstance;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent();
		}
		return sInstance;
	}
}
