package com.ixdetro.picasso.view.scroewall;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.http.JsonHttpResponseHandler;

import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.scorewall.SWBean;
import com.ixdetro.picasso.model.bean.scorewall.SWLocalBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

/**
 * The score wall's state: the local score (kept in the app's private file), the score apps being
 * downloaded or installed, keyed by package name. AppChangeReceiver moves an app from installing
 * to installed when its package arrives, then calculateScore adds its points once.
 */
public class SWScoreManager {
	private static final String tag = "SWScoreManager";
	private static final String LOCAL_SCORE_FILE = "sw_local_score";

	private static final SWScoreManager sInstance = new SWScoreManager();

	private static SWLocalBean sLocalBean;
	private static final HashMap<String, SWBean> sInstallingApps = new HashMap<String, SWBean>();
	private static final HashMap<String, SWBean> sInstalledApps = new HashMap<String, SWBean>();

	private SWScoreManager() {
	}

	public static SWScoreManager getInstance() {
		return sInstance;
	}

	private static Context getContext() {
		return IxdetroApplication.getInstance();
	}

	/**
	 * The local score, read from its file on first use; a fresh one (0 points) when there is none.
	 * Callers change its fields and then call saveLocalScore.
	 */
	public static synchronized SWLocalBean getLocalScore() {
		if (sLocalBean == null) {
			Object saved = FileUtil.unSerializableFromFile(getContext(), LOCAL_SCORE_FILE);
			sLocalBean = saved instanceof SWLocalBean ? (SWLocalBean) saved : new SWLocalBean();
		}
		return sLocalBean;
	}

	public static synchronized void saveLocalScore() {
		FileUtil.serializableToFile(getContext(), LOCAL_SCORE_FILE, getLocalScore());
		LogUtil.i(tag, "saveLocalScore totalScore = " + getLocalScore().totalScore);
	}

	/** Score apps whose download started, keyed by package name. */
	public static HashMap<String, SWBean> getInstallingScoreApp() {
		return sInstallingApps;
	}

	/** Score apps installed while the app ran, keyed by package name. */
	public static HashMap<String, SWBean> getInstalledScoreApp() {
		return sInstalledApps;
	}

	/**
	 * Adds the score of every installed score app that has not earned yet, and saves the total.
	 */
	public static synchronized void calculateScore() {
		SWLocalBean localBean = getLocalScore();
		boolean changed = false;
		for (SWBean bean : sInstalledApps.values()) {
			if (bean.packageName != null && localBean.scoredPackages.add(bean.packageName)) {
				localBean.totalScore += bean.score;
				changed = true;
				LogUtil.i(tag, "calculateScore " + bean.packageName + " +" + bean.score);
			}
		}
		if (changed) {
			saveLocalScore();
		}
	}

	/**
	 * Downloads a score app with a progress notification and remembers it as installing, so that
	 * its install is credited.
	 */
	public static void downloadScoreApp(final Context context, final SWBean item) {
		if (item.packageName != null) {
			sInstallingApps.put(item.packageName, item);
		}
		item.installType = "score_wall_installed";
		ApkDownUtil.downloadScoreApkWithNotification(context, item, true, false,
				new ApkDownUtil.DownloadApkListener() {
					@Override
					public void onStartDownload() {
						AnalysisUtil.eventHasEventURL("score_wall_start_download", item.apkURL);
					}

					@Override
					public void onDownloadError() {
					}

					@Override
					public void onDownloadSuccess() {
						AnalysisUtil.eventHasEventURL("score_wall_finish_download", item.apkURL);
					}

					@Override
					public void onLocalExistInstall() {
					}

					@Override
					public void onDownloadStop() {
					}
				});
	}

	/**
	 * Fills a score wall view (R.layout.sw_score_layout): the score line and the list of score
	 * apps from the server, without those already installed.
	 */
	public static void bindScoreWall(final Context context, final View root, final CharSequence scoreText) {
		((TextView) root.findViewById(R.id.sw_score_text)).setText(scoreText);
		final ListView listView = (ListView) root.findViewById(R.id.sw_list);
		final View emptyView = root.findViewById(R.id.sw_empty);
		String url = UrlUtil.getScoreWallUrl(com.ixdetro.analysis.AnalysisUtil.getChannel(context), CtxUtil.getVersionCode(context));
		HttpClientSingleton.getInstance().get(context, url, new JsonHttpResponseHandler<List<SWBean>>() {
			@Override
			protected List<SWBean> parseResponse(String responseBody) throws Throwable {
				List<SWBean> apps = SWBean.getMetaInfo().getItemListFromJson(responseBody);
				String installed = CtxUtil.getCurrentAppPackage(context);
				for (Iterator<SWBean> it = apps.iterator(); it.hasNext();) {
					SWBean bean = it.next();
					if (TextUtils.isEmpty(bean.packageName)
							|| ("," + installed + ",").contains("," + bean.packageName + ",")) {
						it.remove();
					}
				}
				return apps;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonData, List<SWBean> response) {
				List<SWBean> apps = response == null ? new ArrayList<SWBean>() : response;
				listView.setAdapter(new AppAdapter(context, apps));
				emptyView.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					List<SWBean> response) {
				LogUtil.e(tag, "bindScoreWall", String.valueOf(throwable));
				emptyView.setVisibility(View.VISIBLE);
			}
		});
	}

	/** The score apps, drawn by SWBean's meta info. */
	private static class AppAdapter extends BaseAdapter {
		private final Context mContext;
		private final List<SWBean> mApps;

		AppAdapter(Context context, List<SWBean> apps) {
			mContext = context;
			mApps = apps;
		}

		@Override
		public int getCount() {
			return mApps.size();
		}

		@Override
		public SWBean getItem(int position) {
			return mApps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SWBean item = getItem(position);
			ItemMetaInfo<SWBean> metaInfo = SWBean.getMetaInfo();
			if (convertView == null) {
				convertView = metaInfo.createItemView(LayoutInflater.from(mContext), position, item);
				convertView.setTag(metaInfo.createItemViewHolder(convertView, position, item));
			}
			((ItemViewHolder<SWBean>) convertView.getTag()).updateView(mContext, position, item);
			return convertView;
		}
	}
}
