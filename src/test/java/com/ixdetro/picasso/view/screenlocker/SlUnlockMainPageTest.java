package com.ixdetro.picasso.view.screenlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.picasso.AppStart;
import com.lovebizhi.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The lock-screen home: the clock, the battery, the last weather, a missed call and an unread
 * message.
 */
@RunWith(RobolectricTestRunner.class)
public class SlUnlockMainPageTest {

	@Test
	public void showsClockBatteryWeatherMissedCallAndMessage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the weather the last location fix brought an hour ago (the AMap stand-in has no fix now)
		SlPrefs.setLocationLastTime(app, System.currentTimeMillis() - 3600000);
		SlPrefs.setWeatherTemp(app, "23");
		SlPrefs.setWeatherStatus(app, "阴");
		Robolectric.buildContentProvider(Phone.class).create("call_log");
		Robolectric.buildContentProvider(Phone.class).create("sms");

		ActivityController<SlLockActivity> lock = Robolectric.buildActivity(SlLockActivity.class).setup();
		View home = page(lock).getRootView();
		assertTrue(text(home, android.support.v4.R.id.time).matches("\\d\\d:\\d\\d"));
		assertEquals("23°", text(home, R.id.tempStatus));
		assertEquals(R.drawable.w_02, shadowOf(((ImageView) home.findViewById(R.id.tempIcon)).getDrawable()).getCreatedFromResId());

		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
		AppStart.run(100);
		TypedArray images = app.getResources().obtainTypedArray(R.array.battery_normal_images);
		assertEquals(images.getResourceId(2, 0), shadowOf(((ImageView) home.findViewById(R.id.batIcon)).getDrawable()).getCreatedFromResId());
		images.recycle();

		app.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
		app.getContentResolver().notifyChange(Uri.parse("content://sms"), null);
		AppStart.run(100);
		// the call and message rows head the list of notifications
		ListView list = (ListView) home.findViewById(R.id.list);
		View call = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, call.findViewById(R.id.call_scroll).getVisibility());
		assertEquals("Anna", text(call, R.id.call_name));
		assertEquals("5550100", text(call, R.id.call_number));
		// message previews are off by default: the sender and text stay hidden
		View sms = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, sms.findViewById(R.id.sms_scroll).getVisibility());
		assertEquals(app.getString(R.string.notification_default_sms_title), text(sms, R.id.sms_name));
		lock.pause().stop().destroy();
	}

	private static SlUnlockMainPage page(ActivityController<SlLockActivity> lock) {
		for (Fragment f : lock.get().getSupportFragmentManager().getFragments()) {
			if (f instanceof SlUnlockMainPage) {
				return (SlUnlockMainPage) f;
			}
		}
		throw new AssertionError("no lock-screen home");
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The phone's call log and messages: one missed call, one unread message, whatever is asked. */
	public static class Phone extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				String column = projection[i];
				if (column.equals(CallLog.Calls.TYPE)) {
					row[i] = CallLog.Calls.MISSED_TYPE;
				} else if (column.equals(CallLog.Calls.CACHED_NAME)) {
					row[i] = "Anna";
				} else if (column.equals(CallLog.Calls.NUMBER) || column.equals("address")) {
					row[i] = "5550100";
				} else if (column.equals("body")) {
					row[i] = "Call me back";
				} else if (column.equals(CallLog.Calls.DATE)) {
					row[i] = System.currentTimeMillis();
				} else {
					row[i] = 1;
				}
			}
			cursor.addRow(row);
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
