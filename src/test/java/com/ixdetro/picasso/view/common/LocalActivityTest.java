package com.ixdetro.picasso.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.ListView;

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

@RunWith(RobolectricTestRunner.class)
public class LocalActivityTest {

	/** A long press on a saved wallpaper, confirmed, deletes its file and its row; the other stays. */
	@Test
	public void longPressDeletesASavedWallpapersFileAndRow() throws Exception {
		Activity from = Screens.from();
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

		LocalActivity.launch(from, WpBean.getMetaInfo().type);
		LocalActivity screen = Screens.open(300);
		ListView list = (ListView) screen.findViewById(R.id.list);
		assertTrue(Screens.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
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
