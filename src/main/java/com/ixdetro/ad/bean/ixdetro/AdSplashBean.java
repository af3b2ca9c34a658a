/*
 * Holds one splash ad as plain fields and derives from them the ad's kind and whether it may show
 * now. isApk, isWeb and isDisplay match adtype case-insensitively, so "APK" counts as apk and a
 * null adtype matches none of them. getBeginTime and getEndTime turn the ontm and offtm strings
 * into ints. isValidAd checks the value from DeviceUtil.currentTimeYYYYMMDD against both of those
 * bounds.
 */
package com.ixdetro.ad.bean.ixdetro;

import android.text.TextUtils;

import com.ixdetro.AdvSDK.util.DeviceUtil;
import com.ixdetro.ad.bean.ixdetro.sub.TrackerBean;

import java.io.Serializable;

public class AdSplashBean implements Serializable {

	private static final long serialVersionUID = -5680946147876268374L;
	/**
	 * 当前开屏广告的ID
	 */
	private String id;
	/**
	 * 定投时间：开屏广告开始加载和展示的时间
	 */
	private String ontm;
	private TrackerBean tracker;
	/**
	 * 当广告类型为 display 时，返回当前广告的图片 URL
	 */
	private String img;
	/**
	 * 广告的类型：
		apk、
		web、
		display
	 */
	private String adtype;
	/**
	 * 投放结束时间，表示当前这个广告何时不再展示
	 */
	private String offtm;
	/**
	 * 当广告类型为 apk 时，返回当前广告的 apk 包名
	 */
	private String pkg;
	/**
	 * 自定义排序编号，可以用于控制广告请求列表中的广告排序
	 */
	private int rank;
	/**
	 * 广告目标地址：
		广告类型为 apk 时，是 apk 的下载地址
		广告类型为 display 时，是点击广告时应该跳转的 URL
		广告类型为 web 时，是需要 WebView 打开的网页 URL
	 */
	private String target;
	/**
	 * 当广告类型为 apk 时，返回当前广告的应用名称
	 */
	private String appname;
	/**
	 * 当广告类型为 apk 时，返回当前广告的应用描述
	 */
	private String desc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOntm() {
		return ontm;
	}

	public void setOntm(String ontm) {
		this.ontm = ontm;
	}

	public TrackerBean getTracker() {
		return tracker;
	}

	public void setTracker(TrackerBean tracker) {
		this.tracker = tracker;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getAdtype() {
		return adtype;
	}

	public void setAdtype(String adtype) {
		this.adtype = adtype;
	}

	public String getOfftm() {
		return offtm;
	}

	public void setOfftm(String offtm) {
		this.offtm = offtm;
	}

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean isApk() {
		return getAdtype() != null && getAdtype().equalsIgnoreCase("apk");
	}

	// 网页广告
	public boolean isWeb() {
		return getAdtype() != null && getAdtype().equalsIgnoreCase("web");
	}

	// 图片广告
	public boolean isDisplay() {
		return getAdtype() != null && getAdtype().equalsIgnoreCase("display");
	}

	/**
	 * Returns 0 when ontm is null, empty or holds any non-digit such as a minus sign. A digit
	 * string too long for an int makes parseInt throw NumberFormatException.
	 */
	public int getBeginTime() {
		if (!TextUtils.isEmpty(getOntm()) && TextUtils.isDigitsOnly(getOntm()))
			return Integer.parseInt(getOntm());
		return 0;
	}

	/**
	 * Parses offtm the same way as getBeginTime. A missing or non-numeric offtm yields 0, which
	 * makes isValidAd false for any positive current value.
	 */
	public int getEndTime() {
		if (!TextUtils.isEmpty(getOfftm()) && TextUtils.isDigitsOnly(getOfftm()))
			return Integer.parseInt(getOfftm());
		return 0;
	}

	/**
	 * Both bounds are inclusive: with ontm "100" and offtm "200", a current value of 100, 150 or
	 * 200 is valid and 201 is not.
	 */
	public boolean isValidAd() {
		int curr = DeviceUtil.currentTimeYYYYMMDD();
		return curr >= getBeginTime() && curr <= getEndTime();
	}
}
