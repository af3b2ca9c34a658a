/*
 * Runs one HTTP request on a worker thread, retrying as the client's retry handler decides, and
 * reports start, response, failure and finish to the response handler. Every report is gated by
 * willSendRequest, so once the owning Activity is finishing the handler hears nothing more. A
 * failure that survives all retries reaches the handler as a failure message with status 0.
 */
package com.ixdetro.http;

import android.app.Activity;
import android.content.Context;

import com.ixdetro.util.LogUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

class AsyncHttpRequest implements Runnable {
	private final AbstractHttpClient client;
	private final HttpContext context;
	private final HttpUriRequest request;
	private final AsyncHttpResponseHandler responseHandler;
	/**
	 * Counts failed attempts across the retry loop and is passed to the retry handler.
	 */
	private int executionCount;
	private Context mainContext;
	private static final String TAG = AsyncHttpRequest.class.getSimpleName();

	public AsyncHttpRequest(Context maincontext, AbstractHttpClient client, HttpContext context,
	        HttpUriRequest request, AsyncHttpResponseHandler responseHandler) {
		this.mainContext = maincontext;
		this.client = client;
		this.context = context;
		this.request = request;
		this.responseHandler = responseHandler;
	}

	@Override
	public void run() {
		if (willSendRequest()) {
			responseHandler.sendStartMessage();
		}

		try {
			makeRequestWithRetries();
		} catch (IOException e) {
			if (willSendRequest()) {
				responseHandler.sendFailureMessage(0, null, null, e);
			}
		}

		if (willSendRequest()) {
			responseHandler.sendFinishMessage();
		}
	}

	/**
	 * The context must be an Activity; any other Context makes this cast, and so every call to
	 * willSendRequest, throw ClassCastException.
	 */
	private boolean isFinishing() {
		// the context is expected to be the calling Activity
		return ((Activity) mainContext).isFinishing();

	}

	/**
	 * 当页面结束的时候，不再返回页面数据
	 * Whether the request will be sent or not.
	 */
	private boolean willSendRequest() {
		if (isFinishing() || responseHandler == null) {
			LogUtil.i(TAG, "willSendRequest false");
			return false;
		}
		LogUtil.i(TAG, "willSendRequest true");
		return true;
	}

	private boolean makeRequest() throws IOException, InterruptedException {
		// If the thread was interrupted, nothing is sent and true is returned, so the caller
		// neither aborts nor retries.
		if (!Thread.currentThread().isInterrupted()) {
			if (request.getURI().getScheme() == null) {
				// subclass of IOException so processed in the caller
				throw new MalformedURLException("No valid URI scheme was provided");
			}
			long start = System.currentTimeMillis();
			HttpResponse response = client.execute(request, context);
			if (!Thread.currentThread().isInterrupted() && willSendRequest()) {
				responseHandler.sendResponseMessage(mainContext, request, response);
			}

			// Only status 200 counts as success; any other status, already delivered above, makes
			// the caller abort the request but does not retry it.
			if (response != null && response.getStatusLine().getStatusCode() == 200) {
				return true;
			} else {
				return false;
			}

		} else {
			return true;
		}
	}

	private void makeRequestWithRetries() throws IOException {
		boolean retry = true;
		IOException cause = null;
		HttpRequestRetryHandler retryHandler = client.getHttpRequestRetryHandler();
		while (retry) {
			try {
				try {
					if (!makeRequest()) {
						request.abort();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return;
			} catch (ConnectionPoolTimeoutException e) {
				cause = e;
				retry = retryHandler.retryRequest(cause, ++executionCount, context);
			} catch (UnknownHostException e) {
				cause = new IOException("UnknownHostException exception: " + e.getMessage());
				// A host lookup failure is retried only after an earlier attempt already failed;
				// for example a pool timeout sets the count to 1, so a following
				// UnknownHostException asks the handler with count 2, while one on the first
				// attempt ends at once.
				if (executionCount > 0) {
					retry = retryHandler.retryRequest(cause, ++executionCount, context);
				}
				else {
					retry = false;
				}

			} catch (NullPointerException e) {
				// HttpClient may throw an NPE while executing the request
				e.printStackTrace();
				cause = new IOException("NPE in HttpClient: " + e.getMessage());
				retry = retryHandler.retryRequest(cause, ++executionCount, context);
			} catch (IOException e) {
				cause = e;
				retry = retryHandler.retryRequest(cause, ++executionCount, context);
			}
		}
		request.abort();
		throw cause;
	}

}
