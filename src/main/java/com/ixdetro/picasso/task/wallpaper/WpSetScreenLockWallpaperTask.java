/*
 * Sets a lock-screen wallpaper from a file path in the background and shows a success or failure
 * toast on completion.
 */
package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;

import com.ixdetro.picasso.util.wallpaper.WpLockScreenWallpaper;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

public class WpSetScreenLockWallpaperTask extends AsyncTaskNew<Void, Void, Boolean> {

    private String mFilePath;
    private Context mContext;

    public WpSetScreenLockWallpaperTask(Context context, String filePath) {
        mFilePath = filePath;
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // A new WpLockScreenWallpaper is built for each run, and its boolean becomes the task
        // result.
        return new WpLockScreenWallpaper(mContext).setLockWallaper(mFilePath);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // The result chooses which of the two lock-wallpaper string resources is shown.
        if (aBoolean) {
            ToastUtil.showToast(mContext, R.string.set_lockwallpaper_success);
        } else {
            ToastUtil.showToast(mContext, R.string.set_lockwallpaper_failed);
        }
    }
}
