package com.ixdetro.transferliveapp.model;

import android.support.v4.app.NotificationCompat;

/**
 * What is kept about one download of the companion app, so that its notification can be updated
 * and, once the app is installed, removed and the scheme opened.
 */
public class NotificationConfig {
	/** Builds the download's progress notification. */
	public NotificationCompat.Builder builder;

	/** The id the notification is shown under. */
	public int notifyID;

	/** Where the package is downloaded from. */
	public String url;

	/** Where the downloaded package file is stored. */
	public String path;

	/** The package name read from the downloaded file. */
	public String packageName;

	/** A scheme URI to open in the app once it is installed; may be empty. */
	public String shcemeStr;

	@Override
	public String toString() {
		return "NotificationConfig{notifyID=" + notifyID + ", url=" + url + ", path=" + path + ", packageName="
				+ packageName + ", shcemeStr=" + shcemeStr + "}";
	}
}
