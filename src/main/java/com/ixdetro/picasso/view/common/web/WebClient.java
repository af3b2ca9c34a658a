/*
 * Intercepts navigation in a WebView and exposes native features to page scripts through
 * @JavascriptInterface methods: loading urls, two payment flows, ad beans, ringtone download,
 * shortcuts, cookies and share counts. shouldOverrideUrlLoading decodes each url, reads the
 * commands after '#' into a navigation index, an op flag and a typed main command, and then either
 * runs a native action or loads the url itself. Several pieces of state are shared across calls.
 * mNeedClearHistory is set by loadURL and by payment results and consumed by onPageFinished.
 * mBackCount tracks the back-forward list size so that new entries are reported to the
 * BackListener. lastErrorUrl, stored by onReceivedError, is what the retry command reloads.
 * mBesMap links getBEBean to showBEBean and clickBEBean.
 */
package com.ixdetro.picasso.view.common.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.ad.onlineconfig.IxdetroOnlineConfig;
import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.FileAsyncHttpResponseHandler;
import com.ixdetro.pay.PayResult;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.ad.AdParseBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.model.manager.AdNativeManager;
import com.ixdetro.picasso.model.manager.KVManager;
import com.ixdetro.picasso.task.wallpaper.WpDownloadFileTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.ShortCutUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.WebUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.ringtone.RtSetDialogFragment;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.ToastUtil;
import com.alipay.sdk.app.PayTask;
import com.lovebizhi.wallpaper.R;
import com.lovebizhi.wallpaper.wxapi.WXManager;
import com.lovebizhi.wallpaper.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WebClient extends JSInvokeNativeMethodClient {
    /**
     * Message.what tag that lets the payment Handler recognise the result string posted from the
     * Alipay worker thread.
     */
    private static final int SDK_PAY_FLAG = 111111;
    private static final String tag = "WebClient";
    /**
     * True once onReceivedError has swapped in the local error page; cleared at the start of every
     * intercepted navigation.
     */
    private boolean isLoadError = false;
    /**
     * Progress dialog shown while a ringtone downloads; it is dismissed on the UI thread by both
     * download callbacks.
     */
    private CustomAlertDialog ringDowingDialog;
    private CustomAlertDialog.Builder ringDowingDialogBuilder;
    /**
     * Failing url saved by onReceivedError, reloaded by navigation command 8 once the network is
     * back.
     */
    private String lastErrorUrl;
    /**
     * Re-entry guard for setRing: while true, further calls do nothing; every exit path of a ring
     * request sets it back to false.
     */
    private boolean isRingSet;

    /**
     * Stores the context, handler and WebView that all later callbacks and JS methods use;
     * mWebView is also replaced by the view passed to each shouldOverrideUrlLoading call.
     */
    public WebClient(Context mContext, Handler handler, WebView mWebView) {
        this.handler = handler;
        this.mContext = mContext;
        this.mWebView = mWebView;
    }

    /**
     * Posts what = 0 to the owner's handler for every navigation that gets past the interception
     * checks; it is skipped silently when no handler was given.
     */
    private void sendClickMsg() {
        if (handler != null) {
            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);
        }
    }

    private BackListener mBackListener;
    /**
     * Back-forward list size seen at the last navigation; a different size now means the WebView
     * gained an entry. For example, 3 recorded and 4 now triggers addBackHistory and stores 4.
     */
    private int mBackCount;

    public void setBackListener(BackListener l) {
        mBackListener = l;
    }

    /**
     * Clears history only after the page has finished loading, so the page that set
     * mNeedClearHistory stays as the sole entry; the flag is reset so later pages keep their
     * history.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mBackListener != null) {
            mBackListener.onPageFinish();
        }
        if (mNeedClearHistory) {
            mWebView.clearHistory();
            mNeedClearHistory = false;
        }

    }

    /**
     * Returning true stops the WebView from loading the url itself, and false lets it load
     * normally. Urls without a '#' fall through with false. Urls with a '#' are handled by their
     * commands, and any url not consumed is loaded explicitly here so its history change can be
     * reported.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.i(this, "loadURL = " + url);
        // Resets the error flag so isLastLoadError reflects only the navigation now in progress.
        isLoadError = false;
        mWebView = view;
        // 拦截应用回调的url
        if (WebUtil.interceptWebResponse(mContext, url)) {
            return true;
        }
        // A url accepted by WebUtil.maskUrl is swallowed without loading.
        if (WebUtil.maskUrl(mContext, url)) {
            return true;
        }

        // Non-http-like schemes are handed to the system as ACTION_VIEW. If no activity can take
        // them, both catches just log the problem and processing continues below with the same
        // url.
        if (!URLUtil.isValidUrl(url)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }

        AnalysisUtil.eventHasEventURL("show_url", url, url);

        sendClickMsg();
        try {
            // 先转码,再截去 # 号之后的参数
            if (url.contains("taobao") || url.contains("tmall")) {
            } else {
                // Urls containing those substrings keep their percent-encoding. All others are
                // decoded first, so an encoded %23 becomes a real '#' and is then treated as the
                // command separator.
                url = URLDecoder.decode(url, "UTF-8");
            }
            // Without a '#' there are no commands. Any history growth is reported, and false lets
            // the WebView load the page itself.
            int pos = url.indexOf("#");
            if (pos < 0) {
                if (mBackCount != view.copyBackForwardList().getSize() && mBackListener != null) {
                    mBackListener.addBackHistory(view, url);
                }
                mBackCount = view.copyBackForwardList().getSize();
                return false;
            }
            // Native actions receive only the part before '#'. The full url, commands included, is
            // what gets loaded if nothing consumes it.
            String newUrl = url.substring(0, pos);

            int navIndex = -1;
            int op = -1;
            int type = -1;
            String[] main = null;

            try {
                // Each regex match is split on ':' or ','. A match such as "#t20:name,pkg" becomes
                // ["#t20","name","pkg"]. Keys #t1 and #t0 carry the navigation index and op flag,
                // #t88 is skipped, and any other match becomes the main command; if several
                // appear, the last one wins.
                List<String[]> cmds = getCmdsInUrl(url);
                for (String[] cmd : cmds) {
                    if (cmd.length > 0) {
                        if (cmd.length >= 2 && cmd[0].equals("#t1")) {
                            navIndex = Integer.valueOf(cmd[1]);
                        } else if (cmd.length >= 2 && cmd[0].equals("#t0")) {
                            op = Integer.valueOf(cmd[1]);
                        } else if (cmd.length >= 2 && cmd[0].equals("#t88")) {
                            // 忽略此指令
                        } else {
                            main = cmd;
                            // The type is the number after the first 't', so "#t20" gives 20. A
                            // non-numeric suffix throws, and the inner catch then returns false.
                            type = Integer.valueOf(cmd[0].substring(cmd[0].indexOf("t") + 1));
                        }
                    }
                }
                if (navIndex == 0) {//新开webview进行显示
                    WebActivity.launch(mContext, url, true);
                    return true;
                }

                boolean result = false;
                // Index 7 delegates going back to the listener and consumes the url. Index 8 is
                // the retry link of the local error page.
                if (navIndex == 7) {
                    // 后退
                    result = true;
                    if (mBackListener != null) {
                        mBackListener.onBack();
                    }
                } else if (navIndex == 8) { // 页面加载出错时的重试命令
                    // With a connection, the saved failing url is reloaded and history growth is
                    // reported. Without one, the system settings screen is opened instead; both
                    // branches consume the url.
                    if (NetUtil.hasConnection(mContext)) {//网络恢复
                        LogUtil.i(this, "shouldOverrideUrlLoading", "lastErrorUrl=" + lastErrorUrl);
                        view.loadUrl(lastErrorUrl);
                        if (mBackCount != view.copyBackForwardList().getSize() && mBackListener != null) {
                            mBackListener.addBackHistory(view, url);
                        }
                        mBackCount = view.copyBackForwardList().getSize();
                        return true;

                    } else {//无法恢复网络，跳转到手机设置页面
                        Intent i = new Intent(Settings.ACTION_SETTINGS);
                        mContext.startActivity(i);
                        return true;
                    }
                }

                // Index 0 has already returned above, so result can only become true later, from
                // the switch or from op.
                if (navIndex == 0) {
                    result = true;
                }

                // 根据 token 切换参数 调用 不同的方法
                switch (type) {
                    // Types 4 and 5 both call setWallpaper, type 3 calls download, and types 2 and
                    // 22 read an installable package description from the main command's fields.
                    case 4:
                        // 壁纸预览
                        result = true;
                        setWallpaper(
                                newUrl);
                        break;
                    case 5:
                        // 壁纸预览
                        result = true;
                        setWallpaper(newUrl);
                        break;
                    case 3:
                        // 下载壁纸
                        result = true;
                        download(newUrl);
                        break;
                    // Types 21 and 18 leave result false, so unless op is 1 the original url is
                    // still loaded in this view after the launch.
                    case 21:
                        // 打开新Activity 加载内部网页
                        WebActivity.launch(mContext, newUrl);
                        break;
                    case 18:
                        // 用系统浏览器打开
                        openSysBrowser(newUrl);
                        break;
                    case 20:
                        // 下载apk
                        result = true;
                        // Type 20 passes the second and third fields of the main command to
                        // downloadApks.
                        downloadApks(newUrl, main[1], main[2]);
                        break;
                    case 2: {
                        result = true;
                        parseThirdLiveApk(newUrl, main);
                        break;
                    }
                    case 22: {
                        result = true;
                        parseThirdLiveApk(newUrl, main);
                        break;
                    }
                    default:
                        break;
                }
                // An op value of 1 consumes the url even when the command type itself would not.
                if (op == 1) {
                    result = true;
                }
                if (result) {
                    return result;
                }
                // Nothing consumed the url, so it is loaded here and any new history entry is
                // reported before returning true.
                view.loadUrl(url);
                if (mBackCount != view.copyBackForwardList().getSize() && mBackListener != null) {
                    mBackListener.addBackHistory(view, url);
                }
                mBackCount = view.copyBackForwardList().getSize();
                return true;
            } catch (Exception e) {
                // A failure while parsing or dispatching commands returns false, so the WebView
                // loads the url by itself.
                e.printStackTrace();
                return false;
            }
        } catch (Exception e) {
            // Reached only when decoding throws. The url is then loaded as given, without command
            // handling.
            e.printStackTrace();
            view.loadUrl(url);
            if (mBackCount != view.copyBackForwardList().getSize() && mBackListener != null) {
                mBackListener.addBackHistory(view, url);
            }
            mBackCount = view.copyBackForwardList().getSize();
            return true;

        }
    }


    /**
     * Fields 1 and 2 are the package name values; fields 3 and 4 are parsed as version code and
     * file size. For ["#t22","n","p","5","3.2"] this gives version 5 and size 3.2f. An absent or
     * non-numeric field is caught and leaves 0.
     */
    private void parseThirdLiveApk(String newUrl, String[] main) {
        String liveApkName = main[1];
        String livePkgName = main[2];
        int liveVersionCode = 0;
        float liveFileSize = 0;
        try {
            liveVersionCode = Integer.valueOf(main[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            liveFileSize = Float.valueOf(main[4]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //加载第三方动态壁纸
        setLivapaper(newUrl, liveApkName, livePkgName, liveVersionCode, liveFileSize, -1, null, 0f);
    }

    /**
     * Downloads a wallpaper with a cancellable progress dialog and records the file in
     * SystemAlbumDb on success. The return value is true whatever the outcome.
     */
    private boolean downloadHasListener(String url, final WpDownloadFileTask.DownloadListener listener) {
        // The image id is the text after the first '='. For "...?id=42" it is "42"; with no '=',
        // indexOf gives -1 and the whole url is used.
        final String imageID = url.substring(url.indexOf("=") + 1, url.length());
        final String filePath = WpWallpaperUtil.getWpPath(mContext, imageID);
        final String albumPath = filePath;

        // The download target comes from WpWallpaperUtil.getWpPath for that id, and the same path
        // is stored in the album table.
        WpDownloadFileTask task = new WpDownloadFileTask(mContext, url, filePath) {
            private CustomAlertDialog loadDialog;

            @Override
            protected void onPreExecute() {
                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
                builder.setIsLoadingDialog(true);
                builder.setMessage(mContext.getResources().getString(R.string.download_tip));
                builder.setCancelable(true);
                builder.setCancelWithTouchOutside(false);
                // The dialog's only button cancels the task and then closes the dialog.
                builder.setPositiveButton(mContext.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                cancel(true);
                                dialog.dismiss();
                            }
                        });
                loadDialog = builder.show();
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
                // A null result means failure. The toast only separates "no network" and "SD card
                // present" (both down_fail) from an unmounted card (sdcard_no_mount).
                if (result != null) {
                    try {
                        SystemAlbumDb.insertAlbumDb(mContext,
                                imageID, albumPath);
                        Toast.makeText(mContext, R.string.wp_down_succ, Toast.LENGTH_SHORT)
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(mContext, R.string.error_unknow_please_tryagain);
                    }
                } else {
                    // 下载失败原因，1.网络断开；2.sd卡没有挂载
                    if (!NetUtil.isNetworkAvailable(mContext))
                        Toast.makeText(mContext, R.string.down_fail, Toast.LENGTH_SHORT)
                                .show();
                    else if (DeviceUtil.isSDCardMounted()) {
                        Toast.makeText(mContext, R.string.down_fail, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(mContext, R.string.sdcard_no_mount, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }

            // Also dismisses the dialog in finish, so it closes even when onPostExecute is not
            // reached.
            @Override
            protected void finish(String result) {
                super.finish(result);
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
            }
        };
        task.setDownloadListener(listener);
        task.execute();
        return true;
    }

    /**
     * Form data is always resent, without asking the user.
     */
    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        resend.sendToTarget();
    }

    /**
     * Failures to start a viewer are only logged; true is returned in every case.
     */
    public boolean openSysBrowser(String url) {
        try {
            Intent vIntent = new Intent();
            vIntent.setAction(Intent.ACTION_VIEW);
            vIntent.setData(Uri.parse(url));
            mContext.startActivity(vIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * 页面加载出错时回调，失败的url属于自家域名时显示错误页。
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogUtil.i(tag,
                "onReceivedError" + " errorCode = " + errorCode + " description = " + description
                        + " failingUrl = " + failingUrl);
        // 判断失败url
        if (!TextUtils.isEmpty(failingUrl) && WebViewUtil.isMadeskDomain(failingUrl)) {
            // Only failures on domains accepted by WebViewUtil.isMadeskDomain replace the page
            // with the bundled error page and remember the url for the retry command.
            lastErrorUrl = failingUrl;
            view.loadUrl("file:///android_asset/error.html");
            isLoadError = true;
        }

    }

    /**
     * Reports whether the current navigation ended on the local error page; the flag is reset by
     * shouldOverrideUrlLoading.
     */
    public boolean isLastLoadError() {
        return isLoadError;
    }

    public String getLastErrorUrl() {
        return lastErrorUrl;
    }

    /**
     * 根据传入的url得到其中包含的指令动作
     */
    private List<String[]> getCmdsInUrl(String url) {
        // CMD_PATTERN is matched repeatedly across the whole url. The result keeps url order and
        // is empty when nothing matches.
        Matcher matcher = Const.Web.CMD_PATTERN.matcher(url);
        List<String[]> cmds = new ArrayList<String[]>();
        while (matcher.find()) {
            cmds.add(matcher.group().split(":|,"));
        }
        return cmds;
    }

    /**
     * Owner hooks: addBackHistory receives each url that grew the back-forward list, onBack
     * handles navigation command 7, and onPageFinish runs after every finished page.
     */
    public interface BackListener {
        public void addBackHistory(WebView view, String url);

        public void onBack();

        public void onPageFinish();
    }

    // ------------------------------------------
    // js webAPI

    /**
     * 兼容js调用方法
     */
    @JavascriptInterface
    public boolean loadURL(String url) {
        // Loads without clearing history and always reports true to the script.
        loadURL(url, false);
        return true;
    }

    /**
     * Set just before a load that should become the only history entry; cleared in onPageFinished
     * after history is wiped.
     */
    private boolean mNeedClearHistory = false;

    @JavascriptInterface
    public boolean loadURL(final String url, boolean needClearHistory) {
        // Script-interface calls are posted to the main looper before touching the WebView. An
        // empty url is ignored, and the clear-history flag is set only when a load actually
        // happens.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (!TextUtils.isEmpty(url)) {
                    mNeedClearHistory = needClearHistory;
                    mWebView.loadUrl(url);
                }
            }
        });
        return true;
    }

    @JavascriptInterface
    public boolean reload() {
        // Reload is also posted to the main looper; true only means it was queued.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                mWebView.reload();
            }
        });
        return true;
    }

    /**
     * Capability probes for page scripts; these three always answer true.
     */
    @JavascriptInterface
    public boolean supportAlipay() {
        return true;
    }


    @JavascriptInterface
    public boolean supportWXPay() {
        return true;
    }

    /**
     * Returns false at once when the context is not an Activity. Otherwise it pays with no result
     * pages.
     */
    @JavascriptInterface
    public boolean alipay(String payParams) {
        if (mContext instanceof Activity) {
            return alipay(payParams, null, null, null);
        } else {
            return false;
        }
    }

    @JavascriptInterface
    public boolean alipay(
            String payParams, String successJSCode, String failedJSCode, String pendingJSCode
    ) {
        // Shows a success toast by default.
        return  alipay(payParams, successJSCode, failedJSCode, pendingJSCode, true);
    }

    @JavascriptInterface
    public boolean alipay(
            String payParams, String successJSCode, String failedJSCode, String pendingJSCode, boolean isShowSuccessToast
    ) {
        // PayTask needs an Activity. Without one the script gets a failure toast, the failed url
        // is loaded and false is returned.
        if (mContext instanceof Activity) {
            final boolean showSuccessToast = isShowSuccessToast;
            final String successUrl = successJSCode;
            final String pendingUrl = pendingJSCode;
            final String failedUrl = failedJSCode;
            // Runs on the main looper so that the toasts and WebView loads happen on the UI
            // thread. Each known status loads its page with mNeedClearHistory set, and any other
            // status is treated as failure.
            final Handler mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case SDK_PAY_FLAG: {
                            PayResult payResult = new PayResult((String) msg.obj);
                            LogUtil.i(tag, "pay result info = " + payResult.getResult());
                            // Status 6001 shows a cancel toast but loads the same failed url as a
                            // failure.
                            String resultStatus = payResult.getResultStatus();
                            // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义参照接口文档
                            if (TextUtils.equals(resultStatus, "9000")) {
                                if (showSuccessToast) {
                                    ToastUtil.showGeneralToast(mContext, "支付成功");
                                }
                                if (!TextUtils.isEmpty(successUrl) && mWebView != null) {
                                    mNeedClearHistory = true;
                                    mWebView.loadUrl(successUrl);
                                }
                            } else if (TextUtils.equals(resultStatus, "8000")) {
                                // “8000”代表支付结果还在等待确认
                                ToastUtil.showGeneralToast(mContext, "支付结果确认中");
                                if (!TextUtils.isEmpty(pendingUrl) && mWebView != null) {
                                    mNeedClearHistory = true;
                                    mWebView.loadUrl(pendingUrl);
                                }
                            } else if (TextUtils.equals(resultStatus, "6001")) {
                                ToastUtil.showGeneralToast(mContext, "支付取消");
                                if (!TextUtils.isEmpty(failedUrl)&& mWebView != null) {
                                    mNeedClearHistory = true;
                                    mWebView.loadUrl(failedUrl);
                                }
                            } else {
                                // 其他值判断为支付失败
                                ToastUtil.showGeneralToast(mContext, "支付失败");
                                if (!TextUtils.isEmpty(failedUrl) && mWebView != null) {
                                    mNeedClearHistory = true;
                                    mWebView.loadUrl(failedUrl);

                                }
                            }
                            break;
                        }

                    }
                }

            };

            LogUtil.i(tag, "alipay pay params = " + payParams);
            LogUtil.i(tag, "alipay pay success = " + successJSCode);
            LogUtil.i(tag, "alipay pay fail = " + failedJSCode);
            LogUtil.i(tag, "alipay pay pending = " + pendingJSCode);
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // pay is called on a separate thread. Its result string travels back to
                    // mHandler in a Message tagged SDK_PAY_FLAG.
                    PayTask alipay = new PayTask((Activity) mContext);
                    String result = alipay.pay(payParams, true);
                    // 支付结果交给主线程的handler处理
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }

            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
            return true;
        } else {
            // The failed url may be null or empty, in which case loadURL does nothing.
            ToastUtil.showGeneralToast(mContext, "支付失败");
            loadURL(failedJSCode, true);
            return false;
        }
    }

    /**
     * 微信支付
     */
    @JavascriptInterface
    public boolean wxpay(
            String payParams, final String successJSCode, final String failedJSCode, final String cancelJSCode
    ) {
        // Without an initialised API, the method asks WXManager to initialise one, shows op_failed
        // and loads the failed url. It still returns true, as do all paths of this method.
        final IWXAPI iwxapi = WXManager.getWXAPI();
        if (iwxapi == null) {
            ToastUtil.showGeneralToast(mContext, R.string.op_failed);
            WXManager.initWXAPI(mContext);

            loadURL(failedJSCode, true);
            return true;
        }
        // Below this support level the user is told the installed app is too old and the failed
        // page is loaded.
        if (iwxapi.getWXAppSupportAPI() >= 570425345) {

            LogUtil.i(tag, "wxpay pay params = " + payParams);
            LogUtil.i(tag,
                    "wxpay pay params success = " + successJSCode + " failed = " + failedJSCode + " pending = "
                            + cancelJSCode
            );
            // The dialog is shown before parsing, and shownDialog holds it so the catch block can
            // dismiss it if the JSON is invalid.
            ProgressDialog shownDialog = null;
            try {
            	final ProgressDialog dialog = ProgressDialog.show(mContext, "", "正在加载");
                shownDialog = dialog;
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setCancelable(true);
                // optString returns "" for missing keys, so a request can be built with empty
                // fields rather than failing here.
                JSONObject jSONObject = new JSONObject(payParams);
                String packageValue = jSONObject.optString("package");
                String timestamp = jSONObject.optString("timestamp");
                String sign = jSONObject.optString("sign");
                String partnerid = jSONObject.optString("partnerid");
                String appid = jSONObject.optString("appid");
                String prepayid = jSONObject.optString("prepayid");
                String noncestr = jSONObject.optString("noncestr");
                LogUtil.i(tag, "packageValue = " + packageValue);
                LogUtil.i(tag, "timestamp = " + timestamp);
                LogUtil.i(tag, "sign = " + sign);
                LogUtil.i(tag, "partnerid = " + partnerid);
                LogUtil.i(tag, "appid = " + appid);
                LogUtil.i(tag, "prepayid = " + prepayid);
                LogUtil.i(tag, "noncestr = " + noncestr);
                final String finalAppId = appid;
                final String finalPartnerId = partnerid;
                final String finalPrepayId = prepayid;
                final String finalPackageValue = packageValue;
                final String finalTimestamp = timestamp;
                final String finalSign = sign;
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // The API is checked again on the main looper; if it has gone, the dialog
                        // is closed and no request is sent.
                        final IWXAPI iwxapi = WXManager.getWXAPI();
                        if (iwxapi == null) {
                            ToastUtil.showGeneralToast(mContext, R.string.op_failed);
                            WXManager.initWXAPI(mContext);

                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            return;
                        }
                        PayReq payReq = new PayReq();
                        payReq.appId = finalAppId;
                        payReq.partnerId = finalPartnerId;
                        payReq.prepayId = finalPrepayId;
                        payReq.nonceStr = noncestr;
                        payReq.timeStamp = finalTimestamp;
                        payReq.packageValue = finalPackageValue;
                        payReq.sign = finalSign;
                        iwxapi.sendReq(payReq);
                    }
                };
                // sendReq runs on the main looper. The outcome arrives later through the static
                // WXPayEntryActivity.payListener set below.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(payRunnable);
                final ProgressDialog progressDialog = dialog;
				// The listener is a single static slot, so a later wxpay call replaces it.
				// success, fail and cancel each dismiss the dialog and load their url with history
				// clearing on the main looper.
				WXPayEntryActivity.payListener = new WXPayEntryActivity.PayListener() {


                    @Override
                    public void success(PayResp resp) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                WebClient.this.loadURL(successJSCode, true);
                            }
                        });


                    }

                    @Override
                    public void fail(PayResp resp) {

                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                WebClient.this.loadURL(failedJSCode, true);
                            }
                        });

                    }

                    @Override
                    public void cancel(PayResp resp) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                WebClient.this.loadURL(cancelJSCode, true);
                            }
                        });
                    }


                    // Any other response only closes the dialog on the calling thread; no page is
                    // loaded.
                    @Override
                    public void other(PayResp resp) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                };
            } catch (Exception e) {
                // Bad JSON or a dialog error closes the dialog and loads the failed page.
                e.printStackTrace();
                if (shownDialog != null && shownDialog.isShowing()) {
                    shownDialog.dismiss();
                }
                loadURL(failedJSCode, true);
            }
            return true;
        } else {
            ToastUtil.showGeneralToast(mContext, "微信版本过低,不支持支付功能");
            loadURL(failedJSCode, true);
            return true;
        }
    }

	/**
	 * Tells page scripts that the ad-bean calls below are available.
	 */
	@JavascriptInterface
	public boolean supportBE(){
		return true;
	}

    // 存储所有点击上报的bean
	private HashMap<String, AdParseBean> mBesMap = new HashMap<String, AdParseBean>();
	/**
	 * Returns "" when ads are disabled or AdNativeManager has no ListRaw ad. Otherwise it caches
	 * the bean under its id so showBEBean and clickBEBean can find it, then returns its JSON.
	 */
	@JavascriptInterface
	public String getBEBean(){
		if (!Const.PARAMS.HAS_AD) {
			return "";
		}
		AdParseBean bean = AdNativeManager.getAd(mContext, IxdetroOnlineConfig.PosType.ListRaw);
		if (bean == null) {
			return "";
		} else {
			// A bean with an existing id replaces the earlier entry.
			mBesMap.put(bean.getId(), bean);
			return bean.toJsonString();
		}
	}

	@JavascriptInterface
	public boolean showBEBean(String beid){
		// Unknown ids return false; known ones report an exposure against the current WebView.
		AdParseBean bean = mBesMap.get(beid);
		if (bean == null) {
			return false;
		} else {
			bean.onExposured(mWebView);
			
			return true;
		}
	}

	@JavascriptInterface
	public boolean clickBEBean(String beid){
		AdParseBean bean = mBesMap.get(beid);
		if (bean == null) {
			return false;
		} else {
			bean.onClicked(mWebView);
			return true;
		}
	}

    /**
	 * 设置铃声，文件不存在时先下载
	 */
    @JavascriptInterface
    public void setRing(String id, String url, String name) {
        // While a previous request is still in progress, the call is ignored.
        if (!isRingSet) {
            isRingSet = true;
            final RtBean rtBean = new RtBean();
            rtBean.id = id;
            rtBean.fid = url;
            rtBean.name = name;
            LogUtil.i(tag,
                    "setRing params --->  id = " + id + ", url = " + url + ",name = "
                            + name + ",duration = " + rtBean.duration
                            + ", size = " + rtBean.size
            );
            // Appending "." makes rtDir resolve to the temp directory itself when canonicalised,
            // matching the parent used for tempFile.
            File rtDir = new File(FileUtil.makeDir(Const.Dir.TEMP_RT), ".");
            File tempFile = new File(FileUtil.makeDir(Const.Dir.TEMP_RT), rtBean.id + ".ring");
            // The id becomes part of the file name, so a name that resolves outside TEMP_RT is
            // rejected and the guard released.
            if (!isInsideDir(rtDir, tempFile)) {
                isRingSet = false;
                return;
            }
            // A cached "<id>.ring" file opens the setting dialog straight away without
            // downloading; the duration stays at its default.
            if (tempFile.exists()) {
                isRingSet = false;
                RtSetDialogFragment.lancher((FragmentActivity) mContext, rtBean);
            } else {
                // Reuses the builder when both fields are set. Otherwise it inflates the progress
                // layout with its own message and keeps the shown dialog.
                if (ringDowingDialog != null && ringDowingDialogBuilder != null) {
                    ringDowingDialogBuilder.show();
                } else {
                    final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
                    View content = View.inflate(mContext, R.layout.ixdetro_progress_dialog, null);
                    TextView messageTextView = (TextView) content.findViewById(android.support.design.R.id.message);
                    messageTextView.setText("正在下载...");
                    builder.setView(content);
                    ringDowingDialog = builder.show();
                }
                // The response is written straight into tempFile. Both callbacks cast mContext to
                // Activity to dismiss the dialog on the UI thread.
                HttpClientSingleton.getInstance().get(mContext, rtBean.fid,
                        new FileAsyncHttpResponseHandler(tempFile) {

                            @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, File file) {
                                ((Activity) mContext).runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (ringDowingDialog != null && ringDowingDialog.isShowing()) {
                                            ringDowingDialog.dismiss();
                                        }
                                    }
                                });
                                try {
                                    // METADATA_KEY_DURATION is in milliseconds. The retriever is
                                    // released in finally, and any read error leaves the duration
                                    // unset.
                                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                    try {
                                        mmr.setDataSource(file.getAbsolutePath());
                                        String durationString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                        if (!TextUtils.isEmpty(durationString)) {
                                            rtBean.duration = Long.parseLong(durationString);
                                        }
                                    } finally {
                                        mmr.release();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The guard is released before the dialog opens, so the user can
                                // request another ring afterwards.
                                isRingSet = false;
                                RtSetDialogFragment.lancher((FragmentActivity) mContext, rtBean);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                                ((Activity) mContext).runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (ringDowingDialog != null && ringDowingDialog.isShowing()) {
                                            ringDowingDialog.dismiss();
                                        }
                                    }
                                });
                                // On failure the guard is released, a toast shown, and any partly
                                // written file deleted so it is not later mistaken for a cached
                                // ring.
                                isRingSet = false;
                                Toast.makeText(mContext, R.string.down_fail, Toast.LENGTH_SHORT).show();
                                if (file.exists()) {
                                    // 删除未下载完的文件
                                    file.delete();
                                }
                            }

                        }
                );
            }
        }
    }

    /**
     * Compares canonical paths, so "." and ".." are resolved first. With dir "/sd/rt" the prefix
     * is "/sd/rt/". "/sd/rt/../x.ring" becomes "/sd/x.ring" and fails, and the added separator
     * keeps "/sd/rtx/a.ring" from matching. An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 是否支持邀请机制
     */
    @JavascriptInterface
    public boolean openIvja() {
        // Always reports false to the page.
        return false;
    }

    /**
     * 打开详情页面
     */
    @JavascriptInterface
    public boolean wpLaunchDetail(String str) {
        // Expects a "res" object with an "index" (0 when absent) and an item list parsed from the
        // same JSON. Detail opens only for a non-empty list, and true is returned either way.
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                int index = jsonObject.optJSONObject("res").optInt("index");
                ArrayList<WpBean> list = WpBean.getMetaInfo().getItemListFromJson(str, "res", WpBean.getMetaInfo().module);
                if (list != null && !list.isEmpty()) {
                    DetailActivity.launch(mContext, null, null, AsyncHttpClient.HTTP_TYPE.GET, list, index, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 创建快捷方式
     * @param name  快捷方式的名字
     * @param iconUrl	快捷方式图标的http地址
     * @param openUrl 点击启动的url
     */
    @JavascriptInterface
    public void createShortcut(final String name, final String iconUrl, final String openUrl) {
        // Any empty argument aborts without a download.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(iconUrl) || TextUtils.isEmpty(openUrl)) {
            return;
        }
        try {
            // Every call writes the icon to the same fixed temp file, so concurrent calls share
            // it. A failed download is ignored.
            HttpClientSingleton.getInstance().get(mContext, iconUrl,
                    new FileAsyncHttpResponseHandler(new File(Const.Dir.TEMP + File.separator + "short_cut.jpg")) {

				@Override
				public void onSuccess(int statusCode, Header[] headers, File file) {
					// The bitmap is decoded on the callback thread, and only
					// ShortCutUtil.addShortcut runs on the UI thread.
					final Bitmap logoBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					((Activity)mContext).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShortCutUtil.addShortcut(mContext, openUrl, name, logoBitmap);
							
						}
					});
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
					
				}
			});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新用户信息
     */
    @JavascriptInterface
    public boolean refreshUserInfo() {
        // Refreshes only for a logged-in user; always true.
        if (UserUtil.isLogin()) {
            UserUtil.refreshMyselfData(mContext, null, true);
        }
        return true;
    }

    /**
     * 清除web cookie
     */
    @JavascriptInterface
    public boolean cleanCookie() {
        // createInstance runs before getInstance because CookieSyncManager.getInstance requires a
        // prior createInstance. sync then flushes the removal.
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        return true;
    }

    /**
     * 获取分享计数
     */
    @JavascriptInterface
    public String shareCount() {
        // Returns KVManager's string unchanged to the page.
        return KVManager.shareCount();
    }

    /**
     * 消费分享计数
     */
    @JavascriptInterface
    public String decreaseShareCount() {
        // Delegates to KVManager and returns its resulting string to the page.
        return KVManager.decreaseShareCount();
    }

}
