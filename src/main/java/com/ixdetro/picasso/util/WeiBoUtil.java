/*
 * Keeps one lazily created instance that holds an init listener and a flag field. initWeibo with a
 * listener stores the listener and then calls the single-argument initWeibo, both under the
 * instance lock.
 */
package com.ixdetro.picasso.util;

import android.app.Activity;
import android.content.Context;

public class WeiBoUtil {

    private boolean mWeiboAuthChecking = false;
    private OnInitListener mListener;

    // //////////////////////单例////////////////////////////////////////
    private static class SingletonHolder {
        /**
         * Loaded on the first getInstance call, so the instance is created lazily and only once.
         */
        private static final WeiBoUtil INSTANCE = new WeiBoUtil();
    }

    public static final WeiBoUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private WeiBoUtil() {
    }

    public void setOnInitListener(OnInitListener listener) {
        // Replaces any earlier listener; only one is kept.
        mListener = listener;
    }

    /**
     * 带回调的
     *
     * @param activity
     * @param listener
     */
    public synchronized void initWeibo(Activity activity, OnInitListener listener) {
        // The listener is stored before delegating so it is set during initWeibo(activity). The
        // nested call reenters the same instance monitor.
        setOnInitListener(listener);
        initWeibo(activity);
    }

    public synchronized void initWeibo(final Activity activity) {
    }

    /**
     * Callback receiving whether initialisation succeeded.
     */
    public interface OnInitListener {
        void finish(boolean isSuccess);
    }

    /**************************
     * 新浪分享服务
     *******************************/

    public void initSinaWeiboShare(Context context) {
    }
}
