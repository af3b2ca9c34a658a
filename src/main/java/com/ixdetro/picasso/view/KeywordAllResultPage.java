/*
 * A scrolling tab page that lists search result units for the keyword held by a KeywordListener.
 * Units come from a preloaded "Response" list passed in the factory's Bundle, or from an HTTP
 * request built from the keyword and channel when that list is empty; either way they collect in
 * mUnits, and resetView rebuilds the child list from them. Network results that arrive while the
 * pager is not idle are parked in mRequestDatas until onScrollIDLE merges them. clearAllContent
 * bumps mRequestSeq so callbacks for an older keyword are ignored, and mRequesting keeps
 * requestUnits from starting a second request while one is pending.
 */
package com.ixdetro.picasso.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.model.bean.UnitBean;
import com.ixdetro.picasso.model.manager.LoadingViewManager;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.KeywordPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.apache.http.Header;

public class KeywordAllResultPage extends ScrollView implements INavPage, IKeywordPage {
    private static final String TAG = KeywordAllResultPage.class.getSimpleName();
    /**
     * Last keyword recorded by keywordChangeed; null until its first call, so the first switch-in
     * never clears content.
     */
    private String mKeyword;
    protected KeywordPage.KeywordListener mKeywordListener;
    private View mLoadingView;
    /**
     * Pager position from the "PageIndex" argument, or -1 when absent, so a page created without
     * it never requests in onAttachPager.
     */
    private int mPageIndex;
    /**
     * Preloaded units from the factory; set to null by clearAllContent so later requests go to the
     * network.
     */
    private List<UnitBean> mResponse;
    private LinearLayout mUnitList;
    private LayoutInflater mInflater;
    /**
     * Starts true, is set false on switch in or out and true again in onScrollIDLE; onSuccess only
     * draws immediately while it is true.
     */
    private boolean mIsScrollIdle = true;
    private List<UnitBean> mRequestDatas = null;
    /**
     * Set when a request starts and cleared in onFinish or clearAllContent, so only one current
     * request is in flight at a time.
     */
    private boolean mRequesting = false;
    /**
     * Generation counter: each request captures it, and clearAllContent increments it to
     * invalidate callbacks of requests already sent.
     */
    private int mRequestSeq = 0;
    private List<UnitBean> mUnits = new ArrayList<>();

    public KeywordAllResultPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * The layout's root must be a KeywordAllResultPage for the cast to hold; initView runs only
     * when inflation returned a view.
     */
    public static KeywordAllResultPage newPage(Context context, Bundle args) {
        KeywordAllResultPage homePage = (KeywordAllResultPage) LayoutInflater.from(context).inflate(R.layout.keyword_all_rs_page, null);
        if (homePage != null) {
            homePage.initView(args);
        }
        return homePage;
    }

    public static View newTab(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
        v.findViewById(R.id.tab_selected_v).setBackgroundResource(R.drawable.selector_tab_home);
        TextView nameView = (TextView) v.findViewById(R.id.tab_name);
        nameView.setText(R.string.all_search_result);
        nameView.setTextColor(context.getResources().getColorStateList(R.color.selector_home_tab_text));
        return v;
    }

    public static PageWithTabFactory getFactory(final ArrayList<UnitBean> beans, final KeywordPage.KeywordListener listener) {
        // Fails with an assertion error on a null listener, since pages call
        // mKeywordListener.getKeyword without checking it.
        Assert.assertEquals(listener == null, false);
        LogUtil.i(TAG, "response = " + beans);
        return new PageWithTabFactory() {
            public View createPage(Context context, Bundle args) {
                // Reuses the caller's Bundle when given, so arguments such as "PageIndex" stay
                // alongside "Response".
                if (args == null) {
                    args = new Bundle();
                }
                args.putSerializable("Response", beans);
                KeywordAllResultPage page = KeywordAllResultPage.newPage(context, args);
                page.setKeywordListener(listener);
                return page;
            }

            public View createTab(Context context) {
                return KeywordAllResultPage.newTab(context);
            }
        };
    }

    private void initView(Bundle args) {
        this.mResponse = (ArrayList) args.getSerializable("Response");
        this.mUnitList = (LinearLayout) findViewById(R.id.unit_list);
        this.mPageIndex = args.getInt("PageIndex", -1);
    }

    /**
     * The loading view and its two button handlers are created only once; later calls reuse it.
     */
    private void addLoadingView() {
        if (this.mLoadingView == null) {
            this.mLoadingView = LoadingViewManager.createLoadingView(getContext());
            this.mLoadingView.findViewById(R.id.loading_failed_try).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    LoadingViewManager.resetLoadingState(KeywordAllResultPage.this.mLoadingView, LoadingViewManager.RequestResultType.Loading);
                    KeywordAllResultPage.this.requestUnits();
                }
            });
            this.mLoadingView.findViewById(R.id.network_disconnection_btn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // With a connection the button retries the request; without one it opens the
                    // system settings screen instead.
                    if (NetUtil.hasConnection(KeywordAllResultPage.this.getContext())) {
                        LoadingViewManager.resetLoadingState(KeywordAllResultPage.this.mLoadingView, LoadingViewManager.RequestResultType.Loading);
                        KeywordAllResultPage.this.requestUnits();
                        return;
                    }
                    KeywordAllResultPage.this.getContext().startActivity(new Intent("android.settings.SETTINGS"));
                }
            });
        }
        // Removing first moves the view to the end of the list and avoids adding a child that
        // already has a parent, which Android rejects.
        this.mUnitList.removeView(this.mLoadingView);
        this.mUnitList.addView(this.mLoadingView);
    }

    public void setKeywordListener(KeywordPage.KeywordListener listener) {
        this.mKeywordListener = listener;
    }

    public void onAttachPager(ViewPager pager) {
        int currIndex = pager.getCurrentItem();
        LogUtil.i(this, "onAttachPager", "mPageIndex=" + this.mPageIndex + ", currentIndex=" + currIndex);
        if (currIndex == this.mPageIndex) {
            requestUnits();
        }
    }

    public void onScrollIDLE() {
        LogUtil.i(this, "onScrollIDLE");
        this.mIsScrollIdle = true;
        // Parked network data is appended and drawn once; with nothing parked, existing units are
        // simply redrawn.
        if (this.mRequestDatas != null) {
            this.mUnits.addAll(this.mRequestDatas);
            resetView(this.mUnits);
            this.mRequestDatas = null;
        } else if (!this.mUnits.isEmpty()) {
            resetView(this.mUnits);
        }
    }

    public void onScrollTop() {
        LogUtil.i(this, "onScrollTop");
        smoothScrollTo(0, 0);
    }

    public void onSwitchIn(int oldIndex) {
        LogUtil.i(this, "onSwitchIn", "oldIndex=" + oldIndex);
        this.mIsScrollIdle = false;
        // Clears content first if the keyword changed since the last switch-in. If mUnits holds
        // only units with empty contents, requestUnits just redraws them rather than fetching
        // again.
        keywordChangeed();
        if (UnitRealEmpty(this.mUnits)) {
            requestUnits();
        }
    }

    public void onSwitchOut(int newIndex) {
        LogUtil.i(this, "onSwitchOut", "newIndex=" + newIndex);
        this.mIsScrollIdle = false;
    }

    private void addUnit(UnitBean unitBean, int position) {
        // Units with no contents add no view; shown units have hasMore forced to true.
        if (!unitBean.contents.isEmpty()) {
            unitBean.hasMore = true;
            View convertView = UnitBean.getMetaInfo().createSearchAllItemView(this.mInflater, position, unitBean);
            UnitBean.getMetaInfo().createSearchAllItemViewHolder(convertView, position, unitBean).updateView(getContext(), position, unitBean);
            this.mUnitList.addView(convertView);
            if (unitBean.contentMetaInfo.type == 8) {
                // For content type 8 the current keyword is stored as the tag of the unit_more
                // view.
                convertView.findViewById(R.id.unit_more).setTag(this.mKeywordListener.getKeyword());
            }
        }
    }

    /**
     * True for null or empty lists and when every unit has empty contents; for example two units
     * with no contents give true, while one unit with a single content gives false.
     */
    private boolean UnitRealEmpty(List<UnitBean> unitBeans) {
        if (unitBeans == null || unitBeans.size() == 0) {
            return true;
        }
        boolean isEmpty = true;
        for (UnitBean unitBean : unitBeans) {
            if (!unitBean.contents.isEmpty()) {
                isEmpty = false;
                break;
            }
        }
        return isEmpty;
    }

    /**
     * Order of checks: units already held are redrawn; otherwise preloaded data is copied in and
     * drawn; otherwise a network request starts only if none is pending.
     */
    private void requestUnits() {
        LogUtil.i(this, "requestUnits", "mRequesting=" + this.mRequesting + ", units=" + this.mUnits.size());
        if (!this.mUnits.isEmpty()) {
            resetView(this.mUnits);
            return;
        }
        if (this.mResponse != null && this.mResponse.size() > 0) {
            this.mUnits.removeAll(this.mUnits);
            this.mUnits.addAll(this.mResponse);
            LogUtil.e(this, "unit size", "size=" + this.mUnits.size());
            if (this.mUnits == null || this.mUnits.size() == 0) {
                setNoResultBackground();
            } else if (UnitRealEmpty(this.mUnits)) {
                setNoResultBackground();
            } else {
                setBackgroundDrawable(null);
            }
            resetView(this.mUnits);
        } else if (!this.mRequesting) {
            addLoadingView();
            this.mRequesting = true;
            // Captured so each callback can tell whether clearAllContent has run since this
            // request was sent.
            final int seq = this.mRequestSeq;
            final String url = UrlUtil.getKeywordAllItemListUrl(this.mKeywordListener.getKeyword(), getContext()) + "&channel=" + CtxUtil.getUmengChannel(getContext());
            HttpClientSingleton.getInstance().get(getContext(), url, null, new JsonHttpResponseHandler<List<UnitBean>>() {
                public void onFinish() {
                    super.onFinish();
                    // Only the current generation clears the flag, so a stale request finishing
                    // late cannot unset mRequesting for a newer one.
                    if (seq == KeywordAllResultPage.this.mRequestSeq) {
                        KeywordAllResultPage.this.mRequesting = false;
                    }
                }

                public void onSuccess(int statusCode, Header[] headers, String rawResponse, List<UnitBean> response) {
                    if (seq != KeywordAllResultPage.this.mRequestSeq) {
                        return;
                    }
                    LogUtil.i(KeywordAllResultPage.this, "onSuccess", "response.size()=" + response.size());
                    if (response == null || response.size() == 0) {
                        KeywordAllResultPage.this.setNoResultBackground();
                    } else if (KeywordAllResultPage.this.UnitRealEmpty(response)) {
                        KeywordAllResultPage.this.setNoResultBackground();
                    } else {
                        KeywordAllResultPage.this.setBackgroundDrawable(null);
                    }
                    // Not idle means a pager switch or scroll is under way; the result then waits
                    // in mRequestDatas instead of being drawn.
                    if (KeywordAllResultPage.this.mIsScrollIdle) {
                        KeywordAllResultPage.this.mUnits.addAll(response);
                        KeywordAllResultPage.this.resetView(KeywordAllResultPage.this.mUnits);
                        return;
                    }
                    // keep the data until scrolling stops, see onScrollIDLE
                    KeywordAllResultPage.this.mRequestDatas = response;
                }

                public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, List<UnitBean> list) {
                    e.printStackTrace();
                    // A stale failure is still logged but does not touch the loading view, which
                    // may belong to a newer request.
                    if (seq != KeywordAllResultPage.this.mRequestSeq) {
                        return;
                    }
                    LoadingViewManager.resetLoadingState(KeywordAllResultPage.this.mLoadingView, LoadingViewManager.RequestResultType.Failed);
                    try {
                        // Errors from reporting the failure are caught so they cannot escape the
                        // callback.
                        AnalysisUtil.AnalysisHttpException(KeywordAllResultPage.this.getContext(), "json_error", url, statusCode, e.getClass().getName());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                protected List<UnitBean> parseResponse(String json) throws Throwable {
                    LogUtil.i("HomePage", "parseResponse -- ");
                    return UnitBean.getMetaInfo().getItemListFromJson(json, "res", "search");
                }

                public boolean isCache() {
                    return true;
                }
            });
        }
    }

    /**
     * Removes every child, including the loading view, then adds units in order. Positions count
     * every unit, including skipped ones: for [A with no contents, B], B is added at position 1.
     */
    private void resetView(List<UnitBean> units) {
        this.mUnitList.removeAllViews();
        int i = 0;
        for (UnitBean u : units) {
            addUnit(u, i);
            i++;
        }
    }

    protected void onDetachedFromWindow() {
        // Stops any playing media when the page leaves the window.
        MPlayerManager.stopPlayer();
        super.onDetachedFromWindow();
    }

    /**
     * Resets the page to an empty state: callbacks still in flight become stale, parked data is
     * dropped and the flag is cleared so the next requestUnits can send a request.
     */
    public void clearAllContent() {
        this.mResponse = null;
        this.mRequestSeq++;
        this.mRequesting = false;
        this.mRequestDatas = null;
        this.mUnits.removeAll(this.mUnits);
        this.mUnitList.removeAllViews();
        setPadding(0, 0, 0, 0);
    }

    /**
     * Clears and returns true only when a previous keyword exists and differs from the listener's;
     * the current keyword is recorded in every case. For example, "a" then "b" clears, returns
     * true and stores "b"; a first call with null stored returns false.
     */
    public boolean keywordChangeed() {
        boolean result = false;
        if (this.mKeyword != null && !this.mKeyword.equals(this.mKeywordListener.getKeyword())) {
            clearAllContent();
            result = true;
        }
        this.mKeyword = this.mKeywordListener.getKeyword();
        return result;
    }

    public void notifyKeywordChanged() {
        // Clearing sets mResponse to null and empties mUnits, so requestUnits goes straight to the
        // network branch.
        clearAllContent();
        requestUnits();
    }

    public String[] getURLs() {
        return new String[]{TAG};
    }

    private void setNoResultBackground() {
        try {
            setBackgroundResource(R.drawable.no_result);
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to a short toast if the no-result background cannot be set.
            Toast.makeText(getContext(), R.string.local_no_content, 0).show();
        }
    }
}
