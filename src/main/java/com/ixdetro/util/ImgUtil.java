package com.ixdetro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers. Where a method takes recycleSource, the source bitmap is recycled only when a
 * new bitmap is returned; a helper that has nothing to do returns its input.
 */
public class ImgUtil {
	private static final String TAG = "ImgUtil";

	/**
	 * Scales the bitmap to the given size; null when the source is null.
	 */
	public static Bitmap getScaledBitmap(Bitmap source, int width, int height, boolean recycleSource) {
		if (source == null) {
			return null;
		}
		if (source.getWidth() == width && source.getHeight() == height) {
			return source;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(1, width), Math.max(1, height), true);
		if (recycleSource && scaled != source) {
			source.recycle();
		}
		return scaled;
	}

	/**
	 * Scales the bitmap by the given factors; null when the source is null.
	 */
	public static Bitmap getScaledBitmap(Bitmap source, float scaleX, float scaleY, boolean recycleSource) {
		if (source == null) {
			return null;
		}
		if (scaleX == 1f && scaleY == 1f) {
			return source;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		Bitmap scaled = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		if (recycleSource && scaled != source) {
			source.recycle();
		}
		return scaled;
	}

	/**
	 * Cuts the given rectangle out of the bitmap; the rectangle is first clipped to the bitmap.
	 */
	public static Bitmap getCroppedBitmap(Bitmap source, int x, int y, int width, int height, boolean recycleSource) {
		if (source == null) {
			return null;
		}
		x = Math.max(0, x);
		y = Math.max(0, y);
		width = Math.min(width, source.getWidth() - x);
		height = Math.min(height, source.getHeight() - y);
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap cropped = Bitmap.createBitmap(source, x, y, width, height);
		if (recycleSource && cropped != source) {
			source.recycle();
		}
		return cropped;
	}

	/**
	 * Decodes a picture file at 1/inSampleSize of its size; null when it cannot be decoded.
	 */
	public static Bitmap loadBitmapFromFile(String path, int inSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			LogUtil.e(TAG, "loadBitmapFromFile", path + " " + e);
			return null;
		}
	}

	public static Bitmap loadBitmapFromRes(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
		return saveBitmap(bitmap, new File(path), format, quality);
	}

	/**
	 * Writes the bitmap to the file, creating its folder; true on success.
	 */
	public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
		if (bitmap == null || bitmap.isRecycled()) {
			return false;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			boolean ok = bitmap.compress(format, quality, fos);
			fos.flush();
			return ok;
		} catch (IOException e) {
			LogUtil.e(TAG, "saveBitmap", file + " " + e);
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
