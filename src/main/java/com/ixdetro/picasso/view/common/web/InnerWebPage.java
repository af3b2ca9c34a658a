package com.ixdetro.picasso.view.common.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdetro.ad.bean.ixdetro.AdAppDetailBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.IRefreshPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

/**
 * A web page as a tab of a content type's pages (subjects, recommended live wallpapers, the app
 * wall, an ad's page). Its WebView runs WebClient, which takes the #t commands of the links, and
 * gives pages the native methods of WebClient under the name JS_INTERFACE_NAME. The page loads
 * when it is first shown.
 */
public class InnerWebPage extends FrameLayout implements INavPage, IRefreshPage, WebClient.BackListener {

	private static final String TAG = InnerWebPage.class.getSimpleName();
	/** The name under which web pages reach WebClient's native methods (window.client). */
	public static final String JS_INTERFACE_NAME = "client";

	protected static final String KEY_URL = "Url";
	protected static final String KEY_MODULE = "Module";
	protected static final String KEY_PAGE_INDEX = "PageIndex";

	protected WebView mWebView;
	protected WebClient mWebClient;
	protected String mOriginURL;
	protected String mModule;
	protected int mPageIndex = -1;
	protected boolean mLoaded = false;
	/** Set by resetLoadUrl: the history is dropped once the new page has loaded. */
	private boolean mClearHistoryOnFinish = false;

	public static PageWithTabFactory getFactory(ItemMetaInfo metaInfo, String url, int tabNameResId) {
		return new Factory(metaInfo, url, tabNameResId, null, 0, 0);
	}

	public static PageWithTabFactory getFactory(ItemMetaInfo metaInfo, String url, String tabName) {
		return new Factory(metaInfo, url, 0, tabName, 0, 0);
	}

	/** The page of an ad: its target, under its name. */
	public static PageWithTabFactory getFactory(ItemMetaInfo metaInfo, AdAppDetailBean appDetailBean) {
		return new Factory(metaInfo, appDetailBean.getTarget(), 0, appDetailBean.getName(), 0, 0);
	}

	/** The page of an ad, with the tab look of another type. */
	public static PageWithTabFactory getFactory(ItemMetaInfo metaInfo, AdAppDetailBean appDetailBean,
			int tabBgResId, int tabColorResId) {
		return new Factory(metaInfo, appDetailBean.getTarget(), 0, appDetailBean.getName(), tabBgResId,
				tabColorResId);
	}

	/** A web page tab in the home tab look. */
	public static PageWithTabFactory getWebFactory(ItemMetaInfo metaInfo, String url, int tabNameResId) {
		return new Factory(metaInfo, url, tabNameResId, null, R.drawable.selector_tab_home,
				R.color.selector_tab_name_text);
	}

	public InnerWebPage(Context context) {
		super(context);
		initWebView();
	}

	public InnerWebPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWebView();
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void initWebView() {
		mWebView = new WebView(getContext());
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		mWebClient = new WebClient(getContext(), new WebClientHandler(getContext()), mWebView);
		mWebClient.setBackListener(this);
		mWebView.setWebViewClient(mWebClient);
		// Below API 17 any page could reach every public method of the bridge by reflection; from
		// 17 on, pages see only its @JavascriptInterface methods.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.addJavascriptInterface(mWebClient, JS_INTERFACE_NAME);
		}
		addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	protected void init(Bundle args) {
		mOriginURL = args.getString(KEY_URL);
		mModule = args.getString(KEY_MODULE);
		mPageIndex = args.getInt(KEY_PAGE_INDEX, -1);
		WebViewUtil.addInnerWebPage(this);
	}

	/** Loads the page's own url the first time the page is shown. */
	protected void loadIfNeeded() {
		if (!mLoaded && !TextUtils.isEmpty(mOriginURL)) {
			mLoaded = true;
			mWebView.loadUrl(mOriginURL);
		}
	}

	/** Shows url in this page from now on, with the history before it dropped. */
	public void resetLoadUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			url = mOriginURL;
		}
		if (TextUtils.isEmpty(url)) {
			return;
		}
		mLoaded = true;
		mClearHistoryOnFinish = true;
		mWebView.loadUrl(url);
	}

	public String getOriginURL() {
		return mOriginURL;
	}

	public WebView getWebView() {
		return mWebView;
	}

	public WebClient getWebClient() {
		return mWebClient;
	}

	/** Loads the page shown again, or the page's own url when nothing is shown yet. */
	@Override
	public void refreshData() {
		if (mLoaded) {
			mWebView.reload();
		} else {
			loadIfNeeded();
		}
	}

	// ---------------------------------------------------------------- INavPage

	@Override
	public void onAttachPager(ViewPager pager) {
		if (pager != null && pager.getCurrentItem() == mPageIndex) {
			loadIfNeeded();
		}
	}

	@Override
	public void onScrollIDLE() {
		loadIfNeeded();
	}

	@Override
	public void onScrollTop() {
		mWebView.scrollTo(0, 0);
	}

	@Override
	public void onSwitchIn(int index) {
		loadIfNeeded();
	}

	@Override
	public void onSwitchOut(int index) {
	}

	@Override
	public String[] getURLs() {
		return new String[]{mModule == null ? "" : mModule, TAG, mOriginURL == null ? "" : mOriginURL};
	}

	// ---------------------------------------------------------------- WebClient.BackListener

	@Override
	public void addBackHistory(WebView view, String url) {
		LogUtil.i(TAG, "addBackHistory " + url);
	}

	/** The page's back command: one step back in the page's history. */
	@Override
	public void onBack() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		}
	}

	@Override
	public void onPageFinish() {
		if (mClearHistoryOnFinish) {
			mClearHistoryOnFinish = false;
			mWebView.clearHistory();
		}
	}

	/**
	 * Makes an InnerWebPage for a url, and its tab: the name from tabName (or tabNameResId), the
	 * look from the given resources (or the type's own).
	 */
	protected static class Factory extends PageWithTabFactory {
		protected ItemMetaInfo mMetaInfo;
		protected String mUrl;
		protected int mTabNameResId;
		protected String mTabName;
		protected int mTabBgResId;
		protected int mTabColorResId;

		protected Factory(ItemMetaInfo metaInfo, String url, int tabNameResId, String tabName,
				int tabBgResId, int tabColorResId) {
			mMetaInfo = metaInfo;
			mUrl = url;
			mTabNameResId = tabNameResId;
			mTabName = tabName;
			mTabBgResId = tabBgResId;
			mTabColorResId = tabColorResId;
		}

		/** A new, empty page. */
		protected InnerWebPage makePage(Context context) {
			return new InnerWebPage(context);
		}

		@Override
		public View createPage(Context context, Bundle args) {
			Bundle bundle = args == null ? new Bundle() : new Bundle(args);
			bundle.putString(KEY_URL, mUrl);
			bundle.putString(KEY_MODULE, mMetaInfo == null ? "" : mMetaInfo.module);
			InnerWebPage page = makePage(context);
			page.init(bundle);
			return page;
		}

		@Override
		public View createTab(Context context) {
			View tab = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
			int bg = mTabBgResId != 0 ? mTabBgResId
					: (mMetaInfo != null && mMetaInfo.tabBgResId != 0 ? mMetaInfo.tabBgResId : R.drawable.selector_tab_home);
			int color = mTabColorResId != 0 ? mTabColorResId
					: (mMetaInfo != null && mMetaInfo.tabColorResId != 0 ? mMetaInfo.tabColorResId : R.color.selector_tab_name_text);
			tab.findViewById(R.id.tab_selected_v).setBackgroundResource(bg);
			TextView name = (TextView) tab.findViewById(R.id.tab_name);
			if (!TextUtils.isEmpty(mTabName)) {
				name.setText(mTabName);
			} else if (mTabNameResId != 0) {
				name.setText(mTabNameResId);
			}
			name.setTextColor(context.getResources().getColorStateList(color));
			return tab;
		}
	}
}
