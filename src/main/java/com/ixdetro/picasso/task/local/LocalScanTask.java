/*
 * Finds local JPEG and PNG images for the picker. The background step asks MediaStore for image
 * rows and keeps one ImageDirBean per existing parent folder. It then lists each folder through a
 * name, type and size filter, gives each bean its count and first path, and drops beans left
 * without images. The pooled files are sorted newest first. The listener hears onStartScan before
 * the scan and gets the surviving beans and files in onFinishScan afterwards.
 */
package com.ixdetro.picasso.task.local;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.ixdetro.picasso.model.bean.wallpaper.ImageDirBean;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * @class 搜索本地图片任务
 */
public class LocalScanTask extends AsyncTaskNew<Void, Void, Void> {

    private static final String tag = "LocalScanTask";

    /**
     * Extensions are matched case-sensitively by the filter, so both upper and lower case forms
     * are listed.
     */
    private static final String[] sDefalutAllowType = {"jpg", "JPG", "jpeg", "JPEG", "png", "PNG"};

    /**
     * Replaced wholesale by the five-argument constructor.
     */
    private List<String> mAllowTypes = new ArrayList<>(Arrays.asList(sDefalutAllowType));
    /**
     * Filled by scanAllImageDirs, then updated and pruned in doInBackground before it reaches the
     * listener.
     */
    private ArrayList<ImageDirBean> mDirBeans = new ArrayList<>();
    /**
     * Substrings of directory paths; any folder whose absolute path contains one of them
     * contributes no files.
     */
    private List<String> mFilterDirs = new ArrayList<>();
    private ArrayList<File> mItems = new ArrayList<File>();

    private OnScanListener mListener;

    private Context mContext;
    /**
     * A negative bound disables that dimension's size check; when both bounds are negative the
     * filter never decodes an image.
     */
    private int mMinH = -1;
    private int mMinW = -1;

    public LocalScanTask(Context context) {
        super();
        mContext = context;
    }

    /**
     * Both lists are iterated inside the filter, so they must be non-null; passing them replaces
     * the default type list and empty exclusion list.
     */
    public LocalScanTask(Context context, int minh, int minw,
            List<String> allowTypes, List<String> filterDirs) {
        super();
        mContext = context;
        mMinH = minh;
        mMinW = minw;
        this.mAllowTypes = allowTypes;
        this.mFilterDirs = filterDirs;
    }

    public void setOnScanListener(OnScanListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mListener != null) {
            mListener.onStartScan();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        LogUtil.i(tag, "start load");
        try {
            // Failures here, even Errors, are only logged, so the scan continues with whatever
            // folders were collected before the failure.
            scanAllImageDirs();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }

        // Runs outside the try block, so an exception from the filter or file listing is not
        // caught here.
        final ArrayList<File> allFiles = scanAllFilesAndSetDirBeans(mDirBeans);

        List<File> sortFiles = sortAllFiles(allFiles);
        mItems.addAll(sortFiles);

        // Beans whose folder yielded no files were skipped by scanAllFilesAndSetDirBeans and never
        // got a count; beans with a count of zero or less are removed here.
        Iterator<ImageDirBean> iterator = mDirBeans.iterator();
        while (iterator.hasNext()) {
            ImageDirBean imageDirBean = iterator.next();
            if (imageDirBean.imageCount <= 0) {
                iterator.remove();
            }
        }
        Iterator<ImageDirBean> iterator2 = mDirBeans.iterator();
        while (iterator2.hasNext()) {
            ImageDirBean next = iterator2.next();
            LogUtil.i(tag, "dirPath name = " + next.name);
            LogUtil.i(tag, "dirPath first = " + next.firstImagePath);
            LogUtil.i(tag, "dirPath count = " + next.imageCount);
        }

        LogUtil.i(tag, "files size = " + (mItems == null ? "null" : mItems.size()));

        LogUtil.i(tag, "finish load");
        return null;
    }

    @Override
    protected void finish(Void result) {
        super.finish(result);
        if (mListener != null) {
            // Delivers the same mDirBeans and mItems instances the background step filled.
            mListener.onFinishScan(mDirBeans, mItems);
        }
    }

    /**
     * 按修改时间从新到旧排序
     */
    private List<File> sortAllFiles(List<File> files) {
        // Sorts a copy in an array, so the list passed in keeps its order; only the returned list
        // is ordered.
        File[] filesArr = files.toArray(new File[0]);
        Arrays.sort(filesArr, new Comparator<File>() {

            @Override
            public int compare(File lhs, File rhs) {
                // Newer lastModified sorts first; for example, files at times 300, 100 and 200
                // come out as 300, 200, 100. Object sorting is stable, so equal times keep their
                // input order.
                if (lhs.lastModified() > rhs.lastModified()) {
                    return -1;
                } else if (lhs.lastModified() < rhs.lastModified()) {
                    return +1;
                } else {
                    return 0;
                }
            }
        });

        return Arrays.asList(filesArr);
    }

    private ArrayList<File> scanAllFilesAndSetDirBeans(ArrayList<ImageDirBean> list) {
        ArrayList<File> allFiles = new ArrayList<File>();
        Iterator<ImageDirBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            ImageDirBean next = iterator.next();
            ArrayList<File> files = scanAllImageFromDir(next);
            // Empty folders are skipped without setting imageCount or firstImagePath.
            if (files == null || files.isEmpty()) {
                continue;
            }
            next.imageCount = files.size();
            // The first entry follows the order returned by listFiles.
            File file = files.get(0);
            next.firstImagePath = file.getAbsolutePath();
            allFiles.addAll(files);
        }
        LogUtil.i(tag, "scanAllFilesAndSetDirBeans size = " + allFiles.size());
        return allFiles;
    }

    private ArrayList<File> scanAllImageFromDir(ImageDirBean item) {
        ArrayList<File> allFiles = new ArrayList<File>();

        File dir = new File(item.dirPath);
        // A bean path that points at a plain file gives an empty list instead of a listing.
        if (dir.isFile()) {
            return allFiles;
        }
        FilenameFilter filter = getFilter(mFilterDirs, mAllowTypes, mMinW, mMinH);
        File[] files = dir.listFiles(filter);
        // listFiles returns null when the path is not a readable directory, which is treated as no
        // images.
        if (files == null) {
            return allFiles;
        }
        List<File> asList = Arrays.asList(files);
        sortAllFiles(asList);
        LogUtil.i(tag, "scanAllFilesAndSetDirBeans files length = " + files.length);
        for (File temp : files) {
            // Rechecked because a file accepted by name could have been removed, or could be a
            // directory with an image-like name.
            if (temp.exists() && temp.isFile()) {
                allFiles.add(temp);
            }

        }

        return allFiles;
    }

    private FilenameFilter getFilter(final List<String> filterDirs, final List<String> allowTypes,
                                     final int minw,
                                     final int minh) {
        FilenameFilter filter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                // The exclusion check uses the containing directory, so it rejects every name in a
                // matching folder.
                for (String dirPath : filterDirs) {
                    boolean contains = dir.getAbsolutePath().contains(dirPath);
                    if (contains) {
                        return false;
                    }
                }
                // Type checking relies only on the file name's extension, not on the file's
                // content.
                String extName = FileUtil.getExtName(filename);
                if (!allowTypes.contains(extName)) {
                    return false;
                }

                if (minw < 0 && minh < 0) {
                    return true;
                }
                String path = dir.getAbsolutePath() + File.separator + filename;
                BitmapFactory.Options op = new BitmapFactory.Options();
                // Only the header is read to fill outWidth and outHeight, so no pixel memory is
                // allocated; when decoding fails both are set to -1, which fails any non-negative
                // bound.
                op.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, op);
                LogUtil.i(tag, "minw = " + minw + " minh = " + minh + " outW = " + op.outWidth + " " +
                        "opH = " + op.outHeight);
                if (op.outWidth < minw || op.outHeight < minh) {
                    return false;
                }
                // Unequal bounds also fix orientation. With minw 1080 and minh 1920, a 1200x2000
                // image passes and a 2000x2000 image is rejected for not being taller than wide.
                // Equal bounds skip this check.
                if (minw > minh) {
                    if (op.outWidth <= op.outHeight) {
                        return false;
                    }
                } else if (minw < minh) {
                    if (op.outWidth >= op.outHeight) {
                        return false;
                    }
                }
                return true;
            }
        };
        return filter;
    }

    private void scanAllImageDirs() {
        if (!DeviceUtil.isSDCardMounted()) {
            return;
        }
        ContentResolver mContentResolver = mContext.getContentResolver();
        // The selection keeps only the JPEG and PNG MIME types and carries a group-by clause on
        // the bucket display name. Rows are ordered by modification date.
        Cursor mCursor = mContentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null,
                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?) group by " +
                        "" + "(" + MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                new String[]{"image/jpeg", "image/png"},
                MediaStore.Images.Media.DATE_MODIFIED);
        if (mCursor == null) {
            // This runs from doInBackground, so the toast is posted to the main looper instead of
            // being shown from this thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(mContext, R.string.search_fail);
                }
            });
            return;
        }
        while (mCursor.moveToNext()) {
            String path = mCursor.getString(mCursor
                    .getColumnIndex(MediaStore.Images.Media.DATA));
            String dirName = mCursor.getString(mCursor
                    .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
            LogUtil.i(tag, "path = " + path);
            File file = new File(path);
            // Rows whose file is gone from disk produce no bean.
            if (file.exists()) { //如果文件存在
                File parent = file.getParentFile();
                if (parent == null) {
                    continue;
                }
                String dirPath = parent.getAbsolutePath();
                ImageDirBean imageDirBean = new ImageDirBean();
                imageDirBean.name = dirName;
                imageDirBean.dirPath = dirPath;
                // Each qualifying row adds one bean, without checking for a folder that is already
                // present.
                mDirBeans.add(imageDirBean);
            }
        }
        mCursor.close();
    }

    /**
     * onStartScan comes from onPreExecute and onFinishScan from finish; each is skipped when no
     * listener is set.
     */
    public interface OnScanListener {

        void onStartScan();

        void onFinishScan(ArrayList<ImageDirBean> dirBeans, ArrayList<File> items);
    }
}
