package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.ad.AdParseBean;
import com.ixdetro.util.GlideUtil;
import com.qq.e.ads.banner.BannerView;

/**
 * The native ad above the comments of a detail page: either a banner view of the SDK, or an ad
 * of AdParseBean (the SDK's own view, or its image and title). onExposured reports the show once
 * until setShow(false).
 */
public class DetailAdView extends LinearLayout {

	private AdParseBean mAdParseBean;
	private boolean mIsShow = false;

	public DetailAdView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public DetailAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setBannerView(BannerView bannerView) {
		mAdParseBean = null;
		removeAdViews();
		addView(bannerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setAdParseBean(final AdParseBean adParseBean) {
		mAdParseBean = adParseBean;
		removeAdViews();
		if (adParseBean.mGdtAd != null) {
			addView(adParseBean.mGdtAd, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return;
		}
		ImageView image = new ImageView(getContext());
		image.setAdjustViewBounds(true);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		String imageUrl = TextUtils.isEmpty(adParseBean.getContentImgURL()) ? adParseBean.getLogoImgURL()
				: adParseBean.getContentImgURL();
		GlideUtil.loadImage(getContext(), imageUrl, image);
		TextView title = new TextView(getContext());
		title.setText(adParseBean.getTitle());
		addView(title, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adParseBean.onClicked(v);
			}
		});
	}

	public boolean isShow() {
		return mIsShow;
	}

	public void setShow(boolean isShow) {
		mIsShow = isShow;
	}

	/**
	 * Called when the view scrolled into sight.
	 */
	public void onExposured() {
		if (mIsShow) {
			return;
		}
		mIsShow = true;
		if (mAdParseBean != null) {
			mAdParseBean.onExposured(this);
		}
	}

	/**
	 * Removes the views of an earlier ad, keeping the layout's own children (ad_root_view).
	 */
	private void removeAdViews() {
		setOnClickListener(null);
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child.getId() == View.NO_ID) {
				removeViewAt(i);
			}
		}
	}
}
