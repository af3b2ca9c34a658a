package com.ixdetro.picasso.view.nav;

import android.os.Bundle;

/**
 * Bottom-bar page with the live show web page.
 */
public class NavLiveShowWebFragment extends NavWebFragment {

	public static NavLiveShowWebFragment instanceFragment(String url) {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_URL, url);
		NavLiveShowWebFragment webFragment = new NavLiveShowWebFragment();
		webFragment.setArguments(bundle);
		return webFragment;
	}

	@Override
	public String[] getURLs() {
		return new String[]{"liveshow"};
	}
}
