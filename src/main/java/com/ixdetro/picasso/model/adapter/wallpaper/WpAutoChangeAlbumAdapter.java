package com.ixdetro.picasso.model.adapter.wallpaper;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.model.adapter.common.BaseGridListViewAdapter;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpLocalAlbumBean;
import com.ixdetro.util.GlideUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's picture albums as a grid: each cell shows the album's newest picture, its name and
 * how many pictures it holds.
 */
public class WpAutoChangeAlbumAdapter extends BaseGridListViewAdapter {

	private List<WpLocalAlbumBean> mAlbums;

	public WpAutoChangeAlbumAdapter(Context context, ArrayList<WpLocalAlbumBean> albums) {
		super(context);
		mAlbums = albums == null ? new ArrayList<WpLocalAlbumBean>() : albums;
	}

	/** Columns and cell aspect ratio (width over height), with no margin or padding. */
	public void setParams(int numColumns, float aspectRatio) {
		setParams(numColumns, aspectRatio, 0, 0);
	}

	public void setLocalWallpapers(List<WpLocalAlbumBean> albums) {
		mAlbums = albums == null ? new ArrayList<WpLocalAlbumBean>() : albums;
	}

	@Override
	public int getItemCount() {
		return mAlbums.size();
	}

	@Override
	public Object getItem(int position) {
		return mAlbums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.wp_auto_change_album_item, parent, false);
		}
		WpLocalAlbumBean album = mAlbums.get(position);
		ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
		TextView name = (TextView) view.findViewById(R.id.album_name);
		TextView count = (TextView) view.findViewById(R.id.album_count);
		name.setText(album.getCover());
		count.setText(String.valueOf(album.getDbCount()));
		WpBean cover = album.getWpLocalBean();
		if (cover != null && !TextUtils.isEmpty(cover.filePath)) {
			GlideUtil.loadImage(mContext, cover.filePath, thumb);
		} else {
			thumb.setImageDrawable(null);
		}
		return view;
	}
}
