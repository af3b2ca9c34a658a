package com.ixdetro.picasso.view.aw;

import android.content.Context;
import android.util.AttributeSet;

import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.InnerWebPage;

/**
 * The app wall: the web page of recommended apps as a page of the main screen. Its refresh loads a
 * given list page in place of the one shown.
 */
public class AWPage extends InnerWebPage {

	public static PageWithTabFactory getFactory(ItemMetaInfo metaInfo, String url, int tabNameResId) {
		return new Factory(metaInfo, url, tabNameResId);
	}

	public AWPage(Context context) {
		super(context);
	}

	public AWPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows url, dropping the history of the page. */
	public void loadUrl(String url) {
		resetLoadUrl(url);
	}

	protected static class Factory extends InnerWebPage.Factory {

		protected Factory(ItemMetaInfo metaInfo, String url, int tabNameResId) {
			super(metaInfo, url, tabNameResId, null, 0, 0);
		}

		@Override
		protected InnerWebPage makePage(Context context) {
			return new AWPage(context);
		}
	}
}
