/*
 * Copies a ringtone that was already fetched to a temporary file into the local ringtone folder,
 * then reports the outcome as a toast. The background step checks in order: storage mounted,
 * target already present, temp path known, a sibling "_temp" marker file, and the temp file's
 * presence. Only after all of these pass does it copy the file and call RingsUtil.getUri. It
 * returns one of the result codes, and onPostExecute maps that code to a message unless the
 * activity is finishing.
 */
package com.ixdetro.picasso.task.ring;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.util.RingsUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;

/**
 * @class 下载铃声任务
 */
public class DownRingTask extends AsyncTaskNew<String, Void, Integer> {

    // 下载结果码
    protected static final int SD_NOT_FOUND = 257;
    /**
     * These codes are protected so SetRingTask can switch on the same values.
     */
    protected static final int ALL_FAILED = 261;
    protected static final int ALL_SUCCESS = 262;
    protected static final int DEST_FILE_EXISTS = 290;
    protected static final int FILE_DOWNING = 292;

    private static final String tag = DownRingTask.class.getSimpleName();
    private Activity activity;
    private RtBean ring;

    public DownRingTask(Context context, RtBean ring) {
        // The context is cast, so callers must pass an Activity or construction throws
        // ClassCastException.
        this.activity = (Activity) context;
        this.ring = ring;
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            if (!DeviceUtil.isSDCardMounted()) {
                return SD_NOT_FOUND;
            }
            File temp = ring.getDownLoadTempFile();
            // The target is named from the ring id plus ".ring" inside the LOCAL_RT folder, so a
            // second request for the same id finds this file.
            File local = new File(FileUtil.makeDir(Const.Dir.LOCAL_RT), ring.id + ".ring");
            try {
                if (local.exists()) {
                    // An existing copy still goes through getUri before DEST_FILE_EXISTS is
                    // returned.
                    RingsUtil.getUri(activity, ring, null);
                    LogUtil.i(tag, "dest file exists");
                    return DEST_FILE_EXISTS;
                }
                if (temp == null) {
                    LogUtil.i(tag, "temp file path is empty");
                    return ALL_FAILED;
                }
                // A marker named after the temp path plus "_temp" means the file is still being
                // written. For example, a temp path ending in 42.mp3 is checked as 42.mp3_temp,
                // and if present the copy is not attempted.
                File tempLoading = new File(String.format("%s%s", temp.getPath(), "_temp"));
                if (tempLoading.exists()) {
                    //已经存在  正在下载
                    LogUtil.i(tag, "downing");
                    return FILE_DOWNING;
                }
                if (!temp.exists()) {
                    //src文件不存在
                    LogUtil.i(tag, "src file not exists");
                    return ALL_FAILED;
                }
                FileUtil.copyFile(temp, local);
                RingsUtil.getUri(activity, ring, null);
                return ALL_SUCCESS;
            } catch (Exception e) {
                e.printStackTrace();
                return ALL_FAILED;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ALL_FAILED;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // A finishing activity gets no toast; only the superclass hook runs.
        if (activity.isFinishing()) {
            super.onPostExecute(result);
            return;
        }
        if (result == null) {
            return;
        }
        switch (result) {
            case ALL_SUCCESS:
                Toast.makeText(activity, R.string.down_succ, Toast.LENGTH_SHORT).show();
                break;
            case DEST_FILE_EXISTS:
                Toast.makeText(activity, R.string.file_exist, Toast.LENGTH_SHORT).show();
                break;
            case SD_NOT_FOUND:
                Toast.makeText(activity, R.string.not_found_sdcard, Toast.LENGTH_SHORT)
                     .show();
                break;
            case FILE_DOWNING:
                Toast.makeText(activity, R.string.file_downing, Toast.LENGTH_SHORT)
                     .show();
                break;
            case ALL_FAILED:
                Toast.makeText(activity, R.string.down_fail, Toast.LENGTH_SHORT)
                     .show();
                break;
            // Codes not listed here produce no message.
            default:
                break;

        }

    }

}
