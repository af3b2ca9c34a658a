package com.ixdetro.transferliveapp.util;

/**
 * Splits the file name at the end of a path or URL. The name is what follows the last '/' or
 * '\\'; its extension is what follows the name's last dot.
 */
public class FilenameUtils {

	private static String getName(String path) {
		if (path == null) {
			return null;
		}
		int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(index + 1);
	}

	/**
	 * "http://h/dir/app-1.2.apk" gives "app-1.2".
	 */
	public static String getBaseName(String path) {
		String name = getName(path);
		if (name == null) {
			return null;
		}
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	/**
	 * "http://h/dir/app-1.2.apk" gives "apk"; "" when the name has no dot.
	 */
	public static String getExtension(String path) {
		String name = getName(path);
		if (name == null) {
			return null;
		}
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}
}
