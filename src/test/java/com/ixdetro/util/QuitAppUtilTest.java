package com.ixdetro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.lovebizhi.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuitAppUtilTest {
	private int quits;

	private final QuitAppUtil.QuitAppListener listener = new QuitAppUtil.QuitAppListener() {
		@Override
		public void quitApp(Context context) {
			quits++;
		}
	};

	@Test
	public void onlyASecondBackPressWithinASecondQuits() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		QuitAppUtil.quitApp(activity, false, listener);
		ShadowLooper.idleMainLooper();
		assertEquals(activity.getString(R.string.pressed_back_quit), ShadowToast.getTextOfLatestToast());

		// More than a second apart: each press only shows the notice again.
		Thread.sleep(1100);
		QuitAppUtil.quitApp(activity, false, listener);
		assertFalse(activity.isFinishing());
		assertEquals(0, quits);

		// A press that only closes a dialog does not count toward quitting.
		Thread.sleep(1100);
		QuitAppUtil.quitApp(activity, true, listener);
		QuitAppUtil.quitApp(activity, false, listener);
		assertFalse(activity.isFinishing());

		QuitAppUtil.quitApp(activity, false, listener);
		assertTrue(activity.isFinishing());
		assertEquals(1, quits);
	}
}
