package com.ixdetro.picasso.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;

/**
 * The lock-screen themes the user downloaded, addressed by cid (the theme id) like the live
 * wallpapers.
 */
public class SlDbAdapter extends DbBaseAdapter {

	public static String TABLE_NAME = "ScreenLock";

	public static String TABLE_SCREENLOCK_KEY_ID = "_id";
	public static String TABLE_SCREENLOCK_KEY_CID = "cid";
	public static String TABLE_SCREENLOCK_KEY_NAME = "name";
	public static String TABLE_SCREENLOCK_KEY_IMAGE_URL = "image_url";
	public static String TABLE_SCREENLOCK_KEY_ZIP_URL = "zip_url";
	public static String TABLE_SCREENLOCK_KEY_IS_FLAG = "flag";

	public static String TABLE_SCREENLOCK = "create table "
		+ TABLE_NAME
		+ "("
		+ TABLE_SCREENLOCK_KEY_ID + " integer primary key autoincrement,"
		+ TABLE_SCREENLOCK_KEY_CID + " text not null,"
		+ TABLE_SCREENLOCK_KEY_NAME + " text,"
		+ TABLE_SCREENLOCK_KEY_IMAGE_URL + " text,"
		+ TABLE_SCREENLOCK_KEY_ZIP_URL + " text,"
		+ TABLE_SCREENLOCK_KEY_IS_FLAG + " INTEGER" + ")";

	private static final String[] COLUMNS = new String[] { TABLE_SCREENLOCK_KEY_ID, TABLE_SCREENLOCK_KEY_CID,
			TABLE_SCREENLOCK_KEY_NAME, TABLE_SCREENLOCK_KEY_IMAGE_URL, TABLE_SCREENLOCK_KEY_ZIP_URL,
			TABLE_SCREENLOCK_KEY_IS_FLAG };

	private static class SingletonHolder {
		private static final SlDbAdapter INSTANCE = new SlDbAdapter();
	}

	public static final SlDbAdapter getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private SlDbAdapter() {

	}

	public boolean insertScreenLock(Context context, String cid, String name, String imgurl, String zipurl, int flag) throws Exception {
		ContentValues values = new ContentValues();
		values.put(TABLE_SCREENLOCK_KEY_CID, cid);
		values.put(TABLE_SCREENLOCK_KEY_NAME, name);
		values.put(TABLE_SCREENLOCK_KEY_IMAGE_URL, imgurl);
		values.put(TABLE_SCREENLOCK_KEY_ZIP_URL, zipurl);
		values.put(TABLE_SCREENLOCK_KEY_IS_FLAG, flag);
		return DbHelper.getInstance(context).getWritableDatabase().insert(TABLE_NAME, null, values) != -1;
	}

	/**
	 * Returns false without writing when the cid is already stored.
	 */
	public boolean safeInsertScreenLock(Context context, String cid, String name, String imgurl, String zipurl, int flag) throws Exception {
		if (hasContent(context, cid)) {
			return false;
		}
		return insertScreenLock(context, cid, name, imgurl, zipurl, flag);
	}

	/**
	 * The id argument is matched against cid.
	 */
	@Override
	public boolean deleteContent(Context context, String id) throws Exception {
		LogUtil.i(this, "db delete", id);
		return DbHelper.getInstance(context).getWritableDatabase().delete(TABLE_NAME, TABLE_SCREENLOCK_KEY_CID + "=?", new String[] { id }) > 0;
	}

	/**
	 * The caller must close the cursor.
	 */
	public Cursor findScreenLock(Context context, String cid) throws Exception {
		return DbHelper.getInstance(context).getWritableDatabase().query(TABLE_NAME, COLUMNS,
				TABLE_SCREENLOCK_KEY_CID + "=?", new String[] { cid }, null, null, null);
	}

	/**
	 * Every row in insertion order. The caller must close the cursor.
	 */
	public Cursor findAll(Context context) throws Exception {
		return DbHelper.getInstance(context).getWritableDatabase().query(TABLE_NAME, COLUMNS, null, null, null, null, null);
	}

	@Override
	public boolean hasContent(Context context, String cid) throws Exception {
		Cursor cursor = findScreenLock(context, cid);
		if (cursor == null) {
			return false;
		}
		try {
			return cursor.getCount() > 0;
		} finally {
			CtxUtil.closeDBCursor(cursor);
		}
	}
}
