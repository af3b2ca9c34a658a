/*
 * Describes a tab section that pairs an album page with an embedded web page. metaInfo delegates
 * to getMetaInfo, which builds one metadata object lazily and caches it in a static field. That
 * object's getPageFactories creates the page list once and keeps it in a second static field.
 * getPageFactoriesIndexNames builds a new name list on each call.
 */
package com.ixdetro.picasso.model.bean.wallpaper;

import android.content.Context;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.AlbumPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WpPrefectureBean extends ItemBean {
	
	private static final long serialVersionUID = 4827443240329217383L;
	
	@Override
	public void readJson(JSONObject jo) throws JSONException {}
	
	@Override
	public ItemMetaInfo<WpPrefectureBean> metaInfo() {
		return getMetaInfo();
	}

	/**
	 * Both caches are static, so every instance and caller shares the same metadata and page list.
	 */
	private static ItemMetaInfo<WpPrefectureBean> sMetaInfo = null;
	private static List<PageWithTabFactory> sPageFactories = null;

	public static ItemMetaInfo<WpPrefectureBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<WpPrefectureBean>(
					WpPrefectureBean.class, 29, "prefecture", "prefecture", R.string.prefecture,
					0, 0, R.color.main_wallpaper, R.drawable.selector_tab_wp,
					0, 0, R.color.selector_tab_name_text,
					0, 0, 0, -1, 1, 1f, 0) {

				private static final long serialVersionUID = 6350501741986358932L;

				@Override
				public List<PageWithTabFactory> getPageFactories(Context context) {
					// Built on the first request. Later calls ignore the context and return the
					// same list, so any change a caller makes to it is seen by all callers.
					if (sPageFactories == null) {
						sPageFactories = new ArrayList<PageWithTabFactory>();
						// The album page listing wallpaper items comes first, then a web page for
						// the subject URL titled with the subject string.
						sPageFactories.add(AlbumPage
								.getFactory(WpBean.getMetaInfo()));
						// Here this is the anonymous metadata object, not a WpPrefectureBean.
						sPageFactories.add(InnerWebPage.getFactory(this,
								UrlUtil.getWebSubjectUrl(), R.string.subject));
					}
					return sPageFactories;
				}

				@Override
				public List<String> getPageFactoriesIndexNames(Context context) {
					// The names line up with the factory order: album at index 0 and subject at
					// index 1.
					List<String> ret = new ArrayList<String>();
					ret.add("album");
					ret.add("subject");
					return ret;
				}
			};
		}
		return sMetaInfo;
	}

}
