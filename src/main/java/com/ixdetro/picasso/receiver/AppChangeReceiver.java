/*
 * Handles package-install broadcasts. It deletes the downloaded package file, then acts on apps
 * tracked as installing score-wall apps or by AppInstallManager by recording analytics events and
 * possibly opening the new app one second later. Score-wall installs move to the installed map,
 * trigger score recalculation and open the app. Other tracked installs open it only when an online
 * config flag allows. Removal broadcasts are received but ignored.
 */
package com.ixdetro.picasso.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.ixdetro.picasso.model.bean.DownloadApkBean;
import com.ixdetro.picasso.model.bean.scorewall.SWBean;
import com.ixdetro.picasso.model.manager.AppInstallManager;
import com.ixdetro.picasso.model.manager.LocalAPKManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.view.scroewall.SWScoreManager;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;

public class AppChangeReceiver extends BroadcastReceiver{
    /**
     * Created when the class loads, so delayed launches run on the looper of the thread that
     * loaded it; being static, it is shared by every receiver instance.
     */
    private static Handler handleViewDelay = new Handler();

    @Override
    public void onReceive(final Context context, Intent intent) {
        LogUtil.i(this, "onReceive action = " + intent.getAction() + " package = " + intent.getDataString()
        	+ " context = " + context);
        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
        	// The data string is a package URI, e.g. "package:com.example.app", which becomes
        	// "com.example.app".
        	final String packageName = intent.getDataString().replace("package:", "");
        	// 安装成功后删除安装包
			FileUtil.deleteFile(LocalAPKManager.apkPath(packageName));
        	SWBean swBean = SWScoreManager.getInstallingScoreApp().get(packageName);
        	if (swBean != null) {
        		// Added to the installed map before leaving the installing one, so the entry is
        		// held by at least one map throughout.
        		SWScoreManager.getInstalledScoreApp().put(packageName, swBean);
        		SWScoreManager.getInstallingScoreApp().remove(packageName);
        		AnalysisUtil.eventHasXd("score_wall_installed", swBean.name, swBean.apkURL, packageName);
        		SWScoreManager.calculateScore();
        		AnalysisUtil.eventHasXd("app_auto_open", packageName, null);
                // The Runnable captures context and packageName, which is why both are final.
                handleViewDelay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CtxUtil.launchAppFormPackage(context, packageName);
                    }
                }, 1000);
        	} else if (AppInstallManager.contains(packageName)) {
        		DownloadApkBean bean = AppInstallManager.removePkg(packageName);
        		if (bean != null) {
        			AnalysisUtil.eventHasEventURL(bean.installType, bean.apkURL);
        		}
        		// Any non-empty value other than "false" in any letter case, such as "true" or
        		// "1", enables auto-open; a missing value disables it.
        		String isAutoOpen = UmengOnlineUtil.getConfigParam(context, "app_wall_auto_open_app");
        		if (!TextUtils.isEmpty(isAutoOpen) && !isAutoOpen.equalsIgnoreCase("false")) {
        			AnalysisUtil.eventHasXd("app_auto_open", packageName, null);
        	        handleViewDelay.postDelayed(new Runnable() {
        	            @Override
        	            public void run() {
        	                CtxUtil.launchAppFormPackage(context, packageName);
        	            }
        	        }, 1000);
        		}
        	}
        } else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)) {
        }
    }

}
