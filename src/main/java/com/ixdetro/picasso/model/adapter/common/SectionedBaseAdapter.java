package com.ixdetro.picasso.model.adapter.common;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixdetro.picasso.view.wallpaper.LoadMoreListView;

/**
 * A list made of sections, each a header row followed by its item rows. Subclasses describe the
 * sections; this class maps flat list positions to (section, position in section) and back, and
 * serves the section headers a LoadMoreListView pins at the top.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter
		implements LoadMoreListView.PinnedSectionedHeaderAdapter {

	private static final int HEADER_VIEW_TYPE = 0;
	private static final int ITEM_VIEW_TYPE = 0;

	/** Caches of the section and in-section position of each flat position. */
	private final SparseArray<Integer> mSectionCache = new SparseArray<Integer>();
	private final SparseArray<Integer> mSectionPositionCache = new SparseArray<Integer>();
	private final SparseArray<Integer> mSectionCountCache = new SparseArray<Integer>();
	private int mCount = -1;
	private int mSectionCount = -1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public void notifyDataSetChanged() {
		clearCaches();
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		clearCaches();
		super.notifyDataSetInvalidated();
	}

	private void clearCaches() {
		mSectionCache.clear();
		mSectionPositionCache.clear();
		mSectionCountCache.clear();
		mCount = -1;
		mSectionCount = -1;
	}

	/** Every section's header and items. */
	@Override
	public final int getCount() {
		if (mCount >= 0) {
			return mCount;
		}
		int count = 0;
		for (int i = 0; i < internalGetSectionCount(); i++) {
			count += internalGetCountForSection(i);
			count++; // the header
		}
		mCount = count;
		return count;
	}

	@Override
	public final Object getItem(int position) {
		return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final long getItemId(int position) {
		return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (isSectionHeader(position)) {
			return getSectionHeaderView(getSectionForPosition(position), convertView, parent);
		}
		return getItemView(getSectionForPosition(position), getPositionInSectionForPosition(position),
				convertView, parent);
	}

	@Override
	public final int getItemViewType(int position) {
		if (isSectionHeader(position)) {
			return getItemViewTypeCount() + getSectionHeaderViewType(getSectionForPosition(position));
		}
		return getItemViewType(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final int getViewTypeCount() {
		return getItemViewTypeCount() + getSectionHeaderViewTypeCount();
	}

	public int getItemViewType(int section, int position) {
		return ITEM_VIEW_TYPE;
	}

	public int getItemViewTypeCount() {
		return 1;
	}

	@Override
	public int getSectionHeaderViewType(int section) {
		return HEADER_VIEW_TYPE;
	}

	public int getSectionHeaderViewTypeCount() {
		return 1;
	}

	/** The section the flat position falls in; the last section for a position past the end. */
	@Override
	public final int getSectionForPosition(int position) {
		Integer cached = mSectionCache.get(position);
		if (cached != null) {
			return cached;
		}
		int sectionStart = 0;
		for (int i = 0; i < internalGetSectionCount(); i++) {
			int sectionEnd = sectionStart + internalGetCountForSection(i) + 1;
			if (position >= sectionStart && position < sectionEnd) {
				mSectionCache.put(position, i);
				return i;
			}
			sectionStart = sectionEnd;
		}
		return Math.max(0, internalGetSectionCount() - 1);
	}

	/** The index of the flat position within its section; -1 for a header. */
	public int getPositionInSectionForPosition(int position) {
		Integer cached = mSectionPositionCache.get(position);
		if (cached != null) {
			return cached;
		}
		int sectionStart = 0;
		for (int i = 0; i < internalGetSectionCount(); i++) {
			int sectionEnd = sectionStart + internalGetCountForSection(i) + 1;
			if (position >= sectionStart && position < sectionEnd) {
				int positionInSection = position - sectionStart - 1;
				mSectionPositionCache.put(position, positionInSection);
				return positionInSection;
			}
			sectionStart = sectionEnd;
		}
		return 0;
	}

	@Override
	public final boolean isSectionHeader(int position) {
		int sectionStart = 0;
		for (int i = 0; i < internalGetSectionCount(); i++) {
			if (position == sectionStart) {
				return true;
			} else if (position < sectionStart) {
				return false;
			}
			sectionStart += internalGetCountForSection(i) + 1;
		}
		return false;
	}

	private int internalGetCountForSection(int section) {
		Integer cached = mSectionCountCache.get(section);
		if (cached != null) {
			return cached;
		}
		int count = getCountForSection(section);
		mSectionCountCache.put(section, count);
		return count;
	}

	private int internalGetSectionCount() {
		if (mSectionCount >= 0) {
			return mSectionCount;
		}
		mSectionCount = getSectionCount();
		return mSectionCount;
	}
}
