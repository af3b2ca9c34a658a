package com.ixdetro.http;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

/**
 * Runs HTTP requests on a pool of threads and reports them to an AsyncHttpResponseHandler on the
 * main thread. Each request is driven by an AsyncHttpRequest, which retries failed connections
 * through the client's retry handler.
 *
 * The context passed with a request must be the calling Activity: once it is finishing, the
 * request's callbacks are dropped.
 */
public class AsyncHttpClient {

	private static final String TAG = AsyncHttpClient.class.getSimpleName();

	public enum HTTP_TYPE {
		GET, POST, PUT, DELETE
	}

	public static final String SESSION = "session";
	/** The header that carries the login session back to the server on every request. */
	public static final String SESSION_HEADER = "X-Transmission-Session-Id";

	private static final int DEFAULT_MAX_CONNECTIONS = 10;
	private static final int DEFAULT_TIMEOUT = 15 * 1000;
	private static final int DEFAULT_MAX_RETRIES = 2;
	private static final String USER_AGENT = "Picasso-Android";

	private final DefaultHttpClient mHttpClient;
	private final HttpContext mHttpContext;
	private final ExecutorService mThreadPool;

	public AsyncHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, DEFAULT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, DEFAULT_TIMEOUT);
		HttpConnectionParams.setTcpNoDelay(params, true);
		HttpProtocolParams.setUserAgent(params, USER_AGENT);
		HttpProtocolParams.setContentCharset(params, AsyncHttpResponseHandler.DEFAULT_CHARSET);

		PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
		manager.setMaxTotal(DEFAULT_MAX_CONNECTIONS);
		manager.setDefaultMaxPerRoute(DEFAULT_MAX_CONNECTIONS);

		mHttpClient = new DefaultHttpClient(manager, params);
		mHttpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(DEFAULT_MAX_RETRIES, true));
		mHttpContext = new SyncBasicHttpContext(new BasicHttpContext());
		mThreadPool = Executors.newCachedThreadPool();
	}

	public DefaultHttpClient getHttpClient() {
		return mHttpClient;
	}

	/**
	 * The session the server hands out at login: a "session" header, or the value of a cookie
	 * whose name contains "session". Null when the headers carry none.
	 */
	public static String getGetSession(Header[] headers) {
		if (headers == null) {
			return null;
		}
		for (Header header : headers) {
			if (SESSION.equalsIgnoreCase(header.getName())) {
				return header.getValue();
			}
		}
		for (Header header : headers) {
			if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
				for (HeaderElement element : header.getElements()) {
					if (element.getName() != null && element.getName().toLowerCase().contains(SESSION)) {
						return element.getValue();
					}
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- GET

	public RequestHandle get(Context context, String url, AsyncHttpResponseHandler responseHandler) {
		return get(context, url, null, responseHandler);
	}

	public RequestHandle get(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		return sendRequest(context, new HttpGet(getUrlWithQueryString(url, params)), responseHandler);
	}

	// ---------------------------------------------------------------- POST

	public RequestHandle post(Context context, String url, AsyncHttpResponseHandler responseHandler) {
		return post(context, url, null, responseHandler);
	}

	public RequestHandle post(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		return sendRequest(context, withEntity(new HttpPost(url), params), responseHandler);
	}

	// ---------------------------------------------------------------- PUT

	public RequestHandle put(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		return sendRequest(context, withEntity(new HttpPut(url), params), responseHandler);
	}

	// ---------------------------------------------------------------- DELETE

	/**
	 * A DELETE without a context. AsyncHttpRequest asks the calling Activity whether it is
	 * finishing before every callback, so without one the request stops on its thread; use
	 * delete(Context, ...) wherever a page is at hand.
	 */
	public RequestHandle delete(String url, AsyncHttpResponseHandler responseHandler) {
		return delete(null, url, null, responseHandler);
	}

	public RequestHandle delete(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		return sendRequest(context, new HttpDelete(getUrlWithQueryString(url, params)), responseHandler);
	}

	/** A request of the given method, with params placed as that method sends them. */
	public RequestHandle request(Context context, HTTP_TYPE type, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		if (type == HTTP_TYPE.POST) {
			return post(context, url, params, responseHandler);
		} else if (type == HTTP_TYPE.PUT) {
			return put(context, url, params, responseHandler);
		} else if (type == HTTP_TYPE.DELETE) {
			return delete(context, url, params, responseHandler);
		}
		return get(context, url, params, responseHandler);
	}

	// ---------------------------------------------------------------- internals

	private static HttpUriRequest withEntity(HttpEntityEnclosingRequestBase request, RequestParams params) {
		if (params != null) {
			request.setEntity(params.getEntity());
		}
		return request;
	}

	/** url with the params appended to its query string. */
	public static String getUrlWithQueryString(String url, RequestParams params) {
		if (params == null || url == null) {
			return url;
		}
		String query = params.getParamString();
		if (query.length() == 0) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + query;
	}

	protected RequestHandle sendRequest(Context context, HttpUriRequest request,
			AsyncHttpResponseHandler responseHandler) {
		LogUtil.i(TAG, request.getMethod() + " " + request.getURI());
		// The session stored at login (IxdetroApplication.setSession) goes back with the request.
		IxdetroApplication app = context != null && context.getApplicationContext() instanceof IxdetroApplication
				? (IxdetroApplication) context.getApplicationContext() : IxdetroApplication.getInstance();
		if (app != null && !TextUtils.isEmpty(app.getSession()) && !request.containsHeader(SESSION_HEADER)) {
			request.setHeader(SESSION_HEADER, app.getSession());
		}
		if (responseHandler != null) {
			responseHandler.setRequestURI(request.getURI().toString());
		}
		Future<?> future = mThreadPool.submit(new AsyncHttpRequest(context, mHttpClient, mHttpContext,
				request, responseHandler));
		return new RequestHandle(future);
	}
}
