package com.ixdetro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.StandInRecords;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.ShareMenuLayout;
import com.ixdetro.picasso.view.common.SubjectActivity;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.common.web.WebClient;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {

	private static final int[] ITEMS = {R.id.share_item1, R.id.share_item2, R.id.share_item3, R.id.share_item4,
			R.id.share_item5, R.id.share_item6, R.id.share_item7, R.id.share_item8};

	private String mPage;
	private WebActivity mActivity;
	private WebClient mBridge;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mPage = System.getProperty("wallpaper.server") + "/www.wallpaper.example/event.html";
		mActivity = Robolectric.buildActivity(WebActivity.class,
				WebActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), mPage)).setup().get();
		mBridge = (WebClient) shadowOf(mActivity.getWebView()).getJavascriptInterface(InnerWebPage.JS_INTERFACE_NAME);
	}

	/**
	 * A web page asks the bridge to share text: the menu offers only the targets that take text,
	 * and "more" sends the text with the link through the system chooser.
	 */
	@Test
	public void pageSharesTextThroughTheChooser() {
		mBridge.shareByType(ShareMenuLayout.SHOW_ALL_SHARE, 1, "Event", "Come and see", "", mPage);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View items = menu.getContentView();
		assertEquals(ShareMenuLayout.SINA_SHARE, items.findViewById(R.id.share_item1).getTag());
		assertEquals(ShareMenuLayout.QQ_SHARE, items.findViewById(R.id.share_item2).getTag());
		assertEquals(ShareMenuLayout.OTHERS_SHARE, items.findViewById(R.id.share_item3).getTag());
		assertNull(items.findViewById(R.id.share_item4).getTag());

		items.findViewById(R.id.share_item3).performClick();
		Intent send = chooserTarget();
		assertEquals("text/plain", send.getType());
		assertEquals("Come and see\n" + mPage, send.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(menu.isShowing());
	}

	/** A page shares an image: it is fetched from the server and goes with the text to the chooser. */
	@Test
	public void pageSharesAnImageThroughTheChooser() throws Exception {
		String image = System.getProperty("wallpaper.server") + "/static.wallpaper.example/files/pt1.png";
		mBridge.shareByType(ShareMenuLayout.SHOW_ALL_SHARE, 2, "Wallpaper", "Look", image, mPage);
		click(ShareMenuLayout.OTHERS_SHARE);
		for (long end = System.currentTimeMillis() + 10000; shadowOf(mActivity).peekNextStartedActivity() == null
				&& System.currentTimeMillis() < end;) {
			AppStart.run(100);
		}
		Intent send = chooserTarget();
		assertEquals("image/*", send.getType());
		assertEquals("Look\n" + mPage, send.getStringExtra(Intent.EXTRA_TEXT));
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertArrayEquals(StandInRecords.read(image), Files.readAllBytes(new File(stream.getPath()).toPath()));
	}

	/** WeChat, QQ and Weibo have no client here: each share fails with a message and opens nothing. */
	@Test
	public void sharesToAbsentClientsFail() {
		for (int target : new int[] {ShareMenuLayout.WX_SESSION_SHARE, ShareMenuLayout.QQ_SHARE,
				ShareMenuLayout.SINA_SHARE}) {
			ShadowToast.reset();
			mBridge.shareByType(ShareMenuLayout.SHOW_ALL_SHARE, 3, "Event", "Come and see", "", mPage);
			click(target);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(mActivity.getString(R.string.share_fail), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(mActivity).getNextStartedActivity());
		}
	}

	/** A subject's share button shares its page through the chooser, and the server counts the share. */
	@Test
	public void subjectPageIsSharedAndCounted() throws Exception {
		String server = System.getProperty("wallpaper.server");
		SubjectBean subject = new SubjectBean();
		subject.id = "8001";
		subject.title = "Blue week";
		subject.thumbURL = server + "/static.wallpaper.example/files/wp1.png";
		SubjectActivity.launch(mActivity, subject);
		SubjectActivity page = Robolectric.buildActivity(SubjectActivity.class,
				shadowOf(mActivity).getNextStartedActivity()).setup().get();
		ViewGroup top = (ViewGroup) page.findViewById(R.id.back_imageview).getParent();
		top.getChildAt(top.getChildCount() - 1).performClick();
		click(ShareMenuLayout.OTHERS_SHARE);
		for (long end = System.currentTimeMillis() + 10000; shadowOf(page).peekNextStartedActivity() == null
				&& System.currentTimeMillis() < end;) {
			AppStart.run(100);
		}
		Intent send = chooserTarget(page);
		assertEquals("我在@图库宝典 发现了#精美专题##Blue week#\nhttp://gallery.example/subject/8001",
				send.getStringExtra(Intent.EXTRA_TEXT));
		String host = Uri.parse(UrlUtil.getUserShare("subject", "subject", "8001")).getPathSegments().get(0);
		String records = "";
		for (long end = System.currentTimeMillis() + 10000; !records.contains("subject/subject/8001/share")
				&& System.currentTimeMillis() < end;) {
			AppStart.run(100);
			records = new String(StandInRecords.read(server + "/_records/" + host), "UTF-8");
		}
		assertTrue(records, records.contains("subject/subject/8001/share"));
	}

	private void click(int target) {
		View items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int id : ITEMS) {
			if (Integer.valueOf(target).equals(items.findViewById(id).getTag())) {
				items.findViewById(id).performClick();
				return;
			}
		}
		throw new AssertionError("no share target " + target + " in the menu");
	}

	private Intent chooserTarget() {
		return chooserTarget(mActivity);
	}

	private static Intent chooserTarget(android.app.Activity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}
}
