package com.ixdetro.picasso.model.adapter.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.ixdetro.util.DeviceUtil;

/**
 * Shows a flat list of items as a grid inside a ListView: each list row holds numColumns cells,
 * side by side. Subclasses give the item count and the view of one item (getItemView); this class
 * lays the cells out, sizes them from the list width and the aspect ratio, and reports taps on a
 * cell, with the item's index, to the grid listeners.
 *
 * margin and padding are in dp: margin is the gap around each cell, padding the cell's inner
 * padding. A negative value counts as none.
 */
public abstract class BaseGridListViewAdapter extends BaseAdapter {

	/** A tap on the cell of the item at position. */
	public interface GridItemClickListener {
		void onGridItemClicked(View view, int position, long id);
	}

	/** A long press on the cell of the item at position. */
	public interface GridItemLongClickListener {
		void onGridItemLongClicked(View view, int position, long id);
	}

	protected Context mContext;
	protected int mNumColumns = 1;
	protected float mAspectRatio = 0f;
	protected int mMargin = 0;
	protected int mPadding = 0;

	protected GridItemClickListener mGridClickListener;
	protected GridItemLongClickListener mGridLongClickListener;

	public BaseGridListViewAdapter(Context context) {
		mContext = context;
	}

	/** The number of items (not rows). */
	public abstract int getItemCount();

	/** The view of the item at position, reusing convertView when it is not null. */
	protected abstract View getItemView(int position, View convertView, ViewGroup parent);

	public void setParams(int numColumns, float aspectRatio, int margin, int padding) {
		setNumColumns(numColumns);
		mAspectRatio = aspectRatio;
		mMargin = margin;
		mPadding = padding;
		notifyDataSetChanged();
	}

	public void setNumColumns(int numColumns) {
		mNumColumns = numColumns < 1 ? 1 : numColumns;
	}

	public void setAspectRatio(float aspectRatio) {
		mAspectRatio = aspectRatio;
	}

	public void setMargin(int margin) {
		mMargin = margin;
	}

	public void setPadding(int padding) {
		mPadding = padding;
	}

	public void setOnGridClickListener(GridItemClickListener listener) {
		mGridClickListener = listener;
	}

	public void setOnGridLongClickListener(GridItemLongClickListener listener) {
		mGridLongClickListener = listener;
	}

	/** The number of rows: the items split into rows of numColumns, the last one maybe short. */
	@Override
	public int getCount() {
		int count = getItemCount();
		return (count + mNumColumns - 1) / mNumColumns;
	}

	/**
	 * One row of cells. position is the row; the row's first item is position * numColumns.
	 * Cells past the last item stay in the row, invisible, so every cell keeps its width.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row;
		if (convertView instanceof RowLayout && ((RowLayout) convertView).columns == mNumColumns) {
			row = (RowLayout) convertView;
		} else {
			row = new RowLayout(mContext, mNumColumns);
		}

		int margin = mMargin > 0 ? DeviceUtil.dip2px(mContext, mMargin) : 0;
		int padding = mPadding > 0 ? DeviceUtil.dip2px(mContext, mPadding) : 0;
		((RowLayout) row).aspectRatio = mAspectRatio;

		int itemCount = getItemCount();
		for (int column = 0; column < mNumColumns; column++) {
			final int index = position * mNumColumns + column;
			View oldCell = row.getChildAt(column);
			View cell;
			if (index < itemCount) {
				View convertCell = oldCell instanceof PlaceHolderView ? null : oldCell;
				cell = getItemView(index, convertCell, row);
				cell.setVisibility(View.VISIBLE);
				cell.setPadding(padding, padding, padding, padding);
				cell.setOnClickListener(new ListItemClickListener(index));
				cell.setOnLongClickListener(new ListItemLongClickListener(index));
			} else {
				cell = oldCell != null ? oldCell : new PlaceHolderView(mContext);
				cell.setVisibility(View.INVISIBLE);
				cell.setOnClickListener(null);
				cell.setOnLongClickListener(null);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
			lp.setMargins(margin, margin, margin, margin);
			if (cell != oldCell) {
				if (oldCell != null) {
					row.removeViewAt(column);
				}
				if (cell.getParent() instanceof ViewGroup) {
					((ViewGroup) cell.getParent()).removeView(cell);
				}
				row.addView(cell, column, lp);
			} else {
				cell.setLayoutParams(lp);
			}
		}
		return row;
	}

	/** Hands a tap on the cell of the item at position to the grid click listener. */
	protected class ListItemClickListener implements View.OnClickListener {
		private final int mPosition;

		public ListItemClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			if (mGridClickListener != null) {
				mGridClickListener.onGridItemClicked(v, mPosition, getItemId(mPosition));
			}
		}
	}

	/** Hands a long press to the grid long-click listener; unhandled when there is none. */
	protected class ListItemLongClickListener implements View.OnLongClickListener {
		private final int mPosition;

		public ListItemLongClickListener(int position) {
			mPosition = position;
		}

		@Override
		public boolean onLongClick(View v) {
			if (mGridLongClickListener != null) {
				mGridLongClickListener.onGridItemLongClicked(v, mPosition, getItemId(mPosition));
				return true;
			}
			return false;
		}
	}

	/**
	 * A horizontal row of numColumns cells of equal width. With an aspect ratio, each cell is as
	 * high as its width over the ratio.
	 */
	private static class RowLayout extends LinearLayout {
		final int columns;
		float aspectRatio;

		RowLayout(Context context, int columns) {
			super(context);
			this.columns = columns;
			setOrientation(HORIZONTAL);
			setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
			if (aspectRatio > 0 && width > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
				for (int i = 0; i < getChildCount(); i++) {
					View cell = getChildAt(i);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cell.getLayoutParams();
					int cellWidth = width / columns - lp.leftMargin - lp.rightMargin;
					lp.height = Math.max(0, (int) (cellWidth / aspectRatio));
				}
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/** Keeps the place of a missing item in the last row. */
	private static class PlaceHolderView extends View {
		PlaceHolderView(Context context) {
			super(context);
		}
	}
}
