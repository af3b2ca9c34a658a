package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;

import com.ixdetro.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloads the URL and keeps it in a file: the bytes are written to filePath (through a temporary
 * file beside it, so the path never holds half a picture) and are also the result. The result is
 * null when the download or the write fails.
 */
public class WpDownloadTask extends WpDownloadBytesTask {

	private final static String TAG = WpDownloadTask.class.getSimpleName();

	protected String mFilePath;

	public WpDownloadTask(Context context, String downloadUrl, String filePath) {
		super(context, downloadUrl);
		mFilePath = filePath;
	}

	@Override
	protected byte[] doInBackground(Void... params) {
		byte[] bytes = super.doInBackground(params);
		if (bytes == null || mFilePath == null) {
			return null;
		}
		File dest = new File(mFilePath);
		File temp = new File(mFilePath + ".tmp");
		FileOutputStream fos = null;
		try {
			File parent = dest.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			fos = new FileOutputStream(temp);
			fos.write(bytes);
			fos.close();
			fos = null;
			if (dest.exists()) {
				dest.delete();
			}
			if (!temp.renameTo(dest)) {
				temp.delete();
				return null;
			}
			return bytes;
		} catch (Exception e) {
			LogUtil.e(TAG, "write failed " + mFilePath + " " + e);
			temp.delete();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
