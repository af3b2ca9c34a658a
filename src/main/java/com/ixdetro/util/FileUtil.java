package com.ixdetro.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ixdetro.picasso.Const;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * File and folder helpers. Failures are logged and reported through the return value unless the
 * method declares IOException.
 */
public class FileUtil {
	private static final String TAG = "FileUtil";

	/**
	 * Creates the folder and its parents if missing and returns it.
	 */
	public static File makeDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static boolean isFileExists(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	/**
	 * The extension without the dot, as written; "" when the name has none.
	 * For example "a.b.JPG" gives "JPG".
	 */
	public static String getExtName(String filename) {
		if (filename == null) {
			return "";
		}
		int dot = filename.lastIndexOf('.');
		int slash = filename.lastIndexOf('/');
		return dot < 0 || dot < slash ? "" : filename.substring(dot + 1);
	}

	/**
	 * The file name of a path without folders and extension: "/a/b/123.lwp" gives "123".
	 */
	public static String getFileNameWithoutSuffix(String path) {
		if (path == null) {
			return null;
		}
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot <= 0 ? name : name.substring(0, dot);
	}

	/**
	 * The last path segment of a URL, without query or fragment:
	 * "http://h/x/file.apk?v=1" gives "file.apk". The URL itself when it has no path.
	 */
	public static String getFileNameOfUrl(String url) {
		if (url == null) {
			return null;
		}
		String path = url;
		int cut = path.indexOf('?');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		cut = path.indexOf('#');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		int scheme = path.indexOf("://");
		String rest = scheme >= 0 ? path.substring(scheme + 3) : path;
		int slash = rest.lastIndexOf('/');
		if (slash < 0 || slash == rest.length() - 1) {
			return url;
		}
		return rest.substring(slash + 1);
	}

	/**
	 * Where a cropped picture is written before it is used.
	 */
	public static File getCropTempFile() {
		return new File(Const.Dir.TEMP, "crop_temp.jpg");
	}

	/**
	 * Copies one file, creating the target's folder; true on success.
	 */
	public static boolean copyFile(File from, File to) {
		try {
			copy(from, to);
			return true;
		} catch (IOException e) {
			LogUtil.e(TAG, "copyFile", from + " -> " + to + " " + e);
			return false;
		}
	}

	/**
	 * Copies one file by path; 0 on success, -1 on failure.
	 */
	public static int copyFileWithPath(String from, String to) {
		return copyFile(new File(from), new File(to)) ? 0 : -1;
	}

	/**
	 * Copies a folder with everything under it into the target folder.
	 */
	public static void copyFolder(File from, File to) throws IOException {
		if (!to.exists() && !to.mkdirs()) {
			throw new IOException("cannot create " + to);
		}
		File[] children = from.listFiles();
		if (children == null) {
			throw new IOException("cannot list " + from);
		}
		for (File child : children) {
			File target = new File(to, child.getName());
			if (child.isDirectory()) {
				copyFolder(child, target);
			} else {
				copy(child, target);
			}
		}
	}

	private static void copy(File from, File to) throws IOException {
		File parent = to.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** Copies what is left of in to out, flushed; neither is closed. Returns the bytes copied. */
	public static long copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		long total = 0;
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			total += n;
		}
		out.flush();
		return total;
	}

	/**
	 * Renames the file, or copies and deletes it where a rename cannot cross storages.
	 */
	public static boolean moveFile(File from, File to) {
		File parent = to.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		if (from.renameTo(to)) {
			return true;
		}
		if (copyFile(from, to)) {
			from.delete();
			return true;
		}
		return false;
	}

	public static boolean deleteFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		return file.exists() && file.delete();
	}

	/**
	 * Deletes the folder with everything under it.
	 */
	public static void deleteFolder(String path) {
		File dir = new File(path);
		if (dir.exists()) {
			deleteAllFilesIn(dir);
			dir.delete();
		}
	}

	/**
	 * Deletes everything inside a folder and keeps the folder; a plain file is deleted itself.
	 */
	public static void deleteAllFilesIn(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (!file.isDirectory()) {
			file.delete();
			return;
		}
		File[] children = file.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				deleteAllFilesIn(child);
			}
			child.delete();
		}
	}

	/**
	 * Reads a text file; null when it cannot be read.
	 *
	 * @param keepLineBreaks false joins the lines with nothing between them
	 */
	public static String readFile(File file, String charsetName, boolean keepLineBreaks) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charsetName));
			StringBuilder sb = new StringBuilder();
			String line;
			boolean first = true;
			while ((line = reader.readLine()) != null) {
				if (keepLineBreaks && !first) {
					sb.append('\n');
				}
				sb.append(line);
				first = false;
			}
			return sb.toString();
		} catch (IOException e) {
			LogUtil.e(TAG, "readFile", file + " " + e);
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Serializes the object into the app's private file of that name, replacing it.
	 */
	public static void serializableToFile(Context context, String fileName, Object object) {
		com.ixdetro.ad.util.FileUtil.serializableToFile(context, fileName, object);
	}

	/**
	 * Reads back what serializableToFile wrote; null when the file is missing or unreadable.
	 */
	public static Object unSerializableFromFile(Context context, String fileName) {
		return com.ixdetro.ad.util.FileUtil.unSerializableFromFile(context, fileName);
	}

	/**
	 * Serializes the object into the file at the given absolute path, replacing it.
	 */
	public static void serializableToFile(String path, Object object) {
		ObjectOutputStream oos = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(object);
		} catch (IOException e) {
			LogUtil.e(TAG, "serializableToFile", path + " " + e);
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The file path behind a content or file URI, such as one a picker returns; null when the URI
	 * names no local file.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String authority = uri.getAuthority();
			String docId = DocumentsContract.getDocumentId(uri);
			if ("com.android.externalstorage.documents".equals(authority)) {
				String[] split = docId.split(":");
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
				return null;
			}
			if ("com.android.providers.downloads.documents".equals(authority)) {
				if (docId.startsWith("raw:")) {
					return docId.substring(4);
				}
				Uri contentUri;
				try {
					contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
				} catch (NumberFormatException e) {
					LogUtil.e(TAG, "getPath", uri + " " + e);
					return null;
				}
				return getDataColumn(context, contentUri, null, null);
			}
			if ("com.android.providers.media.documents".equals(authority)) {
				String[] split = docId.split(":");
				Uri contentUri;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else {
					return null;
				}
				return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getDataColumn", uri + " " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
