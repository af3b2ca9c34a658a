package com.ixdetro.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixdetro.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Receives the outcome of one request made through AsyncHttpClient. The request runs on a pool
 * thread; every callback is posted to the main thread, in the order onStart, onProgress...,
 * onSuccess or onFailure, onFinish.
 *
 * The success callbacks chain from the bytes to the text: onSuccess(int, Header[], byte[]) calls
 * onSuccess(int, Header[], String), which calls onSuccess(int, String), which calls
 * onSuccess(String); override the one that fits. The failure callbacks chain the same way, down
 * to onFailure(int, Throwable).
 *
 * A handler whose isCache() is true keeps the body of its last successful GET per URL, and when a
 * later request for that URL fails, gets the kept body as a success instead.
 */
public abstract class AsyncHttpResponseHandler {

	private static final String LOG_TAG = "AsyncHttpResponseHandler";

	public static final String DEFAULT_CHARSET = "UTF-8";

	/** Buffers shared by every handler for reading bodies. */
	protected static final ByteArrayPool sPool = new ByteArrayPool(64 * 1024);
	protected ByteArrayPool mPool = sPool;

	/** Bodies of successful cached requests, by URL. */
	private static final Map<String, byte[]> sCache = new HashMap<String, byte[]>();

	private final Handler mHandler;
	private String mResponseCharset = DEFAULT_CHARSET;
	private String mRequestURI;

	public AsyncHttpResponseHandler() {
		mHandler = new Handler(Looper.getMainLooper());
	}

	public void setCharset(String charset) {
		mResponseCharset = charset;
	}

	public String getCharset() {
		return mResponseCharset == null ? DEFAULT_CHARSET : mResponseCharset;
	}

	/** The URL of the request this handler serves; set by AsyncHttpClient. */
	public void setRequestURI(String uri) {
		mRequestURI = uri;
	}

	public String getRequestURI() {
		return mRequestURI;
	}

	/** Whether the last good response for the URL may stand in when the request fails. */
	public boolean isCache() {
		return false;
	}

	// ---------------------------------------------------------------- callbacks (main thread)

	public void onStart() {
	}

	public void onFinish() {
	}

	/** Bytes of the body read so far, and its length (-1 when the server sent none). */
	public void onProgress(int bytesWritten, int totalSize) {
	}

	/** The request was interrupted, e.g. cancelled through its RequestHandle. */
	public void onInterrupt() {
	}

	public void onSuccess(String content) {
	}

	public void onSuccess(int statusCode, String content) {
		onSuccess(content);
	}

	public void onSuccess(int statusCode, Header[] headers, String content) {
		onSuccess(statusCode, content);
	}

	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		onSuccess(statusCode, headers, getResponseString(responseBody, getCharset()));
	}

	public void onFailure(Throwable error) {
	}

	public void onFailure(int statusCode, Throwable error) {
		onFailure(error);
	}

	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		onFailure(statusCode, error);
	}

	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		onFailure(statusCode, headers, error, getResponseString(responseBody, getCharset()));
	}

	// ---------------------------------------------------------------- sending (request thread)

	private void post(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mHandler.post(r);
		}
	}

	protected void sendStartMessage() {
		post(new Runnable() {
			@Override
			public void run() {
				onStart();
			}
		});
	}

	protected void sendFinishMessage() {
		post(new Runnable() {
			@Override
			public void run() {
				onFinish();
			}
		});
	}

	protected void sendProgressMessage(final int bytesWritten, final int totalSize) {
		post(new Runnable() {
			@Override
			public void run() {
				onProgress(bytesWritten, totalSize);
			}
		});
	}

	protected void sendInterruptMessage() {
		post(new Runnable() {
			@Override
			public void run() {
				onInterrupt();
			}
		});
	}

	protected void sendSuccessMessage(final int statusCode, final Header[] headers, final byte[] responseBody) {
		if (isCache() && mRequestURI != null && responseBody != null) {
			synchronized (sCache) {
				sCache.put(mRequestURI, responseBody);
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				onSuccess(statusCode, headers, responseBody);
			}
		});
	}

	protected void sendFailureMessage(final int statusCode, final Header[] headers, final byte[] responseBody,
			final Throwable error) {
		if (isCache() && mRequestURI != null) {
			byte[] cached;
			synchronized (sCache) {
				cached = sCache.get(mRequestURI);
			}
			if (cached != null) {
				LogUtil.i(LOG_TAG, "request failed, using cached response of " + mRequestURI);
				final byte[] body = cached;
				post(new Runnable() {
					@Override
					public void run() {
						onSuccess(200, headers, body);
					}
				});
				return;
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				onFailure(statusCode, headers, responseBody, error);
			}
		});
	}

	/**
	 * Reads the response and reports it: a status of 300 or more is a failure carrying an
	 * HttpResponseException, anything else a success.
	 */
	protected void sendResponseMessage(Context context, HttpUriRequest request, HttpResponse response) {
		StatusLine status = response.getStatusLine();
		byte[] responseBody = null;
		try {
			responseBody = getResponseData(response.getEntity());
		} catch (InterruptedException e) {
			sendInterruptMessage();
			return;
		} catch (IOException e) {
			sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), null, e);
			return;
		}
		if (Thread.currentThread().isInterrupted()) {
			sendInterruptMessage();
			return;
		}
		if (status.getStatusCode() >= 300) {
			sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), responseBody,
					new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
		} else {
			sendSuccessMessage(status.getStatusCode(), response.getAllHeaders(), responseBody);
		}
	}

	/**
	 * The whole body, read through pooled buffers with progress reported as it comes; null for no
	 * entity.
	 */
	protected byte[] getResponseData(HttpEntity entity) throws IOException, InterruptedException {
		if (entity == null) {
			return null;
		}
		InputStream instream = entity.getContent();
		if (instream == null) {
			return null;
		}
		long contentLength = entity.getContentLength();
		PoolingByteArrayOutputStream bytes = new PoolingByteArrayOutputStream(mPool, (int) contentLength);
		byte[] tmp = mPool.getBuf(4096);
		try {
			int count = 0, len;
			while ((len = instream.read(tmp)) != -1) {
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException();
				}
				count += len;
				bytes.write(tmp, 0, len);
				sendProgressMessage(count, (int) contentLength);
			}
			return bytes.toByteArray();
		} finally {
			mPool.returnBuf(tmp);
			instream.close();
			bytes.close();
		}
	}

	public static String getResponseString(byte[] bytes, String charset) {
		if (bytes == null) {
			return null;
		}
		try {
			return new String(bytes, charset);
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}
}
