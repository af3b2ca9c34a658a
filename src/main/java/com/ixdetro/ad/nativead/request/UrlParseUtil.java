/*
 * Builds ad request URLs. createDefaultParams gathers device, app and network values into a map,
 * and parseURL URL-encodes that map as a query string and appends it to a base URL.
 * encodeParameters does the encoding as UTF-8.
 */
package com.ixdetro.ad.nativead.request;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.ad.AdConfig;
import com.ixdetro.ad.util.CtxUtil;
import com.ixdetro.ad.util.DeviceUtil;
import com.ixdetro.ad.util.LogUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UrlParseUtil {
	private static final String tag = "UrlParseUtil";

	/**
	 * Example: url "host/ads?x=1" with {posid=7} gives "host/ads?x=1&posid=7", while "host/ads"
	 * gives "host/ads?posid=7". Returns null for an empty url. A null or empty map still adds the
	 * separator, leaving a trailing "?" or "&". Parameter order follows HashMap iteration and is
	 * not fixed.
	 */
	public static String parseURL(String url, HashMap<String, String> param) {
		String paramsEncoding = "utf-8";
		String paramString = encodeParameters(param, paramsEncoding);
		StringBuilder encodedParams = new StringBuilder();
		if (paramString == null) {
			encodedParams.append("");
		} else {
			encodedParams.append(paramString);
		}

		if (TextUtils.isEmpty(url))
			return null;
		String newUrl = url;
		if (newUrl.contains("?")) {
			newUrl += "&";
		} else {
			newUrl += "?";
		}
		newUrl += encodedParams.toString();
		return newUrl;
	}

	public static HashMap<String, String> createDefaultParams(Context ctx) {
		HashMap<String, String> params = new HashMap<String, String>();
		// One try wraps all the puts, so an Exception or Error from any lookup stops the rest, and
		// the map comes back holding only the entries added before it.
		try {
			// May be null; encodeParameters then sends the ua key with an empty value.
			String ua = System.getProperty("http.agent");
			// 操作系统类型
			params.put("os", DeviceUtil.getOS());
			// 操作系统版本名称 示例：4.1.2
			params.put("osversion_name", DeviceUtil.getOSVersionName());
			// 操作系统版本号
			params.put("osversion_code", "" + DeviceUtil.getOSVersionCode());
			// app版本名称
			params.put("appversion", CtxUtil.getVersionName(ctx));
			// app版本号
			params.put("appversioncode", "" + CtxUtil.getVersionCode(ctx));
			// 安卓 android id
			params.put("androidid", DeviceUtil.getAndroidID(ctx));
			// 设备imei串号
			params.put("imei", DeviceUtil.getIMEI(ctx));
			// 设备 mac地址
			params.put("mac", DeviceUtil.getMACAddress(ctx));
			// APP包名
			params.put("apppackagename", ctx.getPackageName());
			// 设备imsi串号
			params.put("imsi", DeviceUtil.getIMSI(ctx));
			// Android UA
			params.put("ua", ua);
			// 设备网络类型
			params.put("network", DeviceUtil.getNetwork(ctx));
			// 屏幕宽度
			params.put("screenwidth", "" + DeviceUtil.getScreenWidth(ctx));
			// 屏幕高度
			params.put("screenheight", "" + DeviceUtil.getScreenHeight(ctx));
			// 设备制造商
			params.put("manufacturer", DeviceUtil.getManufacturer());
			// 设备商标
			params.put("brand", DeviceUtil.getBrand());
			// 设备型号
			params.put("model", DeviceUtil.getModel());
			// 客户端语言
			params.put("language", DeviceUtil.getCurrentLanguage());
			// wifissid
			params.put("wifissid", DeviceUtil.getWiFiSSID(ctx));
			params.put("channel", AdConfig.getChannel());
			
			// Fixed at 1 whatever the device.
			params.put("apiver", ""+1);
		} catch (Exception e) {
			e.printStackTrace();
		}catch( Error e){
			e.printStackTrace();
		}
		return params;
	}

	private static String encodeParameters(Map<String, String> params, String paramsEncoding) {
		StringBuilder encodedParams = new StringBuilder();
		if (params == null || params.isEmpty()) {
			return "";
		}

		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
				encodedParams.append('=');
				// Null or empty values are sent as a bare "key=".
				String value = entry.getValue();
				if (TextUtils.isEmpty(value))
					value = "";
				// URLEncoder form encoding turns spaces into '+', so a model value "A B" becomes
				// "model=A+B".
				encodedParams.append(URLEncoder.encode(value, paramsEncoding));
				encodedParams.append('&');
			}
			// Drops the '&' written after the last pair; the loop ran at least once because the
			// map is known to be non-empty here.
			encodedParams.delete(encodedParams.length() - 1, encodedParams.length());
			return encodedParams.toString();
		} catch (Exception uee) {
			LogUtil.e(tag, "Encoding not supported: " + paramsEncoding);
			if (uee != null) {
				uee.printStackTrace();
			}
		}
		return "";
	}

}
