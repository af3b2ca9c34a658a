package com.ixdetro.picasso.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixdetro.picasso.model.manager.PushManager;
import com.ixdetro.util.LogUtil;

/**
 * Receives the messages the push service delivers and shows each as a notification. The message
 * is the JSON that PushManager reads: title, content, action, voice, vibrate.
 */
public class PushMessageReceiver extends BroadcastReceiver {
	private static final String tag = PushMessageReceiver.class.getSimpleName();

	public static final String ACTION_MESSAGE = "com.ixdetro.picasso.push.MESSAGE";
	public static final String EXTRA_MESSAGE = "message";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !ACTION_MESSAGE.equals(intent.getAction())) {
			return;
		}
		String msg = intent.getStringExtra(EXTRA_MESSAGE);
		LogUtil.i(tag, "push message = " + msg);
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		PushManager.showNotification(context, msg);
	}
}
