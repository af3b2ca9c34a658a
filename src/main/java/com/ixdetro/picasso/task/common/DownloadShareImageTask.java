package com.ixdetro.picasso.task.common;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.Const;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;

import java.io.File;

/**
 * Fetches the image of a share into the cache folder (once per address) and then calls doShare
 * on the main thread with the file, or with null when it could not be fetched.
 */
public abstract class DownloadShareImageTask extends AsyncTaskNew<Void, Void, File> {
	private static final String tag = DownloadShareImageTask.class.getSimpleName();

	private final Context mContext;
	private final String mImageUrl;

	public DownloadShareImageTask(Context context, String imageUrl) {
		mContext = context;
		mImageUrl = imageUrl;
	}

	public abstract void doShare(File shareImageFile);

	@Override
	protected File doInBackground(Void... params) {
		if (TextUtils.isEmpty(mImageUrl)) {
			return null;
		}
		// A local file is shared as it is.
		File local = new File(mImageUrl.startsWith("file://") ? mImageUrl.substring("file://".length()) : mImageUrl);
		if (local.isFile()) {
			return local;
		}
		File file = new File(Const.Dir.CACHE, "share_" + Integer.toHexString(mImageUrl.hashCode()) + ".jpg");
		if (file.isFile() && file.length() > 0) {
			return file;
		}
		file.getParentFile().mkdirs();
		String path = NetUtil.downloadFileToPath(mContext, mImageUrl, file.getAbsolutePath());
		LogUtil.i(tag, "download " + mImageUrl + " to " + path);
		return path == null ? null : new File(path);
	}

	@Override
	protected void onPostExecute(File file) {
		doShare(file);
	}
}
