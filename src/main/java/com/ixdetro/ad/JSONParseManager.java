/*
 * Parses server JSON responses whose payload sits under a top-level "res" object. getItems reads
 * an array child of "res" and builds one instance of a BaseAd subclass per element, by reflection
 * followed by parseJson. getOnlineConfig parses the "res" object into an OnlineConfig, and
 * getResJSONObject returns it unparsed.
 */
package com.ixdetro.ad;

import com.ixdetro.ad.model.BaseAd;
import com.ixdetro.ad.model.OnlineConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParseManager<T extends BaseAd> {

	/**
	 * Ads are read from res.ads.
	 */
	public static <P extends BaseAd> List<P> getAdsItems(Class<P> cls , String resJsonString) {
		return getItems(cls, resJsonString, "ads");
	}
	
	/**
	 * Never returns null. A missing node or bad JSON gives an empty list, and an exception partway
	 * through the array returns the items built before it.
	 */
	public static <P extends BaseAd> List<P> getItems(Class<P> cls, String resJsonString, String node){
		List<P> items = new ArrayList<P>();
		try {
			JSONArray data = getJSONArray(resJsonString, "res", node);
			if(data != null){
				for (int j = 0; j < data.length(); j++) {
					// cls needs an accessible no-argument constructor; if newInstance fails, the
					// catch below handles it.
					BaseAd item = cls.newInstance();
					// optJSONObject gives null for an element that is not an object, and that null
					// is passed to parseJson.
					item.parseJson(data.optJSONObject(j));
					items.add((P) item);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	
	private static JSONArray getJSONArray(String resJsonString, String topNode, String childNode) throws Exception{
		JSONObject resJson = new JSONObject(resJsonString);
		JSONObject topNodeObject = resJson.optJSONObject(topNode);
		// A missing or non-object "res" gives null, and optJSONArray likewise gives null when the
		// child is missing or not an array.
		if(topNodeObject == null){
			return null;
		}
		JSONArray topNodeArray = null;
		topNodeArray = topNodeObject.optJSONArray(childNode);
		return topNodeArray;
	}
	


	/**
	 * Unlike getItems, invalid JSON throws to the caller, and a missing "res" returns null.
	 */
	public static JSONObject getResJSONObject(String resJsonString) throws Exception {
		JSONObject jsonRes = null;
		JSONObject resJson = new JSONObject(resJsonString);
		jsonRes = resJson.optJSONObject("res");
		return jsonRes;
	}

	public static OnlineConfig getOnlineConfig(String resJsonString) throws Exception {
		JSONObject resJson = new JSONObject(resJsonString);
		JSONObject jsonRes = resJson.optJSONObject("res");
		// A response without a "res" object gives null rather than an empty config.
		if(jsonRes == null){
			return null;
		}
		OnlineConfig config = new OnlineConfig();
		config.parseJson(jsonRes);
		return config;
	}
}
