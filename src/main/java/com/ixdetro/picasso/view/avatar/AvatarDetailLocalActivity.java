package com.ixdetro.picasso.view.avatar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The saved avatars one by one, opened from the local avatar page at the one tapped. Delete
 * removes the file shown, tells the local page which position went, and closes the screen when
 * none is left.
 */
public class AvatarDetailLocalActivity extends GeneralActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private static final String TAG = AvatarDetailLocalActivity.class.getSimpleName();
	private static final String KEY_ITEMS = "Items";
	private static final String KEY_INDEX = "Index";

	/** The local page's listener; it cannot travel in the intent. */
	private static LocalPage.SingleDeleteListener sDeleteListener;

	private ArrayList<AvatarBean> mItems;
	private ViewPager mPager;
	private AvatarPagerAdapter mAdapter;
	private TextView mTitleView;
	private View mDeleteView;

	public static void launch(Activity activity, ArrayList<AvatarBean> items, int index,
			LocalPage.SingleDeleteListener listener) {
		if (activity == null || items == null || items.isEmpty()) {
			return;
		}
		sDeleteListener = listener;
		Intent intent = new Intent(activity, AvatarDetailLocalActivity.class);
		intent.putExtra(KEY_ITEMS, new ArrayList<AvatarBean>(items));
		intent.putExtra(KEY_INDEX, index);
		activity.startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mItems = (ArrayList<AvatarBean>) getIntent().getSerializableExtra(KEY_ITEMS);
		if (mItems == null || mItems.isEmpty()) {
			finish();
			return;
		}
		int index = getIntent().getIntExtra(KEY_INDEX, 0);
		if (index < 0 || index >= mItems.size()) {
			index = 0;
		}
		setContentView(R.layout.page_activity);
		findViewById(R.id.back_layout).setOnClickListener(this);
		mTitleView = (TextView) findViewById(R.id.title);

		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		mPager = new ViewPager(this);
		mPager.setId(R.id.pager);
		content.addView(mPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		TextView delete = new TextView(this);
		delete.setGravity(Gravity.CENTER);
		delete.setText(R.string.delete);
		delete.setOnClickListener(this);
		mDeleteView = delete;
		content.addView(delete, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DeviceUtil.dip2px(this, 48)));
		((FrameLayout) findViewById(R.id.page_container)).addView(content, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mAdapter = new AvatarPagerAdapter();
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(index);
		mPager.setOnPageChangeListener(this);
		updateTitle(index);
	}

	private void updateTitle(int position) {
		mTitleView.setText((position + 1) + "/" + mItems.size());
	}

	/** Deletes the avatar shown. */
	private void deleteCurrent() {
		int position = mPager.getCurrentItem();
		if (position < 0 || position >= mItems.size()) {
			return;
		}
		AvatarBean item = mItems.get(position);
		String path = TextUtils.isEmpty(item.filePath) ? item.imageURL : item.filePath;
		if (!TextUtils.isEmpty(path) && new File(path).exists() && !FileUtil.deleteFile(path)) {
			ToastUtil.showToast(this, R.string.delete_failed);
			return;
		}
		mItems.remove(position);
		if (sDeleteListener != null) {
			sDeleteListener.deleteFinish(position);
		}
		ToastUtil.showToast(this, R.string.delete_success);
		if (mItems.isEmpty()) {
			finish();
			return;
		}
		mAdapter.notifyDataSetChanged();
		int current = Math.min(position, mItems.size() - 1);
		mPager.setCurrentItem(current);
		updateTitle(current);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_layout) {
			finish();
		} else if (v == mDeleteView) {
			deleteCurrent();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		updateTitle(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onDestroy() {
		if (isFinishing()) {
			sDeleteListener = null;
		}
		super.onDestroy();
	}

	@Override
	public String[] getURLs() {
		return new String[]{AvatarBean.getMetaInfo().module, TAG};
	}

	private class AvatarPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(container.getContext());
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			AvatarBean item = mItems.get(position);
			String path = TextUtils.isEmpty(item.filePath) ? item.imageURL : item.filePath;
			if (!TextUtils.isEmpty(path)) {
				GlideUtil.loadImage(container.getContext(), path, image);
			}
			container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Deleting moves every later avatar, so all pages are built again.
			return POSITION_NONE;
		}
	}
}
