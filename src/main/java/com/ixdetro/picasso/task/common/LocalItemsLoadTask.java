package com.ixdetro.picasso.task.common;

import android.content.Context;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.wallpaper.ImageDirBean;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.task.AsyncTaskNew;

import java.util.ArrayList;

/**
 * Loads the items of a local page in the background. Subclasses fill mItems (or return a list of
 * their own) in doInBackground; the listener hears startLoadItems before and finishLoadItems with
 * the result after, both on the main thread.
 */
public abstract class LocalItemsLoadTask<T extends ItemBean> extends AsyncTaskNew<Void, Void, ArrayList<T>> {

	protected Context mContext;
	protected ArrayList<T> mItems = new ArrayList<T>();
	/** The picture folders a scan of local pictures found, filled by the subclass that scans. */
	protected ArrayList<ImageDirBean> mDirItems = new ArrayList<ImageDirBean>();
	protected LocalPage.LoadItemListener<T> mListener;

	public LocalItemsLoadTask(Context context, LocalPage.LoadItemListener<T> listener) {
		mContext = context;
		mListener = listener;
	}

	public LocalItemsLoadTask(LocalPage.LoadItemListener<T> listener, Context context) {
		this(context, listener);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mListener != null) {
			mListener.startLoadItems();
		}
	}

	@Override
	protected void onPostExecute(ArrayList<T> items) {
		super.onPostExecute(items);
		if (mListener != null) {
			// A null result is handed on as an empty list.
			mListener.finishLoadItems(items == null ? new ArrayList<T>() : items);
		}
	}
}
