/*
 * Publishes an image feed in two stages: a background POST sends the description, the file count
 * and the comma-joined category ids, and the JSON reply supplies a storage key per file plus an
 * upload token. Back in onPostExecute, composerFile pairs each local path with its key and queues
 * it on one UploadManager held by a lazily created singleton. The completion and progress handlers
 * share one counter with the AsyncTask and report through OnComposerListener. On a failure before
 * uploading the listener gets onFail and finishUpload; otherwise it gets startUpload, per-file
 * callbacks, and finishUpload once the completion count reaches the file count.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComposerManager {


    /**
     * Returns true at once, before any network work, so the outcome arrives only through the
     * listener. cids is read on the background thread and filePaths is handed to every callback,
     * so callers should leave both lists unchanged until finishUpload.
     */
    public static boolean composerImageFeed(
            final Context context,
            final String desc,
            final ArrayList<String> cids,
            final ArrayList<String> filePaths,
            final OnComposerListener onComposerListener) {
        // Counted once up front; null paths give 0, which later skips uploading and ends the run
        // with finishUpload and no onFail.
        final int fileCount = filePaths == null ? 0 : filePaths.size();
        new AsyncTask<Void, Void, String>() {
            // Counts finished uploads, successful or not, and is shared by the completion and
            // progress handlers; it is still 0 in every failure path before uploading, so onFail
            // then reports 0.
            private int successedCount;

            {
                successedCount = 0;
            }

            @Override
            protected String doInBackground(Void... params) {
                String cidsStr = "";

                // Each id gets a trailing comma that is trimmed below, e.g. ids 3 and 7 give
                // "3,7," and then "3,7"; an empty list leaves the empty string and skips the trim.
                for (String cid : cids) {
                    cidsStr += cid + ",";
                }

                if (!TextUtils.isEmpty(cidsStr)) {
                    cidsStr = cidsStr.substring(0, cidsStr.length() - 1);
                }


                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("desc", desc);
                hashMap.put("fnum", fileCount + "");
                hashMap.put("cids", cidsStr);
                // A null or empty reply is treated as a failed request in onPostExecute.
                return NetUtil.requestPostData(context, UrlUtil.getWpUploadURL(), hashMap, true);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Runs on the main thread, so the toasts and listener calls in this method happen
                // there.
                if (TextUtils.isEmpty(s)) {
                    ToastUtil.showToast(context, R.string.upload_failed_try);
                    if (onComposerListener != null) {
                        onComposerListener.onFail(desc, filePaths, successedCount);
                        onComposerListener.finishUpload();
                    }
                    return;
                }
                ArrayList<String> fileKeys = new ArrayList<String>();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    CharSequence msg = jsonObject.optString("msg");

                    // A non-zero code is a server-side refusal; its msg is shown as the toast
                    // instead of the generic upload-failed text.
                    if (code != 0) {
                        ToastUtil.showToast(context, msg);
                        if (onComposerListener != null) {
                            onComposerListener.onFail(desc, filePaths, successedCount);
                            onComposerListener.finishUpload();
                        }
                        return;
                    }

                    // The reply is expected to hold res with file_keys and token; the keys are
                    // later paired by index with filePaths. A missing res or array throws inside
                    // this try and goes to the catch below.
                    jsonObject = jsonObject.optJSONObject("res");
                    JSONArray fileKeysJSONArray = jsonObject.optJSONArray("file_keys");
                    for (int i = 0; i < fileKeysJSONArray.length(); i++) {
                        fileKeys.add(fileKeysJSONArray.optString(i));
                    }
                    String token = jsonObject.optString("token");


                    // the response carries the upload token, so only its shape is logged
                    LogUtil.i("ComposerManager", "s received, file keys = " + fileKeys.size());

                    UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {

                            LogUtil.i("ComposerManager", "upload complete key = " + key + "\r\ninfo = " + (info == null ? "null" : info.toString()) + "\r\nresponse = " + (response == null ? "null" : response.toString()));

                            // Incremented for every completion before the result is checked, so it
                            // counts finished files rather than successes; e.g. three files with
                            // one failure still reach 3 and trigger finishUpload.
                            successedCount++;
                            if (info.isOK()) {
                                if (onComposerListener != null) {
                                    onComposerListener.onSingleFileSuccess(desc, filePaths, successedCount, fileCount);
                                }
                            } else {
                                if (onComposerListener != null) {
                                    onComposerListener.onSingleFileFail(desc, filePaths, successedCount, fileCount);
                                }
                            }

                            // finishUpload fires on the completion that brings the count up to
                            // fileCount.
                            if (successedCount == fileCount) {
                                if (onComposerListener != null) {
                                    onComposerListener.finishUpload();
                                }
                            }
                        }
                    };

                    UpProgressHandler upProgressHandler = new UpProgressHandler() {
                        @Override
                        public void progress(String key, double percent) {
                            LogUtil.i("ComposerManager", "upload progress key = " + key + " percent = " + percent);
                            if (onComposerListener != null) {
                                // successedCount is the number already finished, so a listener can
                                // place the current file's percent within the whole run.
                                onComposerListener.onProgress(desc, filePaths, successedCount, fileCount, percent);
                            }
                        }
                    };

                    // startUpload is announced before the token and key checks, so a listener may
                    // see startUpload followed straight away by onFail and finishUpload.
                    if (onComposerListener != null) {
                        onComposerListener.startUpload(fileCount);
                    }
                    // With no files the run ends quietly: onFail is skipped, and only finishUpload
                    // follows startUpload(0).
                    if (TextUtils.isEmpty(token) || fileKeys.isEmpty() || fileCount == 0) {
                        if (onComposerListener != null) {
                            if (fileCount != 0) {
                                onComposerListener.onFail(desc, filePaths, successedCount);
                            }
                            onComposerListener.finishUpload();
                        }
                        return;
                    }
                    composerFile(token, fileKeys, filePaths, upCompletionHandler, upProgressHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(context, R.string.upload_failed_try);
                    if (onComposerListener != null) {
                        onComposerListener.onFail(desc, filePaths, successedCount);
                        onComposerListener.finishUpload();
                    }
                }
            }
        }.execute();
        return true;
    }


    private static final String tag = "ComposerManager";


    /**
     * Holder idiom: the single instance and its UploadManager are created when the holder class is
     * first loaded, which happens on the first upload.
     */
    private static ComposerManager getInstance() {
        return ComposerManagerHolder.sInstance;
    }

    private static class ComposerManagerHolder {
        public static final ComposerManager sInstance = new ComposerManager();
    }


    /**
     * One UploadManager used for every upload of every run.
     */
    private UploadManager mUploadManager;


    /**
     * Each guard returns without calling any handler, so the completion handler never fires for
     * these inputs; composerImageFeed checks token, keys and count itself before calling. Keys and
     * paths are paired by index up to the shorter list, e.g. 3 keys and 2 paths upload 2 files,
     * and the size mismatch is only logged.
     */
    public static void composerFile(String token, ArrayList<String> fileKeys, ArrayList<String> filePaths, UpCompletionHandler upCompletionHandler, UpProgressHandler upProgressHandler) {
        // Only whether the token is present is logged, never its value.
        LogUtil.w(tag, "token = " + (TextUtils.isEmpty(token) ? "empty" : "***"));
        if (TextUtils.isEmpty(token)) {
            return;
        }

        LogUtil.w(tag, "filePaths length = " + (fileKeys == null ? "null" : fileKeys.size()));
        if (fileKeys == null || fileKeys.isEmpty()) {
            return;
        }

        LogUtil.w(tag, "filePaths length = " + (filePaths == null ? "null" : filePaths.size()));
        if (filePaths == null || filePaths.size() == 0) {
            return;
        }

        if (fileKeys.size() != filePaths.size()) {
            LogUtil.w(tag, "file keys size != file paths size");
        }

        for (int i = 0; i < fileKeys.size() && i < filePaths.size(); i++) {
            uploadFileTo7niu(token, fileKeys.get(i), filePaths.get(i), upCompletionHandler, upProgressHandler);
        }
    }

    /**
     * Queues one file on the shared UploadManager under the given key; the progress handler is
     * passed in through UploadOptions, and every file of a run shares the same two handlers.
     */
    private static void uploadFileTo7niu(String token, String fileKey, String filePath, UpCompletionHandler upCompletionHandler, UpProgressHandler upProgressHandler) {
        LogUtil.i(tag, "start upload file key = " + fileKey + " filePath = " + filePath);

        getInstance().getUploadManager().put(filePath, fileKey, token, upCompletionHandler, new UploadOptions(null, null, false, upProgressHandler, null));
    }


    private ComposerManager() {
        mUploadManager = new UploadManager();
    }


    private UploadManager getUploadManager() {
        return mUploadManager;
    }


    /**
     * successCount in these callbacks is the finished-file counter from composerImageFeed, and
     * total is the number of file paths passed in.
     */
    public interface OnComposerListener {
        public void startUpload(int total);

        public void onProgress(String desc, ArrayList<String> filePaths, int successCount, int total, double percent);

        public void onFail(String desc, ArrayList<String> filePaths, int successCount);

        public void onSingleFileSuccess(String desc, ArrayList<String> filePaths, int successCount, int total);

        public void onSingleFileFail(String desc, ArrayList<String> filePaths, int successCount, int total);

        public void finishUpload();
    }
}
