/*
 * Builds a shortcut item: an icon on the right and a right-aligned white label to its left. Both
 * are sized from the static imageWidth, scaled against a 35dp reference width.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.util.DeviceUtil;
import com.lovebizhi.wallpaper.R;

public class CustomSlShortCutItemLayout extends RelativeLayout {

	public ImageView imageView;
	public TextView textView;
	private int originImageWidth;
	/**
	 * Shared by all instances and read only during construction, so it must be set before any item
	 * is created. A value of 0 gives a zero-size icon and a zero-height label.
	 */
	public static int imageWidth = 0;

	public CustomSlShortCutItemLayout(Context context) {
		super(context);
		initViews(context);
	}

	public CustomSlShortCutItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public CustomSlShortCutItemLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	private void initViews(Context context) {

		// The 35dp reference width. Text height, margin and padding scale by imageWidth /
		// originImageWidth.
		originImageWidth = DeviceUtil.dip2px(context, 35);

		imageView = new ImageView(context);
		RelativeLayout.LayoutParams mRelativeLayoutParams = new RelativeLayout.LayoutParams(
				imageWidth, imageWidth);
		// 放到右部
		mRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		// 垂直居中
		mRelativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);

		imageView.setLayoutParams(mRelativeLayoutParams);
		this.addView(imageView);

		textView = new TextView(context);
		// The label height is 50px scaled. On a density-2 screen originImageWidth is 70px. With
		// imageWidth = 70 the factor is 1, so the height is 50px.
		mRelativeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) (1.0f * imageWidth / originImageWidth * 50));
		// 垂直居中
		mRelativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		// 放到左部
		mRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);

		// Keeps the label clear of the icon plus a scaled 10px gap. With the numbers above this
		// gives 70 + 10 = 80px.
		mRelativeLayoutParams.rightMargin = imageWidth
				+ (int) (1.0f * imageWidth / originImageWidth * 10);

		textView.setLayoutParams(mRelativeLayoutParams);
		textView.setTextColor(getResources().getColor(R.color.text_white));
		textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		textView.setTextSize(10);

		this.addView(textView);
	}
	
	/**
	 * A fixed 200x70dp, not scaled by imageWidth.
	 */
	public LinearLayout.LayoutParams getRootLayoutParams(Context context){
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
    			DeviceUtil.dip2px(context, 200),
				DeviceUtil.dip2px(context, 70));
		return layoutParams;
	}
	
	public int getRootLayoutPadding(Context context){
		int padding = DeviceUtil.dip2px(context, 8);
		// 8dp scaled by the icon factor. At density 2 with imageWidth = 105: 16 / 70 * 105 = 24px.
		padding = (int) (1.0f * padding / originImageWidth * imageWidth);
		return padding;
	}
	
	

}
