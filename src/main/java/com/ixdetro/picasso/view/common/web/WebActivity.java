package com.ixdetro.picasso.view.common.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdetro.picasso.util.WebUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

/**
 * The in-app browser: a web page with a top bar (back, the page's title, a menu to open it in the
 * system browser or share it) and a bottom bar (back, forward, refresh, close), either of which can
 * be hidden. Its WebView runs WebClient: the #t commands of the links, and the native methods web
 * pages call under InnerWebPage.JS_INTERFACE_NAME.
 */
public class WebActivity extends GeneralActivity implements View.OnClickListener, WebClient.BackListener {

	private static final String TAG = WebActivity.class.getSimpleName();
	private static final String KEY_URL = "Url";
	private static final String KEY_HIDE_BOTTOM_BAR = "HideBottomBar";
	private static final String KEY_HIDE_TOP_BAR = "HideTopBar";
	private static final String KEY_HIDE_SHARE = "HideShare";
	private static final String KEY_EXIT_TO_HOME = "ExitToHome";

	private WebView mWebView;
	private WebClient mWebClient;
	private String mUrl;
	private TextView mTitleView;
	private boolean mHideShare;
	private boolean mExitToHome;
	private PopupWindow mMenuWindow;

	/** Opens url; the bottom bar shows unless the url asks it away (WebViewUtil.isHideBottomBar). */
	public static void launch(Context context, String url) {
		launch(context, url, WebViewUtil.isHideBottomBar(url));
	}

	public static void launch(Context context, String url, boolean hideBottomBar) {
		launch(context, url, hideBottomBar, false);
	}

	public static void launch(Context context, String url, boolean hideBottomBar, boolean hideTopBar) {
		context.startActivity(makeIntent(context, url, hideBottomBar, hideTopBar, false, false));
	}

	/** Opens url with the top bar but without its share menu. */
	public static void launchShowTopHideShare(Context context, String url) {
		context.startActivity(makeIntent(context, url, WebViewUtil.isHideBottomBar(url), false, true, false));
	}

	/**
	 * Opens url in place of the caller (the splash screen, which finishes): leaving the page opens
	 * the home screen.
	 */
	public static void lanchExitToHome(Context context, String url) {
		context.startActivity(makeIntent(context, url, WebViewUtil.isHideBottomBar(url), false, false, true));
	}

	/** The intent that opens url here, as launch(context, url) does; for shortcuts. */
	public static Intent getLaunchIntent(Context context, String url) {
		return makeIntent(context, url, WebViewUtil.isHideBottomBar(url), false, false, false);
	}

	private static Intent makeIntent(Context context, String url, boolean hideBottomBar, boolean hideTopBar,
			boolean hideShare, boolean exitToHome) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra(KEY_URL, url);
		intent.putExtra(KEY_HIDE_BOTTOM_BAR, hideBottomBar);
		intent.putExtra(KEY_HIDE_TOP_BAR, hideTopBar);
		intent.putExtra(KEY_HIDE_SHARE, hideShare);
		intent.putExtra(KEY_EXIT_TO_HOME, exitToHome);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUrl = getIntent().getStringExtra(KEY_URL);
		if (TextUtils.isEmpty(mUrl)) {
			finish();
			return;
		}
		// A picasso:// link (a banner's content) opens the screen of its content instead.
		if (mUrl.startsWith("picasso://")) {
			try {
				WebUtil.interceptWebResponse(this, mUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
			return;
		}
		mHideShare = getIntent().getBooleanExtra(KEY_HIDE_SHARE, false);
		mExitToHome = getIntent().getBooleanExtra(KEY_EXIT_TO_HOME, false);
		setContentView(R.layout.web_activity);

		findViewById(R.id.web_top_bar).setVisibility(
				getIntent().getBooleanExtra(KEY_HIDE_TOP_BAR, false) ? View.GONE : View.VISIBLE);
		findViewById(R.id.web_bottom_bar).setVisibility(
				getIntent().getBooleanExtra(KEY_HIDE_BOTTOM_BAR, false) ? View.GONE : View.VISIBLE);
		mTitleView = (TextView) findViewById(R.id.title);
		findViewById(R.id.back_layout).setOnClickListener(this);
		findViewById(R.id.web_menu).setOnClickListener(this);
		findViewById(R.id.web_back).setOnClickListener(this);
		findViewById(R.id.web_forward).setOnClickListener(this);
		findViewById(R.id.web_refresh).setOnClickListener(this);
		findViewById(R.id.web_close).setOnClickListener(this);

		mWebView = new WebView(this);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		mWebClient = new WebClient(this, new WebClientHandler(this), mWebView);
		mWebClient.setBackListener(this);
		mWebView.setWebViewClient(mWebClient);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (mTitleView != null && title != null) {
					mTitleView.setText(title);
				}
			}
		});
		// The bridge only from API 17 on, as in InnerWebPage.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.addJavascriptInterface(mWebClient, InnerWebPage.JS_INTERFACE_NAME);
		}
		((FrameLayout) findViewById(R.id.web_container)).addView(mWebView,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		WebViewUtil.addWebView(getWebViewKey(), mWebView);
		mWebView.loadUrl(mUrl);
	}

	private String getWebViewKey() {
		return mUrl + Integer.toHexString(System.identityHashCode(this));
	}

	public WebView getWebView() {
		return mWebView;
	}

	public WebClient getWebClient() {
		return mWebClient;
	}

	/** Loads the page shown again. */
	public void reload() {
		if (mWebView != null) {
			mWebView.reload();
		}
	}

	private void showMenu(View anchor) {
		View menu = WebViewUtil.createPopMenuView(this, mWebView.getUrl() != null ? mWebView.getUrl() : mUrl,
				mTitleView.getText().toString(), new WebViewUtil.OnPopClickListener() {
					@Override
					public void onClick(View v) {
						if (mMenuWindow != null) {
							mMenuWindow.dismiss();
						}
					}
				});
		if (menu == null) {
			return;
		}
		if (mHideShare) {
			View share = menu.findViewById(R.id.web_menu_item2);
			if (share != null) {
				share.setVisibility(View.GONE);
			}
		}
		mMenuWindow = new PopupWindow(menu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		mMenuWindow.showAtLocation(anchor, Gravity.TOP, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
		case R.id.web_back:
			onBack();
			break;
		case R.id.web_forward:
			if (mWebView.canGoForward()) {
				mWebView.goForward();
			}
			break;
		case R.id.web_refresh:
			reload();
			break;
		case R.id.web_close:
			finish();
			break;
		case R.id.web_menu:
			showMenu(v);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// ---------------------------------------------------------------- WebClient.BackListener

	/** One step back in the page's history, or out of the screen at its first page. */
	@Override
	public void onBack() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void addBackHistory(WebView view, String url) {
		LogUtil.i(TAG, "addBackHistory " + url);
	}

	@Override
	public void onPageFinish() {
		if (mTitleView != null && mWebView != null && !TextUtils.isEmpty(mWebView.getTitle())) {
			mTitleView.setText(mWebView.getTitle());
		}
	}

	@Override
	public void finish() {
		if (mExitToHome) {
			mExitToHome = false;
			Intent intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		if (mMenuWindow != null && mMenuWindow.isShowing()) {
			mMenuWindow.dismiss();
		}
		if (mWebView != null) {
			WebViewUtil.removeWebView(getWebViewKey());
			mWebView = null;
		}
		super.onDestroy();
	}

	@Override
	public String[] getURLs() {
		return new String[]{TAG, mUrl == null ? "" : mUrl};
	}
}
