/*
 * Keeps a local folder of downloaded splash ad images in step with the current list of ad beans.
 * syncSplash downloads each bean's image into a cache file and moves it into the splash folder,
 * then deletes any .jpg in that folder that does not belong to a listed bean. A file's name comes
 * from the bean's image URL hash and id, so the same bean always maps to the same path.
 */
package com.ixdetro.picasso.view.splash;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixdetro.ad.bean.ixdetro.AdSplashBean;
import com.ixdetro.picasso.Const;
import com.ixdetro.util.ImgUtil;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SplashManager {
    private static SplashManager instance = null;

    private static final String tag = SplashManager.class.getSimpleName();

    /**
     * Double-checked lazy singleton: only the first caller creates the instance, inside the class
     * lock.
     */
    public static SplashManager getInstance() {
        if (instance == null) {
            synchronized (SplashManager.class) {
                if (instance == null) {
                    instance = new SplashManager();
                }
            }
        }
        return instance;
    }

    private SplashManager() {
    }

    public Bitmap getSplashDefault(Context context) {
        return ImgUtil.loadBitmapFromRes(context, R.drawable.splash);
    }

    /**
     * Path used both as the download target and as the key for keeping a file during merging.
     */
    public String getSplashFilePath(AdSplashBean bean) {
        return Const.Dir.LOCAL_SPLASH + File.separator + getSplashFileName(bean);
    }

    /**
     * Built from the image URL's hashCode and the bean id, so a new URL gives a new file name and
     * a new download.
     */
    public String getSplashFileName(AdSplashBean bean) {
        return bean.getImg().hashCode() + bean.getId() + ".jpg";
    }

    /**
     * Downloads run one after another on the calling thread, before stale files are removed; a
     * null or empty list changes nothing, so files on disk are kept.
     */
    public void syncSplash(List<AdSplashBean> adSplashBeans) {
        if (null != adSplashBeans && !adSplashBeans.isEmpty()) {
            for (AdSplashBean bean : adSplashBeans) {
                downloadSplashImg(bean);
            }
            mergeSplash(adSplashBeans);
        }
    }

    /**
     * Deletes only .jpg files whose path is not among the listed beans' paths; other files are
     * left alone.
     */
    private void mergeSplash(List<AdSplashBean> adSplashBeans) {
        File file = new File(Const.Dir.LOCAL_SPLASH);
        if (file.exists()) {
            HashMap<String, String> locals = new HashMap<String, String>();
            for (AdSplashBean bean : adSplashBeans) {
                LogUtil.i(tag, "getSplashFilePath(bean) = " + getSplashFilePath(bean));
                locals.put(getSplashFilePath(bean), "");
            }

            File[] files = file.listFiles();
            List<File> needDelFiles = new ArrayList<>();
            for (File f : files) {
                if (!locals.containsKey(f.getAbsolutePath())
                        && f.getAbsolutePath().endsWith(".jpg")) {
                    // delete
                    needDelFiles.add(f);
                }
            }
            LogUtil.i(tag, "needDelFiles size = " + needDelFiles.size());
            for (File f : needDelFiles) {
                f.delete();
            }
        }
    }

    /**
     * Skips null beans and beans whose file already exists. Otherwise it streams the URL into a
     * cache file in 4096-byte chunks and moves the file into place.
     */
    private void downloadSplashImg(AdSplashBean bean) {
        if (null != bean) {
            File dir = new File(Const.Dir.LOCAL_SPLASH);
            if (dir.exists() || dir.mkdirs()) {
                String fileName = getSplashFileName(bean);
                String filePath = dir.getAbsolutePath() + File.separator + fileName;

                File dirCache = new File(Const.Dir.CACHE);
                if (!dirCache.exists()) {
                    dirCache.mkdirs();
                }

                if (!dirCache.exists()) {
                    dirCache.mkdirs();
                }
                String tmpFilePath = Const.Dir.CACHE + File.separator + fileName;

                LogUtil.i(this, "update-save", filePath);

                String downloadUrl = bean.getImg();
                try {
                    FileOutputStream fos = null;
                    File localFile = new File(filePath);
                    if (!localFile.exists()) { // download path not exists
                        fos = new FileOutputStream(tmpFilePath);
                        InputStream is = null;
                        try {
                            URL url = new URL(downloadUrl);
                            is = url.openStream();
                            byte[] data = new byte[4096];
                            int i;
                            while ((i = is.read(data)) != -1) {
                                fos.write(data, 0, i);
                            }
                            is.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On a failed download the partial cache file is deleted, so the size
                            // check below finds nothing to move.
                            new File(tmpFilePath).delete();
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (Exception ignored) {
                                }
                            }
                            if (fos != null) {
                                fos.close();
                            }
                        }
                        File file = new File(tmpFilePath);
                        // Files of 10 bytes or fewer are never moved into the splash folder, so an
                        // empty or failed download is not kept as a splash image.
                        if (file.length() > 10) {
                            file.renameTo(new File(filePath));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                LogUtil.w(this, "mk splash dir failed");
        }
    }

}
