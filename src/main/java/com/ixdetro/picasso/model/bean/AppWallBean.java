/*
 * AppWallBean describes an app wall entry that reads no JSON fields; its shared ItemMetaInfo
 * supplies the wall's tab pages. getPageFactories builds one static page list, adding ad tabs
 * through AdUtil when Const.PARAMS.HAS_AD is set. If that list is empty, it falls back to a single
 * inner web page at the default app wall URL. getPageFactoriesIndexNames copies the names
 * collected in mAdTabNames and lets AdUtil add more.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告墙
 */
public class AppWallBean extends ItemBean {

	private static final long serialVersionUID = -1328594795814359424L;

	/**
	 * Shared by all meta info instances and filled only on the first getPageFactories call, so
	 * later calls with other contexts reuse the same factories.
	 */
	private static List<PageWithTabFactory> sPageFactories = null;

	@Override
	public void readJson(JSONObject json) throws JSONException {
	}
	
	@Override
	public ItemMetaInfo<AppWallBean> metaInfo() {
		return getMetaInfo();
	}
	
	private static ItemMetaInfo<AppWallBean> sMetaInfo = null;
	
	public static ItemMetaInfo<AppWallBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<AppWallBean>(AppWallBean.class, 
					17, "appwall", "appwall",
					R.string.application, 0,
					0, R.color.main_application,
					R.drawable.selector_tab_app, 0,
					R.drawable.selector_nav_app, R.color.selector_tab_name_text, R.drawable.selector_btn_bg_app, 5, 
					0, 0, 0, 0.0F, 0) {
				
				private static final long serialVersionUID = 4834816011732753248L;

				@Override
				public List<PageWithTabFactory> getPageFactories(Context context) {
					if(sPageFactories == null){
						sPageFactories = new ArrayList<>();
						LogUtil.i("AppWallBean", "AdUtil.getAppDetailConfig() = " + AdUtil.getAppDetailConfig());
						if (Const.PARAMS.HAS_AD){
							AdUtil.metaPageTabs(mAdTabNames, sPageFactories, this);
						}
					}
					// This check runs on every call, but once the fallback page is added the list
					// is non-empty, so the default page and its "application" name are added only
					// once.
					if(sPageFactories.isEmpty()) {
						sPageFactories.add(InnerWebPage.getFactory(this,
								UrlUtil.getAppWallDefaultURL(context),
								R.string.application));
						mAdTabNames.add("application");
					}
					return sPageFactories;
				}
				
				@Override
				public List<String> getPageFactoriesIndexNames(Context context) {
					// A fresh list is returned on each call, so callers can change it without
					// touching mAdTabNames. getPageFactories should run first; otherwise
					// sPageFactories is still null when handed to AdUtil.
					List<String> tagNames = new ArrayList<String>();
					tagNames.addAll(mAdTabNames);
					if (Const.PARAMS.HAS_AD){
						AdUtil.metaPageTabNames(tagNames, sPageFactories, this);
					}
					return tagNames;
				}
				
			};
		}
		return sMetaInfo;
	}

}
