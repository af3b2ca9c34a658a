package com.ixdetro.picasso.view.livewallpaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.ImgUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.io.Serializable;

/**
 * Full-screen preview of a downloaded live wallpaper, with the button that sets it
 * (LwSetManager.gotoPreview: the system's live wallpaper preview on LwService). Opened with the
 * item's id (its package is unpacked in Const.Dir.LOCAL_LW/&lt;id&gt;), or by the running wallpaper
 * with action "fullScreenPreview" and the folder in the extra "folderPath".
 */
public class LwPreviewActivity extends GeneralActivity implements View.OnClickListener {

	private static final String TAG = LwPreviewActivity.class.getSimpleName();

	public static final String ACTION_FULL_SCREEN_PREVIEW = "fullScreenPreview";
	public static final String KEY_FOLDER_PATH = "folderPath";
	private static final String KEY_ID = "id";
	private static final String KEY_BEAN = "LwBean";
	/** The picture a package carries of itself. */
	private static final String PREVIEW_FILE = "preview.png";

	private String mFolderPath;
	private LwBean mBean;
	private View mBackView;
	private Button mSetButton;

	public static void launch(Context context, String id, LwBean bean) {
		Intent intent = new Intent(context, LwPreviewActivity.class);
		intent.putExtra(KEY_ID, id);
		if (bean != null) {
			intent.putExtra(KEY_BEAN, (Serializable) bean);
		}
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mBean = (LwBean) intent.getSerializableExtra(KEY_BEAN);
		mFolderPath = intent.getStringExtra(KEY_FOLDER_PATH);
		if (TextUtils.isEmpty(mFolderPath)) {
			String id = intent.getStringExtra(KEY_ID);
			if (TextUtils.isEmpty(id) && mBean != null) {
				id = mBean.id;
			}
			if (!TextUtils.isEmpty(id)) {
				mFolderPath = Const.Dir.LOCAL_LW + File.separator + id;
			}
		}
		LogUtil.i(TAG, "onCreate folderPath = " + mFolderPath);
		if (TextUtils.isEmpty(mFolderPath)) {
			finish();
			return;
		}
		setContentView(createContentView());
	}

	private View createContentView() {
		int pad = DeviceUtil.dip2px(this, 12);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);

		ImageView preview = new ImageView(this);
		preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
		File previewFile = new File(mFolderPath, PREVIEW_FILE);
		Bitmap bitmap = previewFile.exists() ? ImgUtil.loadBitmapFromFile(previewFile.getAbsolutePath(), 1) : null;
		if (bitmap != null) {
			preview.setImageBitmap(bitmap);
		} else if (mBean != null && !TextUtils.isEmpty(mBean.imageURL)) {
			GlideUtil.loadImage(this, mBean.imageURL, preview, R.drawable.loading_lw);
		}
		root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		TextView back = new TextView(this);
		back.setId(R.id.back_layout);
		back.setTextColor(Color.WHITE);
		back.setPadding(pad, pad, pad, pad);
		back.setText(mBean != null && !TextUtils.isEmpty(mBean.name) ? mBean.name : getString(R.string.back));
		back.setOnClickListener(this);
		mBackView = back;
		root.addView(back, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));

		mSetButton = new Button(this);
		mSetButton.setText(R.string.apply);
		mSetButton.setOnClickListener(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		lp.setMargins(pad, pad, pad, pad);
		root.addView(mSetButton, lp);
		return root;
	}

	@Override
	public void onClick(View v) {
		if (v == mBackView) {
			finish();
		} else if (v == mSetButton) {
			setLw();
		}
	}

	/**
	 * Sets the previewed package as the live wallpaper; a package the engine is too old for is
	 * refused.
	 */
	private void setLw() {
		if (!new File(mFolderPath).exists()) {
			ToastUtil.showToast(this, R.string.file_not_exist);
			return;
		}
		if (CtxUtil.checkEngineNeedUpdate(this, mFolderPath)) {
			ToastUtil.showToast(this, R.string.upload_engine);
			return;
		}
		LwSetManager.getInstance().gotoPreview(this, mFolderPath, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LwSetManager.getInstance().resumeToastView();
	}
}
