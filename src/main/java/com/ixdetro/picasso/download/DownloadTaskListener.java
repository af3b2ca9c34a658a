package com.ixdetro.picasso.download;

/**
 * Callbacks of one DownloadTask, called on the main thread.
 */
public interface DownloadTaskListener {

	public void preDownload(DownloadTask task);

	public void updateProcess(DownloadTask task);

	public void finishDownload(DownloadTask task);

	/**
	 * @param errCode one of DownloadTask's ERROR_ codes
	 */
	public void errorDownload(DownloadTask task, Throwable error, long errCode);

	public void networkException(DownloadTask task);
}
