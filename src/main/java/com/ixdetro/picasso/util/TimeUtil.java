/*
 * Turns timestamps, given as strings of seconds since the epoch, into display text: fixed date
 * patterns, a relative "ago" form, or a day-based form with today, yesterday and full dates. Each
 * public method parses the string, multiplies it by 1000 to get milliseconds and formats the
 * result. Parse failures are caught and give an empty string, or true for isExpired. Methods that
 * take a Context return an empty string when it is null, and the relative forms read their labels
 * from its resources.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    private static final String tag = "TimeUtil";
    /**
     * Thresholds and units in milliseconds. DAY is 86,400,000, which still fits in int arithmetic
     * before it is widened to long.
     */
    private static final long TEN_SEC = 10 * 1000;
    private static final long SEC = 1 * 1000;
    private static final long MIN = 60 * 1000;
    private static final long HOUR = 60 * 60 * 1000;
    private static final long DAY = 24 * 60 * 60 * 1000;

    public static boolean isExpired(String commentTime) {
        LogUtil.i(tag, "sec = " + commentTime);
        if (TextUtils.isEmpty(commentTime)) {
            return true;
        }
        try {
            // The cast applies to the parsed seconds before the multiply, so fractions are
            // dropped: "12.7" becomes 12000 ms. A missing or unparsable time counts as expired.
            long expired = (long) Double.parseDouble(commentTime) * 1000;
            long current = System.currentTimeMillis();
            return expired < current;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static String createTimeFormat(String pattern, String commentTime) {
        String time = "";
        try {
            long timeSin = (long) Double.parseDouble(commentTime) * 1000;
            time = formatDateTimeFormat(pattern, timeSin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String createTimeMMDDYY(Context ctx, String commentTime) {
        if (ctx == null)
            return "";
        String time = "";
        try {
            long timeSin = (long) Double.parseDouble(commentTime) * 1000;
            time = formatDateTimeMMDDYY(timeSin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * MM月dd日 or yyyy年MM月dd日
     */
    private static String formatDateTimeMMDDYY(long aMillis) throws Exception {
        String pattern;
        Calendar now = Calendar.getInstance();
        int curYYYY = now.get(Calendar.YEAR);
        // The current year is read before the same Calendar is moved to the given time, so the
        // comparison is against this year.
        now.setTime(new Date(aMillis));
        if (curYYYY == now.get(Calendar.YEAR)) {
            pattern = "MM月dd日";
        } else {
            pattern = "yyyy年MM月dd日";
        }
        return formatDateTimeFormat(pattern, aMillis);
    }

    private static String formatDateTimeFormat(String pattern, long aMillis)
            throws Exception {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(aMillis));
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(now.getTime());
    }


    public static String timeBeforeNow(String sec) {
        try {
            long time = (long) Double.parseDouble(sec) * 1000;
            long fromNow = System.currentTimeMillis() - time;
            // 向下取整，保留天和小时
            int hours = (int) Math.floor(fromNow / (HOUR));
            int day = (int) Math.floor(hours / 24.0);
            hours = hours % 24;
            return day > 0 ? day + "天前" : hours + "小时前";
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String createTime(Context ctx, String commentTime) {
        String time = "";
        if (ctx == null)
            return time;
        try {
            long timeSin = (long) Double.parseDouble(commentTime) * 1000;
            time = createTime(ctx, timeSin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String createTimeYYYYMMDD(Context ctx, String commentTime) {
        String txt = "";
        if (ctx == null)
            return txt;
        try {
            Calendar now = Calendar.getInstance();
            long time = (long) Double.parseDouble(commentTime) * 1000;
            now.setTime(new Date(time));
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            txt = formatter.format(now.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return txt;
    }

    private static String createTime(Context ctx, long commentMillis)
            throws Exception {
        long timeFromNowMills = System.currentTimeMillis() - commentMillis;
        // Older than an hour goes to the day-based format, over a minute shows whole minutes, and
        // over ten seconds shows whole seconds. Anything newer, or in the future, shows the NOW
        // label. Exactly 60,000 ms is not over a minute, so it prints 60 seconds; 125,000 ms
        // prints 2 minutes.
        if (timeFromNowMills - HOUR > 0) {
            return formatDateTime(ctx, timeFromNowMills, commentMillis);
        } else if (timeFromNowMills - MIN > 0) {
            return createTime(ctx, timeFromNowMills, MIN, R.string.MIN_AGO);
        } else if (timeFromNowMills > TEN_SEC) {
            return createTime(ctx, timeFromNowMills, SEC, R.string.SEC_AGO);
        }
        return createString(ctx, R.string.NOW);
    }

    private static String createTime(Context ctx, long timeFromNowMills,
                                     long seed, int stringId) {
        // Floors by whole units of seed and appends the resource text; 125,000 ms with seed MIN
        // gives 2 followed by the minutes-ago label.
        return (int) Math.floor(timeFromNowMills / seed)
                + createString(ctx, stringId);
    }

    private static String createString(Context ctx, int resid) {
        return ctx.getResources().getString(resid);
    }

    private static String formatDateTime(Context ctx, long timeFromNowMills,
                                         long commentMillis) throws Exception {
        Calendar now = Calendar.getInstance();
        int curYYYY = now.get(Calendar.YEAR);
        // The full time since midnight is used. At 14:35, curHHmm is 14 h 35 min, so an item 10
        // hours old counts as today (interval 4 h 35 min). An item 20 hours old has interval
        // -5 h 25 min, which is under a DAY, so it counts as yesterday.
        long curHHmm = now.get(Calendar.HOUR_OF_DAY) * HOUR + now.get(Calendar.MINUTE) * MIN
                + now.get(Calendar.SECOND) * SEC + now.get(Calendar.MILLISECOND);
        now.setTime(new Date(commentMillis));
        String pattern = "HH:mm";
        long interval = curHHmm - timeFromNowMills;
        if (interval > 0) {// 与今天相同
        } else if (-interval < DAY) {// 与昨天相同
            pattern = createString(ctx, R.string.yesterday) + " " + pattern;
        } else {
            // For items older than yesterday, the year is shown only when the item falls in a
            // different calendar year from now.
            if (curYYYY == now.get(Calendar.YEAR)) {
                pattern = "MM-dd HH:mm";
            } else {
                pattern = "yyyy-MM-dd HH:mm";
            }
        }
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(now.getTime());
    }
}
