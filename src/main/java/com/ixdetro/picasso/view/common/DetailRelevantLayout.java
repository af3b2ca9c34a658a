package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;

/**
 * The related albums and subjects of a detail page, under the item header. A tap opens the album
 * or the subject; the "more" button (R.id.dr_more) opens all of them. Hidden while there are none.
 */
public class DetailRelevantLayout extends LinearLayout {

	/** At most this many of each kind are listed here; "more" shows the rest. */
	private static final int MAX_SHOWN = 3;

	private LinearLayout mContent;
	private View mMoreView;
	private ArrayList<AlbumBean> mAlbums = new ArrayList<AlbumBean>();
	private ArrayList<SubjectBean> mSubjects = new ArrayList<SubjectBean>();

	public DetailRelevantLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public DetailRelevantLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initContent();
	}

	private void initContent() {
		mContent = new LinearLayout(getContext());
		mContent.setOrientation(VERTICAL);
		addView(mContent, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mMoreView = findViewById(R.id.dr_more);
		if (mMoreView != null) {
			mMoreView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					RelativeContentActivity.launch(v.getContext(), mAlbums, mSubjects);
				}
			});
		}
		updateVisibility();
	}

	/** Shows the related albums and subjects of an item of the type metaInfo. */
	public void setItem(final ItemMetaInfo metaInfo, ArrayList<AlbumBean> albums,
			ArrayList<SubjectBean> subjects) {
		if (mContent == null) {
			initContent();
		}
		mAlbums = albums == null ? new ArrayList<AlbumBean>() : albums;
		mSubjects = subjects == null ? new ArrayList<SubjectBean>() : subjects;
		mContent.removeAllViews();
		if (!mAlbums.isEmpty()) {
			addTitle(R.string.album);
			for (int i = 0; i < mAlbums.size() && i < MAX_SHOWN; i++) {
				final AlbumBean album = mAlbums.get(i);
				if (album.contentMetaInfo == null) {
					album.contentMetaInfo = metaInfo;
				}
				addRow(album.thumbURL, album.title, new OnClickListener() {
					@Override
					public void onClick(View v) {
						AlbumDetailActivity.launch(v.getContext(), album, album.contentMetaInfo);
					}
				});
			}
		}
		if (!mSubjects.isEmpty()) {
			addTitle(R.string.subject);
			for (int i = 0; i < mSubjects.size() && i < MAX_SHOWN; i++) {
				final SubjectBean subject = mSubjects.get(i);
				addRow(subject.thumbURL, subject.title, new OnClickListener() {
					@Override
					public void onClick(View v) {
						WebActivity.launch(v.getContext(), subject.detailURL());
					}
				});
			}
		}
		updateVisibility();
	}

	private void updateVisibility() {
		boolean empty = mAlbums.isEmpty() && mSubjects.isEmpty();
		if (mContent != null) {
			mContent.setVisibility(empty ? View.GONE : View.VISIBLE);
		}
		if (mMoreView != null) {
			mMoreView.setVisibility(mAlbums.size() > MAX_SHOWN || mSubjects.size() > MAX_SHOWN
					? View.VISIBLE : View.GONE);
		}
	}

	private void addTitle(int resId) {
		TextView title = new TextView(getContext());
		int padding = DeviceUtil.dip2px(getContext(), 10);
		title.setPadding(padding, padding / 2, padding, padding / 2);
		title.setText(resId);
		mContent.addView(title, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void addRow(String imageURL, String name, OnClickListener listener) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		int padding = DeviceUtil.dip2px(getContext(), 10);
		row.setPadding(padding, padding / 4, padding, padding / 4);
		ImageView image = new ImageView(getContext());
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int size = DeviceUtil.dip2px(getContext(), 48);
		row.addView(image, new LayoutParams(size, size));
		GlideUtil.loadImage(getContext(), imageURL, image);
		TextView text = new TextView(getContext());
		text.setPadding(padding, 0, 0, 0);
		text.setText(name == null ? "" : name);
		row.addView(text, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		row.setOnClickListener(listener);
		mContent.addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
