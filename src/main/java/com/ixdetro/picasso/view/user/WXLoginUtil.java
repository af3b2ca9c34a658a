/*
 * Runs a WeChat login in two stages that a caller drives in order. loginWX checks that the WeChat
 * app is installed, puts the caller's authorization listener in a static field of WXEntryActivity
 * and sends an auth request through the shared IWXAPI, which is created on first use.
 * getAccessToken then trades an authorization code for an access token and openid over HTTP, and
 * on success chains straight into a second request for the user's profile. The two responses are
 * merged into RequestParams for one WXGetUserInfoListener, which receives either onSuccess with
 * those params or onFailure with one of its four error codes.
 */
package com.ixdetro.picasso.view.user;

import android.content.Context;
import android.widget.Toast;

import com.ixdetro.http.AsyncHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.lovebizhi.wallpaper.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXLoginUtil {

	private static final String APP_ID = "YOUR_WX_APP_ID";
	private static final String APP_SECRET = "YOUR_WX_APP_SECRET";
	private static final String WX_AUTH_SCOPE = "snsapi_userinfo";
	private static final String WX_AUTH_STATE = "telrara_login";

	// 获取accessToken、openid
	private static final String ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";

	// 获取微信用户信息
	private static final String GET_USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN";

	/**
	 * Shared API handle, null until the first getWXAPI call and reused after that.
	 */
	private static IWXAPI WXAPI = null;

	/**
	 * Every use in this class goes through here, so registerApp runs once, before any sendReq.
	 */
	public static IWXAPI getWXAPI(Context context) {
		if (WXAPI == null) {
			WXAPI = WXAPIFactory.createWXAPI(context, APP_ID);
			WXAPI.registerApp(APP_ID);
		}
		return WXAPI;
	}

	public static void loginWX(Context context, WXLoginAuthorizationListener loginControlListener) {
		boolean isInstalled = getWXAPI(context).isWXAppInstalled();
		if (isInstalled) {
			// 发送登录请求，处理结果将回调
			SendAuth.Req req = new SendAuth.Req();
			req.scope = WX_AUTH_SCOPE;
			req.state = WX_AUTH_STATE;
			// A static slot holds one listener, so a second loginWX before the first answer
			// arrives replaces the earlier caller's listener.
			WXEntryActivity.loginControlListener = loginControlListener;// 注册回调
			getWXAPI(context).sendReq(req);
		} else {
			// With WeChat absent no request is sent and the listener is never called.
			Toast.makeText(context, "本地无微信！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Outcome callbacks for the auth request, each given the SendAuth response.
	 */
	public interface WXLoginAuthorizationListener {
		public void success(SendAuth.Resp resp);

		public void denied(SendAuth.Resp resp);

		public void cancel(SendAuth.Resp resp);
	}

	public interface WXGetUserInfoListener {
		/** 获取AccessToken出错 */
		public final static int GET_ACCESSTOKEN_ERROR = 0x01;
		/** 解析AccessToken出错 */
		public final static int PARSE_ACCESSTOKEN_ERROR = 0x02;
		/** 获取微信用户数据出错 */
		public final static int GET_USERINFO_ERROR = 0x03;
		/** 解析微信用户数据出错 */
		public final static int PARSE_USERINFO_ERROR = 0x04;

		public void onSuccess(RequestParams params);

		public void onFailure(int code);
	}

	/**
	 * token fills the code= parameter next to APP_ID and APP_SECRET. A failed request reports
	 * GET_ACCESSTOKEN_ERROR, and a body that cannot be parsed reports PARSE_ACCESSTOKEN_ERROR.
	 */
	public static void getAccessToken(final Context context, String token, final WXGetUserInfoListener wxGetUserInfoListener) {
		HttpClientSingleton.getInstance().get(context, String.format(ACCESS_TOKEN_URL, APP_ID, APP_SECRET, token), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String body) {
				// A true result only means the second request was started; the listener's
				// onSuccess or onFailure comes later from getWxUserInfo.
				boolean isSuccess = parseAccessToken(context, body, wxGetUserInfoListener);
				if (!isSuccess && wxGetUserInfoListener != null) {
					wxGetUserInfoListener.onFailure(WXGetUserInfoListener.PARSE_ACCESSTOKEN_ERROR);
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				super.onFailure(statusCode, error);
				if (wxGetUserInfoListener != null) {
					wxGetUserInfoListener.onFailure(WXGetUserInfoListener.GET_ACCESSTOKEN_ERROR);
				}
			}
		});
	}

	/**
	 * getString throws when access_token or openid is missing, so a body without them (an error
	 * reply, for example) lands in the catch and returns false. expires_in falls back to 0 through
	 * optInt.
	 */
	private static boolean parseAccessToken(Context context, String string, WXGetUserInfoListener wxGetUserInfoListener) {
		try {
			JSONObject jsonObject = new JSONObject(string);
			String access_token = jsonObject.getString("access_token");
			int expires_in = jsonObject.optInt("expires_in");
			String openid = jsonObject.getString("openid");
			String refresh_token = jsonObject.optString("refresh_token");
			String scope = jsonObject.optString("scope");
			getWxUserInfo(context, access_token, openid, expires_in, wxGetUserInfoListener);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * access_token and expires_in are passed through only so they can be stored in the params with
	 * the profile fields.
	 */
	private static void getWxUserInfo(final Context context, final String access_token, final String openid, final int expires_in, final WXGetUserInfoListener wxGetUserInfoListener) {
		HttpClientSingleton.getInstance().get(context, String.format(GET_USER_INFO_URL, access_token, openid), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String body) {
				super.onSuccess(statusCode, body);
				RequestParams params = parseWxUserInfo(context, body, access_token, expires_in);
				if (params == null) {
					if (wxGetUserInfoListener != null) {
						wxGetUserInfoListener.onFailure(WXGetUserInfoListener.PARSE_USERINFO_ERROR);
					}
				} else {
					if (wxGetUserInfoListener != null) {
						wxGetUserInfoListener.onSuccess(params);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				super.onFailure(statusCode, error);
				if (wxGetUserInfoListener != null) {
					wxGetUserInfoListener.onFailure(WXGetUserInfoListener.GET_USERINFO_ERROR);
				}
			}
		});
	}

	/**
	 * Only openid is required; a missing nickname, sex or headimgurl becomes an empty string. The
	 * image URL is stored as both thumb and avatar, and expires_in is stored as text, e.g. 7200
	 * becomes "7200". Null means the body could not be parsed.
	 */
	private static RequestParams parseWxUserInfo(Context context, String jsonString, String access_token, int expires_in) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String openid = jsonObject.getString("openid");
			String nickname = jsonObject.optString("nickname");
			String sex = jsonObject.optString("sex");
			String headImgUrl = jsonObject.optString("headimgurl");
			RequestParams params = new RequestParams();
			params.put("auth", "weixin");
			params.put("uid", openid);
			params.put("nickname", nickname);
			params.put("thumb", headImgUrl);
			params.put("avatar", headImgUrl);
			params.put("gender", sex);
			params.put("token", access_token);
			params.put("expires", expires_in + "");
			return params;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
