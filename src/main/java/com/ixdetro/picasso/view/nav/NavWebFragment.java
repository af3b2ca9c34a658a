package com.ixdetro.picasso.view.nav;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ixdetro.analysis.AnalysisNameInterface;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.picasso.view.common.web.WebClient;
import com.ixdetro.picasso.view.common.web.WebClientHandler;
import com.ixdetro.picasso.view.common.web.WebViewUtil;
import com.lovebizhi.wallpaper.R;

/**
 * Bottom-bar page that shows a web page (square, one-buy, live show, discover, composer). The url
 * comes in the arguments under "key_url". Back first steps back in the page's history.
 */
public class NavWebFragment extends NavBaseFragment implements AnalysisNameInterface {

	protected static final String KEY_URL = "key_url";

	protected String mUrl;
	protected WebView mWebView;
	private WebClient mWebClient;

	public static NavWebFragment instanceFragment(String url) {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_URL, url);
		NavWebFragment webFragment = new NavWebFragment();
		webFragment.setArguments(bundle);
		return webFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mUrl = getArguments().getString(KEY_URL);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		initView(view);
		return view;
	}

	/**
	 * The web view goes into the ViewGroup R.id.nav_web_container, or at the end of the layout's
	 * root when it has none (below a search bar, for one).
	 */
	protected int getLayoutId() {
		return R.layout.nav_web_fragment;
	}

	/**
	 * Subclasses find their own views first and then call this, which puts the web view in the
	 * container and loads the url.
	 */
	protected void initView(View view) {
		ViewGroup webContainer = (ViewGroup) view.findViewById(R.id.nav_web_container);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (webContainer == null) {
			webContainer = (ViewGroup) view;
			if (webContainer instanceof LinearLayout) {
				params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
			}
		}
		mWebView = new WebView(getActivity());
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		mWebClient = new WebClient(getActivity(), new WebClientHandler(getActivity()), mWebView);
		mWebView.setWebViewClient(mWebClient);
		// The bridge only from API 17 on, as in InnerWebPage.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.addJavascriptInterface(mWebClient, InnerWebPage.JS_INTERFACE_NAME);
		}
		webContainer.addView(mWebView, params);
		// Registered so that quitting the app destroys it with the other web views.
		WebViewUtil.addWebView(getWebViewKey(), mWebView);
		if (mUrl != null) {
			mWebView.loadUrl(mUrl);
		}
	}

	private String getWebViewKey() {
		return mUrl + Integer.toHexString(System.identityHashCode(this));
	}

	/**
	 * Steps back in the page history when there is one.
	 */
	@Override
	protected boolean back() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}

	@Override
	public void refreshData() {
		if (mWebView != null) {
			mWebView.reload();
		}
	}

	@Override
	public String[] getURLs() {
		return new String[]{"web", mUrl == null ? "" : mUrl};
	}

	@Override
	public void onDestroyView() {
		WebViewUtil.removeWebView(getWebViewKey());
		mWebView = null;
		super.onDestroyView();
	}
}
