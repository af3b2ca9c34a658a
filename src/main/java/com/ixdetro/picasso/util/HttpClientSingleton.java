package com.ixdetro.picasso.util;

import com.ixdetro.http.AsyncHttpClient;

/**
 * The one AsyncHttpClient the app shares, so every request uses the same connection pool and
 * threads.
 */
public class HttpClientSingleton {

	private static AsyncHttpClient sInstance = null;

	private HttpClientSingleton() {
	}

	public static synchronized AsyncHttpClient getInstance() {
		if (sInstance == null) {
			sInstance = new AsyncHttpClient();
		}
		return sInstance;
	}
}
