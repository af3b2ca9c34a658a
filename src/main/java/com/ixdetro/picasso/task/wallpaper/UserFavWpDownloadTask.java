package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

public class UserFavWpDownloadTask extends AsyncTaskNew<Void, String, Integer> {

    /**
     * Result codes returned by doInBackground and switched on in onPostExecute; any other value
     * falls through to the generic "closed" toast.
     */
    private static final int ACTIVITY_NULL = 1;
    
    private static final int DOWNLOAD_SUCCESS = 0;
    private static final int TASK_CANCELED = 2;
    private static final int WIFI_NO_CONNECT = 3;
    private static final int NET_EXCEPTION = 4;
    
    private static final String tag = UserFavWpDownloadTask.class.getSimpleName();
    private static final int QUEUE_MAX = 100;
    /**
     * Shared slot for the one active task; getUserFavWpDownloadTask and addWpBeanToQueue replace
     * it whenever the stored instance is not running.
     */
    public static UserFavWpDownloadTask USER_FAV_WP_DOWNLOAD_TASK = null;
    /**
     * Capacity is 100 beans; add and addAll throw IllegalStateException once the queue is full.
     */
    private ArrayBlockingQueue<WpBean> fairQueue = new ArrayBlockingQueue<WpBean>(QUEUE_MAX);
    
    /**
     * Incremented on every loop pass, including passes that skip a bean, and compared with
     * mRequestSkip to decide when to prefetch the next page.
     */
    private int mCursorIndex = 0;
    /**
     * Total beans received so far, sent as the server's skip offset for the next page.
     */
    private int mRequestSkip = 0;
    private int mRequestCount;
    private int mSuccessDownloadCount;
    private int mCopyRightCount;
    /**
     * Set once a page returns fewer than mRequestCount items; after that requestfavdatas makes no
     * more requests.
     */
    private boolean mNoMore;
    private String mRequestURL;
    private Context mContext;
    private String mRequestOrder;
    /**
     * Guards requestfavdatas against overlapping page requests.
     */
    private boolean mRequesting = false;
    
    public interface NotifySyncWpListener {
    	void syncOneWpFinish(String modifyId);
    	void syncAllFinish();
    }
	private NotifySyncWpListener mNotifySyncWpListener;
    
    public void setNotifySyncWpListener(NotifySyncWpListener notifySyncWpListener) {
		this.mNotifySyncWpListener = notifySyncWpListener;
	}
    /**
     * Returns a new task, or null while the current one is still running
     */
    public static UserFavWpDownloadTask getUserFavWpDownloadTask(Context context,
            String requestURL, int requestCount, String requestOrder) {
        // Returns null only when the stored instance is RUNNING. A pending or finished instance is
        // replaced, because a task instance can be executed only once. The returned task is not
        // started here, so the caller must call execute.
        if (USER_FAV_WP_DOWNLOAD_TASK != null) {
            if (USER_FAV_WP_DOWNLOAD_TASK == null
                    || USER_FAV_WP_DOWNLOAD_TASK.getStatus() == Status.RUNNING) {
                return null; // already running
            }
        }
        USER_FAV_WP_DOWNLOAD_TASK = new UserFavWpDownloadTask(context, requestURL,
                requestCount, requestOrder);
        return USER_FAV_WP_DOWNLOAD_TASK;
    }

    public static void addWpBeanToQueue(Context context, WpBean wpBean){
        LogUtil.i(tag, "add item start task = "+USER_FAV_WP_DOWNLOAD_TASK);
        
    	// With no stored instance, the bean is dropped.
    	if(USER_FAV_WP_DOWNLOAD_TASK != null) {
    	    // A stored instance that is not running is cancelled and replaced by a fresh task that
    	    // pages 30 favourites at a time in "new" order and is started at once. The bean then
    	    // goes into the new instance's queue.
    	    if(USER_FAV_WP_DOWNLOAD_TASK.getStatus() != Status.RUNNING){
    	        try {
                    USER_FAV_WP_DOWNLOAD_TASK.cancel(true);    	            
                    USER_FAV_WP_DOWNLOAD_TASK = new UserFavWpDownloadTask(context, 
                            UrlUtil.getFavBeanUrl(WpBean.getMetaInfo().module, UserUtil.getInstance().getUid()), 
                            30, "new");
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

    private UserFavWpDownloadTask(Context context, String requestURL, int requestCount,
            String requestOrder) {
        mRequestURL = requestURL;
        mRequestOrder = requestOrder;
        mRequestCount = requestCount;
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Counters are reset per run, so the toast counts cover only this execution.
        mSuccessDownloadCount = 0;
        mCopyRightCount = 0;
        mNoMore = false;
    }

    /**
     * Fetches one page of favourites into the queue. For example, with mRequestCount 30 and
     * mRequestSkip 30 it posts limit=30 and skip=30; a reply of 12 items sets mNoMore and moves
     * mRequestSkip to 42. An empty response leaves the queue, the skip offset and mNoMore
     * unchanged. first is 1 only on the opening request.
     */
    private void requestfavdatas(int first) {

    	if(mRequesting || mNoMore) return;
    	
        mRequesting = true;

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("limit", String.valueOf(mRequestCount));
        paramsMap.put("order", mRequestOrder);
        paramsMap.put("first", String.valueOf(first));
        paramsMap.put("skip", String.valueOf(mRequestSkip));
        
        LogUtil.i(tag, "requestfavdatas first = "+first);
        // 请求收藏列表
        String result = NetUtil.requestPostData(mContext, mRequestURL, paramsMap);
		if (!TextUtils.isEmpty(result)) {
		    ArrayList<WpBean> response = WpBean
                .getMetaInfo().getItemListFromJson(result);
		    if (response.size() < mRequestCount) {
		        mNoMore = true;
		    }
		    fairQueue.addAll(response);
		    mRequestSkip += response.size();
        }
		
        mRequesting = false;
    }

    @Override
    protected Integer doInBackground(Void... params) {
    	String localFilePath;
    	String tempPath;
    	String imageUrl;
    	String filePath;
        if (mContext == null) {
            return ACTIVITY_NULL;
        }
        // Cancellation, a missing context and lack of Wi-Fi are all checked before any network
        // request is made.
        if (isCancelled()) {
        	return TASK_CANCELED;
        }
        
        if(!NetUtil.isWifiConnected(mContext)){
        	return WIFI_NO_CONNECT;
        }
        
        requestfavdatas(1);
        
		while (!isCancelled()) {
			try {
                // Prefetch rule: a page is requested when the pass count comes within 5 of the
                // beans received. With mRequestSkip 30, pass 26 triggers it (26 + 5 > 30), but
                // pass 25 does not.
                if (++mCursorIndex + 5 > mRequestSkip) {
                    requestfavdatas(0);
                }
				// The task ends when the queue is empty: with no pages left the sync is done.
				if (fairQueue.size() <= 0 && mNoMore) {
					return DOWNLOAD_SUCCESS;
				}
				// An empty queue with pages remaining means the page request returned nothing.
				if (fairQueue.size() <= 0) {
					return NET_EXCEPTION;
				}
				try {
				    LogUtil.i(tag, "queue take item start ");
                    WpBean wpBean = fairQueue.take();
                    LogUtil.i(tag, "queue take item end ");
					// Wallpapers already on disk count as successes without being downloaded
					// again.
					if (WpWallpaperUtil.wpExists(mContext, wpBean.id)) {
						mSuccessDownloadCount++;
						continue;
					}
					//检查是否是版权图片
					if (wpBean.isCopyright) {
					    mCopyRightCount++;
					    continue;
					}
					// Wi-Fi is rechecked before each download, so losing Wi-Fi midway ends the run
					// with WIFI_NO_CONNECT.
					if(!NetUtil.isWifiConnected(mContext)){
						return WIFI_NO_CONNECT;
					}
					// The id is published before its download begins.
					publishProgress(wpBean.id);
					
					imageUrl = getWallpaperURL(wpBean);
					localFilePath = WpWallpaperUtil.getWpPath(mContext, wpBean.id);
					tempPath = WpWallpaperUtil.getLocalWpTempPath(mContext, wpBean.id);
					// 请求文件数据
					filePath = NetUtil.downloadFileToPath(mContext,   imageUrl, localFilePath, tempPath);
					LogUtil.i(tag, "iamge url = "+imageUrl+" localFilePath = "+localFilePath+" tempPath = "+tempPath);
					// One failed download ends the whole run with NET_EXCEPTION instead of moving
					// on to the next bean.
					if(TextUtils.isEmpty(filePath)){
						return NET_EXCEPTION;
					}
					mSuccessDownloadCount++;
					 // 插入相册数据库
                    SystemAlbumDb.insertAlbumDb(mContext, wpBean.id, localFilePath);
				} catch (Exception e) {
					e.printStackTrace();
					CrashlyticsUtil.logException(e);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        // The loop exits through this line only after cancellation; every other outcome returns
        // from inside it.
        return TASK_CANCELED;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        publishProgress("");
        //设置同步收藏结束
		PrefUtil.putBoolean(mContext, "key_sync_fav_open" , false);
		switch (result) {
		case DOWNLOAD_SUCCESS:
			ToastUtil.showToast(mContext, String.format(
			        mContext.getResources().getString(R.string.sync_wallpaper_finished), mSuccessDownloadCount));
			break;
		case WIFI_NO_CONNECT:
			ToastUtil.showToast(mContext, R.string.sync_wallpaper_wifi_closed);
			break;
		case NET_EXCEPTION:
			ToastUtil.showToast(mContext, String.format(
					mContext.getResources().getString(R.string.sync_wallpaper_network_error_finished), mSuccessDownloadCount));
			break;
		case TASK_CANCELED:
			break;
		case ACTIVITY_NULL:
			break;
		default:
			ToastUtil.showToast(mContext, R.string.sync_wallpaper_closed);
			break;
		}
		
		// syncAllFinish fires for every outcome, not only for success.
		if(mNotifySyncWpListener != null){
			mNotifySyncWpListener.syncAllFinish();
		}
    }
    
    @Override
    protected void onProgressUpdate(String... values) {
    	super.onProgressUpdate(values);
    	if(mNotifySyncWpListener != null){
    		mNotifySyncWpListener.syncOneWpFinish(values[0]);
    	}
    }
    /**
     * 获得图片下载Url
     */
    private String getWallpaperURL(WpBean wpBean) {
    	// Only the width is doubled. A 1080×1920 display requests a 2160×1920 image.
    	int displayWidth = 2 * DeviceUtil.getDisplayW(mContext);
		int displayHeight = DeviceUtil.getDisplayH(mContext);
		return wpBean.getWpUrl(mContext, displayWidth, displayHeight);
    }
}
