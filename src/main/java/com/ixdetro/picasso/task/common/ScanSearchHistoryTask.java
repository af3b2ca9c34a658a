package com.ixdetro.picasso.task.common;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads and writes the search history, off the main thread. The history is a list of entries
 * (maps with "key", the words searched, and "target"), newest first, kept in the preferences as a
 * JSON array.
 */
public abstract class ScanSearchHistoryTask extends AsyncTaskNew<Void, Void, List<HashMap<String, String>>> {

	private static final String TAG = ScanSearchHistoryTask.class.getSimpleName();
	private static final String PREF_KEY = "search_history";
	private static final String KEY = "key";
	private static final String TARGET = "target";

	/** The stored history; an empty list when there is none or it cannot be read. */
	public static List<HashMap<String, String>> getHistory(Context context) {
		List<HashMap<String, String>> history = new ArrayList<HashMap<String, String>>();
		String json = PrefUtil.getString(context, PREF_KEY, null);
		if (TextUtils.isEmpty(json)) {
			return history;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				if (object == null || TextUtils.isEmpty(object.optString(KEY))) {
					continue;
				}
				HashMap<String, String> entry = new HashMap<String, String>();
				entry.put(KEY, object.optString(KEY));
				entry.put(TARGET, object.optString(TARGET, ""));
				history.add(entry);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getHistory " + e);
		}
		return history;
	}

	/** Stores history in place of the old one; null stores an empty history. */
	public static void saveHistory(Context context, List<HashMap<String, String>> history) {
		JSONArray array = new JSONArray();
		if (history != null) {
			for (HashMap<String, String> entry : new ArrayList<HashMap<String, String>>(history)) {
				if (entry == null || TextUtils.isEmpty(entry.get(KEY))) {
					continue;
				}
				try {
					JSONObject object = new JSONObject();
					object.put(KEY, entry.get(KEY));
					object.put(TARGET, entry.get(TARGET) == null ? "" : entry.get(TARGET));
					array.put(object);
				} catch (Exception e) {
					LogUtil.e(TAG, "saveHistory " + e);
				}
			}
		}
		PrefUtil.putString(context, PREF_KEY, array.toString());
	}
}
