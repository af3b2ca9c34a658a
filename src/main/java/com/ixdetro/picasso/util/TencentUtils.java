/*
 * Holds one lazily created QQ SDK client for the process and restores a saved login session into
 * it from preferences. Creating and clearing the client are synchronized on the single instance,
 * so those steps do not race.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixdetro.util.PrefUtil;
import com.tencent.tauth.Tencent;

import java.io.File;

public class TencentUtils {
    private final String tag = TencentUtils.class.getSimpleName();

    public static final String QQ_TOKEN = "qq_token";
    public static final String QQ_EXPIRES = "qq_expires";
    public static final String QQ_OPENID = "qq_openid";

    /**
     * The holder class is initialized on the first getInstance call, which gives lazy, thread-safe
     * creation of the singleton.
     */
    private static final class SingletonHolder {
        private static final TencentUtils INSTANCE = new TencentUtils();
    }

    public static final TencentUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }


    private TencentUtils() {
    }

    private Tencent mTencent;

    public synchronized Tencent getTencent(Context ctx) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", ctx);
            String token = PrefUtil
                    .getString(ctx, QQ_TOKEN, null);
            String expires = PrefUtil.getString(ctx, QQ_EXPIRES,
                    null);
            String openId = PrefUtil.getString(ctx, QQ_OPENID,
                    null);
            // The saved session is applied only when token, expiry and open id are all non-empty;
            // otherwise the client starts logged out.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        }
        return mTencent;
    }

    public synchronized void clearQqToken(Context ctx) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", ctx);
        }
        // Clears the in-memory session only; the values saved under QQ_TOKEN, QQ_EXPIRES and
        // QQ_OPENID stay in preferences.
        mTencent.setAccessToken(null, "0");
        mTencent.setOpenId(null);
    }

    /**
     * 检查QQ登录状态，未登录时提示使用QQ登录
     */
    public void setAvatar(Context ctx, File avatar) {

        // Counts as logged in only when the session is valid and an open id is set; otherwise a
        // toast asks the user to log in with QQ.
        boolean authorized = (getTencent(ctx).isSessionValid() && getTencent(ctx).getQQToken().getOpenId() != null);
        if (!authorized) {
            Toast.makeText(ctx, "请使用QQ登陆", Toast.LENGTH_SHORT).show();
        }
    }
}
