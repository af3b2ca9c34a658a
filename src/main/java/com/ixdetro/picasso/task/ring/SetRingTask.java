/*
 * Reuses the DownRingTask background step to place the ringtone locally, then applies it as the
 * calling, notification or alarm sound chosen at construction. onPostExecute replaces the parent's
 * handler without calling it, so only one set of toasts appears. A success or an already-present
 * file both lead to the RingsUtil call for the chosen slot. The other codes show the same messages
 * as the parent.
 */
package com.ixdetro.picasso.task.ring;

import android.app.Activity;
import android.widget.Toast;

import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.util.RingsUtil;
import com.lovebizhi.wallpaper.R;

/**
 * @class 设置铃声任务
 */
public class SetRingTask extends DownRingTask {

    /**
     * Kept here because the parent's activity and ring fields are private and cannot be reached
     * from this subclass.
     */
    private Activity activity;
    /**
     * Chosen once at construction; selects which RingsUtil setter runs after a successful
     * placement.
     */
    private SET set;
    private RtBean ring;

    public enum SET {
        set_calling, set_alarm, set_msg
    }

    public SetRingTask(Activity activity, SET set, RtBean bean) {
        super(activity, bean);
        this.activity = activity;
        this.set = set;
        this.ring = bean;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (result == null) {
            return;
        }
        switch (result) {
            case ALL_SUCCESS:
            // Both codes mean the local file is in place, so either one goes on to set the sound.
            case DEST_FILE_EXISTS:
                // Each branch shows a success or failure toast based on the boolean from its
                // setter.
                switch (set) {
                    case set_calling:
                        boolean calling = RingsUtil.setCalling(activity, ring);
                        if (calling) {
                            Toast.makeText(activity, R.string.calling_ring_succ,
                                           Toast.LENGTH_SHORT)
                                 .show();
                        } else {
                            Toast.makeText(activity, R.string.calling_ring_fail,
                                           Toast.LENGTH_SHORT)
                                 .show();
                        }
                        break;
                    case set_msg:
                        boolean notification = RingsUtil.setNotification(activity, ring);
                        if (notification) {
                            Toast.makeText(activity, R.string.msg_ring_succ,
                                           Toast.LENGTH_SHORT)
                                 .show();
                        } else {
                            Toast.makeText(activity, R.string.msg_ring_fail,
                                           Toast.LENGTH_SHORT)
                                 .show();
                        }
                        break;

                    case set_alarm:
                        boolean alarm = RingsUtil.setAlarm(activity, ring);
                        if (alarm) {
                            Toast.makeText(activity, R.string.alarm_ring_succ,
                                           Toast.LENGTH_SHORT)
                                 .show();
                        } else {
                            Toast.makeText(activity, R.string.alarm_ring_fail,
                                           Toast.LENGTH_SHORT)
                                 .show();
                        }
                        break;
                }
                break;
            case SD_NOT_FOUND:
                Toast.makeText(activity, R.string.not_found_sdcard, Toast.LENGTH_SHORT)
                     .show();
                break;
            // Other result codes fall through the switch with no message.
            case ALL_FAILED:
                Toast.makeText(activity, R.string.down_fail, Toast.LENGTH_SHORT)
                     .show();
                break;
            case FILE_DOWNING:
                Toast.makeText(activity, R.string.file_downing, Toast.LENGTH_SHORT)
                     .show();
                break;

        }
    }

}
