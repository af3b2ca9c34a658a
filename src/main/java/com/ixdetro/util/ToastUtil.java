package com.ixdetro.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * showToast reuses one toast, so a new text replaces the one on screen instead of queueing
 * behind it; the showGeneralToast forms make a new toast each time. Calls from other threads are
 * posted to the main thread.
 */
public class ToastUtil {

	private static Toast sToast;

	private static Handler sHandler;

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}

	public static void showToast(final Context context, final CharSequence text) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (sToast == null) {
					sToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
				} else {
					sToast.setText(text);
					sToast.setDuration(Toast.LENGTH_SHORT);
				}
				sToast.show();
			}
		});
	}

	public static void showLongTimeToast(Context context, int resId) {
		showLongTimeToast(context, context.getString(resId));
	}

	public static void showLongTimeToast(final Context context, final CharSequence text) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (sToast == null) {
					sToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
				} else {
					sToast.setText(text);
					sToast.setDuration(Toast.LENGTH_LONG);
				}
				sToast.show();
			}
		});
	}

	public static void showGeneralToast(Context context, int resId) {
		showGeneralToast(context, context.getString(resId));
	}

	public static void showGeneralToast(Context context, CharSequence text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void showGeneralToastLongTime(Context context, int resId) {
		showGeneralToastLongTime(context, context.getString(resId));
	}

	public static void showGeneralToastLongTime(Context context, CharSequence text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	private static void show(final Context context, final CharSequence text, final int duration) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context.getApplicationContext(), text, duration).show();
			}
		});
	}

	private static synchronized void runOnMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
			return;
		}
		if (sHandler == null) {
			sHandler = new Handler(Looper.getMainLooper());
		}
		sHandler.post(runnable);
	}
}
