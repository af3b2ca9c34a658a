/*
 * Static entry point between the app and AdAgent: initAd reads an online switch into mIsClosed,
 * and most getters return null without touching AdAgent while it is set. Ads are fetched by slot
 * name (big, biginside, quit) and merged into content lists by insertAd, which turns list offsets
 * into ad-index ranges. adClickAction reports a click, then opens an installed app, downloads an
 * apk with a notification, or opens a web page. The rest sends analytics events, builds app-detail
 * tabs from the remote detail config, computes ad insertion rows from a JSON online parameter, and
 * inflates detail ad views.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.ixdetro.ad.AdAgent;
import com.ixdetro.ad.ixdetro.DBDiskCache;
import com.ixdetro.ad.bean.ixdetro.AdAppDetailBean;
import com.ixdetro.ad.bean.ixdetro.AdBean;
import com.ixdetro.ad.bean.ixdetro.AdBundleBean;
import com.ixdetro.ad.bean.ixdetro.AdSplashBean;
import com.ixdetro.ad.bean.ixdetro.sub.AppDetailConfigBean;
import com.ixdetro.ad.onlineconfig.IxdetroOnlineConfig;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.AppBean;
import com.ixdetro.picasso.model.bean.DetailAdBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ad.AdParseBean;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.model.manager.UserActionManager;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.view.common.DetailAdView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdUtil {
	
	/**
	 * Log tag passed to every LogUtil call in this class.
	 */
	private static final String tag = "AdUtil";
	
	// 广告位
	public static final String AD_BIG = "big";
	/**
	 * getAd and getad map AdType.BIG, BIGINSIDE and QUIT to these slot strings; HOMEPAGE has no
	 * branch in either, so those calls return null for it.
	 */
	public static final String AD_BIGINSIDE = "biginside";
	public static final String AD_QUIT = "quit";
	public static final String AD_HOMEPAGE = "homepage_x";
	
	private static final String PLATFORM = "lovebizhi";
	
	/**
	 * Counter for the biginside slot, set to 0 by initAd, destoryAd and resetAdBiginsideIndex and
	 * pre-incremented by increaseOneAdBiginsideIndex; reads and writes are not synchronized.
	 */
	private static int AD_BIGINSIDE_INDEX = 0;
	
	/**
	 * Counter for the quit slot; adQuitIndex pre-increments it, so the first value after a reset
	 * is 1.
	 */
	private static int AD_QUIT_INDEX = 0;
	
	/**
	 * true:完全关闭广告
	 */
	private static boolean mIsClosed = false;
	
	/**
	 * Ads count as closed only when the online parameter "close_ad_guide" equals "true" ignoring
	 * case; an empty value or any other text gives false.
	 */
	public static boolean checkCloseAd(Context context) {
		String cloaseAd = UmengOnlineUtil.getConfigParam(
				context, "close_ad_guide");
		LogUtil.i(tag, "cloaseAd = " + cloaseAd);
		if (!TextUtils.isEmpty(cloaseAd) && cloaseAd
				.equalsIgnoreCase("true")) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isClosed() {
		return mIsClosed;
	}
	
	/**
	 * Both counters are reset before the switch is read, and AdAgent.init runs only when ads are
	 * not closed. Any Exception or Error is logged and swallowed, so startup continues; if
	 * checkCloseAd throws, mIsClosed keeps its previous value.
	 */
	public static void initAd(Context context, boolean debug) {
        try {
        	resetAdQuitIndex();
			resetAdBiginsideIndex();
			mIsClosed = checkCloseAd(context);
			if(!mIsClosed) {
				AdAgent.init(context, AdUtil.PLATFORM, CtxUtil.getUmengChannel(context), true);
				AdAgent.setDebug(debug);
			}
        } catch (Exception e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        } catch (Error e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }
	}
	
	/**
	 * Only the two counters are reset here; mIsClosed and AdAgent are left as they are.
	 */
	public static void destoryAd() {
        try {
        	resetAdQuitIndex();
			resetAdBiginsideIndex();
        } catch (Exception e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        } catch (Error e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }
	}
	
	/**
	 * 开始展示第一个退出广告前调用resetAdQuitIndex
	 * 后面广告索引从1开始
	 */
	public static void resetAdQuitIndex() {
		AD_QUIT_INDEX = 0;
	}
	
	/**
	 * Pre-increment: after resetAdQuitIndex the calls return 1, 2, 3 and so on.
	 */
	public static int adQuitIndex() {
		return ++ AD_QUIT_INDEX;
	}
	
	/**
	 * Returns null either when ads are closed or when AdAgent throws, so callers must handle null
	 * in both cases.
	 */
	public static AdBundleBean getBundleAd() {
		try {
			if(isClosed()) {
				return null;
			}

			return AdAgent.getInstance().getBundleBean();
        } catch (Exception e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        } catch (Error e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }
        return null;
	}
	
	/**
	 * Same guard as getBundleAd, but failures are only printed, not sent to Crashlytics.
	 */
	public static AdBundleBean getAdApp() {
		try {
			if(isClosed()) {
				return null;
			}
			
			return AdAgent.getInstance().getBundleApp();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (Error e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static AppDetailConfigBean getAppDetailConfig() {
		try {
			if(isClosed()) {
				return null;
			}
			
			return AdAgent.getInstance().getAppDetailCondfig();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (Error e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static AdAppDetailBean getAppDetailBean() {
		try {
			if(isClosed()) {
				return null;
			}
			
			return AdAgent.getInstance().getAppDetailBean();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (Error e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * When ads are closed this method never hands the listener to AdAgent, so nothing here invokes
	 * it.
	 */
	public static void getSplashAd(Context context, DBDiskCache.OnSplashFinishListener listener) {
		try {
			if(!isClosed()) {
				AdAgent.getInstance().getSplashBean(context, listener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}
	
	public static List<AdSplashBean> getSplashAds() {
		try {
			if(isClosed()) {
				return null;
			}
			return AdAgent.getInstance().getSplashBeans();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * All static synchronized methods in this class share the AdUtil class lock. There is no
	 * isClosed check in this or the other show/click wrappers.
	 */
	public static synchronized void showAd(AdSplashBean advSplash) {
		try {
			AdAgent.getInstance().showAd(advSplash);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}
	
	public static synchronized void clickAd(AdSplashBean advSplash) {
		try {
			AdAgent.getInstance().clickAd(advSplash);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}
	
	public static synchronized void showAd(AdAppDetailBean advSplash) {
		try {
			AdAgent.getInstance().showAd(advSplash);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}
	
	public synchronized static void showAd(int adIndex, AdBean advItemBean) {
		// A null bean returns before AdAgent is reached.
		if(advItemBean == null) {
			return;
		}
		try {
			AdAgent.getInstance().showAd(advItemBean);
		} catch (Exception e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        } catch (Error e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }
	}
	
	/**
	 * Reports the download to AdAgent; adClickAction calls it just before downloadApk starts the
	 * actual file download.
	 */
	public synchronized static void downloadAd(AdBean advItemBean) {
		if(advItemBean == null) {
			return;
		}
		try {
			AdAgent.getInstance().downloadAd(advItemBean);
		} catch (Exception e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        } catch (Error e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }
	}
	
	public synchronized static void clickAd(AdBean advItemBean) {
		try {
			AdAgent.getInstance().clickAd(advItemBean);
		} catch (Exception e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        } catch (Error e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }
	}

	/**
	 * Fixed value; nothing is read from config.
	 */
	public synchronized static int getYdAdPosition() {
		return 5;
	}
	
	/**
	 * Returns the counter after incrementing; adBiginsideIndex below reads it without changing it.
	 */
	public static int increaseOneAdBiginsideIndex() {
		return ++ AD_BIGINSIDE_INDEX;
	}
	
	public static int adBiginsideIndex() {
		return AD_BIGINSIDE_INDEX;
	}
	
	public static void resetAdBiginsideIndex() {
		AD_BIGINSIDE_INDEX = 0;
	}
	
	/**
	 * 按广告位类型取指定位置的广告
	 * @param postion 不能小于0
	 * @param type
	 * @return
	 */
	public static AdBean getAd(int postion, AdType type, AdAgent.AdvThirdListener listener) {
		// A negative position logs and returns null. Unlike getad, AdAgent calls here are not
		// wrapped in try, so their exceptions reach the caller.
		if(postion < 0) {
			LogUtil.e(tag, "position must > 0");
			return null;
		}
		
		if(type == AdType.BIG) {
			return AdAgent.getInstance().getAd(AdUtil.AD_BIG, postion, listener);
		} else if(type == AdType.BIGINSIDE) {
			return AdAgent.getInstance().getAd(AdUtil.AD_BIGINSIDE, postion, listener);
		} else if(type == AdType.QUIT) {
			// The quit slot always gets a null listener, so the caller's listener is ignored for
			// it.
			return AdAgent.getInstance().getAd(AdUtil.AD_QUIT, postion, null);
		}
		return null;
	}
	
	/**
	 * Fetches a range of ads by index for the big or biginside slot; other types and any thrown
	 * failure give null.
	 */
	public static List<AdBean> getad(int start, int end, AdType type) {
        try {
        	if(type == AdType.BIG) {
        		return AdAgent.getInstance().getAds(AdUtil.AD_BIG, start, end);
        	} else if(type == AdType.BIGINSIDE) {
        		return AdAgent.getInstance().getAds(AdUtil.AD_BIGINSIDE, start, end);
        	}
        } catch (Exception e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        } catch (Error e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }
    	return null;
	}
	
	/**
	 * 
	 * @param skip
	 * @param limit
	 * @param plusPos 从第一个开始数, 有多少个广告. 如果插入一个广告, 本次广告集合里count +1
	 * @param type
	 * @param items
	 * @return 本次插入的广告数量
	 */
	public synchronized static int insertAd(int skip, int limit, int plusPos, int adIndex,
			AdType type, List items) {
		// skip counts items already in the list, ads included, and plusPos counts ads among them,
		// so adSkip is the content-only offset. Example: skip 20, plusPos 2, limit 20, adIndex 1
		// gives adSkip 18 and a request for ads 18 to 37.
		int adCount = 0;
		
		int adSkip = skip - plusPos;
		
        List<AdBean> listAd = getad(adSkip, adSkip + limit - adIndex, type);
        
        LogUtil.i(tag, "ad item list = " + listAd + " skip = " + skip + " adCount = " + plusPos);
        if(listAd != null) {
	    	for(AdBean advItemBean :  listAd) {
	    		// A null entry ends the loop, so any ads after it are not inserted.
	    		if(advItemBean == null) {
	    			break;
	    		}
	    		DetailAdBean adBean = new DetailAdBean();
    			adBean.isAd = true;
    			adBean.id = advItemBean.getId();
    			adBean.wp = advItemBean.getMaterialBean().getImg();
    			adBean.imageURL = adBean.wp;
    			adBean.thumbURL = adBean.wp;
    			adBean.desc = advItemBean.getDesc();
    			adBean.adItem = advItemBean;
    			// The resource type comes from the new bean's own metaInfo().
    			adBean.resType = adBean.metaInfo().type;
    			
    			//计算广告条插入在列表中的位置
    			int position = (advItemBean.getIndex() - adSkip - 1 + adIndex);
    			LogUtil.i(tag, "skip = " + adSkip + " limit = " + limit + " position = " 
								+ position + " size = " + items.size() + " advItemBean.getPosition() = " + advItemBean.getPosition());
    			if(position < 0) {
    				items.add(0, adBean);
    			} else if(position >= items.size()) {
    				items.add(adBean);
    			} else {
        			items.add(position, adBean);
        		}
    			++ adCount;
	    	}
        } 
        
		return adCount;
	}
	
	/**
	 * 下载广告应用或打开已安装的应用, 网页广告跳转浏览器
	 * @param context
	 * @param advItem
	 * @param adIndex
	 * @param type
	 */
	public static void adClickAction(Context context, AdBean advItem, int adIndex, String type) {
		// advItem must not be null: getPkg is called here before analyticsClick's null check.
		LogUtil.i(tag, "package name = " + advItem.getPkg());
		
		// Click reporting runs before any branch, so the click is recorded even when the later
		// action fails or is refused.
		UserActionManager.sendClickAdAction(context);
		analyticsClick(context, advItem, adIndex);
		
		// Apk ads open the app when its package is installed, otherwise download it; web ads open
		// WebActivity; any other kind shows a not-supported toast.
		if(advItem.isApk()) {
			if(!TextUtils.isEmpty(advItem.getPkg()) && CtxUtil
					.isAppInstalled(context, advItem.getPkg())) { //应用已经安装
				try {
					// openApp only shows a confirmation dialog; the app starts only if the user
					// presses OK.
					openApp(context, advItem.getPkg());
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
			} else {
				try {
					// Without a target URL nothing is downloaded and the user sees a failure
					// toast.
					if(TextUtils.isEmpty(advItem.getTarget())) {
			    		ToastUtil.showToast(context, R.string.op_failed);
						return;
			    	}
					
					// A missing id is replaced by the current time in milliseconds so the download
					// has a key. A missing title uses the second half of such a string:
					// "1234567890123" has length 13, substring(6) is "7890123", giving "APP
					// 7890123".
					if(TextUtils.isEmpty(advItem.getId())) {
						advItem.setId(System.currentTimeMillis() + "");
					}
					if(TextUtils.isEmpty(advItem.getTitle())) {
						String id = System.currentTimeMillis() + "";
						advItem.setTitle("APP " + id.substring(id.length() / 2));
					}
					
					// The download is reported to AdAgent before downloadApk is started.
					downloadAd(advItem);
					downloadApk(context, advItem.getId(), advItem.getTarget(), advItem.getTitle(), advItem);
				} catch (Exception e) {
		            CrashlyticsUtil.logException(e);
		            e.printStackTrace();
		        } catch (Error e) {
		            CrashlyticsUtil.logException(e);
		            e.printStackTrace();
		        }
			}
		} else if(advItem.isWeb()) {
			WebActivity.launch(context, advItem.getTarget());
		} else {
    		ToastUtil.showToast(context, R.string.system_not_support);
		}
	}
	
	/**
	 * Both buttons dismiss the dialog; only the positive one launches the package.
	 */
	private static void openApp(final Context context, final String packageName) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
        builder.setTitle(R.string.notice);
        builder.setMessage(R.string.start_other_app);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        
                        CtxUtil.launchAppFormPackage(context, packageName);
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
	}
	
	/**
	 * 带通知栏下载广告应用
	 * @param context
	 * @param appId
	 * @param fileUrl
	 * @param title
	 * @param advItem
	 */
	public static void downloadApk(final Context context, String appId, final String fileUrl, final String title, final AdBean advItem) {
		// Id, URL and title must all be non-empty, else a failure toast is shown and nothing
		// starts. advItem must not be null because its ad position is read into installType.
		final AppBean appBean = new AppBean();
		if(!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(fileUrl)
				&& !TextUtils.isEmpty(title)) {
			appBean.id = appId;
			appBean.apkURL = fileUrl;
			appBean.name = title;
			appBean.installType = "app_ad_installed_" + advItem.getAdPos();
		} else {
			ToastUtil.showToast(context, R.string.op_failed);
			return;
		}
		
		// The contains check keeps each app id at most once in the shared downloading list.
		if(!DownloadReceiver.downingList.contains(appBean.id)) {
			DownloadReceiver.downingList.add(appBean.id);
		}
		
		// Only start and success send analytics events, both tagged with the apk URL and ad
		// position; the other callbacks do nothing.
		ApkDownUtil.downApkWithNotification(context, appBean, true, true, 
				new ApkDownUtil.DownloadApkListener() {
			
			@Override
			public void onStartDownload() {
				ToastUtil.showToast(context, R.string.start_download);
				
				MobclickAgent.onEvent(context, "app_ad_start_download");
				AnalysisUtil.eventHasEventURL("app_ad_start_download", appBean.apkURL, advItem.getAdPos());
			}
			
			@Override
			public void onLocalExistInstall() {
				
			}
			
			@Override
			public void onDownloadSuccess() {
				MobclickAgent.onEvent(context, "app_ad_finish_download");
				AnalysisUtil.eventHasEventURL("app_ad_finish_download", appBean.apkURL, advItem.getAdPos());
			}
			
			@Override
			public void onDownloadStop() {
				
			}
			
			@Override
			public void onDownloadError() {
				
			}
		});
	}
	
	
	/**
	 * Exactly one result key is set: "view_result" when isShow is true, otherwise "click_result",
	 * with values such as "show true" or "click false".
	 */
	public static void analyticsYdReport(Context context, boolean isShow, boolean isSuccess) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("tag", "test");
		map.put("version", CtxUtil.getVersionName(context));
		map.put("channel", CtxUtil.getUmengChannel(context));
		if(isShow) {
			map.put("view_result", "show " + isSuccess);
		} else {
			map.put("click_result", "click " + isSuccess);
		}
    	MobclickAgent.onEvent(context, "youdao_ad_report", map);
	}

	/**
	 * A null item sends nothing. Otherwise two analytics events go out and clickAd then reports
	 * the click to AdAgent.
	 */
	public static void analyticsClick(Context context, AdBean advItem, int adIndex) {
		if(advItem != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("tag", "test");
			map.put("version", CtxUtil.getVersionName(context));
			map.put("channel", CtxUtil.getUmengChannel(context));
			map.put("click", advItem.getTitle());
			map.put("queue", advItem.getAdPos());
			MobclickAgent.onEvent(context, "ad_op", map);
			AnalysisUtil.eventHasXd("ad_op", 
					adIndex + "", "", advItem.getAdPos(), advItem.getId(), advItem.getTitle());
			
			clickAd(advItem);
		}
	}
	
	/**
	 * No event is sent when context is null or from is empty.
	 */
	public static void analyticsGdtNativeAdClick(Context context, String from, int adIndex) {
		if(context == null || TextUtils.isEmpty(from)) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("tag", "test");
		map.put("version", CtxUtil.getVersionName(context));
		map.put("channel", CtxUtil.getUmengChannel(context));
		map.put("click", from);
		map.put("positon", adIndex + "");
		MobclickAgent.onEvent(context, "gdt_native_ad_click", map);
	}
	
	/**
	 * Unlike analyticsClick, this only logs analytics and does not call showAd on AdAgent.
	 */
	public static void analyticsShow(Context context, AdBean advItem, int adIndex) {
		if(advItem != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("tag", "test");
			map.put("version", CtxUtil.getVersionName(context));
			map.put("channel", CtxUtil.getUmengChannel(context));
			map.put("show", advItem.getTitle());
			map.put("queue", advItem.getAdPos());
			MobclickAgent.onEvent(context, "ad_show", map);
			AnalysisUtil.eventHasXd("ad_show", 
					adIndex + "", "", advItem.getAdPos(), advItem.getId(), advItem.getTitle());
		}
	}
	
	/**
	 * The type value joins platform and event with an underscore; platform "gdt" and event "show"
	 * give "gdt_show".
	 */
	public static void analyticsSplashAd(Context context, String platform, String event) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("tag", "test");
		map.put("version", CtxUtil.getVersionName(context));
		map.put("type", platform + "_" + event);
		
		MobclickAgent.onEvent(context, "ad_splash", map);
	}
	
	/**
	 * Pads tabNames up to the size of pageFactory with names "module-0", "module-1" and so on;
	 * e.g. 3 factories and 1 name adds two names. Nothing is removed when names outnumber
	 * factories.
	 */
	public static void metaPageTabNames(List<String> tabNames, List<PageWithTabFactory> pageFactory, ItemMetaInfo metaInfo) {
		if(tabNames != null && pageFactory != null && metaInfo != null) {
			if(tabNames.size() < pageFactory.size()) {
				int size = pageFactory.size() - tabNames.size();
				for(int i = 0; i < size; ++ i) {
					tabNames.add(metaInfo.module + "-" + i);
				}
			}
		}
	}
	
	public static void metaPageTabs(List<String> tabNames, List<PageWithTabFactory> pageFactory, ItemMetaInfo metaInfo) {
		metaPageTabs(tabNames, pageFactory, metaInfo, null);
	}
	
	public static void metaPageTabs(List<String> tabNames, List<PageWithTabFactory> pageFactory, ItemMetaInfo metaInfo, ItemMetaInfo metaInfo2) {
		LogUtil.i(tag, "metaPageTabs metainfo module = " + ((metaInfo == null) ? "null" : metaInfo.module));
		// When ads are closed or the detail config cannot be read, the method returns before
		// tabNames is cleared.
		if(tabNames == null || pageFactory == null || metaInfo == null || getAppDetailConfig() == null) {
			return;
		}
		
		// Only the names are cleared; pageFactory keeps its entries, so the two lists can differ
		// in size afterward and metaPageTabNames can be used to pad names.
		tabNames.clear();
		
		// 按资源类型取要展示的应用详情页数量
		int requestCount = 0;
		// Each resource type reads its own count from the detail config; any other type leaves 0,
		// so no tab is added.
		if(metaInfo.type == 1) {
			requestCount = AdUtil.getAppDetailConfig().getWallpaper();
		} else if(metaInfo.type == 4) {
			requestCount = AdUtil.getAppDetailConfig().getRing();
		} else if(metaInfo.type == 2) {
			requestCount = AdUtil.getAppDetailConfig().getLive();
		} else if(metaInfo.type == 3) {
			requestCount = AdUtil.getAppDetailConfig().getLock();
		} else if(metaInfo.type == 9) {
			requestCount = AdUtil.getAppDetailConfig().getL3_dv();
		} else if(metaInfo.type == 17) {
			requestCount = AdUtil.getAppDetailConfig().getAppwall_dv();
		}
		
		// The count only gates the work: values from 1 to 10 add at most one tab here.
		if(requestCount > 0 && requestCount <= 10) {
			try {
				// The detail bean is requested up to three times while the result is null.
				AdAppDetailBean appDetailBean = AdUtil.getAppDetailBean();
				
				if(appDetailBean == null) {
					appDetailBean = AdUtil.getAppDetailBean();
				}
				if(appDetailBean == null) {
					appDetailBean = AdUtil.getAppDetailBean();
				}
				
				if(appDetailBean != null) {
					if(tabNames.contains(appDetailBean.getName())) {
						appDetailBean = AdUtil.getAppDetailBean();
					}
					
					if(appDetailBean == null) {
						return;
					}
					
					tabNames.add(appDetailBean.getName());
					// With metaInfo2, its tab background and color resources are passed to the
					// page factory as well.
					if(metaInfo2 == null) {
						pageFactory.add(InnerWebPage.getFactory(metaInfo, appDetailBean));
					} else {
						pageFactory.add(InnerWebPage.getFactory(metaInfo, appDetailBean, metaInfo2.tabBgResId, metaInfo2.tabColorResId));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * String keys for ad sources.
	 */
	public class AdSortType {
		public static final String AD_360 = "360";
		public static final String AD_GDT = "gdt";
		public static final String AD_BAIDU = "baidu";
	}
	
	/**
	 * Slot types used by getAd, getad and insertAd.
	 */
	public enum AdType {
		BIG, BIGINSIDE, QUIT, HOMEPAGE
	}
	
	/**
	 * @param context
	 * @return true:如果开关打开, 调用360相关广告
	 * 		   false: 如果开关关闭, 不会调用360相关广告
	 */
	public static boolean ad360IsOpen(Context context) {
		// Same parsing as checkCloseAd, applied to the "open_360_ad" parameter.
		String open360 = UmengOnlineUtil.getConfigParam(
				context, "open_360_ad");
		if (!TextUtils.isEmpty(open360) && open360
				.equalsIgnoreCase("true")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns null when the parameter is empty or is not a valid JSON object.
	 */
	private static JSONObject getGdtUmengConfig(Context context) {
		String value = UmengOnlineUtil.getConfigParam(
				context, "gdt_ad_splitcount_config_6");
		if(TextUtils.isEmpty(value)) {
			return null;
		}
		
		try {
    		JSONObject jsonObj = new JSONObject(value);
    		
    		return jsonObj;
		} catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
		return null;
	}
	
	/**
	 * 根据from字段返回要插入广告的行, 行号相对于startIndex
	 * @param context
	 * @param from
	 * @param startIndex
	 * @param endIndex
	 * @return
	 */
	public static ArrayList<Integer> getGdtSplitRows(Context context, String from,
			int startIndex, int endIndex) {
		// Always returns a list, never null; it is empty when online config is invalid, the JSON
		// is missing, from is empty, or the array for from has fewer than 2 entries.
		ArrayList<Integer> willInsertRows = new ArrayList<Integer>();
		
		if(IxdetroOnlineConfig.invalid()) {
			return willInsertRows;
		}
		
		JSONObject jsonObj = getGdtUmengConfig(context);
		
		if(jsonObj == null) {
			return willInsertRows;
		}
		
		if(TextUtils.isEmpty(from)) {
			return willInsertRows;
		}
		
		JSONArray jsonArray = jsonObj.optJSONArray(from);

		if(jsonArray != null && jsonArray.length() >= 2) {
			LogUtil.i(tag, "start = " + startIndex + " end = " + endIndex);
			
			// The second-to-last entry serves both as an explicit row and as the base of a
			// repeating series; the last entry is its step.
			int initIndex = jsonArray.optInt(jsonArray.length() - 2);
			LogUtil.i(tag, "initIndex = " + initIndex);
			
			int multiplicand = jsonArray.optInt(jsonArray.length() - 1);
			LogUtil.i(tag, "multiplicand = " + multiplicand);
			
			ArrayList<Integer> realInsertRows = new ArrayList<Integer>();
			
			// The loop stops before the last index, so the step is excluded but the series base is
			// kept as a row.
			for(int i = 0; i < jsonArray.length() - 1; ++ i) {
				realInsertRows.add(jsonArray.optInt(i));
			}
			
			// Adds base + i * step for i from 1 while the value does not exceed endIndex. Example:
			// array [3, 8, 10, 5] with start 10 and end 25 gives rows 3, 8, 10, 15, 20, 25.
			if(endIndex > initIndex && multiplicand > 0) {
				for(int i = 1; i * multiplicand + initIndex <= endIndex; ++ i) {
					realInsertRows.add(i * multiplicand + initIndex);
				}
			}
			
			Iterator<Integer> it = realInsertRows.iterator();
			while(it.hasNext()) {
				int willInsertRow = it.next();
				// Keeps rows in [startIndex, endIndex) and makes them relative: in the example,
				// 10, 15 and 20 become 0, 5 and 10, and 25 is dropped. Duplicate rows are not
				// removed.
				if(willInsertRow >= startIndex && willInsertRow < endIndex) {
					LogUtil.i(tag, "willInsertRow aaa = " + willInsertRow);
					willInsertRows.add(willInsertRow - startIndex);
				}
			}
			
			for(int row : willInsertRows) {
				LogUtil.i(tag, "willInsertRow = " + row);
			}
			
			LogUtil.i(tag, "getGdtSplitRows  willInsertRows length = " + willInsertRows.size());
		}
		
		return willInsertRows;
	}
	
	public static DetailAdView createDetailAdView(Context context) {
		try {
			// The inflate is done with a null parent; inflate or cast failures are logged and
			// return null.
			return (DetailAdView) LayoutInflater.from(context)
					.inflate(R.layout.ad_detail_view, null);
		} catch (Exception e) {
			e.printStackTrace();
            CrashlyticsUtil.logException(e);
		} catch (Error e) {
			e.printStackTrace();
            CrashlyticsUtil.logException(e);
		}
		return null;
	}
	
	public static DetailAdView createDetailAdViewVideo(Context context) {
		try {
			// No native ad from AdManager means no view is inflated and null is returned.
			AdParseBean adParseBean = AdManager.getDetailNativeAd(context);
			
			if(adParseBean == null) {
				return null;
			}
			
			DetailAdView view = (DetailAdView) LayoutInflater.from(context)
					.inflate(R.layout.ad_detail_view_video, null);
			view.setAdParseBean(adParseBean);
			
			return view;
		} catch (Exception e) {
			e.printStackTrace();
            CrashlyticsUtil.logException(e);
		} catch (Error e) {
			e.printStackTrace();
            CrashlyticsUtil.logException(e);
		}
		return null;
	}
}
