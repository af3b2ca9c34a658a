/*
 * Opens a SQLite database file in a directory the caller chooses and keeps one cached connection,
 * creating or upgrading the schema from the file's stored version. getWritableDatabase does the
 * open and runs onCreate or onUpgrade, then onOpen. getReadableDatabase reuses it and falls back
 * to a second open when it fails with a SQLiteException. mIsInitializing is set while a connection
 * is being opened, so re-entry or close during that time throws. Subclasses supply onCreate and
 * onUpgrade.
 */
package com.ixdetro.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import java.io.File;

public abstract class SDSQLiteOpenHelper {
	private static final String TAG = SDSQLiteOpenHelper.class.getSimpleName();

	private final Context mContext;
	private final String mName;
	private final SQLiteDatabase.CursorFactory mFactory;
	private final int mNewVersion;
	private final String mDir;

	private SQLiteDatabase mDatabase = null;
	private boolean mIsInitializing = false;

	public SDSQLiteOpenHelper(Context context, String dir, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		// Version 0 is what a new database file reports and it selects onCreate, so it cannot be a
		// target version.
		if (version < 1)
			throw new IllegalArgumentException("Version must be >= 1, was "
					+ version);

		mContext = context;
		mDir = dir;
		mName = name;
		mFactory = factory;
		mNewVersion = version;
	}

	public synchronized SQLiteDatabase getWritableDatabase() {
		// A cached connection is reused only if it is open and writable; a read-only one is
		// replaced below.
		if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
			return mDatabase; // The database is already open for business
		} else {
			LogUtil.i(this, "getWritableDatabase", "database need reopen");
			// The flag is set while a callback such as onCreate runs, so calling back in from
			// there throws instead of opening a second connection.
			if (mIsInitializing) {
				throw new IllegalStateException(
						"getWritableDatabase called recursively");
			}
			SQLiteDatabase db = null;
			try {
				mIsInitializing = true;
				if (mName == null) {
					// A null name gives an in-memory database that is not backed by a file in
					// mDir.
					db = SQLiteDatabase.create(null);
				} else {
					db = SQLiteDatabase.openOrCreateDatabase(
							getDatabasePath(mName).getPath(), mFactory);

				}
				int version = db.getVersion();
				// Schema work runs in one transaction and the new version is written inside it;
				// for example, a file at version 2 with target 3 gets onUpgrade(db, 2, 3), and a
				// new file at 0 gets onCreate.
				if (version != mNewVersion) {
					db.beginTransaction();
					if (version == 0) {
						onCreate(db);
					} else {
						onUpgrade(db, version, mNewVersion);
					}
					db.setVersion(mNewVersion);
					db.setTransactionSuccessful();
					db.endTransaction();
				}
				onOpen(db);
				mIsInitializing = false;
				// The previous connection is closed only after the new one has opened fully; a
				// failed close is logged and ignored.
				if (mDatabase != null) {
					try {
						mDatabase.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mDatabase = db;
			} catch (Throwable e) {
				// Any failure while opening leaves the helper uninitialized
				mIsInitializing = false;
				if (db != null)
					db.close();
				// The failed connection was closed above and the cache was not replaced, so a
				// later call retries the open.
				throw e;
			}
			return db;
		}
	}

	public SQLiteDatabase getReadableDatabase() {
		synchronized (this) {
			if (mDatabase != null && mDatabase.isOpen()) {
				// The database is already open for business
				return mDatabase;
			}
			if (mIsInitializing) {
				throw new IllegalStateException(
						"getReadableDatabase called recursively");
			}
		}
		try {
			return getWritableDatabase();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			// Only a named database can be reopened; for a temporary one the exception propagates.
			if (mName == null) {
				throw ex; // Can't open a temp database read-only!
			}
		}
		SQLiteDatabase db = null;
		try {
			mIsInitializing = true;
			String path = getDatabasePath(mName).getPath();
			db = SQLiteDatabase.openDatabase(path, mFactory,
					SQLiteDatabase.OPEN_READWRITE);
			// This path does no schema work, so a version mismatch fails with a SQLiteException.
			if (db.getVersion() != mNewVersion) {
				throw new SQLiteException(
						"Can't upgrade read-only database from version "
								+ db.getVersion() + " to " + mNewVersion
								+ ": " + path);
			}
		} finally {
			mIsInitializing = false;
			if (db != null && db != mDatabase) {
				db.close();
			}
		}
		onOpen(mDatabase);
		LogUtil.w(TAG, "Opened " + mName + " in read-only mode");
		return mDatabase;
	}

	public synchronized void close() {
		// Throws when called from a callback during opening; otherwise it closes and drops the
		// cached connection, and leaves a closed or absent one as it is.
		if (mIsInitializing) {
			throw new IllegalStateException("Closed during initialization");
		}
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
			mDatabase = null;
		}
	}

	public File getDatabasePath(String name) {
		// The directory is created only while external storage is mounted; the path is built from
		// mDir either way.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sdDir = new File(mDir);
			if (!sdDir.exists()) {
				sdDir.mkdirs();
			}
		}
		return new File(mDir, name);
	}

	public abstract void onCreate(SQLiteDatabase db);

	/**
	 * Called when the database needs to be upgraded. The implementation should
	 * use this method to drop tables, add tables, or do anything else it needs
	 * to upgrade to the new schema version.
	 * 
	 * @param db
	 *            The database.
	 * @param oldVersion
	 *            The old database version.
	 * @param newVersion
	 *            The new database version.
	 */
	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion);

	/**
	 * Runs after each fresh open on the writable path; the default does nothing.
	 */
	public void onOpen(SQLiteDatabase db) {
	}
}
