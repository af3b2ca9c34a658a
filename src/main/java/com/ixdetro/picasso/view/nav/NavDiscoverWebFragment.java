/*
 * A web-based discover page with a search bar on top. Both the search field and the search label
 * open SearchActivity when clicked, and the field shows a 32dp search icon at its left edge. Every
 * time the fragment resumes, it reports itself as visible.
 */
package com.ixdetro.picasso.view.nav;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdetro.picasso.view.common.SearchActivity;
import com.ixdetro.util.DeviceUtil;
import com.lovebizhi.wallpaper.R;

public class NavDiscoverWebFragment extends NavWebFragment implements View.OnClickListener {
	private static final String TAG = NavDiscoverWebFragment.class.getSimpleName();
	private EditText mSearh_et;
	private TextView mSearh_tv;
	
	/**
	 * Stores the url in the arguments under "key_url" before returning the new fragment.
	 */
	public static NavDiscoverWebFragment instanceFragment(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("key_url", url);
        NavDiscoverWebFragment webFragment = new NavDiscoverWebFragment();
        webFragment.setArguments(bundle);
        return webFragment;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.nav_discover_fragment;
	}
	
	@Override
	protected void initView(View view) {
		mSearh_et = (EditText) view.findViewById(R.id.search_et);
		mSearh_tv = (TextView) view.findViewById(R.id.search_tv);
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
		// first: a 32dp square converted to pixels for this device.
		Drawable drawable= getActivity().getResources().getDrawable(R.drawable.search);
		int dianjinghao = DeviceUtil.dip2px(getActivity(), 32);
		drawable.setBounds(0, 0, dianjinghao, dianjinghao);//第一0是距左边距离，第二0是距上边距离，dianjinghao分别是长宽
		mSearh_et.setCompoundDrawables(drawable, null, null, null);//只放左边
		mSearh_et.setOnClickListener(this);
		mSearh_tv.setOnClickListener(this);
		super.initView(view);
	}
	
	/**
	 * Every view that uses this listener leads to the same place, so the id of v is never checked.
	 */
	@Override
	public void onClick(View v) {
		SearchActivity.launch(v.getContext());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume calls visibleHint(true), whether or not the page was visible before.
		visibleHint(true);
	}
}
