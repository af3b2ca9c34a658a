package com.ixdetro.analysis;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The current visit (one use of the app, from start until destroyed) and the visit and heartbeat
 * records sent to the visit endpoint. A record that cannot be sent is kept under
 * "nosend_heart_msg", records separated by '|', until it is sent again.
 */
public class AnalysisVisit {
	private static final String tag = AnalysisVisit.class.getSimpleName();
	private static final String KEY_NOSEND = "nosend_heart_msg";

	/**
	 * What a heartbeat reports as running.
	 */
	public static enum HeartType {
		LiveWallpaper
	}

	private static String sVisitID = "";

	/**
	 * "" while no visit is running.
	 */
	public static synchronized String getVisitID() {
		return sVisitID;
	}

	/**
	 * Starts a new visit and sends its record.
	 */
	static void startVisit(Context ctx) {
		String visit;
		synchronized (AnalysisVisit.class) {
			sVisitID = UUID.randomUUID().toString().replace("-", "");
			visit = sVisitID;
		}
		try {
			JSONObject data = metaJson(ctx, "visit");
			data.put(AnalysisGeneral.VISIT, visit);
			sendRequest(ctx, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static synchronized void endVisit() {
		sVisitID = "";
	}

	static void sendHeartVisit(Context ctx, HeartType type) {
		try {
			JSONObject data = metaJson(ctx, "heart");
			data.put("heart", type.name());
			sendRequest(ctx, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static JSONObject metaJson(Context ctx, String type) throws Exception {
		JSONObject data = new JSONObject();
		AnalysisGeneral.metaGeneralAnalysisJSONObject(ctx, data);
		data.put(AnalysisGeneral.CTM, System.currentTimeMillis());
		data.put("net", AnalysisUtil.getNet(ctx));
		data.put("type", type);
		return data;
	}

	/**
	 * Posts the record in the background; offline or on failure it is kept for a later resend.
	 */
	public static void sendRequest(final Context ctx, final JSONObject data) {
		final Context appContext = ctx.getApplicationContext();
		if (!AnalysisUtil.hasNetwork(appContext)) {
			keep(appContext, data);
			return;
		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				Map<String, String> urlParams = new HashMap<String, String>();
				urlParams.put(AnalysisGeneral.KEY, data.toString());
				return AnalysisUtil.requestPostData(appContext, AnalysisGeneral.getVisitServiceURL(), urlParams);
			}

			@Override
			protected void onPostExecute(String result) {
				LogUtil.i(tag, "send visit result = " + result);
				if (result == null) {
					keep(appContext, data);
				}
			}
		}.execute();
	}

	private static synchronized void keep(Context ctx, JSONObject data) {
		String kept = PrefUtil.getString(ctx, KEY_NOSEND, "");
		PrefUtil.putString(ctx, KEY_NOSEND, TextUtils.isEmpty(kept) ? data.toString() : kept + "|" + data.toString());
	}
}
