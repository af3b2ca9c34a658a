package com.ixdetro.picasso.download;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdetro.picasso.Const;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * One download run by DownloadManager. The file is fetched into dir/&lt;id&gt;.temp, going on from
 * what a paused run left there, and on success it is put in place by its kind (downType): a live
 * wallpaper (2) or screen locker (3) package is unpacked into LOCAL_LW/&lt;id&gt; or
 * LOCAL_SL/&lt;id&gt;, an ad apk (17) goes to AD_APK_PATH and a score-wall apk (26) to
 * SCORE_APK_PATH (both formatted with the id), anything else to dir/&lt;id&gt;.apk.
 */
public class DownloadTask extends AsyncTask<Void, Long, Integer> {
	private static final String tag = DownloadTask.class.getSimpleName();

	public static final int RESULT_OK = 0;
	/** No network, or the connection broke: the temp file is kept for a later continue. */
	public static final int ERROR_NETWORK = -100;
	/** The server refused the file, or it could not be stored or unpacked. */
	public static final int ERROR_FILE = -101;

	private static final int BUFFER_SIZE = 8 * 1024;
	private static final int TIME_OUT = 30000;

	private Context mContext;
	private String mId;
	private String mName;
	private String mImgUrl;
	private String mUrl;
	private URL mURL;
	private String mDir;
	private int mFlag;
	private int mDownType;
	private DownloadTaskListener mListener;

	private File mTempFile;
	private Throwable mError;
	private volatile boolean mInterrupt = false;
	private volatile boolean mIsPause = false;

	private long mStartTime;
	private long mStartSize;
	private long mDownloadSize;
	private long mTotalSize = -1;
	private long mDownloadPercent;
	private long mNetworkSpeed;

	public DownloadTask(Context context, String id, String name, String imgUrl, String url,
			String dir, int flag, int downType, DownloadTaskListener listener)
			throws MalformedURLException {
		mContext = context;
		mId = id;
		mName = name;
		mImgUrl = imgUrl;
		mUrl = url;
		mURL = new URL(url);
		mDir = dir;
		mFlag = flag;
		mDownType = downType;
		mListener = listener;
		mTempFile = new File(dir, id + ".temp");
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getImgUrl() {
		return mImgUrl;
	}

	public String getUrl() {
		return mUrl;
	}

	public int getFlag() {
		return mFlag;
	}

	public int getDownType() {
		return mDownType;
	}

	/**
	 * 0..100; 100 once the file is in place.
	 */
	public long getDownloadPercent() {
		return mDownloadPercent;
	}

	/**
	 * Bytes in the temp file, counting those of a paused run.
	 */
	public long getDownloadSize() {
		return mDownloadSize;
	}

	/**
	 * Bytes of the whole file, or -1 while the server has not told it.
	 */
	public long getTotalSize() {
		return mTotalSize;
	}

	/**
	 * Bytes per millisecond (about KB/s) of this run.
	 */
	public long getDownloadSpeed() {
		return mNetworkSpeed;
	}

	/**
	 * A paused task keeps its temp file when onCancelled runs; any other cancel deletes it.
	 */
	public void setIsPause(boolean isPause) {
		mIsPause = isPause;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mListener != null) {
			mListener.preDownload(this);
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		if (!NetUtil.isNetworkAvailable(mContext)) {
			mError = new IOException("Network blocked.");
			return ERROR_NETWORK;
		}
		HttpURLConnection connection = null;
		InputStream in = null;
		RandomAccessFile out = null;
		try {
			File dir = mTempFile.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			long previous = mTempFile.exists() ? mTempFile.length() : 0;
			connection = (HttpURLConnection) mURL.openConnection();
			connection.setConnectTimeout(TIME_OUT);
			connection.setReadTimeout(TIME_OUT);
			if (previous > 0) {
				connection.setRequestProperty("Range", "bytes=" + previous + "-");
			}
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				// the server sends the whole file, so a kept part is written over
				previous = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				// the kept part no longer fits what the server has; a retry starts over
				mTempFile.delete();
				mError = new IOException("HTTP " + code + " for " + mUrl);
				return ERROR_FILE;
			}
			int length = connection.getContentLength();
			mTotalSize = length < 0 ? -1 : previous + length;
			LogUtil.i(tag, "download id = " + mId + ", from " + previous + " of " + mTotalSize);

			out = new RandomAccessFile(mTempFile, "rw");
			out.setLength(previous);
			out.seek(previous);
			in = connection.getInputStream();

			mStartTime = System.currentTimeMillis();
			mStartSize = previous;
			long size = previous;
			long lastPercent = -1;
			byte[] buffer = new byte[BUFFER_SIZE];
			int n;
			while (!mInterrupt && !isCancelled() && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				size += n;
				if (mTotalSize > 0) {
					long percent = size * 100 / mTotalSize;
					if (percent != lastPercent) {
						lastPercent = percent;
						publishProgress(size);
					}
				}
			}
			out.close();
			out = null;
			if (mInterrupt || isCancelled()) {
				return ERROR_NETWORK;
			}
			if (mTotalSize > 0 && size != mTotalSize) {
				throw new IOException("Download incomplete: " + size + " != " + mTotalSize);
			}
			mDownloadSize = size;
			return place() ? RESULT_OK : ERROR_FILE;
		} catch (IOException e) {
			e.printStackTrace();
			mError = e;
			return ERROR_NETWORK;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Moves or unpacks the finished temp file to where its kind is read from.
	 */
	private boolean place() {
		switch (mDownType) {
		case 2:
			return unpack(new File(Const.Dir.LOCAL_LW, mId));
		case 3:
			return unpack(new File(Const.Dir.LOCAL_SL, mId));
		case 17:
			return moveTo(new File(String.format(Const.Dir.AD_APK_PATH, mId)));
		case 26:
			return moveTo(new File(String.format(Const.Dir.SCORE_APK_PATH, mId)));
		default:
			return moveTo(new File(mDir, mId + ".apk"));
		}
	}

	private boolean moveTo(File target) {
		File parent = target.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		if (target.exists()) {
			target.delete();
		}
		if (mTempFile.renameTo(target)) {
			return true;
		}
		mError = new IOException("Cannot move " + mTempFile + " to " + target);
		return false;
	}

	/**
	 * An archive that yields no file leaves nothing behind and fails.
	 */
	private boolean unpack(File targetDir) {
		if (!targetDir.exists()) {
			targetDir.mkdirs();
		}
		ZipUtil.unZip(mTempFile.getAbsolutePath(), targetDir.getAbsolutePath());
		mTempFile.delete();
		String[] names = targetDir.list();
		if (names != null && names.length > 0) {
			return true;
		}
		targetDir.delete();
		mError = new IOException("Empty or broken package for " + mId);
		return false;
	}

	@Override
	protected void onProgressUpdate(Long... progress) {
		mDownloadSize = progress[0];
		long time = System.currentTimeMillis() - mStartTime;
		if (time > 0) {
			mNetworkSpeed = (mDownloadSize - mStartSize) / time;
		}
		if (mTotalSize > 0) {
			mDownloadPercent = mDownloadSize * 100 / mTotalSize;
		}
		if (!mInterrupt && mListener != null) {
			mListener.updateProcess(this);
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		LogUtil.i(tag, "onPostExecute id = " + mId + ", result = " + result);
		// a pause, stop or delete has already told the UI
		if (mInterrupt || mListener == null) {
			return;
		}
		if (result == RESULT_OK) {
			mDownloadPercent = 100;
			mListener.updateProcess(this);
			mListener.finishDownload(this);
		} else if (result == ERROR_NETWORK) {
			mListener.networkException(this);
		} else {
			mListener.errorDownload(this, mError, result);
		}
	}

	/**
	 * Called by DownloadManager to pause, stop or delete, and by AsyncTask after cancel. The
	 * download loop ends at its next read.
	 */
	@Override
	public void onCancelled() {
		super.onCancelled();
		mInterrupt = true;
		if (mIsPause) {
			mIsPause = false;
		} else if (mTempFile.exists()) {
			mTempFile.delete();
		}
	}
}
