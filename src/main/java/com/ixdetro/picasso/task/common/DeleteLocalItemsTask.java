package com.ixdetro.picasso.task.common;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.database.DbBaseAdapter;
import com.ixdetro.picasso.util.RingsUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Deletes the selected local items in the background: each one's file or unpacked folder
 * (filePath), its row in the given table (by id; no table when null) and, for a ringtone, its
 * MediaStore row. Afterwards, on the main thread, the deleted items leave datas, the list the
 * page shows. Subclasses override finish, calling super.finish first, to act after that.
 */
public class DeleteLocalItemsTask extends AsyncTaskNew<Void, Void, Void> {

	private static final String tag = DeleteLocalItemsTask.class.getSimpleName();

	protected Context mContext;
	protected ArrayList<? extends EntityItemBean> mDatas;
	protected ArrayList<? extends EntityItemBean> mSelectedDatas;
	protected DbBaseAdapter mDbAdapter;
	/** The items whose deletion went through, handed from doInBackground to onPostExecute. */
	private final ArrayList<EntityItemBean> mDeleted = new ArrayList<EntityItemBean>();

	public DeleteLocalItemsTask(Context context, ArrayList<? extends EntityItemBean> datas,
			ArrayList<? extends EntityItemBean> selectedDatas, DbBaseAdapter dbAdapter) {
		mContext = context == null ? null : context.getApplicationContext();
		mDatas = datas;
		// A copy, so the page may change its selection while the task runs.
		mSelectedDatas = selectedDatas == null ? new ArrayList<EntityItemBean>()
				: new ArrayList<EntityItemBean>(selectedDatas);
		mDbAdapter = dbAdapter;
	}

	@Override
	protected Void doInBackground(Void... params) {
		for (EntityItemBean item : mSelectedDatas) {
			if (item == null) {
				continue;
			}
			try {
				deleteFiles(item);
				if (mDbAdapter != null && !TextUtils.isEmpty(item.id)) {
					mDbAdapter.deleteContent(mContext, item.id);
				}
				mDeleted.add(item);
			} catch (Exception e) {
				e.printStackTrace();
				CrashlyticsUtil.logException(e);
			}
		}
		LogUtil.i(tag, "deleted " + mDeleted.size() + " of " + mSelectedDatas.size());
		return null;
	}

	private void deleteFiles(EntityItemBean item) {
		if (TextUtils.isEmpty(item.filePath)) {
			return;
		}
		File file = new File(item.filePath);
		if (item instanceof RtBean) {
			// The MediaStore row goes with the file, so the local ringtone list no longer shows it.
			RingsUtil.deleteRing(mContext, file);
		} else if (file.isDirectory()) {
			FileUtil.deleteFolder(file.getAbsolutePath());
		} else {
			file.delete();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (mDatas != null) {
			mDatas.removeAll(mDeleted);
		}
		for (EntityItemBean item : mDeleted) {
			item.isSelected = false;
		}
	}
}
