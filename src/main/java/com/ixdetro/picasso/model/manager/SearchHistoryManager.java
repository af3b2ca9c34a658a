/*
 * Keeps recent searches in a static list cached in memory, loaded from and saved to storage
 * through ScanSearchHistoryTask. initHistoryData warms the cache in a background task,
 * getHistoryData loads it on the calling thread while it is still null, and saveHistoryData writes
 * a copy of the current list in the background. Each entry is a map holding key and target, with
 * the newest entry at index 0.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;

import com.ixdetro.picasso.task.common.ScanSearchHistoryTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchHistoryManager {

    private static List<HashMap<String, String>> mHistoryData;

    /**
     * doInBackground goes through getHistoryData, so it either loads and caches the list or
     * returns the one already cached; onPostExecute then stores that same list again.
     */
    public synchronized static void initHistoryData(final Context context) {
        new ScanSearchHistoryTask() {
            @Override
            protected List<HashMap<String, String>> doInBackground(Void... params) {
                return getHistoryData(context.getApplicationContext());
            }

            @Override
            protected void onPostExecute(List<HashMap<String, String>> historyDatas) {
                super.onPostExecute(historyDatas);
                mHistoryData = historyDatas;
            }
        }.execute();
    }

    public synchronized static List<HashMap<String, String>> getHistoryData(Context context) {
        if (null == mHistoryData) {
            mHistoryData = ScanSearchHistoryTask.getHistory(context);
        }

        return mHistoryData;
    }


    public synchronized static void saveHistoryData(final Context context) {
        final Context appContext = context.getApplicationContext();
        // The copy taken under the lock lets the background write run while later adds change the
        // live list; a null cache passes null to saveHistory.
        final List<HashMap<String, String>> snapshot = null == mHistoryData ? null
                : new ArrayList<HashMap<String, String>>(mHistoryData);
        new ScanSearchHistoryTask() {
            @Override
            protected List<HashMap<String, String>> doInBackground(Void... params) {
                ScanSearchHistoryTask.saveHistory(appContext, snapshot);
                return null;
            }
        }.execute();
    }


    /**
     * Empties the cached list in place, loading it first if needed; storage changes only once
     * saveHistoryData runs.
     */
    public synchronized static void clearHistoryData(Context context) {
        getHistoryData(context).clear();
    }

    /**
     * Stores the key with an empty target, so it matches only earlier entries whose target was
     * also empty.
     */
    public synchronized static void addHistoryData(Context context, String key) {
        addHistoryData(context, key, "");
    }


    public synchronized static void addHistoryData(Context context, String key, String target) {
        HashMap<String, String> histroyHashMapNow = new HashMap<String, String>();
        histroyHashMapNow.put("key", key);
        histroyHashMapNow.put("target", target);
        // HashMap equality compares contents, so repeating the same key and target moves that
        // entry to the front instead of adding a duplicate.
        if (getHistoryData(context).contains(histroyHashMapNow)) {
            getHistoryData(context).remove(histroyHashMapNow);
            getHistoryData(context).add(0, histroyHashMapNow);
        } else {
            // A new entry drops the last one only when more than 10 are stored: at size 11 one is
            // removed and the add brings it back to 11, and at size 10 the add alone gives 11, so
            // the list stays at 11 entries at most.
            if (getHistoryData(context).size() > 10) {
                getHistoryData(context).remove(getHistoryData(context).size() - 1);
            }
            getHistoryData(context).add(0, histroyHashMapNow);

        }
    }
}
