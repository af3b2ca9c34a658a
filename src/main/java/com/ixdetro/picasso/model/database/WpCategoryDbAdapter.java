package com.ixdetro.picasso.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixdetro.util.CtxUtil;

/**
 * The wallpaper categories the one-key change and the widget pick from: one row per category id
 * (cid) with its name and two flags, selected for the one-key change and selected for the widget.
 * Rows come back in the order they were inserted, which the callers pair with their own lists.
 */
public class WpCategoryDbAdapter extends DbBaseAdapter {

	public static String TABLE_NAME = "WallpaperCategory";

	public static String TABLE_CATEGORY_KEY_ID = "_id";
	public static String TABLE_CATEGORY_KEY_CID = "cid";
	public static String TABLE_CATEGORY_KEY_RNAME = "rname";
	public static String TABLE_CATEGORY_KEY_SELECTED = "selected";
	public static String TABLE_CATEGORY_KEY_SELECTED_FOR_WIDGET = "selected_for_widget";

	/** The two flags hold 0 or 1. */
	public static String TABLE_WALLPAPER = "create table "
		+ TABLE_NAME
		+ "("
		+ TABLE_CATEGORY_KEY_ID + " integer primary key autoincrement,"
		+ TABLE_CATEGORY_KEY_CID + " text not null,"
		+ TABLE_CATEGORY_KEY_RNAME + " text,"
		+ TABLE_CATEGORY_KEY_SELECTED + " INTEGER default 0,"
		+ TABLE_CATEGORY_KEY_SELECTED_FOR_WIDGET + " INTEGER default 0" + ")";

	private static final String[] COLUMNS = new String[]{TABLE_CATEGORY_KEY_ID, TABLE_CATEGORY_KEY_CID,
		TABLE_CATEGORY_KEY_RNAME, TABLE_CATEGORY_KEY_SELECTED, TABLE_CATEGORY_KEY_SELECTED_FOR_WIDGET};

	private static class SingletonHolder {
		private static final WpCategoryDbAdapter INSTANCE = new WpCategoryDbAdapter();
	}

	public static final WpCategoryDbAdapter getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private WpCategoryDbAdapter() {
	}

	/**
	 * Adds the category unless a row of that cid is there already (two category updates may run
	 * at once, e.g. the widget's); false when nothing was added.
	 */
	public synchronized boolean insertCategory(Context context, String cid, String name, int selected, int selectedForWidget) throws Exception {
		if (hasContent(context, cid)) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put(TABLE_CATEGORY_KEY_CID, cid);
		values.put(TABLE_CATEGORY_KEY_RNAME, name);
		values.put(TABLE_CATEGORY_KEY_SELECTED, selected);
		values.put(TABLE_CATEGORY_KEY_SELECTED_FOR_WIDGET, selectedForWidget);
		return DbHelper.getInstance(context).getWritableDatabase().insert(TABLE_NAME, null, values) != -1;
	}

	/** Renames the category; its flags stay. */
	public boolean updateCategory(Context context, String cid, String name) throws Exception {
		ContentValues values = new ContentValues();
		values.put(TABLE_CATEGORY_KEY_RNAME, name);
		return update(context, cid, values);
	}

	/** Sets whether the one-key change picks from this category (1) or not (0). */
	public boolean updateCategory(Context context, String cid, int selected) throws Exception {
		ContentValues values = new ContentValues();
		values.put(TABLE_CATEGORY_KEY_SELECTED, selected);
		return update(context, cid, values);
	}

	/** Sets whether the widget picks from this category (1) or not (0). */
	public boolean updateCategoryForWidget(Context context, String cid, int selected) throws Exception {
		ContentValues values = new ContentValues();
		values.put(TABLE_CATEGORY_KEY_SELECTED_FOR_WIDGET, selected);
		return update(context, cid, values);
	}

	/** Selects the category for both the one-key change and the widget. */
	public boolean setDefault(Context context, String cid) throws Exception {
		ContentValues values = new ContentValues();
		values.put(TABLE_CATEGORY_KEY_SELECTED, 1);
		values.put(TABLE_CATEGORY_KEY_SELECTED_FOR_WIDGET, 1);
		return update(context, cid, values);
	}

	private boolean update(Context context, String cid, ContentValues values) {
		return DbHelper.getInstance(context).getWritableDatabase().update(TABLE_NAME, values,
				TABLE_CATEGORY_KEY_CID + "=?", new String[]{cid}) > 0;
	}

	/**
	 * The rows of this cid; the caller must close the cursor.
	 */
	public Cursor getCategory(Context context, String cid) throws Exception {
		return DbHelper.getInstance(context).getWritableDatabase().query(TABLE_NAME, COLUMNS,
				TABLE_CATEGORY_KEY_CID + "=?", new String[]{cid}, null, null, TABLE_CATEGORY_KEY_ID);
	}

	/**
	 * Every category in the order inserted; the caller must close the cursor.
	 */
	public Cursor findAll(Context context) throws Exception {
		return DbHelper.getInstance(context).getWritableDatabase().query(TABLE_NAME, COLUMNS,
				null, null, null, null, TABLE_CATEGORY_KEY_ID);
	}

	/**
	 * The id argument is matched against cid.
	 */
	@Override
	public boolean deleteContent(Context context, String id) throws Exception {
		return DbHelper.getInstance(context).getWritableDatabase().delete(TABLE_NAME,
				TABLE_CATEGORY_KEY_CID + "=?", new String[]{id}) > 0;
	}

	@Override
	public boolean hasContent(Context context, String id) throws Exception {
		Cursor cursor = null;
		try {
			cursor = getCategory(context, id);
			return cursor != null && cursor.getCount() > 0;
		} finally {
			CtxUtil.closeDBCursor(cursor);
		}
	}
}
