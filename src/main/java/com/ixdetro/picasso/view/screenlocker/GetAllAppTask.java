/*
 * Builds, off the UI thread, the app list for a chooser, marking the apps whose package is in the
 * given list as selected. The result map holds three entries: all apps with the selected ones
 * first, the selected package names, and the selected beans. The map is handed to the listener on
 * the UI thread.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.ixdetro.picasso.model.bean.screenlocker.AppBean;
import com.ixdetro.util.CtxUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 获取所有获取应用及相关的信息
 */
public class GetAllAppTask extends AsyncTask<Void, Void, HashMap<String, Object>> {
	private Context mContext;
	private List<String> mAppPackageNames;
	private OnTaskListener mOnTaskListener;
	private boolean mCancel = false;

	public GetAllAppTask(Context context, List<String> packageNames) {
		super();
		mContext = context;
		mAppPackageNames = packageNames;
	}

	public void setOnTaskListener(OnTaskListener listener) {
		mOnTaskListener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected HashMap<String, Object> doInBackground(Void... params) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		List<String> pkgList = new ArrayList<String>();
		List<AppBean> mSelectedList = new ArrayList<AppBean>();
		List<AppBean> list = new ArrayList<AppBean>();// 所有应用信息
		List<ResolveInfo> mAppInfoList = CtxUtil.getAllApp(mContext);// 系统所有应用
		// Selected apps get 1, 2, 3… in scan order. Unselected apps get Integer.MAX_VALUE, so
		// sorting by weight puts the selected ones first.
		int weight = 1; // 设计权重，用于在排序时能专区前
		for (int i = 0; i < mAppInfoList.size(); i++) {
			AppBean item = new AppBean();
			ResolveInfo info = mAppInfoList.get(i);
			String str = info.activityInfo.packageName;
			item.setPckName(str);
			item.setActName(info.activityInfo.name);
			// Order follows the system scan, not packageNames. If the scan is A, B, C and A and C
			// are selected, then list is C, A, B while PkgList is A, C (weights A=1, C=2). A
			// package that appears in several scanned entries is added once per entry.
			if (mAppPackageNames.contains(str)) {
				item.setSelected(true);
				item.setWeight(weight++);
				list.add(0, item);
				pkgList.add(str);// 有顺序PackageName列表
				mSelectedList.add(item);
			} else {
				item.setSelected(false);
				item.setWeight(Integer.MAX_VALUE);
				list.add(item);
			}
		}
		// Values are stored as Object, so the listener must cast each entry back to its list type.
		map.put("AllAppList", list);// 所有应用, 已选择在首
		map.put("PkgList", pkgList);
		map.put("SelectedList", mSelectedList);
		return map;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		mCancel = true;
	}

	@Override
	protected void onPostExecute(HashMap<String, Object> result) {
		super.onPostExecute(result);
		// AsyncTask runs this on the UI thread, and does not call it at all if the task was
		// cancelled.
		if (mOnTaskListener != null)
			mOnTaskListener.onFinish(result);
	}

	public interface OnTaskListener {
		public void onFinish(HashMap<String, Object> result);
	}
}
