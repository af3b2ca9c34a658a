/*
 * Shows keyword search results: the inherited item list, topped by a header with up to two albums,
 * a "more" link, and a title for the full results. The keyword is read from a KeywordListener
 * whenever it is needed. On switch-in, the stored keyword is compared with the listener's; if it
 * changed, all content is cleared, and in every case the request URL is rebuilt from the meta
 * info's module and the keyword. The nested Factory builds pages that hold the listener and
 * request with GET. Item clicks open DetailActivity with a copy of the list cleaned by DatasUtil.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.UnitBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.util.DatasUtil;
import com.ixdetro.picasso.util.LwTransferUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.IKeywordPage;
import com.ixdetro.picasso.view.KeywordAlbumActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * 关键字Page，继承自ItemListView，添加了Album列表和部分interface方法的重写。
 *
 */
public class KeywordPage<T extends ItemBean> extends ItemListView<T>
        implements IKeywordPage{

    private final static String TAG = KeywordPage.class.getSimpleName();

    /**
     * Keyword the current content belongs to; it stays null until the first keywordChangeed call,
     * so that first call never clears content.
     */
    protected String mKeyword;
    /**
     * Holds every album parsed from the last header response, including those not shown in the
     * header.
     */
    protected ArrayList<AlbumBean> mAlbums = new ArrayList<AlbumBean>();
    protected LinearLayout mAlbumLayout;
    protected KeywordListener mKeywordListener;

    public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> metaInfo, String response,
            int requestCount, KeywordListener listener) {
        // The listener must be non-null because the Factory constructor calls getKeyword on it at
        // once.
        Assert.assertEquals(listener == null, false);
        return new Factory<T>(metaInfo, response, requestCount, listener);
    }

    public KeywordPage(Context context) {
        this(context, null);
    }

    public KeywordPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeywordListener(KeywordListener keywordListener) {
        mKeywordListener = keywordListener;
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // Defaults the sort order to "new" only when params exist and carry no order, so an order
        // given by the caller is kept.
        if (null != mRequestParams && TextUtils.isEmpty(mRequestParams.get("order"))) {
            mRequestParams.put("order", "new");
        }
    }

    @Override
    protected void initHeaderView() {
        super.initHeaderView();
        mAlbumLayout = new LinearLayout(getContext());
        mAlbumLayout.setOrientation(LinearLayout.VERTICAL);
        // Albums and the result title both go into this one header layout so they can be cleared
        // together.
        addHeaderView(mAlbumLayout, null, false);

        
    }

    @Override
    protected boolean parseJsonForHeaderView(String json) {
        super.parseJsonForHeaderView(json);
        LogUtil.i(TAG, "json = " + json);
        // Clears the old albums and header views first, so that repeated responses do not stack;
        // removeAll with the list itself empties it.
        mAlbums.removeAll(mAlbums);
        mAlbumLayout.removeAllViews();

        List<AlbumBean> tempAlbums = AlbumBean.getMetaInfo().getItemListFromJson(json);
        // With no albums the header stays empty, the result title is not added, and false is
        // returned.
        if (tempAlbums.isEmpty()) {
            return false;
        } else {
            LogUtil.i(this, "tempAlbums size = " + tempAlbums.size());
            boolean hasMa = false;
            List<AlbumBean> albumBeans = new ArrayList<AlbumBean>();
            // Example: five albums show only the first two, set hasMa and keep all five in
            // mAlbums; two albums are both shown and the "more" link is hidden.
            if (tempAlbums.size() > 2) {
                albumBeans.add(tempAlbums.get(0));
                albumBeans.add(tempAlbums.get(1));
                hasMa = true;
            } else {
                albumBeans.addAll(tempAlbums);
            }
            mAlbums.addAll(tempAlbums);
            LogUtil.i(this, "albumBeans size = " + albumBeans.size());
            UnitBean unitBean = new UnitBean();
            unitBean.title = getContext().getResources().getString(R.string.album);
            unitBean.contentMetaInfo = AlbumBean.getMetaInfo();
            unitBean.contents.addAll(albumBeans);

            // Builds the album row the way home units are built, through the unit's meta info view
            // and holder at position 0.
            View albumView = unitBean.metaInfo().createHomeItemView(LayoutInflater.from(getContext()), 0, unitBean);
            ItemViewHolder vh = unitBean.metaInfo().createHomeItemViewHolder(albumView, 0, unitBean);
            vh.updateView(getContext(), 0, unitBean);

            View gotoMore = albumView.findViewById(R.id.unit_more);
            if (hasMa) {
                gotoMore.setVisibility(View.VISIBLE);
                gotoMore.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the listener's keyword at click time, not mKeyword.
                        KeywordAlbumActivity.launch(getContext(), mMetaInfo, mKeywordListener.getKeyword());
                    }
                });
            } else {
                gotoMore.setVisibility(View.GONE);
            }

            mAlbumLayout.addView(albumView);
            addResultHeadView();
            return true;
        }
    }

    @Override
    protected void handleEmptyResult() {
        super.handleEmptyResult();
        try {
            // If the no-result drawable cannot be set, a toast is shown instead.
            setBackgroundResource(R.drawable.no_result);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), R.string.local_no_content, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appends a title built from the meta info's name resource below the albums; it is skipped
     * when there is no meta info.
     */
    private void addResultHeadView() {
        if (null == mMetaInfo) {
            return;
        }
        TextView textView = new TextView(getContext());
        textView.setText("所有" + getResources().getString(mMetaInfo.nameResId) + "结果");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources()
                .getDimension(R.dimen.unit_title_size));
        textView.setTextColor(getContext().getResources().getColor(R.color.text_main));
        textView.setPadding(DeviceUtil.dip2px(getContext(), 8),
                            DeviceUtil.dip2px(getContext(), 20),
                            0,
                            DeviceUtil.dip2px(getContext(), 15));
        mAlbumLayout.addView(textView);
    }


    @Override
    public void onGridItemClicked(View v, int position, long id) {
        LogUtil.i(this, "onGridItemClicked", "position=" + position + " mItems.size = " + mItems.size());
        LogUtil.i(this, "onGridItemClicked", "mRequestURL=" + mRequestURL);
        // Rebuilds the URL from the current keyword so that the detail screen requests the same
        // keyword's list.
        resetRquestURL();
        LogUtil.i(this, "onGridItemClicked", "reset requestURL = " + mRequestURL);


        if (position < mItems.size()) {
            ItemBean itemBean = mItems.get(position);
            // Clicks on items whose resource type differs from the page's type are ignored.
            if (itemBean.resType != mMetaInfo.type) {
                return;
            }

            // Live wallpaper and screen locker items first show a transfer dialog, and the detail
            // screen opens only when the user continues.
            if (itemBean.resType == LwBean.getMetaInfo().type ||
                    itemBean.resType == SlBean.getMetaInfo().type) {
                LwTransferUtil.showTransferDetailDialog(getContext(), itemBean, position, new LwTransferUtil.OnContinueListener() {
                    @Override
                    public void onContinue(int position) {
                        launchDetailActivity(position);
                    }
                });
            } else {
                launchDetailActivity(position);
            }
        }
    }

    /**
     * Copies mItems and strips items not of the page's type, then subtracts the offset that
     * countOffsetOther reports for the unfiltered list, so the position can index the cleaned
     * copy.
     */
    private void launchDetailActivity(int position) {
        ArrayList<ItemBean> items = new ArrayList<ItemBean>(mItems);
        DatasUtil.cleanOtherDatas(items, mMetaInfo);
        position -= DatasUtil.countOffsetOther(mItems, mMetaInfo, position);
        DetailActivity.launch(getContext(), mRequestURL, mRequestParams, AsyncHttpClient.HTTP_TYPE.GET, items, position);
    }

    @Override
    public void onSwitchIn(int keywordChangedCode) {
        // The keyword check runs before the base switch-in handling, so stale content is already
        // cleared and the URL reset.
        keywordChangeed();
        super.onSwitchIn(keywordChangedCode);
    }

    private void resetRquestURL() {
        mRequestURL = UrlUtil.getKeywordItemListUrl(mMetaInfo.module, mKeywordListener.getKeyword());
    }


    @Override
    public void clearAllContent() {
        // Resets the loading flags and empties the albums, header and items. Advancing mRequestSeq
        // gives later requests a sequence number different from any request already in flight.
        mEmptyResultShown = false;
        mRequestSeq++;
        mRequesting = false;
        mAlbums.removeAll(mAlbums);
        mAlbumLayout.removeAllViews();
        mItems.removeAll(mItems);
        mItemAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true only when a keyword was stored before and differs from the listener's. Padding
     * and URL are reset on every call, and the keyword is then stored.
     */
    @Override
    public boolean keywordChangeed() {
        boolean rs = false;
        if (null != mKeyword && !mKeyword.equals(mKeywordListener.getKeyword())) {
            clearAllContent();
            rs = true;
        }
        setPaddingTopAndBottom();
        resetRquestURL();
        mKeyword = mKeywordListener.getKeyword();
        return rs;
    }

    @Override
    public void notifyKeywordChanged() {
        // Unlike keywordChangeed, this always clears and requests again, even when the keyword is
        // unchanged.
        clearAllContent();
        resetRquestURL();
        LogUtil.i(TAG, "Request params = " + mRequestParams.toString());
        setPaddingTopAndBottom();
        requestItems();
    }

    @Override
    public String[] getURLs() {

        // The module is an empty string when there is no meta info, and the keyword may be null
        // before the first keywordChangeed.
        return new String[]{
                null == mMetaInfo ? "" : mMetaInfo.module,
                mKeyword
        };
    }

    @Override
    public void closeLoadingView() {
        LogUtil.e(this, "closeLoadingView", "closeLoadingView");
        super.closeLoadingView();
        // With no items, the footer spinner is also hidden after the base class closes its loading
        // view.
        if (mItemAdapter.getCount() == 0) {
            LogUtil.e(this, "finishLoadingView", "getCount=0");
            mFooterView.hideLoadingView();
        }
    }

    /**
     * The keyword is fetched on demand, so the factory and its pages always see the listener's
     * current value.
     */
    public interface KeywordListener {
        String getKeyword();
    }

    protected static class Factory<T extends ItemBean> extends ItemListView.Factory<T> {
        protected KeywordListener mKeywordListener;

        protected Factory(ItemMetaInfo<T> metaInfo, String response, int requestCount, KeywordListener keywordListener) {
            // The initial URL uses the keyword at factory creation, and null is passed as the last
            // argument.
            super(metaInfo, response, UrlUtil.getKeywordItemListUrl(metaInfo.module, keywordListener.getKeyword()), requestCount, null);
            mKeywordListener = keywordListener;
        }

        @Override
        protected Bundle makeArguments(Bundle args) {
            args = super.makeArguments(args);
            // Stores the keyword current when the arguments are made, under the key "Keyword".
            args.putString("Keyword", mKeywordListener.getKeyword());
            return args;
        }

        @Override
        protected ItemListView<T> makePage(Context context) {
            KeywordPage<T> keywordPage = new KeywordPage<T>(context);
            keywordPage.setKeywordListener(mKeywordListener);
            // GET matches the request type that launchDetailActivity passes to DetailActivity.
            keywordPage.mRequestType = AsyncHttpClient.HTTP_TYPE.GET;
            return keywordPage;
        }
    }
}
