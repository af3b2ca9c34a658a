/*
 * Provides an abstract full-screen base for previewing one wallpaper, which it reads as a
 * serialized WpBean under the extra "key". A subclass supplies initLayout and must set mImgView
 * and mScrollView there, then call initImageData once onCreate has run. Loading tries the bean's
 * file path first, then a cached temp preview, and finally downloads to that temp file with a
 * progress dialog. Each decoded bitmap is sized to the screen height and scrolled so its middle is
 * shown. onDestroy cancels a download still in flight.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.FileAsyncHttpResponseHandler;
import com.ixdetro.http.RequestHandle;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.view.CustomHorizontalScrollView;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.http.Header;

public abstract class WpPreviewActivity extends FragmentActivity {

	private final static String tag = WpPreviewActivity.class
			.getSimpleName();

	protected int mDisplayHeight = 0;
	protected int mDisplayWidth = 0;

	protected Bitmap mPreviewBitmap;
	protected CustomAlertDialog mLoadingDialog;
	protected String mLargeImageURL;
	protected WpBean mWpBean;
	/**
	 * Set when a download starts, so onDestroy can cancel it.
	 */
	private RequestHandle mRequestHandle;

	/**
	 * Images wider or taller than these limits are subsampled when decoded.
	 */
	private final static int BITMAP_MAX_W = 4096;
	private final static int BITMAP_MAX_H = 4096;

	protected CustomHorizontalScrollView mScrollView;

	protected ImageView mImgView;

	@Override
	protected void onDestroy() {
		if (mRequestHandle != null) {
			mRequestHandle.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The window feature is requested before initLayout, since it must precede setting the
		// content view.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		initLayout();
		mDisplayWidth = DeviceUtil.getDisplayW(WpPreviewActivity.this);
		mDisplayHeight = DeviceUtil.getDisplayH(WpPreviewActivity.this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mWpBean = (WpBean) bundle.getSerializable("key");
		}
	}

	abstract protected void initLayout();

	/**
	 * Finishes the activity when no bean was passed. A missing file path is filled from the bean's
	 * id, and the web path is used only when decoding that file fails.
	 */
	public void initImageData() {

		if (mWpBean == null) {
			LogUtil.e(this, "WpBean is null");
			finish();
			return;
		}

		if (mWpBean.filePath == null) {
			mWpBean.filePath = WpWallpaperUtil.getWpPath(this, mWpBean.id);
		}

		if (!loadBitmaoFromFile()) {
			loadBitmapFromWeb();
		}

	}

	/**
	 * Prunes the temp cache, then tries the cached preview. If decoding fails, the cached file is
	 * deleted, so the second exists check is false and a fresh download starts.
	 */
	private void loadBitmapFromWeb() {

		checkTempDirFiles(WpPreviewActivity.this);

		String tempFileStr = WpWallpaperUtil.getTempWpPreviewPath(WpPreviewActivity.this, mWpBean.id);

		File tempFile = new File(tempFileStr);
		if (tempFile.exists()) {
			mWpBean.filePath = tempFileStr;
			loadBitmaoFromFile();
		}
		if (!tempFile.exists()) {
			// Asks for an image twice the display width at the display height.
			mLargeImageURL = mWpBean.getWpUrl(WpPreviewActivity.this,
					DeviceUtil.getDisplayW(WpPreviewActivity.this) * 2,
					DeviceUtil.getDisplayH(WpPreviewActivity.this));
			LogUtil.i(tag, "previewImgURL: " + mLargeImageURL);
			if (mLargeImageURL == null) {
				ToastUtil.showToast(getApplicationContext(),
						R.string.load_failed);
				finish();
				return;
			}

			CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(WpPreviewActivity.this);
			builder.setMessage(R.string.preview_image_loading);
			builder.setIsLoadingDialog(true);
			builder.setCancelable(true);
			mLoadingDialog = builder.show();

			AsyncHttpClient client = new AsyncHttpClient();
			mRequestHandle = client.get(WpPreviewActivity.this, mLargeImageURL,
					new FileAsyncHttpResponseHandler(tempFile) {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, File file) {
							ToastUtil.showToast(getApplicationContext(),
									R.string.download_failed);
							LogUtil.i(tag,
									"onFailure file = "
											+ file.getAbsolutePath());
							dismissDialog(mLoadingDialog);
							finish();
						}

						@Override
						public void onProgress(int bytesWritten, int totalSize) {
							super.onProgress(bytesWritten, totalSize);
							// Integer division shows whole kilobytes, for example 153600 of 307200
							// bytes shows "150Kb/300Kb".
							mLoadingDialog.setMessage(getString(R.string.preview_image_loading)
									+ "\n"
									+ bytesWritten
									/ 1024
									+ "Kb"
									+ "/"
									+ totalSize / 1024 + "Kb");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								File file) {

							LogUtil.i(tag,
									"onSuccess file = " + file.getAbsolutePath());
							// The downloaded temp file becomes the bean's path, so the decode
							// below reads it.
							mWpBean.filePath = file.getAbsolutePath();
							boolean loaded = loadBitmaoFromFile();
							dismissDialog(mLoadingDialog);
							if (!loaded) {
								ToastUtil.showToast(getApplicationContext(),
										R.string.load_failed);
								finish();
							}
						}
					});
		}
	}

	/**
	 * Returns false at once when the file is missing. On OutOfMemoryError it runs System.gc and
	 * retries the decode once; other errors just leave the result false.
	 */
	private boolean loadBitmaoFromFile() {

		boolean loadResult = false;
		final File file = new File(mWpBean.filePath);
		if (!file.exists()) {
			return loadResult;
		}

		try {
			loadResult = decodeBitmapFromFile(loadResult, file);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			try {
				loadResult = decodeBitmapFromFile(loadResult, file);
			} catch (Error err) {
				err.printStackTrace();
			}
		} catch (Error e) {
			e.printStackTrace();
		}
		return loadResult;
	}

	/**
	 * First decodes only the bounds, then takes the larger of the two overflow ratios. For
	 * example, 6000x3000 gives scaleW 1.46 and scaleH 0.73, so beyondScale is 1.46 and
	 * inSampleSize is (int)(2.46) = 2. Images within both limits are decoded at full size.
	 */
	private boolean decodeBitmapFromFile(boolean loadResult, final File file) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mWpBean.filePath, options);

		int imgW = options.outWidth;
		int imgH = options.outHeight;

		float scaleW = (float) imgW / BITMAP_MAX_W;
		float scaleH = (float) imgH / BITMAP_MAX_H;

		float beyondScale;

		if (scaleH > scaleW) {
			beyondScale = scaleH;
		} else {
			beyondScale = scaleW;
		}

		LogUtil.i(tag, "imgW = " + imgW + " imgH = " + imgH);
		if (beyondScale > 1) {
			BitmapFactory.Options ops = new BitmapFactory.Options();
			ops.inSampleSize = (int) (1 + beyondScale);
			LogUtil.i(tag, "in sample size = " + (ops.inSampleSize));
			mPreviewBitmap = BitmapFactory
					.decodeFile(mWpBean.filePath, ops);

			if (mPreviewBitmap != null) {
				LogUtil.i(tag, "preview bitmap decode imgW = "
						+ mPreviewBitmap.getWidth()
						+ " imgH = " + mPreviewBitmap.getHeight());
			}
		} else {
			mPreviewBitmap = BitmapFactory.decodeFile(mWpBean.filePath);
			if (mPreviewBitmap != null) {
				LogUtil.i(tag, "preview bitmap imgW = "
						+ mPreviewBitmap.getWidth()
						+ " imgH = " + mPreviewBitmap.getHeight());
			}
		}

		// run() is called directly, so the unreadable file is deleted on this thread before false
		// is returned.
		if (mPreviewBitmap == null) {
			new Runnable() {

				@Override
				public void run() {
					try {
						file.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.run();
			LogUtil.e(this, "bitmap is null will delete file");
			return loadResult;
		} else {
			int width = resetImageViewLayoutParams(mPreviewBitmap);
			mImgView.setImageBitmap(mPreviewBitmap);
			scrollToCenter(width);
		}
		loadResult = true;
		return loadResult;
	}

	/**
	 * Returns a width that keeps the aspect ratio at full display height. For example, a display
	 * 1920 high and a 3000x1500 bitmap give scale 1.28 and width 3840. A null bitmap returns 0 and
	 * leaves the layout unchanged.
	 */
	private int resetImageViewLayoutParams(Bitmap bitmap) {

		if (bitmap == null) {
			return 0;
		}

		float scale = (float) mDisplayHeight / bitmap.getHeight();

		int width = (int) (bitmap.getWidth() * scale);

		mImgView.setLayoutParams(new LinearLayout.LayoutParams(width, mDisplayHeight));

		return width;
	}

	/**
	 * Only images wider than the display scroll. For example, width 3840 on a 1080-wide display
	 * gives xStart (3840-1080)/2 = 1380, posted 10 ms later rather than run immediately.
	 */
	private void scrollToCenter(int width) {
		LogUtil.i(WpPreviewActivity.this, "mDisplayWidth = " + mDisplayWidth
				+ " width = " + width);
		if (mDisplayWidth < width) {
			final int xStart = (width - mDisplayWidth) / 2;
			LogUtil.i(WpPreviewActivity.this, "xStart = " + xStart);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mScrollView.scrollTo(xStart, 0);
				}
			}, 10);
		}
	}

	/**
	 * Accepts null and dismisses only a dialog that is still showing.
	 */
	public void dismissDialog(CustomAlertDialog dialog) {

		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * When the preview directory exists, it is pruned on a background task; otherwise it is
	 * created for the download that follows.
	 */
	private void checkTempDirFiles(final Context context) {
		final File tempWpDir = new File(Const.Dir.TEMP_WP_PREVIEW);
		if (tempWpDir.exists()) {

			new AsyncTaskNew<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {

					// Excludes the current wallpaper's own temp file, so pruning never deletes the
					// preview about to be used.
					File[] files = tempWpDir.listFiles(new FileFilter() {

						@Override
						public boolean accept(File pathname) {
							return !pathname
									.getAbsolutePath()
									.equals(WpWallpaperUtil.getTempWpPreviewPath(context, mWpBean.id));
						}
					});

					// Sorts by last-modified time ascending, so the oldest files come first.
					Arrays.sort(files, new Comparator<File>() {

						@Override
						public int compare(File lhs, File rhs) {
							if (lhs.lastModified() < rhs.lastModified()) {
								return -1;
							} else if (lhs.lastModified() > rhs.lastModified()) {
								return 1;
							}
							return 0;
						}
					});

					// keep the cache small: drop the five oldest previews once there are more than ten
					if (files.length > 10) {
						for (int i = 0; i < 5; i++) {
							try {
								files[i].delete();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					LogUtil.i(tag, "files length = " + files.length);

					return null;
				}
			}.execute();
		} else {
			tempWpDir.mkdirs();
		}
	}

}
