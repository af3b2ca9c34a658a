package com.ixdetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ixdetro.picasso.model.adapter.screenlocker.DragAdapter;
import com.ixdetro.picasso.view.screenlocker.SlShortCutDragAdapter;

/**
 * A grid whose items can be reordered: a long press picks an item up, and lifting the finger over
 * another item moves it there through the adapter's exchange.
 */
public class DragGrid extends GridView {
	private int mDragPosition = INVALID_POSITION;
	private View mDragView;

	public DragGrid(Context context) {
		super(context);
		init();
	}

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return startDrag(position, view);
			}
		});
	}

	/**
	 * Picks the item up; only items the adapter can move (not blank places) can be picked.
	 */
	private boolean startDrag(int position, View view) {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof SlShortCutDragAdapter && position >= ((SlShortCutDragAdapter) adapter).getRealCount()) {
			return false;
		}
		mDragPosition = position;
		mDragView = view;
		view.setAlpha(0.5f);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragPosition != INVALID_POSITION) {
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_UP) {
				int drop = pointToPosition((int) ev.getX(), (int) ev.getY());
				stopDrag(drop);
				return true;
			} else if (action == MotionEvent.ACTION_CANCEL) {
				stopDrag(INVALID_POSITION);
				return true;
			} else if (action == MotionEvent.ACTION_MOVE) {
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void stopDrag(int drop) {
		int drag = mDragPosition;
		mDragPosition = INVALID_POSITION;
		if (mDragView != null) {
			mDragView.setAlpha(1f);
			mDragView = null;
		}
		if (drop == INVALID_POSITION || drop == drag) {
			return;
		}
		ListAdapter adapter = getAdapter();
		if (adapter instanceof SlShortCutDragAdapter) {
			SlShortCutDragAdapter dragAdapter = (SlShortCutDragAdapter) adapter;
			// blank places stay at the end
			if (drop < dragAdapter.getRealCount()) {
				dragAdapter.exchange(drag, drop);
			}
		} else if (adapter instanceof DragAdapter) {
			((DragAdapter<?>) adapter).exchange(drag, drop);
		}
	}
}
