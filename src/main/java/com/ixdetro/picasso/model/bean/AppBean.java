/*
 * AppBean holds one advertised app read from JSON. Its shared ItemMetaInfo chooses a row layout
 * from the bean's type and fills in the icon, name, size and description. It also wires two
 * clicks: the row opens the item's target in WebActivity, and the download button starts an APK
 * download with a notification through ApkDownUtil. The start and finish of that download are
 * reported to MobclickAgent and AnalysisUtil. getApkFile builds the local APK path from
 * Const.Dir.AD_APK_PATH and the id.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AppBean extends DownloadApkBean {

	private static final long serialVersionUID = -1507095521344214410L;
	/**
	 * Indexed by type minus one, so the valid types are 1 to 5, and type 5 reuses the same layout
	 * as type 1.
	 */
	private static final int[] ITEM_RES_IDS = new int[] { R.layout.app_item_1,
			R.layout.app_item_2, R.layout.app_item_3, R.layout.app_item_4,
			R.layout.app_item_1 };

	public String desc;
	public String iconURL;
	public String target;
	public int size;
	public int type;

	@Override
	public void readJson(JSONObject json) throws JSONException {
		id = json.optString("id");
		name = json.optString("name");
		iconURL = json.optString("icon");
		target = json.optString("target");
		apkURL = json.optString("apk");
		desc = json.optString("desc");
		size = json.optInt("size");
	}

	@Override
	public ItemMetaInfo<AppBean> metaInfo() {
		return getMetaInfo();
	}

	/**
	 * One instance is shared by every AppBean and is built on the first getMetaInfo call.
	 */
	private static ItemMetaInfo<AppBean> sMetaInfo = null;

	public static ItemMetaInfo<AppBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<AppBean>(AppBean.class,
					17, "adapp", "adapp",
					R.string.application, 0,
					0,
					R.color.main_application,

					R.drawable.selector_tab_app,
					0,
					R.drawable.selector_nav_app,
					R.color.selector_aw_tab_text,
					R.drawable.selector_btn_bg_app,
					5,

					-1,
					0,
					0,
					0.0F,
					0) {
				private static final long serialVersionUID = 5031494794276432677L;

				@Override
				public View createItemView(LayoutInflater inflater,
						int position, final AppBean item) {
					// Example: type 3 gives index 2 and inflates app_item_3. Type 0 or 6 logs an
					// error and returns null, so the caller gets no view.
					int typeI = item.type - 1;
					if (typeI < 0 || typeI >= ITEM_RES_IDS.length) {
						LogUtil.e(this, "createItemView",
								"Unexpected type of ad block: type=" + item.type);
						return null;
					}
					return inflater.inflate(ITEM_RES_IDS[typeI], null);
				}

				@Override
				public ItemViewHolder<AppBean> createItemViewHolder(
						final View itemView, int position, final AppBean item) {
					// A lookup returns null when the chosen layout lacks that id. name, size, desc
					// and download are null-checked in updateView, but icon goes to GlideUtil
					// unchecked.
					final ImageView icon = (ImageView) itemView
							.findViewById(R.id.icon);
					final TextView name = (TextView) itemView
							.findViewById(R.id.name);
					final TextView size = (TextView) itemView
							.findViewById(R.id.size);
					final TextView desc = (TextView) itemView
							.findViewById(R.id.desc);
					final TextView download = (TextView) itemView
							.findViewById(R.id.download);

					return new ItemViewHolder<AppBean>() {
						@Override
						public void updateView(final Context context,
								final int position, final AppBean item) {
							// The listeners are set again on every updateView, so a reused view
							// always acts on the item it currently shows.
							itemView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									WebActivity.launch(v.getContext(),
											item.target);
								}
							});

							GlideUtil.loadImage(context, item.iconURL, icon,
									R.drawable.transparent_bg);

							if(name != null){
								name.setText(item.name);
							}
							if(size != null){
								// Example: size 2048 shows as the localized size label, then ":
								// 2048", with no unit conversion.
								size.setText(context.getResources().getText(R.string.size)+": " + item.size);
							}
							if(desc != null){
								desc.setText(item.desc);
							}

							if(download != null) {
								download.setClickable(true);
								download.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// This is set before the download starts, so ApkDownUtil
										// receives the item with this install tag already on it.
										item.installType = "app_block_installed";
										ApkDownUtil
												.downApkWithNotification(
														v.getContext(),
														item,
														true,
														true,
														new ApkDownUtil.DownloadApkListener() {
															// Only start and success report events. The
															// local-exist, stop and error callbacks do nothing.
															@Override
															public void onStartDownload() {
																//友盟
																MobclickAgent.onEvent(v.getContext(), "app_block_start_download");
																AnalysisUtil.eventHasEventURL("app_block_start_download", item.apkURL);
															}

															@Override
															public void onLocalExistInstall() {

															}

															@Override
															public void onDownloadSuccess() {
																MobclickAgent.onEvent(v.getContext(), "app_block_finish_download");
																AnalysisUtil.eventHasEventURL("app_block_finish_download", item.apkURL);
															}

															@Override
															public void onDownloadStop() {

															}

															@Override
															public void onDownloadError() {

															}
														});
									}
								});
							}
						}
					};
				}
			};
		}
		return sMetaInfo;
	}

	@Override
	public File getApkFile() {
		// AD_APK_PATH is used as a format string, with the id as its only argument.
		return new File(String.format(Const.Dir.AD_APK_PATH, id));
	}
}
