package com.ixdetro.picasso.view.widget;

import android.graphics.Bitmap;

import com.ixdetro.picasso.model.bean.ImageSize;

import java.io.IOException;

/**
 * Decodes a picture no larger than needed for a target size, to keep a widget's bitmaps small.
 */
public interface ImageDecoder {

	/** How the picture is scaled down while decoding. */
	enum ImageScaleType {
		/** By the largest power of two that keeps both sides at least the target's. */
		IN_SAMPLE_POWER_OF_2
	}

	/** The decoded picture, or null when it cannot be decoded. */
	Bitmap decode(ImageSize targetSize, ImageScaleType scaleType) throws IOException;
}
