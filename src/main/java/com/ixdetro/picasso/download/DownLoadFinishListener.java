package com.ixdetro.picasso.download;

/**
 * Told by a detail bottom bar when its item has been downloaded and stored locally.
 */
public interface DownLoadFinishListener {

	public void onFinish();
}
