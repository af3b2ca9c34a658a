package com.ixdetro.picasso.view.nav;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.LocalSetActivity;
import com.ixdetro.picasso.view.OtherLocalSetActivity;
import com.ixdetro.picasso.view.common.LocalActivity;
import com.ixdetro.picasso.view.user.UserHomeActivity;
import com.ixdetro.picasso.view.user.UserLoginActivity;
import com.lovebizhi.wallpaper.R;

/**
 * The "mine" page of the bottom bar: the account (login, or the user's home once logged in) and
 * the local wallpapers, live wallpapers and ringtones, the settings and the other settings.
 */
public class NavUserFragment2 extends NavBaseFragment implements View.OnClickListener {

	private TextView mAccountView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.nav_user_fragment2, container, false);
		mAccountView = (TextView) view.findViewById(R.id.nav_user_account);
		mAccountView.setOnClickListener(this);
		view.findViewById(R.id.nav_user_local_wp).setOnClickListener(this);
		view.findViewById(R.id.nav_user_local_lw).setOnClickListener(this);
		view.findViewById(R.id.nav_user_local_rt).setOnClickListener(this);
		view.findViewById(R.id.nav_user_settings).setOnClickListener(this);
		view.findViewById(R.id.nav_user_other_settings).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshData();
	}

	@Override
	public void visibleHint(boolean isVisibleToUser) {
		super.visibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			refreshData();
		}
	}

	/**
	 * Shows the user's name when logged in, the login entry otherwise.
	 */
	@Override
	public void refreshData() {
		if (mAccountView == null) {
			return;
		}
		UserBean user = UserUtil.getInstance().getUser();
		if (user != null) {
			mAccountView.setText(user.name);
		} else {
			mAccountView.setText(R.string.user_login);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_user_account:
			if (UserUtil.isLogin()) {
				UserHomeActivity.launch(getActivity());
			} else {
				UserLoginActivity.launch(getActivity());
			}
			break;
		case R.id.nav_user_local_wp:
			LocalActivity.launch(getActivity(), WpBean.getMetaInfo().type);
			break;
		case R.id.nav_user_local_lw:
			LocalActivity.launch(getActivity(), LwBean.getMetaInfo().type);
			break;
		case R.id.nav_user_local_rt:
			LocalActivity.launch(getActivity(), RtBean.getMetaInfo().type);
			break;
		case R.id.nav_user_settings:
			LocalSetActivity.launch(getActivity());
			break;
		case R.id.nav_user_other_settings:
			OtherLocalSetActivity.launch(getActivity());
			break;
		}
	}
}
