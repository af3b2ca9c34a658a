/*
 * Builds a scrolling topic page: a header with cover image, description and outbound links, a thin
 * separator, then one view per content unit fetched from a URL. The three-argument constructor
 * stores the topic and URL, and initView adds a vertical container, the header (unless the topic
 * lacks a cover URL), a loading view, then fires the request. When the cover URL is empty,
 * parseResponse also reads the topic detail from the same JSON and onSuccess builds the header
 * only then. Fling start and stop are reported to a MyOnScrollListener by polling the scroll
 * offset.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.LinkBean;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.picasso.model.bean.UnitBean;
import com.ixdetro.picasso.model.manager.LoadingViewManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.view.layout.FlowLayout;
import com.ixdetro.view.layout.GridLayout;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

/**
 * Subject单个专题页
 */
public class SubjectPage extends ScrollView implements View.OnClickListener{
    /**
     * Interval in milliseconds between mScrollChecker polls while a fling runs.
     */
    private static final int DELAY_MILLIS = 100;
    private View contentView;
    private LinearLayout mLinearLayout;
    private OnScrollListener mOnScrollListener;
    /**
     * Every unit received so far; each successful response is appended here and initUnitView walks
     * the whole list.
     */
    private List<UnitBean> mBeans;
    /**
     * Scroll offset seen at the previous poll; a poll that reads the same offset ends the fling.
     */
    private int mPreviousPosition;
    private LayoutInflater inflater;
    private SubjectBean mSubjectBean;
    private View mLoadingView;
    /**
     * True when the topic arrived without a cover URL, which defers the header until the response
     * supplies the topic detail.
     */
    private boolean mNeedUpdate;
    private MediaPlayer mPlayer;
    private String mRequestURL;
    private View footView;
    private boolean moveHasStarted = false;
    private boolean flingStarted = false;
    private MyOnScrollListener myOnScrollListener;

    /**
     * Runs no initView, so the container, inflater and bean list stay unset here.
     */
    public SubjectPage(Context context){
        super(context);
    }

    public SubjectPage(Context context, SubjectBean mSubjectBean, String url) {
        super(context);
        // Tracks whether a drag is under way; returning false leaves the event to the ScrollView's
        // own scrolling.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        moveHasStarted = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!moveHasStarted) {
                            moveHasStarted = true;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        moveHasStarted = false;
                        break;
                }
                return false;
            }
        });
        // Resolves to the MyOnScrollListener overload of setOnScrollListener, so these callbacks
        // come from fling and mScrollChecker, not from onScrollChanged.
        setOnScrollListener(new MyOnScrollListener() {

            @Override
            public void onScrollStarted() {
                // A fling supersedes the drag, so the drag flag is cleared here.
                flingStarted = true;
                moveHasStarted = false;
            }

            @Override
            public void onScrollStopped() {
                flingStarted = false;
            }
        });
        inflater = LayoutInflater.from(getContext());
        this.mSubjectBean = mSubjectBean;
        if (TextUtils.isEmpty(mSubjectBean.thumbURL)) {
            mNeedUpdate = true;
        }
        this.mRequestURL = url;
        mBeans = new ArrayList<UnitBean>();
        initView();
    }

    private void initView() {
        mLinearLayout = new LinearLayout(getContext());
        // -1 is MATCH_PARENT for both width and height.
        mLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mLinearLayout);

        if (!mNeedUpdate) {
            initHeadView();
        }
        // The loading view goes in before the request so it shows until onSuccess removes it or
        // onFailure switches it to the failed state.
        initLoadingView();
        requestData();
    }

    public void initHeadView() {
        View mHeadView = inflater.inflate(R.layout.subject_fragment_head, null, false);
        ImageView mHeadImage = (ImageView) mHeadView.findViewById(R.id.subject_head_img);
        //- 设置Image的长宽
        int imgH = (int) (DeviceUtil.getDisplayW(getContext()) / Const.PARAMS.SUBJECT_COVER_ASPECTRATIO);
        RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imgH);
        mHeadImage.setLayoutParams(imgParam);
        ((TextView) mHeadView.findViewById(R.id.subject_head_desc)).setText(mSubjectBean.desc);
        GlideUtil.loadImage(getContext(), mSubjectBean.thumbURL, mHeadImage);
        LogUtil.e(this, "subjectThumbURL", "url=" + mSubjectBean.thumbURL);
        // Link buttons are built only when the topic has links; otherwise the links label is
        // hidden.
        if (mSubjectBean.links != null && mSubjectBean.links.size() > 0) {
            LinkBean.createLinkLayout(getContext(),
                    (FlowLayout) mHeadView.findViewById(R.id.subject_head_outlink_layout),
                    mSubjectBean.links);
        } else {
            mHeadView.findViewById(R.id.subject_head_outlink_tag).setVisibility(GONE);
        }
        // Fixed indexes 0 and 1 keep the header and separator on top even when this runs late from
        // onSuccess, where the loading view is already in the container.
        mLinearLayout.addView(mHeadView, 0);
        //- 加入分割
        View stretch = new View(getContext());
        stretch.setLayoutParams(new LinearLayout.LayoutParams(-1, DeviceUtil.dip2px(getContext(), 5)));
        stretch.setBackgroundColor(getResources().getColor(R.color.bg_content));
        mLinearLayout.addView(stretch, 1);
    }

    private void initLoadingView() {
        if (mLoadingView == null) {
            mLoadingView = LoadingViewManager.createLoadingView(getContext());
            // Retry resets the loading view to its spinner state and issues the same request
            // again.
            mLoadingView.findViewById(R.id.loading_failed_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Loading);
                    requestData();
                }
            });
            mLoadingView.findViewById(R.id.network_disconnection_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a connection this retries; without one it opens the system settings
                    // screen instead.
                    if (NetUtil.hasConnection(getContext())) {
                        LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Loading);
                        requestData();
                    } else {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        getContext().startActivity(intent);
                    }
                }
            });
        }
        mLinearLayout.addView(mLoadingView);
    }

    private void requestData() {
        HttpClientSingleton.getInstance().get(getContext(),
                mRequestURL,
                new JsonHttpResponseHandler<List<UnitBean>>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<UnitBean> response) {
                        // Deferred header is built here, after parseResponse has replaced
                        // mSubjectBean with the topic detail.
                        if (mNeedUpdate) {
                            initHeadView();
                        }
                        LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Success);
                        mLoadingView.setVisibility(View.GONE);
                        // The loading view is removed, not just hidden, so the units added next
                        // follow the separator directly.
                        mLinearLayout.removeView(mLoadingView);
                        if (response!=null){
                            mBeans.addAll(response);
                            initUnitView(mBeans);
                        }else {
                            LogUtil.e(SubjectPage.this, "UnitBeans is null");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<UnitBean> errorResponse) {
                        throwable.printStackTrace();
                        // Leaves the loading view in its failed state so its retry buttons remain
                        // usable.
                        LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Failed);
                        // The analytics report is guarded so an exception while reporting cannot
                        // escape the failure callback.
                        try {
                            AnalysisUtil.AnalysisHttpException(getContext(), "json_error", mRequestURL, statusCode, throwable.getClass().getName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected List<UnitBean> parseResponse(String rawJsonData) throws Throwable {
                        List<UnitBean> beans = new ArrayList<UnitBean>();
                        try{
                            beans.addAll(UnitBean.getMetaInfo().getItemListFromJson(rawJsonData, "res", "subject"));
                            // If the detail parse throws, mSubjectBean stays the topic passed to
                            // the constructor.
                            if (mNeedUpdate) {
                                mSubjectBean = SubjectBean.getMetaInfo().getItemFromJson(rawJsonData, "res", "detail");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        LogUtil.i(SubjectPage.this, "UnitBeans size = "+beans.size());
                        return beans;
                    }

                });

    }

    private void initUnitView(List<UnitBean> unitBeans) {
        // Starts at 2 and rises only for units with content metadata; a unit skipped in addUnit
        // for having no contents still consumes a position.
        int parentPosition = 2;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        UnitBean bean;
        for (Iterator<UnitBean> i = unitBeans.iterator(); i.hasNext(); ) {
            bean = i.next();
            if (bean.contentMetaInfo!=null) {
                addUnit(inflater, bean, parentPosition, bean.contentMetaInfo.columns);
                parentPosition++;
            }
        }
        //- 在列表最下方加一个高度20dp的footView
        if (footView == null) {
            footView = new View(getContext());
            footView.setLayoutParams(new LinearLayout.LayoutParams(-1, DeviceUtil.dip2px(getContext(), 20)));
            footView.setBackgroundColor(getContext().getResources().getColor(R.color.bg_content));
        }
        // Removing then re-adding keeps the footer last after each batch of units.
        mLinearLayout.removeView(footView);
        mLinearLayout.addView(footView);
    }

    private void addUnit(LayoutInflater inflater, UnitBean bean, int parentPosition, int columns){
        // Units without contents add no view at all.
        if (!bean.contents.isEmpty()){
            // hasMore is cleared before the item view and holder are created, which therefore see
            // it as false.
            bean.hasMore = false;
            View itemView = UnitBean.getMetaInfo().createHomeItemView(inflater, parentPosition, bean);
            itemView.setBackgroundColor(getContext().getResources().getColor(R.color.bg_content));
            UnitBean.getMetaInfo().createHomeItemViewHolder(itemView, parentPosition, bean)
                    .updateView(getContext(), parentPosition, bean);
            int margin = getResources().getDimensionPixelSize(R.dimen.home_unit_margin);
            itemView.setPadding(margin, 0, margin, 0);
            ((TextView)itemView.findViewById(R.id.unit_title)).setTextSize(17);
            GridLayout gridLayout = (GridLayout)itemView.findViewById(R.id.unit_grid);
            RelativeLayout.LayoutParams gridParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Puts the grid under the title with an 8 dp gap, replacing its earlier layout
            // parameters.
            gridParam.addRule(RelativeLayout.BELOW, R.id.unit_title);
            gridParam.topMargin = DeviceUtil.dip2px(getContext(), 8);
            gridLayout.setLayoutParams(gridParam);
            mLinearLayout.addView(itemView);
            itemView.setBackgroundColor(getContext().getResources().getColor(R.color.bg_content));
        }
    }

    protected void onDetachedFromWindow() {
        // Stops playback if running, then releases and nulls the player so a later detach does not
        // release it a second time.
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
        super.onDetachedFromWindow();
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        contentView = getChildAt(0);
        if (contentView != null) {
            int contentHeight = contentView.getMeasuredHeight();
            int scrollY = getScrollY(); // 当前的滚动位置
            int scrollViewMeasuredHeight = getHeight();
        }
        // Forwards each scroll change to the OnScrollListener set through the other overload, if
        // any.
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollChanged(l, t);
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked view's tag holds the link; empty or missing tags open nothing.
        String link = (String)v.getTag();
        if (!TextUtils.isEmpty(link)) {
            WebActivity.launch(getContext(), link);
        }
    }

    public void setOnScrollListener(SubjectPage.OnScrollListener onScrollListener) {
        this.mOnScrollListener = onScrollListener;
    }

    public interface OnScrollListener {
        void onScrollChanged(int l, int t);
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
        // Start is reported and polling begins only when a MyOnScrollListener is set; the first
        // check is posted without delay.
        if (myOnScrollListener != null) {
            myOnScrollListener.onScrollStarted();
            post(mScrollChecker);
        }
    }

    public interface MyOnScrollListener {
        public void onScrollStarted();

        public void onScrollStopped();
    }

    public void setOnScrollListener(
            MyOnScrollListener myOnScrollListener) {
        this.myOnScrollListener = myOnScrollListener;
    }

    private Runnable mScrollChecker = new Runnable() {
        public void run() {
            // With mPreviousPosition at 100 and polls reading 350, 420, 420, the first two store
            // the new offset and repost after 100 ms, and the third reports onScrollStopped and
            // removes pending checks.
            if (mPreviousPosition - getScrollY() == 0) {
                myOnScrollListener.onScrollStopped();
                SubjectPage.this.removeCallbacks(mScrollChecker);
            } else {
                mPreviousPosition = getScrollY();
                SubjectPage.this.postDelayed(mScrollChecker,DELAY_MILLIS);
            }
        }
    };

}
