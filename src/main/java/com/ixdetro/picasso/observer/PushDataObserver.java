/*
 * Reacts to changes of a user id or push id by picking a login, logout or normal action and
 * preparing a report for the push-token URL. The report holds the device id, uid, push token,
 * action and app version code, and is sent on a new thread. One eagerly created instance is
 * shared. init must supply a context before any report is prepared, and clean or destory drop it
 * again, so later changes are only logged.
 */
package com.ixdetro.picasso.observer;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;

import java.util.HashMap;
import java.util.Map;

public class PushDataObserver extends DataObserver {
	public static final String TAG = PushDataObserver.class.getSimpleName();
	/**
	 * Created when the class loads; destory clears its context but keeps the instance, so init can
	 * be called again later.
	 */
	private static PushDataObserver INSTANCE = new PushDataObserver();
	private Context mContext;

	private PushDataObserver() {

	}

	private static final String LOGIN_ACTION = "login";
	private static final String LOGOUT_ACTION = "logout";
	private static final String NORMAL_ACTION = "normal";

	public static PushDataObserver getInstance() {
		return INSTANCE;
	}

	public static final int TYPE_UID = 1;
	public static final int TYPE_PUSHID = 2;

	public void init(Context context) {
		this.mContext = context;
	}

	/**
	 * Example for TYPE_UID: old "" and new "42" gives login with the uid UserUtil now holds, and
	 * old "42" and new "" gives logout with "42". When both sides are empty or both are set, such
	 * as "7" to "8", normalAction runs. Types other than the two constants are only logged.
	 */
	@Override
	public void onChange(int type, String oldValue, String newValue) {
		if (type == TYPE_UID) {
			try {
				if (TextUtils.isEmpty(oldValue) && !TextUtils.isEmpty(newValue)) {
					notifyPushToken(LOGIN_ACTION, UserUtil.getInstance().getUid());
				} else if (!TextUtils.isEmpty(oldValue) && TextUtils.isEmpty(newValue)) {
					notifyPushToken(LOGOUT_ACTION, oldValue);
				} else {
					normalAction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		} else if (type == TYPE_PUSHID) {
			normalAction();
		}
		LogUtil.i(TAG, "onChange type=" + type + " oldId=" + oldValue + " newId=" + newValue);
	}

	/**
	 * Picks the action from the stored uid, normal when it is empty and login otherwise, and
	 * passes that uid on either way.
	 */
	private void normalAction() {
		if (TextUtils.isEmpty(UserUtil.getInstance().getUid())) {
			notifyPushToken(NORMAL_ACTION, UserUtil.getInstance().getUid());
		} else {
			notifyPushToken(LOGIN_ACTION, UserUtil.getInstance().getUid());
		}
	}

	private void notifyPushToken(String action, String uid) {
		if (mContext != null) {
			final Map<String, String> requestParams = new HashMap<String, String>();
			String did = "";
			String token = "";
			// A failing device-id lookup is swallowed and leaves did empty, so the other fields
			// are still used.
			try {
				did = DeviceUtil.getUniqueID(mContext);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
			// Without a token only a log line is written and no request is made.
			if (TextUtils.isEmpty(token)) {
				LogUtil.i(TAG, "notifyPushToken token = " + token);
				return;
			}
			requestParams.put("did", did);
			requestParams.put("uid", uid);
			requestParams.put("token", token);
			requestParams.put("action", action);
			requestParams.put("push_type", "umeng");
			requestParams.put("version", CtxUtil.getVersionCode(mContext) + "");
			LogUtil.i(TAG, "notifyPushToken did=" + requestParams.get("did") + " uid=" + requestParams.get("uid") + " token=" + requestParams.get("token") + " action=" + requestParams.get("action"));
			// The POST runs on its own thread so the network call never blocks the caller;
			// requestParams is final so the Runnable can capture it.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = NetUtil.requestPostData(mContext, UrlUtil.getPushNotifyTokenUrl(), requestParams);
					LogUtil.i(TAG, "notifyPushToken response=" + result);
				}
			}).start();
		}
	}

	public synchronized void checkPushIdChange(final Context context) {
	}

	public void clean() {
		mContext = null;
	}

	public static void destory() {
		if (INSTANCE != null) {
			INSTANCE.clean();
		}
	}

}
