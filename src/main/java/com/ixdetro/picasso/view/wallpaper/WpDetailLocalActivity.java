package com.ixdetro.picasso.view.wallpaper;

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

import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.WpDbAdapter;
import com.ixdetro.picasso.task.wallpaper.WpSetWallpaperTask;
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
 * The saved wallpapers one by one, opened from the local wallpaper page at the one tapped. Set
 * makes the one shown the wallpaper; delete removes its file and its row, tells the local page
 * which position went, and closes the screen when none is left.
 */
public class WpDetailLocalActivity extends GeneralActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private static final String TAG = WpDetailLocalActivity.class.getSimpleName();
	protected static final String KEY_ITEMS = "Items";
	protected static final String KEY_INDEX = "Index";

	/** The local page's listener; it cannot travel in the intent. */
	private static LocalPage.SingleDeleteListener sDeleteListener;

	protected ArrayList<EntityItemBean> mItems;
	private ViewPager mPager;
	private LocalPagerAdapter mAdapter;
	private TextView mTitleView;
	private View mSetView;
	private View mDeleteView;

	public static void launch(Activity activity, ArrayList<? extends EntityItemBean> items, int index,
			LocalPage.SingleDeleteListener listener) {
		launch(activity, WpDetailLocalActivity.class, items, index, listener);
	}

	protected static void launch(Activity activity, Class<? extends WpDetailLocalActivity> cls,
			ArrayList<? extends EntityItemBean> items, int index, LocalPage.SingleDeleteListener listener) {
		if (activity == null || items == null || items.isEmpty()) {
			return;
		}
		sDeleteListener = listener;
		Intent intent = new Intent(activity, cls);
		intent.putExtra(KEY_ITEMS, new ArrayList<EntityItemBean>(items));
		intent.putExtra(KEY_INDEX, index);
		activity.startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mItems = (ArrayList<EntityItemBean>) getIntent().getSerializableExtra(KEY_ITEMS);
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
		mPager.setId(View.generateViewId());
		content.addView(mPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		if (canSet()) {
			mSetView = addButton(buttons, R.string.set_as_wallpaper);
		}
		mDeleteView = addButton(buttons, R.string.delete);
		content.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DeviceUtil.dip2px(this, 48)));
		((FrameLayout) findViewById(R.id.page_container)).addView(content, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mAdapter = new LocalPagerAdapter();
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(index);
		mPager.setOnPageChangeListener(this);
		updateTitle(index);
	}

	private View addButton(LinearLayout parent, int textId) {
		TextView button = new TextView(this);
		button.setGravity(Gravity.CENTER);
		button.setText(textId);
		button.setOnClickListener(this);
		parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return button;
	}

	private void updateTitle(int position) {
		mTitleView.setText((position + 1) + "/" + mItems.size());
	}

	/** How the image fills its page; a wallpaper is wider than the screen, so it is cropped. */
	protected ImageView.ScaleType getScaleType() {
		return ImageView.ScaleType.CENTER_CROP;
	}

	/** Whether the screen has a button that sets the image shown as the wallpaper. */
	protected boolean canSet() {
		return true;
	}

	/** Where the item's image is kept. */
	protected String pathOf(EntityItemBean item) {
		return item.filePath;
	}

	/** Drops the item's row, if its kind keeps one. */
	protected void deleteRow(EntityItemBean item) {
		if (!TextUtils.isEmpty(item.id)) {
			try {
				WpDbAdapter.getInstance().deleteContent(this, item.id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Sets the wallpaper shown. */
	protected void setCurrent() {
		EntityItemBean item = currentItem();
		if (item == null || TextUtils.isEmpty(item.filePath) || !new File(item.filePath).exists()) {
			ToastUtil.showToast(this, R.string.set_wallpaper_failed);
			return;
		}
		ToastUtil.showToast(this, R.string.set_wallpaper_ing);
		new WpSetWallpaperTask(getApplicationContext(), item.filePath).execute();
	}

	/** Deletes the image shown: its file and its row. */
	private void deleteCurrent() {
		int position = mPager.getCurrentItem();
		EntityItemBean item = currentItem();
		if (item == null) {
			return;
		}
		String path = pathOf(item);
		if (!TextUtils.isEmpty(path) && new File(path).exists() && !FileUtil.deleteFile(path)) {
			ToastUtil.showToast(this, R.string.delete_failed);
			return;
		}
		deleteRow(item);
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

	private EntityItemBean currentItem() {
		int position = mPager.getCurrentItem();
		if (position < 0 || position >= mItems.size()) {
			return null;
		}
		return mItems.get(position);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_layout) {
			finish();
		} else if (v == mSetView) {
			setCurrent();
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
		return new String[]{WpBean.getMetaInfo().module, TAG};
	}

	private class LocalPagerAdapter extends PagerAdapter {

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
			image.setScaleType(getScaleType());
			String path = pathOf(mItems.get(position));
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
			// Deleting moves every later image, so all pages are built again.
			return POSITION_NONE;
		}
	}
}
