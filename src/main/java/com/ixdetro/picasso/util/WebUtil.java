package com.ixdetro.picasso.util;

import android.content.Context;
import android.util.Base64;

import com.ixdetro.picasso.model.bean.BannerBean;
import com.ixdetro.picasso.view.common.switcher.IPageSwitcher;
import com.ixdetro.picasso.view.common.switcher.PageSwitcherFactory;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WebUtil {

    private final static String tag = WebUtil.class.getSimpleName();

    /**
     * 会自动分析并执行该链接
     *
     * @param context
     * @param url
     * @return false:未执行成功
     */
    public static boolean interceptWebResponse(Context context, String url) {
        // 提取出detail参数
        if (!url.startsWith("picasso://")) {
            return false;
        }
        String detail = "detail=";
        String objectString = StrUtil.getSubStrAfter(url, detail);

        LogUtil.i(tag, "detail = " + objectString);
        // Invalid Base64 throws IllegalArgumentException here; the link is then not executed.
        byte[] result;
        try {
            result = Base64.decode(objectString, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        String rsStr = new String(result);
        LogUtil.i(tag, "base64 rs str = " + rsStr);
        BannerBean bean = new BannerBean();
        try {
            // A payload that is valid Base64 but not JSON leaves the bean at its defaults, and the
            // factory is still asked for a switcher.
            bean.readJson(new JSONObject(rsStr));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        IPageSwitcher switcher = PageSwitcherFactory.getInstance(bean);

        LogUtil.i(tag, "switcher = " + switcher);
        if (switcher != null) {
            switcher.switchTo(context, bean);
        }
        // Returns true once decoding succeeded, even when no switcher matched the bean.
        return true;
    }

    /**
     * 屏蔽地址是否包含该链接（屏蔽地址来自在线参数）
     *
     * @param context
     * @param itemUrl
     */
    public static boolean maskUrl(Context context, String itemUrl) {
        // A trailing comma is appended so the link matches an entry ended by a comma, e.g. "a.com"
        // becomes "a.com," and is found in "a.com,b.com,".
        itemUrl = itemUrl + ",";
        String maskURlStr = UmengOnlineUtil.getConfigParam(context, "picasso_mask_link");
        LogUtil.i(tag, "tempUrl = " + itemUrl);
        LogUtil.i(tag, "maskURlStr = " + maskURlStr);
        // A missing config value means nothing is masked.
        if (maskURlStr != null && maskURlStr.contains(itemUrl)) {
            return true;
        }
        return false;
    }

}
