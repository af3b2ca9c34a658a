/*
 * Sends analytics events through the Umeng MobclickAgent. Most methods build a parameter map with
 * a fixed tag of "test", the app version name and the distribution channel from CtxUtil. They then
 * add one action field and send the map under a fixed event id. The rest send a bare event id or a
 * single event parameter. Event ids and parameter keys are passed as written, so renaming any of
 * them splits the data from earlier reports.
 */
package com.ixdetro.picasso.util;

import android.content.Context;

import com.ixdetro.util.CtxUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengAnaUtil {
    /**
     * Event ids used by the methods below. ANA_OP_GENERAL carries its detail in an "event"
     * parameter, and the preview ids are sent with no parameters.
     */
    public static final String ANA_OP_GENERAL = "op_general";
    public static final String ANA_PREVIEW_ACTION_DOWNLOAD = "preview_action_download";
    public static final String ANA_PREVIEW_ACTION_PLAY = "preview_action_play";
    public static final String TRANSFER_VIDEOWP_OP = "transfer_videowp_op";

    public static void anaNav(Context ctx, String action) {
        Map<String, String> params = new HashMap<String, String>();
        // Tag, version and channel are added the same way in each map-building method here; only
        // the last key and the event id differ.
        params.put("tag", "test");
        //版本号
        String version = CtxUtil.getVersionName(ctx);
        params.put("version", version);
        //渠道号
        String channel = CtxUtil.getUmengChannel(ctx);
        params.put("channel", channel);
        params.put("nav_action", action);
        // Shares the event id "nav_op" with anaTab; both use the nav_action key.
        MobclickAgent.onEvent(ctx, "nav_op", params);
    }

    public static void anaTab(Context ctx, String channel, String action) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", "test");
        //版本号
        String version = CtxUtil.getVersionName(ctx);
        params.put("version", version);
        //渠道号
        String umengchannel = CtxUtil.getUmengChannel(ctx);
        params.put("channel", umengchannel);
        // Joins the two values with a dash: channel "home" and action "click" give nav_action
        // "home-click".
        params.put("nav_action", channel + "-" + action);
        MobclickAgent.onEvent(ctx, "nav_op", params);
    }

    public static void anaTransferLiveOp(Context ctx, String action) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tag", "test");
        //版本号
        String version = CtxUtil.getVersionName(ctx);
        params.put("version", version);
        //渠道号
        String channel = CtxUtil.getUmengChannel(ctx);
        params.put("channel", channel);
        params.put("transfer_op", action);
        MobclickAgent.onEvent(ctx, "transfer_live_op", params);
        // Also forwards the bare action to AnalysisUtil.event, so this action is recorded by two
        // analytics paths.
        AnalysisUtil.event(action);
    }

    public static void anaAd(Context ctx, String platform, String val) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", "test");
        //版本号
        String version = CtxUtil.getVersionName(ctx);
        params.put("version", version);
        //渠道号
        String channel = CtxUtil.getUmengChannel(ctx);
        params.put("channel", channel);
        //广告平台
        params.put("platform", platform);
        // The action is platform and value joined by an underscore, so "x" and "show" give
        // "x_show"; platform is also sent on its own.
        params.put("action", platform + "_" + val);
        MobclickAgent.onEvent(ctx, "ad_all_ana", params);
    }

    public static void generalOp(Context ctx, String action) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", "test");
        //版本号
        String version = CtxUtil.getVersionName(ctx);
        params.put("version", version);
        //渠道号
        String channel = CtxUtil.getUmengChannel(ctx);
        params.put("channel", channel);
        params.put("action", action);
        // generalOp, anaHomeFloatAd, portraitWp and horizontalWp all send the same four fields and
        // differ only in event id.
        MobclickAgent.onEvent(ctx, "general_op", params);
    }

    public static void anaHomeFloatAd(Context ctx, String action) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", "test");
        //版本号
        String version = CtxUtil.getVersionName(ctx);
        params.put("version", version);
        //渠道号
        String channel = CtxUtil.getUmengChannel(ctx);
        params.put("channel", channel);
        params.put("action", action);
        MobclickAgent.onEvent(ctx, "home_float_ad", params);
    }

    public static void portraitWp(Context ctx, String action) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", "test");
        //版本号
        String version = CtxUtil.getVersionName(ctx);
        params.put("version", version);
        //渠道号
        String channel = CtxUtil.getUmengChannel(ctx);
        params.put("channel", channel);
        params.put("action", action);
        MobclickAgent.onEvent(ctx, "portrait_wp", params);
    }

    public static void horizontalWp(Context ctx, String action) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", "test");
        //版本号
        String version = CtxUtil.getVersionName(ctx);
        params.put("version", version);
        //渠道号
        String channel = CtxUtil.getUmengChannel(ctx);
        params.put("channel", channel);
        params.put("action", action);
        MobclickAgent.onEvent(ctx, "horizontal_wp", params);
    }

    public static void anaGeneralEventOp(Context ctx, String event) {
        Map<String, String> params = new HashMap<>();
        // No tag, version or channel here; the only parameter is the caller's event name.
        params.put("event", event);
        MobclickAgent.onEvent(ctx, ANA_OP_GENERAL, params);
    }

    public static void anaActionDownload(Context ctx) {
        anaOp(ctx, ANA_PREVIEW_ACTION_DOWNLOAD);
    }

    public static void anaActionPlay(Context ctx) {
        anaOp(ctx, ANA_PREVIEW_ACTION_PLAY);
    }

    public static void anaOp(Context ctx, String event) {
        // Sends the id with no parameters; anaEvent below does the same.
        MobclickAgent.onEvent(ctx, event);
    }

    public static void anaTransferVideoWpOp(Context ctx, String action) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tag", "test");
        //版本号
        String version = CtxUtil.getVersionName(ctx);
        params.put("version", version);
        //渠道号
        String channel = CtxUtil.getUmengChannel(ctx);
        params.put("channel", channel);
        params.put("transfer_op", action);
        // Same fields as anaTransferLiveOp, but sent under TRANSFER_VIDEOWP_OP and without the
        // second analytics call.
        MobclickAgent.onEvent(ctx, TRANSFER_VIDEOWP_OP, params);
    }

    public static void anaEvent(Context ctx, String opEventId) {
        MobclickAgent.onEvent(ctx, opEventId);
    }
}
