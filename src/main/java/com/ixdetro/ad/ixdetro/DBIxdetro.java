package com.ixdetro.ad.ixdetro;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.AdvSDK.util.CtxUtil;
import com.ixdetro.ad.bean.ixdetro.AdBean;
import com.ixdetro.ad.bean.ixdetro.AdRespBean;
import com.ixdetro.ad.bean.ixdetro.sub.PosBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * In-memory store of the own server's ads and of the position config. A position's rule lists the
 * list slots (counted from 1) that take an ad; an ad can fill a slot of every position it has a
 * material for. Among those, the ad shown least often (then clicked least) in this process comes
 * first, and an apk ad whose app is installed is skipped.
 */
public class DBIxdetro {

	private static List<AdBean> sAds = new ArrayList<AdBean>();
	private static HashMap<String, PosBean> sPosMap = new HashMap<String, PosBean>();
	/**
	 * True once a config from the server is in place; a cached one read later does not replace it.
	 */
	private static boolean sFresh = false;
	/**
	 * Shows and clicks per position and ad id ("pos|id").
	 */
	private static HashMap<String, Integer> sShows = new HashMap<String, Integer>();
	private static HashMap<String, Integer> sClicks = new HashMap<String, Integer>();

	public static synchronized void resetDBIxdetro(AdRespBean data) {
		AdRespBean.ResBean res = data.getRes();
		sAds = res.getAd() == null ? new ArrayList<AdBean>() : new ArrayList<AdBean>(res.getAd());
		sPosMap = res.getPos() == null ? new HashMap<String, PosBean>() : new HashMap<String, PosBean>(res.getPos());
		sFresh = true;
	}

	public static synchronized HashMap<String, PosBean> getPosMapConfig() {
		return sPosMap;
	}

	/**
	 * Sets the position config read from the disk cache. Ignored when null or when the server's
	 * answer already arrived.
	 */
	public static synchronized void setPosMapConfig(HashMap<String, PosBean> configMap) {
		if (configMap != null && !sFresh) {
			sPosMap = configMap;
		}
	}

	public static synchronized PosBean getPosBean(String adPos) {
		return sPosMap.get(adPos);
	}

	/**
	 * The ad for slot index of adPos, or null when the position has no ad in that slot or no ad
	 * fits.
	 */
	public static synchronized AdBean getAd(Context context, String adPos, int index) {
		PosBean posBean = sPosMap.get(adPos);
		if (posBean == null || posBean.getRule() == null || !posBean.hasAd(index)) {
			return null;
		}
		List<AdBean> candidates = candidates(context, adPos);
		if (candidates.isEmpty()) {
			return null;
		}
		return place(candidates.get(0), adPos, index, slotOf(posBean, index));
	}

	/**
	 * The ads for the slots of adPos after start up to and including end, in slot order. The
	 * candidates are handed out in turn, so neighbouring slots get different ads when there are
	 * enough.
	 */
	public static synchronized List<AdBean> getAds(Context context, String adPos, int start, int end) {
		List<AdBean> result = new ArrayList<AdBean>();
		PosBean posBean = sPosMap.get(adPos);
		if (posBean == null || posBean.getRule() == null) {
			return result;
		}
		List<AdBean> candidates = candidates(context, adPos);
		if (candidates.isEmpty()) {
			return result;
		}
		int[] rule = posBean.getRule().clone();
		Arrays.sort(rule);
		int n = 0;
		for (int slot = 0; slot < rule.length; slot++) {
			if (rule[slot] > start && rule[slot] <= end) {
				result.add(place(candidates.get(n % candidates.size()), adPos, rule[slot], slot));
				n++;
			}
		}
		return result;
	}

	public static synchronized void showAd(String adPos, String id) {
		increase(sShows, adPos + "|" + id);
	}

	public static synchronized void click(String adPos, String id) {
		increase(sClicks, adPos + "|" + id);
	}

	private static void increase(HashMap<String, Integer> counts, String key) {
		Integer count = counts.get(key);
		counts.put(key, count == null ? 1 : count + 1);
	}

	private static int count(HashMap<String, Integer> counts, String key) {
		Integer count = counts.get(key);
		return count == null ? 0 : count;
	}

	/**
	 * Ads with a material for adPos whose app is not installed, least shown first; the sort is
	 * stable, so equal ones keep the server's order.
	 */
	private static List<AdBean> candidates(Context context, final String adPos) {
		List<AdBean> candidates = new ArrayList<AdBean>();
		for (AdBean ad : sAds) {
			if (ad.getMaterial() == null || ad.getMaterial().get(adPos) == null) {
				continue;
			}
			if (ad.isApk() && !TextUtils.isEmpty(ad.getPkg()) && CtxUtil.checkApkExist(context, ad.getPkg())) {
				continue;
			}
			candidates.add(ad);
		}
		Collections.sort(candidates, new Comparator<AdBean>() {
			@Override
			public int compare(AdBean a, AdBean b) {
				String keyA = adPos + "|" + a.getId();
				String keyB = adPos + "|" + b.getId();
				int diff = count(sShows, keyA) - count(sShows, keyB);
				if (diff == 0) {
					diff = count(sClicks, keyA) - count(sClicks, keyB);
				}
				return diff;
			}
		});
		return candidates;
	}

	private static int slotOf(PosBean posBean, int index) {
		int[] rule = posBean.getRule().clone();
		Arrays.sort(rule);
		return Arrays.binarySearch(rule, index);
	}

	private static AdBean place(AdBean ad, String adPos, int index, int slot) {
		AdBean placed = ad.clone();
		placed.setAdPos(adPos);
		placed.setIndex(index);
		placed.setPosition(slot);
		placed.setMaterialBean(ad.getMaterial().get(adPos));
		return placed;
	}
}
