package com.ixdetro.picasso.view.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixdetro.picasso.model.bean.ImageSize;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Decodes a picture file for a target size; see ImageDecoder.
 */
public class FileImageDecoder implements ImageDecoder {

	private final File mFile;

	public FileImageDecoder(File file) {
		mFile = file;
	}

	@Override
	public Bitmap decode(ImageSize targetSize, ImageScaleType scaleType) throws IOException {
		if (!mFile.exists()) {
			throw new FileNotFoundException(mFile.getAbsolutePath());
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mFile.getAbsolutePath(), bounds);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = computeSampleSize(bounds.outWidth, bounds.outHeight, targetSize);
		return BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
	}

	/**
	 * The largest power of two that keeps both sides at least the target's, e.g. a 1600x1200
	 * picture for 300x300 gives 4 (400x300).
	 */
	private static int computeSampleSize(int width, int height, ImageSize targetSize) {
		int sampleSize = 1;
		if (width <= 0 || height <= 0 || targetSize.getWidth() <= 0 || targetSize.getHeight() <= 0) {
			return sampleSize;
		}
		while (width / (sampleSize * 2) >= targetSize.getWidth()
				&& height / (sampleSize * 2) >= targetSize.getHeight()) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
}
