package com.ixdetro.picasso.view.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.lovebizhi.wallpaper.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A web page about users (followed users, popular users): it is asked for with the login session,
 * so the server knows who is looking, and a refresh after a login asks anew with the new session.
 */
public class UserInnerWebPage extends InnerWebPage {

	/** A tab in the home tab look whose page is a UserInnerWebPage. */
	public static PageWithTabFactory getWebFactory(ItemMetaInfo metaInfo, String url, int tabNameResId) {
		return new UserFactory(metaInfo, url, tabNameResId);
	}

	public UserInnerWebPage(Context context) {
		super(context);
	}

	public UserInnerWebPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private Map<String, String> getSessionHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		String session = IxdetroApplication.getInstance(getContext()).getSession();
		if (!TextUtils.isEmpty(session)) {
			headers.put(AsyncHttpClient.SESSION_HEADER, session);
		}
		return headers;
	}

	@Override
	protected void loadIfNeeded() {
		if (!mLoaded && !TextUtils.isEmpty(mOriginURL)) {
			mLoaded = true;
			mWebView.loadUrl(mOriginURL, getSessionHeaders());
		}
	}

	/** Asks for the page's own url again, with the session as it is now. */
	@Override
	public void refreshData() {
		mLoaded = false;
		loadIfNeeded();
	}

	private static class UserFactory extends InnerWebPage.Factory {
		UserFactory(ItemMetaInfo metaInfo, String url, int tabNameResId) {
			super(metaInfo, url, tabNameResId, null, R.drawable.selector_tab_home,
					R.color.selector_tab_name_text);
		}

		@Override
		protected InnerWebPage makePage(Context context) {
			return new UserInnerWebPage(context);
		}
	}
}
