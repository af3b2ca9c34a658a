package com.ixdetro.picasso.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixdetro.util.CtxUtil;

/**
 * The pictures the user chose for the auto change, one row per picture file. A row's id
 * (TABLE_ID) is the table's own row number, the id the auto change screens hand back to delete it.
 */
public class WpAutoChangeDbAdapter extends DbBaseAdapter {

	public static String TABLE_NAME = "WallpaperAutoChange";

	public static String TABLE_ID = "_id";
	public static String TABLE_KEY_WID = "wid";
	public static String TABLE_KEY_PATH = "path";

	public static String TABLE_WALLPAPER = "create table "
		+ TABLE_NAME
		+ "("
		+ TABLE_ID + " integer primary key autoincrement,"
		+ TABLE_KEY_WID + " text,"
		+ TABLE_KEY_PATH + " text not null" + ")";

	private static class SingletonHolder {
		private static final WpAutoChangeDbAdapter INSTANCE = new WpAutoChangeDbAdapter();
	}

	public static final WpAutoChangeDbAdapter getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private WpAutoChangeDbAdapter() {
	}

	/**
	 * Adds a chosen picture; a file already chosen is not added twice, and then false is
	 * returned.
	 */
	public boolean insertCategory(Context context, String wid, String path) throws Exception {
		Cursor cursor = null;
		try {
			cursor = DbHelper.getInstance(context).getWritableDatabase().query(TABLE_NAME,
					new String[]{TABLE_ID}, TABLE_KEY_PATH + "=?", new String[]{path}, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				return false;
			}
		} finally {
			CtxUtil.closeDBCursor(cursor);
		}
		ContentValues values = new ContentValues();
		values.put(TABLE_KEY_WID, wid);
		values.put(TABLE_KEY_PATH, path);
		return DbHelper.getInstance(context).getWritableDatabase().insert(TABLE_NAME, null, values) != -1;
	}

	/**
	 * Every chosen picture in the order chosen; the caller must close the cursor.
	 */
	public Cursor findAll(Context context) throws Exception {
		return DbHelper.getInstance(context).getWritableDatabase().query(TABLE_NAME,
				new String[]{TABLE_ID, TABLE_KEY_WID, TABLE_KEY_PATH}, null, null, null, null, TABLE_ID);
	}

	/** The number of chosen pictures. */
	public int getSize(Context context) throws Exception {
		Cursor cursor = null;
		try {
			cursor = findAll(context);
			return cursor == null ? 0 : cursor.getCount();
		} finally {
			CtxUtil.closeDBCursor(cursor);
		}
	}

	/**
	 * The id argument is matched against TABLE_ID.
	 */
	@Override
	public boolean deleteContent(Context context, String id) throws Exception {
		return DbHelper.getInstance(context).getWritableDatabase().delete(TABLE_NAME,
				TABLE_ID + "=?", new String[]{id}) > 0;
	}

	@Override
	public boolean hasContent(Context context, String id) throws Exception {
		Cursor cursor = null;
		try {
			cursor = DbHelper.getInstance(context).getWritableDatabase().query(TABLE_NAME,
					new String[]{TABLE_ID}, TABLE_ID + "=?", new String[]{id}, null, null, null);
			return cursor != null && cursor.getCount() > 0;
		} finally {
			CtxUtil.closeDBCursor(cursor);
		}
	}
}
