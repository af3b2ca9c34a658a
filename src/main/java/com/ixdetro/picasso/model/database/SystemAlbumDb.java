package com.ixdetro.picasso.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The system's picture album (MediaStore): a saved wallpaper is registered there so the gallery
 * shows it at once, without waiting for the next media scan.
 */
public class SystemAlbumDb {

	private static final String tag = SystemAlbumDb.class.getSimpleName();

	private SystemAlbumDb() {
	}

	/**
	 * Registers the picture file saved for this id with the album; throws when the file is
	 * missing or the album refuses the row.
	 */
	public static Uri insertAlbumDb(Context context, String id, String filePath) throws Exception {
		File file = new File(filePath);
		if (!file.exists()) {
			throw new IllegalArgumentException("no file " + filePath);
		}
		long now = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, id);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
		values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
		values.put(MediaStore.Images.Media.DATE_TAKEN, now);
		values.put(MediaStore.Images.Media.SIZE, file.length());
		boolean scoped = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
		if (scoped) {
			// The album takes no file path here: it keeps its own copy under Pictures.
			values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator
					+ file.getParentFile().getName());
		} else {
			values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		}
		Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		if (uri == null) {
			throw new IllegalStateException("album insert failed for " + filePath);
		}
		if (scoped) {
			copy(file, context.getContentResolver().openOutputStream(uri));
		}
		LogUtil.i(tag, "insertAlbumDb " + id + " -> " + uri);
		// Lets a gallery that keeps its own index know about the file too.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		return uri;
	}

	private static void copy(File file, OutputStream out) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			FileUtil.copy(in, out);
		} finally {
			in.close();
			out.close();
		}
	}
}
