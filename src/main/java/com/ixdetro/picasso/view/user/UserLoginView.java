package com.ixdetro.picasso.view.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.TencentUtils;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.util.LoginUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * The ways to log in: QQ, WeChat, or email (LoginActivity). LoginUtil stores the user and sends
 * the local broadcast UPDATE_USER; this view then tells its OnLoginSuccessListener.
 */
public class UserLoginView extends LinearLayout implements View.OnClickListener {

	/** The request code LoginActivity is started with from an Activity. */
	public static final int REQUEST_CODE_LOGIN = 1007;
	/** The result LoginUtil gives the login screens on success. */
	public static final int RESULT_CODE_LOGIN = 1006;

	public interface OnLoginSuccessListener {
		public void onSuccess();
	}

	private OnLoginSuccessListener mListener;

	private final BroadcastReceiver mUserReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mListener != null) {
				mListener.onSuccess();
			}
		}
	};

	public UserLoginView(Context context) {
		super(context);
		init(context);
	}

	public UserLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.user_login_view, this, true);
		findViewById(R.id.user_login_qq).setOnClickListener(this);
		findViewById(R.id.user_login_weixin).setOnClickListener(this);
		findViewById(R.id.user_login_account).setOnClickListener(this);
	}

	public void setOnLoginSuccessListener(OnLoginSuccessListener listener) {
		mListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(mUserReceiver,
				new IntentFilter("UPDATE_USER"));
	}

	@Override
	protected void onDetachedFromWindow() {
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mUserReceiver);
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View v) {
		Context context = getContext();
		switch (v.getId()) {
		case R.id.user_login_qq:
			AnalysisUtil.event("login_click", "login_qq");
			if (context instanceof Activity) {
				TencentUtils.getInstance().getTencent(context).login((Activity) context, "all",
						LoginUtil.getUserQQAuthListener(context));
			}
			break;
		case R.id.user_login_weixin:
			AnalysisUtil.event("login_click", "login_weixin");
			loginWeixin(context);
			break;
		case R.id.user_login_account:
			AnalysisUtil.event("login_click", "login_ixdetro");
			LoginActivity.launch(context, REQUEST_CODE_LOGIN);
			break;
		}
	}

	/**
	 * WeChat answers through WXEntryActivity with a code; the code buys a token, the token the
	 * user's profile, which goes to the social login.
	 */
	private void loginWeixin(final Context context) {
		WXLoginUtil.loginWX(context, new WXLoginUtil.WXLoginAuthorizationListener() {
			@Override
			public void success(SendAuth.Resp resp) {
				WXLoginUtil.getAccessToken(context, resp.code, new WXLoginUtil.WXGetUserInfoListener() {
					@Override
					public void onSuccess(RequestParams params) {
						LoginUtil.login(context, UrlUtil.getUserSocialLogin(), params, LoginUtil.LoginType.Weixin);
					}

					@Override
					public void onFailure(int code) {
						ToastUtil.showToast(context, R.string.user_login_get_userinfo_error);
					}
				});
			}

			@Override
			public void denied(SendAuth.Resp resp) {
				ToastUtil.showToast(context, R.string.user_login_failed);
			}

			@Override
			public void cancel(SendAuth.Resp resp) {
				ToastUtil.showToast(context, R.string.cancel);
			}
		});
	}
}
