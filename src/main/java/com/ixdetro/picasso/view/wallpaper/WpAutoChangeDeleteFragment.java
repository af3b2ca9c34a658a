/*
 * Lets the user mark wallpapers in the auto-change list and delete the marked ones. A loader with
 * id 1 fills mLocalBeans, whose beans back the LocalItemListAdapter. Grid clicks and the
 * select-all button flip each bean's isSelected flag. The finish button runs an AsyncTaskNew that
 * shows a non-cancelable loading dialog, deletes each selected bean by id through
 * WpAutoChangeDbAdapter on the background thread, then shows a toast, dismisses the dialog and
 * pops the back stack.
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
import com.ixdetro.picasso.model.loader.wallpaper.WpAutoChangeLoader;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.BaseFragment;
import com.ixdetro.picasso.view.common.InnerListView;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 自动更换删除图片
 */
public class WpAutoChangeDeleteFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<WpBean>>, BaseGridListViewAdapter.GridItemClickListener {

	private static final String TAG = WpAutoChangeDeleteFragment.class.getSimpleName();
	/**
	 * Set in onCreate and used for the dialog, the toast, the adapter's context and the back-stack
	 * pops.
	 */
	private BaseActivity mActivity;
	private View mBackView;
	
	private Button mFinish;
	private Button mSelectAllBtn;
	private ListView mListView;
	private LocalItemListAdapter<WpBean> mAdapter;
	public static void launch(BaseActivity activity) {
		WpAutoChangeDeleteFragment fragment = new WpAutoChangeDeleteFragment();
		activity.launchFragment(fragment);
	}
	
	/**
	 * Shared by the adapter, the delete task and grid clicks; onLoadFinished replaces it with the
	 * loaded list.
	 */
	private ArrayList<WpBean> mLocalBeans = new ArrayList<WpBean>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (BaseActivity) getActivity();
	}

	@Override
	public Loader<List<WpBean>> onCreateLoader(int id, Bundle args) {
		return new WpAutoChangeLoader(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wp_auto_change_delete_fragment, container, false);
		// Order matters: initAdapter needs mListView from initView, and initListener registers on
		// mAdapter, so the adapter must already exist.
		initView(view);
		initAdapter();
		initListener();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLoader reuses an existing loader with id 1 if there is one, instead of forcing a
		// fresh load.
		getLoaderManager().initLoader(1, null, this);
	}
	
	private void initAdapter() {
		mAdapter = new LocalItemListAdapter<WpBean>(mActivity, WpBean.getMetaInfo(), mLocalBeans);
		mListView.setAdapter(mAdapter);
	}
	
	private void initView(View view) {
		mBackView = view.findViewById(R.id.back_layout);
		mFinish = (Button) view.findViewById(R.id.auto_finish);
		mListView = (InnerListView) view.findViewById(R.id.auto_grid);
		mSelectAllBtn = (Button) view.findViewById(R.id.select_all);
		mSelectAllBtn.setVisibility(View.VISIBLE);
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
						// Showing the dialog is wrapped so that any Exception or Error is only
						// logged; deletion still runs, with dialog left null.
						if(mActivity != null) {
							try{
								CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mActivity);
								builder.setTitle(R.string.notice);
								builder.setMessage(R.string.delete_datas);
								builder.setIsLoadingDialog(true);
								builder.setCancelable(false);
								dialog = builder.show();
							}catch(Exception e) {
								e.printStackTrace();
							} catch (Error e){
								e.printStackTrace();
							}
						}
					}
					
					@Override
					protected Boolean doInBackground(Void... params) {
						WpAutoChangeDbAdapter database = WpAutoChangeDbAdapter.getInstance();
						// Reads the isSelected flags set on the main thread. A failed delete for
						// one bean is logged and the loop goes on to the next bean.
						for(WpBean bean : mLocalBeans) {
							if(bean.isSelected) {
								try {
									database.deleteContent(mActivity, bean.id);
								}catch(Exception e) {
									e.printStackTrace();
								}
							}
						}
						return null;
					}
					
					@Override
					protected void onPostExecute(Boolean result) {
						ToastUtil.showToast(mActivity, R.string.delete_success);
						// Dismisses only a dialog that was created and is still showing.
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
							dialog = null;
						}
						// The back-stack pop is skipped once the fragment is detached or being
						// removed.
						if (WpAutoChangeDeleteFragment.this != null && WpAutoChangeDeleteFragment.this.isAdded() 
								&& !WpAutoChangeDeleteFragment.this.isRemoving()) {
							mActivity.getSupportFragmentManager().popBackStack();
						}
						super.onPostExecute(result);
					}
					
				}.execute();
			}
		});
		mSelectAllBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mAdapter != null) {
					// Toggle keyed on the button label: if it reads choose_all, every item is
					// marked and the label becomes selected_all_cancel; otherwise every item is
					// unmarked and the label returns to choose_all.
					boolean select = mSelectAllBtn.getText().equals(getString(R.string.choose_all));
					for(int position = 0; position < mAdapter.getItemCount(); position ++) {
						WpBean bean = (WpBean) mAdapter.getItem(position);
						bean.isSelected = select;
					}
					// Redraws the rows so they show the new selection flags.
					mAdapter.notifyDataSetChanged();
					int id = select ? R.string.selected_all_cancel:R.string.choose_all;
					mSelectAllBtn.setText(id);
				}
			}
		});
		
		mAdapter.setOnGridClickListener(this);
	}
	
	@Override
	public void onLoadFinished(Loader<List<WpBean>> loader, List<WpBean> data) {
		if(data != null) {
			// The cast requires the loader to deliver an ArrayList. Afterwards the delete task and
			// grid clicks work on the same bean objects handed to the adapter.
			mLocalBeans = (ArrayList<WpBean>) data;
			mAdapter.addItems(mLocalBeans);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoaderReset(Loader<List<WpBean>> loader) {
		
	}

	@Override
	public void onGridItemClicked(View v, int position, long itemId) {
		// Position indexes mLocalBeans directly. The cover overlay on the clicked view is updated
		// in place instead of notifying the adapter.
		boolean select = !mLocalBeans.get(position).isSelected;
		mLocalBeans.get(position).isSelected = select;
		View coverView = v.findViewById(R.id.cover);
		coverView.setVisibility(select ? View.VISIBLE : View.GONE);
	}
}
