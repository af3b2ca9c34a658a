package com.ixdetro.picasso.view.ringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.model.manager.NavFragmentManager;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.LocalActivity;
import com.ixdetro.picasso.view.common.Screens;
import com.ixdetro.transferliveapp.TLDownloadTest;
import com.ixdetro.util.FileUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The ringtone jobs from the main screen's ringtone tab (its "new" list from the server stand-in)
 * and from the local ringtones of the "mine" tab.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTabTest {

	/** The first ringtone of the stand-in's catalog, "Beep A", file ring1.wav. */
	private static final String ID = "4001";
	private static final String NAME = "Beep A";

	private MediaProvider media;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS);
		media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preview().getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		// The shared player, the bottom bar's pages and the app's ringtone folders outlive a test
		NavFragmentManager.destoryFragment();
		MPlayerManager.stopPlayer();
		RtItem.resetLastPlayRtItem();
		FileUtil.deleteFolder(Const.Dir.TEMP_RT);
		FileUtil.deleteFolder(Const.Dir.LOCAL_RT);
	}

	@Test
	public void playDownloadsThePreviewIntoTempRtAndPlaysIt() throws Exception {
		RtItem row = row(openRingtoneTab(), NAME);
		playPreview(row);

		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/ring1.wav").toPath()),
				Files.readAllBytes(preview().toPath()));
		assertEquals(DataSource.toDataSource(preview().getAbsolutePath()),
				shadowOf(MPlayerManager.getPlayer()).getDataSource());
		assertTrue(row.getPlayBtn().isEnabled());
		assertEquals(row, RtItem.lastPalyRtItem);

		// A second tap pauses it, a third goes on
		row.getPlayBtn().performClick();
		assertFalse(MPlayerManager.isPlaying());
		row.getPlayBtn().performClick();
		assertTrue(MPlayerManager.isPlaying());
	}

	/** The detail page's play button plays the ringtone and offers play again once it has played to its end. */
	@Test
	public void theDetailPagesPlayButtonOffersPlayAgainAtTheEnd() throws Exception {
		RtItem row = row(openRingtoneTab(), NAME);
		row.performClick();
		Activity detail = Robolectric.buildActivity(DetailActivity.class,
				shadowOf((Activity) row.getContext()).getNextStartedActivity()).setup().get();
		AppStart.run(1000);
		TextView play = (TextView) TLDownloadTest.findText(detail.getWindow().getDecorView(), detail.getString(R.string.detail_play));
		play.performClick();
		assertTrue(Screens.until(() -> MPlayerManager.isPlaying()));
		assertEquals(detail.getString(R.string.detail_stop), play.getText().toString());
		// the preview lasts two seconds
		assertTrue(Screens.until(() -> !MPlayerManager.isPlaying()));
		assertEquals(detail.getString(R.string.detail_play), play.getText().toString());
	}

	@Test
	public void saveCopiesThePreviewToLocalRtAndAddsItToMediaStore() throws Exception {
		RtItem row = row(openRingtoneTab(), NAME);
		playPreview(row);
		row.findViewById(R.id.rt_second).performClick();
		AppStart.run(300);

		File saved = new File(Const.Dir.LOCAL_RT, ID + ".ring");
		assertArrayEquals(Files.readAllBytes(preview().toPath()), Files.readAllBytes(saved.toPath()));
		assertEquals(1, media.rows.size());
		assertEquals(saved.getAbsolutePath(), media.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
		assertEquals(NAME, media.rows.get(0).getAsString(MediaStore.MediaColumns.TITLE));
		assertEquals(row.getContext().getString(R.string.down_succ), ShadowToast.getTextOfLatestToast());

		// Saving again finds the copy and leaves one row
		row.findViewById(R.id.rt_second).performClick();
		AppStart.run(300);
		assertEquals(row.getContext().getString(R.string.file_exist), ShadowToast.getTextOfLatestToast());
		assertEquals(1, media.rows.size());
	}

	@Test
	public void setAsRingtoneMakesItTheDefaultRingtone() throws Exception {
		RtItem row = row(openRingtoneTab(), NAME);
		playPreview(row);
		setFromDialog(row, R.id.set_calling);

		Activity activity = (Activity) row.getContext();
		File saved = new File(Const.Dir.LOCAL_RT, ID + ".ring");
		Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(saved.getPath()), 1);
		assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
		assertEquals(activity.getString(R.string.calling_ring_succ), ShadowToast.getTextOfLatestToast());
		assertEquals(Boolean.TRUE, media.rows.get(0).getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));

		// As the alarm too: the same MediaStore row is updated, not added again
		setFromDialog(row, R.id.set_alarm);
		assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
		assertEquals(1, media.rows.size());
		assertEquals(Boolean.TRUE, media.rows.get(0).getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
	}

	@Test
	public void localListShowsTheAppsSavedRingtonesAndARecycledRowDeletesItsOwn() throws Exception {
		File[] saved = saveTwoRings();
		File first = saved[0], second = saved[1];
		// Other audio on the device and a row whose file is gone are not listed
		File music = new File(new File(Const.Dir.APP).getParentFile(), "Music/song.mp3");
		music.getParentFile().mkdirs();
		music.createNewFile();
		media.add(music.getPath(), "Song");
		media.add(new File(Const.Dir.LOCAL_RT, "4999.ring").getPath(), "Gone");

		LocalActivity local = openLocalRingtones();
		List<RtItem> rows = rows(local.getWindow().getDecorView(), new ArrayList<RtItem>());
		assertEquals(2, rows.size());
		RtItem row = rows.get(0);
		assertEquals(NAME, text(row, R.id.rt_name));

		// The list scrolls: the first row's view is reused for "Beep E", and its delete button
		// deletes "Beep E"
		ListView list = (ListView) local.findViewById(R.id.list);
		list.getAdapter().getView(list.getHeaderViewsCount() + 1, (View) row.getParent(), list);
		assertEquals("Beep E", text(row, R.id.rt_name));
		row.findViewById(R.id.rt_second).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cad_positive).performClick();
		AppStart.run(500);
		assertFalse(second.exists());
		assertTrue(first.exists());
		assertEquals(3, media.rows.size());
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	/** Edit on Local ringtones: a tapped row's cover turns selected and a second tap unticks it; Delete removes the ticked. */
	@Test
	public void editTicksLocalRingtonesAndDeleteRemovesThem() throws Exception {
		File[] saved = saveTwoRings();
		File first = saved[0], second = saved[1];
		LocalActivity local = openLocalRingtones();
		local.findViewById(R.id.local_edit).performClick();
		List<RtItem> rows = rows(local.getWindow().getDecorView(), new ArrayList<RtItem>());
		assertEquals(2, rows.size());
		View cover = rows.get(0).findViewById(R.id.cover);
		rows.get(0).performClick();
		assertTrue(cover.isSelected());
		assertFalse(rows.get(1).findViewById(R.id.cover).isSelected());
		rows.get(0).performClick();
		assertFalse(cover.isSelected());

		for (RtItem row : rows) {
			row.performClick();
			assertTrue(row.findViewById(R.id.cover).isSelected());
		}
		local.findViewById(R.id.local_delete).performClick();
		ListView list = (ListView) local.findViewById(R.id.list);
		assertTrue(Screens.until(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount()));
		assertFalse(first.exists() || second.exists());
	}

	@Test
	public void anotherRowsPlayStopsTheFirstAndLeavingTheTabStopsPlaying() throws Exception {
		List<RtItem> rows = openRingtoneTab();
		RtItem first = row(rows, NAME);
		RtItem second = row(rows, "Beep E");
		File secondPreview = new File(Const.Dir.TEMP_RT, "4002.ring");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(secondPreview.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		playPreview(first);
		playPreview(second);

		assertEquals(DataSource.toDataSource(secondPreview.getAbsolutePath()),
				shadowOf(MPlayerManager.getPlayer()).getDataSource());
		assertEquals(second, RtItem.lastPalyRtItem);
		assertEquals("0:02", text(first, R.id.rt_time));

		tabs((Activity) first.getContext()).getChildAt(0).performClick();
		AppStart.run(300);
		assertFalse(MPlayerManager.isPlaying());
	}

	@Test
	public void saveOrSetBeforeThePreviewIsThereFailsAndChangesNothing() throws Exception {
		RtItem row = row(openRingtoneTab(), NAME);
		Activity activity = (Activity) row.getContext();
		row.findViewById(R.id.rt_second).performClick();
		AppStart.run(300);
		assertEquals(activity.getString(R.string.down_fail), ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		setFromDialog(row, R.id.set_calling);
		assertEquals(activity.getString(R.string.down_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Const.Dir.LOCAL_RT, ID + ".ring").exists());
		assertEquals(0, media.rows.size());
		assertEquals(null, Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
	}

	/** Launches the app and opens the ringtone tab; returns the rows of its list. */
	private static List<RtItem> openRingtoneTab() throws Exception {
		Activity home = AppStart.launch();
		tabs(home).getChildAt(4).performClick();
		AppStart.run(1500);
		return rows(home.getWindow().getDecorView(), new ArrayList<RtItem>());
	}

	/** Launches the app and opens Me, then Local ringtones. */
	private static LocalActivity openLocalRingtones() throws Exception {
		Activity home = AppStart.launch();
		home.findViewById(R.id.nav_persion_ll).performClick();
		AppStart.run(300);
		home.findViewById(R.id.nav_user_local_rt).performClick();
		LocalActivity local = Robolectric.buildActivity(LocalActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		AppStart.run(500);
		return local;
	}

	private static ViewGroup tabs(Activity home) {
		return (ViewGroup) home.findViewById(R.id.main_layout).findViewById(R.id.nav_layout);
	}

	private static RtItem row(List<RtItem> rows, String name) {
		for (RtItem row : rows) {
			if (name.equals(text(row, R.id.rt_name))) {
				return row;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void playPreview(RtItem row) throws Exception {
		row.getPlayBtn().performClick();
		Screens.until(() -> MPlayerManager.isPlaying());
		assertTrue(MPlayerManager.isPlaying());
	}

	private static void setFromDialog(RtItem row, int buttonId) throws Exception {
		row.findViewById(R.id.rt_first).performClick();
		AppStart.run(100);
		FragmentActivity activity = (FragmentActivity) row.getContext();
		DialogFragment dialog = null;
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof RtSetDialogFragment) {
				dialog = (DialogFragment) f;
			}
		}
		assertNotNull(dialog);
		dialog.getDialog().findViewById(buttonId).performClick();
		AppStart.run(300);
	}

	private static File preview() {
		return new File(Const.Dir.TEMP_RT, ID + ".ring");
	}

	/** Saves "Beep A" and "Beep E" as the app does, a file in its folder and a MediaStore row each. */
	private File[] saveTwoRings() throws Exception {
		File[] saved = {savedRing(ID), savedRing("4002")};
		media.add(saved[0].getPath(), NAME);
		media.add(saved[1].getPath(), "Beep E");
		return saved;
	}

	private static File savedRing(String id) throws Exception {
		File file = new File(Const.Dir.LOCAL_RT, id + ".ring");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(Files.readAllBytes(new File("stubs/server/files/ring1.wav").toPath()));
		out.close();
		return file;
	}

	private static List<RtItem> rows(View view, List<RtItem> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return found;
		}
		if (view instanceof RtItem) {
			found.add((RtItem) view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				rows(group.getChildAt(i), found);
			}
		}
		return found;
	}

	/**
	 * MediaStore's audio table as the test's own stand-in: rows kept in a list, looked up by the
	 * "_data=?" selection, their type answered from their mime type.
	 */
	public static class MediaProvider extends ContentProvider {
		final List<ContentValues> rows = new ArrayList<ContentValues>();
		private long nextId = 1;

		void add(String path, String title) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, path);
			values.put(MediaStore.MediaColumns.TITLE, title);
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
			values.put(MediaStore.Audio.Media.DURATION, 2000L);
			insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			ContentValues row = new ContentValues(values);
			long id = nextId++;
			row.put(MediaStore.MediaColumns._ID, id);
			rows.add(row);
			return ContentUris.withAppendedId(uri, id);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues row : match(uri, selection, args)) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			List<ContentValues> matched = match(uri, selection, args);
			for (ContentValues row : matched) {
				row.putAll(values);
			}
			return matched.size();
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			List<ContentValues> matched = match(uri, selection, args);
			rows.removeAll(matched);
			return matched.size();
		}

		@Override
		public String getType(Uri uri) {
			List<ContentValues> matched = match(uri, null, null);
			return matched.size() == 1 ? matched.get(0).getAsString(MediaStore.MediaColumns.MIME_TYPE) : null;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			List<ContentValues> matched = match(uri, null, null);
			if (matched.size() != 1) {
				throw new FileNotFoundException(uri.toString());
			}
			return ParcelFileDescriptor.open(new File(matched.get(0).getAsString(MediaStore.MediaColumns.DATA)),
					ParcelFileDescriptor.MODE_READ_ONLY);
		}

		/** The rows an id URI names, or those the "_data=?" selection picks (all without one). */
		private List<ContentValues> match(Uri uri, String selection, String[] args) {
			List<ContentValues> matched = new ArrayList<ContentValues>();
			String last = uri.getLastPathSegment();
			boolean byId = last != null && last.matches("\\d+");
			for (ContentValues row : rows) {
				if (byId && !last.equals(row.getAsString(MediaStore.MediaColumns._ID))) {
					continue;
				}
				if (selection != null && !(MediaStore.MediaColumns.DATA + "=?").equals(selection)) {
					throw new IllegalArgumentException(selection);
				}
				if (selection != null && !args[0].equals(row.getAsString(MediaStore.MediaColumns.DATA))) {
					continue;
				}
				matched.add(row);
			}
			return matched;
		}
	}
}
