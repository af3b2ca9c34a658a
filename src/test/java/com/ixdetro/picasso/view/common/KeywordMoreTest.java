package com.ixdetro.picasso.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.picasso.view.KeywordAlbumActivity;
import com.ixdetro.picasso.view.KeywordAllResultPage;
import com.ixdetro.picasso.view.KeywordSubjectActivity;
import com.ixdetro.picasso.view.NavViewPager;
import com.lovebizhi.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeywordMoreTest {

	@Test
	public void theMoreOfTheSubjectsAndAlbumsFoundOpensAllOfThem() throws Exception {
		// "e" is in both subjects of the stand-in and in its three wallpaper albums
		KeywordActivity.launch(Screens.from(), "e");
		KeywordActivity results = Screens.open(500);
		NavViewPager pager = (NavViewPager) results.findViewById(R.id.pager);
		NavPagerAdapter adapter = (NavPagerAdapter) pager.getAdapter();

		// all results: the subjects' unit shows one card and "more" for the rest
		KeywordAllResultPage all = (KeywordAllResultPage) adapter.getPage(0);
		View[] more = new View[1];
		assertTrue(Screens.until(() -> (more[0] = subjectsMore(all)) != null));
		more[0].performClick();
		KeywordSubjectActivity subjects = Screens.open(500);
		ItemListView list = (ItemListView) ((LinearLayout) subjects.findViewById(R.id.keyword_subject_linearlayout)).getChildAt(0);
		assertTrue(Screens.until(() -> list.mItems.size() == 2));
		assertEquals("8001", ((SubjectBean) list.mItems.get(0)).id);

		// the wallpapers' tab: two albums above the results and "more" for all three
		pager.setCurrentItem(1);
		KeywordPage wallpapers = (KeywordPage) adapter.getPage(1);
		assertTrue(Screens.until(() -> wallpapers.mAlbums.size() == 3));
		wallpapers.mAlbumLayout.findViewById(R.id.unit_more).performClick();
		KeywordAlbumActivity albums = Screens.open(500);
		ItemListView page = (ItemListView) ((LinearLayout) albums.findViewById(R.id.keyword_album_linearlayout)).getChildAt(0);
		assertTrue(Screens.until(() -> page.mItems.size() == 3));
		assertEquals("7003", ((AlbumBean) page.mItems.get(2)).id);
	}

	/** The shown "more" of the subjects' unit (the one tagged with the keyword), or null. */
	private static View subjectsMore(KeywordAllResultPage all) {
		ViewGroup units = (ViewGroup) all.findViewById(R.id.unit_list);
		for (int i = 0; i < units.getChildCount(); i++) {
			View more = units.getChildAt(i).findViewById(R.id.unit_more);
			if (more != null && "e".equals(more.getTag()) && more.getVisibility() == View.VISIBLE) {
				return more;
			}
		}
		return null;
	}
}
