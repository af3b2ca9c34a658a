/*
 * Adds an upload entry to a web-based navigation page and shows upload progress for what the user
 * creates. Tapping the upload view opens CPCreateActivity. When that activity returns its success
 * code with a non-empty list of UploadBean items, onActivityResult passes the items and a
 * description to ImageUploadUtil along with a new listener. That listener adds a progress row to
 * mProgressLL and rewrites its text as images advance. When the upload finishes, it removes the
 * row. mProgressLL is assigned in initView, which must run before any upload result arrives.
 */
package com.ixdetro.picasso.view.nav;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.analysis.AnalysisNameInterface;
import com.ixdetro.picasso.model.bean.UploadBean;
import com.ixdetro.picasso.model.manager.ComposerManager;
import com.ixdetro.picasso.util.ImageUploadUtil;
import com.ixdetro.picasso.view.composer.CPCreateActivity;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;

public class NavCPFragment extends NavWebFragment implements View.OnClickListener, AnalysisNameInterface{
	private static final String TAG = NavCPFragment.class.getSimpleName();
	private LinearLayout mProgressLL;
	private View mUpload;
	
	/**
	 * Puts the given url into the fragment arguments under "key_url" and attaches the bundle
	 * before returning the new fragment.
	 */
	public static NavCPFragment instanceFragment(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("key_url", url);
        NavCPFragment webFragment = new NavCPFragment();
        webFragment.setArguments(bundle);
        return webFragment;
    }
	
	/**
	 * Finds the fragment registered under this class's simple name as its tag; the result is null
	 * when no fragment was added with that tag.
	 */
	public static NavCPFragment getInstance(FragmentActivity activity) {
        return (NavCPFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(NavCPFragment.class.getSimpleName());
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.nav_cp_fragment;
	}
	
	@Override
	protected void initView(View view) {
		// The progress container has to be looked up here, because every upload listener adds its
		// row to this view and later removes it.
		mProgressLL = (LinearLayout) view.findViewById(R.id.cp_upload_progress_ll);
		mUpload = view.findViewById(R.id.composer_upload);
		mUpload.setOnClickListener(this);
		super.initView(view);
	}

	@Override
	public String[] getURLs() {
		return new String[]{"composer"};
	}
	
	@Override
	public void onClick(View v) {
		LogUtil.i(TAG, "onClick");
		switch (v.getId()) {
		case R.id.composer_upload:
			CPCreateActivity.launch(this, false);
			break;
		}
	}
	
	/**
	 * Each call builds a new listener with its own fields, so every upload batch gets its own
	 * progress row and its own progress counters.
	 */
	private ComposerManager.OnComposerListener getComposerListener() {
		return new ComposerManager.OnComposerListener() {
			// Starts at -1 so the first onProgress call always counts as a new image and resets
			// mOldProgress.
			private int mImageProgress = -1;
			private View mProgressView;
			private TextView mProgressTV;
			long uploadId = 0;
			private double mOldProgress;
			
			@Override
			public void startUpload(int uploadCount) {
				LogUtil.i(TAG, "on start");
				mProgressView = LayoutInflater.from(getActivity()).inflate(R.layout.cp_upload_progress_item, null);
				mProgressTV = (TextView) mProgressView.findViewById(R.id.upload_desc_tv);
				mProgressLL.addView(mProgressView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.upload_progress_item_height)));
				// The start time serves as an id that appears only in the log lines for this
				// batch.
				uploadId = System.currentTimeMillis();
				// The initial text shows zero of the total, for example "(0/3)" when three items
				// are queued.
				mProgressTV.setText(getResources().getString(R.string.upload_progress_desc) + "(0/" + uploadCount + ")");
				LogUtil.i(TAG, "ComposerManager listener start upload id = " + uploadId);
			}
			
			@Override
			public void finishUpload() {
				LogUtil.i(TAG, "ComposerManager listener finish upload id = " + uploadId);
				ToastUtil.showToast(getActivity(), "上传完成");
				// Removes the row that startUpload added to mProgressLL.
				mProgressLL.removeView(mProgressView);;
			}
			
			@Override
			public void onProgress(String desc, ArrayList<String> filePaths, 
					final int imageProgress, int allImages, 
					double singleImageProgress) {
				// When the image index changes, the baseline returns to 0 so the next image's
				// progress is measured from the start.
				if (mImageProgress != imageProgress) {
					mImageProgress = imageProgress;
					mOldProgress = 0;
				}
				// Limits redraws to steps larger than 0.1. From a baseline of 0, the values 0.05
				// and then 0.12 redraw only at 0.12, and the next redraw then needs more than
				// 0.22. Image 2 of 5 at 0.45 shows "(2/5) 45%".
				if (singleImageProgress - mOldProgress > 0.1) {
					mOldProgress  = singleImageProgress;
					final String proStr = "(" + imageProgress + "/" + allImages
							+ ") " + (int) (singleImageProgress * 100) + "%";
					// The text is posted to the main looper so the TextView is changed on the UI
					// thread, whichever thread called onProgress.
					Handler mainHandler = new Handler(Looper.getMainLooper());
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							mProgressTV.setText(getResources().getString(R.string.upload_progress_desc) + proStr);
						}
					});
				}
				LogUtil.i(TAG, "onProgress singlePercent = " + singleImageProgress);
			}
			
			@Override
			public void onSingleFileSuccess(String desc, ArrayList<String> filePaths,
					int successCount, int fileSize) {
				LogUtil.i(TAG, "onSuccess desc = " + desc + " filePaths size = " + (filePaths == null ?  "null" : filePaths.size()));
				LogUtil.i(TAG, "onSuccess progress = " + successCount + " total = " + fileSize);
			}
			
			@Override
			public void onSingleFileFail(String desc, ArrayList<String> filePaths, 
					int successCount, int fileSize) {
				// successCount is turned into a string and formatted into the localized failure
				// message.
				ToastUtil.showToast(getActivity(), String.format(getResources().getString(R.string.upload_file_fail), "" + successCount));
			}
			
			@Override
			public void onFail(String desc, ArrayList<String> filePaths,
					int failCount) {
				LogUtil.i(TAG, "onFail desc = " + desc + " filePaths size = " + (filePaths == null ?  "" + filePaths : filePaths.size()) + " uploadCount = " + failCount);
			}
		};
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);
		// Reacts only to the creation activity's request code combined with its success result
		// code; any other result is ignored after the super call.
		if (requestCode == CPCreateActivity.REQUEST_CODE && resultCode == CPCreateActivity.RESULT_SUCCESS_CODE) {
			if (data == null) {
				return;
			}
			// Both the item list and the description come from the result intent, and an upload
			// starts only when that list is non-null and non-empty.
			ArrayList<UploadBean> temps = (ArrayList<UploadBean>) data.getSerializableExtra(CPCreateActivity.KEY_RESULT_ITEMS);
			LogUtil.i(TAG, "temps size = " + (temps == null ? "null" : temps.size()));
			if (temps != null && !temps.isEmpty()) {
				String desc = data.getStringExtra("key_result_desc");
				ImageUploadUtil.uploadFile(getActivity(), temps, desc, getComposerListener());
			}
		}
	}
}
