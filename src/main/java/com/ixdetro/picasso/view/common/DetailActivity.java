/*
 * Shows a swipeable detail pager for a list of items, opened through static launch helpers that
 * drop nulls from the caller's list and pack it into intent extras. launch cuts a window of up to
 * 21 items around the chosen one and sets the "skip" request parameter to where that window
 * starts; launchForDetailPage passes the whole cleaned list without request data. onCreate reads
 * those extras, then either builds the pager at once or first fetches the chosen item's detail
 * behind a loading view. Page scroll callbacks feed a static listener list shared by all
 * instances, and a per-module download counter badge is kept in preferences.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.http.AsyncHttpClient.HTTP_TYPE;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.adapter.common.DetailPagerAdapter;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.model.manager.LoadingViewManager;
import com.ixdetro.picasso.model.manager.LoadingViewManager.RequestResultType;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.DatasUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.screenlocker.SlSettingActivity;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.RateTLUtils;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.view.layout.ResizeRelativeLayout;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

public class DetailActivity<T extends ItemBean> extends GeneralActivity implements OnPageChangeListener, OnClickListener {

    /**
     * Receives scroll events from any DetailActivity: scroll() on each callback with a nonzero
     * page offset, scrollIDLE(current page) when scrolling settles, unless the no-more toast was
     * shown instead.
     */
    public static interface ViewPagerScrollIDLEListener {
        public void scrollIDLE(int currentItem);
        public void scroll();
    }
    private static final String KEY_ITEM_INDEX = "ItemIndex";
    private static final String KEY_REQUEST_PARAMS = "RequestParams";
    private static final String KEY_REQUEST_URL = "RequestURL";
    private static final String PORTRAIT_GUIDE = "PORTRAIT_GUIDE";
    private static final String REQUEST_TYPE = "request_type";
    private static final String KEY_ITEMS = "Items";
    // number of items handed to the detail page, centred on the selected one
    private static final int COUMT = 21;
    /**
     * (21 - 1) / 2 = 10 items kept on each side of the selected one when the window is not
     * clipped.
     */
    private static final int COUMT_SIDE = (COUMT - 1) / 2;
    private static final String KEY_NEED_LOADING = "key_need_loading";
    protected DetailViewPager mViewPager;
    protected DetailPagerAdapter<T> mAdapter;
    protected String mRequestURL;
    protected int mItemIndex;
    protected HTTP_TYPE mRequestType = HTTP_TYPE.GET;
    protected RequestParams mRequestParams;
    protected ArrayList<T> mItems;
    protected ArrayList<Integer> mAdPositions;
    private TextView mTitleView;
    /**
     * Static, so it is shared by every DetailActivity instance and keeps listeners until they are
     * removed. The last live instance's onDestroy empties it.
     */
    private static ArrayList<ViewPagerScrollIDLEListener> mIdleListeners = new ArrayList<DetailActivity.ViewPagerScrollIDLEListener>();
    /**
     * Counts instances created but not yet destroyed, so onDestroy clears the shared listeners
     * only when the last one goes.
     */
    private static int sLiveInstances = 0;
    protected ItemMetaInfo<T> mMetaInfo;
    private ImageButton mUser;
    private ImageButton mSearch;
    private TextView mLocalNum;
    /**
     * Preference key for the download badge count; onCreate appends the module name, so each
     * module keeps its own count.
     */
    private String LOCAL_TIP_NUM = "local_tip_num";
    private boolean mNeedLoad;
    /**
     * Set by onPageScrolled when the offset stayed 0 on two callbacks in a row, meaning a drag
     * that could not move the pager; read at IDLE to pick between the no-more toast and notifying
     * listeners.
     */
    private boolean mMoveHasMore = false;
    private RelativeLayout mBackLayout;
    private DownLoadFinishListener mDownLoadFinishListener;

    public static void addScrollIDLEListener(ViewPagerScrollIDLEListener listener) {
        mIdleListeners.add(listener);
    }

    public static void removeScrollIDLEListener(ViewPagerScrollIDLEListener listener) {
        mIdleListeners.remove(listener);
    }

    /**
     * Calls every registered listener, in the order they were added, with the page index that
     * scrolling settled on.
     */
    public static void notifyScrollIDLEListener(int scrollIDLE) {
        for (ViewPagerScrollIDLEListener iter : mIdleListeners) {
            iter.scrollIDLE(scrollIDLE);
        }
    }

    public static void notifyScrollListener() {
        for (ViewPagerScrollIDLEListener iter : mIdleListeners) {
            iter.scroll();
        }
    }

    public static <T extends ItemBean> void launch(Context context, String requestURL,
            RequestParams requestParams, ArrayList<T> items, int itemIndex) {
        launch(context, requestURL, requestParams, HTTP_TYPE.GET, items, itemIndex);
    }

    public static <T extends ItemBean> void launch(Context context, String requestURL,
            RequestParams requestParams, HTTP_TYPE requestType, ArrayList<T> items, int itemIndex) {
        launch(context, requestURL, requestParams, requestType, items, itemIndex, false);
    }

    private static final String TAG = DetailActivity.class.getSimpleName();

    public static <T extends ItemBean> void launch(Context context,
                                                   String requestURL,
                                                   RequestParams requestParams,
                                                   HTTP_TYPE requestType,
                                                   ArrayList<T> items,
                                                   int itemIndex,
                                                   boolean needLoad) {
        launch(context, null, requestURL, requestParams, requestType, items, itemIndex, needLoad);
    }

    /**
     * Nothing is launched when itemIndex is not below items.size(). mt is taken before nulls are
     * removed, so the window and the passed index are found by looking mt up again in the cleaned
     * list.
     */
    public static <T extends ItemBean> void launch(Context context, ItemMetaInfo metaInfo,
            String requestURL, RequestParams requestParams, HTTP_TYPE requestType,
            ArrayList<T> items, int itemIndex, boolean needLoad) {
        if (itemIndex < items.size()) {
            long t = System.currentTimeMillis();
            T mt = items.get(itemIndex);
            List<T> destArrayList = new ArrayList<T>(items);
            Iterator<T> iter = items.iterator();
            // Each null met in the source removes one null from the copy, so all nulls are dropped
            // and the order of the rest is kept.
            while (iter.hasNext()) {
                T item = iter.next();
                if (item == null) {
                    destArrayList.remove(item);
                }
            }

            int destSize = destArrayList.size();

            int dataPosition = destArrayList.indexOf(mt);

            // Window of at most 21 items: with 100 items and dataPosition 3, start -7 and end 13
            // become start 0 and end 20, giving items 0..20 with the selected one at index 3.
            int start = dataPosition - COUMT_SIDE;
            int end = dataPosition + COUMT_SIDE;
            if (start < 0) {
                end -= start;
                start = 0;
            }
            if (end > destSize - 1) {
                end = destSize - 1;
            }
            // Clipped at the end, the window is pushed back to keep 21 items: dataPosition 95 of
            // 100 gives end 105 cut to 99, then start 99 - 20 = 79, with the selected one at index
            // 16.
            if (end - start < (COUMT - 1)) {
                start = end - COUMT + 1;
            }
            // For lists shorter than 21 the shift above goes negative: 5 items with dataPosition 2
            // gives end 4, start -16, clamped to 0, so all 5 items are passed.
            if (start < 0) {
                start = 0;
            }

            ArrayList<PortraitWpBean> result = new ArrayList<PortraitWpBean>();
            result.addAll((Collection<? extends PortraitWpBean>) destArrayList.subList(start, end + 1));
            RequestParams params = null;
            if (requestParams != null) {
                params = new RequestParams(requestParams);
                // indexOf finds the first equal element, so skip is normally the window start,
                // e.g. 79 in the example above, before DatasUtil.countOffsetRe's value is
                // subtracted when metaInfo is given.
                int skip = destArrayList.indexOf(result.get(0));

                LogUtil.i(TAG, "skip = " + skip);
                LogUtil.i(TAG, "metaInfo = " + metaInfo);
                if (metaInfo != null) {
                    skip -= DatasUtil.countOffsetRe(destArrayList, metaInfo, skip);
                }
                params.put("skip", "" + skip);

                LogUtil.i(TAG, "fix skip = " + skip);
            }
            LogUtil.i(TAG, "result.size = " + result.size());
            LogUtil.i(TAG, "requestURL = " + requestURL);
            Intent intent = new Intent(context, DetailActivity.class);
            intent.putExtra(KEY_REQUEST_URL, requestURL);
            // params stays null when the caller passed no requestParams, so no skip value is sent.
            intent.putExtra(KEY_REQUEST_PARAMS, params);
            Log.d(TAG, "launch: ======"+result);
            intent.putExtra(KEY_ITEMS, result);
            // Index of the selected item inside the window rather than the caller's list, e.g. 16
            // for dataPosition 95 of 100.
            intent.putExtra(KEY_ITEM_INDEX, result.indexOf(mt));
            intent.putExtra(REQUEST_TYPE, requestType);
            intent.putExtra(KEY_NEED_LOADING, needLoad);
            intent.putExtra("MetaInfo", metaInfo);

            LogUtil.d(TAG, "" + (System.currentTimeMillis() - t));
            context.startActivity(intent);
        }
    }

    /**
     * Opens the pager over every non-null item with no window, a null URL and params, GET and no
     * loading step.
     */
    public static <T extends ItemBean> void launchForDetailPage(Context context, ItemMetaInfo metaInfo, ArrayList<T> items, int itemIndex) {
        if (itemIndex < items.size()) {
            long t = System.currentTimeMillis();
            T mt = items.get(itemIndex);
            ArrayList<T> destArrayList = new ArrayList<T>(items);
            Iterator<T> iter = items.iterator();
            while (iter.hasNext()) {
                T item = iter.next();
                if (item == null) {
                    destArrayList.remove(item);
                }
            }
            ArrayList<ItemBean> result = new ArrayList<ItemBean>();
            result.addAll(destArrayList);
            LogUtil.i(TAG, "result.size = " + result.size());
            Bundle args = new Bundle();
            args.putString(KEY_REQUEST_URL, null);
            args.putSerializable(KEY_REQUEST_PARAMS, null);
            args.putSerializable(KEY_ITEMS, result);
            args.putInt(KEY_ITEM_INDEX, result.indexOf(mt));
            args.putSerializable(REQUEST_TYPE, HTTP_TYPE.GET);
            args.putBoolean(KEY_NEED_LOADING, false);
            args.putSerializable("MetaInfo", metaInfo);
            Intent intent = new Intent(context, DetailActivity.class);
            intent.putExtras(args);
            LogUtil.d(TAG, "" + (System.currentTimeMillis() - t));
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Incremented before anything can fail so onDestroy's decrement stays balanced.
        sLiveInstances++;
        long t = System.currentTimeMillis();
        mRequestURL = getIntent().getStringExtra(KEY_REQUEST_URL);
        mRequestParams = (RequestParams) getIntent().getSerializableExtra(KEY_REQUEST_PARAMS);
        mRequestType = (HTTP_TYPE) getIntent().getSerializableExtra(REQUEST_TYPE);
        mItems = (ArrayList<T>) getIntent().getSerializableExtra(KEY_ITEMS);
        mItemIndex = getIntent().getIntExtra(KEY_ITEM_INDEX, 0);
        mMetaInfo = (ItemMetaInfo<T>) getIntent().getSerializableExtra("MetaInfo");
        // When no meta info was passed, it comes from the selected item, so mItems must be
        // non-empty and mItemIndex valid.
        if (mMetaInfo == null) {
            mMetaInfo = mItems.get(mItemIndex).metaInfo();
        }
        mNeedLoad = getIntent().getBooleanExtra(KEY_NEED_LOADING, false);
        // Must run after mMetaInfo is resolved, since the badge key depends on its name.
        LOCAL_TIP_NUM += mMetaInfo.name;

        LogUtil.d(TAG, "" + (System.currentTimeMillis() - t));

        setContentView(R.layout.detail_activity);
        initViewAndData();
        // Handed out through getDownLoadFinishListener; each finished download adds one to the
        // badge and stores the new count under this module's key.
        mDownLoadFinishListener = new DownLoadFinishListener() {
            @Override
            public void onFinish() {
                try {
                    // Any exception, such as the badge view not being built yet while the detail
                    // is still loading or its text not being a number, is printed and the count is
                    // left unchanged.
                    int num = Integer.parseInt(mLocalNum.getText().toString()) + 1;
                    mLocalNum.setText(String.format("%s", num));
                    mLocalNum.setVisibility(View.VISIBLE);
                    PrefUtil.putInt(DetailActivity.this, LOCAL_TIP_NUM, num);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        manualAnalysisPage();

        // The portrait guide cover is shown only the first time a portrait-module detail opens;
        // the flag is stored straight after, and tapping the cover hides it.
        if (mMetaInfo != null && mMetaInfo.module.equalsIgnoreCase(PortraitWpBean.getMetaInfo().module)) {
            if (!PrefUtil.getBoolean(this, PORTRAIT_GUIDE, false)) {
                findViewById(R.id.portrait_cover_tv).setVisibility(View.VISIBLE);
                findViewById(R.id.portrait_cover_tv).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setVisibility(View.GONE);
                    }
                });
                PrefUtil.putBoolean(this, PORTRAIT_GUIDE, true);
            }
        }

		// Starts the rate flow: onPause turns this flag into isPauseForRate, and the following
		// onResume calls RateTLUtils.checkSuccess.
		if (RateTLUtils.showRateDialog(this)) {
			isShowRateDialog = true;
		} 
    }
    private boolean isShowRateDialog;
    private boolean isPauseForRate;

    @Override
    public boolean autoAnalysisPage() {
        return false;
    }

    private void resetLocalTipNum() {
        // Zeroes the stored count and hides the badge; the view may still be null if the pager was
        // never built.
        PrefUtil.putInt(this, LOCAL_TIP_NUM, 0);
        if (mLocalNum != null) {
            mLocalNum.setVisibility(View.GONE);
            mLocalNum.setText("0");
        }
    }

    @Override
    protected void onDestroy() {
        // The badge count is cleared whenever the page is left for good.
        resetLocalTipNum();
        // removeAll of the list itself empties it; done only when no other instance is still alive.
        if (--sLiveInstances <= 0) {
            sLiveInstances = 0;
            mIdleListeners.removeAll(mIdleListeners);
        }
        super.onDestroy();
    }

    private void initViewAndData() {
        // With mNeedLoad the pager is built only after requestItemDetail succeeds; otherwise
        // initView runs at once with the passed items.
        if (mNeedLoad) {
            try {
                View loadingView = LoadingViewManager.createLoadingView(this);
                ResizeRelativeLayout rootLayoutView = (ResizeRelativeLayout) findViewById(R.id.root_resize_layout);
                // removeView first keeps the loading view from being added twice to this root; -1
                // is MATCH_PARENT, so it covers the whole layout.
                rootLayoutView.removeView(loadingView);
                rootLayoutView.addView(loadingView, new RelativeLayout.LayoutParams(-1, -1));
                // Retry resets the loading view to its Loading state and repeats the same detail
                // request.
                loadingView.findViewById(R.id.loading_failed_try).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoadingViewManager.resetLoadingState(loadingView, RequestResultType.Loading);
                        requestItemDetail(rootLayoutView, loadingView);
                    }
                });
                loadingView.findViewById(R.id.network_disconnection_btn).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a connection this retries; without one it opens the system settings
                        // screen instead.
                        if (NetUtil.hasConnection(v.getContext())) {
                            LoadingViewManager.resetLoadingState(loadingView, RequestResultType.Loading);
                            requestItemDetail(rootLayoutView, loadingView);
                        } else {
                            v.getContext().startActivity(new Intent(Settings.ACTION_SETTINGS));
                        }
                    }
                });
                requestItemDetail(rootLayoutView, loadingView);
            } catch (Exception e) {
                e.printStackTrace();
            }catch (Error e){
                e.printStackTrace();
            }
        } else {
            initView();
        }
    }

    /**
     * Fetches the detail of the selected item by module and id; parseResponse reads it from the
     * "res" field using the meta info.
     */
    private void requestItemDetail(final ResizeRelativeLayout rootLayoutView, final View loadingView) {
        HttpClientSingleton.getInstance().get(this,
                UrlUtil.getItemDetailUrl(mMetaInfo.module, mItems.get(mItemIndex).id),
                new JsonHttpResponseHandler<T>() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawResponse,
                            T response) {
                        if (response == null) {
                            throw new NullPointerException("response is null, please check");
                        } else {
                            rootLayoutView.removeView(loadingView);
                            // The fetched detail replaces the passed item at the same index, so
                            // the pager starts with the full data.
                            mItems.set(mItemIndex, response);
                            initView();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e,
                            String rawData, T t) {
                        // initView has not run on failure, so the back layout is wired here to let
                        // the user leave.
                        View backView = findViewById(R.id.detail_activity_back_layout);
                        if (backView != null) {
                            backView.setOnClickListener(DetailActivity.this);
                        }
                        LoadingViewManager.resetLoadingState(loadingView,
                                RequestResultType.Failed);
                        ToastUtil.showToast(DetailActivity.this, R.string.op_failed);
                    }

                    @Override
                    protected T parseResponse(String responseBody) throws Throwable {
                        return mMetaInfo.getItemFromJson(responseBody, "res", mMetaInfo.module);
                    }
                });
    }

    protected void initView() {
        mTitleView = (TextView) findViewById(R.id.detail_title);
        mTitleView.setText(mMetaInfo.nameResId);

        mLocalNum = (TextView) findViewById(R.id.dfunum);
        mSearch = (ImageButton) findViewById(R.id.imageButton3);
        mUser = (ImageButton) findViewById(R.id.imageButton2);

        mBackLayout = (RelativeLayout) findViewById(R.id.detail_activity_back_layout);
        mViewPager = (DetailViewPager) findViewById(R.id.detail_viewpager);
        // Each time the pager is built the stored badge count is zeroed and the badge hidden.
        resetLocalTipNum();
        mAdapter = new DetailPagerAdapter<T>(this, mViewPager, getSupportFragmentManager(), mMetaInfo,
                HttpClientSingleton.getInstance(), mRequestURL, mRequestParams, mRequestType, mItems, mItemIndex);
        mViewPager.setAdapter(mAdapter);
        // The page change listener is attached after setCurrentItem, so the first page is reported
        // by the eventPage call below rather than by onPageSelected.
        mViewPager.setCurrentItem(mItemIndex);
        mViewPager.setOnPageChangeListener(this);
        mSearch.setOnClickListener(this);
        mBackLayout.setOnClickListener(this);
        mUser.setOnClickListener(this);
        eventPage(mItemIndex);
        final View sl_detail_guideView;
        // type 3: screen locker detail, shown with a one-time settings guide
        if (mMetaInfo != null
                && mMetaInfo.type == 3 &&
                PrefUtil.getBoolean(this, "first_into_sl_detail", true)) {

            sl_detail_guideView = LayoutInflater.from(this).inflate(
                    R.layout.sl_detail_guide, null);
            TextView sl_guide_tip = (TextView) sl_detail_guideView.findViewById(R.id.sl_guide_tip);

            // Guide text is set as HTML so both lines render white.
            sl_guide_tip.setText(Html.fromHtml(
                    "<font color=\"#ffffff\">更多锁屏设置</font><br/><font color=\"#ffffff\">请戳这里</font>")
            );
            sl_detail_guideView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sl_detail_guideView.setVisibility(View.GONE);
                }
            });

            // Any touch on the guide hides it; returning false lets the touch go on to the click
            // handlers.
            sl_detail_guideView.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                	LogUtil.i(TAG, "sl_detail_guideView setOnTouchListener");
                	sl_detail_guideView.setVisibility(View.GONE);
                    	
                    return false;
                }
            });
            sl_detail_guideView.findViewById(R.id.sl_guide_icon).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sl_detail_guideView.setVisibility(View.GONE);
                    startActivity(new Intent(DetailActivity.this, SlSettingActivity.class));
                }
            });

            ResizeRelativeLayout rootLayoutView = (ResizeRelativeLayout) findViewById(R.id.root_resize_layout);
            rootLayoutView.removeView(sl_detail_guideView);
            rootLayoutView.addView(sl_detail_guideView, new RelativeLayout.LayoutParams(-1, -1));
            // Stored after the guide is added, so it shows only on the first screen-locker detail
            // opened.
            PrefUtil.putBoolean(this, "first_into_sl_detail", false);
        }
    }

    /**
     * Returns true only when the soft keyboard was actually hidden; any failure counts as not
     * hidden.
     */
    private boolean closeKeyboard(View v) {
        boolean isKeyboardShow = false;
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            isKeyboardShow = imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isKeyboardShow;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.detail_activity_back_layout:
            // If a keyboard was open, the first back tap only closes it and a second tap finishes
            // the page.
            if (!closeKeyboard(v)) {
                try {
                    AnalysisUtil.eventHasEventURL("detail_page_back", mMetaInfo.module);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
            break;
            case R.id.imageButton2:
                // Opening the local screen clears the badge and its stored count before launching
                // with the module type.
                mLocalNum.setVisibility(View.GONE);
                mLocalNum.setText("0");
                PrefUtil.putInt(this, LOCAL_TIP_NUM, 0);
                AnalysisUtil.event("detail_click_local",
                        new String[] { mMetaInfo == null ? "" : mMetaInfo.module, TAG });
                LocalActivity.launch(this,mMetaInfo.type);
                break;
            case R.id.imageButton3:
                AnalysisUtil.event("search",
                        new String[] { mMetaInfo == null ? "" : mMetaInfo.module, TAG });
                SearchActivity.launch(this);
                break;
        }
    }

    public DownLoadFinishListener getDownLoadFinishListener() {
        return mDownLoadFinishListener;
    }

    private float mViewPagerX = 0;
    @Override
    public void onPageScrollStateChanged(int state) {
        LogUtil.e(TAG, "onPageScrollStateChanged arg0 = " + state);
        boolean showNoMoreToast = true;
        // No-more toast is suppressed on the first page when the adapter has earlier items, and on
        // the last page when it has later ones.
        if (mViewPager.getCurrentItem() == 0 && mAdapter.previousHasMore()) {
            showNoMoreToast = false;
        } else if (mViewPager.getCurrentItem() == mAdapter.getCount() - 1 && mAdapter.nextHasMore()) {
            showNoMoreToast = false;
        }
        switch (state) {
        case ViewPager.SCROLL_STATE_DRAGGING:// 1
            break;
        case ViewPager.SCROLL_STATE_IDLE:// 0
            // At IDLE, a drag that did not move, with nothing more on that side, shows the no-more
            // toast; any other settle notifies the shared listeners with the current page.
            if (mMoveHasMore && showNoMoreToast) {
                ToastUtil.showToast(this, R.string.no_more);
            } else {
                notifyScrollIDLEListener(mViewPager.getCurrentItem());
            }
            break; 
        case ViewPager.SCROLL_STATE_SETTLING:// 2
            break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // An offset of 0 on two consecutive callbacks marks a stuck drag at an edge; any movement
        // notifies scroll listeners and clears the mark. mViewPagerX keeps the previous offset.
        if (positionOffset == 0 && mViewPagerX == 0) {
            mMoveHasMore = true;
        } else {
            notifyScrollListener();
            mMoveHasMore = false;
        }
        mViewPagerX = positionOffset;
    }

    @Override
    public void onPageSelected(int position) {
        LogUtil.e(TAG, "onPageSelected arg0 = " + position);
        eventPage(position);
    }
    
    private void eventPage(int index) {
        // Reports a page view with the module, DetailPage's class name and the item id; index must
        // be valid in mItems.
        AnalysisUtil.eventPage(this, new String[] { mMetaInfo == null ? "" : mMetaInfo.module,
                DetailPage.class.getSimpleName(), mItems.get(index).id });
    }

    @Override
    public String[] getURLs() {
        // Module is an empty string when no meta info is set, followed by this class's tag.
        return new String[] { mMetaInfo == null ? "" : mMetaInfo.module, TAG };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back first closes the comment popup when dismiss reports it was showing, and the key
            // is consumed.
            if(CommentPopupWindow.dismiss()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume isPauseForRate = " + isPauseForRate);
        if (isPauseForRate) {
            RateTLUtils.checkSuccess(this);
        }
        isPauseForRate = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The comment popup is closed whenever the page is paused.
        CommentPopupWindow.dismiss();
        LogUtil.i(TAG, "onPause isShowRateDialog = " + isShowRateDialog);
        if (isShowRateDialog) {
            isPauseForRate = true;
        }
        isShowRateDialog = false;
    }
}
