package com.ixdetro.picasso.view.guide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the first-run guide, one full-screen picture each. The pictures are large, so their
 * bitmaps are kept in one place and recycleBitmap frees them all when the app quits.
 */
public class GuideFragmentAdapter extends PagerAdapter {

	private static final List<Bitmap> sBitmaps = new ArrayList<Bitmap>();

	private final int[] mImageResIds;

	public GuideFragmentAdapter(int[] imageResIds) {
		mImageResIds = imageResIds == null ? new int[0] : imageResIds;
	}

	@Override
	public int getCount() {
		return mImageResIds.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(container.getContext());
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(container.getResources(), mImageResIds[position]);
			if (bitmap != null) {
				synchronized (sBitmaps) {
					sBitmaps.add(bitmap);
				}
				image.setImageBitmap(bitmap);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/** Frees the bitmaps of the guide pages. */
	public static void recycleBitmap() {
		synchronized (sBitmaps) {
			for (Bitmap bitmap : sBitmaps) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			sBitmaps.clear();
		}
	}
}
