/*
 * Keeps one pending splash-ad record in a lazily created singleton, turns it into an APK download
 * that reports analytics events, and passes native-ad and comment-ad calls on to AdNativeManager.
 * Each getter maps to one fixed PosType. initAd has to run before the getters can return ads,
 * because AdNativeManager builds its generators only in init. The static methods are synchronized
 * on the AdManager class, so storing, reading and downloading the splash bean never overlap. hasAd
 * is an instance method and locks its instance instead.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;

import com.ixdetro.ad.bean.ixdetro.AdSplashBean;
import com.ixdetro.ad.onlineconfig.IxdetroOnlineConfig.PosType;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.AdCommentBean;
import com.ixdetro.picasso.model.bean.AppBean;
import com.ixdetro.picasso.model.bean.ad.AdParseBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.util.ApkDownUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class AdManager {

	private final static String tag = AdManager.class.getSimpleName();

	public static enum AdType {
		AdGDT,//广点通
		Ad360,
	}

	/**
	 * The JVM initializes this nested class on the first getInstance call, which gives one lazily
	 * built instance without explicit locking.
	 */
	private static class AdManagerHolder {
		public static final AdManager INSTANCE = new AdManager();
	}
	
	private static AdManager getInstance() {
		return AdManagerHolder.INSTANCE;
	}
	
	/**
	 * The splash ad waiting to be downloaded. setSplashAdBean sets it, and splashAdApk resets it
	 * to null once a download has been started.
	 */
	private AdSplashBean mAdSplashBean;

	public synchronized static void setSplashAdBean(AdSplashBean splashBean) {
		getInstance().setAdSplashBean(splashBean);
	}

	public synchronized static AdSplashBean getSplashAdBean() {
		return getInstance().getAdSplashBean();
	}
	
	/**
	 * 开屏的apk直接下载
	 * @param context
	 */
	public synchronized static void splashAdApk(final Context context) {
		try{
            // A null bean means nothing is pending, so the call does nothing.
            AdSplashBean splashBean = getInstance().getAdSplashBean();
            if(splashBean != null){
                	
                final AppBean appBean = new AppBean();
                appBean.apkURL = splashBean.getTarget();
                appBean.name = splashBean.getAppname();
                appBean.id = splashBean.getId();
                // The ad id fills the placeholder in AD_APK_PATH. Any file already at that path is
                // deleted before the download starts.
                File f = new File(String.format(Const.Dir.AD_APK_PATH,appBean.id));
                if(f.exists()){
                    f.delete();
                }

                appBean.installType = "splash_app_installed";

                // Only start and success are reported, each to AnalysisUtil with the APK URL and
                // to MobclickAgent under the same event name. Right after this call the bean is
                // set to null, so a second splashAdApk does nothing until a new bean is stored.
                ApkDownUtil.downApkWithNotification(context, appBean,
                        false, true, new ApkDownUtil.DownloadApkListener() {

                            @Override
                            public void onStartDownload() {
                                AnalysisUtil.eventHasEventURL("splash_app_start_download",appBean.apkURL);
                                MobclickAgent.onEvent(context, "splash_app_start_download");
                            }

                            @Override
                            public void onLocalExistInstall() {
                            }

                            @Override
                            public void onDownloadStop() {
                            }

                            @Override
                            public void onDownloadSuccess() {
								AnalysisUtil.eventHasEventURL("splash_app_start_success",appBean.apkURL);
								MobclickAgent.onEvent(context, "splash_app_start_success");
                            }

                            @Override
                            public void onDownloadError() {
                            }
                        });

				//下载一次就删除
				getInstance().setAdSplashBean(null);
            }
        }catch (Exception e){
            // Every exception is printed and swallowed. If the exception comes before the bean is
            // cleared, the bean stays pending for the next call.
            e.printStackTrace();
        }
	}

	/**
	 * These are plain unsynchronized accessors. The static wrappers above hold the class lock
	 * around them.
	 */
	public AdSplashBean getAdSplashBean() {
		return mAdSplashBean;
	}

	public void setAdSplashBean(AdSplashBean mAdSplashBean) {
		this.mAdSplashBean = mAdSplashBean;
	}
		

	/**
	 * initAdGlobalConfig has an empty body, so the real work is init, which builds the generators
	 * for every position.
	 */
	public synchronized static void initAd(Context context) {
		AdNativeManager.initAdGlobalConfig(context);
		//进行一些初始化工作
		AdNativeManager.init(context);

	}

	/**
	 * Only the native generators are released; the pending splash bean is kept.
	 */
	public synchronized static void clear() {
		AdNativeManager.clear();
	}


	/**
	 * 获取首页列表样式
	 * @param context
	 * @param type
	 * @return
	 */
	public synchronized static AdParseBean getNativeAd(Context context,AdType type) {
		// The AdType argument is not read, so every call returns a ListRaw ad.
		return AdNativeManager.getAd(context,PosType.ListRaw);
	}

	/**
	 * Only ListRaw and ListRawVertical can answer true; every other type gives false.
	 */
	public synchronized boolean hasAd(PosType type){
		return AdNativeManager.hasAd(type);
	}

	/**
	 * 获取竖图
	 * @param context
	 * @return
	 */
	public synchronized static AdParseBean getNativeAdVertical(Context context) {
		return AdNativeManager.getAd(context,PosType.ListRawVertical);
	}

	public synchronized static AdParseBean getDetailNativeAd(Context context) {
		return AdNativeManager.getAd(context,PosType.DetailRaw);
	}


	public synchronized static AdParseBean getAppStartAd(Context context) {
		return AdNativeManager.getAd(context,PosType.AppStartPopWindow);
	}

	public synchronized static AdParseBean getFloatAd(Context context) {
		return AdNativeManager.getAd(context,PosType.Float);
	}

	public synchronized static AdParseBean getHomeAd(Context context) {
		return AdNativeManager.getAd(context,PosType.HomeRect);
	}

	/**
	 * 获取评论广告
	 * @param context
	 * @return
	 */
	public synchronized static AdCommentBean getCommentAd(Context context) {
		// This returns null until initAd has set the comment generator.
		return AdNativeManager.getCommentAd(context);
	}

	/**
	 * 展示评论广告
	 */
	public synchronized static void showCommentAd(AdCommentBean bean) {
		AdNativeManager.showCommentAd(bean);
	}

	public synchronized static void clickCommentAd(AdCommentBean bean) {
		AdNativeManager.clickCommentAd(bean);
	}

}
