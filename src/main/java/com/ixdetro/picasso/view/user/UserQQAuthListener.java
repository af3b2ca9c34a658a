package com.ixdetro.picasso.view.user;

import android.content.Context;

import com.ixdetro.http.AsyncHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.TencentUtils;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * The answer of QQ's sign-in: keeps the token and openid (TencentUtils), asks QQ for the user's
 * nickname, avatar and gender, and hands the social-login params to the AuthListener.
 */
public class UserQQAuthListener implements IUiListener {
	private static final String tag = "UserQQAuthListener";

	private static final String APP_ID = "YOUR_QQ_APP_ID";
	// 获取QQ用户信息
	private static final String GET_USER_INFO_URL = "https://graph.qq.com/user/get_user_info?access_token=%s&oauth_consumer_key=%s&openid=%s";

	public interface AuthListener {
		public void onFailed();

		public void onCancel();

		/** The params for the social login: auth, uid, nickname, avatar, gender, token, expires. */
		public void getUserInfoSuccessed(RequestParams params);

		public void getUserInfoFailed();
	}

	private final Context mContext;
	private final AuthListener mListener;

	public UserQQAuthListener(Context context, AuthListener listener) {
		mContext = context;
		mListener = listener;
	}

	/**
	 * The response is QQ's JSON: openid, access_token, expires_in (seconds).
	 */
	@Override
	public void onComplete(Object response) {
		try {
			JSONObject json = response instanceof JSONObject ? (JSONObject) response : new JSONObject(String.valueOf(response));
			String openId = json.getString("openid");
			String token = json.getString("access_token");
			String expires = json.optString("expires_in");
			PrefUtil.putString(mContext, TencentUtils.QQ_TOKEN, token);
			PrefUtil.putString(mContext, TencentUtils.QQ_EXPIRES, expires);
			PrefUtil.putString(mContext, TencentUtils.QQ_OPENID, openId);
			Tencent tencent = TencentUtils.getInstance().getTencent(mContext);
			tencent.setAccessToken(token, expires);
			tencent.setOpenId(openId);
			getUserInfo(openId, token, expires);
		} catch (Exception e) {
			LogUtil.e(tag, "onComplete", String.valueOf(e));
			if (mListener != null) {
				mListener.onFailed();
			}
		}
	}

	private void getUserInfo(final String openId, final String token, final String expires) {
		HttpClientSingleton.getInstance().get(mContext, String.format(GET_USER_INFO_URL, token, APP_ID, openId),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String body) {
						RequestParams params = null;
						try {
							JSONObject json = new JSONObject(body);
							// QQ answers ret 0 with the profile, or a negative ret with a msg.
							if (json.optInt("ret", -1) == 0) {
								String avatar = json.optString("figureurl_qq_2");
								if (avatar.length() == 0) {
									avatar = json.optString("figureurl_qq_1");
								}
								params = new RequestParams();
								params.put("auth", "qq");
								params.put("uid", openId);
								params.put("nickname", json.optString("nickname"));
								params.put("thumb", avatar);
								params.put("avatar", avatar);
								params.put("gender", json.optString("gender"));
								params.put("token", token);
								params.put("expires", expires);
							}
						} catch (Exception e) {
							LogUtil.e(tag, "getUserInfo", String.valueOf(e));
						}
						if (mListener == null) {
							return;
						}
						if (params != null) {
							mListener.getUserInfoSuccessed(params);
						} else {
							mListener.getUserInfoFailed();
						}
					}

					@Override
					public void onFailure(int statusCode, Throwable error) {
						if (mListener != null) {
							mListener.getUserInfoFailed();
						}
					}
				});
	}

	@Override
	public void onError(UiError error) {
		LogUtil.e(tag, "onError", String.valueOf(error));
		if (mListener != null) {
			mListener.onFailed();
		}
	}

	@Override
	public void onCancel() {
		if (mListener != null) {
			mListener.onCancel();
		}
	}
}
