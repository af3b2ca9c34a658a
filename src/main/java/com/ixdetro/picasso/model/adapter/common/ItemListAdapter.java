/*
 * Shows a paged list of items fetched over HTTP in a grid of rows, and asks for the next page when
 * the last row or item is bound. The constructor turns paging on if the request has a "limit"
 * parameter. requestItems then sets "skip" from the item count and the two counters, and sends the
 * request with the configured HTTP method. The response handler parses the JSON through the meta
 * info, may insert ad beans, drops installed apps for type 26 and appends the rest. mRequesting
 * blocks overlapping requests and is cleared in onFinish. getView builds feed views for rows whose
 * first item has another resType and hands the others to the superclass, while getItemView binds
 * one item cell and its sync tag.
 */
package com.ixdetro.picasso.model.adapter.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.AdBlockBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.scorewall.SWBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.DatasUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.util.wallpaper.portrait.PortraitWpWallpaperUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ItemListAdapter<T extends ItemBean> extends BaseGridListViewAdapter{
	
	/**
	 * Progress callback: startLoading is called when a request is sent, and finishLoading gets
	 * SUCCESED, FAILED or NOMORE.
	 */
	public static interface LoadingListener{
		public final static int SUCCESED = 1;
		public final static int FAILED = 2;
		public final static int NOMORE = 3;

		void startLoading();
		void finishLoading(int yes);
	}
	
	/**
	 * Row view types from getItemViewType; getViewTypeCount returns 2 to match these two values.
	 */
	private static final int ANOTHER_TYPE = 1;
	private static final	int ITEM_TYPE = 0;
    
    protected LayoutInflater mInflater;
    protected ArrayList<T> mItems;
    protected ItemMetaInfo<T> mMetaInfo;
    protected AsyncHttpClient mHttpClient;
    protected RequestParams mRequestParams;
    protected AsyncHttpClient.HTTP_TYPE mRequestType;
    protected LoadingListener mLoadingListener;
    
    protected String mRequestURL;
    
    /**
     * mLimit stays -1 when the request has no "limit". mLoadMore is on only while a limit is set
     * and no short or empty page has come back.
     */
    protected int mLimit = -1;
    protected boolean mLoadMore = false;
    /**
     * Set in requestItems and cleared when the handler finishes, so a second request cannot start
     * while one is running.
     */
    protected boolean mRequesting = false;
    
    protected SparseArray<AdBlockBean> mAdBlocks;

    // 从 skip 中扣除的数量
    protected int mSizeOffset = 0;
    
    // 额外加到 skip 上的数量
    protected int mExtraSkip;
    
    /**
     * Read by getItemView; isShowSyncTag is switched off by the first bound cell that has no
     * wp_sync_tag view.
     */
    public boolean isShowSyncTag = false;
    public String isSyncingBeanId;
    
    private static final String tag = ItemListAdapter.class.getSimpleName();

    public ItemListAdapter(Context context,ItemMetaInfo<T> metaInfo,
    		AsyncHttpClient httpClient,String requestURL,RequestParams requestParams, AsyncHttpClient.HTTP_TYPE requestType,
    		ArrayList<T> items,SparseArray<AdBlockBean> adBlocks, int extraSkip) {
        super(context);
        
        mInflater = LayoutInflater.from(context);
        
        mMetaInfo = metaInfo;
        
        mHttpClient = httpClient;
        mRequestURL = requestURL;
        mRequestParams = requestParams;
        mRequestType = requestType;
        
        mExtraSkip = extraSkip;
        
        // mRequestParams must not be null. A "limit" value that is not a number makes parseInt
        // throw NumberFormatException.
        String limit = mRequestParams.get("limit");
        if(limit != null){
        	mLimit = Integer.parseInt(limit);
        	mLoadMore = true;
        }
        
        mItems = items;
        if(mItems == null){
        	mItems = new ArrayList<T>();
        }
        
        mAdBlocks = adBlocks;
        if(mAdBlocks == null){
        	mAdBlocks = new SparseArray<AdBlockBean>();
        }
        
        // Column count, aspect ratio, margin and padding for the grid all come from the meta info.
        setParams(mMetaInfo.columns, mMetaInfo.aspectRatio, mMetaInfo.margin, mMetaInfo.padding);
    }
    
    public ArrayList<T> getItems(){
    	return mItems;
    }
    
    /**
     * Used before reloading from the start, so the next requestItems works out skip from an empty
     * list.
     */
    public void clearItems(){
    	mItems.clear();
    	// Resets the offset and the extra skip, and turns paging back on when a limit is set.
    	mSizeOffset = 0;
    	mExtraSkip = 0;
    	mLoadMore = mRequestParams.get("limit") != null;
    	notifyDataSetChanged();
    }
    
    public void addItems(List<T> items){
    	mItems.addAll(items);
    	notifyDataSetChanged();
    }
    
    @SuppressWarnings("unchecked")
	public void addItems(T... items){
    	List<T> itemList = new ArrayList<T>();
    	for (T t : items) {
    		itemList.add(t);
		}
    	this.addItems(itemList);
    }
    
    public void setLoadingListener(LoadingListener loadingListener) {
		this.mLoadingListener = loadingListener;
	}
    
    
    public String getRequestURL() {
		return mRequestURL;
	}
    
    public RequestParams getRequestParams() {
		return mRequestParams;
	}
    
    /**
     * The count from DatasUtil is subtracted from the skip sent to the server.
     */
    protected int countSkip(){
    	return DatasUtil.countSkip(mMetaInfo, (List) mItems);
    }
    
    /**
     * Does nothing if there is no client, no URL, or a request is already running.
     */
    public void requestItems() {
        if(mHttpClient == null || mRequestURL == null || mRequesting){
        	return;
        }
        
        // Example: 40 items, mExtraSkip 2, mSizeOffset 0 and countSkip 3 send skip "39", along
        // with first "0".
        if(mLoadMore){
        	mRequestParams.put("first", "0");
            mRequestParams.put("skip", (mItems.size() + mExtraSkip - mSizeOffset - countSkip()) + "");
        }
        
        if(mLoadingListener != null){
        	mLoadingListener.startLoading();
        }
        mRequesting = true;
        // Any type other than POST, GET or PUT is logged and sent with delete, which gets no
        // context and no params.
        if(mRequestType == AsyncHttpClient.HTTP_TYPE.POST){
        	mHttpClient.post(mContext, mRequestURL, mRequestParams, getJsonHttpHandler());
        }else if(mRequestType == AsyncHttpClient.HTTP_TYPE.GET){
        	mHttpClient.get(mContext, mRequestURL, mRequestParams, getJsonHttpHandler());
        }else if(mRequestType == AsyncHttpClient.HTTP_TYPE.PUT){
        	mHttpClient.put(mContext, mRequestURL, mRequestParams, getJsonHttpHandler());
        }else{
        	LogUtil.e(this, "this request way haven't instance");
        	mHttpClient.delete(mRequestURL, getJsonHttpHandler());
        }
    }
    
    /**
     * 删掉输入带的商品列表中，已经安装的那些
     * @param response
     */
    private void removeInstalledApp(List<T> response) {
    	//仅仅是app列表页过滤
    	if(this.mMetaInfo.type != 26){
    		return;
    	}
    	
    	// The installed package names come from one comma-separated string and go into map keys
    	// for fast lookup.
    	HashMap<String, String> currentAppPkgs = new HashMap<String, String>();
    	for(String pkgname : CtxUtil.getCurrentAppPackage(mContext).split(",")){
    		currentAppPkgs.put(pkgname, "");
    	}
    	
    	LogUtil.d("SWMoreScorePage", "app getsize = " + response.size());
    	
		// Each dropped app adds 1 to mExtraSkip, so the next skip still counts it. Example: 20
		// returned, 3 installed, 17 added and mExtraSkip +3, so skip moves on by 20.
		for (Iterator<T> iterator = response.iterator(); iterator.hasNext();) {
			ItemBean bean = (ItemBean) iterator.next();
			if(bean instanceof SWBean){
				SWBean appbean = (SWBean) bean;
				if(currentAppPkgs.containsKey(appbean.packageName)){
					
					iterator.remove();
					mExtraSkip = mExtraSkip + 1;
					
					LogUtil.i("SWMoreScorePage", "remove app installed");
				}
			}
		}
		
	}
    
    private JsonHttpResponseHandler<List<T>> getJsonHttpHandler(){
        return new JsonHttpResponseHandler<List<T>>() {
            // Set from res.hasmultiple in parseResponse; while it is true, onSuccess inserts no
            // ads.
            boolean hasMultipleRes = false;
            @Override
        	public void onFinish() {
        		super.onFinish();
        		// Clearing the flag here lets the next requestItems through after either success
        		// or failure.
        		mRequesting = false;
        	}
            
            @Override
            public void onSuccess(int statusCode, Header[] headers,
            	String rawResponse, List<T> response) {
                LogUtil.d(this, "onSuccess", 
                	"statusCode = " + statusCode + ", content = " + rawResponse + "wallpapers=" + (response == null ? 0 : response.size()));
                
                // && binds tighter than ||, so a short page only counts when the limit is
                // positive. Example: limit 30 and 12 returned gives NOMORE and turns paging off,
                // but the 12 items are still added.
                if(response == null || response.isEmpty() || response.size() < mLimit && mLimit > 0){
                	mLoadMore = false;
                    onFinishLoading(LoadingListener.NOMORE);
                }else{
                    onFinishLoading(LoadingListener.SUCCESED);
                }
                // A null response has already been reported as NOMORE and adds nothing.
                if(response == null){
                    return;
                }
                
                LogUtil.i(tag, "mRequestURL = " + mRequestURL);
                // Ads are inserted only if the global flag is on, the URL is not empty, the
                // response is not multiple and the type is not 26.
                if(Const.PARAMS.HAS_AD && !TextUtils.isEmpty(mRequestURL) && !hasMultipleRes && mMetaInfo.type != 26){
                    //把360的插入进来
                	String order = mRequestParams == null ? "" : mRequestParams.get("order");
                    AdManager.AdType adType = AdManager.AdType.Ad360;
                    LogUtil.i(tag, "onSuccess" + " mItems.size() = " + mItems.size() + " columns = " + mMetaInfo.columns);
                    // Ads are inserted only when the list fills whole rows. The value passed is
                    // the rows so far minus the ad beans already counted. Example: 40 items, 4
                    // columns, 2 ads gives 10 - 2 = 8.
                    if(mItems.size()%mMetaInfo.columns == 0){
                        DatasUtil.insertAdGdtBeans(mContext, mMetaInfo, (List) response, order, (mItems.size() / mMetaInfo.columns) - DatasUtil.gdtAdCount((List<ItemBean>) (List) mItems), adType);
                    }
                }

                // Runs on the new page after ad insertion and before installed apps are removed
                // and the page is appended.
                DatasUtil.metaDatas(mMetaInfo, (List) response);
                
                removeInstalledApp(response);
                
                addItems(response);
            }
        	
            @Override
            public void onFailure(int statusCode, Header[] headers,
            		Throwable error, String rawData, List<T> errorResponse) {
            	LogUtil.e(this, "onFailure",
                        "statusCode = " + statusCode + ", error = " + error.toString());
                onFinishLoading(LoadingListener.FAILED);
                // A failure in analytics is caught so it cannot escape the callback.
                try {
					AnalysisUtil.AnalysisHttpException(mContext, "json_error", mRequestURL, statusCode,error.getClass().getName());
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
            
            @Override
            protected List<T> parseResponse(String responseBody) throws Throwable {
            	try {
					JSONObject json = new JSONObject(responseBody);
					if(json != null){
						JSONObject res = json.optJSONObject("res");
						if(res != null){
							hasMultipleRes = res.optBoolean("hasmultiple");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
            	
            	return mMetaInfo.getMetaItemListFromJson(responseBody);
            }
        };
    }
    
    private void onFinishLoading(int state){
    	if(mLoadingListener != null){
        	mLoadingListener.finishLoading(state);
        }
    }
    
    /**
     * Returns the position itself, not a bean.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
    
    /**
     * position is a row, and its first item is at columns*position. Example: 3 columns, row 4
     * gives index 12. A row whose first item has another resType gets ANOTHER_TYPE, so it is not
     * recycled with normal rows.
     */
    @Override
    public int getItemViewType(int position) {
    	int transferIndex = mMetaInfo.columns*position;
    	T t = null;
    	if(transferIndex < mItems.size()){
            t = mItems.get(transferIndex);
    	}
    	// Rows past the end of the list count as ITEM_TYPE.
    	if(t != null && t.resType != mMetaInfo.type){
    		return ANOTHER_TYPE;
    	}
    	return ITEM_TYPE;
    }
    
    @Override
    public int getViewTypeCount() {
    	return 2;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	int transferIndex = mMetaInfo.columns*position;
    	// Fires on the row that starts exactly columns items before the end. Example: 30 items, 3
    	// columns gives row 9, index 27.
    	if(mLoadMore && transferIndex == mItems.size()-mMetaInfo.columns) {
            requestItems();
        }
        
    	T t = null;
    	if(transferIndex < mItems.size()){
            t = mItems.get(transferIndex);
    	}
    	
    	if(t == null){
    		return super.getView(position, convertView, parent);
    	}else{
    		if(t.resType == mMetaInfo.type){
    			return super.getView(position, convertView, parent);
    		}else{
    			ItemViewHolder<T> holder = null;
    			ItemMetaInfo<T> metaInfo = t.metaInfo();
    			// New feed view: album for type 7, ring for type 4, single-column feed for 1
    			// column, multi-column otherwise. createItemView is used if the chosen factory
    			// returns null. The holder is kept in the tag for reuse.
    			if(convertView == null){
    				if(mMetaInfo.type == 7){
    					convertView = metaInfo.createAlbumFeedsItemView(mInflater, transferIndex,t);
    				}else if(mMetaInfo.type == 4){
    					convertView = metaInfo.createRingFeedsItemView(mInflater, transferIndex,t);
    				}else if(mMetaInfo.columns == 1){
    					convertView = metaInfo.createFeedsItemView(mInflater, transferIndex,t);
    				}else{
    					convertView = metaInfo.createMultiColumnFeedsItemView(mInflater, transferIndex,t);
    				}
    				if(convertView == null){
    					convertView = metaInfo.createItemView(mInflater, transferIndex, t);
    				}
    				
    				holder = metaInfo.createItemViewHolder(convertView, transferIndex, t);
    				convertView.setTag(holder);
    			}else{
    				holder = (ItemViewHolder<T>) convertView.getTag();
    			}
    			
    			// Padding is converted from dp. Height comes from the parent width and the bean's
    			// own aspect ratio, e.g. width 1080 and ratio 2.0 give 540.
    			int pading = DeviceUtil.dip2px(mContext, mMetaInfo.padding);
    			float mAspectRatio = metaInfo.aspectRatio;
    			convertView.setPadding(pading, pading, pading, pading);
    			if(mAspectRatio > 0){
    				int width = parent.getWidth();
    				convertView.setLayoutParams(new AbsListView.LayoutParams(width, (int)(width/mAspectRatio)));
    			}
    	        holder.updateView(mContext, transferIndex, t);
    	        // The listeners get the index of the row's first item and are replaced on every
    	        // bind.
    	        convertView.setOnLongClickListener(new ListItemLongClickListener(transferIndex));
    	        convertView.setOnClickListener(new ListItemClickListener(transferIndex));
    		}
    	}
    	return convertView;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        // Here position is an item index, so paging starts when the last item is bound.
        if(mLoadMore && position == mItems.size() - 1){
            requestItems();
        }
        ItemViewHolder<T> holder = null;
        ItemBean itemBean = mItems.get(position);
        if(convertView == null){
            convertView = mMetaInfo.createItemView(mInflater, position,(T) itemBean);
            holder = mMetaInfo.createItemViewHolder(convertView, position, (T) itemBean);
            convertView.setTag(holder);
        }else{
            holder = (ItemViewHolder<T>) convertView.getTag();
        }
        holder.updateView(mContext, position, (T) itemBean);
        // 同步标记
        View sync_tag = convertView.findViewById(R.id.wp_sync_tag);
        // The tag is cleared first so a recycled view stops spinning. It shows success if the
        // wallpaper is already stored, un_sync with the ring animation if the id matches
        // isSyncingBeanId, and plain un_sync otherwise.
        if(isShowSyncTag){
        	if(sync_tag == null){
        		isShowSyncTag = false;
        	}else{
        		try {
	        		sync_tag.setVisibility(View.VISIBLE);
	        		sync_tag.clearAnimation();
	        		if(itemBean instanceof WpBean){
	        			WpBean wpbean = (WpBean)itemBean;
	        			if(WpWallpaperUtil.wpExists(mContext, wpbean.id)){
	            			sync_tag.setBackgroundResource(R.drawable.sync_success);
	        			}
	        			else if(isSyncingBeanId != null && isSyncingBeanId.equals(wpbean.id)){
	        				sync_tag.setBackgroundResource(R.drawable.un_sync);
	        				sync_tag.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.ringloading));
	        			}
	        			else{
	        				sync_tag.setBackgroundResource(R.drawable.un_sync);
	        			}
	        		}else if(itemBean instanceof PortraitWpBean){
	        			PortraitWpBean wpbean = (PortraitWpBean)itemBean;
	        			if(PortraitWpWallpaperUtil.wpExists(mContext, wpbean.id)){
	            			sync_tag.setBackgroundResource(R.drawable.sync_success);
	        			}
	        			else if(isSyncingBeanId != null && isSyncingBeanId.equals(wpbean.id)){
	        				sync_tag.setBackgroundResource(R.drawable.un_sync);
	        				sync_tag.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.ringloading));
	        			}
	        			else{
	        				sync_tag.setBackgroundResource(R.drawable.un_sync);
	        			}
	        		}
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        }
        else{
        	// With the flag off, the tag is hidden and its animation stopped.
        	if(sync_tag != null){
        		sync_tag.clearAnimation();
        		sync_tag.setVisibility(View.GONE);
        	}
        }
        return convertView;
    }
}
