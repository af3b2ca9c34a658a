package com.ixdetro.picasso.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.StandInRecords;
import com.ixdetro.picasso.model.bean.CommentBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.task.common.UpdateUserTask;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.lovebizhi.wallpaper.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The up-vote of a comment on a detail page (DetailPage.updateTag). No row of the page calls it yet:
 * the first commit's DetailPage reads the comments but shows none, so the test calls it as a row would.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentUpVoteTest {

	private static final String HOST = "api.wallpaper.example";

	@Test
	public void anotherUsersCommentIsUpVotedOnceAndTheVoteReachesTheServer() throws Exception {
		// another user, demo, commented on the item
		String session = post(Const.URL.HOST_MAIN + "/user/login", "email=demo@wallpaper.example&passwd=demo", null);
		post(UrlUtil.addCommentUrl("wallpaper", "wallpaper", "1002"), "content=" + URLEncoder.encode("Nice hills", "UTF-8"), session);

		Activity from = Screens.from();
		new UpdateUserTask(from, UpdateUserTask.DEFAULT, null).execute();
		assertTrue(Screens.until(() -> UserUtil.isLogin()));
		ContentActivity.launch(from, WpBean.getMetaInfo(), 1);
		ContentActivity list = Screens.open(500);
		ItemListView<?> items = (ItemListView<?>) list.getCurrentPage();
		assertTrue(Screens.until(() -> !items.mItems.isEmpty()));
		items.onGridItemClicked(null, 1, 0);
		DetailActivity detail = Screens.open(500);
		assertTrue(Screens.until(() -> shown(detail) != null));
		DetailPage<?> page = shown(detail);

		// the guest's own comment, posted on the page
		((EditText) page.getView().findViewById(R.id.bp_ac_msg)).setText("My own view");
		page.getView().findViewById(R.id.bp_ac_add).performClick();
		assertTrue(Screens.until(() -> detail.getString(R.string.comment_submit_successed).equals(ShadowToast.getTextOfLatestToast())));

		CommentBean other = comment("Nice hills");
		TextView count = new TextView(detail);
		count.setText(String.valueOf(other.size));
		int before = StandInRecords.of(HOST).length();
		page.updateTag(count, new ImageView(detail), other);
		assertEquals(detail.getString(R.string.comment_up_successed), ShadowToast.getTextOfLatestToast());
		assertEquals("1", count.getText().toString());
		assertTrue(Screens.until(() -> StandInRecords.since(HOST, before, "/comment/" + other.id).length() == 1));
		assertEquals(1, comment("Nice hills").size);

		// a second tap, and a tap on one's own comment: only a notice, nothing is sent
		page.updateTag(count, new ImageView(detail), comment("Nice hills"));
		assertEquals(detail.getString(R.string.uptaged), ShadowToast.getTextOfLatestToast());
		CommentBean own = comment("My own view");
		page.updateTag(new TextView(detail), new ImageView(detail), own);
		assertEquals(detail.getString(R.string.uptaged), ShadowToast.getTextOfLatestToast());
		com.ixdetro.picasso.AppStart.run(500);
		assertEquals(1, StandInRecords.since(HOST, before, "/comment/" + other.id).length());
		assertEquals(0, StandInRecords.since(HOST, before, "/comment/" + own.id).length());
		assertEquals(0, comment("My own view").size);
	}

	private static DetailPage<?> shown(DetailActivity detail) {
		for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
			if (f instanceof DetailPage && f.getUserVisibleHint() && f.getView() != null) {
				return (DetailPage<?>) f;
			}
		}
		return null;
	}

	/** The item's comment with the given text, as the page's comment request reads it. */
	private static CommentBean comment(String content) throws Exception {
		String json = post(UrlUtil.getCommentUrl("wallpaper", "wallpaper", "1002"), "skip=0&limit=30", null);
		for (CommentBean c : CommentBean.getMetaInfo().getItemListFromJson(json, "res", "comment")) {
			if (content.equals(c.content)) {
				return c;
			}
		}
		throw new AssertionError("no comment " + content + " in " + json);
	}

	/** Posts a form; returns the session header it answers with when there is one, else the body. */
	private static String post(String url, String form, String session) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (session != null) {
			c.setRequestProperty("session", session);
		}
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertEquals(body, 0, new JSONObject(body).optInt("code"));
		String header = c.getHeaderField("session");
		return header != null ? header : body;
	}
}
