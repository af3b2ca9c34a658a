package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

import org.apache.http.Header;

/**
 * One album: its header (cover, title, description, favourite, links, related subjects) and the
 * grid of its items, in an AlbumDetailPage. An album known only by its id (a deep link) is fetched
 * first. Leaving after the favourite state changed tells the album lists to redraw.
 */
public class AlbumDetailActivity<T extends ItemBean> extends GeneralActivity implements View.OnClickListener {

	private static final String TAG = AlbumDetailActivity.class.getSimpleName();
	private static final String KEY_ALBUM = "Album";
	private static final String KEY_META_INFO = "MetaInfo";

	/** Told when an album's favourite state was changed on this screen. */
	public interface AlbumFavChangeListener {
		void onChange();
	}

	private static AlbumFavChangeListener sAlbumChangeListener;

	private AlbumBean mAlbum;
	private ItemMetaInfo<T> mMetaInfo;
	private AlbumDetailPage<T> mPage;
	private boolean mStartFav;

	public static void setAlbumChangeListener(AlbumFavChangeListener listener) {
		sAlbumChangeListener = listener;
	}

	/** metaInfo is the type of the album's items; the album's own type is used when it is null. */
	public static void launch(Context context, AlbumBean album, ItemMetaInfo metaInfo) {
		Intent intent = new Intent(context, AlbumDetailActivity.class);
		intent.putExtra(KEY_ALBUM, (java.io.Serializable) album);
		intent.putExtra(KEY_META_INFO, metaInfo != null ? metaInfo.type : -1);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAlbum = (AlbumBean) getIntent().getSerializableExtra(KEY_ALBUM);
		if (mAlbum == null) {
			finish();
			return;
		}
		mMetaInfo = ItemMetaInfo.from(getIntent().getIntExtra(KEY_META_INFO, -1));
		if (mMetaInfo == null) {
			mMetaInfo = (ItemMetaInfo<T>) mAlbum.contentMetaInfo;
		}
		if (mMetaInfo == null) {
			finish();
			return;
		}
		setContentView(R.layout.page_activity);
		findViewById(R.id.back_layout).setOnClickListener(this);
		if (TextUtils.isEmpty(mAlbum.title) || mAlbum.userBean == null) {
			requestAlbum();
		} else {
			showAlbum();
		}
	}

	/** Fetches the album's own record; shows what is known when that fails. */
	private void requestAlbum() {
		HttpClientSingleton.getInstance().get(this,
				UrlUtil.getAlbumItemDetailUrl(mMetaInfo.module, mAlbum.id),
				new JsonHttpResponseHandler<AlbumBean>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonData, AlbumBean response) {
						if (response != null && !TextUtils.isEmpty(response.id)) {
							mAlbum = response;
						}
						showAlbum();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							String rawJsonData, AlbumBean errorResponse) {
						LogUtil.e(TAG, "requestAlbum failed " + statusCode);
						showAlbum();
					}

					@Override
					protected AlbumBean parseResponse(String responseBody) throws Throwable {
						AlbumBean album = AlbumBean.getMetaInfo().getItemFromJson(responseBody, "res",
								AlbumBean.getMetaInfo().module);
						if (album == null) {
							album = AlbumBean.getMetaInfo().getItemFromJson(responseBody, "res");
						}
						return album;
					}
				});
	}

	private void showAlbum() {
		if (isFinishing() || mPage != null) {
			return;
		}
		if (mAlbum.userBean == null) {
			mAlbum.userBean = new UserBean();
		}
		mStartFav = mAlbum.isFav;
		((TextView) findViewById(R.id.title)).setText(mAlbum.title == null ? "" : mAlbum.title);

		Bundle args = new Bundle();
		args.putSerializable(ItemListView.KEY_META_INFO, mMetaInfo);
		args.putString(ItemListView.KEY_REQUEST_URL, UrlUtil.getAlbumItemListUrl(mMetaInfo.module, mAlbum.id));
		args.putInt(ItemListView.KEY_REQUEST_COUNT, 30);
		args.putString(ItemListView.KEY_REQUEST_ORDER, "new");
		args.putSerializable(KEY_ALBUM, mAlbum);
		mPage = new AlbumDetailPage<T>(this);
		mPage.init(args);
		FrameLayout container = (FrameLayout) findViewById(R.id.page_container);
		container.addView(mPage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mPage.requestItems();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_layout) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (mAlbum != null && mPage != null && mAlbum.isFav != mStartFav && sAlbumChangeListener != null) {
			sAlbumChangeListener.onChange();
		}
		super.onDestroy();
	}

	@Override
	public String[] getURLs() {
		return new String[]{mMetaInfo == null ? "" : mMetaInfo.module, TAG,
				mAlbum == null ? "" : mAlbum.id};
	}
}
