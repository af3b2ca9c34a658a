/*
 * Queues user events in memory, each with the visit ID, time, event name, file names and an eurl
 * list, and uploads them in batches to the event endpoint. It follows the same flow as the debug
 * collector. initEvent writes the common fields once, addEvent appends to the static list, and
 * sendEvent either merges the list with the saved backlog and posts it or, with no network, adds
 * the list to that backlog.
 */
package com.ixdetro.analysis;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisEvent
{
    private static JSONObject EVENT_DATA = null;

    private static final String KEY_OLD_EVENTS = "key_old_events";

    private static List<JSONObject> mEvents;

    /**
     * Runs during class initialization after the fields above, so the JSONObject and list assigned
     * by its constructor are not overwritten afterwards.
     */
    private static AnalysisEvent mAnalysisEvent = getInstance();

    private static AnalysisEvent getInstance()
    {
        if (mAnalysisEvent == null)
        {
            mAnalysisEvent = new AnalysisEvent();
        }
        return mAnalysisEvent;
    }

    private AnalysisEvent()
    {
        EVENT_DATA = new JSONObject();
        mEvents = new ArrayList<JSONObject>();
    }

    public static void initEvent(Context ctx)
    {
        try
        {
            AnalysisGeneral.metaGeneralAnalysisJSONObject(ctx, EVENT_DATA);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void addEvent(String event, String... filename)
    {
        // The null eurl makes getJSONObject reuse the url array as eurl.
        addEvent(event, null, filename);
    }

    public static void addEvent(String event, String eurl, String... filename)
    {
        // 添加到event数据集中
        JSONObject json = getJSONObject(event, eurl, filename);

        mEvents.add(json);

        LogUtil.i(tag, "mEvents size = " + mEvents.size());
    }

    /**
     * Builds the same entry as the three-argument form plus an "xd" key. JSONObject.put with a
     * null value removes the key, so a null xd simply leaves it out.
     */
    public static void addEvent(String event, String xd, String eurl, String... filename)
    {
        // 添加到event数据集中
        JSONObject json = getJSONObject(event, eurl, filename);
        try
        {
            json.put("xd", xd);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        mEvents.add(json);

        LogUtil.i(tag, "mEvents size = " + mEvents.size());
    }

    private static JSONObject getJSONObject(String event, String eurl, String... filename)
    {
        // 记录信息
        JSONObject metaJson = new JSONObject();
        try
        {
            metaJson.put(AnalysisGeneral.VISIT, AnalysisVisit.getVisitID());
            metaJson.put(AnalysisGeneral.CTM, System.currentTimeMillis());
            // When eurl is null, url and eurl hold the same JSONArray instance. Otherwise eurl is
            // a one-element array; for example getJSONObject("click", "/x", "a", "b") gives url
            // ["a","b"] and eurl ["/x"].
            JSONArray json = new JSONArray(Arrays.asList(filename));
            metaJson.put(AnalysisGeneral.URL, json);
            metaJson.put(AnalysisGeneral.EVENT, event);
            // 没有eurl时沿用url
            if (eurl == null)
            {
                metaJson.put(AnalysisGeneral.EURL, json);
            }
            else
            {
                json = new JSONArray(Arrays.asList(new String[]
                { eurl }));
                metaJson.put(AnalysisGeneral.EURL, json);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return metaJson;
    }

    /**
     * 清空event的数据
     */
    private static void clearEventData()
    {
        mEvents.clear();
        EVENT_DATA.remove(AnalysisGeneral.EVENTS);
        EVENT_DATA.remove(AnalysisGeneral.CTM);
    }

    public static void sendEvent(Context ctx)
    {
        if (AnalysisUtil.hasNetwork(ctx))
        {
            // On false the list is cleared and nothing is sent; metaJson has already emptied the
            // stored backlog by this point.
            if (!AnalysisGeneral.metaJson(ctx, EVENT_DATA, AnalysisGeneral.EVENTS, KEY_OLD_EVENTS, mEvents))
            {
                mEvents.clear();
                return;
            }

            try
            {

                Map<String, String> urlParams = new HashMap<String, String>();
                urlParams.put(AnalysisGeneral.KEY, EVENT_DATA.toString());

                LogUtil.i(tag, "event json = " + EVENT_DATA.toString());

                // 清空上传的避免重复
                clearEventData();

                LogUtil.i(tag, "urlParams= " + urlParams);
                sendRequest(ctx, urlParams);
            }
            catch (Exception e)
            {
                // Clearing here too means a failure while building or sending the request drops
                // the batch instead of keeping it for the next call.
                clearEventData();
                e.printStackTrace();
                CrashlyticsUtil.logException(e);
            }
            catch (Error e)
            {
                clearEventData();
                e.printStackTrace();
                CrashlyticsUtil.logException(e);
            }
        }
        else
        {
            // With no network, the batch joins the backlog under KEY_OLD_EVENTS and is sent with
            // the next online call.
            AnalysisGeneral.putJSONArrayToPref(ctx, KEY_OLD_EVENTS, new JSONArray(mEvents));
            mEvents.clear();
        }
    }

    private static void sendRequest(final Context ctx, final Map<String, String> urlParams)
    {
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                // Posts to the event endpoint; the response is only logged.
                return AnalysisUtil.requestPostData(ctx, AnalysisGeneral.getEventServiceURL(), urlParams);
            }

            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                LogUtil.i(tag, "send analysis result = " + result);
            }
        }.execute();
    }

    private static final String tag = AnalysisEvent.class.getSimpleName();

}
