/*
 * Keeps the local list of live wallpapers, one row per cid, with an auto flag selecting which
 * entries take part in automatic changing and a conf value stored alongside. Inserts go through
 * safeInsertLiveWallpaper, which skips any cid hasContent already finds, while updates, deletes
 * and flag changes all match rows by cid rather than _id. The query methods return open cursors
 * over the same seven columns, which callers must close. Every call uses the connection shared
 * through DbHelper.getInstance.
 */
package com.ixdetro.picasso.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;

public class LwDbAdapter extends DbBaseAdapter {

	public static String TABLE_NAME = "LiveWallpaper";
	
	public static String TABLE_LIVEWALLPAPER_KEY_ID = "_id";
	public static String TABLE_LIVEWALLPAPER_KEY_CID = "cid";
	public static String TABLE_LIVEWALLPAPER_KEY_NAME = "name";
	public static String TABLE_LIVEWALLPAPER_KEY_IMAGE_URL = "image_url";
	public static String TABLE_LIVEWALLPAPER_KEY_ZIP_URL = "zip_url";
	public static String TABLE_LIVEWALLPAPER_KEY_IS_AUTO = "auto";
	public static String TABLE_LIVEWALLPAPER_KEY_ENGLISH_NAME = "english_name";
	public static String TABLE_LIVEWALLPAPER_KEY_AUTHOR = "author";
	public static String TABLE_LIVEWALLPAPER_KEY_FLAG = "flag";
	public static String TABLE_LIVEWALLPAPER_KEY_LINK = "link";
	public static String TABLE_LIVEWALLPAPER_KEY_RANK = "rank";
	public static String TABLE_LIVEWALLPAPER_KEY_VIEW = "view";
	public static String TABLE_LIVEWALLPAPER_KEY_COS = "cos";
	public static String TABLE_LIVEWALLPAPER_KEY_FAVS = "favs";
	public static String TABLE_LIVEWALLPAPER_KEY_CONF = "conf";
	public static String TABLE_LIVEWALLPAPER_KEY_TAG = "tag";
	public static String TABLE_LIVEWALLPAPER_KEY_CONFVER = "confver";
	public static String TABLE_LIVEWALLPAPER_KEY_DESC = "desc";

	/**
	 * Only cid, name, zip_url and image_url are not null; this adapter writes those plus auto and
	 * conf, and leaves the remaining columns NULL.
	 */
	public static String TABLE_LIVEWALLPAPER = "create table " 
		+ TABLE_NAME 
		+ "("
		+ TABLE_LIVEWALLPAPER_KEY_ID + " integer primary key autoincrement,"
		+ TABLE_LIVEWALLPAPER_KEY_CID + " text not null,"
		+ TABLE_LIVEWALLPAPER_KEY_NAME + " text not null,"
		+ TABLE_LIVEWALLPAPER_KEY_ZIP_URL + " text not null,"
		+ TABLE_LIVEWALLPAPER_KEY_IMAGE_URL + " text not null,"
		+ TABLE_LIVEWALLPAPER_KEY_IS_AUTO + " INTEGER," 
		+ TABLE_LIVEWALLPAPER_KEY_ENGLISH_NAME + " text,"
		+ TABLE_LIVEWALLPAPER_KEY_AUTHOR + " text,"
		+ TABLE_LIVEWALLPAPER_KEY_LINK + " text,"
		+ TABLE_LIVEWALLPAPER_KEY_RANK + " INTEGER,"
		+ TABLE_LIVEWALLPAPER_KEY_FLAG + " INTEGER,"
		+ TABLE_LIVEWALLPAPER_KEY_VIEW + " INTEGER,"
		+ TABLE_LIVEWALLPAPER_KEY_COS + " INTEGER,"
		+ TABLE_LIVEWALLPAPER_KEY_FAVS + " INTEGER,"
		+ TABLE_LIVEWALLPAPER_KEY_TAG + " text,"
		+ TABLE_LIVEWALLPAPER_KEY_CONF + " INTEGER,"//conf
		+ TABLE_LIVEWALLPAPER_KEY_CONFVER + " INTEGER,"//confver
		+ TABLE_LIVEWALLPAPER_KEY_DESC  + " text" + ")";
		
	
	
	private static class SingletonHolder {
		private static final LwDbAdapter INSTANCE = new LwDbAdapter();
	}
	
	public static final LwDbAdapter getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private LwDbAdapter(){
		
	}
	
	
	/**
	 * SQLiteDatabase.insert reports a failure as -1 rather than throwing, so a null cid, name or
	 * URL breaks the not-null rule and yields false.
	 */
	public boolean insertLiveWallpaper(Context context, String cid, String name, String imgurl, String zipurl, int isAuto, int isConf) throws Exception{

        ContentValues initialValues = new ContentValues();
        initialValues.put(TABLE_LIVEWALLPAPER_KEY_CID, cid);
        initialValues.put(TABLE_LIVEWALLPAPER_KEY_NAME, name);
        initialValues.put(TABLE_LIVEWALLPAPER_KEY_IMAGE_URL, imgurl);
        initialValues.put(TABLE_LIVEWALLPAPER_KEY_ZIP_URL, zipurl);
        initialValues.put(TABLE_LIVEWALLPAPER_KEY_IS_AUTO, isAuto);
        initialValues.put(TABLE_LIVEWALLPAPER_KEY_CONF, isConf);
        return DbHelper.getInstance(context).getWritableDatabase().insert(TABLE_NAME, null, initialValues) != -1;
	}
	
	
	/**
	 * Passes 0 for isAuto, so updating through this overload also takes the row out of auto
	 * change.
	 */
	public boolean updateLiveWallpaper(Context context, String cid, String name, String imgurl, String zipurl, int isConf) throws Exception{
		return updateLiveWallpaper(context, cid, name, imgurl, zipurl, 0, isConf);
	}
	
	/**
	 * cid is both set and matched, so it never changes here; returns false when no row has that
	 * cid, without inserting.
	 */
	public boolean updateLiveWallpaper(Context context, String cid, String name, String imgurl, String zipurl, int isAuto, int isConf) throws Exception{

        ContentValues initialValues = new ContentValues();
        initialValues.put(TABLE_LIVEWALLPAPER_KEY_CID, cid);
        initialValues.put(TABLE_LIVEWALLPAPER_KEY_NAME, name);
        initialValues.put(TABLE_LIVEWALLPAPER_KEY_IMAGE_URL, imgurl);
        initialValues.put(TABLE_LIVEWALLPAPER_KEY_ZIP_URL, zipurl);
        initialValues.put(TABLE_LIVEWALLPAPER_KEY_IS_AUTO, isAuto);
        initialValues.put(TABLE_LIVEWALLPAPER_KEY_CONF, isConf);
        return DbHelper.getInstance(context).getWritableDatabase().update(TABLE_NAME, initialValues,
        		TABLE_LIVEWALLPAPER_KEY_CID + "=?", new String[]{cid}) > 0;
	}
	
	
	public boolean safeInsertLiveWallpaper(Context context, String cid, String name, String imgurl, String zipurl,  int isConf) throws Exception{
		return safeInsertLiveWallpaper(context, cid,  name,  imgurl,  zipurl,  0,  isConf);		
	}
	
	/**
	 * An existing cid returns false and leaves its row untouched, so new names or URLs for it need
	 * updateLiveWallpaper.
	 */
	public boolean safeInsertLiveWallpaper(Context context, String cid, String name, String imgurl, String zipurl,  int isAuto,  int isConf) throws Exception{

		if(hasContent(context,cid)){
			return false;
		}else{
			return insertLiveWallpaper(context,cid,name,imgurl,zipurl,  isAuto,  isConf);
		}
	}

	
	/**
	 * The id argument is matched against cid, not the _id key, so every row with that cid is
	 * removed.
	 */
	@Override
	public boolean deleteContent(Context context, String id) throws Exception{
        LogUtil.i(this, "db delete", "start");
		return DbHelper.getInstance(context).getWritableDatabase().delete(TABLE_NAME, TABLE_LIVEWALLPAPER_KEY_CID + "=?", new String[]{id}) > 0;
	}
	

	/**
	 * Matches on cid, so with duplicate cids the cursor holds several rows; columns come in the
	 * order _id, cid, name, zip_url, image_url, auto, conf.
	 */
	public Cursor findLiveWallpaper(Context context, String cid) throws Exception{

		return DbHelper.getInstance(context).getWritableDatabase().query(TABLE_NAME, new String[] {
                TABLE_LIVEWALLPAPER_KEY_ID, TABLE_LIVEWALLPAPER_KEY_CID, TABLE_LIVEWALLPAPER_KEY_NAME, TABLE_LIVEWALLPAPER_KEY_ZIP_URL, TABLE_LIVEWALLPAPER_KEY_IMAGE_URL, TABLE_LIVEWALLPAPER_KEY_IS_AUTO,
                TABLE_LIVEWALLPAPER_KEY_CONF }, TABLE_LIVEWALLPAPER_KEY_CID + "=?", new String[] {cid},
                null, null, null);

	}

	public Cursor findAll(Context context) throws Exception{

		return DbHelper.getInstance(context).getWritableDatabase().query(TABLE_NAME, new String[] {
                TABLE_LIVEWALLPAPER_KEY_ID, TABLE_LIVEWALLPAPER_KEY_CID, TABLE_LIVEWALLPAPER_KEY_NAME, TABLE_LIVEWALLPAPER_KEY_ZIP_URL, TABLE_LIVEWALLPAPER_KEY_IMAGE_URL, TABLE_LIVEWALLPAPER_KEY_IS_AUTO,
                TABLE_LIVEWALLPAPER_KEY_CONF }, null, null, null, null,null);

	}

	/**
	 * SQLite applies the auto column's numeric affinity to the bound text "1", so it matches rows
	 * holding integer 1 as written by addAutoChange.
	 */
	public Cursor getAutoChangeAll(Context context) throws Exception{

		return DbHelper.getInstance(context).getWritableDatabase().query(TABLE_NAME, new String[] {
                TABLE_LIVEWALLPAPER_KEY_ID, TABLE_LIVEWALLPAPER_KEY_CID, TABLE_LIVEWALLPAPER_KEY_NAME, 
                TABLE_LIVEWALLPAPER_KEY_ZIP_URL, TABLE_LIVEWALLPAPER_KEY_IMAGE_URL, TABLE_LIVEWALLPAPER_KEY_IS_AUTO,
                TABLE_LIVEWALLPAPER_KEY_CONF }, TABLE_LIVEWALLPAPER_KEY_IS_AUTO + "=?", new String[] {"1"},
                null, null, null);
	}
	
	/**
	 * Returns false when no row was flagged, even though no auto rows remain in that case either.
	 */
	public boolean clearAllAutoChange(Context context) throws Exception{
        ContentValues initialValues = new ContentValues();
        initialValues.put(TABLE_LIVEWALLPAPER_KEY_IS_AUTO, 0);

        return DbHelper.getInstance(context).getWritableDatabase().update(TABLE_NAME, initialValues,
        		TABLE_LIVEWALLPAPER_KEY_IS_AUTO + "=?", new String[]{"1"}) > 0;
	}
	
	
	
	/**
	 * Sets the flag on existing rows only; an unknown cid changes nothing and returns false, so
	 * the wallpaper must be inserted first.
	 */
	public boolean addAutoChange(Context context, String cid) throws Exception{
        ContentValues initialValues = new ContentValues();
        initialValues.put(TABLE_LIVEWALLPAPER_KEY_CID, cid);
        initialValues.put(TABLE_LIVEWALLPAPER_KEY_IS_AUTO, 1);

        return DbHelper.getInstance(context).getWritableDatabase().update(TABLE_NAME, initialValues,
        		TABLE_LIVEWALLPAPER_KEY_CID + "=?", new String[]{cid}) > 0;
	}

    /**
     * A row count above zero means the cid exists and a null cursor gives false; an exception from
     * the query itself reaches the caller, because findLiveWallpaper runs before the try.
     */
    @Override
    public boolean hasContent(Context context, String cid) throws Exception
    {
        Cursor cursor = null;
        boolean hasData = false;
        cursor = findLiveWallpaper(context, cid);
        if(cursor == null){
        	return hasData;
        }
        try{
            if (cursor.getCount() > 0)
            {
            	hasData = true;
            }
            CtxUtil.closeDBCursor(cursor);
        }catch(Exception e){
        	e.printStackTrace();
        	CtxUtil.closeDBCursor(cursor);
        }finally{
        	CtxUtil.closeDBCursor(cursor);
        }
        return hasData;
    }
	
	
}
