package com.ixdetro.picasso.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.DbHelper;
import com.ixdetro.picasso.model.database.WpDbAdapter;
import com.ixdetro.util.FileUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalActivityTest {

	/** Saves two wallpapers as the app does, a file and a row each; the first is the newer. */
	private static File[] saveTwoWallpapers(Activity from) throws Exception {
		File[] saved = {new File(Const.Dir.getLocalWp(), "1003.jpg"), new File(Const.Dir.getLocalWp(), "1004.jpg")};
		for (File f : saved) {
			f.getParentFile().mkdirs();
			FileUtil.copyFile(new File("stubs/server/files/wp3.png"), f);
			// the row the app keeps for a saved wallpaper
			ContentValues row = new ContentValues();
			row.put(WpDbAdapter.TABLE_WALLPAPER_KEY_WID, f.getName().replace(".jpg", ""));
			row.put(WpDbAdapter.TABLE_WALLPAPER_KEY_FILE_PATH, f.getAbsolutePath());
			row.put(WpDbAdapter.TABLE_WALLPAPER_KEY_TIME, System.currentTimeMillis());
			DbHelper.getInstance(from).getWritableDatabase().insert(WpDbAdapter.TABLE_NAME, null, row);
		}
		saved[0].setLastModified(System.currentTimeMillis() + 60000);
		return saved;
	}

	private static LocalActivity openLocalWallpapers(Activity from) throws Exception {
		LocalActivity.launch(from, WpBean.getMetaInfo().type);
		LocalActivity screen = Screens.open(300);
		ListView list = (ListView) screen.findViewById(R.id.list);
		assertTrue(Screens.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
		return screen;
	}

	/** Edit, then Delete with nothing ticked only asks; two ticks and Delete remove both, and the mode ends. */
	@Test
	public void editTicksAndDeletesSeveralSavedWallpapers() throws Exception {
		Activity from = Screens.from();
		File[] saved = saveTwoWallpapers(from);
		LocalActivity screen = openLocalWallpapers(from);
		ListView list = (ListView) screen.findViewById(R.id.list);
		TextView edit = (TextView) screen.findViewById(R.id.local_edit);
		View delete = screen.findViewById(R.id.local_delete);
		assertEquals(View.GONE, delete.getVisibility());

		edit.performClick();
		assertEquals(screen.getString(R.string.cancel), edit.getText().toString());
		delete.performClick();
		assertEquals(screen.getString(R.string.please_chose), ShadowToast.getTextOfLatestToast());
		assertTrue(saved[0].exists() && saved[1].exists());

		ViewGroup row = (ViewGroup) list.getChildAt(0);
		for (int i = 0; i < 2; i++) {
			row.getChildAt(i).performClick();
			assertEquals(View.VISIBLE, row.getChildAt(i).findViewById(R.id.cover).getVisibility());
		}
		delete.performClick();

		assertTrue(Screens.until(() -> list.getAdapter().getCount() == 0));
		assertFalse(saved[0].exists() || saved[1].exists());
		assertEquals(screen.getString(R.string.edit), edit.getText().toString());
		assertEquals(View.GONE, delete.getVisibility());
	}

	/** A long press on a saved wallpaper, confirmed, deletes its file and its row; the other stays. */
	@Test
	public void longPressDeletesASavedWallpapersFileAndRow() throws Exception {
		Activity from = Screens.from();
		File[] saved = saveTwoWallpapers(from);
		LocalActivity screen = openLocalWallpapers(from);
		ListView list = (ListView) screen.findViewById(R.id.list);
		// the newest first
		((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cad_positive).performClick();

		assertTrue(Screens.until(() -> !saved[0].exists() && !WpDbAdapter.getInstance().hasContent(screen, "1003")));
		assertTrue(saved[1].exists());
		assertTrue(WpDbAdapter.getInstance().hasContent(screen, "1004"));
		Cursor rows = DbHelper.getInstance(screen).getWritableDatabase().query(WpDbAdapter.TABLE_NAME,
				null, null, null, null, null, null);
		assertEquals(1, rows.getCount());
		rows.close();
	}
}
