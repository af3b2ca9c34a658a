package com.ixdetro.picasso.view.cp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.nav.NavCPFragment;

/**
 * The composer page (the uploads, with the upload button) as a screen of its own, opened from the
 * "more" cell of the home page's upload unit. Back steps back in the page first.
 */
public class CpActivity extends GeneralActivity {

	private static final String TAG = CpActivity.class.getSimpleName();

	public static void launch(Context context) {
		Intent intent = new Intent(context, CpActivity.class);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			// Tagged with its class name, where NavCPFragment.getInstance finds it.
			addFirstFragment(NavCPFragment.instanceFragment(UrlUtil.getUserUploadPageUrl()));
		}
	}

	/** The page's own back key would quit the app (it is a main-screen page), so it is not used. */
	@Override
	public void onBackPressed() {
		NavCPFragment fragment = NavCPFragment.getInstance(this);
		WebView webView = fragment == null ? null : findWebView(fragment.getView());
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return;
		}
		finish();
	}

	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				WebView found = findWebView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Override
	public String[] getURLs() {
		return new String[]{"composer", TAG};
	}
}
