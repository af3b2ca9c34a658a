package com.ixdetro.picasso.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixdetro.picasso.view.common.AlbumDetailActivity;
import com.ixdetro.picasso.view.common.CategoryActivity;
import com.ixdetro.picasso.view.common.ContentActivity;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.KeywordActivity;
import com.ixdetro.picasso.view.common.Screens;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.user.AnotherHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchemeActivityTest {

	@Test
	public void eachLinkKindReachesItsScreen() throws Exception {
		Screens.from();
		Object[][] links = {
				{"inneropen://detail/wp/1001", DetailActivity.class},
				{"inneropen://album/wp/7001", AlbumDetailActivity.class},
				{"inneropen://category/wp/Landscape/101", CategoryActivity.class},
				{"inneropen://tab/wp/new", ContentActivity.class},
				{"inneropen://subject/8001", WebActivity.class},
				{"inneropen://user/u1", AnotherHomeActivity.class},
				{"inneropen://search/sea", KeywordActivity.class},
				{"inneropen://web?url=http://www.wallpaper.example/about", WebActivity.class},
		};
		for (Object[] link : links) {
			drain();
			SchemeActivity scheme = open((String) link[0]);
			assertTrue(scheme.isFinishing());
			Intent started = Screens.started();
			assertEquals((String) link[0], ((Class<?>) link[1]).getName(), started.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(((Class<?>) link[1]).asSubclass(Activity.class), started).setup().get();
			assertFalse((String) link[0], screen.isFinishing());
		}
		// a kind it does not know, a link without an id, a web link that is not http: nothing opens
		drain();
		for (String link : new String[] {"inneropen://nothing/wp/1", "inneropen://detail/wp", "inneropen://web?url=ftp://x"}) {
			assertTrue(open(link).isFinishing());
			assertEquals(link, null, Screens.started());
		}
	}

	private static void drain() {
		while (Screens.started() != null) {
			// screens that the opened ones started
		}
	}

	private static SchemeActivity open(String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		return Robolectric.buildActivity(SchemeActivity.class, intent).setup().get();
	}
}
