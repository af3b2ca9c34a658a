/*
 * Holds the JSON key names and endpoint URLs shared by the page, event and debug collectors, plus
 * the helpers behind their common batching. metaGeneralAnalysisJSONObject writes the fixed did,
 * channel and version fields. metaJson, through metaJSONArray, merges the in-memory list with a
 * backlog kept as a JSON string in preferences and puts the result into the payload.
 * putJSONArrayToPref and getJSONArrayFromPref write and read that backlog.
 */
package com.ixdetro.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.util.LogUtil;
import com.ixdetro.picasso.Const;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisGeneral
{
    private static final String tag = AnalysisGeneral.class.getSimpleName();

    public static final String VISIT = "visit";
    public static final String CTM = "ctm";
    public static final String URL = "url";
    public static final String EVENT = "event";
    public static final String EURL = "eurl";
    public static final String KEY = "key";

    // Page 固定字段
    public static final String DID = "did";
    public static final String CHANNEL = "channel";
    public static final String VERSION = "version";
    public static final String PAGES = "pages";
    public static final String EVENTS = "events";
    // 5种信息
    public static final String NETTYPE = "netType";
    public static final String APPVER = "appVer";

    // 补充的信息
    public static final String BRAND = "brand";
    public static final String MODEL = "model";
    public static final String INSDCARD = "insdcard";
    public static final String SYSVER = "sysVer";
    public static final String SC = "sc";
    public static final String EM = "em";
    public static final String SPACE = "space";
    public static final String LDNS = "ldns";
    public static final String PING = "ping";
    public static final String DNSIPS = "dips";

    public AnalysisGeneral()
    {
        super();
    }

    /**
     * getPageServiceURL:获取上传page的url
     * 
     * @return
     */
    public static String getPageServiceURL()
    {
        // Each URL getter returns whatever Const.URL.host makes of a fixed analytics URL.
        return Const.URL.host("http://analytic.vendor.example/v2/picasso/page");
    }

    /**
     * getUserServiceURL:获取用户的链接地址
     * 
     * @return
     */
    public static String getUserServiceURL()
    {
        return Const.URL.host("http://analytic.vendor.example/v2/picasso/user");
    }

    /**
     * 获取的更新地址
     * 
     * @return
     */
    public static String getUpdateServiceURL()
    {
        return Const.URL.host("http://analytic.vendor.example/v2/picasso/update");
    }

    public static String getVisitServiceURL()
    {
        return Const.URL.host("http://analytic.vendor.example/v2/picasso/visit");
    }

    /**
     * App安装列表数据获取接口
     * 
     * @return
     */
    public static String getAppServiceURL()
    {
        return Const.URL.host("http://analytic.vendor.example/v2/picasso/app");
    }

    /**
     * 获取event上传的地址
     * 
     * @return
     */
    public static String getEventServiceURL()
    {
        return Const.URL.host("http://analytic.vendor.example/v2/picasso/event");
    }

    /**
     * getDebugServiceURL:获取debug上传的地址
     * 
     * @return
     */
    public static String getDebugServiceURL()
    {
        return Const.URL.host("http://analytic.vendor.example/v2/picasso/debug");
    }

    /**
     * metaGeneralAnalysisJSONObject:写入did、channel、version等通用字段
     * 
     * @param ctx
     * @param downByte
     * @throws Exception
     */
    public static void metaGeneralAnalysisJSONObject(Context ctx, JSONObject downByte) throws Exception
    {
        // Overwrites any existing values for these three keys, so calling it again refreshes them.
        downByte.put(AnalysisGeneral.DID, AnalysisUtil.getDid(ctx));
        downByte.put(AnalysisGeneral.CHANNEL, AnalysisUtil.getChannel(ctx));
        downByte.put(AnalysisGeneral.VERSION, AnalysisUtil.getVersionName(ctx));
    }

    public static boolean metaJson(Context ctx, JSONObject downByte, String key, String KEY_OLD_PAGES, List< JSONObject> mPages)
    {
        try
        {
            // mPages must be non-null; a null list throws inside the try and is reported as false.
            LogUtil.i(tag, "send app datas size = " + mPages.size());

            // metaJSONArray always returns an array, so the outcome depends on its length. An
            // empty list with an empty backlog returns false and leaves downByte unchanged.
            JSONArray jsonArr = metaJSONArray(ctx, KEY_OLD_PAGES, mPages);

            LogUtil.i(tag, "send app jsonarray size = " + jsonArr.length());

            if (jsonArr != null && jsonArr.length() > 0)
            {

                // The array goes under the caller's key (pages or events) and ctm is stamped at
                // send time; the collectors remove both keys again after serializing.
                downByte.put(key, jsonArr);

                // 公用添加
                downByte.put(CTM, System.currentTimeMillis());
                return true;

            }
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 处理jsonarray
     * 
     * <p>
     * 先从本地获取一遍jsonarray，本地的添加到jsonArr，防止网络延迟才添加的数据
     * </p>
     * 
     * @param ctx
     * @param KEY_OLD_PAGES
     * @param mPages
     * @return
     */
    public static JSONArray metaJSONArray(Context ctx, String KEY_OLD_PAGES, List< JSONObject> mPages)
    {
        // The backlog is read first and then overwritten with an empty string, which
        // getJSONArrayFromPref treats as absent. From then on the returned array is the backlog's
        // only copy.
        JSONArray jsonArr = null;
        // 先从本地读取jsonarray数据
        JSONArray oldPages = getJSONArrayFromPref(ctx, KEY_OLD_PAGES);

        // 从本地删除
        AnalysisUtil.putStringToPerf(ctx, KEY_OLD_PAGES, "");

        // 设置内存
        jsonArr = new JSONArray(mPages);

        // 防止网络阻塞的原因，本地jsonarray里面有数据，所以添加到上面那个jsonArr
        if (oldPages != null)
        {
            // Current entries come first and backlog entries follow. For example, a list of 2 and
            // a backlog of 3 give an array of 5, with the list's 2 entries at indexes 0 and 1.
            for (int i = 0; i < oldPages.length(); i++)
            {
                try
                {
                    jsonArr.put(oldPages.get(i));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return jsonArr;
    }

    /**
     * putJSONArrayToPref:把jatr与本地已存的数据合并后存到本地
     * 
     * @param ctx
     * @param key
     * @param jatr
     */
    public static void putJSONArrayToPref(Context ctx, String key, JSONArray jatr)
    {
        JSONArray oldPages = getJSONArrayFromPref(ctx, key);
        if (oldPages != null)
        {
            // A null jatr is replaced only when a backlog exists. With no backlog and a null jatr,
            // null is passed to putStringToPerf.
            if (jatr == null)
            {
                try
                {
                    jatr = new JSONArray();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // New entries come first, then older ones, matching the order metaJSONArray produces.
            for (int i = 0; i < oldPages.length(); i++)
            {
                try
                {
                    jatr.put(oldPages.get(i));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        AnalysisUtil.putStringToPerf(ctx, key, jatr == null ? null : jatr.toString());
    }

    /**
     * getJSONArrayFromPref:从本地读取jsonarray，没有或解析失败时为null
     * 
     * @param ctx
     * @param key
     * @return
     */
    public static JSONArray getJSONArrayFromPref(Context ctx, String key)
    {
        JSONArray pageJsonArr = null;
        String pageJson = AnalysisUtil.getStringFromPerf(ctx, key, null);
        // Absent, empty and unparsable values all give null, so callers need only one null check.
        if (!TextUtils.isEmpty(pageJson))
        {
            try
            {
                pageJsonArr = new JSONArray(pageJson);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return pageJsonArr;
    }
}
