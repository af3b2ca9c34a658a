package com.ixdetro.picasso.model.bean.scorewall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.DownloadApkBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.view.scroewall.SWScoreManager;
import com.ixdetro.util.GlideUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app of the score wall (/business/applist): installing it earns its score, which the local
 * score keeps (SWScoreManager). Downloads of type 26 go to Const.Dir.SCORE_APK_PATH.
 */
public class SWBean extends DownloadApkBean {
	private static final long serialVersionUID = -3197164426028536145L;

	public String packageName;
	public String iconURL;
	public String desc;
	public int size;
	/** 安装后获得的积分 */
	public int score;

	@Override
	public void readJson(JSONObject json) throws JSONException {
		id = json.optString("id");
		name = json.optString("name");
		iconURL = json.optString("icon");
		apkURL = json.optString("apk");
		packageName = json.optString("package");
		desc = json.optString("desc");
		size = json.optInt("size");
		score = json.optInt("score");
	}

	@Override
	public File getApkFile() {
		return new File(String.format(Const.Dir.SCORE_APK_PATH, id));
	}

	@Override
	public ItemMetaInfo<SWBean> metaInfo() {
		return getMetaInfo();
	}

	private static ItemMetaInfo<SWBean> sMetaInfo = null;

	public static ItemMetaInfo<SWBean> getMetaInfo() {
		if (sMetaInfo == null) {
			// The list comes as res.applist; 26 is the download type the download layer uses.
			sMetaInfo = new ItemMetaInfo<SWBean>(SWBean.class,
					26, "scorewall", "applist",
					R.string.application, R.layout.app_item_1,
					0, R.color.main_application,
					0, 0, 0, 0, 0, -1,
					0, 0, 1, 0.0F, 0) {
				private static final long serialVersionUID = 8813427310154958627L;

				@Override
				public View createItemView(LayoutInflater inflater, int position, SWBean item) {
					return inflater.inflate(R.layout.app_item_1, null);
				}

				@Override
				public ItemViewHolder<SWBean> createItemViewHolder(final View itemView, int position,
						SWBean item) {
					final ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
					final TextView name = (TextView) itemView.findViewById(R.id.name);
					final TextView size = (TextView) itemView.findViewById(R.id.size);
					final TextView desc = (TextView) itemView.findViewById(R.id.desc);
					final TextView download = (TextView) itemView.findViewById(R.id.download);
					return new ItemViewHolder<SWBean>() {
						@Override
						public void updateView(final Context context, int position, final SWBean item) {
							GlideUtil.loadImage(context, item.iconURL, icon, R.drawable.transparent_bg);
							name.setText(item.name);
							size.setText(context.getString(R.string.sw_item_score, item.score));
							desc.setText(item.desc);
							download.setText(R.string.sw_install_get_score);
							View.OnClickListener listener = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									SWScoreManager.downloadScoreApp(v.getContext(), item);
								}
							};
							download.setOnClickListener(listener);
							itemView.setOnClickListener(listener);
						}
					};
				}
			};
		}
		return sMetaInfo;
	}
}
