package com.ixdetro.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A fixed grid of cells in rows of equal width, for the items of a unit. reset sets the number of
 * columns, setCellCount makes room for that many cells (whole rows), and setCellAt puts a view in
 * a cell. A cell is as high as its width over the cell aspect ratio, unless it was set to keep
 * its own height. Each row is a child of the grid, so a cell's parent is its row.
 */
public class GridLayout extends LinearLayout {

	private int mColumns = 1;
	private float mCellAspectRatio = 0f;
	private final List<View> mCells = new ArrayList<View>();
	/** Cells that keep their own height instead of following the aspect ratio. */
	private final List<View> mFreeHeightCells = new ArrayList<View>();

	public GridLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public GridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** Removes every cell and starts over with the given number of columns. */
	public void reset(int columns) {
		mColumns = columns < 1 ? 1 : columns;
		mCells.clear();
		mFreeHeightCells.clear();
		removeAllViews();
	}

	/** Width over height of every cell; 0 lets cells take their own height. */
	public void setCellAspectRatio(float aspectRatio) {
		mCellAspectRatio = aspectRatio;
		requestLayout();
	}

	/** Makes room for count cells, in whole rows; the new cells are empty. */
	public void setCellCount(int count) {
		int rows = (count + mColumns - 1) / mColumns;
		int cells = rows * mColumns;
		while (mCells.size() < cells) {
			int index = mCells.size();
			LinearLayout row = getRow(index / mColumns);
			View empty = new View(getContext());
			row.addView(empty, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			mCells.add(empty);
		}
	}

	/** The number of cells, a whole number of rows. */
	public int getCellCount() {
		return mCells.size();
	}

	public View getCellAt(int index) {
		return mCells.get(index);
	}

	public void setCellAt(View view, int index) {
		setCellAt(view, index, true);
	}

	/**
	 * Puts view in the cell at index, growing the grid when needed. With useAspectRatio false the
	 * view keeps its own height.
	 */
	public void setCellAt(View view, int index, boolean useAspectRatio) {
		if (index >= mCells.size()) {
			setCellCount(index + 1);
		}
		View old = mCells.get(index);
		LinearLayout row = getRow(index / mColumns);
		int column = index % mColumns;
		if (old != view) {
			int previous = mCells.indexOf(view);
			if (previous >= 0) {
				LinearLayout previousRow = getRow(previous / mColumns);
				previousRow.removeView(view);
				View empty = new View(getContext());
				previousRow.addView(empty, previous % mColumns,
						new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
				mCells.set(previous, empty);
			}
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			row.removeView(old);
			mFreeHeightCells.remove(old);
			row.addView(view, column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			mCells.set(index, view);
		}
		view.setVisibility(VISIBLE);
		if (useAspectRatio) {
			mFreeHeightCells.remove(view);
		} else if (!mFreeHeightCells.contains(view)) {
			mFreeHeightCells.add(view);
		}
		requestLayout();
	}

	private LinearLayout getRow(int rowIndex) {
		while (getChildCount() <= rowIndex) {
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(HORIZONTAL);
			addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return (LinearLayout) getChildAt(rowIndex);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0) {
			int cellWidth = width / mColumns;
			for (View cell : mCells) {
				ViewGroup.LayoutParams lp = cell.getLayoutParams();
				if (lp == null) {
					continue;
				}
				int height = mCellAspectRatio > 0 && !mFreeHeightCells.contains(cell)
						? (int) (cellWidth / mCellAspectRatio) : ViewGroup.LayoutParams.WRAP_CONTENT;
				if (lp.height != height) {
					lp.height = height;
					cell.setLayoutParams(lp);
				}
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
