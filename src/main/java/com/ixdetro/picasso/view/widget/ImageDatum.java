package com.ixdetro.picasso.view.widget;

/**
 * One picture of the large widget: its wallpaper id and category, and its download state. The
 * state lives only in memory; after MAX_FAILED_COUNT failed downloads the picture is not fetched
 * again, so the widget stops retrying it.
 */
public class ImageDatum {

	static final int MAX_FAILED_COUNT = 3;

	public final String imageID;
	public final String categoryId;

	private boolean mDownloading;
	private int mFailedCount;

	public ImageDatum(String imageID, String categoryId) {
		this.imageID = imageID;
		this.categoryId = categoryId;
	}

	public boolean isDownloading() {
		return mDownloading;
	}

	public void setDownloading(boolean downloading) {
		mDownloading = downloading;
	}

	/** Counts one failed download. */
	public void downloadFailedCountUp() {
		mFailedCount++;
	}

	/** Whether the picture failed to download too often to try again. */
	public boolean isProhibitDownload() {
		return mFailedCount >= MAX_FAILED_COUNT;
	}
}
