package com.ixdetro.picasso.view.wallpaper.portrait;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.view.common.DetailHeaderView;
import com.lovebizhi.wallpaper.R;

/**
 * Header of a portrait wallpaper detail page: the picture (a tap previews it), the description
 * and tags, and the menu with favourite, comment and download.
 */
public class PortraitWpDetailHeader extends DetailHeaderView {

	/** The picture was tapped, or the download button. */
	public interface OnClickImageListener {
		void onClick(View v);

		void onDownload();
	}

	private PortraitWpBean mWpBean;
	private OnClickImageListener mImageListener;

	public PortraitWpDetailHeader(Context context) {
		super(context);
		addDownloadButton();
	}

	public PortraitWpDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		addDownloadButton();
	}

	private void addDownloadButton() {
		addMenuButton(R.string.download, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mImageListener != null) {
					mImageListener.onDownload();
				}
			}
		});
	}

	public void setItem(PortraitWpBean item) {
		mWpBean = item;
		String image = item.thumbURL != null ? item.thumbURL : item.imageURL;
		bind(item, image, null, item.desc, item.tags, item.isFav, item.adBean);
	}

	public void setOnClickImageListener(OnClickImageListener listener) {
		mImageListener = listener;
	}

	@Override
	protected void onImageClick(View v) {
		if (mImageListener != null) {
			mImageListener.onClick(v);
		}
	}

	@Override
	public void updateFav(boolean isFav) {
		super.updateFav(isFav);
		if (mWpBean != null) {
			mWpBean.isFav = isFav;
		}
	}
}
