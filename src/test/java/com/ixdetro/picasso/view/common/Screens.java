package com.ixdetro.picasso.view.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.ixdetro.picasso.AppStart;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Opens screens as the app starts them: the activity of the next intent the app started. */
public final class Screens {
	private Screens() {
	}

	/** A plain activity to start screens from, with storage mounted. */
	public static Activity from() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Puts the device on Wi-Fi, which the downloads that wait for it ask for. */
	public static void onWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The intent the app started last, or null. */
	public static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Builds the activity of the next started intent and lets it load for the given time. */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> A open(long millis) throws Exception {
		Intent intent = started();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		A activity = (A) Robolectric.buildActivity(type, intent).setup().get();
		AppStart.run(millis);
		return activity;
	}

	/** Lets the main looper run until the condition holds, at most twenty seconds; returns whether it held. */
	public static boolean until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		boolean holds;
		while (!(holds = condition.call()) && System.currentTimeMillis() < end) {
			AppStart.run(100);
		}
		return holds;
	}

	/** The texts shown on the activity's screen. */
	public static java.util.List<String> texts(Activity activity) {
		return AppStart.textsShown(activity.getWindow().getDecorView());
	}
}
