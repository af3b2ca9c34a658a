package com.ixdetro.picasso;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.ixdetro.picasso.model.manager.NavFragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * README's start command: starts the app as Android does, under Robolectric, with the server
 * stand-in running: the manifest's launcher activity, the activity it opens, past the splash to
 * the main screen; prints the texts shown and saves a screenshot as target/start-screen.png.
 * Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Activity main = launch();
		View screen = main.getWindow().getDecorView();
		screen.requestLayout();
		run(500);
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File file = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("main screen: " + main.getClass().getName());
		System.out.println("texts shown: " + textsShown(screen));
		System.out.println("screenshot: " + file.getAbsolutePath());
	}

	/**
	 * Launches the manifest's launcher activity and each activity it starts in turn, then lets the
	 * main screen run (the splash, the requests to the server stand-in) for a few seconds.
	 */
	public static Activity launch() throws Exception {
		// The bottom bar's pages are kept in a static manager: a launch starts without them.
		NavFragmentManager.destoryFragment();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		while (intent != null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, intent).setup().get();
			intent = shadowOf(app).getNextStartedActivity();
		}
		run(8000);
		return activity;
	}

	/** Lets the main looper run for the given time while the background threads answer. */
	public static void run(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	/** The texts of the visible text views below the given view, in order. */
	public static List<String> textsShown(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts.addAll(textsShown(group.getChildAt(i)));
			}
		}
		return texts;
	}
}
