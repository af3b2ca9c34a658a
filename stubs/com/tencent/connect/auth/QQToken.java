package com.tencent.connect.auth;

/**
 * Stand-in for the QQ SDK's session token: app id, access token, its expiry time and the openid.
 */
public class QQToken {
	private final String mAppId;
	private String mAccessToken;
	/** Expiry in milliseconds since the epoch; 0 means no valid session. */
	private long mExpireTime;
	private String mOpenId;

	public QQToken(String appId) {
		mAppId = appId;
	}

	/** expiresIn is the number of seconds from now the token stays valid, as text. */
	public void setAccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		long seconds = 0;
		try {
			seconds = expiresIn == null ? 0 : Long.parseLong(expiresIn.trim());
		} catch (NumberFormatException e) {
			seconds = 0;
		}
		mExpireTime = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : 0;
	}

	public String getOpenId() {
		return mOpenId;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && mExpireTime != 0 && System.currentTimeMillis() < mExpireTime;
	}
}
