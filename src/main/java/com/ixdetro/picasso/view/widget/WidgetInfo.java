/*
 * Drives a home-screen wallpaper widget that pages through a remote image list, showing one large
 * image and three thumbnails and reacting to taps routed back through a service. A single browsing
 * position, stored in shared preferences, is split into 30-entry pages; each page of image ids is
 * fetched on demand for the selected categories and kept in a WidgetCache saved to a file. Every
 * redraw goes through updateWidget, which decodes the image files that already exist, starts
 * downloads for missing ones and re-binds click intents. Each finished fetch or download calls
 * updateWidget again, so the widget fills in over several passes.
 */
package com.ixdetro.picasso.view.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ImageSize;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.WpCategoryDbAdapter;
import com.ixdetro.picasso.task.wallpaper.ImageListUpdateTask;
import com.ixdetro.picasso.task.wallpaper.WpCategoryUpdateTask;
import com.ixdetro.picasso.task.wallpaper.WpDownloadTask;
import com.ixdetro.picasso.task.wallpaper.WpSetWallpaperTask;
import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.view.MainActivityForWidget;
import com.ixdetro.picasso.view.wallpaper.WpPreviewImgActivityForWidget;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.MyToast;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class WidgetInfo {
    /**
     * Format template taking an image id, a width and a height; used for the full-size downloads
     * behind the set-wallpaper and preview actions.
     */
    static final String WP_DOWNLOAD_URL = Const.URL.host("http://img0.wallpaper-cdn.example/wallpaper?imgid=%s&reso=%sx%s");

    /**
     * These statics are reassigned by every constructor call, so all instances share the paths
     * computed last.
     */
    static String WIDGET_DIR = null;
    static String TAG = "WidgetInfo";
    static File CACHE_FILE = null;
    /**
     * Deleted by the constructor when present; only CACHE_FILE is read or written afterwards.
     */
    static File CACHE_FILE_OLD_VISION_BEFORE_30 = null;
    /**
     * Passed as the second argument whenever a fresh WidgetCache is built in the widget directory.
     */
    static final int CACHE_SIZE = 2;

    static final String WIDGET_PREF_NAME = "com.ixdetro.widget";

    /**
     * Redraw hints passed as updateWidget's opt; NORMAL also serves as the zero default for the
     * stored position and as the request code and flags of every PendingIntent.
     */
    private static final int PRE = -1;
    private static final int NORMAL = 0;
    private static final int NEXT = 1;

    /**
     * Action strings carried by click intents; linkViews binds each to a view, and the thumbnail
     * action gets a 1 to 3 suffix per thumbnail.
     */
    static final String ACTION_WIDGET_CLICK_SETTING = "com.ixdetro.widget.click.setting";

    static final String ACTION_WIDGET_CLICK_THUMB = "com.ixdetro.widget.click.thumb";
    static final String ACTION_WIDGET_CLICK_NEXT = "com.ixdetro.widget.click.next";
    static final String ACTION_WIDGET_CLICK_PREV = "com.ixdetro.widget.click.prev";
    static final String ACTION_APPWIDGET_UPDATE_OPTIONS = "android.appwidget.action.APPWIDGET_UPDATE_OPTIONS";
    static final String ACTION_WIDGET_CLICK_PREVIEW = "com.ixdetro.widget.click.preview";
    static final String ACTION_WIDGET_CLICK_SETWALLPAPER = "com.ixdetro.widget.click.setwallpaper";
    static final String ACTION_WIDGET_CLICK_REFRESH = "com.ixdetro.widget.click.refresh";
    static final String ACTION_WIDGET_CLICK_LOGO = "com.ixdetro.widget.click.logo";

    /**
     * Used for the no-network message, which downloadImage and updateImageList can raise on any
     * redraw.
     */
    private MyToast mToast = new MyToast(2000);
    /**
     * Null until updateCache finds at least one category; getImageData builds it lazily.
     */
    WidgetCache cache;
    /**
     * Parallel arrays filled from one category cursor, so index i of each describes the same row;
     * cataIds is also matched to selected by position.
     */
    String[] cataIds;
    String[] cataNames;
    /**
     * 網絡分類英文名稱
     */
    String[] cataRNames;
    /**
     * One flag per category row in cursor order, true when that row's widget-selection column is
     * "1"; while empty, updateImageList loads it instead of fetching.
     */
    List<Boolean> selected = new ArrayList<Boolean>();

    /**
     * Holds the browsing position under the key "ImageId".
     */
    final SharedPreferences pref;
    /**
     * Display size read at construction; downloadImage requests widget images at width by
     * height/3.
     */
    final int width;
    final int height;
    /**
     * Non-null while a list fetch is running, which keeps updateImageList from starting a second
     * one; cleared by the fetch callback and by refreshWidget.
     */
    ImageListUpdateTask imageListUpdateTask;

    /**
     * Prepares the widget directory and cache file paths, then draws the widget once. The finally
     * block runs even when directory setup fails, so the preferences, display size and a first
     * updateWidget pass all happen before the IOException reaches the caller.
     */
    public WidgetInfo(Context context) throws IOException {
        super();
        selected = new ArrayList<Boolean>();
        mToast = new MyToast(2000);

        try {
            // makeDir failing, or returning null so getAbsolutePath throws, both land in the catch
            // below.
            WIDGET_DIR = FileUtil.makeDir(Const.Dir.WIDGET).getAbsolutePath();
            CACHE_FILE_OLD_VISION_BEFORE_30 = new File(WIDGET_DIR
                    + File.separator + "cache.dat");
            CACHE_FILE = new File(WIDGET_DIR + File.separator + "cache_new.dat");

            // cache.dat is removed at every start; only cache_new.dat is used by this class.
            if (CACHE_FILE_OLD_VISION_BEFORE_30.exists()) {
                CACHE_FILE_OLD_VISION_BEFORE_30.delete();
            }
        } catch (Exception e) {
            Toast.makeText(context, R.string.not_found_sdcard,
                    Toast.LENGTH_SHORT).show();
            throw new IOException("sdcard not exsit");
        } finally {
            pref = context.getApplicationContext().getSharedPreferences(
                    WIDGET_PREF_NAME, Context.MODE_PRIVATE);

            width = DeviceUtil.getDisplayW(context);
            height = DeviceUtil.getDisplayH(context);
            LogUtil.i(context, TAG, " initiliztion finish ");
            // The first draw also loads the categories and the cache through getImageData.
            updateWidget(context, NORMAL);
        }
    }

    /**
     * 清空所有相关配置.
     *
     * @param context
     */
    private void clearAll(Context context) {

        // Empties the in-memory cache, wipes every preference including the stored position, then
        // deletes every file in the widget directory, which holds both the cache file and the
        // downloaded images.
        if (cache != null)
            cache.clear();

        pref.edit().clear().commit();

        File dir = FileUtil.makeDir(Const.Dir.WIDGET);

        if (dir != null) {
            FileUtil.deleteAllFilesIn(dir);
        }


    }

    /**
     * Loads the category table into the parallel arrays and builds the page cache. With no
     * categories it starts a category fetch and leaves cache unset; otherwise it reuses the saved
     * cache file when it holds at least one character, or starts an empty cache. Any exception is
     * only printed, leaving earlier field values in place.
     */
    private void updateCache(Context context) {
        List<String> tempCids = new ArrayList<String>();
        List<String> tempNames = new ArrayList<String>();
        List<String> tempRnames = new ArrayList<String>();

        try {
            Cursor cursor = WpCategoryDbAdapter.getInstance().findAll(context);

            int idCol = cursor
                    .getColumnIndexOrThrow(WpCategoryDbAdapter.TABLE_CATEGORY_KEY_CID);
            int rnameCol = cursor
                    .getColumnIndexOrThrow(WpCategoryDbAdapter.TABLE_CATEGORY_KEY_RNAME);
            int nameCol = cursor
                    .getColumnIndexOrThrow(WpCategoryDbAdapter.TABLE_CATEGORY_KEY_RNAME);

            while (cursor.moveToNext()) {
                tempCids.add(cursor.getString(idCol));
                tempNames.add(cursor.getString(nameCol));
                tempRnames.add(cursor.getString(rnameCol));
            }

            CtxUtil.closeDBCursor(cursor);

            if (tempCids.isEmpty()) {
                // When the category fetch finishes, its redraw reaches updateCache again through
                // getImageData, since cache is still null, and now finds rows.
                new WpCategoryUpdateTask(context) {
                    @Override
                    protected void onPostExecute(List<CategoryBean> result) {
                        super.onPostExecute(result);
                        updateWidget(context, NORMAL);
                    }

                }.execute();

            } else {

                if (CACHE_FILE.exists()) {
                    FileReader reader = null;
                    try {

                        reader = new FileReader(CACHE_FILE);
                        // A first read of -1 means the file is empty, so a fresh cache is built
                        // instead of loading it.
                        if (reader == null || reader.read() == -1) {
                            cache = new WidgetCache(WIDGET_DIR, CACHE_SIZE);
                        } else {
                            cache = new WidgetCache(CACHE_FILE);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } else {
                    cache = new WidgetCache(WIDGET_DIR, CACHE_SIZE);
                }
            }

            // These run in both branches, so an empty table leaves empty arrays rather than null,
            // and updateImageList's null check no longer reloads them.
            cataIds = tempCids.toArray(new String[]{});
            cataNames = tempNames.toArray(new String[]{});
            cataRNames = tempRnames.toArray(new String[]{});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载选择的标签
     *
     * @param context
     */
    public void loadSetting(Context context) {
        // Builds the list locally and swaps it in only after the whole cursor is read, so a
        // failure keeps the previous selection.
        List<Boolean> selected = new LinkedList<Boolean>();

        try {
            Cursor cursor = WpCategoryDbAdapter.getInstance().findAll(context);

            int selectedCol = cursor.getColumnIndexOrThrow(WpCategoryDbAdapter.TABLE_CATEGORY_KEY_SELECTED_FOR_WIDGET);

            while (cursor.moveToNext()) {
                selected.add(cursor.getString(selectedCol).equals("1"));
            }

            CtxUtil.closeDBCursor(cursor);

            this.selected = selected;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存标签选择
     *
     * @param context
     */
    private void saveSetting(Context context) {
        // Writes each flag back by position, storing selected[i] against cataIds[i], so both must
        // come from the same cursor order and selected must not be longer than cataIds.
        int i = 0;
        for (Boolean item : selected) {
            String cid = cataIds[i];
            if (item) {
                try {
                    WpCategoryDbAdapter.getInstance().updateCategoryForWidget(context, cid, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    WpCategoryDbAdapter.getInstance().updateCategoryForWidget(context, cid, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            i++;
        }
    }

    /**
     * Resets the position to 0 and discards every cached page on a new thread, then redraws on the
     * calling thread. The Handler is created in the Runnable's field initializer, which runs when
     * the Runnable is built here, so it binds to the caller's looper; clearing imageListUpdateTask
     * lets that redraw start a fresh fetch for page 0.
     */
    private void refreshWidget(final Context context) {
        new Thread(new Runnable() {
            Handler handler = new Handler();

            @Override
            public void run() {
                setImageId(NORMAL);

                if (cache != null) {
                    cache.clear();
                    CACHE_FILE.delete();
                }

                imageListUpdateTask = null;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        updateWidget(context, NORMAL);
                    }
                });

            }
        }).start();
    }

    /**
     * Stores the current position back unchanged and redraws, keeping the cached pages, unlike
     * refreshWidget.
     */
    public void refresh(Context context) {
        setImageId(imageId());

        updateWidget(context, NORMAL);
    }

    /**
     * Each call performs at most one step toward a fetch: load categories if none are loaded, else
     * load the selection if empty, else fetch when online. A first draw can therefore take several
     * updateWidget passes before the request goes out, and while a fetch is running further calls
     * do nothing.
     */
    private void updateImageList(final Context context, final int cacheId) {
        if (imageListUpdateTask == null) {
            if (cataIds == null) {
                updateCache(context);
            } else if (selected.isEmpty()) {
                loadSetting(context);
            } else if (NetUtil.isNetworkAvailable(context)) {
                LogUtil.i(context, TAG, "updateImageList cacheId=" + cacheId);
                // Passes 30 and cacheId * 30, matching the 30-entry pages of cacheId(); page 2
                // gives 60.
                imageListUpdateTask = new ImageListUpdateTask(context, cataIds,
                        selected, 30, cacheId * 30);

                imageListUpdateTask
                        .setOnPostExecuteImageListUpdate(new ImageListUpdateTask.OnPostExecuteImageListUpdate() {

                            @Override
                            public void onPostExecute(Context context,
                                                      List<WpBean> result) {
                                // Cleared before handling the result so that the redraw inside
                                // onImageListUpdate may start another fetch if a page is still
                                // missing.
                                imageListUpdateTask = null;
                                onImageListUpdate(context, result, cacheId);
                            }
                        });

                imageListUpdateTask.execute();
            } else {

                mToast.toast(context, R.string.cannnot_connect_network, Toast.LENGTH_SHORT);

            }

        }
    }

    private void onImageListUpdate(Context context, List<WpBean> images,int cacheId) {
        if (images != null && images.size() != 0) {

            int len = images.size();

            LogUtil.i(context, TAG, "size of image list = " + len);
            String[] idList = new String[len];

            String[] cateIdList = new String[len];

            int totalCount = 0;
            for (int i = 0; i < len; i++) {
                // Kept entries are packed from slot 0, so totalCount is both the count so far and
                // the next free slot.
                if (!images.get(i).isCopyright) {
                    idList[totalCount] = images.get(i).id;
                    cateIdList[totalCount] = images.get(i).cid;

                    LogUtil.i(WidgetInfo.TAG, "total = " + totalCount + " id = " + idList[totalCount]);
                    LogUtil.i(WidgetInfo.TAG, "total = " + totalCount + " cid = " + cateIdList[totalCount]);

                    totalCount++;
                }
            }

            LogUtil.i(WidgetInfo.TAG, "onImageListUpdate", "totalCount = " + totalCount
                    + " cache_images = 30");

            if (totalCount == 0) {
                return;
            }

            int total_need_add = (len - totalCount);

            Random ran = new Random();

            // fill the slots of copyrighted images with randomly repeated ones
            for (int i = 0; i < total_need_add; i++) {
                // nextInt(totalCount) gives 0 to totalCount-1; after subtracting one and clamping,
                // totalCount 27 yields indexes 0 to 25, with 0 reached from both 0 and 1.
                int index = ran.nextInt(totalCount) - 1;

                if (index < 0) {
                    index = 0;
                }
                idList[totalCount + i] = idList[index];
                cateIdList[totalCount + i] = cateIdList[index];

                LogUtil.i(WidgetInfo.TAG, "total = " + (totalCount + i)
                        + " id = " + idList[index] + " index = " + index + " i = " + i);
                LogUtil.i(WidgetInfo.TAG, "total = " + (totalCount + i)
                        + " cid = " + cateIdList[index] + " index = " + index + " i = " + i);
            }


            // Saved to CACHE_FILE at once, the file updateCache loads the cache from on a later
            // start.
            cache.cacheImages(cacheId, idList, cateIdList);
            cache.save(CACHE_FILE);


            updateWidget(context, NORMAL);
        }

    }

    /**
     * Rebuilds the whole widget in one RemoteViews and pushes it to both the 4x4 and 4x5
     * providers. Steps run in order: large image, thumbnails, prefetch of the next image, buttons.
     * If one throws, the later ones are skipped, but the finally block still binds the click
     * intents and pushes the views.
     */
    public void updateWidget(Context context, int opt) {

        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        ComponentName widget4x4 = new ComponentName(context, IxdetroWidget4x4.class);
        ComponentName widget4x5 = new ComponentName(context, IxdetroWidget4x5.class);
        // One layout serves both widget sizes.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4x4_4x5);

        try {
            updatePrimary(context, views);
            updateThumbs(context, views, opt);
            preDownloadImage(context);
            updateButtons(views);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            linkViews(context, views);
            wm.updateAppWidget(widget4x4, views);
            wm.updateAppWidget(widget4x5, views);
        }
        LogUtil.i(context, TAG, " updateWidget finish ");

    }

    /**
     * Downloads one image's reduced-size file into the widget directory, named after its id. It
     * does nothing for a null datum, one already downloading or barred from downloading, or when
     * available space is 512000 or less. The downloading flag is set before the task starts, so
     * redraws during the download do not queue a second one.
     */
    private void downloadImage(final Context context, final ImageDatum imageDatum) {
        if (imageDatum == null || imageDatum.isDownloading() || //下载中
                imageDatum.isProhibitDownload() || //下载失败, 禁止下载
                DeviceUtil.getAvailableSpace() <= 512000L) { //内存不足
            return;
        }

        if (NetUtil.isNetworkAvailable(context)) { //网络正常
            imageDatum.setDownloading(true);

            File dir = FileUtil.makeDir(Const.Dir.WIDGET);

            // Requests display width by a third of display height, e.g. 1080x1920 asks for
            // 1080x640.
            new WpDownloadTask(context, String.format(Const.URL.host("http://static.wallpaper-cdn.example/wallpaper?imgid=%s&reso=%sx%s"), imageDatum.imageID, width, height / 3),
                    new File(dir.getAbsolutePath() + File.separator + imageDatum.imageID + ".jpg").getAbsolutePath()) {

                @Override
                protected void onPostExecute(byte[] result) {
                    super.onPostExecute(result);

                    // A null result and a missing cache file both count as a failure; the count is
                    // kept on the datum, and later passes stop retrying once isProhibitDownload
                    // reports true.
                    if (result == null) {
                        LogUtil.w(context, TAG, "download failed");
                        imageDatum.downloadFailedCountUp();
                    } else if (!cache.getImageFile(imageDatum.imageID).exists()) {
                        LogUtil.w(context, TAG, "download failed");
                        imageDatum.downloadFailedCountUp();
                    }

                    // Runs on success and failure alike, so the flag is cleared and the widget
                    // redraws with the new file or tries again.
                    updateState(context, imageDatum);

                }

            }.execute();
        } else {
            mToast.toast(context, R.string.cannnot_connect_network, Toast.LENGTH_SHORT);
        }
    }

    /**
     * The flag must be cleared before redrawing, otherwise downloadImage would skip this image on
     * that pass.
     */
    private void updateState(Context context, ImageDatum imageDatum) {
        imageDatum.setDownloading(false);
        updateWidget(context, NORMAL);
    }

    /**
     * Shows the current position's image in the large view, decoded from its cached file. Without
     * a file it shows the loading drawable and primary_linearlayout and starts a download; if the
     * datum is barred from downloading, it shows the drawable in place of that layout and starts
     * nothing.
     */
    private void updatePrimary(Context context, RemoteViews views) {

        ImageDatum imageDatum = getImageDatum(context);

        if (imageDatum != null) { //图片数据存在
            File imageFile = cache.getImageFile(imageDatum.imageID);
            LogUtil.i(context, TAG, " updatePrimary " + imageFile.getPath());
            if (imageFile.exists()) {
                try {
                    ImageDecoder d = new FileImageDecoder(imageFile);

                    // Decode target of 400 density-independent pixels per side, e.g. density 2.0
                    // gives 800x800.
                    float scale = DeviceUtil.getDisplayDensity(context);
                    int j = (int) (400.0F * scale);
                    int i = (int) (400.0F * scale);

                    views.setImageViewBitmap(R.id.primary, d.decode(new ImageSize(j, i), ImageDecoder.ImageScaleType.IN_SAMPLE_POWER_OF_2));

                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached even when decoding threw, in which case no bitmap is set on this pass.
                views.setViewVisibility(R.id.primary, View.VISIBLE);
                views.setViewVisibility(R.id.primary_linearlayout, View.GONE);

                return;
            }
        }

        views.setImageViewResource(R.id.primary, R.drawable.loading_thumb);
        views.setViewVisibility(R.id.primary_linearlayout, View.VISIBLE);
        views.setViewVisibility(R.id.primary, View.INVISIBLE);

        // A null datum passes this check, but downloadImage then returns at once.
        if (checkDownloadProhibit(imageDatum)) {
            views.setViewVisibility(R.id.primary, View.VISIBLE);
            views.setViewVisibility(R.id.primary_linearlayout, View.INVISIBLE);
            return;
        }

        downloadImage(context, imageDatum);
    }

    /**
     * Draws thumbnail thumbId, 0 to 2, the same way as updatePrimary, showing its check mark when
     * hidden is false. View ids are derived as R.id.thumb1 + thumbId and R.id.check1 + thumbId, so
     * each group of ids must be consecutive in the generated R class.
     */
    private void updateThumb(Context context, RemoteViews views, int thumbId,
                             boolean hidden, int opt) {
        ImageDatum imageDatum = getImageDatum(context, thumbId);
        int thumbView = R.id.thumb1 + thumbId;
        int checkView = R.id.check1 + thumbId;

        if (imageDatum != null) { //图片数据存在
            File imageFile = cache.getImageFile(imageDatum.imageID);
            LogUtil.i(context, TAG, " updateThumb " + imageFile.getPath());
            if (imageFile.exists()) {
                try {
                    ImageDecoder d = new FileImageDecoder(imageFile);

                    float scale = DeviceUtil.getDisplayDensity(context);

                    // Thumbnails decode to 150 dp per side, e.g. density 1.5 gives 225x225.
                    int j = (int) (150 * scale);
                    int i = (int) (150 * scale);

                    views.setImageViewBitmap(thumbView, d.decode(new ImageSize(j, i),
                                    ImageDecoder.ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    );
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (hidden)
                    views.setViewVisibility(checkView, View.INVISIBLE);
                else
                    views.setViewVisibility(checkView, View.VISIBLE);
                return;
            }
        }

        // The placeholder alternates by the absolute index shown: even indexes get loading_thumb,
        // odd ones loading_thumb_odd.
        views.setImageViewResource(thumbView, ((imageId(thumbId))%2 == 0)?R.drawable.loading_thumb:R.drawable.loading_thumb_odd);

        // Barred images keep the placeholder and are not retried.
        if (checkDownloadProhibit(imageDatum)) {
            return;
        }


        downloadImage(context, imageDatum);
    }

    private boolean checkDownloadProhibit(ImageDatum imageDatum) {
        return imageDatum != null && imageDatum.isProhibitDownload();
    }

    /**
     * At position 0 the thumbnails show indexes 0, 1, 2 and the first is current, so its check
     * mark is shown; at any position p above 0 they show p-1, p, p+1 and the middle one is marked.
     * The third thumbnail is never marked.
     */
    private void updateThumbs(Context context, RemoteViews views, int opt) {
        if (imageId() == NORMAL) {
            updateThumb(context, views, 0, false, opt);
            updateThumb(context, views, 1, true, opt);
        } else {
            updateThumb(context, views, 0, true, opt);
            updateThumb(context, views, 1, false, opt);
        }
        updateThumb(context, views, 2, true, opt);
    }

    /**
     * Fetches the image after the last thumbnail ahead of time: thumbId 3 maps to position+2, e.g.
     * position 5 shows 4 to 6 and prefetches 7, and position 0 prefetches 3. The lookup may fall
     * on the next page, which getImageData then requests.
     */
    private void preDownloadImage(Context context) {
        ImageDatum next = getImageDatum(context, 3);

        if (next != null
                && !cache.getImageFile(next.imageID).exists()) {
            downloadImage(context, next);
        }
    }

    private void updateButtons(RemoteViews views) {
        int res = R.drawable.previous_black;

        if (imageId() == 0) {
            res = R.drawable.previous_black;
        }
        views.setImageViewResource(R.id.prevPage, res);
    }

    /**
     * Attaches click actions: the logo opens MainActivityForWidget, and every other control sends
     * its action to WidgetService. All PendingIntents use request code 0 and flags 0, so the three
     * thumbnail intents carry distinct actions, because intents differing only in extras resolve
     * to the same PendingIntent.
     */
    private void linkViews(Context context, RemoteViews views) {
        Intent intent = new Intent(context, MainActivityForWidget.class);
        intent.setAction(ACTION_WIDGET_CLICK_LOGO);

        views.setOnClickPendingIntent(R.id.logo,
                PendingIntent.getActivity(context, NORMAL, intent, NORMAL));

        ComponentName widget = new ComponentName(context, WidgetService.class);
        intent = new Intent(ACTION_WIDGET_CLICK_SETTING);
        intent.setComponent(widget);

        views.setOnClickPendingIntent(R.id.setting,
                PendingIntent.getService(context, NORMAL, intent, NORMAL));

        intent = new Intent(ACTION_WIDGET_CLICK_SETWALLPAPER);
        intent.setComponent(widget);

        views.setOnClickPendingIntent(R.id.setWallpaper,
                PendingIntent.getService(context, NORMAL, intent, NORMAL));

        intent = new Intent(ACTION_WIDGET_CLICK_PREVIEW);
        intent.setComponent(widget);

        views.setOnClickPendingIntent(R.id.primary,
                PendingIntent.getService(context, NORMAL, intent, NORMAL));

        intent = new Intent(ACTION_WIDGET_CLICK_REFRESH);
        intent.setComponent(widget);

        views.setOnClickPendingIntent(R.id.refresh,
                PendingIntent.getService(context, NORMAL, intent, NORMAL));

        intent = new Intent(ACTION_WIDGET_CLICK_PREV);
        intent.setComponent(widget);

        views.setOnClickPendingIntent(R.id.prevPage,
                PendingIntent.getService(context, NORMAL, intent, NORMAL));

        intent = new Intent(ACTION_WIDGET_CLICK_NEXT);
        intent.setComponent(widget);

        views.setOnClickPendingIntent(R.id.nextPage,
                PendingIntent.getService(context, NORMAL, intent, NORMAL));

        // Walks the ids from thumb1 to thumb3 numerically, relying on the same consecutive ids as
        // updateThumb; the extra thumbId runs 0 to 2.
        for (int i = R.id.thumb1; i <= R.id.thumb3; i++) {
            int j = i - R.id.thumb1;
            intent = new Intent(ACTION_WIDGET_CLICK_THUMB + (j + 1));
            intent.setComponent(widget);
            intent.putExtra("thumbId", j);
            views.setOnClickPendingIntent(i, PendingIntent.getService(context,
                    NORMAL, intent, NORMAL));
        }

        LogUtil.i(context, TAG, "linkViews finish");

    }

    //cacheId  开机状态:第一次进入 , 或者刷新数据
    private ImageDatum[] getImageData(Context context, int cacheId) {
        // Builds the cache on first use. A missing page triggers a list fetch and this pass gets
        // null; the fetch redraws the widget once the page is stored.
        if (cache == null) {
            updateCache(context);
        }

        ImageDatum[] data = cache.getImageData(cacheId);

        if (data == null) {//cache 中不没有,当前 cacheId 范围的 图片
            updateImageList(context, cacheId);
        }


        return data;

    }

    /**
     * return null if the image datum does lost
     */
    public ImageDatum getImageDatum(Context context) {
        // Indexes the current position's page at its offset, e.g. position 65 reads page 2, slot
        // 5.
        ImageDatum[] data = getImageData(context, cacheId());

        if (data == null)
            return null;

        return data[imageIdOfCache()];
    }

    /**
     * return null if the image datum does lost
     */
    public ImageDatum getImageDatum(Context context, int thumbId) {
        // The page is chosen per thumbnail, so near a boundary neighbours can come from different
        // pages: at position 30, thumbnail 0 shows index 29 from page 0 while the others use page
        // 1.
        ImageDatum[] data = getImageData(context, cacheId(thumbId));

        if (data == null)
            return null;

        return data[imageIdOfCache(thumbId)];

    }

    private void setImageId(int imageId) {
        // commit writes to storage before returning, unlike apply.
        pref.edit().putInt("ImageId", imageId).commit();
    }

    private int imageId() {
        return pref.getInt("ImageId", NORMAL);
    }

    // 第一次 开機時 thumbid =0 imageid+1=1 开机时主界面显示了 string[0]
    //和 string[1]左边的 缩略图
    private int imageId(int thumbId) {
        // Position 0 is treated as 1 so the thumbnails start at index 0: position 0 or 1 gives 0,
        // 1, 2 for thumbIds 0 to 2, and position 7 gives 6, 7, 8.
        int id = imageId();

        if (id == 0) {
            id++;
        }

        return id - 1 + thumbId;
    }

    private int cacheId() {
        // Pages hold 30 entries, so position 65 is on page 2.
        return imageId() / 30;
    }

    private int cacheId(int thumbId) {
        return imageId(thumbId) / 30;
    }

    private int imageIdOfCache() {
        // Offset within the page, so position 65 gives 5.
        return imageId() % 30;
    }

    private int imageIdOfCache(int thumbId) {
        return imageId(thumbId) % 30;
    }

    /**
     * Applies the category choices from the settings screen. At least one must be checked,
     * otherwise only a toast is shown; checkedItems is compared position by position with
     * selected, so it must not be longer than selected. Only a real change saves the flags and
     * resets the widget to position 0 with an emptied cache.
     */
    public void onUpdateSelected(Context context, boolean[] checkedItems) {
        boolean hasChoose = false;

        for (boolean b : checkedItems) {
            if (b) {
                hasChoose = true;
                break;
            }
        }

        if (hasChoose) {
            boolean modified = false;
            for (int i = 0; i < checkedItems.length; i++) {
                if (checkedItems[i] != selected.get(i)) {
                    selected.set(i, checkedItems[i]);
                    modified = true;
                }

            }

            if (modified) {
                saveSetting(context);
                Toast.makeText(context, R.string.update_category_please_wait,
                        Toast.LENGTH_SHORT).show();

                try {
                    refreshWidget(context);
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
        } else {
            Toast.makeText(context, R.string.please_choose_least_one_category,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the category settings screen; FLAG_ACTIVITY_NEW_TASK is required when starting an
     * activity from a non-activity context.
     */
    public void onClickSetting(Context context) {
        LogUtil.i(context, TAG, "onClickSetting");

        MobclickAgent.onEvent(context, "BigWidgetClickSetting");

        Intent intent = new Intent(context, WpChangeCategoryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * Sets the current image as wallpaper, downloading its full-size file first when absent. It
     * reads the cache directly, so a missing page only shows the network toast instead of starting
     * a fetch, and cache must already be built.
     */
    public void onClickSetWallpaper(final Context context) {
        MobclickAgent.onEvent(context, "BigWidgetClickSetWallpaper");
        if (NetUtil.isNetworkAvailable(context)) {
            final ImageDatum datum = cache.getImageDatum(cacheId(),
                    imageIdOfCache());

            if (datum == null) {
                Toast.makeText(context,
                        R.string.get_image_faile_please_check_network,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            final File wpFile = new File(
                    WpWallpaperUtil.getWpPath(context, datum.imageID));
            if (wpFile.exists()) {
                setWallpaper(context, datum, wpFile);
            } else {
                LogUtil.e(this, "wpFile", "wpFile=" + wpFile.getAbsolutePath());
                // Full-size request at twice the display width by the display height, e.g.
                // 1080x1920 asks for 2160x1920.
                new WpDownloadTask(context, String.format(
                        WP_DOWNLOAD_URL, datum.imageID, DeviceUtil.getDisplayW(context) * 2, DeviceUtil.getDisplayH(context)),
                        wpFile.getAbsolutePath()) {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        ToastUtil.showToast(context, R.string.get_hd_image_please_wait);
                    }

                    @Override
                    protected void onPostExecute(byte[] result) {
                        super.onPostExecute(result);
                        if (result != null) {
                            WidgetInfo.this.setWallpaper(context, datum, wpFile);
                        } else {
                            // On failure a toast appears only when the network is down or storage
                            // is unmounted, and both may show.
                            if (!NetUtil.isNetworkAvailable(mContext)) {
                                Toast.makeText(mContext, R.string.down_fail,
                                        Toast.LENGTH_SHORT).show();
                            }

                            if (!DeviceUtil.isSDCardMounted()) {
                                Toast.makeText(mContext, R.string.sdcard_no_mount,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }.execute();
            }
        } else {
            Toast.makeText(context,
                    R.string.get_image_faile_please_check_network,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When the display helper reports vertical wallpaper mode the preview screen opens instead;
     * otherwise the file is applied on the task's thread pool and a toast reports the result.
     */
    private void setWallpaper(final Context context,
                              final ImageDatum datum, final File wpFile) {
        if (WpDisplayUtil.getInstance(context).isVerticalWallpaper(context)) {
            lanuchWpPreviewActivity(context, datum, wpFile);
        } else {
            new WpSetWallpaperTask(context, wpFile.getAbsolutePath()) {

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    if (aBoolean) {
                        Toast.makeText(mContext, R.string.set_wallpaper_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, R.string.set_wallpaper_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }.executeOnExecutor(WpSetWallpaperTask.THREAD_POOL_EXECUTOR);
        }


    }

    /**
     * Looks up the current image like onClickSetWallpaper, but downloads the full-size file to a
     * temporary preview path and opens the preview screen once it exists.
     */
    public void onClickPreview(final Context context) {
        if (NetUtil.isNetworkAvailable(context)) {
            final ImageDatum datum = cache.getImageDatum(cacheId(),
                    imageIdOfCache());

            if (datum == null) {
                Toast.makeText(context,
                        R.string.get_image_faile_please_check_network,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            String imgUrl = String.format(
                    WP_DOWNLOAD_URL, datum.imageID, DeviceUtil.getDisplayW(context) * 2, DeviceUtil.getDisplayH(context));
            LogUtil.i("WidgetInfo", "downloadUrl = " + imgUrl);


            final File wpFile = new File(
                    WpWallpaperUtil.getTempWpPreviewPath(context, datum.imageID));
            if (wpFile.exists()) {
                lanuchWpPreviewActivity(context, datum, wpFile);
            } else {
                new WpDownloadTask(context, imgUrl, wpFile.getAbsolutePath()) {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        ToastUtil.showToast(context, R.string.preview_image_loading);
                    }

                    @Override
                    protected void onPostExecute(byte[] result) {
                        super.onPostExecute(result);
                        if (result != null) {
                            LogUtil.i(this, "download", "success");
                            WidgetInfo.this.lanuchWpPreviewActivity(context, datum, wpFile);
                        } else {
                            ToastUtil.showToast(context, R.string.preview_image_loading_fail);
                        }
                    }
                }.execute();
            }
        } else {
            Toast.makeText(context,
                    R.string.get_image_faile_please_check_network,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the image id and local file path to the preview screen as a serializable WpBean under
     * the extra "key"; FLAG_ACTIVITY_NEW_TASK allows starting it from a non-activity context.
     */
    private void lanuchWpPreviewActivity(Context context, ImageDatum imageDatum, File wpFile) {
        Intent i = new Intent(context,
                WpPreviewImgActivityForWidget.class);

        WpBean wp = new WpBean();
        wp.id = imageDatum.imageID;
        wp.filePath = wpFile.getAbsolutePath();

        Bundle extras = new Bundle();
        extras.putSerializable("key", wp);
        i.putExtras(extras);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * True only when storage is mounted and more than 512000 of space is available, the same limit
     * downloadImage uses; otherwise a toast gives the reason.
     */
    private boolean checkSDCard(Context context) {
        if (!DeviceUtil.isSDCardMounted()) {
            Toast.makeText(context, R.string.not_found_sdcard,
                    Toast.LENGTH_SHORT).show();

            return false;
        } else if (DeviceUtil.getAvailableSpace() > 512000L) {
            return true;
        } else {
            Toast.makeText(context, R.string.sdcard_full, Toast.LENGTH_SHORT)
                    .show();

            return false;
        }

    }

    /**
     * Drops every cached page and starts again from position 0 with freshly fetched lists.
     */
    public void onClickRefresh(Context context) {
        if (checkSDCard(context)) {
            MobclickAgent.onEvent(context, "BigWidgetClickRefresh");
            Toast.makeText(context, R.string.refresh_please_wait,
                    Toast.LENGTH_SHORT).show();
            refreshWidget(context);
        }
    }

    /**
     * Moves one step back, never below 0; at 0 the tap only records the analytics event.
     */
    public void onClickPrev(Context context) {
        if(checkSDCard(context)) {
            MobclickAgent.onEvent(context, "BigWidgetClickPrev");
            int imageId = imageId();

            LogUtil.i(context, TAG, "onClickPrev imageId = " + imageId);

            if (imageId > 0) {
                setImageId(imageId - 1);
                updateWidget(context, PRE);
            }
        }
    }

    /**
     * There is no upper bound: stepping past the stored pages makes the redraw fetch the next one,
     * e.g. moving from 29 to 30 needs page 1 for the large image.
     */
    public void onClickNext(Context context) {
        if(checkSDCard(context)) {
            MobclickAgent.onEvent(context, "BigWidgetClickNext");
            int imageId = imageId();

            LogUtil.i(context, TAG, "onClickNext imageId = " + imageId);

            setImageId(++imageId);

            updateWidget(context, NEXT);
        }
    }

    /**
     * Events for the outer thumbnails are sent before the storage check, so they are recorded even
     * when the tap is then ignored.
     */
    public void onClickThumb(Context context, int thumbId) {
        switch (thumbId) {
            case 0:
                MobclickAgent.onEvent(context, "BigWidgetClickPrev");
                break;
            case 2:
                MobclickAgent.onEvent(context, "BigWidgetClickNext");
                break;
        }

        if(checkSDCard(context)) {
            int imageId = imageId();

            LogUtil.i(context, TAG, "onClickThumb imageId = " + imageId + "   ");

            // The right thumbnail becomes current: at position 0 it shows index 2, elsewhere p+1,
            // matching updateThumbs.
            if (thumbId > 1) {

                if (imageId == NORMAL) {
                    setImageId(2);
                } else {
                    setImageId(++imageId);
                }

                updateWidget(context, NORMAL);
            } else if (thumbId < 1) {
                if (imageId > NORMAL) {
                    setImageId(--imageId);
                    updateWidget(context, NORMAL);
                }
            } else {
                // The middle thumbnail is current except at position 0, where it shows index 1, so
                // only then does the position change.
                if (imageId == NORMAL) {
                    setImageId(1);
                    updateWidget(context, NORMAL);
                }
            }
        }
    }

}
