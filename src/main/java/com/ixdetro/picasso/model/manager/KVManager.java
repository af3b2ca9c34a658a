/*
 * Keeps a process-wide string map in a holder singleton, loaded from and saved to a serialized
 * file by background tasks. init merges the stored map into memory after loading, and save
 * serializes a copy taken under the class lock. Keys put before loading finishes are kept unless
 * the file holds the same key, in which case the stored value wins. On top of the map sit helpers
 * that mark comments per user and device, hold a pending share URL, and count shares per calendar
 * day under date-stamped keys.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class KVManager {

    /**
     * File name passed to FileUtil for both loading and saving the map.
     */
    private static final String sManagerPath  = "kv_manager_path";
    /**
     * Prefix of the daily share-count key; it differs from share_web_key, which holds the share
     * URL itself.
     */
    public static final String SHARE_WEBURL = "share_weburl";

    private static final String tag = KVManager.class.getSimpleName();

    private HashMap<String, String> mHashMap;

    private static KVManager getInstance(){
        return KVManagerHolder.sInstance;
    }

    private static class KVManagerHolder{
        public static final KVManager sInstance = new KVManager();
    }



    /**
     * The static accessors synchronize on the class; the null checks make them return false, do
     * nothing or return null if setHashMap has replaced the map with null.
     */
    public static synchronized boolean containsKey(String key){
        if (getInstance() == null || getInstance().getHashMap() == null) {
            return false;
        }else {
            return getInstance().getHashMap().containsKey(key);
        }
    }


    public static synchronized void put(String key, String value){
        if (getInstance() == null || getInstance().getHashMap() == null) {
            return;
        }else {
            getInstance().getHashMap().put(key, value);
        }
    }


    public static synchronized String get(String key){
        if (getInstance() == null || getInstance().getHashMap() == null) {
            return null;
        }else {
            return getInstance().getHashMap().get(key);
        }
    }


    /**
     * Public, but the static methods only ever use the holder's instance.
     */
    public KVManager(){
        mHashMap = new HashMap<String, String>();
    }



    /**
     * Call this early: until onPostExecute runs, get and containsKey see only values put during
     * this session. A missing or unreadable file yields null and leaves the map untouched.
     */
    public static synchronized void init(final Context context){
        AsyncTask<Void, Void, HashMap<String, String>> asyncTask = new AsyncTask<Void, Void, HashMap<String, String>>() {
            @Override
            protected HashMap<String, String> doInBackground(Void... params) {
                HashMap<String, String> map = null;
                try{
                    LogUtil.i(tag, "init start");
                    map = (HashMap<String, String>) FileUtil.unSerializableFromFile(context, sManagerPath);
                    LogUtil.i(tag, "init end map = " + map);
                }catch (Exception e){
                    e.printStackTrace();
                    return null;
                }catch (Error e){
                    e.printStackTrace();
                    return null;
                }

                if (map == null) {
                    return null;
                }
                return map;
            }

            @Override
            protected void onPostExecute(HashMap<String, String> stringStringHashMap) {
                super.onPostExecute(stringStringHashMap);
                if (stringStringHashMap != null) {
                    // putAll on the main thread: stored values overwrite the same keys already in
                    // memory, and other in-memory keys remain.
                    getInstance().getHashMap().putAll(stringStringHashMap);
                }
            }
        };

        asyncTask.execute();
    }


    /**
     * A copy of the map is taken under the lock and serialized later on a worker thread.
     */
    public static synchronized void save(final Context context){
        // If the map was replaced by null, the snapshot is null and that null is what FileUtil
        // receives.
        final HashMap<String, String> snapshot = getInstance().getHashMap() == null
                ? null : new HashMap<String, String>(getInstance().getHashMap());
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try{
                    LogUtil.i(tag, "save start");
                    // Failures are only printed; the caller is not told whether the file was
                    // written.
                    FileUtil.serializableToFile(context, sManagerPath, snapshot);
                    LogUtil.i(tag, "save end");
                }catch (Exception e){
                    e.printStackTrace();
                }catch (Error e2){
                    e2.printStackTrace();
                }
                return null;
            }
        };

        asyncTask.execute();
    }




    public HashMap<String, String> getHashMap() {
        return mHashMap;
    }

    public void setHashMap(HashMap<String, String> stringStringHashMap) {
        this.mHashMap = stringStringHashMap;
    }





    /**
     * The marker key joins the user id, device id and comment id with no separator; only its
     * presence matters, since putUpComment stores an empty value.
     */
    public static boolean isUpLocalCache(Context context, String commentID){
        try{
            boolean rs = KVManager.containsKey(UserUtil.getInstance().getUid() + DeviceUtil.getUniqueID(context) + commentID);
            LogUtil.i(tag, "isUpLocalCache rs = " + rs);
            return rs;
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }
        return false;
    }



    public static void putUpComment(Context context, String commentID){
        try {
            put(UserUtil.getInstance().getUid() + DeviceUtil.getUniqueID(context) + commentID , "");
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }
    }





    public static String shareWebURLKey(){
        return "share_web_key";
    }
    /**
     * null becomes the empty string, which increaseShareCount treats as no pending URL.
     */
    public static void putShareURL(String url){
        if (TextUtils.isEmpty(url)) {
            url = "";
        }
        put(shareWebURLKey(), url);
    }
    public static String getShareURL(){
        return get(shareWebURLKey());
    }


    /**************************分享次数******************************************/


    private static String shareCountKey(String keyPrefix){
        try{
            // Appends today's date as yyyyMMdd, so each calendar day reads and writes its own
            // count while earlier days' keys stay in the map; the empty fallback makes callers
            // give up.
            return keyPrefix + "_" + (new SimpleDateFormat("yyyyMMdd")).format(new Date(System.currentTimeMillis()));
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }

        return "";
    }






    public static void increaseShareCount(){
        increaseShareCount(SHARE_WEBURL);
    }

    /**
     * Decrements, then returns the day's count as a digit string, or 0 when none is stored.
     */
    public static String decreaseShareCount(){
        decreaseShareCount(SHARE_WEBURL);
        return KVManager.shareCount();
    }

    public static void decreaseShareCount(String keyPrefix){
        try{
            if (TextUtils.isEmpty(keyPrefix)) {
                LogUtil.i(tag, "keyPrefix is null");
                return;
            }

            String key = shareCountKey(keyPrefix);
            if (TextUtils.isEmpty(key)) {
                LogUtil.i(tag, "key is null");
                return;
            }

            // The decrement is clamped at zero: a stored 3 becomes 2, an absent or 0 count stays
            // 0, and a non-digit value is reset to 0.
            String countStr = shareCount(keyPrefix);
            if (TextUtils.isEmpty(countStr)) {
                countStr = "0";
            }else {
                if (TextUtils.isDigitsOnly(countStr)) {
                    int count = Integer.parseInt(countStr);
                    count--;
                    if (count < 0) {
                        count = 0;
                    }
                    countStr = "" + count;
                }else {
                    countStr = "0";
                }
            }

            KVManager.put(key, countStr);

            LogUtil.i(tag, "get key = " + key + " count = " + KVManager.get(key));
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }
    }


    public static void increaseShareCount(String keyPrefix){
        try {
            if (TextUtils.isEmpty(keyPrefix)) {
                LogUtil.i(tag, "uid is null");
                return;
            }

            String key = shareCountKey(keyPrefix);
            if (TextUtils.isEmpty(key)) {
                LogUtil.i(tag, "key is null");
                return;
            }

            // A share counts only while a share URL is pending; the URL is cleared after counting,
            // so repeated calls without a new putShareURL add just one.
            if (TextUtils.isEmpty(KVManager.getShareURL())) {
                return;
            }

            // A stored 2 becomes 3; absent or non-digit values restart at 1. A digit string too
            // long for int makes parseInt throw, and the catch then leaves both the count and the
            // URL unchanged.
            String countStr = shareCount(keyPrefix);
            if (TextUtils.isEmpty(countStr)) {
                countStr = "1";
            }else {
                if (TextUtils.isDigitsOnly(countStr)) {
                    countStr = "" +  (Integer.parseInt(countStr) + 1);
                }else {
                    countStr = "1";
                }
            }

            KVManager.put(key, countStr);

            LogUtil.i(tag, "get key = " + key + " count = " + KVManager.get(key));

            putShareURL("");   // 清掉网页了
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }
    }



    /**
     * Turns the empty result of shareCount(prefix) into 0, so this method returns a digit string.
     */
    public static String shareCount(){
        String countStr = shareCount(SHARE_WEBURL);
        if (TextUtils.isEmpty(countStr) || !TextUtils.isDigitsOnly(countStr)) {
            countStr = "0";
        }
        return countStr;
    }


    /**
     * Returns the stored count only when it is all digits; a missing key or a non-digit value
     * falls through to the empty string.
     */
    public static String shareCount(String keyPrefix){
        try{
            String key = shareCountKey(keyPrefix);
            if (TextUtils.isEmpty(key)) {
                LogUtil.i(tag, "key is null");
                return "";
            }

            String countStr = KVManager.get(key);
            if (TextUtils.isEmpty(countStr)) {
                return "";
            }

            if (TextUtils.isDigitsOnly(countStr)) {
                return countStr;
            }



        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }
        return "";
    }


}
