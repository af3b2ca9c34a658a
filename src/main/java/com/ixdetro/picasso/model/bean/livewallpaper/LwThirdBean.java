/*
 * Represents an online live wallpaper entry whose id, name, thumbnail and zip addresses, size,
 * rank, description, tags and links are filled by readJson from a JSON object. metaInfo returns
 * one lazily built, shared ItemMetaInfo. Its view holder shows the name and loads the thumbnail
 * through GlideUtil. The same meta info also inflates the detail page's bottom bar, which is
 * handed the bean and a download finish listener, and its header.
 */
package com.ixdetro.picasso.model.bean.livewallpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.CommentBean;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.LinkBean;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.livewallpaper.LwThridDetailBottomBar;
import com.ixdetro.picasso.view.livewallpaper.LwThridDetailHeader;
import com.ixdetro.util.GlideUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LwThirdBean extends EntityItemBean {
	private static final long serialVersionUID = -2232089418962791001L;

	/**
	 * Lists start empty, so readJson can append and callers can iterate without null checks;
	 * readJson never fills comments, relativeAlbums or relativeSubjects.
	 */
	public LwThirdBean() {
		tags = new ArrayList<String>();
		comments = new ArrayList<CommentBean>();
		links = new ArrayList<LinkBean>();
		relativeAlbums = new ArrayList<AlbumBean>();
		relativeSubjects = new ArrayList<SubjectBean>();
	}

	public String desc;
	public ArrayList<String> tags;
	public ArrayList<CommentBean> comments;
	public ArrayList<LinkBean> links;
	public ArrayList<AlbumBean> relativeAlbums;
	public ArrayList<SubjectBean> relativeSubjects;
	public String name;
	public int size;
	public int rank;
	public String thumbURL;
	public String zipURL;
	public int state;
	/**
	 * Values for state. readJson never sets state, so a freshly parsed bean stays at 0,
	 * DOWNLOAD_STATE_NORMAL.
	 */
	public static final int DOWNLOAD_STATE_NORMAL = 0, DOWNLOAD_STATE_DOWNLOADING = 1, DOWNLOAD_STATE_DOWNLOADED = 2, DOWNLOAD_STATE_PAUSE = 3,
			DOWNLOAD_STATE_ERROR = 4,DOWNLOAD_STATE_DOWNLOADED_UNSAVE = 5;
	public boolean isFav;
	public String packageName;
	private static ItemMetaInfo<LwThirdBean> sMetaInfo = null;

	/**
	 * Returns the static meta info, so every instance shares one ItemMetaInfo.
	 */
	@Override
	public ItemMetaInfo<LwThirdBean> metaInfo() {
		return getMetaInfo();
	}

	/**
	 * opt* turns missing string keys into empty strings and missing ints into 0, and the thumbnail
	 * address is read from key imgid. Tags and links are appended, not replaced, so parsing into
	 * the same bean twice repeats them.
	 */
	@Override
	public void readJson(JSONObject jsonObject) throws JSONException {
		id = jsonObject.optString("id");
		name = jsonObject.optString("name");
		thumbURL = jsonObject.optString("imgid");
		zipURL = jsonObject.optString("zip");
		size = jsonObject.optInt("size");
		rank = jsonObject.optInt("rank");
		desc = jsonObject.optString("desc");
		JSONArray tagJSONArr = jsonObject.optJSONArray("tag");
		if (tagJSONArr != null) {
			for (int i = 0; i < tagJSONArr.length(); i++) {
				tags.add(tagJSONArr.getString(i));
			}
		}
		// Each url element must be a JSON object. Otherwise getJSONObject throws JSONException,
		// which escapes readJson and leaves any earlier links already added.
		JSONArray linkJSONArr = jsonObject.optJSONArray("url");
		if (linkJSONArr != null) {
			for (int i = 0; i < linkJSONArr.length(); i++) {
				links.add(ItemBean.fromJson(LinkBean.class, linkJSONArr.getJSONObject(i)));
			}
		}
	}

	/**
	 * Created on the first call and reused afterwards; the argument list closely matches
	 * LwLocalThirdBean's.
	 */
	public static ItemMetaInfo<LwThirdBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<LwThirdBean>(LwThirdBean.class, 21,
					"livewallpaper", "live", R.string.livewallpaper,
					R.layout.lw_item, R.layout.lw_local_item,
					R.color.main_livewallpaper,
					R.drawable.selector_tab_lw, R.drawable.lw_album, R.drawable.selector_nav_lw, R.color.selector_lw_tab_text, R.drawable.selector_btn_bg_lwthird,
					2,
					1,
					-1, 3,
					0.0F, 2) {

				private static final long serialVersionUID = 8048730270778846139L;

				// Finds the thumbnail and title views once, so updateView only rebinds the text
				// and image, with loading_lw as the placeholder.
				@Override
				public ItemViewHolder<LwThirdBean> createItemViewHolder(View view, int position, LwThirdBean item) {
					final ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
					final TextView title = (TextView) view.findViewById(co.bxvip.sdk.R.id.title);
					return new ItemViewHolder<LwThirdBean>() {

						@Override
						public void updateView(Context context, int position, LwThirdBean item) {
							title.setText(item.name);
							GlideUtil.loadImage(context, item.thumbURL, thumb, R.drawable.loading_lw);
						}
					};
				}

				// Inflated with a null root, so the layout's root must be an
				// LwThridDetailBottomBar or the cast throws ClassCastException. It gets the item
				// and finish listener before it is returned.
				@Override
				public View createDetailBottomBar(Context context, LwThirdBean item, DownLoadFinishListener finishListener,
						DetailPage<LwThirdBean> detailPage) {
					LwThridDetailBottomBar bottomBar = (LwThridDetailBottomBar) LayoutInflater.from(context).inflate(
							R.layout.lw_thrid_detail_bottom_bar, null);
					bottomBar.setItem(item);
					bottomBar.setFinishListener(finishListener);
					return bottomBar;
				}

				// Uses the same inflate-and-cast pattern as the bottom bar, so
				// lw_third_detail_header's root must be an LwThridDetailHeader.
				@Override
				public View createDetailHeader(Context context, LwThirdBean item, DetailPage<LwThirdBean> detailPage) {
					LwThridDetailHeader header = (LwThridDetailHeader) LayoutInflater.from(context).inflate(
							R.layout.lw_third_detail_header, null);
					return header;
				}

			};
		}

		return sMetaInfo;
	}

}
