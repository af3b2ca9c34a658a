/*
 * Holds the signed-in user and session in one lazily created instance and offers static helpers
 * built on it. Login state is simply whether a user bean is set. setUser compares the new id with
 * the last one seen and reports each change to PushDataObserver. checkIsLogin and showLoginDialog
 * gate features behind login with a dialog that opens UserLoginActivity. refreshMyselfData fetches
 * the profile over HTTP, copies its fields into the current bean and saves the VIP state through
 * VipManager.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.MedalBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.manager.VipManager;
import com.ixdetro.picasso.observer.PushDataObserver;
import com.ixdetro.picasso.view.user.UserLoginActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserUtil {
    /**
     * Session token set through the static setSession.
     */
    private String session;
    /**
     * Current user; null means logged out, and isLogin relies on that.
     */
    private UserBean userBean;
    private final static String tag = "UserUtil";

    // ////////////////////////单例////////////////////////////////////////
    private static class SingletonHolder {
        /**
         * The holder class is loaded only on the first getInstance call, so the JVM's class
         * initialisation creates the instance lazily and exactly once, even across threads.
         */
        private static final UserUtil INSTANCE = new UserUtil();
    }

    public static final UserUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // ///////////获取singlton对象中session///////////////
    public static void setSession(String session) {
        getInstance().setSessionPrivate(session);
    }

    public static String getSession() {
        return getInstance().getSessionPrivate();
    }

    // /////////////私有的///////////////
    private UserUtil() {
    }

    private void setSessionPrivate(String session) {
        this.session = session;
    }

    private String getSessionPrivate() {
        // An unset session reads as the empty string, so getSession never returns null.
        if (session == null)
            return "";
        return session;
    }

    public UserBean getUser() {
        return userBean;
    }

    /**
     * Replaces the user (null logs out), then reports to PushDataObserver if the effective uid
     * changed.
     */
    public void setUser(UserBean userBean) {
        this.userBean = userBean;
        checkUserIdChange();
    }

    public String getUid() {
        // Returns "" when logged out; refreshMyselfData treats that empty id as having no user.
        return userBean == null ? "" : userBean.id;
    }

    /**
     * Last uid reported to PushDataObserver. It starts empty, so the first non-empty id triggers a
     * report.
     */
    private String mLastUid = "";

    /**
     * Reports transitions only. With last "" and a new user "42" it reports ""→"42", and setting
     * the same user again reports nothing. Setting null after "42" reports "42"→"". A user bean
     * with an empty id is ignored and leaves mLastUid unchanged.
     */
    private void checkUserIdChange() {
        if (userBean != null) {
            if (!TextUtils.isEmpty(userBean.id) && !userBean.id.equals(mLastUid)) {
                // update must run before mLastUid is overwritten, because it reads mLastUid as the
                // old id.
                update(userBean.id);
                mLastUid = userBean.id;
            }
        } else {
            if (!TextUtils.isEmpty(mLastUid)) {
                update("");
                mLastUid = "";
            }
        }
    }

    private void update(String newId) {
        PushDataObserver.getInstance().onChange(PushDataObserver.TYPE_UID, mLastUid, newId);
    }

    public static boolean checkIsLogin(Context context, int resId) {
        // Passes -1 so the login screen opens without a request code.
        return checkIsLogin(context, resId, -1);
    }

    public static boolean checkIsLogin(Context context, int resId, int requestCode) {
        return checkIsLogin(context, context.getResources().getString(resId), requestCode);
    }

    public static boolean checkIsLogin(final Context context, String hintMessage, final int requestCode) {
        // Returns true at once when logged in. Otherwise it shows the login dialog and returns
        // false, so the caller stops the gated action.
        if (isLogin()) {
            return true;
        }
        showLoginDialog(context, hintMessage, requestCode);
        return false;
    }

    public static void showLoginDialog(final Context context, int resId, int requestCode) {
        showLoginDialog(context, context.getResources().getString(resId), requestCode);
    }

    public static void showLoginDialog(final Context context, String hintMessage, final int requestCode) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
        builder.setTitle(R.string.notice);
        builder.setMessage(hintMessage);
        // The positive slot carries cancel and the negative slot carries login; the negative one
        // is marked as the selected button.
        builder.setPositiveButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 不登录
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButtonSelected(true);
        builder.setNegativeButton(R.string.user_login,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AnalysisUtil.event("need_login", "UserUtil");
                        // Only a positive request code launches the login screen with that code; 0
                        // or -1 opens the plain login screen.
                        if (requestCode > 0) {
                            UserLoginActivity.launch(context, requestCode);
                        } else {
                            UserLoginActivity.launch(context);
                        }
                        ToastUtil.showToast(context, R.string.login_please_login);
                    }
                });
        builder.setCancelWithTouchOutside(true);
        builder.show();
    }

    public static boolean isLogin() {
        // Logged in means a user bean is present; the session value is not consulted.
        return getInstance().getUser() != null;
    }

    public static void putLoginUid(Context context, String uid) {
        // Stores the uid under KEY_LOGIN_UID in preferences, apart from the in-memory user.
        PrefUtil.putString(context, KEY_LOGIN_UID, uid);
    }

    public static String getLoginUid(Context context, String defaultUid) {
        return PrefUtil.getString(context, KEY_LOGIN_UID, defaultUid);
    }

    /**
     * Callback for refreshMyselfData. On success it receives the existing user bean after its
     * fields are updated, not the parsed response.
     */
    public interface OnRefreshUserListener {
        public void onRefreshSuccess(UserBean userBean);

        public void onRefreshFail();
    }

    /**
     * 在获取到新的勋章后调用这个方法，若当前勋章中无此勋章，则添加
     *
     * @param medalBeans
     */
    public static void addMedal(List<MedalBean> medalBeans) {
        // Does nothing when logged out. Each medal goes through the single-item version, so a
        // second medal with the same name in the list is skipped too.
        if (isLogin()) {
            for (MedalBean medalBean : medalBeans) {
                addMedal(medalBean);
            }
        }
    }

    /**
     * Matches by name only, so a medal whose name equals an existing one is dropped. Null entries,
     * or entries with empty names, in the user's list never match.
     */
    public static void addMedal(MedalBean medalBean) {
        if (medalBean == null) {
            return;
        }
        if (isLogin()) {
            for (MedalBean m : getInstance().getUser().medalBeans) {
                if (m != null && !TextUtils.isEmpty(m.name)
                        && m.name.equals(medalBean.name)) {
                    //已有
                    return;
                }
            }
            // Appends to the user's own list, so the in-memory user gains the medal without a
            // server refresh.
            getInstance().getUser().medalBeans.add(medalBean);
        }
    }

    public static void refreshMyselfData(final Context context, final OnRefreshUserListener listener) {
        // Not forced, so the overload's skip rule applies.
        refreshMyselfData(context, listener, false);
    }

    public static void refreshMyselfData(final Context contextFinal, final OnRefreshUserListener listener, boolean isforceRequest) {
        LogUtil.i(tag, "refreshMyselfData");
        // Skipped entirely when there is no listener, the build is not VIP and the call is not
        // forced.
        if (listener == null && !Const.PARAMS.IS_VIP && !isforceRequest) {
            return;
        }
        final String id = getInstance().getUid();
        LogUtil.i(tag, "refreshMyselfData uid = " + id);
        // With no uid, VIP state is saved as off with an empty end time and no request is made.
        if (TextUtils.isEmpty(id)) {
            VipManager.saveVipInfo(contextFinal, false, "");
            return;
        }

        synchronized (id) {
            String requestURL = UrlUtil.getUserProfileVip(id);
            // Adds the device's unique id as the device_id query parameter.
            requestURL += "?device_id=" + DeviceUtil.getUniqueID(contextFinal);
            LogUtil.i(tag, "requestURL = " + requestURL);
            HttpClientSingleton.getInstance().get(contextFinal, requestURL, new JsonHttpResponseHandler<UserBean>() {
                @Override
                protected UserBean parseResponse(String response) throws Throwable {
                    // Parsing is delegated to UserBean.readString; the parsed bean arrives as
                    // response in onSuccess.
                    return UserBean.readString(response);
                }

                public void onSuccess(int statusCode, Header[] headers, String rawData, UserBean response) {
                    try {
                        // Any non-empty "msg" field in the raw body is shown as a toast. A body
                        // that is not a JSON object only prints the stack trace.
                        JSONObject jsonObject = new JSONObject(rawData);
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            ToastUtil.showToast(contextFinal, jsonObject.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Fields are copied onto the existing user bean instead of replacing it, so
                    // holders of that bean see the new values and setUser's uid-change report is
                    // not triggered.
                    UserBean bean = getInstance().getUser();
                    // If no user is set by now, or parsing gave null, nothing is updated and the
                    // listener is not called.
                    if (bean != null && response != null) {
                        bean.score = response.score;
                        bean.visit = response.visit;
                        bean.rank = response.rank;
                        bean.level = response.level;
                        bean.follow = response.follow;
                        bean.follower = response.follower;
                        bean.name = response.name;
                        bean.desc = response.desc;

                        bean.isVip = response.isVip;
                        bean.vipEndTime = response.vipEndTime;

                        // Medal and title lists are replaced whole, dropping medals added locally
                        // by addMedal.
                        bean.medalBeans = response.medalBeans;
                        bean.titleBeans = response.titleBeans;
                        setVipInfo(contextFinal, bean);

                        if (listener != null) {
                            listener.onRefreshSuccess(bean);
                        }
                    }
                }

                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawData, UserBean errorResponse) {
                    // The listener is told first; then any error message is toasted and
                    // VipManager.setVipInfoLocal is called.
                    if (listener != null) {
                        listener.onRefreshFail();
                    }

                    if (!TextUtils.isEmpty(throwable.getMessage())) {
                        ToastUtil.showToast(contextFinal, throwable.getMessage());
                    }
                    VipManager.setVipInfoLocal(contextFinal);
                }
            });
        }
    }

    public static void setVipInfo(Context context, UserBean userBean) {
        // Saves the given bean's VIP flag and end time through VipManager.
        VipManager.saveVipInfo(context, userBean.isVip, userBean.vipEndTime);
    }
    public static void setVipInfo(Context context) {
        // Uses the current user, so a user must be logged in because getUser() is dereferenced.
        VipManager.saveVipInfo(context, UserUtil.getInstance().getUser().isVip, UserUtil.getInstance().getUser().vipEndTime);
    }
    /**
     * Preference key shared by putLoginUid and getLoginUid.
     */
    private static final String KEY_LOGIN_UID = "key_login_uid";

}
