/*
 * Models the shortcut tiles on the screen-locker tool bar: an app launcher (type 4) or an "add
 * more" tile (type 6), saved in SlPrefs as one JSON array string. writeJson stores each tile's
 * type and component names. readJson rebuilds the tiles and looks up each app's label and activity
 * icon from PackageManager. When nothing is saved, readJson builds defaults: dialer, SMS app, this
 * app's main activity, then the add-more tile.
 */
package com.ixdetro.picasso.model.bean.screenlocker;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.ixdetro.picasso.shortcut.AppItem;
import com.ixdetro.picasso.view.screenlocker.SlPrefs;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlToolAppBean extends SlToolBean {
	
	public String packageName;
	public String activityName;
	public Drawable iconDrawable;
	
	public SlToolAppBean() {
		super();
	}
	
	/**
	 * Used for tiles that only need a type and a drawable resource, such as the add-more tile.
	 */
	public SlToolAppBean(int type, int iconResId) {
		this.type = type;
		this.iconResId = iconResId;
	}

	/**
	 * Replaces the whole saved list with these tiles in list order. The name is not written, and
	 * readJson never reads iconResId or iconDrawable back; it recomputes icons.
	 */
	public static void writeJson(Context c, List<SlToolAppBean> sltls) throws JSONException {
		JSONArray arr = new JSONArray();
		for (int i = 0; i < sltls.size(); i++) {
			SlToolAppBean item = sltls.get(i);
			JSONObject o = new JSONObject();
			o.put("type", item.getType());
			o.put("packageName", item.getPackageName());
			o.put("activityName", item.getActivityName());
			o.put("iconResId", item.getIconResId());
			o.put("iconDrawable", item.getIconDrawable());
			
			arr.put(o);
		}
		LogUtil.e(c, "writeJson", "-----> " + arr.toString());
		SlPrefs.setToolApp(c, arr.toString());
	}
	
	/**
	 * If the package or activity is not found, the exception is only printed: the bean still
	 * exists, with name and icon left unset, or with only the icon unset if the activity lookup
	 * failed.
	 */
	public SlToolAppBean(Context c, int type, String pkgName, String actName) {
		this.type = type;
		this.packageName = pkgName;
		this.activityName = actName;
		PackageManager pm = c.getPackageManager();
		PackageInfo pInfo;
		try {
			pInfo = pm.getPackageInfo(pkgName, 8192);
			this.name = pInfo.applicationInfo.loadLabel(pm).toString();
			
			ComponentName cn = new ComponentName(pkgName, actName);
			this.iconDrawable = pm.getActivityIcon(cn);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public static List<SlToolAppBean> readJson(Context c) throws JSONException {
		List<SlToolAppBean> sltls = new ArrayList<SlToolAppBean>();
		String jArrStr = SlPrefs.getToolApp(c);
		// A null string means nothing has been saved yet, so the default tiles are built instead.
		if (jArrStr != null) {
			JSONArray jArr = new JSONArray(jArrStr);
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject o = jArr.getJSONObject(i);
				String pkgName = o.optString("packageName");
				String actNmae = o.optString("activityName");
				int pType = o.optInt("type");
				// Saved entries with any type other than 6 or 4 are dropped.
				if (pType == 6) {
					sltls.add(new SlToolAppBean(pType, R.drawable.sl_tool_add_more));
				} else if (pType == 4) {
					// A saved launcher activity of this app is swapped for the main activity name
					// before the component is looked up.
					if (actNmae.equals(c.getPackageName() + ".lock.SlHomeLauncher")) {
						actNmae = "com.ixdetro.picasso.view.MainActivity";
					}
					sltls.add(new SlToolAppBean(c, pType, pkgName, actNmae));
				}
			}
		} else {
			if (sltls.isEmpty()) {
				SlToolAppBean slADA = new SlToolAppBean();
				slADA.setType(6);
				slADA.setIconResId(R.drawable.sl_tool_add_more);
				
				// Each default sits in its own try block, so a missing dialer or SMS app does not
				// stop the others. The add-more tile shares a block with the app entry and is
				// skipped if that entry fails. The defaults are returned without being saved.
				try {
					AppItem defaultDial = CtxUtil.getDefaultDial(c);
					sltls.add(new SlToolAppBean(c, 4, defaultDial.getPkgName(), defaultDial.getActivityName()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					AppItem defaultSms = CtxUtil.getDefaultSms(c);
					sltls.add(new SlToolAppBean(c, 4, defaultSms.getPkgName(), defaultSms.getActivityName()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					sltls.add(new SlToolAppBean(c, 4, c.getPackageName(), "com.ixdetro.picasso.view.MainActivity"));
					sltls.add(slADA);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return sltls;
	}
	
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getActivityName() {
		return activityName;
	}
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	public Drawable getIconDrawable() {
		return iconDrawable;
	}
	
	public void setIconDrawable(Drawable iconDrawable) {
		this.iconDrawable = iconDrawable;
	}

}
