package com.ixdetro.picasso.view.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.wallpaper.portrait.PortraitWpLocalPage;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

/**
 * The items of one kind kept on the device (saved wallpapers, portrait wallpapers, ringtones, ...),
 * shown by that kind's LocalPage. The kind is the item type number; an unknown one shows the
 * wallpapers.
 */
public class LocalActivity extends GeneralActivity implements View.OnClickListener {

	private static final String KEY_TYPE = "Type";

	private ItemMetaInfo<EntityItemBean> mMetaInfo;
	private TextView mEditView;
	private View mDeleteView;

	public static void launch(Context context, int type) {
		Intent intent = new Intent(context, LocalActivity.class);
		intent.putExtra(KEY_TYPE, type);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int type = getIntent().getIntExtra(KEY_TYPE, WpBean.getMetaInfo().type);
		ItemMetaInfo<?> metaInfo = ItemMetaInfo.from(type);
		if (metaInfo == null) {
			metaInfo = WpBean.getMetaInfo();
		}
		mMetaInfo = (ItemMetaInfo<EntityItemBean>) metaInfo;

		setContentView(R.layout.page_activity);
		findViewById(R.id.back_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(mMetaInfo.nameResId);
		mEditView = (TextView) findViewById(R.id.local_edit);
		mEditView.setVisibility(View.VISIBLE);
		mEditView.setOnClickListener(this);
		mDeleteView = findViewById(R.id.local_delete);
		mDeleteView.setOnClickListener(this);
		// After a restart the fragment manager brings the page back itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.page_container, newPage(mMetaInfo), LocalPage.class.getSimpleName())
					.commit();
		}
	}

	private static Fragment newPage(ItemMetaInfo<EntityItemBean> metaInfo) {
		// Portrait wallpapers have a page of their own, which can also move them to the SD card.
		if (metaInfo.type == PortraitWpBean.getMetaInfo().type) {
			return PortraitWpLocalPage.newWpPage(metaInfo);
		}
		return LocalPage.newPage(metaInfo);
	}

	@Override
	protected int getFragmentContainerId() {
		return R.id.page_container;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_layout) {
			finish();
		} else if (v.getId() == R.id.local_edit) {
			toggleSelectMode();
		} else if (v.getId() == R.id.local_delete) {
			LocalPage<?> page = getPage();
			if (page.getSelectedSizes() == 0) {
				ToastUtil.showToast(this, R.string.please_chose);
				return;
			}
			page.setDeleteListener(new LocalPage.DeleteListener() {
				@Override
				public void deleteFinish() {
					toggleSelectMode();
				}
			});
			page.startDelete();
		}
	}

	private LocalPage<?> getPage() {
		return (LocalPage<?>) getSupportFragmentManager().findFragmentByTag(LocalPage.class.getSimpleName());
	}

	/** Starts or ends picking items to delete; Edit reads Cancel and Delete shows while picking. */
	private void toggleSelectMode() {
		LocalPage<?> page = getPage();
		// the page can only change mode once its items have loaded
		if (page == null || page.getAdapter() == null) {
			return;
		}
		page.toggleSelectMode();
		mEditView.setText(page.mSelectMode ? R.string.cancel : R.string.edit);
		mDeleteView.setVisibility(page.mSelectMode ? View.VISIBLE : View.GONE);
	}

	@Override
	public String[] getURLs() {
		return new String[]{mMetaInfo == null ? "" : mMetaInfo.module, LocalActivity.class.getSimpleName()};
	}
}
