package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.task.wallpaper.UserFavWpDownloadTask;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.common.DetailHeaderView;
import com.ixdetro.picasso.view.common.FavUpdateListener;
import com.ixdetro.util.PrefUtil;
import com.lovebizhi.wallpaper.R;

/**
 * Header of a wallpaper detail page: the wallpaper's picture (a tap previews it), its description
 * and tags, and the menu with favourite, comment and download.
 */
public class WpDetailHeader extends DetailHeaderView {

	/** The picture was tapped, or the download button. */
	public interface OnClickImageListener {
		void onClick(View v);

		void onDownload();
	}

	private WpBean mWpBean;
	private OnClickImageListener mImageListener;

	public WpDetailHeader(Context context) {
		super(context);
		addDownloadButton();
	}

	public WpDetailHeader(Context context, AttributeSet attrs) {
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

	public void setItem(WpBean item) {
		mWpBean = item;
		String image = item.thumbURL != null ? item.thumbURL : item.imageURL;
		bind(item, image, null, item.desc, item.tags, item.isFav, item.adBean);
	}

	public WpBean getItem() {
		return mWpBean;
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

	/** As the base, and a wallpaper just favourited is queued for download when the setting asks for it. */
	@Override
	public void favContent(final boolean isFav) {
		if (mWpBean == null) {
			return;
		}
		mFavBtn.updateData(isFav, mItem.id, mMetaInfo.module, mMetaInfo.module, new FavUpdateListener() {
			@Override
			public void updateFav(boolean fav) {
				WpDetailHeader.this.updateFav(fav);
				if (fav && !isFav && PrefUtil.getBoolean(getContext(), "FAVOUR_DOWNLOAD", false)) {
					UserFavWpDownloadTask task = UserFavWpDownloadTask.getUserFavWpDownloadTask(getContext(),
							UrlUtil.getFavBeanUrl(WpBean.getMetaInfo().module, UserUtil.getInstance().getUid()), 30, "new");
					if (task != null) {
						task.execute();
					}
					UserFavWpDownloadTask.addWpBeanToQueue(getContext(), mWpBean);
				}
			}
		});
	}

	@Override
	public void updateFav(boolean isFav) {
		super.updateFav(isFav);
		if (mWpBean != null) {
			mWpBean.isFav = isFav;
		}
	}
}
