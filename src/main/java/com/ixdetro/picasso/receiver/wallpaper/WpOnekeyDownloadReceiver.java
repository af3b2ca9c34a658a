/*
 * Downloads the next wallpaper for the chosen category on a background thread when a one-key
 * broadcast arrives, and can also apply it. Progress is published in the NEXT_ONEKEY_WALLPAPER
 * preference: "downloading" while working, "faild" on failure, the saved file path when a download
 * is waiting to be applied, and null when nothing is pending or the image was applied. Threads
 * lock the receiver class, so overlapping broadcasts are processed one after another.
 */
package com.ixdetro.picasso.receiver.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixdetro.picasso.model.bean.wallpaper.WpImageRequestParameterBean;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.util.wallpaper.WpOnekeyURLUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.StrUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;

public class WpOnekeyDownloadReceiver extends BroadcastReceiver {
    public static final String ACTION_ONEKEY_DOWNLOAD = "Picasso_ACTION_ONEKEY_DOWNLOAD";
    public static final String ACTION_ONEKEY_DOWNLOAD_AND_SET = "Picasso_ACTION_ONEKEY_DOWNLOAD_AND_SET";

    private boolean mSetWallpaper = false;

    public final String tag = WpOnekeyDownloadReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i(tag,"onreceiver --- " + intent.getAction());
        // Only ACTION_ONEKEY_DOWNLOAD_AND_SET asks for the image to be applied; any other action
        // only downloads. Each broadcast starts its own thread.
        mSetWallpaper = ACTION_ONEKEY_DOWNLOAD_AND_SET.equals(intent.getAction());
        new DownloadWallpaperThread(context,mSetWallpaper).start();
    }

    private class DownloadWallpaperThread extends Thread {
        private Context mContext;
        private String mWallpaperURL;
        private boolean mSetWallpaper;

        public DownloadWallpaperThread(Context context,boolean needSetWallpaper) {
            super();
            mContext = context;
            mSetWallpaper = needSetWallpaper;
        }

        /**
         * Returns null when no CATEGORY_ID has been chosen or when the URL lookup throws. The
         * requested width is twice the display width, and the height is the display height.
         */
        private String getWallpaperURL(){
            String catalog = null;
            String chooseCatalog = PrefUtil.getString(mContext, "CATEGORY_ID", catalog);

            String wallpaperURL = null;
            if(chooseCatalog == null){
                //无数据
                return null;
            }

            try {
                wallpaperURL = WpOnekeyURLUtil.getNextWallpaperURL(mContext, DeviceUtil.getDisplayW(mContext)*2, DeviceUtil.getDisplayH(mContext), chooseCatalog);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return wallpaperURL;
        }

        /**
         * Extracts the image id from the URL with the bean's matcher, using .jpg as the suffix.
         * This id names both the saved file and the album entry.
         */
        private String getSaveFileId(String wpUrl) {
            WpImageRequestParameterBean parameter = new WpImageRequestParameterBean(wpUrl , false ,".jpg" ,null);
            LogUtil.i("Receive", "wallpaper url = " + wpUrl + " suffix = " + parameter.getSuffix());
            String imageId = StrUtil.getMatcger(parameter.getMatcher(), wpUrl);
            LogUtil.i("Receive"," iamge id = " + imageId);
            return imageId;
        }

        private void setWallpaperStatus(Context c ,String status){
            PrefUtil.putString(c, "NEXT_ONEKEY_WALLPAPER", status);
            LogUtil.i(tag,"onReceive","status:" + status);
        }

        @Override
        public void run() {
            super.run();

            // Locking the class object allows one download at a time across all thread instances,
            // so their status updates do not interleave.
            synchronized (WpOnekeyDownloadReceiver.class) {
                //获取壁纸URL
                mWallpaperURL = getWallpaperURL();
                if(mWallpaperURL == null){
                    setWallpaperStatus(mContext, null);
                    return ;
                }

                try {
                    setWallpaperStatus(mContext, "downloading");

                    //下载
                    String id = getSaveFileId(mWallpaperURL);
                    String savePath = WpWallpaperUtil.getWpPath(mContext, id);
                    String filePath = NetUtil.downloadFileToPath(mContext, mWallpaperURL, savePath);


                    // A null filePath makes the File constructor throw NullPointerException, which
                    // the outer catch reports as "faild". A missing file sets "faild" and returns
                    // before anything is applied.
                    File savedFile = new File(filePath);
                    if(filePath != null && savedFile.exists()){
                        try {
                            // A failed album insert only shows a toast; the wallpaper can still be
                            // applied or left pending.
                            SystemAlbumDb.insertAlbumDb(mContext, id, filePath);
                        }catch (Exception e){
                            e.printStackTrace();
                            ToastUtil.showToast(mContext,R.string.error_unknow_please_tryagain);
                        }
                    }else{
                        setWallpaperStatus(mContext, "faild");
                        return ;
                    }

                    boolean isNeedSetting = PrefUtil.getBoolean(mContext, "ONEKEY_WALLPAPER_NEED_SETTING", false);
                    // A pending ONEKEY_WALLPAPER_NEED_SETTING flag forces the image to be applied
                    // even for a download-only broadcast. The flag is cleared once it is used, so
                    // it takes effect a single time.
                    mSetWallpaper = mSetWallpaper || isNeedSetting;
                    //设置壁纸
                    if(mSetWallpaper){
                        if(isNeedSetting){
                            PrefUtil.putBoolean(mContext, "ONEKEY_WALLPAPER_NEED_SETTING", false);
                        }

                        setWallpaperStatus(mContext, null);
                        //设置壁纸
                        WpWallpaperUtil.setWallpaper(mContext, filePath);
                        //发送广播
                        CtxUtil.sendBroadcast(mContext, ACTION_ONEKEY_DOWNLOAD);
                    }else{
                        if(filePath != null && savedFile.exists()) {
                            // The stored path marks an image that has been downloaded but not yet
                            // applied.
                            setWallpaperStatus(mContext, filePath);
                        }else {
                            setWallpaperStatus(mContext, "faild");
                        }
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                    setWallpaperStatus(mContext, "faild");
                }
            }
        }
    }
}
