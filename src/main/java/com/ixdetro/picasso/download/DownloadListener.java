package com.ixdetro.picasso.download;

/**
 * Receives the download events that DownloadReceiver reads from DownloadManager's broadcasts.
 * Every listener sees every download, so each call carries the item id and its content type.
 */
public interface DownloadListener {

	public void downloadProgressUpdate(String id, int type, int progress, int totalLength);

	public void downloadCompleted(String id, int type);

	public void downloadPaused(String id, int type);

	public void downloadContinued(String id, int type);

	public void downloadStoped(String id, int type);

	public void downloadError(String id, int type);
}
