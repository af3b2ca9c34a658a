package com.ixdetro.picasso.view.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixdetro.picasso.model.bean.DetailAdBean;
import com.ixdetro.picasso.util.AdUtil;
import com.lovebizhi.wallpaper.R;

/**
 * Bottom bar of an ad page among the detail pages: one button for the ad's action, "download"
 * for an app, "browse" otherwise.
 */
public class DetailAdBottomBar extends LinearLayout {

	public DetailAdBottomBar(Context context) {
		super(context);
	}

	public DetailAdBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItem(final DetailAdBean item) {
		removeAllViews();
		if (item.adItem == null) {
			return;
		}
		Button button = new Button(getContext());
		button.setText(item.isApp() ? R.string.download : R.string.quit_browse);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdUtil.adClickAction(v.getContext(), item.adItem, item.position, null);
			}
		});
		addView(button, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
