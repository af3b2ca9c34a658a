package com.ixdetro.picasso.task.common;

import android.content.Context;
import android.text.format.Formatter;

import com.bumptech.glide.Glide;
import com.ixdetro.picasso.Const;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;

/**
 * Clears what the app only keeps to be quicker: the cache folder, the wallpaper previews, the
 * app's cache directories and the image loader's caches. Saved wallpapers, downloads in progress
 * and the widget's pictures stay. A toast tells how much was freed.
 */
public class ClearCacheTask extends AsyncTaskNew<Void, Void, Long> {

	private static final String tag = ClearCacheTask.class.getSimpleName();

	private final Context mContext;

	public ClearCacheTask(Context context) {
		mContext = context.getApplicationContext();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		ToastUtil.showToast(mContext, R.string.clear_cache_ing);
		// The loader's memory cache may only be cleared on the main thread.
		try {
			Glide.get(mContext).clearMemory();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Long doInBackground(Void... params) {
		long freed = 0;
		freed += clear(new File(Const.Dir.CACHE));
		freed += clear(new File(Const.Dir.TEMP_WP_PREVIEW));
		freed += clear(mContext.getCacheDir());
		freed += clear(mContext.getExternalCacheDir());
		try {
			// Lives under the cache directory, so its size is already counted.
			Glide.get(mContext).clearDiskCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.i(tag, "freed " + freed);
		return freed;
	}

	/** Empties the folder and gives the bytes it held. */
	private long clear(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		long size = sizeOf(dir);
		FileUtil.deleteAllFilesIn(dir);
		return size - sizeOf(dir);
	}

	private long sizeOf(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	@Override
	protected void onPostExecute(Long freed) {
		super.onPostExecute(freed);
		long bytes = freed == null ? 0 : freed;
		ToastUtil.showToast(mContext, mContext.getString(R.string.clear_cache_done,
				Formatter.formatFileSize(mContext, bytes)));
	}
}
