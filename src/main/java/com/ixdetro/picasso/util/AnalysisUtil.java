/*
 * Forwards analytics calls to IxdetroAnalysis through static methods and adds three behaviours of
 * its own. The first is a once-per-day throttle on heartbeat visits, keyed by a preference. The
 * second replays heartbeat messages that were stored as a '|'-separated string under
 * "nosend_heart_msg". The third is a background report of an HTTP failure, which collects the
 * network type, the device IP and the resolved addresses of the failing host. Exceptions in the
 * heartbeat helpers are caught and printed rather than thrown to the caller.
 */
package com.ixdetro.picasso.util;

import android.app.AlarmManager;
import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.analysis.IxdetroAnalysis;
import com.ixdetro.analysis.AnalysisVisit;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;

import java.net.URL;
import java.util.List;

import org.json.JSONObject;

/**
 * Thin static wrappers around IxdetroAnalysis, so callers depend on this class rather than the
 * library.
 */
public class AnalysisUtil {
    ///////基本事件/////////////////////////////////////////////////////////////////////////////////
    public static void init(Context context) {
        IxdetroAnalysis.init(context);
    }

    public static void initVisit(Context context) {
        IxdetroAnalysis.initVisit(context);
    }

    public static void initApp(Context context) {
        IxdetroAnalysis.initApp(context);
    }

    public static void destory(Context context) {
        IxdetroAnalysis.destory(context);
    }

    public static void activateVisit(Context context) {
        IxdetroAnalysis.activateVisit(context);
    }

    public static void eventPage(Context context, String... pageEvent) {
        IxdetroAnalysis.eventPage(context, pageEvent);
    }

    /**
     * Passes eventURL as the second argument to IxdetroAnalysis.event; event below makes the same
     * call with null in that position.
     */
    public static void eventHasEventURL(String pageName, String eventURL, String... keyEvent) {
        IxdetroAnalysis.event(pageName, eventURL, keyEvent);
    }

    public static void event(String pageName, String... keyEvent) {
        IxdetroAnalysis.event(pageName, null, keyEvent);
    }

    /**
     * Forwards its four arguments in order to IxdetroAnalysis.event; AnalysisHttpException calls
     * it with the JSON report as keyEvent and "dips" as xd.
     */
    public static void eventHasXd(String pageName, String keyEvent, String xd, String... keyEvent2) {
        IxdetroAnalysis.event(pageName, keyEvent, xd, keyEvent2);
    }

    //辅助常用的
    public static void eventLike(boolean isFav, String theme_column, String type_column, String id) {
        // When isFav is true this records "unlike", and when false it records "like"; the theme
        // column, type column and id follow as key event values.
        if (isFav) {
            event("unlike", theme_column, type_column, id);
        } else {
            event("like", theme_column, type_column, id);
        }
    }

    public static void onBackPressed(Context context) {
        IxdetroAnalysis.onBackPressed(context);
    }

    //////////live///////////////////////////////////////////////////////////////////////////////////
    public static void sendHeartVisit(final Context context, final AnalysisVisit.HeartType type, final String sharedPreferencesKey) {
        try {
            long currTime = System.currentTimeMillis();
            // The default of 0 means the first call for a key always sends, because the current
            // time is far more than a day past the epoch.
            long lastTime = PrefUtil.getLong(context, sharedPreferencesKey, 0);

            long diff = currTime - lastTime;
            // AlarmManager.INTERVAL_DAY is 24 hours in milliseconds. For example, if the last send
            // was at 10:00, a call at 09:59 the next day is one minute short and sends nothing,
            // while a call at 10:00 sends.
            if (diff >= AlarmManager.INTERVAL_DAY) {
                IxdetroAnalysis.sendHeartVisit(context, type);
                // The timestamp is saved only after the send call returns, so if sending throws,
                // the old value stays and the next call tries again.
                PrefUtil.putLong(context, sharedPreferencesKey, currTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resendLastHeartVisit(Context context) {
        try {
            LogUtil.e(context, "sendHeartVisit", "resend yes");

            String msgStr = PrefUtil.getString(context, "nosend_heart_msg", "");
            if (!TextUtils.isEmpty(msgStr)) {
                LogUtil.e(context, "sendRequest", "nosend msg=" + msgStr);
                // The messages are separated by '|', which must be escaped because split takes a
                // regex and '|' means alternation there.
                String[] nosend_heart_messages = msgStr.split("\\|");
                LogUtil.e(context, "sendRequest", "nosend msg list=" + nosend_heart_messages.toString());

                if (nosend_heart_messages != null) {
                    for (String msg : nosend_heart_messages) {
                        // Each piece must parse as a JSON object. A piece that does not parse
                        // throws, which skips the remaining pieces and the clearing below, so the
                        // whole stored string is kept for the next call.
                        JSONObject data = new JSONObject(msg);

                        // Overwrites the stored "net" value with the current network before the
                        // message is resent.
                        data.put("net", com.ixdetro.analysis.AnalysisUtil.getNet(context));

                        AnalysisVisit.sendRequest(context, data);
                    }

                    // The string is cleared only after every piece has been handed to sendRequest.
                    PrefUtil.putString(context, "nosend_heart_msg", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void AnalysisHttpException(final Context context, final String event, final String url, final int code, final String errMsg) {

        // The work runs on a new thread, so the caller returns at once and the network and host
        // lookups run off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String netType = "";
                String ip = "";

                // A null context leaves ip and nt as empty strings, but the report is still built
                // and sent.
                if (context != null) {
                    netType = NetUtil.getNetworkType(context);
                    ip = com.ixdetro.analysis.AnalysisUtil.getIP(context.getApplicationContext());
                }

                String domain = "";
                try {
                    // A malformed url leaves domain as "" and the report still goes ahead.
                    URL urlObj = new URL(url);
                    domain = urlObj.getHost();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    List<String> dips = DeviceUtil.getDomainAddresss(domain);

                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("ip", ip);
                    jsonObj.put("nt", netType);
                    // The address list is written in List.toString form, or as "" when the lookup
                    // returns null.
                    jsonObj.put("dips", dips == null ? "" : dips.toString());
                    jsonObj.put("sc", code + "");
                    jsonObj.put("em", errMsg == null ? "" : errMsg);

                    String urlDipName = "dips";
                    eventHasXd(event, jsonObj.toString(), urlDipName);
                    LogUtil.i(this, "testPing", "json=" + jsonObj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
