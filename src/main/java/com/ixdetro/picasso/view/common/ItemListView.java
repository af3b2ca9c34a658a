package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.adapter.common.BaseGridListViewAdapter;
import com.ixdetro.picasso.model.adapter.common.ItemListAdapter;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.model.manager.LoadingViewManager;
import com.ixdetro.picasso.util.DatasUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.IRefreshPage;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * A page that loads a paged list of items over HTTP and shows it as a grid through an
 * ItemListAdapter, with header views above it and a loading footer under it.
 *
 * The first page is fetched by the page itself, so subclasses can build header views from the
 * raw response (parseJsonForHeaderView); the adapter then fetches the following pages as the
 * list is scrolled to its end. The request is sent with the arguments its Factory wrote:
 * limit (the page size), order and first=1, plus skip for the following pages.
 *
 * As a pager page it loads when it is shown: when attached as the current page, switched in, or
 * when the pager comes to rest on it.
 */
public abstract class ItemListView<T extends ItemBean> extends InnerListView implements INavPage, IRefreshPage,
		BaseGridListViewAdapter.GridItemClickListener, AbsListView.OnScrollListener,
		ItemListAdapter.LoadingListener {

	private static final String TAG = ItemListView.class.getSimpleName();

	public static final String KEY_META_INFO = "MetaInfo";
	public static final String KEY_REQUEST_URL = "RequestURL";
	public static final String KEY_REQUEST_COUNT = "RequestCount";
	public static final String KEY_REQUEST_ORDER = "RequestOrder";
	public static final String KEY_RESPONSE = "Response";
	public static final String KEY_PAGE_INDEX = "PageIndex";

	protected ItemMetaInfo<T> mMetaInfo;
	protected ArrayList<T> mItems = new ArrayList<T>();
	protected ItemListAdapter<T> mItemAdapter;

	protected AsyncHttpClient mHttpClient;
	protected String mRequestURL;
	protected RequestParams mRequestParams = new RequestParams();
	/** Lists are posted unless a page asks for GET, as the search pages do. */
	protected AsyncHttpClient.HTTP_TYPE mRequestType = AsyncHttpClient.HTTP_TYPE.POST;
	protected int mRequestCount;
	protected String mRequestOrder;
	/** A first page handed over by the factory, shown without a request. */
	protected String mResponse;
	protected int mPageIndex = -1;

	/** Shown in place of the list until the first page arrives, or when it fails. */
	protected View mLoadingView;
	/** Shows that the next page is loading, failed, or that there is none. */
	protected LoadingFooterView mFooterView;

	protected boolean mRequesting = false;
	private boolean mLoadingViewShown = false;
	/** The first page came back with no items; the pager does not fetch it again by itself. */
	protected boolean mEmptyResultShown = false;
	/** Raised when the shown content is dropped, so replies to earlier requests are ignored. */
	protected int mRequestSeq = 0;

	public ItemListView(Context context) {
		this(context, null);
	}

	public ItemListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	// ---------------------------------------------------------------- building

	/**
	 * Reads the arguments, builds the header and footer views and the adapter, and shows a first
	 * page the factory handed over. Called once, by the factory.
	 */
	public void init(Bundle args) {
		initParams(args == null ? new Bundle() : args);
		setPaddingTopAndBottom();
		initHeaderView();
		initFooterView();
		initAdapter(mItems);
		if (!TextUtils.isEmpty(mResponse)) {
			String response = mResponse;
			mResponse = null;
			requestDatasSuccess(200, null, response, mMetaInfo.getMetaItemListFromJson(response));
		} else {
			openLoadingView();
		}
	}

	/** Reads what the factory wrote into the arguments. */
	@SuppressWarnings("unchecked")
	protected void initParams(Bundle arguments) {
		if (arguments.containsKey(KEY_META_INFO)) {
			mMetaInfo = (ItemMetaInfo<T>) arguments.getSerializable(KEY_META_INFO);
		}
		mRequestURL = arguments.getString(KEY_REQUEST_URL, mRequestURL);
		mRequestCount = arguments.getInt(KEY_REQUEST_COUNT, mRequestCount);
		mRequestOrder = arguments.getString(KEY_REQUEST_ORDER, mRequestOrder);
		mResponse = arguments.getString(KEY_RESPONSE);
		mPageIndex = arguments.getInt(KEY_PAGE_INDEX, -1);
		mHttpClient = HttpClientSingleton.getInstance();
		resetParams();
	}

	/** Puts the paging parameters back to their first page. */
	protected void resetParams() {
		if (mRequestParams == null) {
			mRequestParams = new RequestParams();
		}
		if (mRequestCount > 0) {
			mRequestParams.put("limit", String.valueOf(mRequestCount));
		}
		if (!TextUtils.isEmpty(mRequestOrder)) {
			mRequestParams.put("order", mRequestOrder);
		}
		mRequestParams.put("first", "1");
		mRequestParams.put("skip", "0");
	}

	/** Points the list at another URL; the next first page is fetched from there. */
	public void resetRequestURL(String url) {
		mRequestURL = url;
	}

	/** Subclasses add their header views here; they stay above the items. */
	protected void initHeaderView() {
	}

	protected void initFooterView() {
		mFooterView = (LoadingFooterView) LayoutInflater.from(getContext())
				.inflate(R.layout.item_list_loading_footer, this, false);
		mFooterView.setLoadFailedSendRequestListener(new LoadingFooterView.LoadFailedSendRequestListener() {
			@Override
			public void onClick(View v) {
				requestItems();
			}
		});
		mFooterView.setVisibility(View.GONE);
		addFooterView(mFooterView, null, false);
	}

	/**
	 * (Re)builds the adapter over items, with the current URL and parameters. items becomes the
	 * page's list, which the adapter then extends page by page.
	 */
	protected void initAdapter(List<T> items) {
		if (items != mItems) {
			mItems = items instanceof ArrayList ? (ArrayList<T>) items : new ArrayList<T>(items);
		}
		if (mRequestParams == null) {
			mRequestParams = new RequestParams();
		}
		mItemAdapter = new ItemListAdapter<T>(getContext(), mMetaInfo, mHttpClient, mRequestURL,
				mRequestParams, mRequestType, mItems, null, 0);
		mItemAdapter.setOnGridClickListener(this);
		mItemAdapter.setLoadingListener(this);
		setAdapter(mItemAdapter);
	}

	/**
	 * Builds header views from the raw first page. Returns whether it added any; the base adds
	 * none.
	 */
	protected boolean parseJsonForHeaderView(String json) {
		return false;
	}

	/** The list's padding in pixels; the meta info's padding by default. */
	protected int getPadding() {
		return mMetaInfo == null ? 0 : DeviceUtil.dip2px(getContext(), mMetaInfo.padding);
	}

	/** Applies getPadding to all four sides. */
	protected void setPaddingTopAndBottom() {
		int padding = Math.max(0, getPadding());
		setPadding(padding, padding, padding, padding);
	}

	/** Lets the first header touch the top edge. */
	protected void resetTopPadding() {
		setPadding(getPaddingLeft(), 0, getPaddingRight(), getPaddingBottom());
	}

	/** A gap under the header views added so far. */
	protected void addHeaderViewBottomMargin() {
		View margin = new View(getContext());
		margin.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				DeviceUtil.dip2px(getContext(), 5)));
		addHeaderView(margin, null, false);
	}

	/** The background of a list with content. */
	protected void resetBackground() {
		setBackgroundColor(getResources().getColor(R.color.bg_content));
	}

	// ---------------------------------------------------------------- loading

	/**
	 * Fetches the first page when the list is empty, the next page otherwise. Only one request
	 * runs at a time.
	 */
	public void requestItems() {
		if (mHttpClient == null || mRequestURL == null) {
			return;
		}
		if (!mItems.isEmpty()) {
			if (mItemAdapter != null) {
				mItemAdapter.requestItems();
			}
			return;
		}
		if (mRequesting) {
			return;
		}
		mRequesting = true;
		final int seq = mRequestSeq;
		resetParams();
		openLoadingView();
		mHttpClient.request(getContext(), mRequestType, mRequestURL, mRequestParams,
				new JsonHttpResponseHandler<List<T>>() {
					@Override
					public void onFinish() {
						super.onFinish();
						if (seq == mRequestSeq) {
							mRequesting = false;
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonData, List<T> response) {
						if (seq == mRequestSeq) {
							requestDatasSuccess(statusCode, headers, rawJsonData, response);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							String rawJsonData, List<T> response) {
						LogUtil.e(TAG, "requestItems", "statusCode = " + statusCode + ", error = " + throwable);
						if (seq == mRequestSeq) {
							requestDatasFailed(statusCode, throwable);
						}
					}

					@Override
					protected List<T> parseResponse(String responseBody) throws Throwable {
						return mMetaInfo.getMetaItemListFromJson(responseBody);
					}
				});
	}

	/**
	 * The first page arrived: the header views are built from it, and its items shown. An empty
	 * page goes to handleEmptyResult.
	 */
	protected void requestDatasSuccess(int statusCode, Header[] headers, String response, List<T> items) {
		closeLoadingView();
		parseJsonForHeaderView(response);
		List<T> result = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
		if (result.isEmpty()) {
			handleEmptyResult();
			return;
		}
		resetBackground();
		// The list ads go into the first page as the adapter puts them into the next ones.
		if (Const.PARAMS.HAS_AD && mMetaInfo.type != 26) {
			DatasUtil.insertAdGdtBeans(getContext(), mMetaInfo, (List) result, mRequestParams.get("order"), 0,
					AdManager.AdType.Ad360);
		}
		DatasUtil.metaDatas(mMetaInfo, (List) result);
		mItems = new ArrayList<T>(result);
		initAdapter(mItems);
		boolean hasMore = mRequestCount <= 0 || countOwnItems(result) >= mRequestCount;
		showFooter(hasMore ? ItemListAdapter.LoadingListener.SUCCESED : ItemListAdapter.LoadingListener.NOMORE);
	}

	private int countOwnItems(List<T> items) {
		int count = 0;
		for (T item : items) {
			if (item.resType == mMetaInfo.type && !item.isAdBean) {
				count++;
			}
		}
		return count;
	}

	/** The first page failed. */
	protected void requestDatasFailed(int statusCode, Throwable error) {
		showRequestFailed();
	}

	/** The first page held no items; the footer says there are none. */
	protected void handleEmptyResult() {
		mEmptyResultShown = true;
		closeLoadingView();
		showFooter(ItemListAdapter.LoadingListener.NOMORE);
	}

	/** Shows the failure state of the loading view, with its retry buttons. */
	protected void showRequestFailed() {
		LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Failed);
	}

	public void openLoadingView() {
		if (mLoadingView == null) {
			mLoadingView = LoadingViewManager.createLoadingView(getContext());
			View.OnClickListener retry = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Loading);
					requestItems();
				}
			};
			View tryView = mLoadingView.findViewById(R.id.loading_failed_try);
			if (tryView != null) {
				tryView.setOnClickListener(retry);
			}
			View reconnect = mLoadingView.findViewById(R.id.network_disconnection_btn);
			if (reconnect != null) {
				reconnect.setOnClickListener(retry);
			}
		}
		if (!mLoadingViewShown) {
			mLoadingView.setVisibility(View.VISIBLE);
			addFooterView(mLoadingView, null, false);
			mLoadingViewShown = true;
			if (getAdapter() == null && mItemAdapter != null) {
				setAdapter(mItemAdapter);
			}
		}
		LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Loading);
	}

	/** Takes the loading view away. */
	public void closeLoadingView() {
		if (mLoadingView != null && mLoadingViewShown) {
			removeFooterView(mLoadingView);
			mLoadingViewShown = false;
		}
	}

	/** Drops everything shown and loads the first page again. */
	@Override
	public void refreshData() {
		mEmptyResultShown = false;
		mItems.clear();
		if (mItemAdapter != null) {
			mItemAdapter.clearItems();
		}
		mRequestSeq++;
		mRequesting = false;
		resetParams();
		if (mFooterView != null) {
			mFooterView.setVisibility(View.GONE);
		}
		resetBackground();
		requestItems();
	}

	// ---------------------------------------------------------------- footer

	private void showFooter(int state) {
		if (mFooterView == null) {
			return;
		}
		mFooterView.setVisibility(View.VISIBLE);
		if (state == ItemListAdapter.LoadingListener.NOMORE) {
			mFooterView.showNoMore(true);
		} else if (state == ItemListAdapter.LoadingListener.FAILED) {
			mFooterView.showNoMore(false);
			mFooterView.hideLoadingView();
			mFooterView.setText(R.string.item_list_load_failed);
		} else {
			mFooterView.showNoMore(false);
			mFooterView.showLoadingView();
			mFooterView.setText(R.string.loading);
		}
	}

	@Override
	public void startLoading() {
		showFooter(ItemListAdapter.LoadingListener.SUCCESED);
	}

	@Override
	public void finishLoading(int state) {
		showFooter(state);
	}

	// ---------------------------------------------------------------- scrolling

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	// ---------------------------------------------------------------- INavPage

	@Override
	public void onAttachPager(ViewPager pager) {
		if (pager != null && pager.getCurrentItem() == mPageIndex && mItems.isEmpty()) {
			requestItems();
		}
	}

	@Override
	public void onScrollIDLE() {
		if (mItems.isEmpty() && !mEmptyResultShown) {
			requestItems();
		}
	}

	@Override
	public void onScrollTop() {
		setSelection(0);
	}

	@Override
	public void onSwitchIn(int index) {
		if (mItems.isEmpty() && !mEmptyResultShown) {
			requestItems();
		}
	}

	@Override
	public void onSwitchOut(int index) {
	}

	@Override
	public String[] getURLs() {
		return new String[] { mMetaInfo == null ? "" : mMetaInfo.module,
				mRequestOrder == null ? "" : mRequestOrder };
	}

	/** Cells whose items open a screen are handled by the subclasses; the base only logs. */
	@Override
	public void onGridItemClicked(View view, int position, long id) {
		LogUtil.i(TAG, "onGridItemClicked", "position=" + position);
	}

	// ---------------------------------------------------------------- factory

	/**
	 * Makes an ItemListView page and its tab. The page gets, in its arguments, the meta info of
	 * its items, the request URL, page size and order, and a first response when there is one.
	 */
	public abstract static class Factory<T extends ItemBean> extends PageWithTabFactory {
		protected ItemMetaInfo<T> mMetaInfo;
		protected String mResponse;
		protected String mRequestURL;
		protected int mRequestCount;
		protected String mRequestOrder;

		protected Factory(ItemMetaInfo<T> metaInfo, String requestURL, int requestCount, String requestOrder) {
			this(metaInfo, null, requestURL, requestCount, requestOrder);
		}

		protected Factory(ItemMetaInfo<T> metaInfo, String response, String requestURL, int requestCount,
				String requestOrder) {
			mMetaInfo = metaInfo;
			mResponse = response;
			mRequestURL = requestURL;
			mRequestCount = requestCount;
			mRequestOrder = requestOrder;
		}

		/** A new, empty page of the right class. */
		protected abstract ItemListView<T> makePage(Context context);

		protected Bundle makeArguments(Bundle args) {
			Bundle bundle = args == null ? new Bundle() : new Bundle(args);
			bundle.putSerializable(KEY_META_INFO, mMetaInfo);
			bundle.putString(KEY_REQUEST_URL, mRequestURL);
			bundle.putInt(KEY_REQUEST_COUNT, mRequestCount);
			bundle.putString(KEY_REQUEST_ORDER, mRequestOrder);
			if (mResponse != null) {
				bundle.putString(KEY_RESPONSE, mResponse);
			}
			return bundle;
		}

		@Override
		public View createPage(Context context, Bundle args) {
			ItemListView<T> page = makePage(context);
			page.init(makeArguments(args));
			return page;
		}

		protected int getTabNameResId() {
			return mMetaInfo.nameResId;
		}

		protected String getTabNameResString(Context context) {
			int resId = getTabNameResId();
			return resId == 0 ? "" : context.getString(resId);
		}

		/** The selected-bar background of the tab; the home one when the type has none. */
		protected int getTabBgResId() {
			return mMetaInfo.tabBgResId == 0 ? R.drawable.selector_tab_home : mMetaInfo.tabBgResId;
		}

		protected int getTabColorResId() {
			return mMetaInfo.tabColorResId == 0 ? R.color.selector_tab_name_text : mMetaInfo.tabColorResId;
		}

		@Override
		public View createTab(Context context) {
			View tab = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
			tab.findViewById(R.id.tab_selected_v).setBackgroundResource(getTabBgResId());
			TextView name = (TextView) tab.findViewById(R.id.tab_name);
			name.setText(getTabNameResString(context));
			ColorStateList colors = context.getResources().getColorStateList(getTabColorResId());
			name.setTextColor(colors);
			return tab;
		}
	}
}
