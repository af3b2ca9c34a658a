package com.ixdetro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.ixdetro.picasso.IxdetroApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Network state and blocking HTTP helpers; the request and download methods must run off the
 * main thread. They return null on any failure.
 */
public class NetUtil {
	private static final String TAG = "NetUtil";

	private static final int CONNECT_TIMEOUT = 15000;

	private static final int READ_TIMEOUT = 30000;

	/** The header that carries the login session, as the avatar upload sends it. */
	private static final String SESSION_HEADER = "X-Transmission-Session-Id";

	private static NetworkInfo getActiveInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * True while a network is connected or connecting.
	 */
	public static boolean hasConnection(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnectedOrConnecting();
	}

	/**
	 * True when a network is connected and can carry data.
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobileConnected(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * One of WIFI, CMWAP, CTWAP, UNIWAP, MOBILE, OTHR or DISABLED.
	 */
	public static String getNetworkType(Context context) {
		return com.ixdetro.AdvSDK.util.NetUtil.getNetworkType(context);
	}

	/**
	 * Opens a connection to the URL. On a WAP access point the request goes through the
	 * operator's proxy, which such access points require.
	 */
	public static URLConnection getHttpConnectionProxy(Context context, String url) throws IOException {
		String type = getNetworkType(context);
		URLConnection connection;
		if (com.ixdetro.AdvSDK.util.NetUtil.NETWORK_CMWAP.equals(type)
				|| com.ixdetro.AdvSDK.util.NetUtil.NETWORK_UNIWAP.equals(type)) {
			connection = new URL(url).openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80)));
		} else if (com.ixdetro.AdvSDK.util.NetUtil.NETWORK_CTWAP.equals(type)) {
			connection = new URL(url).openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.200", 80)));
		} else {
			connection = new URL(url).openConnection();
		}
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		return connection;
	}

	/**
	 * GETs the URL and returns the body as UTF-8 text; null when the request fails or the status
	 * is not 2xx.
	 */
	public static String requestData(Context context, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) getHttpConnectionProxy(context, url);
			conn.setRequestMethod("GET");
			return readText(conn);
		} catch (Exception e) {
			LogUtil.e(TAG, "requestData", url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static String requestPostData(Context context, String url, Map<String, String> params) {
		return requestPostData(context, url, params, false);
	}

	/**
	 * POSTs the parameters form-encoded and returns the body as UTF-8 text; null when the request
	 * fails or the status is not 2xx.
	 *
	 * @param withSession also send the logged-in user's session, for calls that act as the user
	 */
	public static String requestPostData(Context context, String url, Map<String, String> params, boolean withSession) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) getHttpConnectionProxy(context, url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (withSession) {
				String session = IxdetroApplication.getInstance(context).getSession();
				if (!TextUtils.isEmpty(session)) {
					conn.setRequestProperty(SESSION_HEADER, session);
				}
			}
			byte[] body = encodeParams(params).getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			try {
				os.write(body);
			} finally {
				os.close();
			}
			return readText(conn);
		} catch (Exception e) {
			LogUtil.e(TAG, "requestPostData", url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Downloads the URL into memory; null on failure.
	 */
	public static byte[] downloadFile(Context context, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) getHttpConnectionProxy(context, url);
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream is = conn.getInputStream();
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				FileUtil.copy(is, bos);
				return bos.toByteArray();
			} finally {
				is.close();
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "downloadFile", url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Downloads the URL to the path, writing to "path.temp" first; see the four-argument form.
	 */
	public static String downloadFileToPath(Context context, String url, String path) {
		return downloadFileToPath(context, url, path, path + ".temp");
	}

	/**
	 * Downloads the URL into tempPath and renames it to path once complete, so that path never
	 * holds a partial file. Returns path, or null on failure (the temp file is then removed).
	 */
	public static String downloadFileToPath(Context context, String url, String path, String tempPath) {
		HttpURLConnection conn = null;
		File temp = new File(tempPath);
		try {
			File parent = temp.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			conn = (HttpURLConnection) getHttpConnectionProxy(context, url);
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			long length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(temp);
			long written;
			try {
				written = FileUtil.copy(is, fos);
			} finally {
				is.close();
				fos.close();
			}
			if (length > 0 && written != length) {
				temp.delete();
				return null;
			}
			File dest = new File(path);
			File destParent = dest.getParentFile();
			if (destParent != null && !destParent.exists()) {
				destParent.mkdirs();
			}
			if (dest.exists()) {
				dest.delete();
			}
			if (!temp.renameTo(dest)) {
				temp.delete();
				return null;
			}
			return path;
		} catch (Exception e) {
			LogUtil.e(TAG, "downloadFileToPath", url + " " + e);
			temp.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String readText(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code / 100 != 2) {
			LogUtil.w(TAG, "readText", conn.getURL() + " status " + code);
			return null;
		}
		InputStream is = conn.getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			FileUtil.copy(is, bos);
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			is.close();
		}
	}

	private static String encodeParams(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			String value = entry.getValue() == null ? "" : entry.getValue();
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		return sb.toString();
	}
}
