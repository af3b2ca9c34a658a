package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the installed home screens, leaving out the package set with setFitler (this app).
 */
public class GetAllLauncherTask extends AsyncTask<Void, Void, List<ResolveInfo>> {
	private Context mContext;
	private String mFilter;
	private OnTaskListener mOnTaskListener;

	public GetAllLauncherTask(Context context) {
		mContext = context.getApplicationContext();
	}

	public void setFitler(String pkgName) {
		mFilter = pkgName;
	}

	public void setOnTaskListener(OnTaskListener listener) {
		mOnTaskListener = listener;
	}

	@Override
	protected List<ResolveInfo> doInBackground(Void... params) {
		return getLaunchers(mContext, mFilter);
	}

	/**
	 * The activities that answer HOME, the system's chooser and the filtered package left out.
	 */
	public static List<ResolveInfo> getLaunchers(Context context, String filter) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> all = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		List<ResolveInfo> result = new ArrayList<ResolveInfo>();
		for (ResolveInfo info : all) {
			String pkg = info.activityInfo.packageName;
			if ("android".equals(pkg) || pkg.equals(filter)) {
				continue;
			}
			result.add(info);
		}
		return result;
	}

	@Override
	protected void onPostExecute(List<ResolveInfo> result) {
		super.onPostExecute(result);
		if (mOnTaskListener != null) {
			mOnTaskListener.onFinish(result);
		}
	}

	public interface OnTaskListener {
		public void onFinish(List<ResolveInfo> result);
	}
}
