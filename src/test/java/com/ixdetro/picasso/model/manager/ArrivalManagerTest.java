package com.ixdetro.picasso.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.user.UserHomeActivity;
import com.lovebizhi.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArrivalManagerTest {

	/** The daily sign-in on the user's home: the server's points are added once and the day is marked. */
	@Test
	public void signInAddsThePointsAndMarksTheDay() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserUtil.getInstance().setUser(null);
		AppStart.launch();
		for (long end = System.currentTimeMillis() + 10000; !UserUtil.isLogin()
				&& System.currentTimeMillis() < end;) {
			AppStart.run(100);
		}
		UserHomeActivity page = Robolectric.buildActivity(UserHomeActivity.class).setup().get();
		AppStart.run(500);
		UserBean user = UserUtil.getInstance().getUser();
		int score = user.score;
		TextView arrival = (TextView) page.findViewById(R.id.user_info_arrival);
		assertEquals(page.getString(R.string.user_arrival), arrival.getText().toString());

		arrival.performClick();
		for (long end = System.currentTimeMillis() + 10000; !ArrivalManager.isArrivaledToday(page)
				&& System.currentTimeMillis() < end;) {
			AppStart.run(100);
		}
		assertTrue(ArrivalManager.isArrivaledToday(page));
		assertEquals(score + 5, user.score);
		assertEquals(page.getString(R.string.arrival_today_text), arrival.getText().toString());

		// a second tap the same day: the server counts nothing more and says so
		ShadowToast.reset();
		arrival.performClick();
		for (long end = System.currentTimeMillis() + 10000; ShadowToast.getLatestToast() == null
				&& System.currentTimeMillis() < end;) {
			AppStart.run(100);
		}
		assertEquals("already signed in today", ShadowToast.getTextOfLatestToast());
		assertEquals(score + 5, user.score);
		assertTrue(ArrivalManager.isArrivaledToday(page));
	}
}
