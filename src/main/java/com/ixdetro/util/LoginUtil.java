/*
 * Runs the login flow for the account types listed in LoginType. A QQ auth listener, or any other
 * caller, hands request params to login. login shows a loading dialog, adds device fields and
 * posts the params. On success, setGlobalUser stores the session and user, then analytics, a
 * toast, a saved uid and an "UPDATE_USER" local broadcast follow. The login screen is closed with
 * a result code. On failure, an error toast is shown and the dialog is closed.
 */
package com.ixdetro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.error.HttpCodeException;
import com.ixdetro.picasso.model.bean.HttpCodeBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.task.common.UpdateUserTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.user.LoginActivity;
import com.ixdetro.picasso.view.user.UserLoginActivity;
import com.ixdetro.picasso.view.user.UserLoginView;
import com.ixdetro.picasso.view.user.UserQQAuthListener;
import com.lovebizhi.wallpaper.R;

import org.apache.http.Header;

public class LoginUtil {

    public enum LoginType {
        Ixdetro,
        QQ,
        Weibo,
        Weixin
    }

    /**
     * The context is cast to Activity on success, so callers must pass an Activity; any other
     * Context throws ClassCastException there.
     */
    public static UserQQAuthListener getUserQQAuthListener(final Context context) {
        UserQQAuthListener mQQAuthListener = new UserQQAuthListener(context, new UserQQAuthListener.AuthListener() {

            @Override
            public void onFailed() {
                ToastUtil.showToast(context, R.string.user_login_failed);
            }

            @Override
            public void onCancel() {
                ToastUtil.showToast(context, R.string.cancel);
            }

            @Override
            public void getUserInfoSuccessed(RequestParams params) {
                // If the screen is already finishing, the login request is skipped so that no
                // dialog is shown on a dying window.
                if (((Activity) context).isFinishing()) {
                    ToastUtil.showToast(context, R.string.login_failed_try_again);
                    return;
                }
                login(context, UrlUtil.getUserSocialLogin(), params, LoginType.QQ);
            }

            @Override
            public void getUserInfoFailed() {
                ToastUtil.showToast(context, R.string.user_login_get_userinfo_error);
            }
        });
        return mQQAuthListener;
    }

    /**
     * The url and params are reused by setGlobalUser to run UpdateUserTask, so the same request
     * data drives both login and the user update.
     */
    public static void login(final Context loginContext, final String url, final RequestParams params, final LoginType type) {
        if (loginContext == null)
            return;
        try {
            final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(loginContext);
            builder.setIsLoadingDialog(true);
            builder.setMessage(R.string.user_login_ing);
            builder.setCancelable(true);
            builder.setCancelWithTouchOutside(false);
            final CustomAlertDialog mLoginDialog = builder.show();
            // With null params the post is still sent, only without the device_id and app fields.
            if (params != null) {
                params.put("device_id", DeviceUtil.getUniqueID(loginContext));
                params.put("app", "aibizhi");
            }
            HttpClientSingleton.getInstance().post(loginContext, url, params,

                    new JsonHttpResponseHandler<UserBean>() {

                        @Override
                        protected UserBean parseResponse(String responseBody) throws Throwable {
                            return UserBean.readString(responseBody);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String rawResponse, UserBean response) {
                            setGlobalUser(loginContext, headers, response, url, params);
                            LogUtil.i(loginContext, "login", rawResponse);
                            LogUtil.i("LoginUtil", "rawResponse = " + rawResponse);

                            // Any type other than Weixin, Weibo or QQ is counted as an Ixdetro
                            // login.
                            if (type == LoginType.Weixin) {
                                AnalysisUtil.eventHasXd("login_success", "login_weixin", null);
                            } else if (type == LoginType.Weibo) {
                                AnalysisUtil.eventHasXd("login_success", "login_weibo", null);
                            } else if (type == LoginType.QQ) {
                                AnalysisUtil.eventHasXd("login_success", "login_qq", null);
                            } else {
                                AnalysisUtil.eventHasXd("login_success", "login_ixdetro", null);
                            }

                            // An empty server msg means a plain success: a generic toast is shown
                            // and the user id is written to UID_DATA_PATH. A non-empty msg is
                            // shown verbatim, and no id is written. If parsing throws, the success
                            // toast is still shown.
                            try {
                                final HttpCodeBean httpCodeBean = HttpCodeBean.getCodeBean(rawResponse);
                                if (TextUtils.isEmpty(httpCodeBean.msg)) {
                                    ToastUtil.showToast(loginContext, R.string.login_success);
                                    FileUtil.serializableToFile(Const.Dir.UID_DATA_PATH, response.id);
                                } else
                                    Toast.makeText(loginContext, httpCodeBean.msg, Toast.LENGTH_SHORT).show();
                            } catch (final Exception e) {
                                e.printStackTrace();
                                ToastUtil.showToast(loginContext, R.string.login_success);
                            } finally {
                                // The finally block closes the dialog and sends the broadcast on
                                // every path through the message handling, so listeners refresh
                                // even when msg parsing fails.
                                if (mLoginDialog != null && mLoginDialog.isShowing())
                                    mLoginDialog.dismiss();
                                LocalBroadcastManager.getInstance(loginContext).sendBroadcast(new Intent("UPDATE_USER"));
                            }
                            // Only the two login screens are finished with RESULT_CODE_LOGIN. Any
                            // other activity that started the login stays open.
                            Activity activity = (Activity) loginContext;
                            if (activity == null)
                                return;
                            if (activity instanceof LoginActivity
                                    || activity instanceof UserLoginActivity) {
                                activity.setResult(UserLoginView.RESULT_CODE_LOGIN);
                                activity.finish();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, UserBean errorResponse) {
                            // A HttpCodeException carries a message meant for the user, so it is
                            // shown directly. Any other failure gets the generic failed string.
                            if (e instanceof HttpCodeException)
                                ToastUtil.showToast(loginContext, e.getMessage());
                            else
                                ToastUtil.showToast(loginContext, R.string.user_login_failed);
                            if (mLoginDialog != null && mLoginDialog.isShowing())
                                mLoginDialog.dismiss();
                            LogUtil.e("LoginUtil", "login", e.getMessage());
                        }

                    });
        } catch (Exception e) {
            // Anything thrown inside this try, whether an Exception or an Error, is reported to
            // crash logging and not rethrown to the caller.
            CrashlyticsUtil.logException(e);
        } catch (Error e) {
            CrashlyticsUtil.logException(e);
        }
    }

    private static void setGlobalUser(Context loginContext, Header[] headers, UserBean user, String url, RequestParams params) {
        // The session read from the response headers is stored in two places, the application
        // object and UserUtil, and both are set before the user and VIP info.
        String session = AsyncHttpClient.getGetSession(headers);
        ((IxdetroApplication) loginContext.getApplicationContext()).setSession(session);
        UserUtil.setSession(session);
        UserUtil.getInstance().setUser(user);
        UserUtil.setVipInfo(loginContext);
        UserUtil.putLoginUid(loginContext, user.id);
        // This runs on every successful login with the original url and params, in "write" mode.
        new UpdateUserTask(loginContext, "write", url).execute(params);
    }
}
