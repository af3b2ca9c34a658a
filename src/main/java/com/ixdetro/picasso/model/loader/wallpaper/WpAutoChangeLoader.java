/*
 * Loads the auto-change wallpaper list from WpAutoChangeDbAdapter on a background thread, keeping
 * rows whose file still exists as WpBeans and deleting rows whose file is gone. deliverResult
 * caches each result in mWpLocals, onStartLoading redelivers that cache or calls forceLoad when it
 * is empty, and onReset clears it.
 */
package com.ixdetro.picasso.model.loader.wallpaper;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.WpAutoChangeDbAdapter;
import com.ixdetro.util.CtxUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 自动换壁纸的加载类
 */
public class WpAutoChangeLoader extends AsyncTaskLoader<List<WpBean>> {
	public static final int LOADID = 1;
	/**
	 * Latest delivered list; null before the first delivery and after reset.
	 */
	List<WpBean> mWpLocals;

	public WpAutoChangeLoader(Context context) {
		super(context);
	}

	@Override
	public List<WpBean> loadInBackground() {
		List<WpBean> wpLocalsTemp = new ArrayList<WpBean>();
		WpAutoChangeDbAdapter wpAutoChangeDbAdapter = WpAutoChangeDbAdapter.getInstance();
		Cursor wpAutoChangeCur = null;

		try {
			wpAutoChangeCur = wpAutoChangeDbAdapter.findAll(getContext());
			if (wpAutoChangeCur != null) {
				ArrayList<String> willDeleteContent = new ArrayList<String>();
				// Rows are read from last to first, so the result is in the reverse of findAll's
				// order; an empty cursor is already before first here and yields an empty list.
				wpAutoChangeCur.moveToLast();
				while (!wpAutoChangeCur.isBeforeFirst()) {
					WpBean wpLocal = new WpBean();
					String _id = wpAutoChangeCur.getString(wpAutoChangeCur
							.getColumnIndexOrThrow(WpAutoChangeDbAdapter.TABLE_ID));
					String _data = wpAutoChangeCur.getString(wpAutoChangeCur
							.getColumnIndexOrThrow(WpAutoChangeDbAdapter.TABLE_KEY_PATH));
					File tmp = new File(_data);
					if (tmp != null && tmp.exists()) {
						wpLocal.id = _id;
						wpLocal.filePath = _data;
						wpLocal.thumbURL = _data;
						wpLocal.imageURL = _data;
						wpLocalsTemp.add(wpLocal);
					} else {
						// Missing files are left out of the result, and their ids are deleted from
						// the table only after the whole cursor has been read.
						willDeleteContent.add(_id);
					}

					wpAutoChangeCur.moveToPrevious();
				}
				for (String id : willDeleteContent) {
					wpAutoChangeDbAdapter.deleteContent(getContext(), id);
				}

				CtxUtil.closeDBCursor(wpAutoChangeCur);
			}
		} catch (Exception e) {
			// On failure, the beans gathered so far are still returned, and the deletes are
			// skipped if the failure came before the delete loop.
			e.printStackTrace();
		} finally {
			CtxUtil.closeDBCursor(wpAutoChangeCur);
		}

		return wpLocalsTemp;
	}

	@Override
	public void onCanceled(List<WpBean> data) {
		super.onCanceled(data);
		onReleaseResources(data);
	}

	/**
	 * Called when there is new data to deliver to the client. The super class
	 * will take care of delivering it; the implementation here just adds a
	 * little more logic.
	 */
	@Override
	public void deliverResult(List<WpBean> data) {
		if (isReset()) {
			if (data != null) {
				onReleaseResources(data);
			}
		}
		List<WpBean> oldApps = mWpLocals;
		mWpLocals = data;

		if (isStarted()) {
			super.deliverResult(data);
		}

		// The old list is released only if it is a different object, so redelivering the cached
		// list leaves it intact.
		if (oldApps != null && oldApps != data) {
			onReleaseResources(oldApps);
		}
	}

	/**
	 * Handles a request to stop the Loader.
	 */
	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();

		if (mWpLocals != null) {
			onReleaseResources(mWpLocals);
			mWpLocals = null;
		}
	}

	protected void onReleaseResources(List<WpBean> apps) {

	}

	@Override
	protected void onStartLoading() {
		if (mWpLocals != null) {
			// After one finished load, a restart delivers the same list without another query.
			deliverResult(mWpLocals);
		} else {
			forceLoad();
		}
		super.onStartLoading();
	}

}
