package com.ixdetro.picasso.model.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.SkinBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ZipUtil;

import java.io.File;
import java.util.List;

/**
 * The seasonal skin of the bottom navigation bar. The server lists skins (a zip of icons and the
 * time they are on line); syncSkin keeps the current one unpacked in its own folder, and the bar
 * uses its icons while the skin is on line. Each bar item has "&lt;name&gt;_normal.png" and
 * "&lt;name&gt;_selected.png" in the zip, named home, portrait, discover, composer, onebuy and
 * person.
 */
public class SkinManager {

	private static final String tag = SkinManager.class.getSimpleName();

	private static final String KEY_SKIN_ID = "skin_id";
	private static final String KEY_SKIN_ONLINE = "skin_online_time";
	private static final String KEY_SKIN_OFFLINE = "skin_offline_time";

	private static final String SKIN_DIR = Const.Dir.LOCAL + File.separator + "skin";

	/** The id, on-line and off-line times (ms) of the unpacked skin; null id when there is none. */
	private static String sSkinId;
	private static long sOnlineTimeMs;
	private static long sOfflineTimeMs;
	private static boolean sLoaded = false;

	private static synchronized void load(Context context) {
		if (!sLoaded && context != null) {
			sSkinId = PrefUtil.getString(context, KEY_SKIN_ID, null);
			sOnlineTimeMs = PrefUtil.getLong(context, KEY_SKIN_ONLINE, 0);
			sOfflineTimeMs = PrefUtil.getLong(context, KEY_SKIN_OFFLINE, 0);
			sLoaded = true;
		}
	}

	private static String getSkinDir(String id) {
		return SKIN_DIR + File.separator + id;
	}

	/**
	 * True while an unpacked skin is between its on-line and off-line times. Before syncSkin has
	 * read the stored skin, there is none.
	 */
	public static synchronized boolean isValidSkin() {
		if (TextUtils.isEmpty(sSkinId)) {
			return false;
		}
		long now = System.currentTimeMillis();
		return now >= sOnlineTimeMs && now <= sOfflineTimeMs
				&& new File(getSkinDir(sSkinId)).isDirectory();
	}

	public static StateListDrawable getHomeDrawable(Context context) {
		return getDrawable(context, "home");
	}

	public static StateListDrawable getPortraitDrawable(Context context) {
		return getDrawable(context, "portrait");
	}

	public static StateListDrawable getDiscoverDrawable(Context context) {
		return getDrawable(context, "discover");
	}

	public static StateListDrawable getComposerDrawable(Context context) {
		return getDrawable(context, "composer");
	}

	public static StateListDrawable getOnebuyDrawable(Context context) {
		return getDrawable(context, "onebuy");
	}

	public static StateListDrawable getPersonDrawable(Context context) {
		return getDrawable(context, "person");
	}

	/**
	 * The selected image for the selected and pressed states, the normal one otherwise. Null when
	 * there is no valid skin or either image is missing.
	 */
	private static StateListDrawable getDrawable(Context context, String name) {
		String id;
		synchronized (SkinManager.class) {
			id = sSkinId;
		}
		if (!isValidSkin()) {
			return null;
		}
		String dir = getSkinDir(id);
		Bitmap normal = BitmapFactory.decodeFile(dir + File.separator + name + "_normal.png");
		Bitmap selected = BitmapFactory.decodeFile(dir + File.separator + name + "_selected.png");
		if (normal == null || selected == null) {
			LogUtil.i(tag, "skin image missing: " + name);
			return null;
		}
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[]{android.R.attr.state_selected},
				new BitmapDrawable(context.getResources(), selected));
		drawable.addState(new int[]{android.R.attr.state_pressed},
				new BitmapDrawable(context.getResources(), selected));
		drawable.addState(new int[]{}, new BitmapDrawable(context.getResources(), normal));
		return drawable;
	}

	/**
	 * Reads the stored skin at once, then asks the server for the skin list on a background
	 * thread: the first skin not yet off line is downloaded and unpacked (unless it already is),
	 * and skins gone off line are deleted. The bar shows a new skin from its next creation.
	 */
	public static void syncSkin(final Context context) {
		final Context appContext = context.getApplicationContext();
		load(appContext);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String json = NetUtil.requestData(appContext, UrlUtil.getSkinURL());
					if (json == null) {
						return;
					}
					List<SkinBean> skins = SkinBean.getMetaInfo().getItemListFromJson(json, "res", "skin");
					SkinBean current = null;
					if (skins != null) {
						for (SkinBean skin : skins) {
							if (!skin.isOfflineSkin() && !TextUtils.isEmpty(skin.zip)) {
								current = skin;
								break;
							}
						}
					}
					if (current == null) {
						setSkin(appContext, null, 0, 0);
						FileUtil.deleteFolder(SKIN_DIR);
						return;
					}
					File dir = new File(getSkinDir(current.id));
					if (!dir.isDirectory()) {
						String zipPath = SKIN_DIR + File.separator + current.zipFileName();
						if (NetUtil.downloadFileToPath(appContext, current.zip, zipPath) == null) {
							LogUtil.i(tag, "skin download failed: " + current.zip);
							return;
						}
						ZipUtil.unZip(zipPath, dir.getAbsolutePath());
						new File(zipPath).delete();
					}
					setSkin(appContext, current.id, current.onlineTimeMs, current.offlineTimeMs);
					// Older skins' folders are not needed any more.
					File[] olds = new File(SKIN_DIR).listFiles();
					if (olds != null) {
						for (File old : olds) {
							if (old.isDirectory() && !old.getName().equals(current.id)) {
								FileUtil.deleteFolder(old.getAbsolutePath());
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private static synchronized void setSkin(Context context, String id, long onlineTimeMs,
			long offlineTimeMs) {
		sSkinId = id;
		sOnlineTimeMs = onlineTimeMs;
		sOfflineTimeMs = offlineTimeMs;
		PrefUtil.putString(context, KEY_SKIN_ID, id == null ? "" : id);
		PrefUtil.putLong(context, KEY_SKIN_ONLINE, onlineTimeMs);
		PrefUtil.putLong(context, KEY_SKIN_OFFLINE, offlineTimeMs);
	}
}
