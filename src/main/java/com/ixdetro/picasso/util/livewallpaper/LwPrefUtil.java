package com.ixdetro.picasso.util.livewallpaper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The live wallpaper settings, shared by the app and the wallpaper services. The keys and the
 * stored path live in the old LwPreUtil beside it; this class hands those on and adds the video
 * wallpaper's sound switch and the force flag, in the same preferences file.
 */
public class LwPrefUtil {

    public static final String PREF_LWP_VOICE_OPENED = "LwpVoiceOpened";
    public static final String PREF_LWP_FORCE = "LwpForce";
    public static final String PREF_LWP_VIDEO_PATH = "LwpVideoPath";

    private static SharedPreferences getPref(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences(LwPreUtil.PREFS, Context.MODE_MULTI_PROCESS);
    }

    public static void setLwpChanged(Context context, boolean isChanged) {
        LwPreUtil.setLwpChanged(context, isChanged);
    }

    public static boolean isLwpChanged(Context context) {
        return LwPreUtil.isLwpChanged(context);
    }

    public static void setLwpStarted(Context context, boolean isStarted) {
        LwPreUtil.setLwpStarted(context, isStarted);
    }

    public static boolean isLwpStarted(Context context) {
        return LwPreUtil.isLwpStarted(context);
    }

    /** The unpacked folder of the live wallpaper in use; "" when none. */
    public static String getLwpPath(Context context) {
        return LwPreUtil.getLwpPath(context);
    }

    public static void setLwpPath(Context context, String path) {
        LwPreUtil.setLwpPath(context, path);
    }

    public static boolean getAutoChangeLiveWallpaper(Context context) {
        return LwPreUtil.getAutoChangeLiveWallpaper(context);
    }

    public static void setAutoChangeLiveWallpaper(Context context, boolean isAutoChange) {
        LwPreUtil.setAutoChangeLiveWallpaper(context, isAutoChange);
    }

    public static int getNewestCount(Context context) {
        return LwPreUtil.getNewestCount(context);
    }

    /** Whether the video wallpaper plays its sound; on until switched off. */
    public static boolean isLwpVoiceOpened(Context context) {
        return getPref(context).getBoolean(PREF_LWP_VOICE_OPENED, true);
    }

    public static void setLwpVoiceOpened(Context context, boolean isOpened) {
        getPref(context).edit().putBoolean(PREF_LWP_VOICE_OPENED, isOpened).commit();
    }

    /** The video file the video wallpaper plays; "" when none was set. */
    public static String getLwpVideoPath(Context context) {
        return getPref(context).getString(PREF_LWP_VIDEO_PATH, "");
    }

    public static void setLwpVideoPath(Context context, String path) {
        getPref(context).edit().putString(PREF_LWP_VIDEO_PATH, path).commit();
    }

    /** Set when a live wallpaper must be loaded again even if its path is unchanged. */
    public static void setLiveWallpaperFocre(Context context, boolean isForce) {
        getPref(context).edit().putBoolean(PREF_LWP_FORCE, isForce).commit();
    }
}
