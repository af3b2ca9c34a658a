package com.ixdetro.picasso.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.StandInRecords;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.lovebizhi.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	@Test
	public void opensAnItemFromTheListAndPostsAComment() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the home screen on a device that never logged in makes its guest account
		Activity from = AppStart.launch();
		assertTrue(Screens.until(() -> UserUtil.isLogin()));

		ContentActivity.launch(from, WpBean.getMetaInfo(), 1);
		ContentActivity list = Screens.open(500);
		ItemListView items = (ItemListView) list.getCurrentPage();
		Screens.until(() -> !items.mItems.isEmpty());
		items.onGridItemClicked(null, 1, 0);
		DetailActivity detail = Screens.open(500);
		DetailPage page = null;
		for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
			if (f instanceof DetailPage && f.getUserVisibleHint()) {
				page = (DetailPage) f;
			}
		}
		assertEquals(1, detail.mViewPager.getCurrentItem());

		// one character is too short: only a notice, nothing is sent
		EditText input = (EditText) page.getView().findViewById(R.id.bp_ac_msg);
		input.setText("L");
		page.getView().findViewById(R.id.bp_ac_add).performClick();
		assertEquals(detail.getString(R.string.comment_length_notice), ShadowToast.getTextOfLatestToast());

		input.setText("Lovely blue");
		page.getView().findViewById(R.id.bp_ac_add).performClick();
		Screens.until(() -> detail.getString(R.string.comment_submit_successed).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(detail.getString(R.string.comment_submit_successed), ShadowToast.getTextOfLatestToast());
		String comments = new String(StandInRecords.read(UrlUtil.getCommentUrl("wallpaper", "wallpaper", "1002")), "UTF-8");
		assertTrue(comments, comments.contains("\"content\":\"Lovely blue\""));
		assertFalse(comments, comments.contains("\"content\":\"L\""));

		// a page built once the comment ads have come shows one among its headers; a click opens its page
		detail.mViewPager.setCurrentItem(3);
		AppStart.run(500);
		View ad = null;
		for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
			if (f instanceof DetailPage && f.getUserVisibleHint()) {
				ListView rows = (ListView) f.getView().findViewById(R.id.detail_list);
				for (int i = 0; i < rows.getHeaderViewsCount(); i++) {
					View header = rows.getAdapter().getView(i, null, rows);
					ad = header.findViewById(R.id.desc_tv) != null ? header : ad;
				}
			}
		}
		assertEquals("Demo app", ((TextView) ad.findViewById(R.id.desc_tv)).getText().toString());
		ad.performClick();
		assertEquals(WebActivity.class.getName(), Screens.started().getComponent().getClassName());
		// the click is counted: of the catalogue's two clicks one is left
		assertEquals(1, AdManager.getCommentAd(detail).clickTimes);
	}
}
