/*
 * Turns a push message, received either as a JSON string or as a UMessage, into a system
 * notification whose tap opens a telrara deep link or falls back to MainActivity. Both
 * showNotification overloads wrap the message in PushMsgbean, build the notification through
 * getNotification, and post it under id 0, so a newer notification replaces the one still showing.
 * getNotification asks getContentPendingIntent first and posts nothing when that returns null,
 * which happens for a user link whose uid does not match the logged-in account.
 */
package com.ixdetro.picasso.model.manager;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.MainActivity;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {

    /**
     * Actions starting with this prefix are user links; they produce a notification only when the
     * link ends with the logged-in uid.
     */
    private static final String SCHEME_USER = "telrara://user";
    private final static String tag = PushManager.class.getSimpleName();


    /**
     * Holds the fields of one push message; a field the source does not supply keeps its default,
     * null for strings and false for flags.
     */
    public static class PushMsgbean {
        private String mTitle;
        private String mContent;
        private String mAction;
        private boolean mVoice;
        private boolean mVibrate;
        private boolean mDelete;


        /**
         * Invalid JSON is printed and leaves every field at its default; for valid JSON, optString
         * yields an empty string and optBoolean yields false for a missing key.
         */
        public PushMsgbean(String msg) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (null != jsonObject) {
                mTitle = jsonObject.optString("title");
                mContent = jsonObject.optString("content");
                mAction = jsonObject.optString("action");
                mVoice = jsonObject.optBoolean("voice");
                mVibrate = jsonObject.optBoolean("vibrate");
                mDelete = jsonObject.optBoolean("delete");

            }
        }

        /**
         * A null message leaves all fields at their defaults. mDelete is never set on this path,
         * so isDelete is always false here; the content comes from the message's custom field and
         * the action from the action entry of its extra map.
         */
        public PushMsgbean(UMessage msg) {
            if (null != msg) {
                mTitle = msg.title;
                mContent = msg.custom;

                LogUtil.i(tag, "msg extra = " + msg.extra);
                mAction = msg.extra.get("action");

                try {
                    mVoice = msg.play_sound;
                    mVibrate = msg.play_vibrate;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public String getTitle() {
            return mTitle;
        }

        public String getContent() {
            return mContent;
        }

        public String getAction() {
            return mAction;
        }

        public boolean isVoice() {
            return mVoice;
        }

        public boolean isVibrate() {
            return mVibrate;
        }

        public boolean isDelete() {
            return mDelete;
        }
    }


    /**
     * TargetApi only silences lint for calls above the minimum SDK; it does not check the running
     * version.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void showNotification(Context context, String msg) {
        LogUtil.i(tag, "context = " + context);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = getNotification(context, new PushMsgbean(msg));
        if (notification == null) {
            LogUtil.i(tag, "invalid notification");
        } else {
            nm.notify(0, notification);
        }
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void showNotification(Context context, UMessage msg) {
        LogUtil.i(tag, "context = " + context);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = getNotification(context, new PushMsgbean(msg));
        if (notification == null) {
            LogUtil.i(tag, "invalid notification");
        } else {
            nm.notify(0, notification);
        }
    }

    /**
     * 获取点击通知栏后的PendingIntent
     */
    public static PendingIntent getContentPendingIntent(Context ctx, PushMsgbean pushMsgbean) {
        if (null == pushMsgbean) {
            return null;
        }

        // With a telrara URI as data, ACTION_VIEW lets the system route the tap to whichever
        // activity handles that scheme; an action with any other prefix is ignored and sets no
        // data.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        LogUtil.i(tag, "action = " + pushMsgbean.getAction());
        if (!TextUtils.isEmpty(pushMsgbean.getAction())) {
            final String action = pushMsgbean.getAction();
            if (action.startsWith("telrara")) {
                if (isUserInfoAction(action)) {
                    if (!isCurrentUser(ctx, action)) {
                        return null;
                    }
                }

                intent.setData(Uri.parse(pushMsgbean.getAction()));
                intent.putExtra("action", pushMsgbean.getAction());

                LogUtil.i(tag, intent.getDataString());
            }
        }

        // Without a deep link the intent is pointed explicitly at MainActivity; an intent that
        // carries data stays implicit.
        if ((null == intent.getData()
                || TextUtils.isEmpty(intent.getData().toString()))) {
            intent.setClass(ctx, MainActivity.class);
        }
        // With request code 0 and no flags, a PendingIntent matching an existing one is returned
        // as that existing one; extras are not part of the match and are not updated.
        return PendingIntent.getActivity(ctx, 0, intent, 0);
    }

    /**
     * Matches by suffix only: the action must end with the logged-in uid, and a null or empty uid
     * always fails.
     */
    private static boolean isCurrentUser(Context context, String action) {
        if (!isUserInfoAction(action)) {
            return false;
        }

        String uid = UserUtil.getLoginUid(context, null);
        if (TextUtils.isEmpty(uid)
                || !action.endsWith(uid)) {
            return false;
        } else {
            return true;
        }
    }

    private static boolean isUserInfoAction(String action) {
        if (TextUtils.isEmpty(action)) {
            return false;
        }

        return action.startsWith(SCHEME_USER);
    }

    /**
     * 获取通知的Notification
     */
    private static Notification getNotification(Context context, PushMsgbean pushMsgbean) {
        // Ticker and title both come from the message title, and the content text comes from its
        // content field.
        if (null != pushMsgbean) {
            Notification n = null;
            PendingIntent intent = getContentPendingIntent(context, pushMsgbean);
            if (intent == null) {
                return null;
            }
            String ticker = pushMsgbean.getTitle();
            String title = pushMsgbean.getTitle();
            String content = pushMsgbean.getContent();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setContentIntent(intent);
            builder.setTicker(ticker);
            builder.setContentTitle(title);
            builder.setContentText(content);
            n = builder.build();
            // FLAG_AUTO_CANCEL removes the notification once it is tapped; sound and vibration are
            // added to the defaults only when the message sets them.
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            if (pushMsgbean.isVoice()) {
                n.defaults |= Notification.DEFAULT_SOUND;
            }
            if (pushMsgbean.isVibrate()) {
                n.defaults |= Notification.DEFAULT_VIBRATE;
            }
            return n;

        }
        return null;
    }


}
