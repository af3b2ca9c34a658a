/*
 * Keeps a static registry of WebViews under string keys and tears them down, and also offers
 * helpers for web pages: a system download request, a pop-up menu, and URL query checks for bar
 * visibility. An InnerWebPage registers under a key built from its origin URL and identity hash,
 * so adding and removing the same page object produce the same key. Removal drops the entry and
 * passes whatever WebView is still reachable to destoryWebView, and every branch of that method
 * ends in destoryWebViewInner. The teardown and download paths catch Exception and Error and only
 * print the stack trace, so callers never see a failure thrown.
 */
package com.ixdetro.picasso.view.common.web;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ShareUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.VerUtil;
import com.lovebizhi.wallpaper.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewUtil {
    /**
     * Weak references let the registry hold WebViews without keeping them alive. get() returns
     * null once a WebView is collected, and the destroy path ignores null.
     */
    private static Map<String, WeakReference<WebView>> INNERWEBS = new HashMap<String, WeakReference<WebView>>();
    private static final String tag = WebViewUtil.class.getSimpleName();

    public static void addInnerWebPage(InnerWebPage page) {
        String key = page.getOriginURL()
                + Integer.toHexString(System.identityHashCode(page));
        WebViewUtil.addWebView(key, page.getWebView());

    }

    public static void removeInnerWebPage(InnerWebPage page) {
        // Must build the key exactly as addInnerWebPage does, or the entry is not found and its
        // WebView is not destroyed.
        String key = page.getOriginURL()
                + Integer.toHexString(System.identityHashCode(page));
        WebViewUtil.removeWebView(key);
    }

    public static void addWebView(String key, WebView webPage) {
        // A put under an existing key replaces the old reference without destroying the WebView it
        // pointed to.
        INNERWEBS.put(key, new WeakReference<WebView>(webPage));
        LogUtil.i(tag, "addWebView size = " + INNERWEBS.size() + " key = "
                + key);
    }

    public static void removeAll() {
        // Destroys every WebView that is still reachable but leaves the entries in the map.
        // Cleared references yield null, which destoryWebViewInner skips.
        for (Map.Entry<String, WeakReference<WebView>> entry : INNERWEBS
                .entrySet()) {
            final WebView webView = entry.getValue().get();
            LogUtil.i(tag, "removeAll key = " + entry.getKey() + " webview = "
                    + webView);
            destoryWebView(webView);
        }
    }

    public static void removeWebView(String key) {
        LogUtil.i(tag, "removeWebView key = " + key);
        // remove returns null for an unknown key, and in that case nothing is destroyed.
        WeakReference<WebView> w = INNERWEBS.remove(key);
        if (null != w) {
            WebView v = w.get();
            destoryWebView(v);
        }
    }

    private static void destoryWebViewTimer(final Activity activity,
            final WebView webView) {
        // Returns without scheduling anything when either argument is null.
        if (null == activity || null == webView) {
            return;
        }

        // Teardown is delayed by the system zoom-controls timeout, in milliseconds.
        long time = ViewConfiguration.getZoomControlsTimeout();
        LogUtil.i(tag, " destoryWebViewTimer time = " + time);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (activity != null) {
                        // TimerTask.run executes on the Timer's background thread, while WebView
                        // calls belong on the UI thread, so the teardown is posted through
                        // runOnUiThread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.i(tag,
                                        "runOnUiThread destoryWebViewInner");
                                WebViewUtil.destoryWebViewInner(webView);
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
                // Cancels the one-shot Timer so its thread ends after this single task.
                timer.cancel();
            }
        }, time);

    }

    private static void destoryWebViewInner(WebView webView) {
        LogUtil.i(tag, "destoryWebViewInner = " + webView);
        if (null != webView) {
            try {
                // Hides the view and switches off built-in zoom controls, then clears content and
                // child views. destroy comes last because the WebView must not be used after it.
                webView.setVisibility(View.GONE);
                webView.getSettings().setBuiltInZoomControls(false);

                webView.clearView();
                webView.removeAllViews();
                webView.removeAllViewsInLayout();
                webView.destroy();
                LogUtil.i(tag, "web view destory");
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    public static void destoryWebView(final WebView webView) {
        // Below API 21 the WebView is destroyed directly. On 21 and above, a WebView whose context
        // is an Activity gets an extra try/catch around the same call, and any other case, null
        // included, goes straight to destoryWebViewInner.
        if (!VerUtil.sdkSupport(21)) {
            destoryWebViewInner(webView);
        } else {
            if (null != webView && webView.getContext() instanceof Activity) {
                try {
                    WebViewUtil.destoryWebViewInner(webView);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            } else {
                destoryWebViewInner(webView);
            }
        }
    }

    public static boolean downloadFileSysDownloadManager(Context context,
            String downLoadUrl, String mimeType) {
        // DownloadManager exists only from API 9, so older versions return false without
        // attempting a download.
        if (Build.VERSION.SDK_INT < 9) {
            return false;
        }
        String fileName;
        try {
            // The file name comes from the URL. When that name is empty or equals the whole URL,
            // the URL's hashCode is used instead; for example, a URL with hash -12345 is saved as
            // "-12345".
            fileName = FileUtil.getFileNameOfUrl(downLoadUrl);
            if (TextUtils.isEmpty(fileName) || fileName.equals(downLoadUrl)) {
                fileName = String.valueOf(downLoadUrl.hashCode());
            }
            DownloadManager manager = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downLoadUrl));
            request.setTitle(fileName);
            request.setDescription(context.getResources().getString(
                    R.string.downloading_wait));
            if (!TextUtils.isEmpty(mimeType)) {
                request.setMimeType(mimeType);
            }
            request.setVisibleInDownloadsUi(true);
            request.setShowRunningNotification(true);

            // Media scanning and a notification that stays visible after completion are set only
            // from API 11, where these methods exist.
            if (Build.VERSION.SDK_INT >= 11) {
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            // The file goes into the public Downloads directory of external storage under
            // fileName. A true result means the request was enqueued, not that the file finished
            // downloading.
            request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS, fileName);
            manager.enqueue(request);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Inflates the menu layout and wires three click targets. Each handler first forwards the
     * click to listener when it is non-null, then does its own work. Returns null when no inflater
     * is available or any step throws.
     */
    public static View createPopMenuView(final Context context,
            final String url, final String title, final OnPopClickListener listener) {
        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (null == inflater) {
                return null;
            }
            View view = inflater.inflate(R.layout.web_op_menu, null);
            view.findViewById(R.id.op_parent).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onClick(v);
                            }
                        }
                    });
            LinearLayout item2 = (LinearLayout) view
                    .findViewById(R.id.web_menu_item2);
            LinearLayout item1 = (LinearLayout) view
                    .findViewById(R.id.web_menu_item1);
            item1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    try {
                        // Opens url in whatever activity handles ACTION_VIEW. An empty url does
                        // nothing, and a failed launch shows the op_failed toast.
                        if (!TextUtils.isEmpty(url)) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        ToastUtil.showToast(v.getContext(), R.string.op_failed);
                        e.printStackTrace();
                    } catch (Error e) {
                        ToastUtil.showToast(v.getContext(), R.string.op_failed);
                        e.printStackTrace();

                    }
                }
            });
            item2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    // Sharing needs a URL, so an empty one shows op_failed and stops. An empty
                    // title falls back to the share_default_notice string.
                    if (TextUtils.isEmpty(url)) {
                        ToastUtil.showToast(v.getContext(), R.string.op_failed);
                        return;
                    }
                    String realtitle = title;
                    if (TextUtils.isEmpty(title)) {
                        realtitle = v.getContext().getString(
                                R.string.share_default_notice);
                    }
                    ShareUtil.initShareWeb(v.getContext(), null, realtitle, "",
                            url);
                }
            });
            return view;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isHideBottomBar(String url) {
        // With no bottombar parameter the result comes from isMadeskDomain, so pages on those
        // hosts hide the bar by default.
        if (TextUtils.isEmpty(url) || Uri.parse(url) == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(uri.getQueryParameter("bottombar"))) {
            return isMadeskDomain(url);
        }
        // The parameter says whether to show the bar, so the result is inverted. "bottombar=true"
        // returns false and the bar stays, while "false" or any other value returns true.
        return !Boolean.parseBoolean(uri.getQueryParameter("bottombar"));// 隐藏与显示是颠倒的
    }

    public static boolean isHideTopBar(String url) {
        // Hides the top bar unless the URL carries topbar=true; parseBoolean ignores case, so
        // "TRUE" also shows it. An empty url or a missing parameter hides it.
        return TextUtils.isEmpty(url)
                || Uri.parse(url) == null
                || TextUtils.isEmpty(Uri.parse(url).getQueryParameter(
                        "topbar"))
                || !Boolean.parseBoolean(Uri.parse(url).getQueryParameter(
                        "topbar"));
    }

    public static boolean isMadeskDomain(String url) {
        Uri iUri = Uri.parse(url);
        if (null == iUri) {
            return false;
        }
        String host = iUri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // Matches a substring of the host, so a host such as "cdn.sitehost.example" also counts.
        if (host.contains("sitehost.example") || host.contains("mirrorhost.example")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called on every pop-up menu click, before that item's own action runs.
     */
    public interface OnPopClickListener {
        void onClick(View v);
    }

}
