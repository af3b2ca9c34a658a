/*
 * Shows the wallpapers of one local album as a selectable list and saves the checked ones through
 * WpAutoChangeDbAdapter. The album string arrives in the arguments under KEY, is read in onCreate
 * and handed to WpAlbumDetailLoader, whose result replaces mWpBeans and is added to the adapter.
 * Taps toggle a bean's isSelected flag and its cover overlay, and the select-all button sets every
 * adapter item to one state. The finish button runs a background task that inserts each selected
 * bean, then shows a toast, dismisses its dialog and pops the back stack.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.adapter.common.BaseGridListViewAdapter;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.WpAutoChangeDbAdapter;
import com.ixdetro.picasso.model.loader.wallpaper.WpAlbumDetailLoader;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.BaseFragment;
import com.ixdetro.picasso.view.common.InnerListView;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class WpAutoChangAlbumDetailFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<List<WpBean>> ,BaseGridListViewAdapter.GridItemClickListener {

	/**
	 * Argument key for the album string passed to the loader; WpAutoChangeAlbumFragment puts an
	 * album's cover value under it.
	 */
	public final static String KEY = "key";
	private String mAlumName;
	private final static String TAG = WpAutoChangAlbumDetailFragment.class
			.getSimpleName();
	private BaseActivity mActivity;
	private View mBackView;
	private Button mFinish;
	private ListView mListView;
	private LocalItemListAdapter<WpBean> mAdapter;
	private CustomAlertDialog cpDialog;
	private Button mSelectAllBtn;
	/**
	 * Starts empty so the adapter can be built before loading; onLoadFinished later replaces this
	 * reference, and clicks and saving read the replaced list.
	 */
	private ArrayList<WpBean> mWpBeans = new ArrayList<WpBean>();

	/**
	 * The bundle must hold KEY, because onCreate reads the arguments without a null check.
	 */
	public static void launch(BaseActivity acitvity, Bundle arguments) {
		WpAutoChangAlbumDetailFragment fragment = new WpAutoChangAlbumDetailFragment();
		fragment.setArguments(arguments);
		acitvity.launchFragment(fragment);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (BaseActivity) getActivity();
		mAlumName = getArguments().getString(KEY);
	}

	/**
	 * A cancelable loading dialog is shown whenever the loader is created; onLoadFinished and
	 * onLoaderReset dismiss it.
	 */
	@Override
	public Loader<List<WpBean>> onCreateLoader(int id, Bundle args) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mActivity);
		builder.setIsLoadingDialog(true);
		builder.setTitle(mActivity.getString(R.string.loading_title));
		builder.setMessage(mActivity.getString(R.string.loading_wait));
		builder.setCancelable(true);
		cpDialog = builder.show();
		return new WpAlbumDetailLoader(getActivity(), mAlumName);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.wp_auto_change_home_fragment,
				container, false);
		initView(root);
		initAdapter();
		initListener();
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Started here rather than in onCreate because onLoadFinished uses mAdapter, which
		// onCreateView builds first.
		getLoaderManager().initLoader(0, null, this);
	}

	private void initAdapter() {
		mAdapter = new LocalItemListAdapter<WpBean>(mActivity,
				WpBean.getMetaInfo(), mWpBeans);
		mListView.setAdapter(mAdapter);
	}

	private void initView(View root) {
		mBackView = root.findViewById(R.id.back_layout);
		mFinish = (Button) root.findViewById(R.id.auto_finish);
		mSelectAllBtn = (Button) root.findViewById(R.id.select_all);
		// The layout is shared with the auto-change home screen, so select-all is shown and the
		// edit control hidden.
		mSelectAllBtn.setVisibility(View.VISIBLE);
		View edit = root.findViewById(R.id.auto_edit);
		edit.setVisibility(View.GONE);
		mListView = (InnerListView) root.findViewById(R.id.auto_grid);
	}

	private void initListener() {
		mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.getSupportFragmentManager().popBackStack();
			}
		});
		mFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AsyncTaskNew<Void, Void, Boolean>() {
					private CustomAlertDialog dialog;

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// Errors as well as exceptions are caught, so a dialog that cannot be
						// shown does not stop the save.
						if (null != mActivity) {
							try {
								CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mActivity);
								builder.setTitle(R.string.notice);
								builder.setMessage(R.string.save_datas);
								builder.setIsLoadingDialog(true);
								builder.setCancelable(false);
								dialog = builder.show();
							} catch (Exception e) {
								e.printStackTrace();
							} catch (Error e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					protected Boolean doInBackground(Void... params) {
						 WpAutoChangeDbAdapter dbAdapter = WpAutoChangeDbAdapter.getInstance();
							// Runs off the main thread over the loaded list; an insert that throws
							// is logged and skipped so the remaining selected beans are still
							// saved.
							for (WpBean bean : mWpBeans) {
								if (bean.isSelected) {
									try {
										dbAdapter.insertCategory(mActivity, bean.id, bean.filePath);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						// onPostExecute never reads this result, so the success toast is shown
						// however the inserts went.
						return null;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						ToastUtil.showToast(mActivity, R.string.save_success);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}
						// Pops only while the fragment is still attached and not being removed, so
						// a task that finishes after the user has already left does not pop
						// another screen.
						if (WpAutoChangAlbumDetailFragment.this != null && WpAutoChangAlbumDetailFragment.this.isAdded()
								&& !WpAutoChangAlbumDetailFragment.this.isRemoving()) {
							mActivity.getSupportFragmentManager()
									.popBackStack();
						}
						super.onPostExecute(result);
					}

				}.execute();
			}
		});
		
		this.mSelectAllBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAdapter != null) {
					// The label decides the direction: with 3 items and the label reading
					// choose_all, all three become selected and the label switches to
					// selected_all_cancel; the next press clears all three and restores
					// choose_all.
					boolean isSelect = mSelectAllBtn.getText().equals(
							getString(R.string.choose_all));
					for (int i = 0; i < mAdapter.getItemCount(); i++) {
						((WpBean) mAdapter.getItem(i)).isSelected = isSelect;
					}
					mAdapter.notifyDataSetChanged();
					mSelectAllBtn
							.setText(isSelect ? R.string.selected_all_cancel
									: R.string.choose_all);
				}
			}
		});
		// Needs mAdapter to exist, which is why onCreateView calls initAdapter before
		// initListener.
		mAdapter.setOnGridClickListener(this);
	}

	@Override
	public void onLoadFinished(Loader<List<WpBean>> loader, List<WpBean> data) {
		if (cpDialog != null && cpDialog.isShowing()) {
			cpDialog.dismiss();
		}
		if (null != data) {
			// The cast assumes the loader delivers an ArrayList; any other List type would throw
			// ClassCastException here.
			mWpBeans = (ArrayList<WpBean>) data;
			mAdapter.addItems(mWpBeans);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoaderReset(Loader<List<WpBean>> loader) {
		if (cpDialog != null && cpDialog.isShowing()) {
			cpDialog.dismiss();
		}
	}
	@Override
	public void onGridItemClicked(final View v, final int position, long id) {
		// The position indexes mWpBeans, so the adapter's items must be in the same order; only
		// the clicked row's cover is updated, without a full adapter refresh.
		boolean cur = !mWpBeans.get(position).isSelected;
		mWpBeans.get(position).isSelected = cur;
		v.findViewById(R.id.cover).setVisibility(cur?View.VISIBLE:View.GONE);
	}
}
