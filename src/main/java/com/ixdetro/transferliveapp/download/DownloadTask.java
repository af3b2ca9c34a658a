/*
 * Downloads one URL into a ".temp" file beside the target path on a background thread and renames
 * it to the target at the end. download opens the connection, checks for an existing complete file
 * and for free space, then copy streams the body through ProgressReportingRandomAccessFile, whose
 * writes publish byte counts to onProgressUpdate on the UI thread, where percent and speed are
 * computed for the listener. copy reads that speed back to detect a stall. onPostExecute turns the
 * result and the EXCEPTION_ codes into listener callbacks, and sInstance lets TLActivity cancel
 * the newest task.
 */
package com.ixdetro.transferliveapp.download;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixdetro.transferliveapp.download.error.FileAlreadyExistException;
import com.ixdetro.transferliveapp.download.error.NoMemoryException;
import com.ixdetro.transferliveapp.util.DeviceUtil;
import com.ixdetro.transferliveapp.util.NetUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import org.apache.http.conn.ConnectTimeoutException;

public class DownloadTask extends AsyncTask<Void, Integer, Integer> {

    private static final String tag = "DownloadTask";

    public static final int EXCEPTION_NETWORK = -100;

    public static final int EXCEPTION_FILE_ALREADY_EXIST = -101;

    public static final int EXCEPTION_NO_MEMORY = -102;

    public static final int EXCEPTION_IO = -103;

    private static final int BUFFER_SIZE = 1024 * 4;

    private static final int TIME_OUT = 30000;

    /**
     * Overwritten by every constructor call, so it refers to the most recently created task,
     * running or not.
     */
    public static DownloadTask sInstance = null;

    private Context mContext;

    private Throwable error = null;

    private RandomAccessFile outputStream;

    private boolean mInterrupt = false;

    private boolean mIsPause = false;

    private File mFile;

    private File mTempFile;

    private String mDownloadURL;

    private DownloadTaskListener listener;

    /**
     * updateProcess fires only when the whole percent differs from this last reported value.
     */
    private long mOldDownloadPercent;

    private long mDownloadPercent;

    private long mDownloadSize;

    private long mTotalSize;

    private long mPreviousTime;

    private long mNetworkSpeed;

    private long mTotalTime;

    /**
     * Bytes already in the temp file when a ranged request resumes it; added to this run's count
     * for size and percent.
     */
    private long mPreviousFileSize;

    private long mProgressMsg = 0;

    /**
     * Deletes any leftover temp file, so the task starts writing into an empty file, and creates
     * missing parent directories of the target.
     */
    public DownloadTask(final Context context, final String downloadURL, final String filePath,
            final DownloadTaskListener listener) {
        sInstance = this;
        this.mContext = context;
        this.mDownloadURL = downloadURL;
        this.listener = listener;
        mFile = new File(filePath);
        mTempFile = new File(filePath + ".temp");

        File parent = mFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (mTempFile.exists()) {
            mTempFile.delete();
        }
    }

    public String getUrl() {
        return mDownloadURL;
    }

    public boolean isInterrupt() {
        return mInterrupt;
    }

    public long getDownloadPercent() {
        return mDownloadPercent;
    }

    public long getDownloadSize() {
        return mDownloadSize + mPreviousFileSize;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public long getDownloadSpeed() {
        return mNetworkSpeed;
    }

    public long getTotalTime() {
        return mTotalTime;
    }

    public DownloadTaskListener getListener() {
        return listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Start time for mTotalTime, from which onProgressUpdate derives speed.
        mPreviousTime = System.currentTimeMillis();
        if (listener != null) {
            listener.preDownload(this);
        }
    }

    @Override
    protected Integer doInBackground(final Void... params) {
        try {
            int result = download();
            // Early exits leave the data under the .temp name; the rename is reached only when
            // download returned without interruption, cancellation or a stored error.
            if (result == -1 || mInterrupt || isCancelled() || error != null) {
                return result;
            }
            if (result == EXCEPTION_NETWORK || result == EXCEPTION_FILE_ALREADY_EXIST
                    || result == EXCEPTION_IO) {
                return result;
            }
            // Until this rename succeeds the target path holds no partial data; a failed rename is
            // reported as EXCEPTION_IO.
            if (!mTempFile.renameTo(mFile)) {
                return EXCEPTION_IO;
            }

            Log.i(tag, "doInBackground result==" + result);

            return result;
        } catch (NetworkErrorException e) {
            e.printStackTrace();
            Log.i(tag, "doInBackground NetworkErrorException");
        } catch (FileAlreadyExistException e) {
            e.printStackTrace();
            Log.i(tag, "doInBackground FileAlreadyExistException");
            return EXCEPTION_FILE_ALREADY_EXIST;
        } catch (NoMemoryException e) {
            e.printStackTrace();
            Log.i(tag, "doInBackground NoMemoryException");
            error = e;
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(tag, "doInBackgroun IOException");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(final Integer... progress) {
        // (0, total) is published once by download before the body is read; every write publishes
        // a single count. A total of -1, from an unknown content length, calls errorDownload at
        // once with code -1.
        if (progress.length > 1) {
            mTotalSize = progress[1];
            if (mTotalSize == -1 && listener != null) {
                listener.errorDownload(this, error, -1);
            }
        } else {
            mTotalTime = System.currentTimeMillis() - mPreviousTime;
            mDownloadSize = progress[0];
            if (mTotalSize != 0) {
                // Integer math: 1000 earlier bytes, 4096 new ones and a total of 10240 give 5096 *
                // 100 / 10240 = 49.
                mDownloadPercent = (mDownloadSize + mPreviousFileSize) * 100 / mTotalSize;
                if (mTotalTime != 0) {
                    // Bytes per millisecond averaged over the whole run, so 5000 bytes in 10000 ms
                    // gives 0, which copy treats as stalled.
                    mNetworkSpeed = mDownloadSize / mTotalTime;
                    if (mDownloadPercent != mOldDownloadPercent) {
                        if (listener != null) {
                            listener.updateProcess(this);
                        }
                    }
                    mOldDownloadPercent = mDownloadPercent;
                }
            }
        }
    }

    @Override
    protected void onPostExecute(final Integer result) {
        Log.i(tag, "onPostExecute result = " + result);

        // a null result means the download ended with an exception
        if (result == null || result.intValue() == -1 || mInterrupt || error != null) {
            if (error != null) {
                Log.w(tag, "onPostExecute Download failed." + error.getMessage());
            }

            if (listener != null) {
                listener.errorDownload(this, error, result == null ? -1 : result.intValue());
            }
            return;
        }

        switch (result.intValue()) {
        case EXCEPTION_NETWORK:
            Log.w(tag, "onPostExecute EXCEPTION_NETWORK");
            if (listener != null) {
                listener.networkException(this);
            }
            break;
        // An existing file of the same length counts as finished: percent is forced to 100 and
        // both callbacks fire, as in the default case.
        case EXCEPTION_FILE_ALREADY_EXIST:
            if (listener != null) {
                Log.i(tag, "onPostExecute file already exist");
                mDownloadPercent = 100;
                listener.updateProcess(this);
                listener.finishDownload(this);
            }
            break;
        case EXCEPTION_IO:
            Log.w(tag, "onPostExecute EXCEPTION_IO");
            if (listener != null) {
                listener.networkException(this);
            }
            break;
        default:
            if (listener != null) {
                Log.i(tag, "onPostExecute listener.finishDownload");
                mDownloadPercent = 100;
                listener.updateProcess(this);
                listener.finishDownload(this);
            }
            break;
        }
        return;
    }

    public void setIsPause(final boolean isPause) {
        this.mIsPause = isPause;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        mInterrupt = true;
        Log.i(tag, "mInterrupt=" + mInterrupt);
        if (mIsPause) {
            mIsPause = false;
        } else {
            if (mTempFile != null) {
                if (mTempFile.exists()) {
                    mTempFile.delete();
                }
            }
        }
    }

    private int download() throws NetworkErrorException, IOException, FileAlreadyExistException,
            NoMemoryException {
        int result = 0;

        Log.w(tag, "download totalSize: " + mTotalSize);
        // Checked before connecting, so an offline device fails at once and doInBackground returns
        // null.
        if (!NetUtil.isNetworkAvailable(mContext)) {
            throw new NetworkErrorException("Network blocked.");
        }

        if (!mInterrupt) {
            Log.w(tag, "mDownloadURL mDownloadURL==" + mDownloadURL);
            HttpURLConnection connection = (HttpURLConnection) NetUtil.getHttpConnectionProxy(
                    mContext, mDownloadURL);
            // -1 when the server sends no length; an existing target only counts as complete when
            // its length equals this value.
            mTotalSize = connection.getContentLength();

            if (mFile.exists() && mTotalSize == mFile.length()) {
                Log.w(tag, "download Output file already exists. Skipping download.");
                throw new FileAlreadyExistException("Output file already exists. Skipping download.");
            }

            // A partial temp file makes the task drop the first connection and ask only for bytes
            // from the file's length onward, keeping that length in mPreviousFileSize.
            if (mTempFile.exists()) {
                if (connection != null) {
                    connection.disconnect();
                }
                connection = (HttpURLConnection) NetUtil.getHttpConnectionProxy(mContext,
                        mDownloadURL);
                connection.setRequestProperty("Range", "bytes=" + mTempFile.length() + "-");

                mPreviousFileSize = mTempFile.length();

                if (!mInterrupt) {
                    Log.w(tag, "download File is not complete, download now.");
                    Log.w(tag, "download File length:" + mTempFile.length() + " totalSize:"
                            + mTotalSize);
                }
            }

            long storage = DeviceUtil.getAvailableSpace();
            Log.w(tag, "download storage:" + storage + " totalSize:" + mTotalSize);
            // Only the missing bytes must fit: a 10 MB total with 4 MB already in the temp file
            // needs 6 MB free.
            if (mTotalSize - mTempFile.length() > storage) {
                throw new NoMemoryException("SD card no memory.");
            }

            outputStream = new ProgressReportingRandomAccessFile(mTempFile, "rw");
            // Gives onProgressUpdate the total before any bytes arrive; the long is cast to int
            // for AsyncTask's Integer progress.
            publishProgress(0, (int) mTotalSize);

            InputStream is = connection.getInputStream();
            Log.w(tag, "------mTempFile mTempFile:" + mTempFile.getAbsolutePath() + "==="
                    + mTempFile.length());
            result = copy(is, outputStream);
            Log.w(tag, "------bytesCopied bytesCopied:" + result);

            // Copied plus resumed bytes must equal the total unless the length is unknown or the
            // task was interrupted; copying 8192 of 10240 bytes throws here, so doInBackground
            // returns null.
            if ((result + mPreviousFileSize != mTotalSize && mTotalSize != -1) && !mInterrupt) {
                throw new IOException("Download incomplete: " + result + " != " + mTotalSize);
            }

            Log.w(tag, "download Download completed successfully.");
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * Returns -1 for a null stream, otherwise the bytes written in this call; the streams are
     * closed before it returns.
     */
    private int copy(final InputStream input, final RandomAccessFile out) throws IOException,
            NetworkErrorException {
        if (input == null || out == null) {
            return -1;
        }
        byte[] buffer = new byte[BUFFER_SIZE];
        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        Log.w(tag, "copy length=" + out.length());
        int count = 0;
        int n = 0;
        long errorBlockTimePreviousTime = -1;

        Log.i(tag, "will in");
        try {
            // Appends after whatever the temp file already holds, so a resumed range lands after
            // the earlier bytes.
            out.seek(out.length());
            while (!mInterrupt && !isCancelled()) {
                n = in.read(buffer, 0, BUFFER_SIZE);
                if (n == -1) {
                    Log.i(tag, "downloadFileTest len = " + n);
                    break;
                }
                // Checked before each write with this call's count only; when count already
                // exceeds the total, the temp file is deleted and the copy ends.
                if (mTotalSize != -1 && count > mTotalSize) {
                    mTempFile.delete();
                    throw new IOException(count + " > " + mTotalSize);
                }

                out.write(buffer, 0, n);
                count += n;

                if (!NetUtil.isNetworkAvailable(mContext)) {
                    in.close();
                    throw new NetworkErrorException("Network blocked.");
                }
                // The first zero-speed chunk starts the stall timer, any non-zero speed resets it,
                // and zero speed for more than TIME_OUT ms ends the copy.
                if (mNetworkSpeed == 0) {
                    if (errorBlockTimePreviousTime > 0) {

                        if (System.currentTimeMillis() - errorBlockTimePreviousTime > TIME_OUT) {
                            in.close();
                            throw new ConnectTimeoutException("connection time out.");
                        }
                    } else {
                        errorBlockTimePreviousTime = System.currentTimeMillis();
                    }
                } else {
                    errorBlockTimePreviousTime = -1;
                }
            }
        } catch (Throwable e) {
            // any failure ends the copy; the caller checks the copied size
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return count;
    }

    private final class ProgressReportingRandomAccessFile extends RandomAccessFile {
        private int progress = 0;

        public ProgressReportingRandomAccessFile(final File file, final String mode)
                throws FileNotFoundException {
            super(file, mode);
        }

        @Override
        public void write(final byte[] buffer, final int offset, final int count)
                throws IOException {
            super.write(buffer, offset, count);
            // Counts only this file object's writes, so after a resume it excludes
            // mPreviousFileSize, which onProgressUpdate adds back.
            progress += count;
            publishProgress(progress);
        }
    }
}
