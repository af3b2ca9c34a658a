package com.ixdetro.util;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast that drops repeats: the same text is shown again only after the interval given to the
 * constructor (in milliseconds) has passed since it was last shown.
 */
public class MyToast {

	private final long mInterval;

	private Toast mToast;

	private CharSequence mLastText;

	private long mLastTime;

	public MyToast(long interval) {
		mInterval = interval;
	}

	public void toast(Context context, int resId, int duration) {
		toast(context, context.getString(resId), duration);
	}

	/**
	 * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
	 */
	public void toast(Context context, CharSequence text, int duration) {
		long now = System.currentTimeMillis();
		if (text != null && text.toString().equals(String.valueOf(mLastText)) && now - mLastTime < mInterval) {
			return;
		}
		mLastText = text;
		mLastTime = now;
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(context.getApplicationContext(), text, duration);
		mToast.show();
	}
}
