/*
 * Shows one subject in full screen: a SubjectPage loads the subject's item list and sits under an
 * overlaid 50dp top bar with back and share buttons. The subject arrives as a Serializable extra
 * under "Subject", which launch() puts and onCreate reads before initView runs, because initView
 * and getURLs both read mSubjectBean. A scroll listener on the page switches the bar between a
 * transparent style with white icons and a white style with dark icons and a bottom line. The
 * switch happens when the cover image scrolls up under the bar, and isTopViewShadow records which
 * style is showing.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.ShareUtil;
import com.lovebizhi.wallpaper.R;

public class SubjectActivity extends GeneralActivity implements View.OnClickListener{

	private static final String TAG = SubjectActivity.class.getSimpleName();

	private SubjectBean mSubjectBean;
	/**
	 * Cover height in pixels: display width divided by SUBJECT_COVER_ASPECTRATIO.
	 */
	private int mTopImageHeight;
	private int mTopLayoutHeight;
	private View mTopBottomLineView;
	private ImageView mBackLayout;
	/**
	 * True while the bar is in its transparent style. The scroll listener tests it so that each
	 * style change is applied once per crossing of the threshold, not on every scroll event.
	 */
	private boolean isTopViewShadow = true;

	/**
	 * Starting SubjectActivity any other way leaves the "Subject" extra unset, which onCreate
	 * relies on.
	 */
	public static void launch(Context context, SubjectBean subjectBean) {
		Intent subjectIntent = new Intent(context, SubjectActivity.class);
		subjectIntent.putExtra("Subject", (java.io.Serializable) subjectBean);
		context.startActivity(subjectIntent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_activity);

		mSubjectBean = (SubjectBean) getIntent().getExtras().getSerializable("Subject");
		initView();
		manualAnalysisPage();
	}

	@Override
	public boolean autoAnalysisPage() {
		return false;
	}

	private void initView() {
		RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.subject_root);

		SubjectPage subjectPage = new SubjectPage(this, mSubjectBean, UrlUtil.getSubjectItemListUrl(mSubjectBean.id,
				UserUtil.getInstance().getUid()));
		RelativeLayout.LayoutParams subjectParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		subjectPage.setLayoutParams(subjectParam);
		rootLayout.addView(subjectPage);


		LayoutInflater inflater = LayoutInflater.from(this);
		// The bar is added after subjectPage, so it is drawn on top of the page content as an
		// overlay rather than pushing the page down.
		RelativeLayout top_view = (RelativeLayout) inflater.inflate(R.layout.subject_fragment_top, null);
		RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				DeviceUtil.dip2px(this, 50));
		topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		top_view.setLayoutParams(topLayoutParams);

		rootLayout.addView(top_view);

		mBackLayout = (ImageView) top_view.findViewById(R.id.back_imageview);
		mBackLayout.setOnClickListener(this);

		mTopBottomLineView = top_view.findViewById(R.id.bottom_line);

		// The share button is 32dp square, centred vertically and placed 10dp from the bar's right
		// edge.
		int sharedWH = DeviceUtil.dip2px(this, 32);
		RelativeLayout.LayoutParams sharedParam = new RelativeLayout.LayoutParams(sharedWH, sharedWH);
		sharedParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		sharedParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		sharedParam.rightMargin = DeviceUtil.dip2px(this, 10);
		ImageButton shareImageView = new ImageButton(this);
		shareImageView.setLayoutParams(sharedParam);
		shareImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initShareMenu();
			}
		});
		RelativeLayout topLayout = (RelativeLayout) top_view.findViewById(R.id.top_bar);
		// Setting image resources can throw, including OutOfMemoryError. The failure is logged,
		// and the activity carries on with default backgrounds.
		try {
			shareImageView.setBackgroundResource(R.drawable.local_share_white);
			topLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
		} catch (Exception e) {
			CrashlyticsUtil.logException(e);
		} catch (Error e) {
			if (e instanceof OutOfMemoryError) {
				System.gc();
			}
			CrashlyticsUtil.logException(e);
		}

		top_view.addView(shareImageView);

		isTopViewShadow = true;
		// Example: on a 1080px-wide screen with an aspect ratio of 1.5, the cover is 720px. At a
		// density of 3 the bar is 150px, so the style switches at y = 570.
		mTopImageHeight = (int) (DeviceUtil.getDisplayW(this) / Const.PARAMS.SUBJECT_COVER_ASPECTRATIO);
		mTopLayoutHeight = DeviceUtil.dip2px(this, 50);

		subjectPage.setOnScrollListener(new com.ixdetro.picasso.view.common.SubjectPage.OnScrollListener() {

			@Override
			public void onScrollChanged(int x, int y) {
				// Switch the top bar style once the cover image has scrolled under it
				if (y >= (mTopImageHeight - mTopLayoutHeight)) {
					if (isTopViewShadow) {
						isTopViewShadow = false;
						try {
							top_view.setBackgroundColor(getResources().getColor(R.color.WHITE));
							mBackLayout.setBackgroundResource(R.drawable.back_black);
							shareImageView.setBackgroundResource(R.drawable.local_share);
						} catch (Exception e) {
							CrashlyticsUtil.logException(e);
						} catch (Error e) {
							CrashlyticsUtil.logException(e);
						}
						mTopBottomLineView.setVisibility(View.VISIBLE);
					}
				} else {
					// The !isTopViewShadow test means the transparent style is restored only if
					// the white style is on.
					if (y < (mTopImageHeight - mTopLayoutHeight) && !isTopViewShadow) {
						try {
							top_view.setBackgroundColor(getResources().getColor(R.color.transparent));
							mBackLayout.setBackgroundResource(R.drawable.back_white);
							shareImageView.setBackgroundResource(R.drawable.local_share_white);
						} catch (Exception e) {
							CrashlyticsUtil.logException(e);
						} catch (Error e) {
							e.printStackTrace();

							CrashlyticsUtil.logException(e);
						}

						isTopViewShadow = true;
						mTopBottomLineView.setVisibility(View.GONE);
					}

				}
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A tap on the back icon or on a view with the co.bxvip.sdk title id closes the screen.
		if (id == R.id.back_imageview || id == co.bxvip.sdk.R.id.title) {
			finish();
		}
		
	}

	@Override
	public String[] getURLs() {
		// The class name and the subject id.
		return new String[] { this.getClass().getSimpleName(), mSubjectBean.id };
	}

	private void initShareMenu() {
		// The hash-wrapped title goes only into the weibo text. When the subject has no title, the
		// shared title uses a fixed fallback string instead.
		String content = "";
		if (!TextUtils.isEmpty(mSubjectBean.title)) {
			content = "#" + mSubjectBean.title + "#";
		}
		String title = mSubjectBean.title;
		if (TextUtils.isEmpty(title)) {
			title = "图库宝典";
		}
		String weiboContent = "我在@图库宝典 发现了#精美专题#" + content;
		String thumbUrl = mSubjectBean.thumbURL;
		ShareUtil.initShareWeb(this, mSubjectBean.metaInfo(), mSubjectBean, thumbUrl, title, weiboContent);
	}
}
