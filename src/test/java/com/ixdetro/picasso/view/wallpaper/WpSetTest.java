package com.ixdetro.picasso.view.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.KeyValueDbAdapter;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.view.common.ContentActivity;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.Screens;
import com.ixdetro.picasso.view.screenlocker.SlPrefs;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WpSetTest {

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	static View openDetailBar(int position) throws Exception {
		return openDetailBar(WpBean.getMetaInfo(), position);
	}

	/** Opens the list of the given kind, then the detail screen of its item at the given position. */
	public static View openDetailBar(ItemMetaInfo<?> kind, int position) throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ContentActivity.launch(from, kind, 1);
		ContentActivity list = open(from, 1500);
		((ItemListView) list.getCurrentPage()).onGridItemClicked(null, position, 0);
		DetailActivity detail = open(list, 1500);
		for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
			if (f instanceof DetailPage && f.getUserVisibleHint()) {
				return f.getView();
			}
		}
		throw new AssertionError("no detail page shown");
	}

	/** The first view of the given type below the given view. */
	public static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static <A extends Activity> A open(Activity from, long millis) throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		A activity = (A) Robolectric.buildActivity(type, intent).setup().get();
		AppStart.run(millis);
		return activity;
	}

	@Test
	public void setFromTheDetailBarDownloadsTheImageAndHandsItToTheWallpaperManager() throws Exception {
		View page = openDetailBar(0);
		page.findViewById(R.id.set_wp_btn).performClick();
		AppStart.run(1500);
		Bitmap set = shadowOf(WallpaperManager.getInstance(page.getContext())).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertNotNull(set);
		assertEquals(96, set.getWidth());
	}

	@Test
	public void downloadFromTheDetailBarSavesTheFileAndRegistersItWithTheGallery() throws Exception {
		View page = openDetailBar(1);
		page.findViewById(R.id.down_btn).performClick();
		AppStart.run(1500);
		File saved = new File(WpWallpaperUtil.getWpPath(page.getContext(), "1002"));
		assertTrue(saved.getPath(), saved.length() > 0);
		Cursor album = page.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				null, MediaStore.Images.Media.TITLE + "=?", new String[] {"1002"}, null);
		assertTrue(album.moveToFirst());
		Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album.getLong(album.getColumnIndex(MediaStore.Images.Media._ID)));
		album.close();
		InputStream copy = page.getContext().getContentResolver().openInputStream(row);
		assertEquals(saved.length(), copy.available());
		copy.close();
	}

	@Test
	public void thePictureOpensThePreviewWhichSetsThePartInView() throws Exception {
		View page = openDetailBar(2);
		// the picture on the detail screen opens the preview
		((ViewGroup) find(page, WpDetailHeader.class)).getChildAt(0).performClick();
		AppStart.run(1000);
		WpPreviewImgActivity preview = open(null, 500);
		preview.findViewById(R.id.set_wallpaper).performClick();
		assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), Screens.until(() ->
				shadowOf(WallpaperManager.getInstance(page.getContext())).getBitmap(WallpaperManager.FLAG_SYSTEM) != null));
		assertTrue(preview.isFinishing());
	}

	@Test
	public void lockButtonPutsThePictureOnTheAppsOwnLocker() throws Exception {
		View page = openDetailBar(3);
		page.findViewById(R.id.set_sl_btn).performClick();
		AppStart.run(1000);
		WpCustomLockPreviewActivity preview = open(null, 500);
		preview.findViewById(R.id.set_wallpaper).performClick();
		AppStart.run(1000);
		assertTrue(SlPrefs.isLockerEnabled(preview));
		String shown = KeyValueDbAdapter.getInstance().getString(preview, "sl_static_path");
		assertTrue(shown, new File(shown).length() > 0);
	}
}
