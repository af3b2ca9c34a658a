/*
 * Loads native express ads through the ad SDK's NativeExpressAD and serves them from a rotation of
 * up to three slots. init builds the loader, with a size taken from the display width, and
 * requests ads. Results arrive asynchronously in onADLoaded, where mergeGdtAds fills empty slots
 * and writes any surplus into the slot the rotation currently points at. getAd only reads the list
 * and advances mAdIndex. The same counter therefore decides both which ad is returned and which
 * slot a later load overwrites. requestAd runs init the first time it is called and otherwise asks
 * the existing loader for more ads.
 */
package com.ixdetro.picasso.model.generator;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class AdGdtGenerator {
    private static final String tag = AdGdtGenerator.class.getSimpleName();
    private String mPosid;
    private String mAppkey;
    private boolean isVertical;

    /**
     * Pool capacity and rotation length, and also the count asked for by the first load.
     */
    private final static int sAdLength = 3;

    /**
     * Advanced by getAd and read by mergeGdtAds to choose the replacement slot.
     */
    private int mAdIndex = 0;
    /**
     * Null until initGdt builds it; requestAd checks this to decide whether to run init.
     */
    private NativeExpressAD nativeExpressAD;
    private List<NativeExpressADView> mNativeAds = new ArrayList<>();

    private AdGdtGenerator(String appkey, String posid, boolean isVertical) {
        this.mAppkey = appkey;
        this.mPosid = posid;
        this.isVertical = isVertical;
    }

    public static AdGdtGenerator getInstance(String appkey, String posid, boolean isVertical) {
        return new AdGdtGenerator(appkey, posid, isVertical);
    }

    private void initGdt(Context context) {
        LogUtil.i(tag, "appkey = " + this.mAppkey + " posid = " + this.mPosid);
        // Empty ids fall back to fixed defaults, and the vertical layout uses its own default
        // position id.
        if (isVertical) {
            if (TextUtils.isEmpty(mAppkey)) {
                mAppkey = "YOUR_GDT_APP_ID";
            }
            if (TextUtils.isEmpty(mPosid)) {
                mPosid = "YOUR_GDT_VERTICAL_POS_ID";
            }
        } else {
            if (TextUtils.isEmpty(mAppkey)) {
                mAppkey = "YOUR_GDT_APP_ID";
            }
            if (TextUtils.isEmpty(mPosid)) {
                mPosid = "YOUR_GDT_POS_ID";
            }
        }
        if (!TextUtils.isEmpty(mAppkey) && !TextUtils.isEmpty(mPosid)) {
            // The width is px2dip applied to the display width; the default height is three
            // quarters of it, e.g. 360 gives 360 by 270.
            int viewWidth = DeviceUtil.px2dip(context, DeviceUtil.getDisplayW(context));
            LogUtil.i(tag, "viewWidth == " + viewWidth);
            ADSize adSize = new ADSize(viewWidth, (int) (viewWidth * 0.75f));
            if (isVertical){
                // Vertical ads fit one of three columns: six paddings are taken from the width
                // before dividing by three, and the height follows the portrait aspect ratio; e.g.
                // width 360, padding 6 and ratio 0.5 give (360 - 36) / 3 = 108 wide and 216 high.
                viewWidth = (int) ((viewWidth - PortraitWpBean.getMetaInfo().padding * 6) / 3.0d);
                adSize = new ADSize(viewWidth, (int) (viewWidth / PortraitWpBean.getMetaInfo().aspectRatio));
            }
            nativeExpressAD = new NativeExpressAD(context, adSize, mAppkey, mPosid, new NativeExpressAD
                    .NativeExpressADListener() {
                @Override
                public void onNoAD(AdError adError) {
                    LogUtil.i(tag, "onNoAD adError = " + adError);
                    if (adError != null) {
                        LogUtil.i(tag, "onNoAD adError msg = " + adError
                                .getErrorMsg() + " code = " + adError
                                .getErrorCode());
                    }
                }

                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    LogUtil.i(tag, "list = " + list);
                    // A null or empty batch leaves the pool as it is.
                    if (list != null && !list.isEmpty()) {
                        mergeGdtAds(list);
                    }
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {
                    LogUtil.i(tag, "onRenderFail nativeExpressADView = " + nativeExpressADView);
                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                    LogUtil.i(tag, "onRenderSuccess nativeExpressADView = " + nativeExpressADView);
                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {
                    LogUtil.i(tag, "onADExposure nativeExpressADView = " + nativeExpressADView);
                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {
                    LogUtil.i(tag, "onADClicked nativeExpressADView = " + nativeExpressADView);
                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {
                    LogUtil.i(tag, "onADClosed nativeExpressADView = " + nativeExpressADView);
                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                    LogUtil.i(tag, "onADLeftApplication nativeExpressADView = " + nativeExpressADView);
                }

                @Override
                public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                    LogUtil.i(tag, "onADOpenOverlay nativeExpressADView = "
                            + nativeExpressADView);
                }

                @Override
                public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                    LogUtil.i(tag, "onADCloseOverlay nativeExpressADView = " + nativeExpressADView);
                }
                private void mergeGdtAds(List<NativeExpressADView> list) {

                    // Free slots left; e.g. one held ad and capacity 3 give 2.
                    int end = sAdLength - mNativeAds.size();
                    LogUtil.i(tag, "end = " + end);
                    // Nothing is merged when the pool already holds more than sAdLength views.
                    if (end < 0) {
                        return;
                    }
                    // If the whole batch fits, it is appended and no existing ad is replaced.
                    if (end >= list.size()) {
                        mNativeAds.addAll(list);
                        LogUtil.i(tag, "add all size = " + mNativeAds.size());
                        return;
                    }
                    // Otherwise the first end ads fill the free slots; e.g. with 2 held and 3
                    // received, one is appended and two are surplus.
                    List<NativeExpressADView> subList = list.subList(0, end);
                    mNativeAds.addAll(subList);
                    LogUtil.i(tag, "subList size = " + subList.size());

                    List<NativeExpressADView> restList = list.subList(end, list.size());
                    LogUtil.i(tag, "restList size = " + restList.size());
                    // surplus ads replace the one at the current rotation slot
                    for (int i = 0, restIndex = 0; i < mNativeAds.size() && restIndex < restList.size(); i++, restIndex++) {

                        // The target is the slot getAd would return next; e.g. mAdIndex 4 gives
                        // slot 1.
                        int index = mAdIndex % sAdLength;

                        // Only a slot that is already filled can be set, so a target past the end
                        // is skipped.
                        if (index < mNativeAds.size()) {
                            NativeExpressADView view = mNativeAds.set(index, restList.get(restIndex));
                            LogUtil.i(tag, "byReplace = " + view);
                            LogUtil.i(tag, "set index = " + index + " restIndex = " + restIndex);
                        }
                    }
                }
            });
            nativeExpressAD.loadAD(sAdLength);
            LogUtil.i(tag, "native express ad start load ad");
        }
    }

    /**
     * Lets callers check whether a view is still in the pool, since a merge may have replaced it.
     */
    public boolean containsAdObj(NativeExpressADView mExpressADView) {
        if (mNativeAds == null || mNativeAds.isEmpty()) {
            return false;
        }

        return mNativeAds.contains(mExpressADView);
    }

    public void init(Context context) {
        initGdt(context);
        // A loader exists here, so requestAd goes straight to loadAD and does not call init again.
        if (nativeExpressAD != null) {
            requestAd(context, sAdLength);
        }
    }

    public void requestAd(Context context, int limitLength) {
        LogUtil.i(tag, "requestAd count = " + limitLength + " nativeExpressAD = " + nativeExpressAD);
        // Counts of zero or below do nothing.
        if (limitLength > 0) {
            if (nativeExpressAD == null) {
                // On first use, init builds the loader and loads sAdLength ads, whatever
                // limitLength was.
                init(context);
            } else {
                nativeExpressAD.loadAD(limitLength);
            }
        }
    }

    public NativeExpressADView getAd() {

        LogUtil.i(tag, "getAd mNativeAds = " + mNativeAds);

        if (mNativeAds == null || mNativeAds.isEmpty()) {
            return null;
        }

        // If fewer than sAdLength ads are held, a slot past the end falls back to 0; e.g. with 2
        // ads and mAdIndex 5 the slot is 2, so ad 0 is returned.
        int index = mAdIndex % sAdLength;

        LogUtil.i(tag, "mergeGdtAds get gdt ad index = " + index);

        if (index >= mNativeAds.size()) {
            index = 0;
        }

        // The counter advances even after the fallback, so the next call moves on.
        mAdIndex++;

        NativeExpressADView ad = mNativeAds.get(index);

        return ad;
    }


    /**
     * Empties the pool but keeps the loader and mAdIndex, so later loads fill it again.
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
