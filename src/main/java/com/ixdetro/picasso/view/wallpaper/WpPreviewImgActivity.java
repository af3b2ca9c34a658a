package com.ixdetro.picasso.view.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.task.wallpaper.WpSaveWallpaperToDiskTask;
import com.ixdetro.picasso.task.wallpaper.WpSetSingleWallpaperTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.view.CustomHorizontalScrollView;
import com.lovebizhi.wallpaper.R;

import java.io.File;

/**
 * Shows a wallpaper (extra "key", a WpBean) at screen height; the user scrolls it sideways and
 * sets the screen-wide part in view as a single-screen wallpaper. A wallpaper that may be kept is
 * saved to the wallpaper folder and the album on the way.
 */
public class WpPreviewImgActivity extends WpPreviewActivity {

	private static final String tag = WpPreviewImgActivity.class.getSimpleName();

	protected Button mSetWallpaperButton;
	/** Set once a task was handed mPreviewBitmap, so onDestroy leaves it to that task. */
	protected boolean isCloseBySetWallpaper = false;

	/** Opens the preview of the wallpaper; its filePath, when set, is the picture shown. */
	public static void launch(Context context, WpBean item) {
		Intent intent = new Intent(context, WpPreviewImgActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("key", item);
		intent.putExtras(bundle);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		initImageData();
		if (mWpBean != null) {
			AnalysisUtil.eventPage(this, WpBean.getMetaInfo().module, tag, mWpBean.id);
		}
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.wp_img_preview);
		findViews();
	}

	/** Finds the views every preview layout has: the scroll view, the image and the set button. */
	protected void findViews() {
		mScrollView = (CustomHorizontalScrollView) findViewById(R.id.wp_preview_scroll);
		mImgView = (ImageView) findViewById(R.id.imag);
		mSetWallpaperButton = (Button) findViewById(R.id.set_wallpaper);
	}

	protected void initUI() {
		mSetWallpaperButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPreviewBitmap == null || mPreviewBitmap.isRecycled()) {
					ToastUtil.showToast(getApplicationContext(), R.string.set_wallpaper_failed);
					return;
				}
				AnalysisUtil.event("wp_preview_set_wallpaper", WpBean.getMetaInfo().module, tag, mWpBean.id);
				saveImageToDisk();
				setWallpaper();
				isCloseBySetWallpaper = true;
				finish();
			}
		});
	}

	/** Where the part in view starts, in pixels of the picture as shown. */
	protected int getCropX() {
		return mScrollView == null ? 0 : mScrollView.getScrollX();
	}

	/**
	 * The crop tasks first fit the bitmap to cover the screen and then multiply the x by this; the
	 * picture is shown at screen height, so this is the fitted size over the shown size.
	 */
	protected float getCropScale() {
		Bitmap bitmap = mPreviewBitmap;
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0 || mDisplayHeight == 0
				|| mDisplayWidth == 0) {
			return 1.0f;
		}
		float fit = Math.min(bitmap.getWidth() / (float) mDisplayWidth, bitmap.getHeight() / (float) mDisplayHeight);
		float shown = bitmap.getHeight() / (float) mDisplayHeight;
		return shown / fit;
	}

	protected void setWallpaper() {
		ToastUtil.showToast(getApplicationContext(), R.string.set_wallpaper_ing);
		new WpSetSingleWallpaperTask(getApplicationContext(), mPreviewBitmap, mWpBean.filePath, false,
				getCropX(), getCropScale()).execute();
	}

	/**
	 * Keeps the wallpaper in the wallpaper folder (not a copyrighted one): a downloaded preview is
	 * moved there, otherwise the picture shown is written there, and the file is added to the
	 * album. A wallpaper already saved is left as it is.
	 */
	protected void saveImageToDisk() {
		if (mWpBean.isCopyright || mWpBean.id == null) {
			return;
		}
		final String destPath = WpWallpaperUtil.getWpPath(this, mWpBean.id);
		if (destPath == null || destPath.length() == 0 || new File(destPath).exists()) {
			return;
		}
		File tempFile = new File(WpWallpaperUtil.getTempWpPreviewPath(this, mWpBean.id));
		if (tempFile.exists() && FileUtil.moveFile(tempFile, new File(destPath))) {
			mWpBean.filePath = destPath;
			insertAlbum(destPath);
			return;
		}
		final String id = mWpBean.id;
		new WpSaveWallpaperToDiskTask(destPath, mPreviewBitmap) {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (new File(destPath).exists()) {
					insertAlbum(id, destPath);
				}
			}
		}.execute();
	}

	private void insertAlbum(String path) {
		insertAlbum(mWpBean.id, path);
	}

	private void insertAlbum(String id, String path) {
		try {
			SystemAlbumDb.insertAlbumDb(getApplicationContext(), id, path);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(tag, "album insert failed " + path);
		}
	}

	@Override
	protected void onDestroy() {
		if (!isCloseBySetWallpaper && mPreviewBitmap != null && !mPreviewBitmap.isRecycled()) {
			mPreviewBitmap.recycle();
			mPreviewBitmap = null;
		}
		dismissDialog(mLoadingDialog);
		super.onDestroy();
	}
}
