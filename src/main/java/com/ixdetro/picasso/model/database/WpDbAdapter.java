package com.ixdetro.picasso.model.database;

import android.content.Context;
import android.database.Cursor;

import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;

/**
 * The table of saved wallpapers, one row per wallpaper id (wid) with the file it was saved to.
 * Rows are addressed by wid, the id the item beans carry.
 */
public class WpDbAdapter extends DbBaseAdapter {

	public static String TABLE_NAME = "Wallpaper";

	public static String TABLE_WALLPAPER_KEY_ID = "_id";
	public static String TABLE_WALLPAPER_KEY_WID = "wid";
	public static String TABLE_WALLPAPER_KEY_FILE_PATH = "file_path";
	public static String TABLE_WALLPAPER_KEY_TIME = "time";

	public static String TABLE_WALLPAPER = "create table "
		+ TABLE_NAME
		+ "("
		+ TABLE_WALLPAPER_KEY_ID + " integer primary key autoincrement,"
		+ TABLE_WALLPAPER_KEY_WID + " text not null,"
		+ TABLE_WALLPAPER_KEY_FILE_PATH + " text,"
		+ TABLE_WALLPAPER_KEY_TIME + " INTEGER" + ")";

	private static class SingletonHolder {
		private static final WpDbAdapter INSTANCE = new WpDbAdapter();
	}

	public static final WpDbAdapter getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private WpDbAdapter() {
	}

	/**
	 * The id argument is matched against wid.
	 */
	@Override
	public boolean deleteContent(Context context, String id) throws Exception {
		LogUtil.i(this, "db delete", id);
		return DbHelper.getInstance(context).getWritableDatabase().delete(TABLE_NAME,
				TABLE_WALLPAPER_KEY_WID + "=?", new String[]{id}) > 0;
	}

	@Override
	public boolean hasContent(Context context, String id) throws Exception {
		Cursor cursor = null;
		try {
			cursor = DbHelper.getInstance(context).getWritableDatabase().query(TABLE_NAME,
					new String[]{TABLE_WALLPAPER_KEY_ID}, TABLE_WALLPAPER_KEY_WID + "=?",
					new String[]{id}, null, null, null);
			return cursor != null && cursor.getCount() > 0;
		} finally {
			CtxUtil.closeDBCursor(cursor);
		}
	}
}
