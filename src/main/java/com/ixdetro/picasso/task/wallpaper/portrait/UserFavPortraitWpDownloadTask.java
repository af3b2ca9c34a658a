package com.ixdetro.picasso.task.wallpaper.portrait;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.wallpaper.portrait.PortraitWpWallpaperUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 下载用户收藏的壁纸到系统相册的异步任务
 */

public class UserFavPortraitWpDownloadTask extends
		AsyncTaskNew<Void, String, Integer> {
	/**
	 * syncOneWpFinish receives the id published just before each download starts, and an empty
	 * string from onPostExecute; syncAllFinish runs after the result toast.
	 */
	public interface NotifySyncWpListener {
		void syncAllFinish();

		void syncOneWpFinish(String wpId);
	}

	private static final String tag = UserFavPortraitWpDownloadTask.class
			.getSimpleName();
	/**
	 * Replaced by both static methods and null until one of them runs; callers reach the current
	 * task only through it.
	 */
	public static UserFavPortraitWpDownloadTask USER_FAV_WP_DOWNLOAD_TASK = null;

	/**
	 * Result codes returned by doInBackground and switched on in onPostExecute.
	 */
	private static final int DOWNLOAD_SUCCESS = 0;
	private static final int ACTIVITY_NULL = 1;
	private static final int TASK_CANCELED = 2;
	private static final int WIFI_NO_CONNECT = 3;
	private static final int NET_EXCEPTION = 4;

	/**
	 * Once the queue holds this many beans, add and addAll throw IllegalStateException.
	 */
	private static final int QUEUE_MAX = 100;

	private ArrayBlockingQueue<PortraitWpBean> fairQueue = new ArrayBlockingQueue<PortraitWpBean>(
			QUEUE_MAX);
	/** 上下文 */
	private Context mContext;

	/**
	 * mCursorIndex counts loop passes, and mRequestSkip counts beans fetched so far and is sent as
	 * the server offset. For example, with a page of 30, mRequestSkip is 30 after the first page,
	 * so on pass 26 the check 26+5>30 fetches the next page.
	 */
	private int mCursorIndex = 0;
	private int mRequestSkip = 0;
	private String mRequestURL;
	private String mRequestOrder;
	private int mRequestCount;
	/**
	 * mRequesting stops nested fetches, and mNoMore stays set once a page comes back shorter than
	 * mRequestCount.
	 */
	private boolean mRequesting = false;
	private boolean mNoMore;
	private NotifySyncWpListener mNotifySyncWpListener;
	private int mSuccessDownloadCount;
	private int mCopyRightCount;

	private UserFavPortraitWpDownloadTask(Context context, String url,
			int requestCount, String order) {
		mRequestURL = url;
		mRequestOrder = order;
		mRequestCount = requestCount;
		mContext = context;
	}

	public static UserFavPortraitWpDownloadTask getUserFavWpDownloadTask(
			Context context, String url, int requestCount, String order) {
		// Returns null while the current instance is RUNNING, so callers must check. Otherwise it
		// replaces the instance without executing it.
		if ((USER_FAV_WP_DOWNLOAD_TASK != null
				&& USER_FAV_WP_DOWNLOAD_TASK != null && USER_FAV_WP_DOWNLOAD_TASK
					.getStatus() == Status.RUNNING)) {
			return null;
		}
		USER_FAV_WP_DOWNLOAD_TASK = new UserFavPortraitWpDownloadTask(context,
				url, requestCount, order);
		return USER_FAV_WP_DOWNLOAD_TASK;
	}

	/**
	 * Does nothing when no instance exists. A pending or finished instance is replaced by a
	 * started one using page size 30 and order "new", and the bean then goes into the current
	 * instance's queue.
	 */
	public static void addWpBeanToQueue(Context context, PortraitWpBean wpBean) {
		LogUtil.i(tag, "add item start task = " + USER_FAV_WP_DOWNLOAD_TASK);
		if (USER_FAV_WP_DOWNLOAD_TASK != null) {
			if (USER_FAV_WP_DOWNLOAD_TASK.getStatus() != Status.RUNNING) {
				try {
					USER_FAV_WP_DOWNLOAD_TASK.cancel(true);
					USER_FAV_WP_DOWNLOAD_TASK = new UserFavPortraitWpDownloadTask(
							context, UrlUtil.getFavBeanUrl(
									PortraitWpBean.getMetaInfo().module,
									UserUtil.getInstance().getUid()), 30, "new");
					USER_FAV_WP_DOWNLOAD_TASK.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
				LogUtil.i(tag, "add item excute");

			}
			LogUtil.i(tag, "add item success");
			USER_FAV_WP_DOWNLOAD_TASK.fairQueue.add(wpBean);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mSuccessDownloadCount = 0;
		mCopyRightCount = 0;
		mNoMore = false;
	}

	/**
	 * Runs synchronously on the background thread; first is 1 only for the initial page. A null or
	 * empty response changes neither the queue nor the offset nor mNoMore, so the caller then
	 * finds an empty queue and returns NET_EXCEPTION.
	 */
	private void requestfavdatas(int first) {
		if (mRequesting || mNoMore) {
			return;
		}

		mRequesting = true;
		Map<String, String> map = new HashMap<String, String>();
		map.put("limit", String.valueOf(mRequestCount));
		map.put("order", mRequestOrder);
		map.put("first", String.valueOf(first));
		map.put("skip", String.valueOf(mRequestSkip));
		LogUtil.i(tag, "requestfavdatas first = " + first);

		String jsonData = NetUtil.requestPostData(mContext, mRequestURL, map);
		if (!TextUtils.isEmpty(jsonData)) {
			ArrayList<PortraitWpBean> list = PortraitWpBean.getMetaInfo()
					.getItemListFromJson(jsonData);
			// A short page, such as 12 items when 30 were asked for, marks the last page.
			if (list.size() < mRequestCount) {
				mNoMore = true;
			}
			fairQueue.addAll(list);
			mRequestSkip = mRequestSkip + list.size();
		}
		mRequesting = false;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		// These checks run before any network request, so an empty context, a cancel or missing
		// Wi-Fi costs nothing.
		if (mContext == null) {
			return ACTIVITY_NULL;
		}
		if (this.isCancelled()) {
			return TASK_CANCELED;
		}
		if (!NetUtil.isWifiConnected(mContext)) {
			return WIFI_NO_CONNECT;
		}
		requestfavdatas(1);
		while (!this.isCancelled()) {
			try {
				mCursorIndex++;
				// 后面还剩 5 个壁纸的时候, 开始预加载下一页壁纸数据
				if ((mCursorIndex + 5) > mRequestSkip) {
					requestfavdatas(0);
				}
				// The run ends when the queue is empty: with the last page signalled it succeeded,
				// otherwise the page request returned nothing.
				if (fairQueue.size() <= 0 && mNoMore) {
					return DOWNLOAD_SUCCESS;
				}
				if (fairQueue.size() <= 0) {
					return NET_EXCEPTION;
				}

				try {
					LogUtil.i(tag, "queue take item start ");
					// Does not block, because the size check above saw at least one bean and only
					// this loop removes beans.
					PortraitWpBean wpBean = fairQueue.take();
					LogUtil.i(tag, "queue take item end ");
					// Files already on disk count as downloaded, so a rerun reports them in the
					// same total.
					if (PortraitWpWallpaperUtil.wpExists(mContext, wpBean.id)) {
						mSuccessDownloadCount++;
						continue;
					}
					if (wpBean.isCopyright) {
						mCopyRightCount++;
						continue;
					}
					if (!NetUtil.isWifiConnected(mContext)) {
						return WIFI_NO_CONNECT;
					}

					publishProgress(wpBean.id);
					String imageUrl = getWallpaperURL(wpBean);
					String localPath = PortraitWpWallpaperUtil
							.getPortraitWpPath(mContext, wpBean.id);
					String tempPath = PortraitWpWallpaperUtil
							.getLocalPortraitWpTempPath(mContext, wpBean.id);
					String filePath = NetUtil.downloadFileToPath(mContext, imageUrl,
							localPath, tempPath);
					LogUtil.i(tag, "iamge url = " + imageUrl
							+ " localFilePath = " + localPath + " tempPath = "
							+ tempPath);
					// One failed download ends the whole run with NET_EXCEPTION, leaving later
					// beans in the queue.
					if (TextUtils.isEmpty(filePath)) {
						return NET_EXCEPTION;
					}

					mSuccessDownloadCount++;
					SystemAlbumDb.insertAlbumDb(mContext, wpBean.id, localPath);
				} catch (Exception e) {
					e.printStackTrace();
					CrashlyticsUtil.logException(e);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return TASK_CANCELED;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		publishProgress("");
		switch (result) {
		case DOWNLOAD_SUCCESS:
			// Both branches show the same message with the downloaded count.
			if ((mSuccessDownloadCount + mCopyRightCount) == mRequestSkip) {
				ToastUtil.showToast(
						mContext,
						String.format(mContext.getResources().getString(
								R.string.sync_wallpaper_finished),
								mSuccessDownloadCount));
			} else {
				ToastUtil.showToast(
						mContext,
						String.format(mContext.getResources().getString(
								R.string.sync_wallpaper_finished),
								mSuccessDownloadCount));
			}
			break;

		case ACTIVITY_NULL:
		case TASK_CANCELED:
			break;

		case WIFI_NO_CONNECT:
			ToastUtil.showToast(mContext, R.string.sync_wallpaper_wifi_closed);
			break;

		case NET_EXCEPTION:
			ToastUtil.showToast(
					mContext,
					String.format(mContext.getResources().getString(
							R.string.sync_wallpaper_network_error_finished),
							mSuccessDownloadCount));
			break;

		// Covers any code outside the five constants.
		default:
			ToastUtil.showToast(mContext, R.string.sync_wallpaper_closed);
			break;
		}
		if (mNotifySyncWpListener != null) {
			mNotifySyncWpListener.syncAllFinish();
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		if (mNotifySyncWpListener != null) {
			mNotifySyncWpListener.syncOneWpFinish(values[0]);
		}
	}

	/** 得到壁纸的下载地址 */
	private String getWallpaperURL(PortraitWpBean info) {
		return info.getWpUrl(mContext, DeviceUtil.getDisplayW(mContext),
				DeviceUtil.getDisplayH(mContext));
	}

	public void setNotifySyncWpListener(
			NotifySyncWpListener notifySyncWpListener) {
		mNotifySyncWpListener = notifySyncWpListener;
	}

}
