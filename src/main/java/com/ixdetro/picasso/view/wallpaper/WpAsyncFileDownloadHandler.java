/*
 * Downloads a wallpaper by streaming the response into a temporary file next to the target. The
 * temporary file is renamed to the target only after the whole body has been read, so a partial
 * download never takes the target's name. The read loop sends progress messages that update a
 * progress dialog while one is showing. interruptDownload sets a flag that the loop checks after
 * every chunk, and a cancelled download deletes its temporary file. Any failure shows a toast.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;

import com.ixdetro.http.FileAsyncHttpResponseHandler;
import com.ixdetro.http.PoolingByteArrayOutputStream;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * 用于下载壁纸,临时文件,下载完成后重命名
 */
public abstract class WpAsyncFileDownloadHandler extends
        FileAsyncHttpResponseHandler {
    protected Context mContext;

    protected CustomAlertDialog wpDownloadingDialog;

    /**
     * Set by interruptDownload and read by the download loop; once true the loop stops and the
     * temporary file is deleted.
     */
    protected boolean cancelDownload = false;
    public WpAsyncFileDownloadHandler(Context context, File file) {
        super(file);
        mContext = context;
    }

    public WpAsyncFileDownloadHandler(Context context, String key) {
        super(context,key);
        mContext = context;
    }

    @Override
    public void onProgress(int bytesWritten, int totalSize) {
        super.onProgress(bytesWritten, totalSize);
        if(null != wpDownloadingDialog && wpDownloadingDialog.isShowing()){
            // Example: 512000 of 1024000 bytes gives 0.5, so the bar is set to 50.
            float pro = (float)bytesWritten / totalSize;
            int percent = (int)(pro * 100);
            wpDownloadingDialog.setProgressBarProgress(percent);
        }
    }

    // 发送中断消息并停止下载
    protected void interruptDownload() {
        // The interrupt message is sent before the flag is set; the loop stops at its next chunk
        // check.
        super.sendInterruptMessage();
        cancelDownload = true;
    }

    @Override
    public void onInterrupt() {
        super.onInterrupt();
    }

    @Override
    protected byte[] getResponseData(HttpEntity entity) throws IOException,
            InterruptedException {
        if (entity != null){
            PoolingByteArrayOutputStream buffer = new PoolingByteArrayOutputStream(mPool, (int) entity.getContentLength());

            byte[] tmp = null;
            InputStream instream = entity.getContent();
            long contentLength = entity.getContentLength();

            // The temporary path is the target path with _temp appended; a leftover from an
            // earlier attempt is deleted first.
            File tempfFile = new File(String.format("%s%s",getTargetFile().getPath(),"_temp"));
            if(tempfFile.exists()){
                tempfFile.delete();
            }
            FileOutputStream tempOut = new FileOutputStream(tempfFile);

            if (instream != null) {
                try {

                    // Reads through a 1024-byte buffer taken from the pool, which is returned in
                    // finally.
                    tmp = mPool.getBuf(1024);

                    int l, count = 0;
                    // do not send messages if request has been cancelled
                    while ((l = instream.read(tmp)) != -1
                            && !cancelDownload && !Thread.currentThread().isInterrupted()) {
                        count += l;
                        tempOut.write(tmp,0,l);

                        sendProgressMessage(count, (int) contentLength);
                    }

                    // 只有完整读完才重命名为目标文件
                    if(l == -1 && tempfFile.length() > 0) {
                        // l is -1 only when the loop ended at end of stream; after a cancel or
                        // thread interrupt l holds the last chunk size, so the target is left
                        // untouched.
                        tempfFile.renameTo(getTargetFile());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a read or write error the partial temporary file is removed and the error
                    // is rethrown.
                    tempfFile.delete();
                    throw e;
                } finally {
                    // A cancelled download's temporary file is removed however the loop ended.
                    boolean canceled = cancelDownload;
                    if (canceled) {
                        tempfFile.delete();
                    }

                    mPool.returnBuf(tmp);
                    if(null != buffer)
                        buffer.close();
                    if (null != tempOut){
                        tempOut.flush();
                        tempOut.close();
                    }
                }
            }

        }
        // Always null, because the body is written to disk rather than kept in memory.
        return null;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
        // Shows the same download-failed toast for any status code or cause.
        ToastUtil.showToast(mContext, R.string.download_failed);
    }
}
