package com.ixdetro.picasso.model.manager;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.http.AsyncHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.util.LogUtil;

/**
 * Tells the server what a logged-in user did that counts for the user's account (a tap on an ad).
 * Nothing is sent for a user who is not logged in.
 */
public class UserActionManager {

	private static final String TAG = UserActionManager.class.getSimpleName();

	/** Reports that the user tapped an ad. */
	public static void sendClickAdAction(Context context) {
		if (context == null || !UserUtil.isLogin()) {
			return;
		}
		String uid = UserUtil.getInstance().getUid();
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		HttpClientSingleton.getInstance().post(context.getApplicationContext(),
				UrlUtil.getClickAdActionURL(uid), params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						LogUtil.i(TAG, "sendClickAdAction " + content);
					}

					@Override
					public void onFailure(int statusCode, Throwable error) {
						LogUtil.i(TAG, "sendClickAdAction failed " + statusCode);
					}
				});
	}
}
