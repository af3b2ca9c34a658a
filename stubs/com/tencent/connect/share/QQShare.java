package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * Stand-in for the QQ SDK's share to a QQ friend. No QQ client is installed here: each share
 * answers through the listener's onError.
 */
public class QQShare {
	private final QQToken mToken;

	public QQShare(Context context, QQToken token) {
		mToken = token;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Tencent.reportNotInstalled(listener);
	}
}
