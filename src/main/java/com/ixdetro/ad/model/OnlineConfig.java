/*
 * Turns a configuration JSON object into app keys and, for each of eight ad placements, an ordered
 * list of source names plus a name-to-posid map. parseJson reads the "appkey" object first, then
 * passes each placement array under "pos" to parsePos, which fills the matching list and map
 * together. The getters expose those live collections.
 */
package com.ixdetro.ad.model;

import com.ixdetro.ad.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineConfig extends BaseAd{
	private static final long serialVersionUID = 1160796509515208703L;
	private static final String tag = OnlineConfig.class.getSimpleName();
	protected String appKeyGDT;
	protected String appKeyIxdetro;
	protected String appKeyAnzhi;

	/**
	 * Per-placement maps from source name to posid, filled in step with the matching sort list
	 * below.
	 */
	protected HashMap<String, String> posidMapSplash = new HashMap<String, String>();
	protected HashMap<String, String> posidMapAppwall = new HashMap<String, String>();
	protected HashMap<String, String> posidMapList = new HashMap<String, String>();
	protected HashMap<String, String> posidMapDetail = new HashMap<String, String>();
	protected HashMap<String, String> posidMapHomeRect = new HashMap<String, String>();
	protected HashMap<String, String> posidMapAppStart = new HashMap<String, String>();
	protected HashMap<String, String> posidMapFloat = new HashMap<String, String>();
	protected HashMap<String, String> posidMapListVertical = new HashMap<String, String>();
	
	/**
	 * Source names in the order the JSON array lists them; parsing again appends to them rather
	 * than replacing them.
	 */
	protected ArrayList<String> sortSplash = new ArrayList<String>();
	protected ArrayList<String> sortAppwall = new ArrayList<String>();
	protected ArrayList<String> sortList = new ArrayList<String>();
	protected ArrayList<String> sortDetail = new ArrayList<String>();
	protected ArrayList<String> sortAppStart = new ArrayList<String>();
	protected ArrayList<String> sortFloat = new ArrayList<String>();
	protected ArrayList<String> sortHomeRect = new ArrayList<String>();
	protected ArrayList<String> sortListVertical = new ArrayList<String>();
	
	@Override
	public void parseJson(JSONObject jsonobj) throws Exception{
		JSONObject appKey = jsonobj.optJSONObject("appkey");
		appKeyGDT = appKey.optString("gdt");
		appKeyIxdetro = appKey.optString("ixdetro");
		appKeyAnzhi = appKey.optString("anzhi");
		
		JSONObject posID = jsonobj.optJSONObject("pos");
		parsePos(posID, "splash", sortSplash, posidMapSplash);
		parsePos(posID, "appwall", sortAppwall, posidMapAppwall);
		parsePos(posID, "list_raw", sortList, posidMapList);
		parsePos(posID, "detail_raw", sortDetail, posidMapDetail);
		parsePos(posID, "home_rect", sortHomeRect, posidMapHomeRect);
		parsePos(posID, "appstart", sortAppStart, posidMapAppStart);
		parsePos(posID, "floatwindow", sortFloat, posidMapFloat);
		parsePos(posID, "list_raw_vertical", sortListVertical, posidMapListVertical);
	}
	
	/**
	 * Example: pos.splash = [{"name":"a","posid":"1"},{"name":"b","posid":"2"}] gives sortList [a,
	 * b] and posidmap {a=1, b=2}. An absent array leaves both untouched and non-object elements
	 * are skipped. A missing name or posid is stored as "". A repeated name appears twice in the
	 * list, while the map keeps the later posid.
	 */
	private void parsePos(JSONObject posID, String pos, ArrayList<String> sortList, HashMap<String, String> posidmap){
		JSONArray sortSplashJA = posID.optJSONArray(pos);
		if(sortSplashJA != null){
			for(int i = 0; i < sortSplashJA.length(); i++){
				JSONObject temp = sortSplashJA.optJSONObject(i);
				if(temp != null){
					LogUtil.i(tag, "sort name ==== " + temp.optString("name"));
					LogUtil.i(tag, "sort posid ==== " + temp.optString("posid"));
					sortList.add(temp.optString("name"));
					posidmap.put(temp.optString("name"), temp.optString("posid"));
				}
			}
		}
	}
	
	public String getAppKeyGDT() {
		return appKeyGDT;
	}

	public String getAppKeyIxdetro() {
		return appKeyIxdetro;
	}

	public String getAppKeyAnzhi() {
		return appKeyAnzhi;
	}

	/**
	 * Returns the field itself, so changes a caller makes show up in this config.
	 */
	public ArrayList<String> getSortSplash() {
		return sortSplash;
	}

	public ArrayList<String> getSortAppwall() {
		return sortAppwall;
	}

	public ArrayList<String> getSortList() {
		return sortList;
	}

	public ArrayList<String> getSortDetail() {
		return sortDetail;
	}
	

	public ArrayList<String> getSortAppStart() {
		return sortAppStart;
	}

	public ArrayList<String> getSortFloat() {
		return sortFloat;
	}


	public ArrayList<String> getSortHomeRect() {
		return sortHomeRect;
	}
	
	public ArrayList<String> getSortListVertical() {
		return sortListVertical;
	}

	public HashMap<String, String> getPosidMapSplash() {
		return posidMapSplash;
	}

	public HashMap<String, String> getPosidMapAppwall() {
		return posidMapAppwall;
	}

	public HashMap<String, String> getPosidMapList() {
		return posidMapList;
	}

	public HashMap<String, String> getPosidMapDetail() {
		return posidMapDetail;
	}
	
	public HashMap<String, String> getPosidMapHomeRect() {
		return posidMapHomeRect;
	}

	public HashMap<String, String> getPosidMapAppStart() {
		return posidMapAppStart;
	}

	public HashMap<String, String> getPosidMapFloat() {
		return posidMapFloat;
	}
	
	public HashMap<String, String> getPosidMapListVertical() {
		return posidMapListVertical;
	}

	
}
