package com.ixdetro.picasso.model.loader.wallpaper;

import static android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.v4.content.AsyncTaskLoader;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.util.CtxUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the images of the MediaStore bucket named by the constructor argument as WpBean entries,
 * newest first.
 */
public class WpAlbumDetailLoader extends AsyncTaskLoader<List<WpBean>> {
	public static final int LOADID = 0;

	private List<WpBean> mWpLocals;
	private String mName;

	public WpAlbumDetailLoader(Context context, String name) {
		super(context);
		mName = name;
	}

	/**
	 * Leaves mName unset, so loadInBackground passes null as the only selection argument.
	 */
	public WpAlbumDetailLoader(Context context) {
		super(context);
	}

	@Override
	public List<WpBean> loadInBackground() {
		List<WpBean> results = new ArrayList<WpBean>();

		Cursor cursor = null;
		try {
			// DATE_ADDED descending keeps results newest first; of the projected columns only _ID
			// and DATA are read.
			cursor = Images.Media.query(getContext().getContentResolver(),
					EXTERNAL_CONTENT_URI,
					new String[] { ImageColumns._ID, ImageColumns.DATA, ImageColumns.ORIENTATION },
					" bucket_display_name = ?",
					new String[] { mName },
					ImageColumns.DATE_ADDED + " desc");
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					WpBean image = new WpBean();

					String _id = cursor.getString(cursor
							.getColumnIndexOrThrow(ImageColumns._ID));
					String _data = cursor.getString(cursor
							.getColumnIndexOrThrow(ImageColumns.DATA));
					File tmp = new File(_data);
					// Rows whose DATA file is no longer on disk are skipped, so results can be
					// shorter than the bucket's row count.
					if (tmp != null && tmp.exists()) {
						image.id = _id;
						image.filePath = _data;
						// thumbURL and filePath both hold the same local path.
						image.thumbURL = _data;
						results.add(image);
					}
					cursor.moveToNext();
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			} else {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Throwable e) {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return results;
	}

	/**
	 * 获取某个目录下添加到时间最新的图片
	 * 
	 * @param context
	 * @param albumName
	 *            目录名
	 * @return
	 */
	private WpBean getLatestAddImageFileByAlbumName(Context context,
			String albumName) {
		Cursor cursor = null;
		WpBean wplocal = null;
		try {
			cursor = Images.Media
					.query(context.getContentResolver(),
							EXTERNAL_CONTENT_URI,
							new String[] { ImageColumns._ID, ImageColumns.DATA, ImageColumns.ORIENTATION },
							" bucket_display_name = ?",
							new String[] { albumName },
							ImageColumns.DATE_ADDED + " desc");

			// A null cursor throws here, and the catch turns that into a null result, the same as
			// an empty bucket.
			cursor.moveToFirst();
			if (cursor.isAfterLast()) {
				CtxUtil.closeDBCursor(cursor);
				return null;
			}
			String _id = cursor
					.getString(cursor.getColumnIndexOrThrow(ImageColumns._ID));
			String _data = cursor.getString(cursor
					.getColumnIndexOrThrow(ImageColumns.DATA));

			int orientation = cursor.getInt(cursor
					.getColumnIndexOrThrow(ImageColumns.ORIENTATION));

			wplocal = new WpBean();
			wplocal.id = _id;
			wplocal.filePath = _data;
			wplocal.orientation = orientation;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			CtxUtil.closeDBCursor(cursor);
		}
		return wplocal;
	}

	@Override
	public void onCanceled(List<WpBean> data) {
		super.onCanceled(data);
		onReleaseResources(data);
	}

	/**
	 * Called when there is new data to deliver to the client. The super class
	 * will take care of delivering it; the implementation here just adds a
	 * little more logic.
	 */
	@Override
	public void deliverResult(List<WpBean> data) {
		if (isReset()) {
			// An async query came in while the loader is stopped. We
			// don't need the result.
			if (data != null) {
				onReleaseResources(data);
			}
		}
		List<WpBean> oldApps = mWpLocals;
		mWpLocals = data;

		if (isStarted()) {
			// If the Loader is currently started, we can immediately
			// deliver its results.
			super.deliverResult(data);
		}

		// At this point we can release the resources associated with
		// 'oldApps' if needed; now that the new result is delivered we
		// know that it is no longer in use.
		if (oldApps != null && oldApps != data) {
			onReleaseResources(oldApps);
		}
	}

	/**
	 * Handles a request to stop the Loader.
	 */
	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
		super.onStopLoading();
	}

	/**
	 * Handles a request to completely reset the Loader.
	 */
	@Override
	protected void onReset() {
		super.onReset();

		// Ensure the loader is stopped
		onStopLoading();

		// At this point we can release the resources associated with 'apps'
		// if needed.
		if (mWpLocals != null) {
			onReleaseResources(mWpLocals);
			mWpLocals = null;
		}
	}

	/**
	 * Helper function to take care of releasing resources associated with an
	 * actively loaded data set.
	 */
	protected void onReleaseResources(List<WpBean> apps) {
		// For a simple List<> there is nothing to do. For something
		// like a Cursor, we would close it here.
	}

	/**
	 * Handles a request to start the Loader.
	 */
	@Override
	protected void onStartLoading() {
		// A cached list is delivered again without a new query; forceLoad runs only when nothing
		// is cached, as on first start or after onReset cleared mWpLocals.
		if (mWpLocals != null) {
			// If we currently have a result available, deliver it
			// immediately.
			deliverResult(mWpLocals);
		} else {
			forceLoad();
		}
		super.onStartLoading();
	}

}
