/*
 * Represents the home module. Its meta info declares exactly one page, built by
 * HomePage.getFactory and indexed under the name "home", and readJson parses nothing.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;

import com.ixdetro.picasso.view.HomePage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeBean extends ItemBean {
	private static final long serialVersionUID = -8608545608663706862L;

	private static ItemMetaInfo<HomeBean> sMetaInfo = null; /* Meta info */
	/**
	 * Built on the first getPageFactories call and then returned to every caller as the same list,
	 * so changing the returned list affects all later callers.
	 */
	private static List<PageWithTabFactory> sPageFactories = null; /* Page Factories */ 
	
	@Override
	public void readJson(JSONObject json) throws JSONException {
	}
	
	public static ItemMetaInfo<HomeBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<HomeBean>(
			        HomeBean.class,
			        1,
			        "home",
			        "home",
			        R.string.home,
			        R.layout.wp_item,
			        R.layout.wp_local_item,
			        R.color.main_wallpaper,
			        R.drawable.selector_tab_wp,
			        R.drawable.wp_album,
			        R.drawable.selector_nav_home,
			        R.color.selector_wp_tab_text,
			        R.drawable.selector_btn_bg_wp,
			        1,
			        0,
			        1,
			        3,
			        1.0f,
			        1
			) {
				private static final long serialVersionUID = 2440315273650279410L;

				@Override
				public List<PageWithTabFactory> getPageFactories(Context ctx) {
					// ctx is not used; the list is created once and holds a single factory.
					if (sPageFactories == null) {
						sPageFactories = new ArrayList<PageWithTabFactory>();
						sPageFactories.add(HomePage.getFactory());
					}
					return sPageFactories;
				}
				
				@Override
				public List<String> getPageFactoriesIndexNames(Context ctx) {
					// Unlike the factory list, a new list is built on every call, holding one name
					// for the single factory.
					List<String> ret = new ArrayList<String>();
					ret.add("home");
					return ret;
				}
			};
		}
		return sMetaInfo;
	}
}
