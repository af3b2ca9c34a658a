package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.lovebizhi.wallpaper.R;

import java.util.List;

/**
 * The pages of one content type (the same tabs its PrimaryPage shows on the main screen: category,
 * new, hot, ...) as a screen of its own, opened on a chosen tab.
 */
public class ContentActivity<T extends ItemBean> extends TabPagerActivity implements View.OnClickListener {

	private static final String TAG = ContentActivity.class.getSimpleName();
	private static final String KEY_TYPE = "MetaType";
	private static final String KEY_META_INFO = "MetaInfo";
	private static final String KEY_INDEX = "SelectIndex";

	private ItemMetaInfo<T> mMetaInfo;

	/** Opens the type's pages on its default tab. */
	public static void launch(Context context, ItemMetaInfo metaInfo) {
		launch(context, metaInfo, metaInfo.defPageIndex);
	}

	/** Opens the type's pages on the tab at index; an index out of range opens the default tab. */
	public static void launch(Context context, ItemMetaInfo metaInfo, int index) {
		Intent intent = new Intent(context, ContentActivity.class);
		intent.putExtra(KEY_TYPE, metaInfo.type);
		intent.putExtra(KEY_META_INFO, metaInfo);
		intent.putExtra(KEY_INDEX, index);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The type's own meta info is looked up again, so its page factories are the live ones.
		mMetaInfo = ItemMetaInfo.from(getIntent().getIntExtra(KEY_TYPE, -1));
		if (mMetaInfo == null) {
			mMetaInfo = (ItemMetaInfo<T>) getIntent().getSerializableExtra(KEY_META_INFO);
		}
		if (mMetaInfo == null) {
			finish();
			return;
		}
		setContentView(R.layout.content_activity);
		initView(getIntent().getIntExtra(KEY_INDEX, mMetaInfo.defPageIndex));
	}

	private void initView(int index) {
		findViewById(R.id.back_layout).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(mMetaInfo.nameResId);

		List<PageWithTabFactory> factories = mMetaInfo.getPageFactories(this);
		if (index < 0 || index >= factories.size()) {
			index = Math.max(0, Math.min(mMetaInfo.defPageIndex, factories.size() - 1));
		}
		initPager(factories, index);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_layout) {
			finish();
		}
	}

	@Override
	public String[] getURLs() {
		if (mMetaInfo == null) {
			return new String[]{TAG};
		}
		List<String> names = mMetaInfo.getPageFactoriesIndexNames(this);
		String name = names != null && mPageIndex < names.size() ? names.get(mPageIndex) : "";
		return new String[]{mMetaInfo.module, TAG, name};
	}
}
