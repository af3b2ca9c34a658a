package com.ixdetro.picasso.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixdetro.picasso.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {

	/**
	 * A message from the push service is posted as a notification that opens the app, or its deep
	 * link; one meant for another user's page is not posted.
	 */
	@Test
	public void pushMessageIsPostedAsANotification() {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notes = shadowOf(manager);

		push(app, "{\"title\":\"New wallpapers\",\"content\":\"Twenty new today\",\"vibrate\":true}");
		Notification n = notes.getNotification(0);
		assertNotNull(n);
		assertEquals("New wallpapers", shadowOf(n).getContentTitle().toString());
		assertEquals("Twenty new today", shadowOf(n).getContentText().toString());
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & (Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND));
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		push(app, "{\"title\":\"Album\",\"content\":\"Open it\",\"action\":\"telrara://album/7\"}");
		assertEquals(Uri.parse("telrara://album/7"), shadowOf(notes.getNotification(0).contentIntent).getSavedIntent().getData());

		manager.cancelAll();
		push(app, "{\"title\":\"Yours\",\"content\":\"A comment\",\"action\":\"telrara://user/someone-else\"}");
		assertNull(notes.getNotification(0));
	}

	/** As the push service hands a message over: a broadcast to the manifest's receiver. */
	private static void push(Application app, String message) {
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
		ShadowLooper.idleMainLooper();
	}
}
