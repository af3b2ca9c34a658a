/*
 * Owns the single app-wide SQLite connection for the picasso database, stored under DB_DIR, and
 * creates every adapter table. getInstance builds the helper lazily and closeDb releases it, both
 * under the class lock, so a getInstance after closeDb opens a fresh helper. onCreate and
 * onUpgrade both run initTable, which asks tabIsExist about each table and runs only the missing
 * create statements.
 */
package com.ixdetro.picasso.model.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ixdetro.picasso.Const;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.SDSQLiteOpenHelper;

public class DbHelper extends SDSQLiteOpenHelper {

	/**
	 * Raising this makes the open helper call onUpgrade on an existing file; since that only adds
	 * missing tables, the columns of tables that already exist are not changed.
	 */
	public static int DATABASE_VERSION = 2;
	public static String DB_DIR = Const.Dir.DB_DIR;
    public static String DB_NAME = "picasso.db";
    private static DbHelper sInstance = null;

    public DbHelper(Context context) throws SQLiteException {
        super(context, DB_DIR, DB_NAME, null, DATABASE_VERSION);
        LogUtil.e(this, "DbHelper");
    }
    
    /**
     * Only the first context passed is used to build the helper; later arguments are ignored until
     * closeDb clears the instance.
     */
    public static synchronized DbHelper getInstance(Context context){
    	if(sInstance == null){
    		LogUtil.e("DbHelper", "getInstance new");
    		sInstance = new DbHelper(context);
    	}
    	return sInstance;
    }
    
    public static synchronized void closeDb(){
    	if(sInstance != null){
    		try{
    			sInstance.close();
        	}catch(Exception e){
    			e.printStackTrace();
        	}
    		// Cleared even when close throws, so the next getInstance builds a new helper.
    		sInstance = null;
    	}
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.e(this, "onCreate");
        initTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	LogUtil.e(this, "onUpgrade");
        initTable(db);
    }

    
    /**
     * Each check is independent, so a database missing any subset of the six tables gets just
     * those created, and existing tables keep their current layout.
     */
    private void initTable(SQLiteDatabase db)
    {
        if(!tabIsExist(db, KeyValueDbAdapter.TABLE_NAME))
        {
            db.execSQL(KeyValueDbAdapter.TABLE_WALLPAPER);
        }
        if(!tabIsExist(db, WpDbAdapter.TABLE_NAME))
        {
        	db.execSQL(WpDbAdapter.TABLE_WALLPAPER);
        }
        if(!tabIsExist(db, WpCategoryDbAdapter.TABLE_NAME))
        {
            db.execSQL(WpCategoryDbAdapter.TABLE_WALLPAPER);
        }
        if(!tabIsExist(db, LwDbAdapter.TABLE_NAME))
        {
            db.execSQL(LwDbAdapter.TABLE_LIVEWALLPAPER);
        }
        if(!tabIsExist(db, WpAutoChangeDbAdapter.TABLE_NAME))
        {
            db.execSQL(WpAutoChangeDbAdapter.TABLE_WALLPAPER);
        }
        if(!tabIsExist(db, SlDbAdapter.TABLE_NAME))
        {
        	db.execSQL(SlDbAdapter.TABLE_SCREENLOCK);
        }
    }
    
    /**
     * Returns false for a null name or when the query fails, since the exception is caught and
     * result stays false; the name is trimmed before lookup, so " LiveWallpaper " finds the
     * LiveWallpaper table.
     */
    public static boolean tabIsExist(SQLiteDatabase db, String tabName){
		boolean result = false; 
		if(tabName == null){ 
			return false; 
		} 
		Cursor cursor = null; 
		try{ 
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? "; 
			cursor = db.rawQuery(sql, new String[]{tabName.trim()}); 
			if(cursor.moveToNext()){ 
				int count = cursor.getInt(0); 
				if(count>0){ 
					result = true; 
				} 
			} 
			CtxUtil.closeDBCursor(cursor);
		}catch(Exception e){ 
			e.printStackTrace();
			CtxUtil.closeDBCursor(cursor);
		}finally{
			CtxUtil.closeDBCursor(cursor);
		} 
		return result; 
	}
    
    
}
