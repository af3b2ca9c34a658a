/*
 * Shows one album as a list page: a header with the album's title, description, cover, favourite
 * button and outbound links, then a section of related subjects filled from header JSON, then the
 * album's items in the inherited grid. initParams must run first, because every header step reads
 * mAlbum, which it takes from the "Album" argument. initHeaderView must run before
 * parseJsonForHeaderView, since the rows go into the container it creates. One onClick serves the
 * author views, the related subject rows and the favourite button, told apart by view id, and
 * scrolling at the top of the list is passed to an optional listener.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.model.adapter.common.ItemListAdapter;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.LinkBean;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.DatasUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.user.AnotherHomeActivity;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.view.layout.FlowLayout;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailPage<T extends ItemBean> extends ItemListView<T> implements
		View.OnClickListener {

	public AlbumDetailPage(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}
	
	private AlbumBean mAlbum;
	private FavAlbumPageButton mFavBtn;
	private LayoutInflater mInflater;

	@Override
	protected void initParams(Bundle args) {
		super.initParams(args);
		// The cast is unchecked, so the bundle must hold an AlbumBean under "Album"; if it is
		// missing, mAlbum is null and initHeaderView fails on its first use.
		mAlbum = (AlbumBean) args.getSerializable("Album");
	}
	
	private LinearLayout mRelativeSubjectLayout;
	private List<SubjectBean> mRelativeSubjects;
	@Override
	protected void initHeaderView() {
		View headView = mInflater.inflate(
				R.layout.album_detail_fragment_head, null, false);
		//渐变的图片
		try{
			headView.findViewById(R.id.album_detail_title_cover).setBackgroundDrawable(
					getResources().getDrawable(R.drawable.album_detail_page_bottom_bg));
		}catch (Exception e) {
			e.printStackTrace();
			CrashlyticsUtil.logException(e);
		}catch (Error e) {
			e.printStackTrace();
			try{
			System.gc();
			CrashlyticsUtil.logException(e);
			}catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		ImageView albumDetailCover = (ImageView) headView
				.findViewById(R.id.album_detail_cover);
		ImageView albumDetailAuthorImg = (ImageView) headView
				.findViewById(R.id.album_detail_authorimg);
		TextView albumDetailAuthor = (TextView) headView
				.findViewById(R.id.album_detail_author);
		TextView albumDetailDesc = (TextView) headView
				.findViewById(R.id.album_detail_desc);
		TextView albumDetailTitle = (TextView) headView
				.findViewById(R.id.album_detail_title);
		albumDetailTitle.setText(mAlbum.title);
		albumDetailAuthor.setText(mAlbum.userBean.name);
		albumDetailDesc.setText(mAlbum.desc);
		// The author name and avatar are filled in but hidden; onClick still handles their clicks.
		albumDetailAuthor.setVisibility(View.GONE);
		albumDetailAuthorImg.setVisibility(View.GONE);

		mFavBtn = (FavAlbumPageButton) headView.findViewById(R.id.head_fav_album);
		mFavBtn.setOnClickListener(this);
		// The button starts from the album's own isFav flag, and onClick writes later changes back
		// through FavUpdateListener.
		mFavBtn.updateFavUI(mAlbum.isFav);

		LogUtil.i(this, "malbum thumbURL = " + mAlbum.thumbURL);

		addHeaderView(headView, null, false);

		GlideUtil.loadImage(getContext(), mAlbum.userBean.avatar, albumDetailAuthorImg );
		
		GlideUtil.loadImage(getContext(), mAlbum.largerThumbURL, albumDetailCover );
		// An empty vertical container is added as a second header right after the main one.
		// parseJsonForHeaderView adds rows to it later, so it must exist before that call.
		mRelativeSubjectLayout = new LinearLayout(getContext());
		mRelativeSubjectLayout.setOrientation(LinearLayout.VERTICAL);
		addHeaderView(mRelativeSubjectLayout, null, false);
		albumDetailAuthorImg.setOnClickListener(this);
		albumDetailAuthor.setOnClickListener(this);
		
		// A null link list is replaced by an empty one, so the link layout is hidden whether the
		// list was null or empty.
		if(mAlbum.links == null){
			mAlbum.links = new ArrayList<LinkBean>();
		}
		if (mAlbum.links != null && mAlbum.links.size() > 0) {
			LinkBean.createLinkLayout(getContext(),
					(FlowLayout) headView
							.findViewById(R.id.album_head_outlink_layout),
					mAlbum.links);
		}else{
			headView.findViewById(R.id.album_out_link_layout)
			.setVisibility(View.GONE);
		}

		
		super.initHeaderView();
	}

	@Override
	protected int getPadding() {
		return 0;
	}
	
	@Override
	protected boolean parseJsonForHeaderView(String json) {
		// Returns false for empty JSON or when no subjects parse, which leaves the container
		// empty. Otherwise it adds one clickable row per subject and returns true.
		if (TextUtils.isEmpty(json)) {
			return false;
		}
		mRelativeSubjects = SubjectBean.getMetaInfo().getItemListFromJson(json);
		if (mRelativeSubjects == null || mRelativeSubjects.size() <= 0) {
			LogUtil.i("relativeSubject", "null");
			return false;
		}
		LogUtil.i("relativeSubject", "have:" + mRelativeSubjects.size());
		for (int i = 0; i < mRelativeSubjects.size(); i++) {
			View realativeSubjectView = mInflater
					.inflate(R.layout.album_relative_subject_item, null);
			TextView title = (TextView) realativeSubjectView
					.findViewById(R.id.album_link_subject_title);
			title.setText(mRelativeSubjects.get(i).title);
			realativeSubjectView.setOnClickListener(this);
			// The row's list index is stored as its tag so onClick can find the subject; for
			// example, the third row carries 2.
			realativeSubjectView.setTag(i);
			mRelativeSubjectLayout.addView(realativeSubjectView);
		}
		// The 20 dp bottom padding is added only when there are rows.
		mRelativeSubjectLayout.setPadding(0, 0, 0,
				DeviceUtil.dip2px(getContext(), 20));
		return true;
	}

	@Override
	public void onGridItemClicked(View v, int position, long itemId) {

		// These parameters are sent to the detail screen together with the album's item list URL.
		RequestParams requestParams = new RequestParams();
		String order = "new";
		String limit = String.valueOf(30);
		requestParams.put("limit", limit);
		requestParams.put("order", order);
		if (position < mItems.size()) {
			ItemBean bean = (ItemBean) mItems.get(position);
			LogUtil.i(this, "bean restype = "+bean.resType+" type = "+bean.metaInfo().type+" mMetaInfo.type = "+mMetaInfo.type);
			// Only items whose resType matches the page's meta type open the detail screen; other
			// items do nothing. The list handed over is a copy passed through
			// DatasUtil.cleanOtherDatas, and the start index is moved back by
			// DatasUtil.countOffsetOther. With position 5 and a count of 2, the detail screen
			// opens at index 3.
			if (bean.resType == mMetaInfo.type) {
				ArrayList<ItemBean> beans = new ArrayList<ItemBean>(mItems);
				DatasUtil.cleanOtherDatas(beans, mMetaInfo);

				DetailActivity.launch(
						getContext(),
						UrlUtil.getAlbumItemListUrl(mMetaInfo.module,
								mAlbum.id), requestParams,
						beans, position
								- DatasUtil.countOffsetOther(mItems, mMetaInfo,
										position));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.album_detail_authorimg:
		case R.id.album_detail_author: {
			AnotherHomeActivity.launch(getContext(), mAlbum.userBean);

		}
			break;
		case R.id.album_relative_subject_item: {
			// The tag holds the row's index, set in parseJsonForHeaderView, and the size check
			// guards against an index past the current subject list.
			int index = (Integer) v.getTag();
			if (mRelativeSubjects != null && mRelativeSubjects.size() > index) {
				WebActivity.launch(v.getContext(),
						mRelativeSubjects.get(index).detailURL());
			}

		}
			break;
			
		case R.id.head_fav_album:
		// Like and unlike events are logged only on wallpaper-module pages that show a feed album.
		// The event is chosen by the state before the toggle: an album already favourited logs
		// cl_ad_unlike.
		if (mMetaInfo.module.equals(WpBean.getMetaInfo().module)) {
			if (mAlbum.isfeed) {
				if (mAlbum.isFav) {
					AnalysisUtil.eventHasEventURL("cl_ad_unlike", mAlbum.id);
				}else {
					AnalysisUtil.eventHasEventURL("cl_ad_like", mAlbum.id);
					
				}
			}
		}
		
			// The button performs the change, and its callback writes the new state back to
			// mAlbum.isFav. eventLike then reports mAlbum.isFav as it stands when updateData
			// returns.
			mFavBtn.updateData(mAlbum, new FavUpdateListener() {					
					@Override
					public void updateFav(boolean fav) {
						mAlbum.isFav = fav;
					}
				});
			AnalysisUtil.eventLike(mAlbum.isFav, mMetaInfo.module, mAlbum.metaInfo().module, mAlbum.id);
		default:
			break;
		}
		
	}

	public AlbumBean getmAlbum() {
		return mAlbum;
	}
	public ItemListAdapter getmItemAdapter() {
		return mItemAdapter;
	}

	private OnScrollListener mOnScrollListener;

	public interface OnScrollListener {
		public void onScrollChanged(int speed, int scrolledHeight);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// This runs only while the first list row is on screen. It reports how far that row has
		// scrolled above the top, so a child top of -120 gives 120; speed is always 0.
		if (firstVisibleItem == 0) {
		
			View v = getChildAt(0);
			if (v != null) {
				if (mOnScrollListener != null) {
					
					mOnScrollListener.onScrollChanged(0, Math.abs(v.getTop()));
				}
			}
		}
	}

	/**
	 * Call this only after initHeaderView, because that is where mFavBtn is created.
	 */
	public void showFavBtn(boolean isShow) {
		if (isShow) {
			mFavBtn.setVisibility(View.VISIBLE);
		} else {
			mFavBtn.setVisibility(View.GONE);
		}
	}

	public FavAlbumButton getFavBtn() {
		return mFavBtn;
	}

}
