package com.ixdetro.picasso.model.loader.wallpaper;

import static android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.v4.content.AsyncTaskLoader;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpLocalAlbumBean;
import com.ixdetro.util.CtxUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one entry per MediaStore image bucket, holding its image count and its newest image.
 */
public class WpLocalAlbumLoader extends AsyncTaskLoader<List<WpLocalAlbumBean>> {
	public static final int LOADID = 2;

	List<WpLocalAlbumBean> mAlbums;

	public WpLocalAlbumLoader(Context context) {
		super(context);
	}

	@Override
	public List<WpLocalAlbumBean> loadInBackground() {
		List<WpLocalAlbumBean> albums = new ArrayList<WpLocalAlbumBean>();

		Cursor cursor = null;
		ContentResolver resolver = getContext().getContentResolver();
		try {
			// The selection closes the parenthesis the provider wraps around it, so GROUP BY
			// bucket_display_name is appended to the query. "0==0" matches every row, and count(*)
			// then gives each bucket's image count. This depends on the provider building the SQL
			// that way.
			cursor = Images.Media.query(resolver, EXTERNAL_CONTENT_URI, new String[] { ImageColumns.BUCKET_DISPLAY_NAME, "count(*)" }, "0==0) GROUP BY (bucket_display_name", ImageColumns.BUCKET_DISPLAY_NAME + " asc");
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String albumName = cursor.getString(cursor.getColumnIndexOrThrow(ImageColumns.BUCKET_DISPLAY_NAME));
					// Skips null names and buckets named widget, temp, splash, a single space or
					// empty, ignoring case.
					if (albumName != null && !albumName.equalsIgnoreCase("widget") && !albumName.equalsIgnoreCase("temp")
							&& !albumName.equalsIgnoreCase("splash") && !albumName.equalsIgnoreCase(" ")
							&& !albumName.equalsIgnoreCase("")) {
						int count = cursor.getInt(cursor.getColumnIndexOrThrow("count(*)"));

						// One extra query per bucket. A bucket is dropped when this returns null,
						// whether it is empty or the query failed.
						WpBean imageFile = getLatestAddImageFileByAlbumName(getContext(), albumName);
						if (imageFile != null) {
							WpLocalAlbumBean album = new WpLocalAlbumBean();
							album.setWpLocalBean(imageFile);
							album.setDbCount(count);
							// The cover is set to the bucket name, not an image path.
							album.setCover(albumName);

							// These buckets are inserted at index 0, so they lead the list in
							// reverse of their query order. For example, camera then wallpapers
							// gives wallpapers, camera, then the rest in ascending order.
							if (albumName.equalsIgnoreCase("wallpapers") || albumName.equalsIgnoreCase("onekeywallpapers") || albumName.equalsIgnoreCase("photowallpapers") || albumName.equalsIgnoreCase("camera")) {
								albums.add(0, album);
							} else {
								albums.add(album);
							}
						}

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

		return albums;
	}

	/**
	 * 获取某个目录下添加到时间最新的图片
	 * 
	 * @param context
	 * @param albumName
	 *            目录名
	 * @return
	 */
	private WpBean getLatestAddImageFileByAlbumName(Context context, String albumName) {
		Cursor cursor = null;
		WpBean wplocal = null;
		try {
			cursor = Images.Media.query(context.getContentResolver(), EXTERNAL_CONTENT_URI,
					new String[] { ImageColumns._ID, ImageColumns.DATA, ImageColumns.ORIENTATION },
					" bucket_display_name = ?", new String[] { albumName }, ImageColumns.DATE_ADDED + " desc");

			// A null cursor throws here, and the catch turns that into null, so the bucket is left
			// out.
			cursor.moveToFirst();
			if (cursor.isAfterLast()) {
				CtxUtil.closeDBCursor(cursor);
				return null;
			}
			String _id = cursor.getString(cursor.getColumnIndexOrThrow(ImageColumns._ID));
			String _data = cursor.getString(cursor.getColumnIndexOrThrow(ImageColumns.DATA));

			// Orientation is kept on the bean; thumbURL is left unset.
			int orientation = cursor.getInt(cursor.getColumnIndexOrThrow(ImageColumns.ORIENTATION));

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
	public void onCanceled(List<WpLocalAlbumBean> data) {
		super.onCanceled(data);
		onReleaseResources(data);
	}

	/**
	 * Called when there is new data to deliver to the client. The super class
	 * will take care of delivering it; the implementation here just adds a
	 * little more logic.
	 */
	@Override
	public void deliverResult(List<WpLocalAlbumBean> data) {
		if (isReset()) {
			// An async query came in while the loader is stopped. We
			// don't need the result.
			if (data != null) {
				onReleaseResources(data);
			}
		}
		List<WpLocalAlbumBean> oldApps = mAlbums;
		mAlbums = data;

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
	 * Handles a request to completely reset the Loader.
	 */
	@Override
	protected void onReset() {
		super.onReset();

		// Ensure the loader is stopped
		onStopLoading();

		// At this point we can release the resources associated with 'apps'
		// if needed.
		if (mAlbums != null) {
			onReleaseResources(mAlbums);
			mAlbums = null;
		}
	}

	/**
	 * Helper function to take care of releasing resources associated with an
	 * actively loaded data set.
	 */
	protected void onReleaseResources(List<WpLocalAlbumBean> apps) {
		// For a simple List<> there is nothing to do. For something
		// like a Cursor, we would close it here.
	}

	/**
	 * Handles a request to start the Loader.
	 */
	@Override
	protected void onStartLoading() {
		// A cached album list is delivered again without a new query; forceLoad runs only when
		// nothing is cached.
		if (mAlbums != null) {
			// If we currently have a result available, deliver it
			// immediately.
			deliverResult(mAlbums);
		} else {
			forceLoad();
		}
		super.onStartLoading();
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
}
