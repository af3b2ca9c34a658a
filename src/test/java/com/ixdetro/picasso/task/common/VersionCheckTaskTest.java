package com.ixdetro.picasso.task.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.view.common.Screens;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.PrefUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTaskTest {

	private static final String OFFER_TITLE = "有可用的更新";

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The start's check finds the stand-in's newer version and offers it; "update" downloads the apk
	 * and opens the installer, and the next automatic check offers it again. After "cancel" an
	 * automatic check stays quiet for a day, About's manual check offers it.
	 */
	@Test
	public void newerVersionIsOfferedAndInstalledAndQuietForADayAfterCancel() throws Exception {
		Activity home = AppStart.launch();
		List<Dialog> offers = offers();
		assertEquals(1, offers.size());
		String message = ((TextView) offers.get(0).findViewById(R.id.cad_message)).getText().toString();
		assertTrue(message, message.endsWith("Placeholder update"));

		offers.get(0).findViewById(R.id.cad_positive).performClick();
		assertTrue(Screens.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(installer.getData().getPath().endsWith("/demo.apk"));
		assertEquals(0, PrefUtil.getLong(home, "lastNotifyTime", 0));

		new VersionCheckTask(home, true).execute();
		assertTrue(Screens.until(() -> offers().size() == 2));
		offers().get(1).findViewById(R.id.cad_negative).performClick();
		VersionCheckTask quiet = new VersionCheckTask(home, true);
		quiet.execute();
		assertTrue(Screens.until(() -> quiet.getStatus() == AsyncTaskNew.Status.FINISHED));
		assertEquals(2, offers().size());
		// Me → other settings → about → check for updates: the manual check offers it
		home.findViewById(R.id.nav_persion_ll).performClick();
		AppStart.run(300);
		home.findViewById(R.id.nav_user_other_settings).performClick();
		Screens.open(100).findViewById(R.id.about_layout).performClick();
		Screens.open(100).findViewById(R.id.about_check_update).performClick();
		assertTrue(Screens.until(() -> offers().size() == 3));
		// a day after the cancel, the automatic check offers it again
		PrefUtil.putLong(home, "lastNotifyTime", System.currentTimeMillis() - 24 * 3600 * 1000L - 1000);
		new VersionCheckTask(home, true).execute();
		assertTrue(Screens.until(() -> offers().size() == 4));
	}

	/** The update dialogs shown so far. */
	private static List<Dialog> offers() {
		List<Dialog> offers = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView title = (TextView) d.findViewById(R.id.cad_title);
			if (title != null && OFFER_TITLE.equals(title.getText().toString())) {
				offers.add(d);
			}
		}
		return offers;
	}
}
