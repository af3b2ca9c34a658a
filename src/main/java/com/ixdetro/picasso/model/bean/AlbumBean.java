package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.view.common.AlbumDetailActivity;
import com.ixdetro.util.GlideUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An album: a titled collection of items of one type (type, read by contentMetaInfo), made by a
 * user. Album lists come from res.album.
 */
public class AlbumBean extends ItemBean {
	private static final long serialVersionUID = -7950283457723208447L;

	/** 专辑内容的资源类型 */
	public int type;
	public String title;
	public String desc;
	/** 列表中的封面 */
	public String thumbURL;
	/** 详情页的大封面 */
	public String largerThumbURL;
	/** 专辑中的条目数 */
	public int count;
	public boolean isFav;
	/** 是否信息流专辑 */
	public boolean isfeed;
	public UserBean userBean;
	public ArrayList<LinkBean> links = new ArrayList<LinkBean>();
	public ItemMetaInfo<? extends ItemBean> contentMetaInfo;

	@Override
	public void readJson(JSONObject json) throws JSONException {
		id = json.optString("id");
		type = json.optInt("type");
		title = json.optString("title");
		desc = json.optString("desc");
		thumbURL = json.optString("thumb");
		largerThumbURL = json.optString("cover");
		if (TextUtils.isEmpty(largerThumbURL)) {
			largerThumbURL = thumbURL;
		}
		count = json.optInt("count");
		isFav = json.optBoolean("isfavor");
		isfeed = json.optBoolean("isfeed");
		JSONObject user = json.optJSONObject("user");
		if (user != null) {
			userBean = new UserBean();
			userBean.readJson(user);
		}
		links.clear();
		JSONArray urls = json.optJSONArray("url");
		if (urls != null) {
			for (int i = 0; i < urls.length(); i++) {
				LinkBean link = ItemBean.fromJson(LinkBean.class, urls.optJSONObject(i));
				if (link != null) {
					links.add(link);
				}
			}
		}
		contentMetaInfo = ItemMetaInfo.from(type);
	}

	@Override
	public ItemMetaInfo<AlbumBean> metaInfo() {
		return getMetaInfo();
	}

	private static ItemMetaInfo<AlbumBean> sMetaInfo = null;

	/**
	 * One album per row, its cover twice as wide as high, opening the album's page on a tap.
	 */
	public static ItemMetaInfo<AlbumBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<AlbumBean>(AlbumBean.class, 7, "album", "album",
					R.string.album, R.layout.album_item, 0, R.color.main_wallpaper,
					R.drawable.selector_tab_home, 0, 0, R.color.selector_tab_name_text,
					0, 0, 0, 0, 1, 2.0f, 5) {
				private static final long serialVersionUID = -1893734390566440871L;

				@Override
				public ItemViewHolder<AlbumBean> createItemViewHolder(View view, int position, AlbumBean item) {
					final ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
					final TextView title = (TextView) view.findViewById(R.id.album_item_title);
					final TextView count = (TextView) view.findViewById(R.id.album_item_count);
					return new ItemViewHolder<AlbumBean>() {
						@Override
						public void updateView(Context context, int position, AlbumBean bean) {
							GlideUtil.loadImage(context, bean.thumbURL, thumb);
							title.setText(bean.title);
							count.setText(bean.count > 0 ? String.valueOf(bean.count) : "");
						}
					};
				}

				@Override
				public View.OnClickListener createItemClickListener(final ArrayList<AlbumBean> items) {
					return new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int index = v.getTag() instanceof Integer ? (Integer) v.getTag() : 0;
							if (index >= 0 && index < items.size()) {
								AlbumBean album = items.get(index);
								AlbumDetailActivity.launch(v.getContext(), album, album.contentMetaInfo);
							}
						}
					};
				}
			};
		}
		return sMetaInfo;
	}
}
