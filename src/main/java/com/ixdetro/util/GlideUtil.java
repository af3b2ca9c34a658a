package com.ixdetro.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lovebizhi.wallpaper.R;

/**
 * Loads pictures into image views through Glide. A path may be a URL or a local file path.
 */
public class GlideUtil {

	public static void loadImage(Context context, String url, ImageView view) {
		Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(view);
	}

	/**
	 * Shows the placeholder drawable until the picture has loaded, and keeps it if loading fails.
	 */
	public static void loadImage(Context context, String url, ImageView view, int placeholder) {
		Glide.with(context).load(url).placeholder(placeholder).error(placeholder)
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(view);
	}

	public static void loadImage(Context context, int resId, ImageView view) {
		Glide.with(context).load(resId).into(view);
	}

	/**
	 * Loads with a GlideTransform: shape is GlideTransform.CIRCLE or ROUND, radius in dp for ROUND.
	 */
	public static void loadImageShape(Context context, String url, ImageView view, int shape, int radius) {
		Glide.with(context).load(url).transform(new GlideTransform(context, shape, radius))
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(view);
	}

	/**
	 * Ad pictures: the loading background shows until the picture is there.
	 */
	public static void loadImage360(Context context, String url, ImageView view) {
		loadImage(context, url, view, R.drawable.loading_bg);
	}

	/**
	 * Ad pictures without a placeholder, so the view keeps what it showed until the picture is
	 * there.
	 */
	public static void loadImage360Noplaceholder(Context context, String url, ImageView view) {
		Glide.with(context).load(url).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(view);
	}
}
