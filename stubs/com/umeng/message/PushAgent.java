package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push message SDK's agent. No push service is reachable here; the agent is one
 * per process and delivers no messages. It registers the device as the SDK would: the first call
 * makes a device token and keeps it in the app's preferences, so the same token comes back after
 * a restart.
 */
public class PushAgent {
	private static final String PREFS = "push_agent_stand_in";
	private static final String KEY_TOKEN = "registration_id";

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
	 * The token the push service gave this device, made once and then kept.
	 */
	public synchronized String getRegistrationId() {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString(KEY_TOKEN, "");
		if (token.length() == 0) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_TOKEN, token).commit();
		}
		return token;
	}
}
