package com.ixdetro.analysis;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * Device fields, network access and the preferences store of the analytics collectors.
 */
public class AnalysisUtil {
	private static final String tag = AnalysisUtil.class.getSimpleName();
	private static final String PREF_NAME = "ixdetro_analysis";
	private static final int TIMEOUT_MS = 15000;

	public static boolean hasNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Posts the params form-encoded and returns the answer body, or null when the request fails or
	 * the status is not 2xx. Blocks, so it must run off the main thread.
	 */
	public static String requestPostData(Context ctx, String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
			byte[] data = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				LogUtil.i(tag, "post " + url + " status = " + code);
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			FileUtil.copy(is, bos);
			is.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static String getDid(Context ctx) {
		return DeviceUtil.getUniqueID(ctx);
	}

	public static String getChannel(Context ctx) {
		return CtxUtil.getUmengChannel(ctx);
	}

	public static String getVersionName(Context ctx) {
		return CtxUtil.getVersionName(ctx);
	}

	public static String getNet(Context ctx) {
		return NetUtil.getNetworkType(ctx);
	}

	/**
	 * The device's own IPv4 address on its active network, "" when it has none.
	 */
	public static String getIP(Context ctx) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static void putStringToPerf(Context ctx, String key, String value) {
		getPref(ctx).edit().putString(key, value).apply();
	}

	public static String getStringFromPerf(Context ctx, String key, String defValue) {
		return getPref(ctx).getString(key, defValue);
	}

	private static SharedPreferences getPref(Context ctx) {
		return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
