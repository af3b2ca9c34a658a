package com.ixdetro.picasso.view.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.adapter.common.ItemListAdapter;
import com.ixdetro.picasso.model.bean.UnitBean;
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.view.SchemeActivity;
import com.ixdetro.picasso.view.common.ContentActivity;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.LocalActivity;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.common.Screens;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AvatarPagesTest {

	@Test
	public void aCategoryLinkOfTheCategoryPageListsThatCategorysAvatars() throws Exception {
		// the avatar screen's category tab is a web page: its links open the categories
		Screens.from();
		link("inneropen://category/avatar/Shapes/501");
		AvatarCategoryActivity<?> category = Screens.open(500);
		assertEquals("Shapes", ((TextView) category.findViewById(R.id.title)).getText().toString());
		ItemListView<?> page = (ItemListView<?>) category.getCurrentPage();
		assertTrue(Screens.until(() -> !ids(page).isEmpty()));
		assertEquals("[5001, 5002, 5003]", String.valueOf(ids(page)));
	}

	@Test
	public void theRecommendTabShowsUnitsOfAvatars() throws Exception {
		Screens.from();
		link("inneropen://tab/avatar/recommend");
		ContentActivity tabs = Screens.open(500);
		AvatarRecommendPage<?> page = (AvatarRecommendPage<?>) tabs.getCurrentPage();
		assertTrue(Screens.until(() -> Screens.texts(tabs).contains("Shapes")));
		UnitBean unit = (UnitBean) items(page).get(0);
		assertEquals(3, unit.contents.size());
		assertTrue(unit.contents.get(0) instanceof AvatarBean);
	}

	@Test
	public void aSavedAvatarOpensFromTheLocalListAndCanBeDeleted() throws Exception {
		ContentActivity.launch(Screens.from(), AvatarBean.getMetaInfo(), 2);
		ContentActivity list = Screens.open(500);
		ItemListView<?> all = (ItemListView<?>) list.getCurrentPage();
		assertTrue(Screens.until(() -> !ids(all).isEmpty()));
		all.onGridItemClicked(null, 0, 0);
		DetailActivity detail = Screens.open(500);
		assertTrue(Screens.until(() -> saveBar(detail) != null));
		((ViewGroup) saveBar(detail)).getChildAt(0).performClick();
		File saved = new File(Const.Dir.LOCAL_AVATAR, "5002.jpg");
		assertTrue(Screens.until(() -> saved.length() > 0));

		// the detail's local button: the saved avatars, newest first
		detail.findViewById(R.id.imageButton2).performClick();
		LocalActivity local = Screens.open(500);
		LocalPage<?> localPage = (LocalPage<?>) local.getSupportFragmentManager().findFragmentByTag(LocalPage.class.getSimpleName());
		assertTrue(Screens.until(() -> localPage.getItems() == 1));
		localPage.onGridItemClicked(null, 0, 0);
		AvatarDetailLocalActivity one = Screens.open(100);
		assertEquals("1/1", ((TextView) one.findViewById(R.id.title)).getText().toString());

		assertTrue(clickText(one.getWindow().getDecorView(), one.getString(R.string.delete)));
		assertFalse(saved.exists());
		assertTrue(one.isFinishing());
	}

	private static void link(String uri) {
		Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup();
	}

	/** The items the page's list shows (its adapter's, under the header and footer views). */
	private static List<?> items(ItemListView<?> page) {
		Object adapter = page.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) page.getAdapter()).getWrappedAdapter() : page.getAdapter();
		return adapter instanceof ItemListAdapter ? ((ItemListAdapter<?>) adapter).getItems() : new ArrayList<Object>();
	}

	private static List<String> ids(ItemListView<?> page) {
		List<String> ids = new ArrayList<String>();
		for (Object item : items(page)) {
			if (item instanceof AvatarBean) {
				ids.add(((AvatarBean) item).id);
			}
		}
		return ids;
	}

	/** The avatar bottom bar of the detail page shown. */
	private static View saveBar(DetailActivity detail) {
		for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
			if (f instanceof DetailPage && f.getUserVisibleHint() && f.getView() != null) {
				return find(f.getView());
			}
		}
		return null;
	}

	private static View find(View view) {
		if (view instanceof AvatarDetailBottomBar) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean clickText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (clickText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
