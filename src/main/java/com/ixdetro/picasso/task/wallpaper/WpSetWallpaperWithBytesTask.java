/*
 * Sets the wallpaper from an in-memory byte array in the background and shows a short success or
 * failure toast.
 */
package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.lovebizhi.wallpaper.R;

public class WpSetWallpaperWithBytesTask extends AsyncTask<Void, Void, Boolean>{

    protected byte[] mBytes;
    protected Context mContext;

    public WpSetWallpaperWithBytesTask(Context context,byte[] bytes){
        mContext = context;
        mBytes = bytes;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }


    @Override
    protected Boolean doInBackground(Void... params) {
        // The bytes are passed as they are to WpWallpaperUtil, and its boolean becomes the result.
        return WpWallpaperUtil.setWallpaper(mContext, mBytes);
    }



    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // The toast is built directly with Toast here, not through ToastUtil as in the other
        // wallpaper tasks.
        if(aBoolean)
            Toast.makeText(mContext, R.string.set_wallpaper_success, Toast.LENGTH_SHORT).show();
        else{
            Toast.makeText(mContext, R.string.set_wallpaper_failed, Toast.LENGTH_SHORT).show();
        }
    }

}
