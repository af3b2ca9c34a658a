/*
 * Process-wide Application that sets up multidex, the FileDownloader and LitePal libraries and
 * JPush, exposes itself as a static singleton, and holds app-wide state such as a session string
 * and a list of package names saved as JSON in preferences.
 */
package com.ixdetro.picasso;

import android.content.Context;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import co.bxvip.sdk.BxRePluginAppLicationMakeImpl;

import com.ixdetro.picasso.model.bean.screenlocker.AppBean;
import com.ixdetro.picasso.view.screenlocker.SlPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class IxdetroApplication extends BxRePluginAppLicationMakeImpl {
	private final static String tag = "IxdetroApplication";
	private static IxdetroApplication sInstance;

	public boolean isSyncFavWp = false;
	public List<AppBean> mAllAppItems = new ArrayList<AppBean>();// 内存缓存的应用列表
	public String mSession = "";
	public String splashDownApkId = "";

	public static IxdetroApplication getInstance() {
		return sInstance;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance() returns null until this line has run.
		sInstance = this;
		FileDownloader.init(getApplicationContext());
		LitePal.initialize(this);
	}

	public String getSession() {
		return mSession;
	}

	public void setSession(String mSession) {
		this.mSession = mSession;
	}

	public void saveAppPkgs(List<String> data) {
			SlPrefs.setNotificationPkgList(getApplicationContext(), new Gson().toJson(data));
	}

	public List<String> getMyAppPkgs() {
            // Reads back the JSON array stored by saveAppPkgs through Gson with a TypeToken so the
            // element type List<String> survives erasure.
            return new Gson().fromJson(SlPrefs.getNotificationPkgList(getApplicationContext()), new TypeToken<List<String>>(){}.getType());
	}
	
	public static IxdetroApplication getInstance(Context context) {
		return (IxdetroApplication) context.getApplicationContext();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
			// Installed here, before onCreate runs, so classes in secondary dex files can load
			// during startup.
			MultiDex.install(this);
	}

	@Override public void initRePluginYourNeed() {
		
	}

	@Override public void initJPushYouNeed() {
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
	}

}
