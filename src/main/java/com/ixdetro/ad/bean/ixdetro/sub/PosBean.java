/*
 * Carries one ad position's settings as parsed fields, and hasAd answers whether a given int
 * appears in its rule array.
 */
package com.ixdetro.ad.bean.ixdetro.sub;

import com.ixdetro.AdvSDK.bean.ThirdConfigBean;

import java.io.Serializable;
import java.util.Map;

public class PosBean implements Serializable {
	private static final long serialVersionUID = 7768553109687064310L;
	private Map<String, ThirdConfigBean> third;
	private int[] rule;
	private int adsize;
	private String code;

	public int getAdsize() {
		return adsize;
	}

	public void setAdsize(int adsize) {
		this.adsize = adsize;
	}

	public int[] getRule() {
		return rule;
	}

	public void setRule(int[] rule) {
		this.rule = rule;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Map<String, ThirdConfigBean> getThird() {
		return third;
	}

	public void setThird(Map<String, ThirdConfigBean> third) {
		this.third = third;
	}

	/**
	 * Scans rule in order and returns at the first match, so duplicates change nothing. An empty
	 * array gives false, and a null rule throws NullPointerException in the loop.
	 */
	public boolean hasAd(int ad) {
		for (int j : getRule()) {
			if (j == ad)
				return true;
		}
		return false;
	}

}
