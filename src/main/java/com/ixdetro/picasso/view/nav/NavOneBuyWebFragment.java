package com.ixdetro.picasso.view.nav;

import android.os.Bundle;

/**
 * Bottom-bar page with the one-buy web shop.
 */
public class NavOneBuyWebFragment extends NavWebFragment {

	public static NavOneBuyWebFragment instanceFragment(String url) {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_URL, url);
		NavOneBuyWebFragment webFragment = new NavOneBuyWebFragment();
		webFragment.setArguments(bundle);
		return webFragment;
	}

	@Override
	public String[] getURLs() {
		return new String[]{"onebuy"};
	}
}
