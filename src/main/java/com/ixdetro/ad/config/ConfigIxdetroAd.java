/*
 * Builds the endpoint URLs of the ad service and the shared query parameters that every request
 * class sends. Each URL joins the host from Const.URL.host, the /v3 prefix and one path, and is
 * computed once when the class loads. requestParams gathers app, device, screen, network and SIM
 * values from the given Context into a fresh map, which callers may add to before building a URL.
 */
package com.ixdetro.ad.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ixdetro.AdvSDK.util.CtxUtil;
import com.ixdetro.AdvSDK.util.DeviceUtil;
import com.ixdetro.AdvSDK.util.GeneralUtil;
import com.ixdetro.picasso.Const;

import java.util.HashMap;

public class ConfigIxdetroAd {
	private final static String HOST = Const.URL.host("http://service.ad.example");
	private final static String API_VERSION = "/v3";
	private final static String AD_LIST = "/ad/list";
	private final static String AD_BUNDLE = "/ad/bundle";
	private final static String AD_APPDETAIL = "/ad/appdetail";
	private final static String AD_SPLASH = "/ad/splash";
	public static final String AD_REQUEST_URL = HOST + API_VERSION + AD_LIST;
	public static final String AD_BUNDLE_URL = HOST + API_VERSION + AD_BUNDLE;
	public static final String AD_APPDETAIL_URL = HOST + API_VERSION + AD_APPDETAIL;
	public static final String AD_SPLASH_URL = HOST + API_VERSION + AD_SPLASH;

	public static final String TYPE_APK = "apk";
	public static final String TYPE_WEB = "web";
	public static final String TYPE_DISPLAY = "display";

	public static final String BUNDLE_TYPE_DEFAULT = "default";
	public static final String BUNDLE_TYPE_SPECIAL = "special";
	public static final int BUNDLE_POSITION_GUIDE = 1;
	public static final int BUNDLE_POSITION_SPLASH = 2;
	public static final int BUNDLE_POSITION_APP = 3;

	/**
	 * Returns an empty map when context is null. Any Exception or Error thrown by a lookup is
	 * printed and swallowed, so the map keeps only the keys put before the failure.
	 */
	public static HashMap<String, String> requestParams(Context context,
			String platFormId, String ch) {
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			if (context != null) {

				params.put("app", platFormId);// 应用平台
				params.put("ver", "" + CtxUtil.getAppVersionCode(context));// app版本
				params.put("ch", ch);// 推广渠道
				params.put("did", DeviceUtil.getUniqueID(context));// 设备号
				params.put("appPackageName", context.getPackageName());// app包名

				// Height comes first, then width, joined by an asterisk: a height of 1920 and a
				// width of 1080 give "1920*1080".
				params.put("resolution", DeviceUtil.getRealDisplayH(context)
						+ "*" + DeviceUtil.getDisplayW(context));// 屏幕分辨率
				params.put("osName", "Android");// 平台
				params.put("device_brand", Build.BRAND);
				params.put("osVer", Build.VERSION.SDK);// 系统版本号
				params.put("ct",
						"" + DeviceUtil.getNetworkTypeYD(context));// 网络类型
			  // dct is sent only when getNetworkTypeYD returns 3, and the network type is queried
			  // again here rather than reused from ct.
			  if (DeviceUtil.getNetworkTypeYD(context) == 3) {
				  	params.put("dct", "" + DeviceUtil.getMobleNetworkType(context));// 移动网络类型
				}
				params.put("dn", DeviceUtil.getDeviceModel());// 设备型号
				params.put("z", GeneralUtil.getTimeZone());// 时区
				params.put("o", "p"); // 屏幕方向
				params.put("sc_a", "" + DeviceUtil.getDisplayDensity(context));// 密度

				// SIM and cell values are optional: an empty string, or -1 for lac and cid, leaves
				// the key out. Each getter runs twice, once for the check and once for the value.
				if (!TextUtils.isEmpty(DeviceUtil.getMCC(context)))
					params.put("mcc", DeviceUtil.getMCC(context));// 移动国家代码
				if (!TextUtils.isEmpty(DeviceUtil.getMNC(context)))
					params.put("mnc", DeviceUtil.getMNC(context));// 移动网络代码
				if (!TextUtils.isEmpty(DeviceUtil.getSimCountryIso(context)))
					params.put("iso", DeviceUtil.getSimCountryIso(context));// 移动用户所在国家
				if (!TextUtils.isEmpty(DeviceUtil.getSimOperatorName(context)))
					params.put("cn", DeviceUtil.getSimOperatorName(context));// 移动网络运营商名字
				if (DeviceUtil.getLac(context) != -1)
					params.put("lac", "" + DeviceUtil.getLac(context));// 基站位置区域码
				if (DeviceUtil.getCid(context) != -1)
					params.put("cid", "" + DeviceUtil.getCid(context));// 基站ID
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return params;
	}

}
