/*
 * Fetches a batch of ad entries over HTTP with Volley and hands them out one per call in
 * round-robin order. getAd reads from the in-memory pool. When the pool is empty, getAd starts
 * requestAdPrivate and returns null, and the asynchronous response fills the pool for later calls.
 * Each request is signed with an MD5 of the position id plus the current Unix time in seconds, and
 * the app key is sent as the chl parameter. Entries that are already shown, or whose package is
 * already installed, are flagged and answered with null.
 */
package com.ixdetro.picasso.model.generator;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.ad.http.HttpManager;
import com.ixdetro.picasso.model.bean.ad.AdAnzhiBean;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdAnzhiGenerator {
    private static final String tag = AdAnzhiGenerator.class.getSimpleName();

    private static final String AD_REQUEST_URL = "http://promotion.anzhi.com/interface/channel_soft_api_cpd.php";

    /**
     * Rotation counter that grows on every getAd call reaching the pool and is reduced modulo the
     * pool size to pick an entry.
     */
    private int mAdIndex = 0;
    /**
     * Replaced as a whole by each non-empty response; once clear() empties it, the next getAd
     * starts a new request.
     */
    private List<AdAnzhiBean> mAdPool = new ArrayList<>();

    private String mPosid;
    private String mAppkey;

    private AdAnzhiGenerator(String appkey, String posid) {
        this.mAppkey = appkey;
        this.mPosid = posid;
    }

    /**
     * Each call builds a new instance, so pools and counters are not shared between callers.
     */
    public static AdAnzhiGenerator getInstance(String appkey, String posid) {
        return new AdAnzhiGenerator(appkey, posid);
    }

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters, or null when hashing or
     * encoding throws.
     */
    public static String md5(String string) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            byte[] digest = instance.digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Integer.toHexString drops leading zeros, so a byte such as 0x0A would give only
                // "a"; the extra "0" keeps every byte at two characters ("0a").
                if ((b & 255) < 16) {
                    hex.append("0");
                }
                hex.append(Integer.toHexString(b & 255));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void requestAdPrivate(Context context) {
        LogUtil.i(tag, "requestAdPrivate this.mPosid = " + mPosid + " this.mAppkey = " + mAppkey);

        // Without both ids no request is sent, so getAd keeps returning null.
        if (TextUtils.isEmpty(mPosid) || TextUtils.isEmpty(mAppkey)) {
            return;
        }

        RequestQueue requestQueue = HttpManager.getRequestQueue(context);

        // One timestamp feeds both the hash input and a_time; e.g. posid "p1" at second 1000
        // hashes the string "p11000" and sends a_time=1000.
        long nowTime = System.currentTimeMillis() / 1000;

        final String requestURL = AD_REQUEST_URL
                + "?" + "access_key=" + md5(mPosid + nowTime)
                + "&" + "a_time=" + nowTime
                + "&" + "chl=" + mAppkey;

        // A pool that still holds entries is not refreshed; only an empty pool leads to a network
        // call.
        if (mAdPool != null && !mAdPool.isEmpty()) {
            LogUtil.i(tag, "requestAdPrivate mAdPool has item");
            return;
        }

        StringRequest stringRequest = new StringRequest(requestURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // optJSONArray gives null when "data" is absent or not an array, which
                        // leaves the pool untouched.
                        JSONArray dataArray = jsonObject.optJSONArray("data");
                        if (dataArray != null && dataArray.length() > 0) {

                            ArrayList<AdAnzhiBean> anzhiBeanArrayList = new ArrayList<>();

                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject temp = dataArray.optJSONObject(i);
                                // Elements that are not objects are skipped, so one bad element
                                // does not drop the rest of the batch.
                                if (temp != null) {
                                    AdAnzhiBean anzhiBean = new AdAnzhiBean(temp);
                                    anzhiBeanArrayList.add(anzhiBean);
                                }
                            }

                            if (anzhiBeanArrayList != null && !anzhiBeanArrayList.isEmpty()) {
                                // Old entries are dropped only when the new batch has at least one
                                // item, so an empty reply keeps the previous ads in service.
                                mAdPool.removeAll(mAdPool);
                                mAdPool.addAll(anzhiBeanArrayList);
                                LogUtil.i(tag, "get ad all size = " + mAdPool.size());
                            }
                        }
                    } catch (JSONException e) {
                        // A parse failure is only printed, and the pool stays as it was.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored; the next getAd on an empty pool sends another request.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        requestQueue.add(stringRequest);
    }

    public AdAnzhiBean getAd(Context context) {
        if (mAdPool == null || mAdPool.isEmpty()) {
            requestAdPrivate(context);
            return null;
        }

        // E.g. with 3 entries and mAdIndex 7, slot 1 is chosen and the counter becomes 8.
        int tempIndex = mAdIndex % mAdPool.size();

        mAdIndex++;

        LogUtil.i(tag, "mAdIndex = " + mAdIndex);

        if (tempIndex >= mAdPool.size()) {
            return null;
        }

        AdAnzhiBean adAnzhiBean = mAdPool.get(tempIndex);

        // A flagged entry yields null for this call, but the counter has already moved, so the
        // next call looks at the next slot.
        if (adAnzhiBean == null || adAnzhiBean.isShow) {
            return null;
        }

        // Once the bean's own check marks it, the field test above rejects it on every later pass.
        if (adAnzhiBean.isShow()) {
            adAnzhiBean.isShow = true;
            return null;
        }

        // Ads for packages already on the device are flagged so they are not offered again.
        if (CtxUtil.isAppInstalled(context, adAnzhiBean.pkgName)) {
            adAnzhiBean.isShow = true;
            LogUtil.i(tag, "pkg exists = " + adAnzhiBean.pkgName);
            return null;
        }

        return adAnzhiBean;
    }

    /**
     * showAd and clickAd only log; they change neither the pool nor any bean.
     */
    public void showAd() {
        LogUtil.i(tag, "showAd");
    }

    public void clickAd() {
        LogUtil.i(tag, "clickAd");
    }

    public void clear() {
        if (mAdPool != null) {
            mAdPool.clear();
        }
    }

    public boolean hasAd() {
        return mAdPool != null && !mAdPool.isEmpty();
    }
}
