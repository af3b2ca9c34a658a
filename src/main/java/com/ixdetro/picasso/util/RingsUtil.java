/*
 * Registers a downloaded audio file in the system media store and makes it the default ringtone,
 * notification sound or alarm sound. Each setter fills the type flags for its own use and hands
 * them to getUri, which adds file details, inserts or updates the matching media row, and returns
 * its uri for RingtoneManager. getAudioId finds an existing row by file path. The delete methods
 * remove that row and, in deleteRing, the file itself. Every public method except getUri and
 * getAudioId turns exceptions into a false return.
 */
package com.ixdetro.picasso.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.util.CtxUtil;

import java.io.File;

public class RingsUtil {

    /**
     * 设置为来电铃声
     */
    public static boolean setCalling(Context ctx, RtBean item) {
        // Marks the row as a ringtone only. Because the update writes these values, clearing the
        // other three flags removes any notification or alarm flag the row held before.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        try {
            // getUri returns null when the file is missing, and then false is returned without
            // changing the default. A true result means a uri was set and no exception was thrown.
            Uri ringUri = getUri(ctx, item, values);
            if (ringUri == null) return false;
            RingtoneManager.setActualDefaultRingtoneUri(ctx,
                    RingtoneManager.TYPE_RINGTONE,
                    ringUri);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static Uri getUri(Context ctx, RtBean item, ContentValues values) {
        // A null values map is replaced, so callers may pass null and get a row with only the file
        // details and no type flags.
        if (values == null) values = new ContentValues();
        File dest = item.getDownLoadFile();
        // Returns null without touching the media store when the item has no downloaded file or
        // the file is gone from disk.
        if (dest == null || !dest.exists()) return null;
        String filePath = dest.getAbsolutePath();
        // The lookup runs before values are filled; its result decides between insert and update
        // below.
        int ringToneID = getAudioId(ctx, filePath);
        values.put(MediaStore.MediaColumns.DATA, dest.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, item.name);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, item.name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.DURATION, item.duration);
        values.put(MediaStore.Audio.Media.SIZE, item.size);

        // Picks the internal or external audio table from the path, so lookup, insert and update
        // all target the same table.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(filePath);
        Uri newUri = null;
        // With no existing row, this inserts and returns the resolver's uri, which may be null if
        // the insert fails. With an existing row, for example id 42, the uri is the table uri with
        // /42 appended, and the row is updated by matching its file path rather than its id.
        if (ringToneID == -1) {
            newUri = ctx.getContentResolver().insert(uri, values);
        } else {
            newUri = Uri.withAppendedPath(uri, ringToneID + "");
            ctx.getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{filePath});
        }
        return newUri;
    }

    // 查询音频在媒体库中的ID，不存在时返回-1
    public static int getAudioId(Context ctx, String filePath) {
        Cursor cursor = null;
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(filePath);
        cursor = ctx.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?",
                new String[]{filePath}, null);
        int ringToneID = -1;
        // If several rows share the path, the loop leaves the id of the last one; with no rows or
        // a null cursor the result stays -1.
        while (cursor != null && cursor.moveToNext()) {
            ringToneID = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
        }
        CtxUtil.closeDBCursor(cursor);
        return ringToneID;
    }

    public static boolean deleteAudioId(Context ctx, String filePath) {
        try {
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(filePath);
            // Returns true whenever no exception is thrown, even if no row matched the path.
            ctx.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{filePath});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 设置通知
     */
    public static boolean setNotification(Context ctx, RtBean item) {
        // Same flow as setCalling, with only the notification flag set.
        int rType = RingtoneManager.TYPE_NOTIFICATION;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        try {
            Uri ringUri = getUri(ctx, item, values);
            if (ringUri == null) return false;
            RingtoneManager.setActualDefaultRingtoneUri(ctx, rType, ringUri);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 设置闹钟铃声
     */
    public static boolean setAlarm(Context ctx, RtBean item) {
        // Same flow as setCalling, with only the alarm flag set.
        int rType = RingtoneManager.TYPE_ALARM;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        try {
            Uri ringUri = getUri(ctx, item, values);
            if (ringUri == null) return false;
            RingtoneManager.setActualDefaultRingtoneUri(ctx, rType, ringUri);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean deleteRing(Context ctx, String filePath) {
        try {
            // Removes the media row first, then the file. The result of File.delete is not
            // checked, so true only means nothing threw.
            deleteAudioId(ctx, filePath);
            new File(filePath).delete();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * File overload of the same two steps, using the file's absolute path to find the media row.
     */
    public static boolean deleteRing(Context ctx, File file) {
        try {
            deleteAudioId(ctx, file.getAbsolutePath());
            file.delete();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
