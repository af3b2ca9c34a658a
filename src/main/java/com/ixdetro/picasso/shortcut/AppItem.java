package com.ixdetro.picasso.shortcut;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.ixdetro.picasso.view.screenlocker.SlPrefs;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shortcut of the lock screen: an app's launcher activity. An item without a package name is
 * a blank place in the shortcut grid. Two items are equal when they start the same activity.
 */
public class AppItem {
	private static final String TAG = "AppItem";

	private String pkgName;
	private String activityName;
	private String name;
	private int type;
	private Drawable icon;

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	/**
	 * The saved shortcuts in their order, blank places included; the dialer and the messaging
	 * app when none were saved yet.
	 */
	public static List<AppItem> readJson(Context context) {
		String json = SlPrefs.getShortcutApps(context);
		if (TextUtils.isEmpty(json)) {
			return CtxUtil.getDefaultAppItem(context);
		}
		List<AppItem> items = new ArrayList<AppItem>();
		try {
			JSONArray arr = new JSONArray(json);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
				AppItem item = new AppItem();
				item.setPkgName(o.optString("pkgName", null));
				item.setActivityName(o.optString("activityName", null));
				item.setName(o.optString("name", null));
				item.setType(o.optInt("type"));
				items.add(item);
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, "readJson", e.toString());
		}
		return items;
	}

	/**
	 * Saves the shortcuts in list order, replacing the saved ones. Icons are not saved; they are
	 * looked up again from the activity.
	 */
	public static void writeJson(Context context, List<AppItem> items) {
		JSONArray arr = new JSONArray();
		try {
			for (AppItem item : items) {
				JSONObject o = new JSONObject();
				o.put("pkgName", item.getPkgName());
				o.put("activityName", item.getActivityName());
				o.put("name", item.getName());
				o.put("type", item.getType());
				arr.put(o);
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, "writeJson", e.toString());
			return;
		}
		SlPrefs.setShortcutApps(context, arr.toString());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AppItem)) {
			return false;
		}
		AppItem other = (AppItem) o;
		return TextUtils.equals(pkgName, other.pkgName) && TextUtils.equals(activityName, other.activityName);
	}

	@Override
	public int hashCode() {
		return (pkgName == null ? 0 : pkgName.hashCode()) * 31 + (activityName == null ? 0 : activityName.hashCode());
	}
}
