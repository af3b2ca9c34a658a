/*
 * Downloads a URL to a given file path in the background and reports the resulting path, or null,
 * to an optional listener. Nothing is attempted without a network, a mounted SD card and a
 * non-empty URL.
 */
package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;

public class WpDownloadFileTask extends AsyncTaskNew<Void, Void, String>{
	private final static String TAG = WpDownloadFileTask.class.getSimpleName();
	protected Context mContext;//上下文
	protected String      mUrl;//下载地址
	protected String      mFilePath;//保存路径
	protected DownloadListener   mDownloadlistener;
	public WpDownloadFileTask(Context context, String downloadUrl,String filePath)
	{
		mContext = context;
		mUrl = downloadUrl;
		mFilePath = filePath;
	}
	
	public interface DownloadListener{
		void downloadFinish(String filePath);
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

	@SuppressWarnings("deprecation")
	@Override
	protected String doInBackground(Void... params) {
       
		// If any precondition fails, null is returned and no request is made.
		if(NetUtil.isNetworkAvailable(mContext) && DeviceUtil.isSDCardMounted() && !TextUtils.isEmpty(mUrl)){
		    String filePath = null;
			// The returned path is whatever NetUtil reports, which may differ from mFilePath or be
			// null.
			filePath = NetUtil.downloadFileToPath(mContext, mUrl,mFilePath);
			return filePath;
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(String filePath) {
		LogUtil.i(TAG, "onPostExecute");
		super.onPostExecute(filePath);
		// The listener is called even when filePath is null, so failure has to be detected there.
		if(mDownloadlistener != null)
		{
			mDownloadlistener.downloadFinish(filePath);
		}
	}
	
	@Override
	protected void finish(String result) {
		LogUtil.i(TAG, "finish");
		super.finish(result);
	}
}
