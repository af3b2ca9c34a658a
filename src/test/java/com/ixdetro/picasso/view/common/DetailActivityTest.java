package com.ixdetro.picasso.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.ixdetro.picasso.StandInRecords;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.task.common.UpdateUserTask;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.lovebizhi.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	@Test
	public void opensAnItemFromTheListAndPostsAComment() throws Exception {
		Activity from = Screens.from();
		// as the home screen does on a device that never logged in: its guest account
		new UpdateUserTask(from, UpdateUserTask.DEFAULT, null).execute();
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
	}
}
