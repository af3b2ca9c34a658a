package com.ixdetro.picasso.view.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.DetailAdBean;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.GlideUtil;

/**
 * Header of an ad page among the detail pages: the ad's image and text; a tap runs the ad's action
 * (download the app or open the page). The shop link of the page, when on, is shown below.
 */
public class DetailAdHeader extends LinearLayout {

	public DetailAdHeader(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public DetailAdHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setItem(final DetailAdBean item) {
		removeAllViews();
		ImageView image = new ImageView(getContext());
		image.setAdjustViewBounds(true);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		GlideUtil.loadImage(getContext(), item.imageURL, image);

		TextView desc = new TextView(getContext());
		desc.setText(TextUtils.isEmpty(item.desc) && item.adItem != null ? item.adItem.getTitle() : item.desc);
		addView(desc, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		if (item.adItem != null) {
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AdUtil.adClickAction(v.getContext(), item.adItem, item.position, null);
				}
			};
			image.setOnClickListener(listener);
			desc.setOnClickListener(listener);
		}

		if (item.adBean != null && item.adBean.hasAd && !TextUtils.isEmpty(item.adBean.adURL)) {
			TextView shop = new TextView(getContext());
			shop.setText(item.adBean.adName);
			shop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebActivity.launch(v.getContext(), item.adBean.adURL);
				}
			});
			addView(shop, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
}
