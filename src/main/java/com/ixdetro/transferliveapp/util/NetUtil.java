package com.ixdetro.transferliveapp.util;

import android.content.Context;

import java.io.IOException;
import java.net.URLConnection;

/**
 * The app's network helpers, for the download task of this module.
 */
public class NetUtil {

	public static boolean isNetworkAvailable(Context context) {
		return com.ixdetro.util.NetUtil.isNetworkAvailable(context);
	}

	/**
	 * Opens a connection to the URL, through the operator's proxy on a WAP access point.
	 */
	public static URLConnection getHttpConnectionProxy(Context context, String url) throws IOException {
		return com.ixdetro.util.NetUtil.getHttpConnectionProxy(context, url);
	}
}
