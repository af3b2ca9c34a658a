package com.ixdetro.ad.http;

import java.util.List;

/**
 * Result of an ad server request: the parsed items, or a failure (no request, network error or an
 * empty answer).
 */
public interface OnHttpResponseListener<T> {
	public void onSuccessed(List<T> list);

	public void onFailed();
}
