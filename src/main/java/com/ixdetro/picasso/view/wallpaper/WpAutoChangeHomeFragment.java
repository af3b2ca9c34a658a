/*
 * Home screen for wallpaper auto-change: it shows the current auto-change list and opens the
 * import and delete screens. Data comes from WpAutoChangeLoader under id 1. restartLoader is
 * called in onActivityCreated, onResume and resume(), so the grid reloads each time the screen
 * comes back, for example after a delete. Back and finish both pop the back stack immediately.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixdetro.picasso.model.adapter.common.BaseGridListViewAdapter;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.loader.wallpaper.WpAutoChangeLoader;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.BaseFragment;
import com.ixdetro.picasso.view.FunChangeActivity;
import com.ixdetro.picasso.view.common.InnerListView;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 壁纸自动更换首页
 */
public class WpAutoChangeHomeFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<List<WpBean>>, BaseGridListViewAdapter.GridItemClickListener {

	private static final String TAG = WpAutoChangeHomeFragment.class.getSimpleName();
	/**
	 * The cast in onCreate needs the host activity to be a FunChangeActivity, or it throws
	 * ClassCastException.
	 */
	private FunChangeActivity mActivity;
	private View mBackView;
	private Button mFinish;
	private LinearLayout mImport;
	private LinearLayout mDelete;
	private ListView mListView;
	
	public static void launch(BaseActivity activity) {
		WpAutoChangeHomeFragment fragment = new WpAutoChangeHomeFragment();
		activity.launchFragment(fragment);
	}
	private LocalItemListAdapter mAdapter;

	/**
	 * The adapter starts with this empty list; loaded data reaches the adapter through setItems,
	 * not through this field.
	 */
	private ArrayList<WpBean> mLocalBeans = new ArrayList<WpBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (FunChangeActivity) getActivity();
	}

	@Override
	public Loader<List<WpBean>> onCreateLoader(int id, Bundle args) {
		return new WpAutoChangeLoader(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wp_auto_change_home_fragment,
				container, false);
		initView(view);
		initAdapter();
		initListener();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// restartLoader discards any loader already under id 1 and starts a new load, unlike
		// initLoader on the delete screen.
		getLoaderManager().restartLoader(1, null, this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getLoaderManager().restartLoader(1, null, this);
	}

	private void initAdapter() {
		mAdapter = new LocalItemListAdapter<WpBean>(mActivity, WpBean.getMetaInfo(),
				mLocalBeans);
		mListView.setAdapter(mAdapter);
	}

	private void initView(View view) {
		mBackView = view.findViewById(R.id.back_layout);
		mFinish = (Button) view.findViewById(R.id.auto_finish);
		mImport = (LinearLayout) view.findViewById(R.id.import_picture);
		mDelete = (LinearLayout) view.findViewById(R.id.delete_picture);
		mListView = (InnerListView) view.findViewById(R.id.auto_grid);
	}

	private void initListener() {
		mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.getSupportFragmentManager().popBackStackImmediate();
			}
		});
		mFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.getSupportFragmentManager().popBackStackImmediate();
			}
		});
		mImport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WpAutoChangeAlbumFragment.launch(mActivity, WpAutoChangeHomeFragment.this);
			}
		});
		mDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The delete screen opens only when the adapter holds at least one item; with an
				// empty list the click does nothing.
				if(mAdapter != null && mAdapter.getItemCount() > 0) {
					WpAutoChangeDeleteFragment.launch(mActivity);
				}
			}
		});
		
		mAdapter.setOnGridClickListener(this);
	}

	@Override
	public void onLoadFinished(Loader<List<WpBean>> loader, List<WpBean> data) {
		if (data != null) {
			// Because the loader restarts on every resume, items are set here rather than appended
			// as on the delete screen.
			mAdapter.setItems(data);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoaderReset(Loader<List<WpBean>> loader) {

	}

	/**
	 * Grid clicks have no effect on this screen.
	 */
	@Override
	public void onGridItemClicked(View v, int position, long itemId) {

	}

	@Override
	public void resume() {
		super.resume();
		getLoaderManager().restartLoader(1, null, this);
	}
}
