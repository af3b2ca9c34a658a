/*
 * Requests native ads for one position id and serves them from a rotation of up to three slots.
 * New ads fill empty slots, and surplus ones overwrite the slot chosen by mAdIndex. init asks for
 * three ads and requestAd for one. Both requests complete asynchronously, so getAd returns null
 * until a response has arrived. getAd also returns null for an ad already marked as shown or
 * clicked, while still advancing the rotation.
 */
package com.ixdetro.picasso.model.generator;

import android.content.Context;

import com.ixdetro.ad.IxdetroAdRequest;
import com.ixdetro.ad.http.OnHttpResponseListener;
import com.ixdetro.ad.nativead.model.IxdetroNativeAd;
import com.ixdetro.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AdIxdetroGenerator {
    private static final String tag = AdIxdetroGenerator.class.getSimpleName();

    private final int sAdLength = 3;
    /**
     * Advanced by getAd and read by mergeIxdetroAds to choose the slot a surplus ad replaces.
     */
    private int mAdIndex = 0;

    private String mPosid;
    private List<IxdetroNativeAd> mNativeAds = new ArrayList<>();

    private AdIxdetroGenerator(String posid) {
        this.mPosid = posid;
    }

    public static AdIxdetroGenerator getInstance(String posid) {
        return new AdIxdetroGenerator(posid);
    }

    private void requestAds(Context context, final int count) {
        LogUtil.i(tag, "posid = " + this.mPosid);
        IxdetroAdRequest.requestNativeAds(context, this.mPosid, count, new OnHttpResponseListener() {
            @Override
            public void onSuccessed(List list) {
                // Failures and empty replies leave the pool unchanged.
                if (list != null && !list.isEmpty()) {
                    mergeIxdetroAds(list);
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    private void mergeIxdetroAds(List refs) {
        // Free slots; e.g. with 1 ad held and 2 received, end is 2 and both are appended.
        int end = sAdLength - mNativeAds.size();
        LogUtil.i(tag, "end = " + end);
        if (end < 0) {
            return;
        }
        if (end >= refs.size()) {
            mNativeAds.addAll(refs);
            LogUtil.i(tag, "ixdetro add all size = " + mNativeAds.size());
            return;
        }
        // When the batch is larger than the free space, the first end ads fill it and the rest are
        // surplus.
        List<IxdetroNativeAd> subList = refs.subList(0, end);
        mNativeAds.addAll(subList);
        LogUtil.i(tag, "subList size = " + subList.size());
        List<IxdetroNativeAd> restList = refs.subList(end, refs.size());
        LogUtil.i(tag, "restList size = " + restList.size());

        // surplus ads replace the one at the current rotation slot
        for (int i = 0, restIndex = 0; i < mNativeAds.size() && restIndex < restList.size(); i++, restIndex++) {
            // The slot getAd would return next; e.g. mAdIndex 5 gives slot 2.
            int index = mAdIndex % sAdLength;
            if (index < mNativeAds.size()) {
                mNativeAds.set(index, restList.get(restIndex));
                LogUtil.i(tag, "ixdetro set index = " + index + " restIndex = " + restIndex);
            }
        }
    }

    public void init(Context context) {
        requestAds(context, sAdLength);
    }

    public void requestAd(Context context) {
        requestAds(context, 1);
    }

    public IxdetroNativeAd getAd() {

        if (mNativeAds == null || mNativeAds.isEmpty()) {
            return null;
        }

        int index = mAdIndex % sAdLength;

        LogUtil.i(tag, "get ixdetro ad index = " + index);

        // A slot past the filled part falls back to 0.
        if (index >= mNativeAds.size()) {
            index = 0;
        }

        mAdIndex++;

        IxdetroNativeAd ad = mNativeAds.get(index);

        // Shown or clicked ads stay in the pool; this call returns null and the next call tries
        // the next slot.
        if (ad.isShow || ad.isClick) {
            return null;
        }

        return ad;
    }

    /**
     * Empties the pool but keeps the counter, so rotation continues from where it stopped.
     */
    public void clear() {
        if (mNativeAds != null) {
            mNativeAds.clear();
        }
    }

    public boolean hasAd() {
        return mNativeAds != null && !mNativeAds.isEmpty();
    }
}
