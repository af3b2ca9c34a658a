/*
 * Sets the device wallpaper from a file path, a byte array or a Bitmap through WallpaperManager,
 * and builds the on-device paths for stored wallpapers, temporary downloads and previews. The
 * file-path route first reads only the image bounds. It streams the file unchanged when it already
 * matches the screen or double-width scrolling size, or when no downsampling is needed. Otherwise
 * it decodes a sampled Bitmap and passes it to the Bitmap route, which re-encodes it as PNG.
 * Sample sizes come from the larger of an area ratio and a width ratio, rounded by
 * computeSampleSize and then capped near 4M pixels. Path helpers choose external or internal
 * storage from a preference and storage availability, and create missing directories as a side
 * effect.
 */
package com.ixdetro.picasso.util.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.ixdetro.picasso.Const;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

public class WpWallpaperUtil {


    private static final String tag = WpWallpaperUtil.class.getSimpleName();

    /**
     * Private constructor, since every member is static.
     */
    private WpWallpaperUtil() {
    }

    /**
     * Resolves the activity that answers the HOME intent and returns its package name; any
     * exception, including the NullPointerException from a null ResolveInfo, yields "unknown".
     */
    public static String getCurrentLauncher(Context context) {
        String currentHomePackage = "unknown";
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            final ResolveInfo mResolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            ActivityInfo activityInfo = mResolveInfo.activityInfo;
            currentHomePackage = activityInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentHomePackage;
    }

    /**
     * A null stream returns false without touching the wallpaper; IOExceptions from setStream
     * propagate to the caller.
     */
    private static boolean setWpStream(WallpaperManager wpm, InputStream in) throws IOException {
        if (in == null) {
            return false;
        }
        wpm.setStream(in);
        return true;
    }

    /**
     * 设置壁纸
     */
    public static boolean setWallpaper(Context context, String filePath) {
        // Returns false for a null path, a missing file, a null manager or any thrown Exception or
        // OutOfMemoryError; each early return closes the stream, and the finally block closes it
        // again, which a FileInputStream tolerates.
        InputStream is = null;
        boolean res = false;
        if (filePath != null) {
            LogUtil.i(tag, "setWallpaper -> "+filePath);
            try {
                WallpaperManager wpm = WallpaperManager.getInstance(context);
                if (wpm != null) {
                    Options options = new Options();
                    // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels
                    // are allocated; the same Options object is reused for the real decode later.
                    options.inJustDecodeBounds = true;

                    File imgFile = new File(filePath);
                    if (imgFile.exists()) {
                        is = new FileInputStream(filePath);
                        BitmapFactory.decodeFile(filePath, options);
                        // An exact size match means the file bytes can go to the system without
                        // re-encoding.
                        boolean matchres = MarchWH(context, options.outWidth, options.outHeight);

                        if (matchres) {
                            // The outHeight check guards the division; e.g. a 1080x1920 image with
                            // display height 2160 gives do_w = 1080*2160/1920 = 1215.
                            if (options.outHeight!=0 && WpDisplayUtil.isXiaoMi()) {
                                // 小米上，先把壁纸适当放大后，再设置；
                                int do_w = options.outWidth * DeviceUtil.getDisplayH(context) / options.outHeight;
                                int do_h = DeviceUtil.getDpiHeight(context);
                                wpm.suggestDesiredDimensions(do_w, do_h);
                            }
                            res = setWpStream(wpm, is);
                            if (is != null)
                                is.close();
                            return res;
                        } else {
                            // needfix=true floors the ratios; see getInSampleSize for a worked
                            // case.
                            int _srinssize = getInSampleSize(context, options, true);
                            // A sample size of 1 means no shrinking is needed, so the file is
                            // streamed as-is with the same Xiaomi sizing as the matched branch.
                            if (_srinssize == 1) {
                                LogUtil.i(tag,"setWallpaper", "no need scale, then use setStream instead.");
                                if (options.outHeight!=0 && WpDisplayUtil.isXiaoMi()) {
                                    // 小米上，先把壁纸适当放大后，再设置；
                                    int do_w = options.outWidth * DeviceUtil.getDisplayH(context) / options.outHeight;
                                    int do_h = DeviceUtil.getDpiHeight(context);

                                    wpm.suggestDesiredDimensions(do_w, do_h);
                                }

                                res = setWpStream(wpm, is);
                                if (is != null)
                                    is.close();
                                return res;
                            } else {
                                options.inSampleSize = _srinssize;
                                // Switching inJustDecodeBounds off turns the reused Options into a
                                // real, sampled decode of the still-unread stream.
                                options.inJustDecodeBounds = false;
                                Bitmap cropBitmap = BitmapFactory.decodeStream(is, null, options);
                                // If decodeStream returns null, this line throws and the generic
                                // catch makes the method return false.
                                LogUtil.i(tag, "setWallpaper cropBitmap.getWidth() = " + cropBitmap.getWidth() + ", cropBitmap.getHeight() = " + cropBitmap.getHeight());
                                // The Bitmap overload re-encodes to PNG and uses the bitmap width
                                // as the desired wallpaper width.
                                res = setWallpaper(context, cropBitmap);
                                if (is != null)
                                    is.close();
                                return res;
                            }
                        }
                    }
                }
            } catch (OutOfMemoryError err) {
                err.printStackTrace();
            } catch (Exception err) {
                err.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return res;
    }

    /**
     * 华为壁纸设置
     */
    public static boolean setHuaweiWallpaper(Context context, String filepath) {
        // Sends ACTION_ATTACH_DATA to a fixed gallery wallpaper activity; true only means
        // startActivity returned, not that the wallpaper was applied. On N and later a
        // FileProvider content URI with authority packageName + ".fileprovider" and a read grant
        // replaces the file URI.
        try {
            LogUtil.i(tag, "setHuaweiWallpaper file path = " + filepath);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_ATTACH_DATA);
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                Uri photoUri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider", new File(filepath));
                intent.setDataAndType(photoUri, "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(Uri.fromFile(new File(filepath)), "image/*");
            }

            intent.setClassName("com.android.gallery3d",
                    "com.android.gallery3d.app.Wallpaper");
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // 直接解码图片，画到两倍宽的画布上再设置；
                Bitmap bitmap = BitmapFactory.decodeFile(filepath);
                // The canvas is twice the source width with the image drawn at the left, matching
                // the scrolling size MarchWH accepts. ARGB_4444 uses 2 bytes per pixel, so a
                // 1080x1920 source gives 2160x1920, about 8.3 MB.
                Bitmap bitmapnew = Bitmap.createBitmap(bitmap.getWidth() * 2, bitmap.getHeight(), Bitmap.Config.ARGB_4444);

                Canvas canvas = new Canvas(bitmapnew);
                canvas.drawBitmap(bitmap, 0, 0, null);

                return setWallpaper(context, bitmapnew);
            } catch (Exception err) {
                return setWallpaper(context, filepath);
            }
        }
    }

    /**
     * 设置壁纸
     */
    public static boolean setWallpaper(Context context, byte[] bytes) {
        // Hands the raw bytes to setStream without decoding or resizing; false for null input or
        // any failure, and OutOfMemoryError also triggers a GC hint.
        boolean res = false;
        InputStream is = null;
        if (bytes != null) {
            try {
                WallpaperManager wpm = WallpaperManager.getInstance(context);
                is = new ByteArrayInputStream(bytes);
                wpm.setStream(is);
                res = true;
            } catch (OutOfMemoryError err) {
                System.gc();
                err.printStackTrace();
            } catch (Exception err) {
                err.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return res;
    }

    /**
     * 设置壁纸
     */
    public static boolean setWallpaper(Context context, Bitmap bitmap) {

        boolean res = false;
        // A recycled bitmap cannot be compressed, so it is rejected up front like null.
        if (bitmap == null || bitmap.isRecycled()) {
            return res;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 90 has no effect; the encoded image sits in
            // memory both in bos and in the toByteArray copy.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
            ByteArrayInputStream tIn = new ByteArrayInputStream(bos.toByteArray());
            WallpaperManager wpm = WallpaperManager.getInstance(context);

            // The desired width equals the bitmap width, so a double-width bitmap produces a
            // scrolling wallpaper.
            wpm.suggestDesiredDimensions(bitmap.getWidth(), DeviceUtil.getDpiHeight(context));
            // tIn is never null here, so setWpStream either sets the wallpaper or throws, and res
            // becomes true only after it returns.
            setWpStream(wpm, tIn);
            res = true;
        } catch (OutOfMemoryError err) {
            System.gc();
            err.printStackTrace();
        } catch (Exception err) {
            err.printStackTrace();

        } catch (Error err) {
            err.printStackTrace();
            CrashlyticsUtil.logException(err);
        }
        return res;
    }

    private static void sendMsg(Handler hd, int what, Object o) {
        // A null handler makes this a no-op; otherwise what and obj are delivered in a new
        // Message.
        if (hd!=null) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = o;

            hd.sendMessage(msg);
        }
    }

    /**
     * 图片宽高是否与滚屏壁纸尺寸或屏幕尺寸一致
     */
    public static boolean MarchWH(Context context, int bitmap_w, int bitmap_h) {
        // With a 1080x1920 display, both 2160x1920 and 1080x1920 match, while 1080x2160 does not;
        // wallpaper_w / 2 is exact because wallpaper_w is a doubled integer.
        int wallpaper_w = DeviceUtil.getDisplayW(context) * 2;
        int wallpaper_h = DeviceUtil.getDisplayH(context);

        LogUtil.i(tag, "MarchWH", "bitmap by seted " + bitmap_w + "*" + bitmap_h + "   wallpaper" + wallpaper_w + "*" + wallpaper_h);

        // 与滚屏壁纸宽高（屏幕宽*2）一致
        if (wallpaper_w == bitmap_w && wallpaper_h == bitmap_h)
            return true;
        // 与屏幕宽高一致
        if (wallpaper_w / 2 == bitmap_w && wallpaper_h == bitmap_h)
            return true;

        return false;
    }

    /**
     * 计算解码壁纸时的 inSampleSize
     */
    public static int getInSampleSize(Context context, Options _options, boolean needfix) {
        // The target is the double-width scrolling size. Example: display 1080x1920 gives
        // 2160x1920; a 4000x3000 image gives an area ratio sqrt(12000000/4147200)≈1.70 and a width
        // ratio 4000/2160≈1.85, both floored to 1.
        int requestWidth = DeviceUtil.getDisplayW(context) * 2;
        int requestHeight = DeviceUtil.getDisplayH(context);
        int maxValue = Math.max(requestWidth, requestHeight);
        int desire = requestWidth * requestHeight;
        int pic_len = _options.outWidth * _options.outHeight;
        int srinssize = 1;
        int sampleSizeByTotal = 0;
        int sampleSizeByEdge = 0;

        // With a zero or negative display size the ratios are skipped and the sample size starts
        // at 1.
        if (desire > 0 && maxValue > 0) {
            double sample = Math.sqrt((double) pic_len /  desire);
            sampleSizeByTotal = (int) (needfix ? Math.floor(sample) : sswr(sample, 0));

            sample = _options.outWidth / (double) requestWidth;
            sampleSizeByEdge = (int) (needfix ? Math.floor(sample) : sswr(sample, 0));

            srinssize = Math.max(sampleSizeByTotal, sampleSizeByEdge);
        }
        srinssize = computeSampleSize(srinssize);
        // Only when the ratios give 1, each doubling of the sample size quarters the decoded pixel
        // count until it is at most 1<<22 (4194304). In the example, 12000000 becomes 3000000
        // after one step, so 2 is returned.
        if (srinssize == 1) {
            // 像素总数超过 1<<22 时，继续加倍采样率
            while (pic_len>(1<<22)) {
                srinssize<<=1;
                pic_len>>=2;
            }
        }
        return srinssize;
    }

    public static Bitmap getDefaultBitmapByImageFile(Context context, File wpFile, boolean needfix) {
        // The default request is double the display width by the display height, the same target
        // getInSampleSize uses.
        return getBitmapByImageFile(context, wpFile, DeviceUtil.getDisplayW(context) * 2, DeviceUtil.getDisplayH(context), needfix);
    }

    public static Bitmap getBitmapByImageFile(Context context, File wpFile, int w, int h, boolean needfix) {
        return getBitmapByFile(context, wpFile,  getOptions(wpFile.getAbsolutePath()), w, h, needfix);
    }

    /**
     * The returned Options still has inJustDecodeBounds=true; getBitmapByFile turns it off before
     * a sampled decode.
     */
    public static Options getOptions(String path) {
        Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    public static Bitmap getBitmapByFile(Context context, File wpFile, Options options, int requestWidth, int requestHeight, boolean needfix) {
        // Returns null when the file is missing, decoding fails or an Exception or
        // OutOfMemoryError is thrown; the stream is closed in finally.
        if (!wpFile.exists()) {
            return null;
        }
        Bitmap bitmap = null;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(wpFile);
            int srinssize = 1;
            // Same sample-size rule as getInSampleSize, with a caller-supplied request size. Null
            // options skip sampling and decode at full size.
            if (options != null) {
                int maxValue = Math.max(requestWidth, requestHeight);
                int desire = requestWidth * requestHeight;
                int pic_len = options.outWidth * options.outHeight;
                int initialSampleSize = 1;
                int sampleSizeByTotal = 0;
                int sampleSizeByEdge = 0;
                if (desire > 0 && maxValue > 0) {
                    double sample = Math.sqrt((double) pic_len / desire);
                    sampleSizeByTotal = (int) (needfix ? Math.floor(sample) : sswr(sample, 0));
                    sample = options.outWidth / (double) requestWidth;
                    sampleSizeByEdge = (int) (needfix ? Math.floor(sample) : sswr(sample, 0));
                    initialSampleSize = Math.max(sampleSizeByTotal, sampleSizeByEdge);
                }
                srinssize = computeSampleSize(initialSampleSize);
                if (srinssize == 1) {
                    // 像素总数超过 1<<22 时，继续加倍采样率
                    while (pic_len>(1<<22)) {
                        srinssize<<=1;
                        pic_len>>=2;
                    }
                }
                LogUtil.i(tag, "getBitmapByFile", "clear:" + needfix + " iss:" + initialSampleSize + "->" + srinssize + " desire:" + requestWidth + "x" + requestHeight + " pic:" + options.outWidth + "x" + options.outHeight + " sampleByTotal:" + sampleSizeByTotal + " sampleByEdge:" + sampleSizeByEdge);
                options.inSampleSize = srinssize;
                options.inJustDecodeBounds = false;
            }
            // With a sample size of 1 the options are not passed, so the decode uses defaults.
            // Only a sampled decode uses the caller's Options, which this method has changed.
            if (srinssize == 1) {
                LogUtil.i(tag, "inSampleSize = " + srinssize);
                bitmap = BitmapFactory.decodeStream(fis);
            } else {
                LogUtil.i(tag, "inSampleSize = " + srinssize);
                bitmap = BitmapFactory.decodeStream(fis, null, options);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    // 大于 8 时向上取 8 的倍数，否则取不小于它的 2 的幂
    public static int computeSampleSize(int initialSize) {
        // Examples: 0 or 1 gives 1, 3 gives 4, 5 gives 8, 8 gives 8, 9 gives (9+7)/8*8 = 16, 17
        // gives 24.
        if (initialSize > 8) {
            return (initialSize + 7) / 8 * 8;
        }
        int roundedSize = 1;
        while (roundedSize < initialSize) {
            roundedSize <<= 1;
        }
        return roundedSize;
    }

    /**
     * Rounds half up to newScale decimals using the decimal string form of the double; with scale
     * 0, 1.5 gives 2 and 1.49 gives 1.
     */
    private static double sswr(double value, int newScale) {
        int scale = newScale; //精度
        BigDecimal b1 = new BigDecimal(Double.toString(value));
        BigDecimal b2 = new BigDecimal("1");
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }


    /**
     * 是否存在本地壁纸
     */
    public static boolean isExistWallpapers(Context context) {
        // Short-circuits on the first directory with any entry; entries of any kind count, not
        // only images.
        return isLocalExistWp() || isExLocalExistWp(context) || isLocalExistVerticalWp() || isExLocalExistVerticalWp(context);
    }

    /**
     * 是否存在本地壁纸
     */
    public static boolean isLocalExistWp() {
        File file = new File(Const.Dir.getLocalWp());
        // A missing path, a plain file or a null listing from listFiles all count as no
        // wallpapers.
        if (file.exists() && file.isDirectory()) {
            File[] fs = file.listFiles();
            if (fs != null && fs.length > 0)
                return true;
        }
        return false;
    }

    /**
     * 是否存在本地竖屏壁纸
     */
    public static boolean isLocalExistVerticalWp() {
        File file = new File(Const.Dir.getLocalVerticalWp());
        if (file.exists() && file.isDirectory()) {
            File[] fs = file.listFiles();
            if (fs != null && fs.length > 0)
                return true;
        }
        return false;
    }

    /**
     * 是否存在外置壁纸
     */
    public static boolean isExLocalExistWp(Context context) {
        String filePath = Const.Dir.getExteranlLocalWp(context);
        // An empty path means no external directory is available, so it reports none.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File file = new File(filePath);
        if (file.exists() && file.isDirectory()) {
            File[] fs = file.listFiles();
            return fs != null && fs.length > 0;
        }
        return false;
    }

    /**
     * 是否存在外置竖屏壁纸
     */
    public static boolean isExLocalExistVerticalWp(Context context) {
        String filePath = Const.Dir.getExteranlLocalPortraitWp(context);
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File file = new File(filePath);
        if (file.exists() && file.isDirectory()) {
            File[] fs = file.listFiles();
            return fs != null && fs.length > 0;
        }
        return false;
    }


    /**
     * 获取壁纸的临时路径(wallpaper Bitmap)
     */
    public static String getLocalWpTempPath(Context context, String wpid) {
        // External storage is used only when the preference asks for it and the device has it. The
        // external helper's empty-string result is returned as-is, with no internal fallback.
        if (WpPrefUtil.isDownloadToExStorage(context) && DeviceUtil.hasExternalStorage(context)) {
            return getWpExLocalTempPath(context, wpid);
        }
        return getWpLocalTempPath(wpid);
    }

    /**
     * 获取壁纸的临时路径(wallpaper Bitmap)
     */
    public static String getWpLocalTempPath(String wpid) {
        String wallpaperDir = Const.Dir.getLocalTempWp();
        File wallpaperDirFile = new File(wallpaperDir);
        // Creating the directory is a side effect of asking for the path; the mkdirs result is
        // ignored, so the path is returned even if creation fails.
        if (!wallpaperDirFile.exists()) {
            wallpaperDirFile.mkdirs();
        }
        return wallpaperDir + File.separator + wpid + ".jpg.tmp";
    }

    /**
     * 获取壁纸的临时路径(wallpaper Bitmap)
     */
    public static String getWpExLocalTempPath(Context context, String wpid) {
        String wallpaperDir = Const.Dir.getExternalLocalTempWp(context);
        if (TextUtils.isEmpty(wallpaperDir)) {
            return "";
        }
        File wallpaperDirFile = new File(wallpaperDir);
        if (!wallpaperDirFile.exists()) {
            wallpaperDirFile.mkdirs();
        }
        return wallpaperDir + File.separator + wpid + ".jpg.tmp";
    }

    /**
     * 判断本地壁纸是否存在
     */
    public static boolean wpExists(Context context, String wpid) {
        // Checks internal storage first, then external; calling getWpLocalPath here also creates
        // the internal directory.
        if (new File(getWpLocalPath(wpid)).exists())
            return true;

        String exWpPath = getWpExLocalPath(context, wpid);
        if (TextUtils.isEmpty(exWpPath))
            return false;
        if (new File(exWpPath).exists())
            return true;
        return false;
    }

    /**
     * 判断本地壁纸是否存在
     */
    public static String wpExistsPath(Context context, String wpid) {
        // Returns the first existing path, internal before external, or "" when neither file
        // exists.
        String wpPath = getWpLocalPath(wpid);
        if (TextUtils.isEmpty(wpPath))
            return "";
        if (new File(wpPath).exists())
            return wpPath;

        String exWpPath = getWpExLocalPath(context, wpid);
        if (TextUtils.isEmpty(exWpPath))
            return "";
        if (new File(exWpPath).exists())
            return exWpPath;
        return "";
    }

    /**
     * 获取壁纸路径(wallpaper Bitmap)
     */
    public static String getWpPath(Context context, String wpid) {
        // Same storage choice as getLocalWpTempPath, but for the final ".jpg" name rather than
        // ".jpg.tmp".
        if (WpPrefUtil.isDownloadToExStorage(context) && DeviceUtil.hasExternalStorage(context)) {
            return getWpExLocalPath(context, wpid);
        }
        return getWpLocalPath(wpid);
    }

    /**
     * 获取本地壁纸路径
     */
    public static String getWpLocalPath(String wpid) {
        String wallpaperDir = Const.Dir.getLocalWp();
        File wallpaperDirFile = new File(wallpaperDir);
        if (!wallpaperDirFile.exists()) {
            wallpaperDirFile.mkdirs();
        }
        return wallpaperDir + File.separator + wpid + ".jpg";
    }

    /**
     * 获取外置的壁纸路径
     */
    public static String getWpExLocalPath(Context context, String wpid) {
        String wallpaperDir = Const.Dir.getExteranlLocalWp(context);
        if (TextUtils.isEmpty(wallpaperDir)) {
            return "";
        }
        File wallpaperDirFile = new File(wallpaperDir);
        if (!wallpaperDirFile.exists()) {
            wallpaperDirFile.mkdirs();
        }
        return wallpaperDir + File.separator + wpid + ".jpg";
    }

    /**
     * 壁纸预览下载路径
     */
    public static String getTempWpPreviewPath(Context context, String wpid) {
        if (WpPrefUtil.isDownloadToExStorage(context) && DeviceUtil.hasExternalStorage(context)) {
            return getExternalLocalTempWpPreviewPath(context, wpid);
        }
        return getLocalTempWpPreviewPath(wpid);
    }

    /**
     * 壁纸预览临时路径
     */
    public static String getLocalTempWpPreviewPath(String wpid) {
        String wallpaperDir = Const.Dir.getLocalPreTempPath();
        File wallpaperDirFile = new File(wallpaperDir);
        if (!wallpaperDirFile.exists()) {
            wallpaperDirFile.mkdirs();
        }
        // The leading "." makes the preview file name start with a dot, which hides it in most
        // file listings.
        return wallpaperDir + File.separator + "." + wpid + ".jpg";
    }

    /**
     * 外置的壁纸预览临时路径
     */
    public static String getExternalLocalTempWpPreviewPath(Context context, String wpid) {
        String wallpaperDir = Const.Dir.getExternalLocalPreviewTempPath(context);
        if (TextUtils.isEmpty(wallpaperDir)) {
            return "";
        }
        File wallpaperDirFile = new File(wallpaperDir);
        if (!wallpaperDirFile.exists()) {
            wallpaperDirFile.mkdirs();
        }
        return wallpaperDir + File.separator + "." + wpid + ".jpg";
    }

    /**
     * 获取网络壁纸路径
     */
    public static String getWpUrl(Context context, String url) {
        // An empty or null url yields null instead of a formatted string.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The requested resolution is double the display width by the real display height; e.g.
        // 1080 width and 2340 real height append reso=2160x2340, joined with "&" if the url
        // already has a query and "?" otherwise.
        int wpH = DeviceUtil.getRealDisplayH(context);
        int wpW = DeviceUtil.getDisplayW(context) * 2;

        if (url.contains("?")) {
            return String.format("%s&reso=%sx%s", url, wpW, wpH);
        } else {
            return String.format("%s?reso=%sx%s", url, wpW, wpH);
        }
    }


}
