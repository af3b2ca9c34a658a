package com.ixdetro.transferliveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.view.common.Screens;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class TLDownloadTest {

	@Test
	public void listItemDialogDownloadsTheCompanionApkWithNotificationProgress() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		LwBean item = new LwBean();
		item.id = "2001";
		item.resType = LwBean.getMetaInfo().type;
		ArrayList<LwBean> items = new ArrayList<LwBean>();
		items.add(item);
		// a click on a live wallpaper of a list: without the companion app, its dialog offers it
		View itemView = new View(list);
		itemView.setTag(0);
		LwBean.getMetaInfo().createItemClickListener(items).onClick(itemView);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		findText(dialog.getWindow().getDecorView(), list.getString(R.string.transfer_dialog_download)).performClick();

		NotificationManager nm = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
		File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				"LiveWallpaper.apk");
		String done = "下载完成，点击安装";
		Screens.until(() -> done.equals(text(nm)));
		assertEquals(done, text(nm));
		assertTrue(apk.length() > 0);

		// a tap on the notification installs the APK and clears the notification
		Intent tap = shadowOf(shadowOf(nm).getNotification(-2015928).contentIntent).getSavedIntent();
		TLActivity tl = Robolectric.buildActivity(TLActivity.class, tap).setup().get();
		Intent install = shadowOf(tl).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertNull(shadowOf(nm).getNotification(-2015928));
	}

	private static String text(NotificationManager nm) {
		Notification n = shadowOf(nm).getNotification(-2015928);
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** The text view below view that shows text (a dialog's button). */
	public static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
