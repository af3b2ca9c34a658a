package com.ixdetro.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Forwards size, scroll, layout and touch events to optional listeners. Each setter replaces the
 * earlier listener, and null turns that hook off.
 */
public class SLResizeRelativeLayout extends RelativeLayout {
	private InputChangedListener mInputChangedlistener;
	private OnScrollListener mScroolListener;
	private OnLayoutListener mLayoutListener;
	private OnDispatchTouchListener mDispatchTouchListener;

	public SLResizeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnInputListener(InputChangedListener listener) {
		mInputChangedlistener = listener;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mScroolListener = listener;
	}

	public void setOnLayoutListener(OnLayoutListener listener) {
		mLayoutListener = listener;
	}

	public void setOnDispatchTouchListener(OnDispatchTouchListener listener) {
		mDispatchTouchListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (mInputChangedlistener != null) {
			// Height changes above 100 px are treated as the soft keyboard moving. For example,
			// 1200 to 700 is a 500 px shrink and calls openInput. Changes of 100 or less are
			// ignored.
			if (h - oldh > 100) {
				mInputChangedlistener.closeInput();
			} else if (oldh - h > 100) {
				mInputChangedlistener.openInput();
			}
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public interface InputChangedListener {
		public void closeInput();

		public void openInput();
	}

	public interface OnScrollListener {
		public void onComputeScroll();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroolListener != null) {
			mScroolListener.onComputeScroll();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mLayoutListener != null) {
			// Called after super has laid out the children, so getWidth and getHeight give the new
			// bounds.
			mLayoutListener.onLayoutSize(getWidth(), getHeight());
		}
	}

	public interface OnLayoutListener {
		public void onLayoutSize(int w, int h);
	}

	public interface OnDispatchTouchListener {
		public boolean onDispatchTouchEvent(MotionEvent ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mDispatchTouchListener == null) {
			return super.dispatchTouchEvent(ev);
		} else if (mDispatchTouchListener.onDispatchTouchEvent(ev)) {
			return true;
		} else
			return super.dispatchTouchEvent(ev);
	}
}
