/*
 * Static entry point that other code calls to check for, launch and download the live wallpaper
 * app. Every public method is static synchronized, so calls from any thread run one at a time on
 * the class lock. Each delegates to AppUtil or DownloadManager inside a try that catches both
 * Exception and Error, so failures are printed rather than thrown. The launchers that open a
 * screen by id also show a short toast on failure, and downloadLiveWallpaper falls back from the
 * market route to a direct HTTP download.
 */
package com.ixdetro.transferliveapp;

import android.content.Context;
import android.widget.Toast;

import com.ixdetro.picasso.Const;
import com.ixdetro.transferliveapp.manager.DownloadManager;
import com.ixdetro.transferliveapp.util.AppUtil;

public class TLAgent {

    private static final String tag = "TLAgent";

    /**
     * Must match what TLActivity.transfer parses: the host picks the screen and the appended id
     * becomes the last path segment.
     */
    private static final String sDetailScheme = "transferlive://detail/";

    private static final String sPreScheme = "transferlive://preview/";

    private static final String sDownloadURL = "http://files.download.example/liveapk/LiveWallpaper.apk";

    private static TLAgent getInstance() {
        return TLAgentHolder.sInstance;
    }

    private static class TLAgentHolder {
        public static final TLAgent sInstance = new TLAgent();
    }

    public static synchronized boolean liveIsInstalled(final Context context) {
        return AppUtil.liveIsInstalled(context);
    }

    public static synchronized boolean liveIsSupport(final Context context) {
        return AppUtil.liveIsSupport(context);
    }

    public static synchronized String getDetailScheme(final String id) {
        return sDetailScheme + id;
    }

    public static synchronized String getPreviewScheme(final String id) {
        return sPreScheme + id;
    }

    /**
     * Unlike the id-based launchers below, a failure here is only printed; no toast is shown.
     */
    public static synchronized void launchLiveApp(final Context context) {
        try {
            AppUtil.launchLiveApp(context);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static synchronized void launchLivePreActivity(final Context context, final String id) {
        try {
            AppUtil.launchLivePreActivity(context, id);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
        } catch (Error e) {
            e.printStackTrace();
            Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    public static synchronized void launchSlPreActivity(final Context context, final String id) {
        try {
            AppUtil.launchSlPreActivity(context, id);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
        } catch (Error e) {
            e.printStackTrace();
            Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    public static synchronized void launchLiveDetailActivity(
            final Context context, final String id) {
        try {
            AppUtil.launchLiveDetailActivity(context, id);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
        } catch (Error e) {
            e.printStackTrace();
            Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as the two-argument form with a null market scheme.
     */
    public static synchronized void downloadLiveWallpaperMarket(final Context context) {
        downloadLiveWallpaperMarket(context, null);
    }

    public static synchronized void downloadLiveWallpaperMarket(final Context context,
            final String marketScheme) {
        try {
            DownloadManager.downloadLiveAppForMarket(context, marketScheme);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads from the fixed URL after passing it through Const.URL.host; the market scheme is
     * forwarded unchanged.
     */
    public static synchronized void downloadLiveWallpaperHttp(final Context context,
            final String marketScheme) {
        try {
            DownloadManager.downloadAppForHttp(context, Const.URL.host(sDownloadURL), marketScheme);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the market route first and falls back to downloadLiveWallpaperHttp only if it throws.
     * The nested call re-enters the class lock, which works because Java's synchronized locks are
     * reentrant, and a failure in the fallback is caught inside that method.
     */
    public static synchronized void downloadLiveWallpaper(final Context context,
            final String marketScheme) {
        try {
            DownloadManager.downloadLiveAppForMarket(context, marketScheme);
        } catch (Exception e) {
            e.printStackTrace();
            downloadLiveWallpaperHttp(context, marketScheme);
        } catch (Error e) {
            e.printStackTrace();
            downloadLiveWallpaperHttp(context, marketScheme);
        }
    }
}
