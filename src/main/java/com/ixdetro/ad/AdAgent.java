/*
 * Singleton entry point for ad loading and reporting. init stores the application context, can
 * load the cached position config from disk, and then queues five Volley requests. Their success
 * callbacks fill the bundle fields here and the DBIxdetro, DBAppDetail and DBSplash stores, and
 * save the position config to disk. The synchronized accessors then read ads from those stores.
 * The show, click, download and install methods queue tracker reports, and some also record the
 * event locally. All requests share one lazily created queue built from the stored context, so
 * init must run before anything adds a request or looks up ads.
 */
package com.ixdetro.ad;

import android.content.Context;

import com.ixdetro.AdvSDK.util.CtxUtil;
import com.ixdetro.AdvSDK.util.LogUtil;
import com.ixdetro.AdvSDK.util.PrefUtil;
import com.ixdetro.ad.ixdetro.DBIxdetro;
import com.ixdetro.ad.ixdetro.DBAppDetail;
import com.ixdetro.ad.ixdetro.DBDiskCache;
import com.ixdetro.ad.ixdetro.DBSplash;
import com.ixdetro.ad.ixdetro.request.IxdetroAppDetailRequest;
import com.ixdetro.ad.ixdetro.request.IxdetroBundleRequest;
import com.ixdetro.ad.ixdetro.request.IxdetroReportRequest;
import com.ixdetro.ad.ixdetro.request.IxdetroRequest;
import com.ixdetro.ad.ixdetro.request.IxdetroSplashRequest;
import com.ixdetro.ad.bean.ixdetro.AdAppDetailBean;
import com.ixdetro.ad.bean.ixdetro.AdAppDetailRespBean;
import com.ixdetro.ad.bean.ixdetro.AdBean;
import com.ixdetro.ad.bean.ixdetro.AdBundleBean;
import com.ixdetro.ad.bean.ixdetro.AdRespBean;
import com.ixdetro.ad.bean.ixdetro.AdSplashBean;
import com.ixdetro.ad.bean.ixdetro.AdSplashRespBean;
import com.ixdetro.ad.bean.ixdetro.sub.AppDetailConfigBean;
import com.ixdetro.ad.bean.ixdetro.sub.MaterialBean;
import com.ixdetro.ad.bean.ixdetro.sub.PosBean;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.List;

public class AdAgent {

	/**
	 * Application context set by init. It is used to build the request queue and for ad lookups,
	 * and is null until init runs.
	 */
	private Context context;

	/**
	 * Called back by getAd once a configured position has been looked up. hasConfig is true only
	 * when no ad came back but the position config reports an ad for that text type.
	 */
	public static interface AdvThirdListener {
		public void request(String adPos, boolean hasConfig);
	}

	private RequestQueue queue;
	private static final String TAG = AdAgent.class.getSimpleName();
	/**
	 * First entry from the bundle response whose package is not installed. It keeps its previous
	 * value if every listed package is installed or no response has arrived.
	 */
	private AdBundleBean bundleBean;

	public AdBundleBean getBundleBean() {
		return bundleBean;
	}

	public void setBundleBean(AdBundleBean bundleBean) {
		this.bundleBean = bundleBean;
	}

	/**
	 * Chosen the same way as bundleBean, but from the app-list response in requestAdApp.
	 */
	private AdBundleBean appBundleBean;

	public AdBundleBean getBundleApp() {
		return appBundleBean;
	}

	public void setBundleApp(AdBundleBean bundleBean) {
		this.appBundleBean = bundleBean;
	}

	public static final AdAgent getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
	 * initialization makes that creation thread-safe.
	 */
	private static class SingletonHolder {
		private static final AdAgent INSTANCE = new AdAgent();
	}

	public static void init(Context context, String adPlat,
			String adChannelTag, boolean setPosConfigCache) {
		// Only the application context is kept, so an Activity passed here is not held by the
		// singleton.
		getInstance().context = context.getApplicationContext();
		if (setPosConfigCache) {
			// Loads the position map that requestAd's success path saved earlier back into
			// DBIxdetro, through the finish listener.
			initPosConfig(context);
		}
		requestBundleAd(context, adPlat, adChannelTag);
		requestAdApp(context, adPlat, adChannelTag);
		requestAd(context, adPlat, adChannelTag);
		requestAppDetailAd(context, adPlat, adChannelTag);
		requestSplashAd(context, adPlat, adChannelTag);
	}

	public static void setDebug(boolean debug) {
		LogUtil.setLogLevel(debug ? 3 : 8);
	}

	public static void requestBundleAd(final Context context, String plat,
			String channel) {
		// The bundle request goes out only once per install. The flag defaults to true and is
		// cleared before the request is built, so a failed first attempt is not repeated on later
		// inits.
		final boolean isfirst = PrefUtil.getBoolean(context,
				"isFirstInit", true);
		if (isfirst) {
			PrefUtil.putBoolean(context, "isFirstInit", false);
			Request request = null;
			request = IxdetroBundleRequest.requestAd(context, plat, channel,
					new IxdetroBundleRequest.OnSuccessListener() {
						@Override
						public void onSuccess(List<AdBundleBean> data) {
							if (data != null && !data.isEmpty()) {
								for (AdBundleBean adBundleBean : data) {
									// Breaks at the first package not yet installed. Installed
									// packages are skipped.
									if (!CtxUtil.checkApkExist(context,
											adBundleBean.getPkg())) {
										AdAgent.getInstance().setBundleBean(
												adBundleBean);
										break;
									}
								}
							}
						}
					});
			getInstance().addRqeust(request);
		}
	}
	
	public static void requestAdApp(final Context context, String plat,
			String channel) {
		Request request = null;
		// Unlike requestBundleAd, this request has no first-run flag and is sent on every call.
		request = IxdetroBundleRequest.requestIxdetroAPP(context, plat, channel,
				new IxdetroBundleRequest.OnSuccessListener() {
					@Override
					public void onSuccess(List<AdBundleBean> data) {
						if (data != null && !data.isEmpty()) {
							for (AdBundleBean adBundleBean : data) {
								if (!CtxUtil.checkApkExist(context,
										adBundleBean.getPkg())) {
									AdAgent.getInstance().setBundleApp(
											adBundleBean);
									break;
								}
							}
						}
					}
				});
		getInstance().addRqeust(request);
	}

	private static void requestAd(final Context context, String plat,
			String channel) {
		Request request = IxdetroRequest.requestAd(context, plat, channel,
				new IxdetroRequest.OnSuccessListener() {
					@Override
					public void onSuccess(AdRespBean data) {
						if (data != null) {
							// The response replaces DBIxdetro's contents, and the resulting
							// position map is saved to disk for initPosConfig to read on a later
							// init.
							DBIxdetro.resetDBIxdetro(data);
							DBDiskCache.exceuteSaveTask(context,
									DBIxdetro.getPosMapConfig());
						}
					}
				});
		getInstance().addRqeust(request);
	}

	private static void initPosConfig(Context context) {
		DBDiskCache.getPosConfig(context, new DBDiskCache.OnFinishListener() {
			@Override
			public void onFinish(HashMap<String, PosBean> configMap) {
				DBIxdetro.setPosMapConfig(configMap);
			}
		});
	}

	public static void requestAppDetailAd(final Context context, String plat,
			String channel) {
		Request request = IxdetroAppDetailRequest.requestAd(context, plat,
				channel, new IxdetroAppDetailRequest.OnSuccessListener() {
					@Override
					public void onSuccess(AdAppDetailRespBean data) {
						LogUtil.i(TAG, "respBean ＝ " + data);
						if (data != null) {
							DBAppDetail.resetDBIxdetro(data);
						}
					}
				});
		getInstance().addRqeust(request);
	}
	
	public static void requestSplashAd(final Context context, String plat,
			String channel) {
		Request request = IxdetroSplashRequest.requestAd(context, plat,
				channel, new IxdetroSplashRequest.OnSuccessListener() {
					@Override
					public void onSuccess(AdSplashRespBean data) {
						LogUtil.i(TAG, "respBean ＝ " + data);
						if (data != null) {
							// The splash store is also given the context, unlike the app-detail
							// store.
							DBSplash.resetDBIxdetro(context,data);
						}
					}
				});
		getInstance().addRqeust(request);
	}

	/**
	 * The queue is created on first use from the stored context, so init must have set context
	 * before any request is added.
	 */
	private RequestQueue getQueue() {
		if (queue == null) {
			queue = Volley.newRequestQueue(context);
		}
		return queue;
	}

	/**
	 * A null request is ignored and nothing is queued.
	 */
	private void addRqeust(Request request) {
		if (request != null) {
			getQueue().add(request);
		}
	}

	/**
	 * Returns null without calling the listener when adPos has no position config. Otherwise it
	 * fetches one ad for textType and attaches that ad's material for this position; a failed
	 * material lookup is only printed. It then notifies the listener. Example: the config exists,
	 * no ad comes back, and hasAd(textType) is true, so listener.request(adPos, true) is called
	 * and null is returned. If an ad is found, the listener gets false.
	 */
	public synchronized AdBean getAd(String adPos, int textType, AdvThirdListener listener) {
		AdBean bean = null;
		PosBean posBean = DBIxdetro.getPosBean(adPos);
		LogUtil.i(TAG, "getAd posBean = " + posBean);
		if (posBean != null) {
			bean = DBIxdetro.getAd(context, adPos, textType);
			LogUtil.i(TAG, "getAd bean = " + bean);
			if (bean != null) {
				
				try {
					// The material map is keyed by position name.
					bean.setMaterialBean(bean.getMaterial().get(adPos));
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
				
			}
			if (bean == null) {
				if (listener != null) {
					listener.request(adPos, posBean == null ? false : posBean.hasAd(textType));
				}
			} else {
				if (listener != null) {
					listener.request(adPos, false);
				}
			}
		}
		return bean;
	}

	public synchronized List<AdBean> getAds(String adPos, int n, int textx) {
		// Passes the count and text type to DBIxdetro. Unlike getAd, no material is attached and
		// no listener is called.
		return DBIxdetro.getAds(context, adPos, n, textx);
	}

	public synchronized void showAd(AdBean ad) {
		// Marks the ad as shown in the local store, then queues the view tracker report with its
		// position and index.
		DBIxdetro.showAd(ad.getAdPos(), ad.getId());
		Request request = IxdetroReportRequest.report(ad.getTracker().getView(), ad.getAdPos(), ad.getIndex());
		addRqeust(request);
	}

	public synchronized void clickAd(AdBean ad) {
		// Records the click locally before queuing the click tracker report.
		DBIxdetro.click(ad.getAdPos(), ad.getId());
		Request request = IxdetroReportRequest.report(ad.getTracker().getClk(), ad.getAdPos(), ad.getIndex());
		addRqeust(request);
	}

	public synchronized void downloadAd(AdBean ad) {
		// Download and install only send tracker reports and do not touch the local store.
		Request request = IxdetroReportRequest.report(ad.getTracker().getDl(), ad.getAdPos(), ad.getIndex());
		addRqeust(request);
	}

	public synchronized void installAd(AdBean ad) {
		Request request = IxdetroReportRequest.report(ad.getTracker().getIns(), ad.getAdPos(), ad.getIndex());
		addRqeust(request);
	}
	// **************************************APP DETAIL部分
	// start*************************************
	public synchronized AdAppDetailBean getAppDetailBean() {
		return DBAppDetail.getAdAppDetailBean(context);
	}

	public synchronized AppDetailConfigBean getAppDetailCondfig() {
		return DBAppDetail.getAppDetailConfigBean();
	}

	public synchronized void showAd(AdAppDetailBean bean) {
		// Records the app-detail impression locally, then reports it with an empty position and
		// index 0.
		DBAppDetail.showAd(bean);
		Request request = IxdetroReportRequest.report(bean.getTracker().getView(),
				"", 0);
		addRqeust(request);
	}

	// *************************************************************************
	
	// **************************************SPLASH部分
		// start*************************************
		public synchronized List<AdSplashBean> getSplashBeans() {
			return DBSplash.getAdSplashBeans();
		}
		
		public synchronized void getSplashBean(Context context, DBDiskCache.OnSplashFinishListener listener) {
			// The splash ad is delivered to the listener from the disk cache rather than returned.
			DBDiskCache.getSplashAd(context, listener);
		}

		public synchronized void showAd(AdSplashBean bean) {
			// Splash show and click only send tracker reports, with an empty position and index 0.
			Request request = IxdetroReportRequest.report(bean.getTracker().getView(),"", 0);
			addRqeust(request);
		}
		public synchronized void clickAd(AdSplashBean bean) {
			Request request = IxdetroReportRequest.report(bean.getTracker().getClk(),"", 0);
			addRqeust(request);
		}
		// *************************************************************************

}
