/*
 * Extends ListView with a load-more footer, a comment footer with result states, and a pinned
 * section header supplied by the adapter, all driven by the list's own scroll callbacks. The list
 * registers itself as its scroll listener. onScroll first forwards to the custom and internal
 * listeners, then decides whether to show the load-more footer and ask for data, then works out
 * which section header is current. A load started here stays flagged until onLoadMoreComplete is
 * called, so callers must report completion before another load can start. The adapter must
 * implement PinnedSectionedHeaderAdapter.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.lovebizhi.wallpaper.R;

import junit.framework.Assert;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    private static final String TAG = "LoadMoreListView";

    public interface OnLoadMoreListener {
        public void onLoadMore();
    }

    public interface OnCustomScrollListener {
        public void onCustomScroll();
    }

    /**
     * Adapter side of the pinned header: it maps list positions to sections and builds a header
     * view per section; setAdapter requires every adapter to implement it.
     */
    public interface PinnedSectionedHeaderAdapter {

        boolean isSectionHeader(int position);

        View getSectionHeaderView(int section, View convertView, ViewGroup parent);

        int getSectionHeaderViewType(int section);

        int getSectionForPosition(int position);

        int getCount();

    }

    /**
     * Receives the raw scroll events and, on each draw, whether the first visible row lies past
     * the list's header views.
     */
    public interface OnInternalScrollListener {
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        public void onInternalScollStateChanged(AbsListView view, int scrollState);

        /**
         * @param show true:表头显示出来
         */
        public void headView(boolean show);
    }

    /**
     * Section whose header is held in mCurrentHeader; onScroll compares it with the new section to
     * decide whether a new header view is needed.
     */
    private int mCurrentSection = 0;
    /**
     * View type of the last section's header; the held header view is offered for reuse only when
     * the new section has the same type.
     */
    private int mCurrentHeaderViewType = 0;
    private LayoutInflater mInflater;
    private View mFooterView;
    private View commentFoot;
    /**
     * True from the moment a load-more request fires until onLoadMoreComplete, which stops repeat
     * requests while the list stays at the bottom.
     */
    private boolean mIsLoadingMore = false;
    private OnLoadMoreListener mOnLoadMoreListener;
    private OnCustomScrollListener mOnCustomScrollListener;
    private PinnedSectionedHeaderAdapter mAdapter;
    private View mCurrentHeader;
    /**
     * Starts at 0, which is SCROLL_STATE_IDLE, so no load fires before the user actually scrolls.
     */
    private int mCurrentScrollState;
    private boolean mShouldPin = true;
    /**
     * Width measure mode from the last onMeasure, reused when measuring the pinned header.
     */
    private int mWidthMode;

    private OnInternalScrollListener internalScrollListener;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Enable or disabled pinning the section headers.
     */
    public void setPinHeaders(boolean shouldPin) {
        mShouldPin = shouldPin;
    }

    /**
     * Get the header view associated with the current pinned section.
     */
    public View getCurrentOptHeader() {
        return mCurrentHeader;
    }

    private void init(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // One footer layout holds both the load-more indicator and the comment footer; the comment
        // part starts hidden.
        View footer = mInflater.inflate(R.layout.comment_load_more_footer, this, false);
        mFooterView = footer.findViewById(R.id.load_more_footer);
        commentFoot = footer.findViewById(R.id.comment_foot);
        commentFoot.setVisibility(View.GONE);
        addFooterView(footer);

        // Registers through super because the overridden setOnScrollListener accepts only this
        // list itself.
        super.setOnScrollListener(this);
    }

    /**
     * Switches the comment footer to the no-comment state and returns the add-comment view so the
     * caller can attach its own click handling.
     */
    public View handleNoResult(){
        TextView commentdesc = (TextView) commentFoot.findViewById(R.id
                .comment_desc);
        commentdesc.setPadding(0,0,0,0);
        commentdesc.setBackgroundDrawable(null);
        commentdesc.setText(R.string.no_comment);
        commentdesc.setOnClickListener(null);
        commentFoot.setVisibility(VISIBLE);
        View tv = commentFoot.findViewById(R.id.add_comment_tv);
        tv.setVisibility(View.VISIBLE);
        return tv;
    }

    public void hideCommentFoot(){
        commentFoot.setVisibility(View.GONE);
    }

    /**
     * Failure state: the description becomes a retry target that calls the given listener, gets
     * 8dp top padding, and the add-comment view is hidden.
     */
    public void handleRequestFailure(OnClickListener listener){
        TextView commentdesc = (TextView) commentFoot.findViewById(R.id
                .comment_desc);
        commentdesc.setPadding(0, DeviceUtil.dip2px(getContext(),8),0,0);
        commentdesc.setBackgroundDrawable(null);
        commentdesc.setText(getResources().getString(R.string.load_comment_fail_try));
        commentdesc.setOnClickListener(listener);
        commentFoot.setVisibility(VISIBLE);
        View tv = commentFoot.findViewById(R.id.add_comment_tv);
        tv.setVisibility(View.GONE);

    }

    /**
     * End-of-list state: the description shows the no-more text, takes no clicks, and the
     * add-comment view is hidden.
     */
    public void handleResult(){
        TextView commentdesc = (TextView) commentFoot.findViewById(R.id
                .comment_desc);
        commentdesc.setPadding(0,0,0,0);
        commentdesc.setBackgroundDrawable(null);
        commentdesc.setText(R.string.no_more);
        commentdesc.setOnClickListener(null);
        commentFoot.setVisibility(VISIBLE);
        View tv = commentFoot.findViewById(R.id.add_comment_tv);
        tv.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mCurrentHeader = null;
        // The cast throws ClassCastException for any non-null adapter that does not implement
        // PinnedSectionedHeaderAdapter; dropping the old header makes the next scroll build one
        // from the new adapter.
        mAdapter = (PinnedSectionedHeaderAdapter) adapter;
        super.setAdapter(adapter);
    }

    public void showNoMore(boolean isShow) {
        if (isShow) {
            commentFoot.setVisibility(View.VISIBLE);
        } else {
            commentFoot.setVisibility(View.GONE);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    public void setOnCustomScrollListener(OnCustomScrollListener onCustomScrollListener) {
        mOnCustomScrollListener = onCustomScrollListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnCustomScrollListener != null) {
            mOnCustomScrollListener.onCustomScroll();
        }

        if (internalScrollListener != null) {
            internalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        //当总数刚好等于显示数时不显示load more
        if (mOnLoadMoreListener != null) {
            // The footer counts in totalItemCount; when every row fits on screen the footer is
            // hidden and the method returns, which also skips the pinned header update for this
            // event.
            if (visibleItemCount == totalItemCount) {
                mFooterView.setVisibility(View.GONE);
                return;
            }
            // Example: first 10, visible 5, total 15 gives 15 >= 15, so the bottom is reached; a
            // load starts only if none is running and the list is not idle.
            boolean loadMore = (firstVisibleItem + visibleItemCount) >= totalItemCount;
            if (!mIsLoadingMore && loadMore && mCurrentScrollState != SCROLL_STATE_IDLE) {
                mFooterView.setVisibility(View.VISIBLE);
                mIsLoadingMore = true;
                onLoadMore();
            }

            // The footer is hidden once the bottom is out of view and no load is pending; during a
            // load it stays visible.
            if (!mIsLoadingMore && !loadMore) {
                mFooterView.setVisibility(View.GONE);
            }
        }

        // No pinned header while the list's own header views are at the top, pinning is off, or
        // the adapter is missing or empty.
        if (mAdapter == null || mAdapter.getCount() == 0 || !mShouldPin || firstVisibleItem < getHeaderViewsCount()) {
            mCurrentHeader = null;
            return;
        }
        // Get the current section
        int section = mAdapter.getSectionForPosition(firstVisibleItem - getHeaderViewsCount());
        // Get the current section header view type
        int viewType = mAdapter.getSectionHeaderViewType(section);
        // Get the current section header view (and let the adapter recycle the
        // view if it has a chance)
        if (mCurrentHeader == null || section != mCurrentSection) {
            // The old header view is passed for reuse only when its view type matches the
            // section's type, so the adapter can recycle it instead of building a new one.
            mCurrentHeader = getSectionHeaderView(section, (mCurrentHeaderViewType == viewType) ? mCurrentHeader : null);
            ensurePinnedHeaderLayout(mCurrentHeader);
        }

        // Update the type of the current section header view
        mCurrentHeaderViewType = viewType;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored for onScroll, which fires load-more only while this is not idle.
        mCurrentScrollState = scrollState;

        if (internalScrollListener != null) {
            internalScrollListener.onInternalScollStateChanged(view, scrollState);
        }
    }

    public void setOnInternalScrollListener(OnInternalScrollListener onInternalScrollListener) {
        internalScrollListener = onInternalScrollListener;
    }

    /**
     * Get the section view.
     */
    private View getSectionHeaderView(int section, View oldView) {
        // Layout is redone for a new section or a freshly built view, and only this path updates
        // mCurrentSection.
        boolean shouldLayout = section != mCurrentSection || oldView == null;
        View view = mAdapter.getSectionHeaderView(section, oldView, this);
        if (shouldLayout) {
            // a new section, thus a new header. We should lay it out again
            ensurePinnedHeaderLayout(view);
            mCurrentSection = section;
        }
        return view;
    }

    /**
     * Properly measure and layout the pinned header view
     */
    private void ensurePinnedHeaderLayout(View header) {
        // Measures only when a layout is pending. Height is exact for a positive fixed height in
        // the layout params, otherwise unconstrained like wrap content; width is the list's
        // measured width with the mode saved in onMeasure.
        if (header.isLayoutRequested()) {
            int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), mWidthMode);
            ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
            int heightSpec;
            if (layoutParams != null && layoutParams.height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
            } else {
                // fallback to WRAP_CONTENT
                heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            header.measure(widthSpec, heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Exceptions and errors thrown while drawing are printed and reported instead of
        // propagating.
        try {
            super.dispatchDraw(canvas);
            if (internalScrollListener != null) {
                // Passes true once the first visible position is at or past the number of header
                // views.
                internalScrollListener.headView(getFirstVisiblePosition() >= getHeaderViewsCount());
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        } catch (Error err) {
            err.printStackTrace();
            CrashlyticsUtil.logException(err);
        }
    }

    public void onLoadMore() {
        if (mOnLoadMoreListener != null) {
            mOnLoadMoreListener.onLoadMore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidthMode = MeasureSpec.getMode(widthMeasureSpec);
    }

    /**
     * Must be called after each load; until then mIsLoadingMore keeps further loads from starting.
     */
    public void onLoadMoreComplete() {
        mIsLoadingMore = false;
        mFooterView.setVisibility(View.GONE);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        super.setOnScrollListener(l);
        // The listener is installed first, then any listener other than this list fails the
        // assertion; outside code listens through setOnInternalScrollListener or
        // setOnCustomScrollListener.
        Assert.assertEquals(l == this, true);
    }
}
