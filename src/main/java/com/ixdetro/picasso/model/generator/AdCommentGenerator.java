/*
 * Keeps a pool of comment-style ads fetched page by page and returns the one with the highest
 * remaining show count that still has clicks left. Each request sends the running skip offset,
 * which grows by the size of every non-empty page. The requestEnd flag, cleared in onStart and set
 * again in onFinish, stops a second request from starting while one is running. Callers report
 * views and clicks through showAd and clickAd, which lower the counters that getAd ranks by.
 */
package com.ixdetro.picasso.model.generator;

import android.content.Context;

import com.ixdetro.ad.JSONParseManager;
import com.ixdetro.http.AsyncHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.model.bean.AdCommentBean;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AdCommentGenerator {

    private static final String tag = "AdCommentGenerator";
    private int skip;
    private boolean requestEnd;
    private int requestCount;

    private List<AdCommentBean> mAdPool = new ArrayList<>();

    private AdCommentGenerator() {
        // Ceiling for the show-count search in getAd until the first page replaces it.
        this.maxShowTime = 3;
        // How close to the end of the pool a last-show ad must sit to trigger a prefetch.
        this.requestCount = 3;
        this.requestEnd = true;
        this.skip = 0;
    }

    public static AdCommentGenerator getInstance() {
        return new AdCommentGenerator();
    }

    public void requestAdPrivate(final Context context) {
        // A call made while a request is still running is only logged.
        if (requestEnd) {
            RequestParams params = new RequestParams();
            params.put("skip", "" + skip);
            HttpClientSingleton.getInstance().get(context, UrlUtil.getCommentAdUrl(), params,
                    new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    requestEnd = false;
                    LogUtil.i(tag, "on onStart = " + requestEnd);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    requestEnd = true;
                    LogUtil.i(tag, "on onFinish = " + requestEnd);
                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    ArrayList<AdCommentBean> datas = (ArrayList<AdCommentBean>) JSONParseManager.getItems(AdCommentBean.class, content, "news");
                    if (datas != null && !datas.isEmpty()) {

                        // The first item's showTimes becomes the ceiling, so getAd never considers
                        // items whose count is above it.
                        maxShowTime = datas.get(0).showTimes;

                        // Each page replaces the pool rather than being appended to it.
                        mAdPool.removeAll(mAdPool);
                        mAdPool.addAll(datas);
                        skip += datas.size();
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    super.onFailure(statusCode, error);
                }
            });
        } else {
            LogUtil.i(tag, "requestAdPrivate requestEnd false");
        }
    }

    private int maxShowTime;

    public AdCommentBean getAd(Context context) {
        if (mAdPool == null || mAdPool.isEmpty()) {
            requestAdPrivate(context);
            return null;
        }

        //showTime from big to small
        for (int i = maxShowTime; i > 0; i--) {
            for (AdCommentBean adCommentBean : mAdPool) {
                // Counts down from maxShowTime and returns the first item with exactly that many
                // shows and at least one click; e.g. with a ceiling of 3, an item at 3 beats one
                // at 2.
                if (adCommentBean.showTimes == i && adCommentBean.clickTimes > 0) {
                    int indexOf = mAdPool.indexOf(adCommentBean);
                    // A last-show pick within the final requestCount positions prefetches the next
                    // page; e.g. with size 10 and requestCount 3, indexOf must exceed 7, so only
                    // positions 8 and 9 qualify.
                    if (i == 1 && indexOf > mAdPool.size() - requestCount) {
                        requestAdPrivate(context);
                    }
                    return adCommentBean;
                }
            }
        }
        // No item had both shows and clicks left, so a new page is requested.
        requestAdPrivate(context);
        return null;
    }

    public void showAd(AdCommentBean mAdC) {
        if (mAdC != null) {
            mAdC.showTimes--;
        }
    }

    public void clickAd(AdCommentBean mAdC) {
        if (mAdC != null) {
            mAdC.clickTimes--;

            // An ad leaves the pool when its clicks reach zero; ads with zero shows stay in the
            // pool but getAd never picks them.
            if (mAdC.clickTimes == 0 && mAdPool != null && mAdPool.contains(mAdC)) {
                mAdPool.remove(mAdC);
            }
        }
    }

    public boolean hasAd() {
        return mAdPool != null && !mAdPool.isEmpty();
    }
}
