package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.OnlineTaobaoAdBean;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;

/**
 * Base of the item headers of the detail pages: the item's picture, name, description and tags,
 * the menu with the favourite and comment buttons, and the shop link of the page when it has one.
 * A subclass binds its item with bind and may add buttons to the menu.
 */
public class DetailHeaderView extends LinearLayout implements FavUpdateListener {

	/** Told when the comment button of the menu is tapped. */
	public interface OnClickMenuListener {
		void onCommentClick(View v);
	}

	/**
	 * The menu row under the picture. Its listener is the header's, so others can act as if its
	 * comment button were tapped.
	 */
	public static class DetailHeaderOpView extends LinearLayout {
		private OnClickMenuListener mListener;

		public DetailHeaderOpView(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER_VERTICAL);
		}

		public OnClickMenuListener getOnItemClickListener() {
			return mListener;
		}

		void setOnItemClickListener(OnClickMenuListener listener) {
			mListener = listener;
		}
	}

	protected ItemBean mItem;
	protected ItemMetaInfo mMetaInfo;
	protected boolean mIsFav;

	protected ImageView mImageView;
	protected TextView mNameView;
	protected TextView mDescView;
	protected LinearLayout mTagsLayout;
	protected DetailHeaderOpView mOpView;
	protected FavImageButton mFavBtn;
	protected TextView mCommentBtn;
	protected TextView mShopView;

	public DetailHeaderView(Context context) {
		super(context);
		initViews();
	}

	public DetailHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		setOrientation(VERTICAL);
		int padding = DeviceUtil.dip2px(getContext(), 10);

		mImageView = new ImageView(getContext());
		mImageView.setAdjustViewBounds(true);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onImageClick(v);
			}
		});
		addView(mImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mOpView = new DetailHeaderOpView(getContext());
		mOpView.setPadding(padding, padding / 2, padding, padding / 2);
		mFavBtn = new FavImageButton(getContext());
		mFavBtn.setBackgroundColor(0);
		mFavBtn.updateFavUI(false);
		mFavBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				favContent(mIsFav);
			}
		});
		mOpView.addView(mFavBtn, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mCommentBtn = new TextView(getContext());
		mCommentBtn.setText(R.string.comment);
		mCommentBtn.setPadding(padding, 0, padding, 0);
		mCommentBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOpView.getOnItemClickListener() != null) {
					mOpView.getOnItemClickListener().onCommentClick(v);
				}
			}
		});
		mOpView.addView(mCommentBtn, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(mOpView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mNameView = new TextView(getContext());
		mNameView.setTextSize(16);
		mNameView.setPadding(padding, 0, padding, 0);
		addView(mNameView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mDescView = new TextView(getContext());
		mDescView.setPadding(padding, 0, padding, 0);
		addView(mDescView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mTagsLayout = new LinearLayout(getContext());
		mTagsLayout.setOrientation(VERTICAL);
		addView(mTagsLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mShopView = new TextView(getContext());
		mShopView.setPadding(padding, padding / 2, padding, padding / 2);
		mShopView.setVisibility(View.GONE);
		addView(mShopView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Shows an item. imageURL, name, desc and tags may be null or empty, and are then left out;
	 * adBean is the page's shop link, shown when it has one.
	 */
	protected void bind(ItemBean item, String imageURL, String name, String desc,
			ArrayList<String> tags, boolean isFav, final OnlineTaobaoAdBean adBean) {
		mItem = item;
		mMetaInfo = item.metaInfo();
		if (TextUtils.isEmpty(imageURL)) {
			mImageView.setVisibility(View.GONE);
		} else {
			mImageView.setVisibility(View.VISIBLE);
			GlideUtil.loadImage(getContext(), imageURL, mImageView);
		}
		mNameView.setText(name == null ? "" : name);
		mNameView.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
		mDescView.setText(desc == null ? "" : desc);
		mDescView.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
		mTagsLayout.removeAllViews();
		if (tags != null && !tags.isEmpty()) {
			mTagsLayout.addView(new TagsFlowLayout(getContext(), mMetaInfo, tags));
		}
		updateFav(isFav);
		if (adBean != null && adBean.hasAd && !TextUtils.isEmpty(adBean.adURL)) {
			mShopView.setText(TextUtils.isEmpty(adBean.adName) ? adBean.adURL : adBean.adName);
			mShopView.setVisibility(View.VISIBLE);
			mShopView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					WebActivity.launch(v.getContext(), adBean.adURL);
				}
			});
		} else {
			mShopView.setVisibility(View.GONE);
		}
	}

	/** A tap on the picture; nothing by default. */
	protected void onImageClick(View v) {
	}

	public void setOnClickMenuListener(OnClickMenuListener listener) {
		mOpView.setOnItemClickListener(listener);
	}

	public DetailHeaderOpView getDetailHeaderOpView() {
		return mOpView;
	}

	/**
	 * Sends the favourite toggle of the item; isFav is its state before. Needs a logged-in user.
	 */
	public void favContent(boolean isFav) {
		if (mItem == null || mMetaInfo == null) {
			return;
		}
		mFavBtn.updateData(isFav, mItem.id, mMetaInfo.module, mMetaInfo.module, this);
	}

	@Override
	public void updateFav(boolean isFav) {
		mIsFav = isFav;
		mFavBtn.updateFavUI(isFav);
	}

	public boolean isFav() {
		return mIsFav;
	}

	/** Hides the shop link, for when ads are off. */
	public void hintMoreAd() {
		mShopView.setVisibility(View.GONE);
	}

	/** Adds a button to the menu row. */
	protected TextView addMenuButton(int textResId, OnClickListener listener) {
		TextView button = new TextView(getContext());
		int padding = DeviceUtil.dip2px(getContext(), 10);
		button.setPadding(padding, 0, padding, 0);
		button.setText(textResId);
		button.setOnClickListener(listener);
		mOpView.addView(button, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return button;
	}
}
