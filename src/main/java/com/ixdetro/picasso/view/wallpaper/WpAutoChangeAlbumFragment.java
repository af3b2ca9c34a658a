/*
 * Lists the device's local albums and opens WpAutoChangAlbumDetailFragment for the one tapped.
 * WpLocalAlbumLoader is started once the activity exists, a cancelable loading dialog covers the
 * load, and onLoadFinished puts the result into both mLocalAlbumBeans and the adapter. A tap
 * passes that album's cover string under the detail fragment's KEY. The back view and the hidden
 * finish button both pop the back stack immediately.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.adapter.common.BaseGridListViewAdapter;
import com.ixdetro.picasso.model.adapter.wallpaper.WpAutoChangeAlbumAdapter;
import com.ixdetro.picasso.model.bean.wallpaper.WpLocalAlbumBean;
import com.ixdetro.picasso.model.loader.wallpaper.WpLocalAlbumLoader;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.BaseFragment;
import com.ixdetro.picasso.view.common.InnerListView;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class WpAutoChangeAlbumFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<List<WpLocalAlbumBean>> ,BaseGridListViewAdapter.GridItemClickListener, BaseGridListViewAdapter.GridItemLongClickListener {

	private final static String TAG = WpAutoChangeAlbumFragment.class
			.getSimpleName();
	private BaseActivity mActivity;
	private View mBackView;
	private Button mFinish;
	private ListView mListView;
	private WpAutoChangeAlbumAdapter mAdapter;
	private CustomAlertDialog cpDialog;
	/**
	 * Replaced in onLoadFinished so that onGridItemClicked looks up positions in the same list the
	 * adapter shows.
	 */
	private ArrayList<WpLocalAlbumBean> mLocalAlbumBeans = new ArrayList<WpLocalAlbumBean>();
	
	/**
	 * Launches a new instance with no arguments, since this screen needs none.
	 */
	public static void launch(BaseActivity acitvity, Fragment parent) {
		Fragment fragment = new WpAutoChangeAlbumFragment();
		acitvity.launchFragment(fragment);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (BaseActivity) getActivity();
	}

	/**
	 * The loading dialog opened here stays up until onLoadFinished or onLoaderReset dismisses it.
	 */
	@Override
	public Loader<List<WpLocalAlbumBean>> onCreateLoader(int id, Bundle args) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mActivity);
		builder.setIsLoadingDialog(true);
		builder.setTitle(mActivity.getString(R.string.loading_title));
		builder.setMessage(mActivity.getString(R.string.loading_wait));
		builder.setCancelable(true);
		cpDialog = builder.show();
		return new WpLocalAlbumLoader(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.wp_album_home_fragment,
				container, false);
		initView(root);
		initAdapter();
		initListener();
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Started after onCreateView has built mAdapter, which onLoadFinished needs.
		getLoaderManager().initLoader(2, null, this);
	}

	private void initAdapter() {
		mAdapter = new WpAutoChangeAlbumAdapter(mActivity, mLocalAlbumBeans);
		mAdapter.setParams(2, 1);
		mListView.setAdapter(mAdapter);
	}

	private void initView(View root) {
		mBackView = root.findViewById(R.id.back_layout);
		mFinish = (Button) root.findViewById(R.id.auto_finish);
		// INVISIBLE rather than GONE keeps the button's space in the shared layout while hiding
		// it.
		mFinish.setVisibility(View.INVISIBLE);
		mListView = (InnerListView) root.findViewById(R.id.auto_grid);
	}

	private void initListener() {
		mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// popBackStackImmediate removes this screen synchronously inside the click,
				// instead of scheduling the pop.
				mActivity.getSupportFragmentManager().popBackStackImmediate();
			}
		});
		mFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.getSupportFragmentManager().popBackStackImmediate();
			}
		});
		
		// Only the click listener is attached to the adapter here.
		mAdapter.setOnGridClickListener(this);
	}

	@Override
	public void onLoadFinished(Loader<List<WpLocalAlbumBean>> loader,
			List<WpLocalAlbumBean> data) {
		if (cpDialog != null && cpDialog.isShowing()) {
			cpDialog.dismiss();
		}
		if (null != data) {
			// The cast assumes the loader returns an ArrayList; the same data is also given to the
			// adapter so field and adapter stay aligned.
			mLocalAlbumBeans = (ArrayList<WpLocalAlbumBean>) data;
			mAdapter.setLocalWallpapers(data);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoaderReset(Loader<List<WpLocalAlbumBean>> loader) {
		if (cpDialog != null && cpDialog.isShowing()) {
			cpDialog.dismiss();
		}
	}

	@Override
	public void onGridItemLongClicked(View view, int position,
			long sortorder) {
		//没有使用
	}

	@Override
	public void onGridItemClicked(View view, int position, long id) {
		Bundle bundle = new Bundle();
		// The cover value is what the detail fragment reads in onCreate and passes to
		// WpAlbumDetailLoader as the album.
		bundle.putString(WpAutoChangAlbumDetailFragment.KEY, mLocalAlbumBeans
				.get(position).getCover());
		WpAutoChangAlbumDetailFragment.launch(mActivity, bundle);
	}

}
