package com.ixdetro.analysis;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry point of the app's own analytics: page views, events and debug reports are batched by
 * AnalysisPage, AnalysisEvent and AnalysisDebug; visits, the user record and the installed-app
 * list are sent from here.
 */
public class IxdetroAnalysis {
	private static final String tag = IxdetroAnalysis.class.getSimpleName();

	private static final String KEY_USER_VERSION = "key_user_version";
	private static final String KEY_APP_TIME = "key_app_time";
	private static final long APP_INTERVAL = 24 * 60 * 60 * 1000L;
	/**
	 * Events are sent once more than this many are waiting, like pages.
	 */
	private static final int EVENT_SEND_SIZE = 10;

	private static Context sContext;
	private static int sEventCount = 0;

	/**
	 * Sets the fields every batch carries and sends the user record: on the first start a new
	 * user, after a version change an update.
	 */
	public static void init(Context context) {
		final Context appContext = context.getApplicationContext();
		synchronized (IxdetroAnalysis.class) {
			sContext = appContext;
		}
		AnalysisPage.initAnalysis(appContext);
		AnalysisEvent.initEvent(appContext);
		AnalysisDebug.initDebug(appContext);

		final String version = AnalysisUtil.getVersionName(appContext);
		final String oldVersion = AnalysisUtil.getStringFromPerf(appContext, KEY_USER_VERSION, null);
		if (version != null && version.equals(oldVersion)) {
			return;
		}
		try {
			final JSONObject data = metaJson(appContext);
			data.put(AnalysisGeneral.BRAND, DeviceUtil.getBrand());
			data.put(AnalysisGeneral.MODEL, DeviceUtil.getModel());
			data.put(AnalysisGeneral.SYSVER, Build.VERSION.RELEASE);
			final String url;
			if (oldVersion == null) {
				url = AnalysisGeneral.getUserServiceURL();
			} else {
				url = AnalysisGeneral.getUpdateServiceURL();
				data.put("oldVersion", oldVersion);
			}
			post(appContext, url, data, new Runnable() {
				@Override
				public void run() {
					AnalysisUtil.putStringToPerf(appContext, KEY_USER_VERSION, version == null ? "" : version);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void initVisit(Context context) {
		AnalysisVisit.startVisit(context.getApplicationContext());
	}

	/**
	 * Sends the list of installed apps that are not part of the system, at most once a day.
	 */
	public static void initApp(Context context) {
		final Context appContext = context.getApplicationContext();
		String last = AnalysisUtil.getStringFromPerf(appContext, KEY_APP_TIME, "");
		final long now = System.currentTimeMillis();
		if (!TextUtils.isEmpty(last) && TextUtils.isDigitsOnly(last) && now - Long.parseLong(last) < APP_INTERVAL) {
			return;
		}
		try {
			JSONObject data = metaJson(appContext);
			JSONArray apps = new JSONArray();
			PackageManager pm = appContext.getPackageManager();
			List<PackageInfo> packages = pm.getInstalledPackages(0);
			for (PackageInfo info : packages) {
				if (info.applicationInfo == null || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					continue;
				}
				JSONObject app = new JSONObject();
				app.put("pkg", info.packageName);
				app.put("name", String.valueOf(info.applicationInfo.loadLabel(pm)));
				app.put("ver", info.versionName == null ? "" : info.versionName);
				apps.put(app);
			}
			data.put("apps", apps);
			post(appContext, AnalysisGeneral.getAppServiceURL(), data, new Runnable() {
				@Override
				public void run() {
					AnalysisUtil.putStringToPerf(appContext, KEY_APP_TIME, "" + now);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends what is batched and ends the visit.
	 */
	public static void destory(Context context) {
		sendAll(context.getApplicationContext());
		AnalysisVisit.endVisit();
	}

	/**
	 * Starts a visit when none is running, e.g. when the app comes back after it was destroyed.
	 */
	public static void activateVisit(Context context) {
		if (TextUtils.isEmpty(AnalysisVisit.getVisitID())) {
			initVisit(context);
		}
	}

	public static void eventPage(Context context, String... pageEvent) {
		AnalysisPage.addPage(context.getApplicationContext(), pageEvent);
	}

	/**
	 * keyEvent are the url parts; eventURL, when given, is sent as eurl.
	 */
	public static void event(String pageName, String eventURL, String... keyEvent) {
		AnalysisEvent.addEvent(pageName, eventURL, keyEvent);
		checkEventSize();
	}

	/**
	 * keyEvent is sent as eurl and xd as xd, keyEvent2 are the url parts.
	 */
	public static void event(String pageName, String keyEvent, String xd, String... keyEvent2) {
		AnalysisEvent.addEvent(pageName, xd, keyEvent, keyEvent2);
		checkEventSize();
	}

	/**
	 * Back on the first page may quit the app, so everything batched is sent now.
	 */
	public static void onBackPressed(Context context) {
		sendAll(context.getApplicationContext());
	}

	public static void sendHeartVisit(Context context, AnalysisVisit.HeartType type) {
		AnalysisVisit.sendHeartVisit(context.getApplicationContext(), type);
	}

	/**
	 * Events carry no context, so they are sent with the one from init; before init they wait.
	 */
	private static void checkEventSize() {
		Context context;
		synchronized (IxdetroAnalysis.class) {
			sEventCount++;
			if (sEventCount <= EVENT_SEND_SIZE || sContext == null) {
				return;
			}
			sEventCount = 0;
			context = sContext;
		}
		AnalysisEvent.sendEvent(context);
	}

	private static void sendAll(Context context) {
		synchronized (IxdetroAnalysis.class) {
			sEventCount = 0;
		}
		AnalysisPage.sendPage(context);
		AnalysisEvent.sendEvent(context);
		AnalysisDebug.sendEvent(context);
	}

	private static JSONObject metaJson(Context context) throws Exception {
		JSONObject data = new JSONObject();
		AnalysisGeneral.metaGeneralAnalysisJSONObject(context, data);
		data.put(AnalysisGeneral.CTM, System.currentTimeMillis());
		return data;
	}

	/**
	 * Posts {key: data} in the background; onSent runs on the main thread after a success.
	 */
	private static void post(final Context context, final String url, final JSONObject data, final Runnable onSent) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				Map<String, String> urlParams = new HashMap<String, String>();
				urlParams.put(AnalysisGeneral.KEY, data.toString());
				return AnalysisUtil.requestPostData(context, url, urlParams);
			}

			@Override
			protected void onPostExecute(String result) {
				LogUtil.i(tag, "send " + url + " result = " + result);
				if (result != null && onSent != null) {
					onSent.run();
				}
			}
		}.execute();
	}
}
