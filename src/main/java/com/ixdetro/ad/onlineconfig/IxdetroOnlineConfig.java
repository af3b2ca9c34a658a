package com.ixdetro.ad.onlineconfig;

import android.content.Context;

import com.ixdetro.ad.IxdetroAdRequest;
import com.ixdetro.ad.http.OnHttpResponseListener;
import com.ixdetro.ad.model.OnlineConfig;
import com.ixdetro.ad.util.FileUtil;
import com.ixdetro.ad.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The online config of the ad server: the app keys and, per ad position, the platforms in the
 * order to try them with their position ids, plus the app's online parameters. The answer is
 * {"res": {"appkey": {"gdt": .., "ixdetro": .., "anzhi": ..}, "pos": {"splash": [{"name": "gdt",
 * "posid": ..}, ..], "list_raw": [..], ..}, "params": {"&lt;name&gt;": "&lt;string value&gt;"}}}, appkey and
 * pos required. The config in use is the server's latest answer, or until then the copy kept in
 * the app's files from an earlier launch.
 */
public class IxdetroOnlineConfig extends OnlineConfig {
	private static final long serialVersionUID = -2964218755416398532L;
	private static final String tag = IxdetroOnlineConfig.class.getSimpleName();
	private static final String CACHE_FILE = "ixdetro_online_config";

	public static enum PosType {
		Splash, ListRaw, ListRawVertical, DetailRaw, HomeRect, AppStartPopWindow, Float, Comment
	}

	public static enum AppKeyType {
		AppKey_GDT, AppKey_Ixdetro, AppKey_Anzhi
	}

	private static IxdetroOnlineConfig sConfig;
	private static boolean sInited = false;

	protected HashMap<String, String> params = new HashMap<String, String>();

	@Override
	public void parseJson(JSONObject jsonobj) throws Exception {
		super.parseJson(jsonobj);
		JSONObject paramsJson = jsonobj.optJSONObject("params");
		if (paramsJson != null) {
			Iterator<String> keys = paramsJson.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				params.put(key, paramsJson.optString(key));
			}
		}
	}

	/**
	 * Once per process: takes the copy cached by an earlier launch, if any, and asks the server for
	 * a fresh one, which is used and cached when it arrives; after a failed request the next call
	 * asks again.
	 */
	public static void init(Context context) {
		final Context appContext = context.getApplicationContext();
		synchronized (IxdetroOnlineConfig.class) {
			if (sInited) {
				return;
			}
			sInited = true;
			Object cached = FileUtil.unSerializableFromFile(appContext, CACHE_FILE);
			if (cached instanceof IxdetroOnlineConfig) {
				sConfig = (IxdetroOnlineConfig) cached;
			}
		}
		IxdetroAdRequest.requestOnlineConfig(appContext, new OnHttpResponseListener<IxdetroOnlineConfig>() {
			@Override
			public void onSuccessed(List<IxdetroOnlineConfig> list) {
				if (list != null && !list.isEmpty()) {
					IxdetroOnlineConfig config = list.get(0);
					synchronized (IxdetroOnlineConfig.class) {
						sConfig = config;
					}
					FileUtil.serializableToFile(appContext, CACHE_FILE, config);
					LogUtil.i(tag, "online config updated");
				}
			}

			@Override
			public void onFailed() {
				LogUtil.i(tag, "online config request failed");
				// The next caller asks again.
				synchronized (IxdetroOnlineConfig.class) {
					sInited = false;
				}
			}
		});
	}

	/**
	 * True while no config is known, neither from the server nor from the cache.
	 */
	public static synchronized boolean invalid() {
		return sConfig == null;
	}

	/**
	 * The platform names of the position in the order to try them; empty when unknown.
	 */
	public static synchronized ArrayList<String> getSort(PosType type) {
		if (sConfig != null && type != null) {
			switch (type) {
			case Splash:
				return sConfig.getSortSplash();
			case ListRaw:
				return sConfig.getSortList();
			case ListRawVertical:
				return sConfig.getSortListVertical();
			case DetailRaw:
				return sConfig.getSortDetail();
			case HomeRect:
				return sConfig.getSortHomeRect();
			case AppStartPopWindow:
				return sConfig.getSortAppStart();
			case Float:
				return sConfig.getSortFloat();
			default:
				break;
			}
		}
		return new ArrayList<String>();
	}

	/**
	 * Position id per platform name for the position; empty when unknown.
	 */
	public static synchronized HashMap<String, String> getPosIdMap(PosType type) {
		if (sConfig != null && type != null) {
			switch (type) {
			case Splash:
				return sConfig.getPosidMapSplash();
			case ListRaw:
				return sConfig.getPosidMapList();
			case ListRawVertical:
				return sConfig.getPosidMapListVertical();
			case DetailRaw:
				return sConfig.getPosidMapDetail();
			case HomeRect:
				return sConfig.getPosidMapHomeRect();
			case AppStartPopWindow:
				return sConfig.getPosidMapAppStart();
			case Float:
				return sConfig.getPosidMapFloat();
			default:
				break;
			}
		}
		return new HashMap<String, String>();
	}

	/**
	 * Null when no config is known.
	 */
	public static synchronized String getAppkey(AppKeyType type) {
		if (sConfig == null || type == null) {
			return null;
		}
		switch (type) {
		case AppKey_GDT:
			return sConfig.getAppKeyGDT();
		case AppKey_Ixdetro:
			return sConfig.getAppKeyIxdetro();
		case AppKey_Anzhi:
			return sConfig.getAppKeyAnzhi();
		default:
			return null;
		}
	}

	/**
	 * The app key by platform name as the sort lists name it ("gdt", "ixdetro", "anzhi"); null for
	 * other names.
	 */
	public static String getAppkey(String platform) {
		if ("gdt".equalsIgnoreCase(platform)) {
			return getAppkey(AppKeyType.AppKey_GDT);
		} else if ("ixdetro".equalsIgnoreCase(platform)) {
			return getAppkey(AppKeyType.AppKey_Ixdetro);
		} else if ("anzhi".equalsIgnoreCase(platform)) {
			return getAppkey(AppKeyType.AppKey_Anzhi);
		}
		return null;
	}

	/**
	 * An online parameter, null when it is not set or no config is known.
	 */
	public static synchronized String getParam(String key) {
		if (sConfig == null) {
			return null;
		}
		return sConfig.params.get(key);
	}
}
