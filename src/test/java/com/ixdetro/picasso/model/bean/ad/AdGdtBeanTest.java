package com.ixdetro.picasso.model.bean.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.StandInRecords;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.view.common.ContentActivity;
import com.ixdetro.picasso.view.common.Screens;
import com.lovebizhi.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdGdtBeanTest {
	private static final String AD_HOST = "service.ad.example";

	@Test
	public void theWallpaperListShowsAnOwnNativeAdAndReportsItsShowAndClick() throws Exception {
		Activity home = AppStart.launch();
		int before = StandInRecords.of(AD_HOST).length();

		// The newest wallpapers, as the home feed opens them.
		ContentActivity.launch(home, WpBean.getMetaInfo(), 1);
		Activity list = Screens.open(500);
		assertTrue(Screens.until(() -> adShown(list.getWindow().getDecorView()) != null));
		View ad = adShown(list.getWindow().getDecorView());
		assertEquals("Demo app", ((TextView) ad.findViewById(R.id.ad_name)).getText().toString());
		assertTrue(StandInRecords.since(AD_HOST, before, "/track/view").length() > 0);

		// A click reports to the ad's click URL and downloads its APK.
		ad.findViewById(R.id.btn_download).performClick();
		AppStart.run(1000);
		assertEquals(1, StandInRecords.since(AD_HOST, before, "/track/clk").length());
		assertTrue(DownloadReceiver.downingList.contains("9501"));
	}

	/** The item view of the first ad name shown below view. */
	private static View adShown(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view.getId() == R.id.ad_name && ((TextView) view).getText().length() > 0) {
			View item = view;
			while (item.findViewById(R.id.btn_download) == null) {
				item = (View) item.getParent();
			}
			return item;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = adShown(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
