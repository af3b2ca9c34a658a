/*
 * Holds one local image folder (name, path, first image, count, selection flag) and supplies the
 * shared list-row metadata that binds it to a row layout. getMetaInfo builds that metadata once
 * and keeps it in a static field. Its view-holder factory looks up the row's four child views a
 * single time, and the returned holder reuses them on each updateView call, loading the first
 * image as a thumbnail and showing the marker only for a selected folder.
 */
package com.ixdetro.picasso.model.bean.wallpaper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.util.GlideUtil;
import com.lovebizhi.wallpaper.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageDirBean extends EntityItemBean {

	private static final long serialVersionUID = -6412586477529878810L;

	public String name;
	public String dirPath;
	public String firstImagePath;
	public int imageCount;
	public boolean isSelected;
	
	private static ItemMetaInfo<ImageDirBean> sMetaInfo = null;

	@Override
	public void readJson(JSONObject jo) throws JSONException {
	}
	
	public static ItemMetaInfo<ImageDirBean> getMetaInfo() {
		// Created on the first call and then shared by every caller.
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<ImageDirBean>(ImageDirBean.class,
					0, "localImage", "localImage", 0, R.layout.image_dir_list_item, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0) {
				@Override
				public ItemViewHolder<ImageDirBean> createItemViewHolder(
						final View item, int position, final ImageDirBean bean) {
					// Views are found once per row view; the holder closes over them so updateView
					// does no repeated lookups.
					final ImageView imageView = (ImageView) item.findViewById(R.id.dir_image_iv);
					final TextView name = (TextView) item.findViewById(R.id.dir_name_tv);
					final TextView count = (TextView) item.findViewById(R.id.dir_count_tv);
					final ImageView selected = (ImageView) item.findViewById(R.id.dir_selected_iv);
					
					return new ItemViewHolder<ImageDirBean>() {
						@Override
						public void updateView(Context context, int position,
								ImageDirBean bean) {
							GlideUtil.loadImage(item.getContext(),
										bean.firstImagePath, imageView);
							name.setText(bean.name);
							// The count text is the number followed directly by a localized suffix
							// string, with no separator added between them.
							count.setText(bean.imageCount + item.getContext().getResources().getString(R.string.count_dir_image));
							// GONE rather than INVISIBLE, so an unselected row reserves no space
							// for the marker.
							selected.setVisibility(bean.isSelected ? View.VISIBLE : View.GONE);
						}
					};
				}
			};
		}
		return sMetaInfo;
	}
}
