/*
 * Pages through a list of items in a detail view pager, one fragment per item, and widens the list
 * in both directions by HTTP requests as the user nears either edge. The constructor reads the
 * skip and limit request params to set the paging window. getItem calls requestItems forward or
 * backward, and the response handler appends or prepends the parsed items through addItemsEnd or
 * addItemsStart, which insert ads through AdUtil first. The mRequesting flag lets only one request
 * run at a time. An ad bean built from online config is handed to every page.
 */
package com.ixdetro.picasso.model.adapter.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.AsyncHttpClient.HTTP_TYPE;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.OnlineTaobaoAdBean;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.DatasUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.DetailViewPager;
import com.ixdetro.picasso.view.common.FragmentFactory;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class DetailPagerAdapter<T extends ItemBean> extends FragmentStatePagerAdapter{

	protected Context mContext ;
	private static final String tag = DetailPagerAdapter.class.getSimpleName();
	protected ArrayList<T> mItems ;
	/**
	 * currentLimit is the page size and currentSkip the server offset of the first loaded item;
	 * mSkipBeforeRequest keeps the offset from before a backward request so a failure can restore
	 * it.
	 */
	private int currentLimit = 0;
	private int currentSkip = 0;
	private int mSkipBeforeRequest = 0;
	/**
	 * @param mf
	 * @param items is adapter item 
	 * @param pager is adapter's attached viewpager 
	 */
	public DetailPagerAdapter(Context context,
			DetailViewPager pager,
			FragmentManager mf,
			ItemMetaInfo<T> mif,
			AsyncHttpClient client,
			String requestUrl,
			RequestParams params,
			HTTP_TYPE type,
			ArrayList<T> items ,int initIndex) {
		super(mf);
		mContext = context ;
		mPager = pager;
		mMetaInfo = mif;
		mHttpClient = client;
		mRequestURL = requestUrl;
		mRequestParams = params;
		mRequestType = type;
		mItems = items;
		// A null list is replaced by an empty one so the size and addAll calls below work.
		if (mItems == null) {
			mItems = new ArrayList<T>();
		}
		LogUtil.i(tag , "addAdBean init");
		// mInitPosition is set before addAdBean because AdUtil.insertAd receives it.
		mInitPosition = initIndex;
		addAdBean(mItems , true);
		mPreviousHasMore = true ;
		mNextHasMore = true ;
		if (mRequestParams != null) {
			try {
				// A missing or non-numeric value throws; the catch only resets skip, so both
				// has-more flags stay true and currentLimit keeps whatever was parsed, or 0.
				currentLimit = Integer.parseInt(mRequestParams.get(LIMIT));
				currentSkip = Integer.parseInt(mRequestParams.get(SKIP));
				// A limit of zero or less turns off paging in both directions.
				if (currentLimit <= 0) {
					mPreviousHasMore = false ;
					mNextHasMore = false ;
				}
			} catch (Exception e) {
				
				currentSkip = 0;
			}
		}else {
			// Without request params there is nothing to page with.
			mPreviousHasMore = false ;
			mNextHasMore = false ;
		}
		checkMoreNotice() ; 
		initAdOnline();
	}
	private static final String LIMIT = "limit";
	private static final String SKIP = "skip" ;

	public void setRequestType(HTTP_TYPE requestType){
		mRequestType = requestType;
	}

	public ArrayList<T> getItems(){
		return mItems;
	}
	public void addItemsEnd(List<T> items){
		// Ads are inserted into the incoming list at offset mItems.size() with limit currentLimit,
		// before it is appended.
		addAdBean(items , false);
		mItems.addAll(items);
		LogUtil.i(tag , "addAdBean addItemsEnd");
		notifyDataSetChanged();
	}
	public void addItemsStart(List<T> items){
		
		LogUtil.i(tag , "addItems before mItems size = "+mItems.size());
		LogUtil.i(tag , "addAdBean addItemsStart");
		addAdBean(items , false);
		mItems.addAll(0, items);
		LogUtil.i(tag , "addItems after mItems size = "+mItems.size());
		LogUtil.i(tag , "pager current item = "+mPager.getCurrentItem());


		notifyDataSetChanged();
		// Prepending shifts every existing position by items.size(), read after addAdBean, so
		// moving the current item by that amount keeps the same item on screen: at position 2,
		// prepending 20 gives 22.
		mPager.setCurrentItem(mPager.getCurrentItem()+items.size());
		LogUtil.i(tag , "pager current item after set current Item = "+mPager.getCurrentItem());
		LogUtil.i(tag , "adapter count = "+getCount());
		
	}
	
	/**
	 * what you add must be instance T
	 * @param items you wanna add
	 */
	public void addItems(T ...items){
		for (T t : items) {
			mItems.add(t);
		}
		notifyDataSetChanged();
	}

	protected String mRequestURL;

	protected RequestParams mRequestParams;

	protected ItemMetaInfo<T> mMetaInfo;

	protected AsyncHttpClient mHttpClient;
	private int mInitPosition = -1;

	public String getRequestURL(){
		return mRequestURL;
	}
	public RequestParams getRequestParams(){
		return mRequestParams;
	}
	private boolean mNextHasMore = true ;
	private boolean mPreviousHasMore = true ;


	protected HTTP_TYPE mRequestType = HTTP_TYPE.GET;
	protected boolean mRequesting = false;
	public void requestItems(final boolean end){
		// No request without a client or URL, or while one is in flight.
		if (mHttpClient == null || mRequestURL == null || mRequesting) {
			return ;
		}
		LogUtil.i(tag , "requestItems end = "+end+" mNextHasMore = "+mNextHasMore +" mPreviousHasMore = "+mPreviousHasMore);
		if (end) {
			if (!mNextHasMore) {
				return ;
			}
		}else {
			if (!mPreviousHasMore) {
				return ;
			}

		}
			
		mRequesting = true ;
		if (end) {
			// Forward skip is currentSkip plus the loaded count minus the offset
			// DatasUtil.countOffsetRe computes over them: skip 40, 25 items, offset 5 gives 60.
			mRequestParams.put(SKIP, ""+((currentSkip+mItems.size()) - DatasUtil.countOffsetRe(mItems, mMetaInfo, mItems.size())));
			mRequestParams.put(LIMIT, ""+currentLimit);
			LogUtil.i(tag , "currentSkip = "+currentSkip);
		}else {
			LogUtil.i(tag , "currentSkip = "+currentSkip);
			// At skip 0 nothing precedes the loaded items, so backward paging ends without a
			// request.
			if (currentSkip == 0) {
				mRequesting = false ;
				mPreviousHasMore = false ;
				return ;
			} else {
				mSkipBeforeRequest = currentSkip;
				// With currentSkip 15 and limit 20, newSkip is -5, so skip becomes 0 and limit 15,
				// fetching only the 15 items before. With currentSkip 40, skip becomes 20 and
				// limit stays 20. currentSkip changes before the response arrives.
				int newSkip = currentSkip - currentLimit;
				if (newSkip < 0) {
					currentSkip = 0;
					mRequestParams.put(LIMIT, ""+(currentLimit + newSkip));
				}else {
					currentSkip = newSkip;
					mRequestParams.put(LIMIT, ""+currentLimit);
				}
				mRequestParams.put(SKIP, ""+currentSkip);
			}
		}
		mRequestParams.printHead();
    	LogUtil.i(tag , "start request datas");
		// Any type other than POST, GET or PUT falls through to a DELETE sent without params.
		if (mRequestType == HTTP_TYPE.POST) {
			mHttpClient.post(mContext, mRequestURL, mRequestParams,getJsonHttpHandler( end));

		}else if (mRequestType == HTTP_TYPE.GET) {
			mHttpClient.get(mContext, mRequestURL, mRequestParams ,getJsonHttpHandler( end));

		}else if(mRequestType == HTTP_TYPE.PUT){
			mHttpClient.put(mContext, mRequestURL, mRequestParams, getJsonHttpHandler( end));
		}
		else {
			LogUtil.e(this, "this request way haven't instance");
			mHttpClient.delete(mRequestURL , getJsonHttpHandler( end));
		}
	}

	private JsonHttpResponseHandler<List<T>> getJsonHttpHandler(final boolean isEnd){
		JsonHttpResponseHandler<List<T>> handler = new JsonHttpResponseHandler<List<T>>() {

			@Override
			public void onFinish() {
				
				super.onFinish();
				// Clearing the flag here, on success or failure, lets the next request start.
				mRequesting = false ;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content, List<T> wallpapers) {
				LogUtil.i(tag , "start request onSuccess size = "+wallpapers.size() );
				LogUtil.i(this, "onSuccess", "statusCode = "+statusCode+", content = "+content+"wallpapers="+wallpapers.size());
				if (isEnd) {
					
					// An empty page, or fewer items than the LIMIT param asked for, ends forward
					// paging.
					if (wallpapers.size() <= 0 || 
							wallpapers.size() < Integer.parseInt(mRequestParams.get(LIMIT))) {
						mNextHasMore = false ;
					}
					addItemsEnd(wallpapers);
				}else {
					
					// Backward paging stops on an empty page here, or on the next call once
					// currentSkip reaches 0.
					if (wallpapers.size() <= 0) {
						mPreviousHasMore = false ;
					}
					addItemsStart(wallpapers);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content, List<T> wallpapers) {
				LogUtil.e(this, "onFailure", "statusCode = "+statusCode+", error = "+error.toString());
				if (!isEnd) {
					// Restoring the offset makes a retry ask for the same backward window.
					currentSkip = mSkipBeforeRequest;
				}
				LogUtil.i(tag , "start request onSuccess onFailure = "+error.toString() );
				try {
					// Failures while reporting are only printed so the callback finishes.
					AnalysisUtil.AnalysisHttpException(mContext, "json_error", mRequestURL, statusCode, error.getClass().getName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected List<T> parseResponse(String content) throws Throwable {
				return mMetaInfo.getMetaItemListFromJson(content);
			}
		};
		return handler ;
	}
	private DetailViewPager mPager ;

	protected FragmentFactory mFactory ;

	public static final String KEY_OnlineTaobaoAdBean = "key_OnlineTaobaoAdBean";

	private OnlineTaobaoAdBean mAdBean = new OnlineTaobaoAdBean() ;
	private int mAdCount = 0 ;
	private void addAdBean(List<T> items , boolean isInit){
		
		// When AdUtil reports ads closed, items are added unchanged.
		if (AdUtil.isClosed()) {
			return;
		}
		int offset = mItems.size();
		int limit = currentLimit;
		// At init the whole existing list, from offset 0, is the range passed to AdUtil.
		if (isInit) {
			offset = 0;
			limit = mItems.size();
		}
		// mAdCount sums the counts insertAd returns and is passed back on each call.
		mAdCount += AdUtil.insertAd(offset ,limit , mAdCount ,mInitPosition, AdUtil.AdType.BIG, items);
	}
	@Override
	public Fragment getItem(int position) {
		
		// Prefetches when within 3 of either end; with 30 items, position 27 asks for more. If
		// both fire, mRequesting lets only the forward request through.
		if(position >= mItems.size()-3 && mNextHasMore){
			requestItems(true);
		}
		if (position <= 3 && mPreviousHasMore) {
			requestItems(false);
		}
		 
			DetailPage<T> page = new DetailPage<T>();
			Bundle args = page.getArguments();
			if (args == null) {
			args = new Bundle();

			}
			// Swiping is disabled while a page's comment view is open.
			page.setShowCommentViewListener(new DetailPage.InputCommentViewShowListener() {
				
				@Override
				public void showCommentView() {
					mPager.setPageScrollEable(false);
				}
				
				@Override
				public void closeCommentView() {
					mPager.setPageScrollEable(true);
				}
			});
			// Each page gets its item, its position, the initial position and the shared ad bean.
			args.putSerializable("Item", mItems.get(position));
			args.putInt("position", position);
			args.putInt("initposition", mInitPosition);
			args.putSerializable(KEY_OnlineTaobaoAdBean, mAdBean);
			page.setArguments(args);
			return page;
	}

	private static final long ONEDAY = 24 * 60 * 60 * 1000;//1 day
	/**
	 * Sets the show-notice pref once more than a day has passed since the stored undisplay time,
	 * or always when none is stored since it defaults to 0.
	 */
	private void checkMoreNotice(){
		long undisplayTime = PrefUtil.getLong(mContext, "detail_more_undisplay_time", 0);
		long delta = System.currentTimeMillis() - undisplayTime ;
		if ( delta > ONEDAY) {
			PrefUtil.putBoolean(mContext, "detail_more_show_notice", true);
		}

	}
	private void initAdOnline() {
		String currentChannel = null;
		String opendChannelForShop;
		try {
			// The trailing comma lets the channel match an entry in a comma-separated config list:
			// "a,b," contains "b,".
			currentChannel = CtxUtil.getUmengChannel(mContext)+",";
		} catch (Exception e) {
			CrashlyticsUtil.logException(e);
		} catch (Error e) {
			CrashlyticsUtil.logException(e);
			// Other Errors are only logged.
			if (e instanceof OutOfMemoryError) {
				System.gc();
			}
		}
		// fall back to the default channel
		if (TextUtils.isEmpty(currentChannel)) {
			currentChannel = "telrara";
		}
		opendChannelForShop = UmengOnlineUtil.getConfigParam(mContext, "opendChannelForShop");
		// hasAd is reset first, so it is true only when the config enables this channel or all
		// channels.
		mAdBean.hasAd = false;
		if(!TextUtils.isEmpty(opendChannelForShop) && (opendChannelForShop.contains("all,") || opendChannelForShop.contains(currentChannel))) {
			String shopName = UmengOnlineUtil.getConfigParam(mContext, "detailOpAdName");
			String shopUrl = UmengOnlineUtil.getConfigParam(mContext, "detailOpAdUrl");
			String shopIconUrl = UmengOnlineUtil.getConfigParam(mContext, "detailOpAdiconUrl");
			mAdBean.hasAd = true;
			mAdBean.adName = shopName;
			mAdBean.adIconUrl = shopIconUrl;
			mAdBean.adURL = shopUrl;
		}
	}
	@Override
	public int getCount() {
		
		// The count includes any inserted ads.
		return mItems.size();
	}
	
	public boolean nextHasMore(){
		return mNextHasMore;
	}
	public boolean previousHasMore(){
		return mPreviousHasMore ;
	}
}
