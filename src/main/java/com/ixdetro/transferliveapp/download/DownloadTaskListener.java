package com.ixdetro.transferliveapp.download;

/**
 * Progress and outcome of a DownloadTask, reported on the main thread.
 */
public interface DownloadTaskListener {

	void preDownload(DownloadTask task);

	/** The percentage, read through task.getDownloadPercent(), has changed. */
	void updateProcess(DownloadTask task);

	void finishDownload(DownloadTask task);

	/**
	 * The download failed; error may be null, code is the task's result or -1.
	 */
	void errorDownload(DownloadTask task, Throwable error, long code);

	void networkException(DownloadTask task);
}
