/*
 * Holds one app-promotion ad built from a JSON object and tracks whether it has been shown today.
 * Showing sets an in-memory flag and stores a key in KVManager made from the ad id and the current
 * day. isShow checks the flag first and then that key, so on a new day the key differs and the ad
 * counts as unshown again.
 */
package com.ixdetro.picasso.model.bean.ad;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.ad.model.BaseAd;
import com.ixdetro.picasso.model.manager.KVManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class AdAnzhiBean extends BaseAd {

	/**
	 * 应用ID
	 */
	public String id;

	/**
	 * 应用名称
	 */
	public String name;

	/**
	 * 应用描述
	 */
	public String desc;

	/**
	 * 应用包名
	 */
	public String pkgName;

	/**
	 * 版本名称
	 */
	public String versionName;

	/**
	 * 版本code
	 */
	public String versionCode;

	/**
	 * 下载地址
	 */
	public String targetURL;

	/**
	 * LOGO地址
	 */
	public String logoURL;

	/**
	 * 是否已展示
	 */
	public boolean isShow;

	public AdAnzhiBean(JSONObject jsonObject) {
		// optString gives empty strings for absent keys. The JSON names differ from the fields:
		// "introduce" fills desc, "replaceurl" fills targetURL and "iconurl" fills logoURL.
		this.id = jsonObject.optString("id");
		this.name = jsonObject.optString("name");
		this.desc = jsonObject.optString("introduce");
		this.pkgName = jsonObject.optString("pkg");
		this.targetURL = jsonObject.optString("replaceurl");
		this.logoURL = jsonObject.optString("iconurl");
		this.versionName = jsonObject.optString("version");
		this.versionCode = jsonObject.optString("version_code");
	}

	/**
	 * 获取versionCode
	 *
	 * @return
	 */
	public int getVersionCode() {
		// An empty or non-numeric code falls back to 0. For example, "12" gives 12 and "1.2" gives
		// 0.
		if (!TextUtils.isEmpty(this.versionCode)
				&& TextUtils.isDigitsOnly(this.versionCode)) {
			return Integer.parseInt(versionCode);
		} else {
			return 0;
		}
	}

	@Override
	public void adShow(Context context) {
		//每天展示一次的逻辑加此
		isShow = true;
		// Stores the day-scoped key so that isShow keeps returning true for the rest of the day.
		KVManager.put(shareCountKey(id), id);
	}

	@Override
	public void adClick(Context context) {
		//点击的逻辑加此
	}

	public boolean isShow(){
		if (isShow){
			return isShow;
		}
		return KVManager.containsKey(shareCountKey(id));
	}

	/**
	 *
	 * @param keyPrefix
	 * @return
	 */
	private static String shareCountKey(String keyPrefix) {
		String key = "";
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String format = dateFormat.format(new Date(System.currentTimeMillis()));
			// For id 42 the key is "42__" followed by the eight digits of today's date, so each
			// day produces a different key.
			key = keyPrefix + "__" + format;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return key;
	}

}
