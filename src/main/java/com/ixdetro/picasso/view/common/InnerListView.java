/*
 * A ListView that reports vertical finger drags to an associated Scrollable and can tell whether
 * it is scrolled fully to the top or bottom. The down position is recorded in dispatchTouchEvent,
 * which sees the event before any child can consume it. Moves are handled in onTouchEvent. Once a
 * drag passes the touch slop, each move sends onScroll an incremental distance, which is positive
 * when the finger moves up.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixdetro.picasso.view.Scrollable;
import com.ixdetro.util.DeviceUtil;
import com.lovebizhi.wallpaper.R;

public class InnerListView extends ListView
{
	private int mTouchSlop;
	private float mDownY;
	/**
	 * Float.MIN_VALUE-style sentinel meaning that no move has been reported yet in the current
	 * gesture.
	 */
	private float mLastY = -2147483648.0F;
	private Scrollable mAssociateScrollable;

	public InnerListView(Context context)
	{
		super(context);
		setCacheColorHint(-1);
		initView(context);
	}

	public InnerListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setCacheColorHint(-1);
		initView(context);
	}

	public InnerListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setCacheColorHint(-1);
		initView(context);
	}

	@SuppressWarnings("deprecation")
	protected void initView(Context c)
	{
		Resources res = c.getResources();

		// Both -1 values are MATCH_PARENT.
		setLayoutParams(new AbsListView.LayoutParams(-1, -1));
		setBackgroundColor(res.getColor(R.color.bg_content));
		setClipToPadding(false);
		setDivider(null);
		setVerticalScrollBarEnabled(true);

		mTouchSlop = ViewConfiguration.get(c).getScaledTouchSlop();

		this.setSelector(android.R.color.transparent);
	}

	public void setPaddingDp(float padding)
	{
		int paddingPx = DeviceUtil.dip2px(getContext(), padding);
		setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
	}

	public void setPaddingDp(float left, float top, float right, float bottom)
	{
		setPadding(DeviceUtil.dip2px(getContext(), left), DeviceUtil.dip2px(getContext(), top), DeviceUtil.dip2px(getContext(), right), DeviceUtil.dip2px(getContext(), bottom));
	}

	public void setAssociateScrollable(Scrollable scrollable)
	{
		this.mAssociateScrollable = scrollable;
	}

	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Action 0 is ACTION_DOWN.
		if (ev.getAction() == 0)
		{
			onTouchDown(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public boolean onTouchEvent(MotionEvent ev)
	{
		// Action 2 is ACTION_MOVE.
		if (ev.getAction() == 2) {
			onTouchMove(ev);
		}
		try
		{
			// Any exception thrown by ListView's own handling is printed, and the event is
			// reported as not handled.
			return super.onTouchEvent(ev);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	protected void onTouchDown(MotionEvent ev)
	{
		// The down position is truncated to whole pixels, and the sentinel is reset so the next
		// reported move is treated as the first.
		this.mDownY = ((int)ev.getRawY());
		this.mLastY = -2147483648.0F;
	}

	protected void onTouchMove(MotionEvent ev)
	{
		float mMoveY = ev.getRawY();
		float diffY = mMoveY - this.mDownY;

		// With a slop of 8 and a down at Y=100, a move to 120 gives diffY=20, so the first report
		// is 8-20=-12. A later move to 125 reports 120-125=-5.
		if (Math.abs(diffY) > this.mTouchSlop)
		{
			float currentSlop = 0.0F;
			if (this.mLastY != -2147483648.0F)
			{
				currentSlop = this.mLastY - mMoveY;
			}
			else
			{
				if (diffY > 0.0F)
				{
					currentSlop = this.mTouchSlop;
				}
				else
				{
					currentSlop = -this.mTouchSlop;
				}

				currentSlop -= diffY;
			}

			if (this.mAssociateScrollable != null)
			{
				this.mAssociateScrollable.onScroll(currentSlop);
			}
			this.mLastY = mMoveY;
		}
	}

	public boolean atTop()
	{
		if (getChildCount() == 0)
		{
			return false;
		}

		int firstTop = getChildAt(0).getTop();
		int firstPosition = getFirstVisiblePosition();
		// The list is at the top only when item 0 is first and its top edge has not moved above
		// the top padding; an empty list is never at the top.
		return (firstPosition == 0) && (firstTop >= getListPaddingTop());
	}

	public boolean atBottom()
	{
		int count = getChildCount();
		if (count == 0)
		{
			return false;
		}

		int lastBottom = getChildAt(count - 1).getBottom();
		int firstPosition = getFirstVisiblePosition();
		// The list is at the bottom only when the last adapter item is attached and its bottom
		// fits above the bottom padding.
		return (firstPosition + count == getCount()) && (lastBottom <= getHeight() - getListPaddingBottom());
	}
}
