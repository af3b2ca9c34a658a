/*
 * Runs the daily check-in for the logged-in user. arrival sends a GET to the check-in URL and
 * parses the "res" object of the JSON reply. Depending on the returned score, it updates the
 * user's score, level and UserInfoView, and stores a day-and-user key in preferences.
 * isArrivaledToday compares that stored key with today's key. The key is the local date joined to
 * the user id, so it changes at local midnight and when a different user logs in.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.model.bean.ArrivalResponseBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.user.UserInfoView;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

public class ArrivalManager {

    private static final String tag = "ArrivalManager";
    /**
     * This preference stores the "yyyy-MM-dd_<uid>" key from the last check-in that the server
     * accepted or reported as done.
     */
    private static final String KEY_ARRIVALED_DAY = "key_arrivaled_day";

    /**
     * Returns false when no user is logged in or no key has been stored yet.
     */
    public static boolean isArrivaledToday(Context context) {
        UserBean user = UserUtil.getInstance().getUser();
        if (user == null) {
            LogUtil.i(tag, "userbean is null");
            return false;
        }
        String currentDay = getCurrentUserArrival(user);
        if (TextUtils.isEmpty(currentDay)) {
            return false;
        }

        String lastDay = PrefUtil.getString(context, KEY_ARRIVALED_DAY, "");
        if (TextUtils.isEmpty(lastDay)) {
            return false;
        }

        LogUtil.i(tag, "currentDay = " + currentDay + " lastDay = " + lastDay);
        // The comparison ignores case. A key from an earlier day, or from another user's id, gives
        // false.
        return (lastDay.equalsIgnoreCase(currentDay)) ? true : false;
    }

    private static String getCurrentUserArrival(UserBean user) {
        if (user == null) {
            return null;
        }
        // A new SimpleDateFormat is built on each call and uses the device's default time zone.
        // For user id "42" the key is "<today>_42".
        String formatDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String uid = user.id;
        // A null or empty id becomes "", so the key ends in a bare underscore.
        uid = TextUtils.isEmpty(uid) ? "" : uid;
        LogUtil.i(tag, "formatDate = " + formatDate + " uid = " + uid);
        return formatDate + '_' + uid;
    }

    public static void arrival(final View v, final UserInfoView userInfoView) {

        final UserBean user = UserUtil.getInstance().getUser();
        // With no user logged in, nothing is sent and nothing is shown.
        if (user == null) {
            LogUtil.i(tag, "userBean is null");
        } else {
            String url = UrlUtil.getArrivalURL(user.id);
            HttpClientSingleton.getInstance().get(v.getContext(), url,
                    new JsonHttpResponseHandler<ArrivalResponseBean>() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String rawJsonData, ArrivalResponseBean response) {
                            // A positive score is a new check-in, so the key is stored, the score
                            // is added and the view is refreshed. Zero means the user has already
                            // checked in, so the key is stored but the score is left alone. A
                            // negative score stores nothing, so a later tap can try again.
                            if (response.score > 0) {
                                PrefUtil.putString(userInfoView.getContext(), KEY_ARRIVALED_DAY, getCurrentUserArrival(user));
                                userInfoView.setArrivalText(v.getResources().getString(R.string.arrival_today_text));
                                // For example, a user at 100 who receives a score of 5 ends at
                                // 105.
                                user.score = user.score + response.score;
                                if (!TextUtils.isEmpty(response.level)) {
                                    user.level = response.level;
                                }
                                userInfoView.setUser(user);
                                CharSequence msg = response.msg;
                                // The server's msg is shown when present; otherwise a fallback
                                // string is shown.
                                msg = TextUtils.isEmpty(msg) ? v.getResources().getString(R.string.arrival_successed) : msg;
                                ToastUtil.showGeneralToastLongTime(v.getContext(),msg);
                            } else if (response.score == 0) {
                                PrefUtil.putString(userInfoView.getContext(), KEY_ARRIVALED_DAY, getCurrentUserArrival(user));
                                userInfoView.setArrivalText(v.getResources().getString(R.string.arrival_today_text));

                                CharSequence msg = response.msg;
                                msg = TextUtils.isEmpty(msg) ? v.getResources().getString(R.string.arrivaled_today) : msg;
                                ToastUtil.showToast(v.getContext(), msg);
                            } else {

                                CharSequence msg = response.msg;
                                msg = TextUtils.isEmpty(msg) ? v.getResources().getString(R.string.arrival_error_tryagain) : msg;
                                ToastUtil.showToast(v.getContext(), msg);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, ArrivalResponseBean errorResponse) {
                            // On failure only a toast is shown. The day key is not stored, so the
                            // check-in can be retried.
                            ToastUtil.showToast(v.getContext(), R.string.arrival_error_tryagain);
                        }

                        @Override
                        protected ArrivalResponseBean parseResponse(String responseBody) throws Throwable {
                            JSONObject object = new JSONObject(responseBody);
                            // optInt returns 0 when "code" is missing, so only an explicit code 1
                            // or a missing "res" object makes parsing throw and rejects the reply.
                            int code = object.optInt("code");
                            if (code == 1) {
                                throw new Exception();
                            }

                            object = object.optJSONObject("res");

                            if (object == null) {
                                throw new Exception();
                            }

                            ArrivalResponseBean bean = new ArrivalResponseBean();
                            bean.readJson(object);

                            return bean;

                        }

                    });
        }
    }
}
