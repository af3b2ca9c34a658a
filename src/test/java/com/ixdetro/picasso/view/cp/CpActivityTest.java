package com.ixdetro.picasso.view.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.Screens;
import com.ixdetro.picasso.view.nav.NavCPFragment;
import com.lovebizhi.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CpActivityTest {

	@Test
	public void theMoreCellOfTheHomeUploadUnitOpensTheComposerPage() throws Exception {
		Activity home = AppStart.launch();
		// the home feed's upload unit: its last cell is covered by a "more" label
		TextView more = find(home.getWindow().getDecorView(), "更多", TextView.class);
		more.performClick();

		CpActivity composer = Screens.open(500);
		NavCPFragment page = NavCPFragment.getInstance(composer);
		WebView web = find(page.getView(), null, WebView.class);
		assertEquals(UrlUtil.getUserUploadPageUrl(), shadowOf(web).getLastLoadedUrl());
		// its upload button starts a new upload
		page.getView().findViewById(R.id.composer_upload).performClick();
		assertEquals("com.ixdetro.picasso.view.composer.CPCreateActivity", Screens.started().getComponent().getClassName());

		// Back with no page history closes the screen, not the app
		composer.onBackPressed();
		assertTrue(composer.isFinishing());
	}

	/** The first view of the type below view, with the given text when text is not null. */
	private static <V extends View> V find(View view, String text, Class<V> type) {
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				V found = find(((ViewGroup) view).getChildAt(i), text, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
