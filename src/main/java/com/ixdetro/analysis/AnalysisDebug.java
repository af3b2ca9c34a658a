/*
 * Collects debug entries in memory and uploads them in one batch to the debug endpoint, and
 * separately sends one-off network-failure reports. addDebug builds or completes an entry with the
 * visit ID, a timestamp and the event name, then appends it to the shared static list. sendEvent
 * either merges that list with entries saved in preferences and posts the whole payload, or, with
 * no network, appends the list to the saved backlog. initDebug should run first so the payload
 * carries did, channel and version. sendNetworkException builds its own payload and posts it
 * immediately, bypassing the list.
 */
package com.ixdetro.analysis;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdetro.picasso.util.NetworkAnalysisUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.VerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisDebug
{
    private static JSONObject DEBUG_DATA = null;

    private static final String KEY_OLD_DEBUGS = "key_old_debugs";

    private static List<JSONObject> mDebugs;

    /**
     * Runs during class initialization, and its constructor assigns DEBUG_DATA and mDebugs.
     * DEBUG_DATA's null initializer runs before this line and mDebugs has none, so both stay
     * non-null once the class is loaded. Moving either declaration below this line with an
     * initializer would reset it.
     */
    private static AnalysisDebug mAnalysisDebug = getInstance();

    private static AnalysisDebug getInstance()
    {
        if (mAnalysisDebug == null)
        {
            mAnalysisDebug = new AnalysisDebug();
        }
        return mAnalysisDebug;
    }

    private AnalysisDebug()
    {
        DEBUG_DATA = new JSONObject();
        mDebugs = new ArrayList<JSONObject>();
    }

    /**
     * Fills did, channel and version into the shared payload. Without this call the uploaded
     * object carries only the events array and ctm.
     */
    public static void initDebug(Context ctx)
    {
        try
        {
            AnalysisGeneral.metaGeneralAnalysisJSONObject(ctx, DEBUG_DATA);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Each file name becomes one element of the url array; passing no names gives an empty array.
     */
    public static void addDebug(String event, String... filename)
    {
        // 添加到debug数据集中
        JSONObject json = getJSONObject(event, filename);

        mDebugs.add(json);

        LogUtil.i(tag, "mDebugs size = " + mDebugs.size());
    }

    /**
     * addDebug:为已有的json补充visit、ctm、event后加入debug数据集
     * 
     * @param event
     * @param urls
     */
    public static void addDebug(String event, JSONObject urls)
    {
        // A null object is dropped silently. Otherwise the visit, ctm and event keys are written
        // into the caller's own object, replacing any values it already had under those keys, and
        // that same object is queued.
        if (urls != null)
        {
            try
            {
                urls.put(AnalysisGeneral.VISIT, AnalysisVisit.getVisitID());
                urls.put(AnalysisGeneral.CTM, System.currentTimeMillis());
                urls.put(AnalysisGeneral.EVENT, event);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // 添加到debug数据集中
            mDebugs.add(urls);

            LogUtil.i(tag, "mDebugs size = " + mDebugs.size());
        }
    }

    private static JSONObject getJSONObject(String event, String... filename)
    {
        // 记录信息
        JSONObject metaJson = new JSONObject();
        try
        {
            metaJson.put(AnalysisGeneral.VISIT, AnalysisVisit.getVisitID());
            metaJson.put(AnalysisGeneral.CTM, System.currentTimeMillis());
            metaJson.put(AnalysisGeneral.URL, new JSONArray(Arrays.asList(filename)));
            metaJson.put(AnalysisGeneral.EVENT, event);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return metaJson;
    }

    /**
     * 清空debug的数据
     */
    private static void clearPageData()
    {
        mDebugs.clear();
        // Removes only the per-batch keys; did, channel and version stay so the next batch reuses
        // them.
        DEBUG_DATA.remove(AnalysisGeneral.EVENTS);
        DEBUG_DATA.remove(AnalysisGeneral.CTM);
    }

    public static void sendEvent(Context ctx)
    {
        if (AnalysisUtil.hasNetwork(ctx))
        {
            // metaJson empties the stored backlog and builds the events array from the list plus
            // that backlog. False means nothing was collected or building failed, and in that case
            // the list is dropped.
            if (!AnalysisGeneral.metaJson(ctx, DEBUG_DATA, AnalysisGeneral.EVENTS, KEY_OLD_DEBUGS, mDebugs))
            {
                mDebugs.clear();
                return;
            }

            Map<String, String> urlParams = new HashMap<String, String>();
            // The payload is serialized here, before clearPageData removes the events and ctm
            // keys, so the request still carries them.
            urlParams.put(AnalysisGeneral.KEY, DEBUG_DATA.toString());

            LogUtil.i(tag, "debug json = " + DEBUG_DATA.toString());

            // 清空上传的避免重复
            clearPageData();

            LogUtil.i(tag, "urlParams= " + urlParams);
            sendRequest(ctx, urlParams);
        }
        else
        {
            // With no network, the batch is appended to the entries already saved under
            // KEY_OLD_DEBUGS, so they go out with the next online sendEvent.
            AnalysisGeneral.putJSONArrayToPref(ctx, KEY_OLD_DEBUGS, new JSONArray(mDebugs));
            mDebugs.clear();
        }
    }

    private static void sendRequest(final Context ctx, final Map<String, String> urlParams)
    {
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                // Runs on the AsyncTask background thread. The result is only logged in
                // onPostExecute, so a failed post is not retried.
                return AnalysisUtil.requestPostData(ctx, AnalysisGeneral.getDebugServiceURL(), urlParams);
            }

            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                LogUtil.i(tag, "send analysis result = " + result);
            }
        }.execute();
    }

    private static final String SERVICE_URL = "service.vendor.example";
    private static final String CDN_URL = "img0.vendor.example";

    private static final String tag = AnalysisDebug.class.getSimpleName();

    /**
     * 发送网络异常
     * 
     * @param ctx
     * @param event
     * @param url
     * @param result
     * @param error
     */
    public static void sendNetworkException(final Context ctx, final String event, final String url, final int result,
            final String error)
    {
        // A plain thread is used because the ping, the DNS lookup and the POST all run inside
        // run() and can block.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Map<String, String> urlParams = null;

                    // 获取网络类型
                    String netType = NetUtil.getNetworkType(ctx);
                    // 获取渠道类型
                    String channel = CtxUtil.getUmengChannel(ctx);
                    // 获取版本号
                    String version = CtxUtil.getVersionName(ctx);
                    // 获取设备编号
                    String did = DeviceUtil.getUniqueID(ctx);

                    String isSDCard = "no";
                    if (DeviceUtil.isAppInstallSdcard(ctx))
                    {
                        isSDCard = "yes";
                    }
                    // 获取设备品牌
                    String brand = DeviceUtil.getBrand();
                    // 获取型号
                    String model = DeviceUtil.getModel();
                    // 获取系统版本
                    String os = VerUtil.sdkVerName();
                    // 获取手机可用空间
                    int space = (int) (DeviceUtil.getAvailableSpace() * 1f / 1024f / 1024f);
                    // 获取LDNS
                    String ldns = NetworkAnalysisUtil.getIpDns(ctx);

                    // Ping and DNS target the service host only for the "service_load_e" event,
                    // and the CDN host for every other event.
                    String host = CDN_URL;
                    if ("service_load_e".equals(event))
                    {
                        host = SERVICE_URL;
                    }
                    // 获取ping
                    String ping = DeviceUtil.ping(host, 1);
                    
                    List<String> domainAddresss = DeviceUtil.getDomainAddresss(host);

                    // The top-level object mirrors the batch payload shape (did, channel, version,
                    // ctm, events) but holds a single event.
                    JSONObject debug = new JSONObject();
                    debug.put(AnalysisGeneral.DID, did);
                    debug.put(AnalysisGeneral.CHANNEL, channel);
                    version = version == null ? "" : version;
                    debug.put(AnalysisGeneral.VERSION, version);

                    debug.put(AnalysisGeneral.CTM, System.currentTimeMillis());

                    // event
                    JSONObject metaJson = new JSONObject();

                    // start 5种基础信息
                    metaJson.put(AnalysisGeneral.URL, url);
                    metaJson.put(AnalysisGeneral.NETTYPE, netType);
                    metaJson.put(AnalysisGeneral.CHANNEL, channel);
                    version = version == null ? "" : version;
                    metaJson.put(AnalysisGeneral.APPVER, version);
                    metaJson.put(AnalysisGeneral.DID, did);
                    // end 5种基础信息

                    // start 额外补充的信息
                    metaJson.put(AnalysisGeneral.BRAND, brand);
                    metaJson.put(AnalysisGeneral.MODEL, model);
                    metaJson.put(AnalysisGeneral.INSDCARD, isSDCard);
                    metaJson.put(AnalysisGeneral.SYSVER, os);
                    // space comes from dividing the available-space value by 1024 twice and
                    // truncating; for example 5,242,880 gives 5, which is sent as "5MB".
                    metaJson.put(AnalysisGeneral.SPACE, space + "MB");
                    metaJson.put(AnalysisGeneral.LDNS, ldns);
                    // end 额外补充的信息

                    // start 异常信息
                    metaJson.put(AnalysisGeneral.SC, result);
                    metaJson.put(AnalysisGeneral.EM, error);
                    metaJson.put(AnalysisGeneral.PING, ping);
                    // A null address list is sent as an empty string; otherwise the list's
                    // toString form is sent.
                    String dnsAddress = domainAddresss == null ? "" : domainAddresss.toString();
                    metaJson.put(AnalysisGeneral.DNSIPS, dnsAddress);
                    // end 异常信息

                    // 公用添加
                    metaJson.put(AnalysisGeneral.VISIT, AnalysisVisit.getVisitID());
                    metaJson.put(AnalysisGeneral.CTM, System.currentTimeMillis());
                    metaJson.put(AnalysisGeneral.EVENT, event);

                    List<JSONObject> eventDatas = new ArrayList<JSONObject>();
                    eventDatas.add(metaJson);

                    debug.put(AnalysisGeneral.EVENTS, new JSONArray(eventDatas));

                    // 请求参数
                    urlParams = new HashMap<String, String>();
                    urlParams.put(AnalysisGeneral.KEY, debug.toString());

                    // 发送请求数据
                    AnalysisUtil.requestPostData(ctx, AnalysisGeneral.getDebugServiceURL(), urlParams);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                catch (Error e)
                {
                    // Catching Error as well keeps any failure in the helper calls from escaping
                    // the thread; the report is then simply not sent.
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
