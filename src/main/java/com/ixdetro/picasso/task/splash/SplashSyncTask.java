/*
 * Background task that, only when NetUtil reports a network is available, passes the ad list given
 * at construction to the SplashManager singleton's syncSplash. Any Exception or Error is printed
 * and swallowed, and the task always returns null.
 */
package com.ixdetro.picasso.task.splash;

import android.content.Context;

import com.ixdetro.ad.bean.ixdetro.AdSplashBean;
import com.ixdetro.picasso.view.splash.SplashManager;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;

import java.util.List;

public class SplashSyncTask extends AsyncTaskNew<Void, Void, Void> {
    private List<AdSplashBean> mAds;
    private Context ctx;

    public SplashSyncTask(Context ctx, List<AdSplashBean> ads) {
        this.ctx = ctx;
        mAds = ads;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            if (NetUtil.isNetworkAvailable(ctx)) {
                LogUtil.i(this, "doInBackground", "start");
                SplashManager.getInstance().syncSplash(mAds);
                LogUtil.i(this, "doInBackground", "done");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return null;
    }
}
