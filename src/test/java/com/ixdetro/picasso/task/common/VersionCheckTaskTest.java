package com.ixdetro.picasso.task.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.ixdetro.picasso.AppStart;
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
	 * The start's check finds the stand-in's newer version and offers it; another automatic check
	 * within the interval stays quiet, a manual one offers it again; "update" downloads the apk and
	 * opens the installer.
	 */
	@Test
	public void newerVersionIsOfferedOncePerIntervalAndInstalled() throws Exception {
		Activity home = AppStart.launch();
		List<Dialog> offers = offers();
		assertEquals(1, offers.size());
		Dialog offer = offers.get(0);
		String message = ((TextView) offer.findViewById(R.id.cad_message)).getText().toString();
		assertTrue(message, message.endsWith("Placeholder update"));
		assertTrue(PrefUtil.getLong(home, "lastNotifyTime", 0) > 0);

		new VersionCheckTask(home, true).execute();
		AppStart.run(1500);
		assertEquals(1, offers().size());
		new VersionCheckTask(home, false).execute();
		for (long end = System.currentTimeMillis() + 5000; offers().size() < 2 && System.currentTimeMillis() < end;) {
			AppStart.run(100);
		}
		assertEquals(2, offers().size());

		offer.findViewById(R.id.cad_positive).performClick();
		Intent installer = null;
		for (long end = System.currentTimeMillis() + 10000; installer == null && System.currentTimeMillis() < end;) {
			AppStart.run(100);
			installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull(installer);
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(installer.getData().getPath().endsWith("/demo.apk"));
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
