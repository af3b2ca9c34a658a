/*
 * Stores string settings as key/value rows in one table, reached through a lazily created
 * singleton. Every call fetches the shared DbHelper connection, and insertContentSafely acts as an
 * upsert by checking hasContent before choosing update or insert. getString is the read path:
 * getContent returns a cursor moved to the first match, and getString takes the value column from
 * it and closes it.
 */
package com.ixdetro.picasso.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;

public class KeyValueDbAdapter extends DbBaseAdapter {

	public static String TABLE_NAME = "key_value_table";
	
	public static class KEY{
		public static final String SL_STATIC_PATH = "sl_static_path";
		public static final String SL_DYNAMIC_PATH = "sl_dynamic_path";
		public static final String SL_CURRENT_PATH = "sl_current_path";
	}
	
	public static final String TABLE_KEY_ID = "_id";
	public static final String TABLE_KEY = "key";
	public static final String TABLE_VALUE = "value";

	/**
	 * The key column has no unique constraint, so calling insertContent directly for an existing
	 * key adds a second row; the value column has no declared type and accepts null.
	 */
	public static String TABLE_WALLPAPER = "create table " 
		+ TABLE_NAME 
		+ "("
		+ TABLE_KEY_ID + " integer primary key autoincrement,"
		+ TABLE_KEY + " text not null,"
		+ TABLE_VALUE + " )";
	
	
	/**
	 * The holder class defers building the instance until the first getInstance call, and JVM
	 * class initialization builds it exactly once.
	 */
	private static class SingletonHolder {
		private static final KeyValueDbAdapter INSTANCE = new KeyValueDbAdapter();
	}
	
	public static final KeyValueDbAdapter getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private KeyValueDbAdapter(){
		
	}
	
	
	public boolean insertContent(Context context, String key, String value) throws Exception{

        ContentValues initialValues = new ContentValues();
        initialValues.put(TABLE_KEY, key);
        initialValues.put(TABLE_VALUE, value);

        return DbHelper.getInstance(context).getWritableDatabase().insert(TABLE_NAME, null, initialValues) != -1;
	}
	
	
	/**
	 * When the key exists the update result is returned, and writing an unchanged value still
	 * reports true because the row matches the WHERE clause.
	 */
	public boolean insertContentSafely(Context context, String key, String value) throws Exception{
		if(hasContent(context,key)){
			return updateContent(context,key,value);
		}else{
			return insertContent(context,key,value);
		}
	}
	
	
	@Override
	public boolean deleteContent(Context context, String key) throws Exception{

		return DbHelper.getInstance(context).getWritableDatabase().delete(TABLE_NAME, TABLE_KEY + "=?", new String[]{key}) > 0;
	}

	
	public Cursor getAllContents(Context context) throws Exception{

		return DbHelper.getInstance(context).getWritableDatabase().query(TABLE_NAME, new String[] {
				TABLE_KEY, TABLE_VALUE }, null, null, null, null, null);
	}
    
    
	public Cursor getContent(Context context, String key) throws Exception{

		// distinct is true, so rows with identical key and value collapse into one; the caller
		// owns the returned cursor and must close it.
		Cursor mCursor =
			DbHelper.getInstance(context).getWritableDatabase().query(true, TABLE_NAME, new String[] {
				TABLE_KEY
				, TABLE_VALUE
			}, TABLE_KEY + "=?", new String[]{key}, null,
			null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	
    @Override
    public boolean hasContent(Context context, String id) throws Exception
    {
        // Any query error is logged and reported as false; nothing propagates to the caller.
        Cursor cursor = null;
        boolean hasData = false;
        try{
        	cursor = DbHelper.getInstance(context).getWritableDatabase().query(true, TABLE_NAME, new String[] {
    				TABLE_KEY
    				}, TABLE_KEY + "=?", new String[]{id}, null,
        			null, null, null);
            if (cursor.moveToFirst())
            {
            	hasData = true;
            }else{
            	hasData = false;
            }
            LogUtil.d(this, "hasContent", "hasData = " + hasData);
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
        	CtxUtil.closeDBCursor(cursor);
        }
        return hasData;
    }
		
		
	/**
	 * Every row with this key is rewritten, so duplicate rows end with the same value; returns
	 * false when no row matches, without inserting.
	 */
	public boolean updateContent(Context context, String key, String value) throws Exception{

        ContentValues vals = new ContentValues();
        vals.put(TABLE_KEY, key);
        vals.put(TABLE_VALUE, value);

        return DbHelper.getInstance(context).getWritableDatabase().update(TABLE_NAME, vals, TABLE_KEY + "=?", new String[]{key}) > 0;
	}
    

	/**
	 * For a missing key the cursor has no row, so mCursor.getString throws, the catch logs it and
	 * null is returned; the finally block closes the cursor even after the early return.
	 */
	public String getString(Context context, String key) {
		Cursor mCursor = null;
		try{
			mCursor = getContent(context,key);
			if (mCursor != null) {
				int index = mCursor.getColumnIndex(TABLE_VALUE);
				if(index >= 0){
					return mCursor.getString(index);
				}
			}
			CtxUtil.closeDBCursor(mCursor);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			CtxUtil.closeDBCursor(mCursor);
		}
		return null;
	}

	
}
