/*
 * A horizontal scroller whose content is wider than the view. At rest it sits centred, scrolled by
 * TIP_WIDTH, which is half the extra width. On release, a drag of more than a quarter of the view
 * width calls the slide listener, starts a 500ms Scroller animation of TIP_WIDTH, and queues a
 * scroll back to centre. Shorter drags only queue the scroll back. computeScroll applies the
 * Scroller's positions frame by frame.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

import com.ixdetro.util.LogUtil;

public class NotifyHorScroll extends HorizontalScrollView{
	private Context mContext;
	private Scroller mScroller;
	/***Tip area width*/
	public static int TIP_WIDTH;
	
	/***root viewgroup width*/
	private int mScreenWidth;
	
	private static final int TAN = 2;
	private int mLastX;
	private int mLastY;
	private onSlideListener mOnSlideListener;
	
	public void setOnSlideListener(onSlideListener onSlideListener){
		mOnSlideListener = onSlideListener;
	}
	
	public NotifyHorScroll(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		mContext = context;
		mScroller = new Scroller(mContext);
		
	}
	
	/**
	 * records the measured width of this view
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LogUtil.e(this, "onMeasure");
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// This is the size from the width spec, not the measured width of the view.
		mScreenWidth = View.MeasureSpec.getSize(widthMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		LogUtil.e(this, "onLayout");
		super.onLayout(changed, l, t, r, b);
		// With a child 1480px wide in a 1080px view, TIP_WIDTH is 200. The value is static, so
		// each layout pass of any instance overwrites it, and every pass re-centres this view.
		TIP_WIDTH = (getChildAt(0).getWidth() - mScreenWidth)/2;
		scrollTo(TIP_WIDTH, 0);
	}

	
	/**
	 * This holds the offset of the last MOVE since DOWN. DOWN clears it.
	 */
	private int deltaX;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		LogUtil.e(this, "onTouchEvent","ScrollX="+getScrollX());
		switch (event.getAction()) 
		{
		case MotionEvent.ACTION_DOWN:
			mLastX = x;
			mLastY = y;
			// deltaX is the finger's x offset from DOWN. It is positive when the finger moves
			// right.
			deltaX = 0;
			break;
		case MotionEvent.ACTION_UP:
			int newScrollX = deltaX;
			LogUtil.e(this, "ACTION_UP","结果前 newScrollX=" + newScrollX + " mScreenWidth=" + mScreenWidth/4);
			// With a width of 1080 the threshold is 270. A deltaX of -300 counts as a left slide,
			// +300 as a right slide, and 100 only resets.
			if (Math.abs(newScrollX) > mScreenWidth/4) 
			{
				if (newScrollX <= 0) 
				{
					LogUtil.e(this, "ACTION_UP","左滑");
					if (mOnSlideListener != null)
						mOnSlideListener.onSlidLeft(this);
					slideLeft();
					reset();
				}
				else 
				{
					LogUtil.e(this, "ACTION_UP","右滑");
					if (mOnSlideListener != null)
						mOnSlideListener.onSlidRight(this);
					slideRight();
					reset();
				}
			}
			else
			{
				
				LogUtil.e(this, "ACTION_UP","恢复原位 newScrollX=" + newScrollX);
				LogUtil.e(this, "ACTION_UP","恢复原位 deltaX=" + deltaX);
				LogUtil.e(this, "ACTION_UP","恢复原位 getScrollX=" + getScrollX());
				reset();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			deltaX = x - mLastX;
			final int deltaY = y - mLastY;
			if (Math.abs(deltaX) >= Math.abs(deltaY) * TAN) 
			{
				final int mScrollX = deltaX;
                ViewConfiguration configuration = ViewConfiguration.get(mContext);
                if (mScrollX < mScreenWidth + configuration.getScaledTouchSlop() 
                        && mScrollX > -mScreenWidth - configuration.getScaledTouchSlop()) 
                {
				}
			}
			break;
		default:
		}
		// The base scroll view still handles every event, so the content follows the finger during
		// the drag.
		return super.onTouchEvent(event);
	}
	
	private void slideLeft()
	{
		LogUtil.e(this, "slideLeft","getScrollX="+getScrollX());
		// The animation starts only when the content is scrolled to x <= 0. It then moves by
		// +TIP_WIDTH.
		if(getScrollX() <=0)
		{
			mScroller.startScroll(getScrollX(), 0, TIP_WIDTH, 0, 500);
			invalidate();
		}
	}
	
	private void slideRight()
	{
		LogUtil.e(this, "slideRight","getScrollX="+getScrollX());
		// Starts only when the content is scrolled to x >= 0, and moves by -TIP_WIDTH.
		if(getScrollX() >=0)
		{
			mScroller.startScroll(getScrollX(), 0, -TIP_WIDTH, 0, 500);
			invalidate();
		}
	}
	
	public void reset() 
	{
        // Posted to run after the current event has been handled. It scrolls back to the resting
        // offset.
        post(new Runnable() 
        {
            @Override
            public void run() {
                scrollTo(TIP_WIDTH ,0);
                postInvalidate();
            }
        });
    }
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		// While the Scroller is running, each frame applies its current position and asks for
		// another frame.
		if (mScroller.computeScrollOffset()) 
		{
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
		
	}

	public interface onSlideListener 
	{
		public  void onSlidRight(NotifyHorScroll scrollView);
		public  void onSlidLeft(NotifyHorScroll scrollView);
	}
}
