/*
 * Runs automatic wallpaper rotation from a repeating alarm that sends broadcasts back to this
 * receiver. Each delivery reads the on/off flag and the frequency from preferences. When rotation
 * is on, it gathers candidate image files, hands them to WpRandomSetWallpaperTask and re-arms the
 * alarm; when it is off, it cancels the alarm. setAlarm and cancleAlarm must build matching
 * intents so that cancelling finds the alarm.
 */
package com.ixdetro.picasso.receiver.wallpaper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.database.WpAutoChangeDbAdapter;
import com.ixdetro.picasso.task.wallpaper.WpRandomSetWallpaperTask;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.view.wallpaper.WpAutoChangeConfigFragment;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class AutoWallpaperReceiver extends BroadcastReceiver {

    private Context context = null;

    /**
     * Looks up the stored frequency index (default 3) in auto_change_frequency_value and parses
     * that entry as minutes, so an entry "30" yields 30.0. An index outside the array throws.
     */
    public static double getChangeImageTime(Context context){
        String[] minute = context.getResources().getStringArray(R.array.auto_change_frequency_value);
        int frequencyIndex = PrefUtil.getInt(context, "WP_FREQUENCY_CHANGED", 3);
        return Double.parseDouble(minute[frequencyIndex]);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //监听快捷方式 广播
        String action = intent.getAction();
        // No return follows this branch, so a shortcut delivery still runs the rotation logic
        // below, and it reads the flag only after onAutoChanged has run.
        if(action != null && action.equals("com.ixdetro.widget.onekey.auto.change")){
            int source =  intent.getIntExtra("source",-1);
            onAutoChanged(context,source);
        }

        boolean autoChangeOn = PrefUtil.getBoolean(context, "WP_AUTO_CHANGED", false);

        String minute[] = context.getResources().getStringArray(R.array.auto_change_frequency_value);
        int frequencyIndex = PrefUtil.getInt(context, "WP_FREQUENCY_CHANGED", 3);
        Cursor cursor = null;
        // Alarms do not survive a reboot, so on boot the alarm is only re-armed when rotation is
        // on, and the method returns without changing the wallpaper.
        if (action != null && action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            try {
                if (autoChangeOn) {
                    //开启自动换壁纸
                    setAlarm(context, Double.parseDouble(minute[frequencyIndex]));
                    LogUtil.i(this,"onReceive","auto wallpaper started: every " + minute[frequencyIndex] + " minutes");
                } else
                    LogUtil.i(this,"onReceive","auto wallpaper not enabled");
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                CtxUtil.closeDBCursor(cursor);
            }
            return;
        }
        if (autoChangeOn) {
            boolean isIdle = PrefUtil.getBoolean(context, "NIGHT_MODE", false);
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

            // When night mode is set, changes are skipped from 02:00 to 05:59 local time. The
            // repeating alarm stays armed, so changes resume after that window.
            if (isIdle && hour >= 2 && hour < 6){
                LogUtil.w(this,"onReceive","night mode on and it's idle time.");
                CtxUtil.closeDBCursor(cursor);
                return;
            }
            LogUtil.i(this,"onReceive","start");
            Object filePathList[] = null;
            //自动换图存在两种情况 1.本站 壁纸  2.自定义添加的图片
            if (PrefUtil.getBoolean(context, "AUTO_WALLPAPERS_CUSTOM", false)) {// 用户使用自选图片壁纸

                // Custom mode keeps only non-empty stored paths whose file still exists, so the
                // resulting array may be empty.
                List<String> list = new ArrayList<String>();
                try {
                    cursor = WpAutoChangeDbAdapter.getInstance().findAll(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(WpAutoChangeDbAdapter.TABLE_KEY_PATH));
                    if(!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        LogUtil.i(tag,"path = " + path);
                        if (file.exists()) {
                            list.add(path);
                        }
                    }
                }
                filePathList = list.toArray();
            } else {//默认的换图是本站的图片
                ArrayList<Object> fileArrayList = new ArrayList<Object>();
                // Default mode lists the internal wallpaper directory and, if available, the
                // external one. listFiles returns null for a missing directory, which is why each
                // result is checked.
                File internalFile = new File(Const.Dir.getLocalWp());
                File[] internalFiles = internalFile.listFiles();
                if (internalFiles != null) {
                    fileArrayList.addAll(Arrays.asList(internalFiles));
                }

                String externalPath = Const.Dir.getExteranlLocalWp(context);
                if (!TextUtils.isEmpty(externalPath)) {
                    File sdFile = new File(externalPath);
                    File[] sdFiles = sdFile.listFiles();
                    if (sdFiles != null) {
                        fileArrayList.addAll(Arrays.asList(sdFiles));
                    }
                }
                filePathList = fileArrayList.toArray();
            }
            new WpRandomSetWallpaperTask(context, filePathList).start();
            // Setting the alarm again with the same PendingIntent replaces the running one, so the
            // next change is timed from this delivery.
            setAlarm(context, Double.parseDouble(minute[frequencyIndex]));
        } else {
            //停止自动换图
            cancleAlarm(context);
        }
        CtxUtil.closeDBCursor(cursor);
    }

    /**
     * Truncates minutes to whole seconds, then schedules a non-waking repeating alarm that first
     * fires one interval from now. For example, 0.5 minutes gives 30 s, so the alarm fires every
     * 30000 ms.
     */
    public static void setAlarm(Context context, double minute) {
        int times = (int) (minute * 60);// 时间间隔
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AutoWallpaperReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + times * 1000, times * 1000, pi);
    }

    public static void cancleAlarm(Context context) {
        Intent intent = new Intent(context, AutoWallpaperReceiver.class);
        // Uses the same explicit intent and request code 0 as setAlarm, so the PendingIntent
        // matches and cancel removes that alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }

    public final String tag = AutoWallpaperReceiver.class.getSimpleName();

    /**
     * Only source 2 is handled. It passes the current flag, and whether any wallpapers exist, to
     * changeAutoChangeStatus.
     */
    private void onAutoChanged(Context ctx,int source){
        if(source != 2)
            return ;

        boolean isChanged = PrefUtil.getBoolean(ctx, "WP_AUTO_CHANGED", false);
        boolean isHasWP = WpWallpaperUtil.isExistWallpapers(ctx);
        WpAutoChangeConfigFragment.changeAutoChangeStatus(ctx, isChanged, isHasWP, false);
    }
}
