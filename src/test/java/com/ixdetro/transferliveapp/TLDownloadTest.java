package com.ixdetro.transferliveapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.ixdetro.transferliveapp.manager.DownloadManager;
import com.lovebizhi.wallpaper.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

	/** An apk sent with no length is kept whole, and the notification says that it is done. */
	@Test
	public void anApkSentWithoutItsLengthIsDownloadedWhole() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File apk = new File(downloads(), "nolength.apk");
		byte[] body = new byte[20000];
		new Random(1).nextBytes(body);
		try (ServerSocket server = serve(body, false)) {
			DownloadManager.downloadAppForHttp(app, url(server, "nolength.apk"), null);
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			assertTrue(Screens.until(() -> "下载完成，点击安装".equals(text(nm))));
		}
		assertArrayEquals(body, Files.readAllBytes(apk.toPath()));
	}

	/** Swiping the download's notification away stops the download, and no file is left. */
	@Test
	public void swipingTheNotificationAwayStopsTheDownload() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File apk = new File(downloads(), "endless.apk");
		File temp = new File(apk.getPath() + ".temp");
		try (ServerSocket server = serve(new byte[4096], true)) {
			DownloadManager.downloadAppForHttp(app, url(server, "endless.apk"), null);
			assertTrue(Screens.until(() -> temp.length() > 0));
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			Robolectric.buildActivity(TLActivity.class,
					shadowOf(shadowOf(nm).getNotification(-2015928).deleteIntent).getSavedIntent()).setup();
			assertTrue(Screens.until(() -> !temp.exists()));
		}
		assertFalse(apk.exists());
	}

	private static File downloads() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	}

	private static String url(ServerSocket server, String file) {
		return "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/" + file;
	}

	/**
	 * A server on this machine for one download. Its reply has no length and holds body, sent
	 * again and again while endless, until the server is closed or the download has gone.
	 */
	private static ServerSocket serve(byte[] body, boolean endless) throws IOException {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket client = server.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
				while (!request.readLine().isEmpty()) {
				}
				OutputStream out = client.getOutputStream();
				out.write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
				do {
					out.write(body);
					Thread.sleep(10);
				} while (endless && !server.isClosed());
			} catch (Exception e) {
				// the download has gone
			}
		}).start();
		return server;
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
