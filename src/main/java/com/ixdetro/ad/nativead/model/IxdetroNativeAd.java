/*
 * Holds one native ad parsed from JSON: its display text and images, a type string tested as apk,
 * web or display, and lists of tracking URLs. adShow and adClick mark the ad as shown or clicked
 * and send a GET to every tracking URL of that kind through HttpManager.
 */
package com.ixdetro.ad.nativead.model;

import android.content.Context;

import com.ixdetro.ad.http.HttpManager;
import com.ixdetro.ad.model.BaseAd;
import com.ixdetro.ad.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class IxdetroNativeAd extends BaseAd{
	private static final long serialVersionUID = -1519041775030179306L;
	private static final String tag = "IxdetroNativeAd";
	
	protected String id;
	protected String name;
	protected String desc;
	protected String imageLogo;
	protected String image;
	protected String btnName;
	protected String type;
	protected String target;
	protected String packageName;
	/**
	 * Null when the JSON array is absent or empty; adShow and adClick test for that before
	 * looping.
	 */
	protected String[] clickEvents;
	protected String[] showEvents;
	
	
	
	public boolean isClick = false;
	
	public boolean isShow = false;
	
	@Override
	public void parseJson(JSONObject jsonobj) throws Exception{
		// Each scalar field becomes "" when its key is missing, since optString falls back to an
		// empty string.
		super.parseJson(jsonobj);
		
		id = jsonobj.optString("id");
		name = jsonobj.optString("name");
		desc = jsonobj.optString("desc");
		imageLogo = jsonobj.optString("img_logo");
		image = jsonobj.optString("img_large");
		btnName = jsonobj.optString("btn_name");
		type = jsonobj.optString("type");
		target = jsonobj.optString("target");
		packageName = jsonobj.optString("package");
		
		JSONArray showEventJA = jsonobj.optJSONArray("show_event");
		// An empty array is treated like a missing one, so showEvents stays null rather than
		// becoming a zero-length array.
		if(showEventJA != null && showEventJA.length() != 0){
			showEvents = new String[showEventJA.length()];
			for(int i = 0; i < showEventJA.length(); i++){
				showEvents[i] =  showEventJA.optString(i);  
			}
		}
		
		JSONArray clickEventJA = jsonobj.optJSONArray("click_event");
		if(clickEventJA != null && clickEventJA.length() != 0){
			clickEvents = new String[clickEventJA.length()];
			for(int i = 0; i < clickEventJA.length(); i++){
				clickEvents[i] =  clickEventJA.optString(i);  
			}
		}	
	}
	
	public boolean isApk(){
		// The comparison ignores case. A missing type is "", so none of the three checks match it.
		return "apk".equalsIgnoreCase(type);
	}
	
	public boolean isWeb(){
		return "web".equalsIgnoreCase(type);
	}

	public boolean isDisplay(){
		return "display".equalsIgnoreCase(type);
	}
	
	@Override
	public void adShow(Context context){
		// The flag is set before the null check, so the ad counts as shown even when there are no
		// URLs to report.
		isShow = true;
		if(showEvents == null){
			LogUtil.i(tag, "show events is null");
			return;
		}
		for(String event : showEvents){
			// requestURL drops empty URLs; each other URL is queued on its own and its outcome is
			// only logged.
			HttpManager.requestURL(context, event);
		}
	}
	
	@Override
	public void adClick(Context context){
		// Set before the null check, so isClick turns true even when no click URLs exist.
		isClick = true;
		if(clickEvents == null){
			LogUtil.i(tag, "click events is null");
			return;
		}
		for(String event : clickEvents){
			HttpManager.requestURL(context, event);
		}
	}
	
	@Override
	public String toString() {
		return "id=" + id + "\r\n" +
				"name=" + name + "\r\n" +
				"desc=" + desc + "\r\n" +
				"imageLogo=" + imageLogo + "\r\n" +
				"image=" + image + "\r\n" +
				"btnName=" + btnName + "\r\n" +
				"type=" + type + "\r\n" +
				"target=" + target + "\r\n" +
				"clickEvents=" + clickEvents + "\r\n" +
						"showEvents=" + showEvents + "\r\n" +
								"packagename = " + packageName;		
	}
	
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getImageLogo() {
		return imageLogo;
	}

	public String getImage() {
		return image;
	}

	public String getBtnName() {
		return btnName;
	}

	public String getType() {
		return type;
	}

	public String getTarget() {
		return target;
	}

	public String getPackageName() {
		return packageName;
	}

}
