/*
 * Downloads a URL into a byte array in the background and hands the result, which may be null, to
 * an optional listener once it finishes. Nothing is downloaded when the network or SD card checks
 * fail.
 */
package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;

import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;

public class WpDownloadBytesTask extends AsyncTaskNew<Void, Void, byte[]>{
	private final static String TAG = WpDownloadBytesTask.class.getSimpleName();
	protected Context	   mContext;
	protected String      mUrl;
	/**
	 * The listener is read only when the result is delivered, so it may be set after the task is
	 * started.
	 */
	protected DownloadListener   mDownloadlistener;
	public WpDownloadBytesTask(Context context, String downloadUrl)
	{
		mContext = context;
		mUrl = downloadUrl;
	}
	
	public interface DownloadListener{
		void downloadFinish(byte[] result);
	}
	
	public void setDownloadListener(DownloadListener listener)
	{
		mDownloadlistener = listener;
	}
	@Override
	protected void onPreExecute() {
		LogUtil.i(this, "onPreExecute");
		super.onPreExecute();
	}

	@Override
	protected byte[] doInBackground(Void... params) {
       
		// Both checks must pass, otherwise null is returned without trying the download.
		if(NetUtil.isNetworkAvailable(mContext) && DeviceUtil.isSDCardMounted()){
		    byte[] bytes = null;
			try {
				bytes = NetUtil.downloadFile(mContext, mUrl);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
				try {
					bytes = NetUtil.downloadFile(mContext, mUrl);
				} catch (Exception e2) {
					e2.printStackTrace();
				} catch (Error e2) {
					e2.printStackTrace();
				}
			}
			return bytes;
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(byte[] result) {
		LogUtil.i(TAG, "onPostExecute");
		super.onPostExecute(result);
		// The listener also runs with a null result, so its implementation has to check for
		// failure itself.
		if(mDownloadlistener != null)
		{
			mDownloadlistener.downloadFinish(result);
		}
	}
	
	@Override
	protected void finish(byte[] result) {
		LogUtil.i(TAG, "finish");
		super.finish(result);
	}
}
