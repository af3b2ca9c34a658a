/*
 * Downloads an APK from mDownloadURL into Const.Dir.LOCAL_APK in the background and returns an
 * integer result code, which subclasses handle in onPostExecute. Data is streamed into a ".temp"
 * file while a 0–100 progress value is published. The temp file is renamed to the final name only
 * after the stream ends, so a partial download never carries the ".apk" name. Subclasses set
 * mContext and mDownloadURL before execution and may register an InterruptedListener to react to
 * cancellation.
 */
package com.ixdetro.picasso.task.common;

import android.content.Context;

import com.ixdetro.picasso.Const;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public abstract class ApkDownloadBaseTask extends AsyncTaskNew<Void, Integer, Integer> {
	public static interface InterruptedListener{
		public void hasInterrupted();
	}
	protected InterruptedListener interruptedListener;
	protected Context mContext;
	protected String mDownloadURL;
	protected String mLocalFileStr;
	
	protected boolean mCoverOldFile = true;
	

	
	public String getDownloadFilePath(String downloadURL) {
		// 根据apk的url获取文件保存地址
		String[] subStrings = downloadURL.split("/");
		int subStringsArraySize;
		if ((subStringsArraySize = subStrings.length) > 0) {
			mLocalFileStr = subStrings[subStringsArraySize - 1];
			if(!mLocalFileStr.endsWith(".apk"))
				mLocalFileStr += ".apk";
			return mLocalFileStr;
		} else {
			LogUtil.e(this, "mDownloadURL Error = " + downloadURL);
		}
		return null;
	}

	@Override
	protected final Integer doInBackground(Void... params) {
		LogUtil.i(this, "run", "downloading");
		// 下载的地址
		LogUtil.i(this, "mDownloadURL = " + mDownloadURL);
		
		// 1. 获取文件存放地址
		mLocalFileStr = getDownloadFilePath(mDownloadURL);
		if (mLocalFileStr == null) {
			return 258;
		}
		// 2. 检查sdcard
		if (!DeviceUtil.isSDCardMounted()) {
			return 257;
		}
		// 3. 检查保存目录
		File localDir = new File(Const.Dir.LOCAL_APK);
		if (!localDir.exists()) {
			localDir.mkdirs();
		}
		
		// 4. 检查是否有重复下载
		File apkFile = new File(Const.Dir.LOCAL_APK, mLocalFileStr);
		// With mCoverOldFile false, an existing APK is reported as success without checking its
		// contents.
		if (apkFile.exists()) {
			if(mCoverOldFile){
				apkFile.delete();
			}else{
				// 已存在且不覆盖，按下载成功处理
				return Const.OP.SUCC;
			}
		}
		// 5. 创建临时文件
		File tempfile = new File(Const.Dir.LOCAL_APK, mLocalFileStr + ".temp");
		// Removes a leftover temp file from an earlier run so the new download starts from an
		// empty file.
		if (tempfile.exists()) {
			tempfile.delete();
		}
		FileOutputStream fos = null;
		InputStream is = null;
		int len;
		try {
			tempfile.createNewFile();
			// 6. 判断网络代理
			HttpURLConnection conn = (HttpURLConnection) NetUtil.getHttpConnectionProxy(mContext, mDownloadURL);
			// This is -1 when the server sends no length, in which case no progress is ever
			// published.
			len = conn.getContentLength();
			// 7. 根据输入流下载
			is = conn.getInputStream();
			if (is != null) {
				fos = new FileOutputStream(tempfile);
				byte[] buf = new byte[8192]; // 8k
				int numRead = 0;
				int hasRead = 0; // 已读的字节数
				while ((numRead = is.read(buf)) != -1) {
					// Cancellation is checked before each chunk is written, so a cancelled task
					// stops writing at the next read that returns.
					if(isCancelled()){
						throw new InterruptedException();
					}
					hasRead += numRead;
					fos.write(buf, 0, numRead);
					// For example, hasRead 4096 of len 8192 gives 50. The float division keeps the
					// ratio from truncating to 0 before it is multiplied by 100.
					if (len > 0)
						publishProgress((int) ((float) hasRead / len * 100));
				}
				fos.flush();
			} else { // 服务器无响应
				return 258;
			}
		} catch (IOException e) {
			return 258;
		} catch (InterruptedException e){
			//task now cancelled
			if(interruptedListener!=null){
				interruptedListener.hasInterrupted();
			}
			return 272;
		} catch (Exception e) {
			return 258;
		} finally {
			// Both streams are closed for every outcome, including the early returns inside the
			// try.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// 8. 下载完成，临时文件改名为apk
		try {
			// The rename runs only after the finally block has closed both streams. If it fails,
			// the temp file is left in place.
			if (!tempfile.renameTo(apkFile)) {
				return 259;
			}
		} catch (Exception e) {
			return 259;
		}

		return Const.OP.SUCC;
	}

	public void setInterruptedListener(InterruptedListener interruptedListener){
		this.interruptedListener = interruptedListener;
	}
}
