/*
 * Selection screen where the user picks which local live wallpapers take part in auto change. On
 * creation it reads the saved ids from LwDbAdapter into mAutoChangeLwList and loads the local
 * items through LwBean's meta info. It marks the saved items as selected and shows everything in a
 * grid adapter built on mItems. Grid taps and the select-all button keep each item's isSelected
 * flag and mSelectedItems in step. Finishing replaces the stored auto-change ids with the
 * selection and turns live-wallpaper auto change on.
 */
package com.ixdetro.picasso.view.livewallpaper;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixdetro.picasso.model.adapter.common.BaseGridListViewAdapter;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.database.LwDbAdapter;
import com.ixdetro.picasso.util.livewallpaper.LwPrefUtil;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.BaseFragment;
import com.ixdetro.picasso.view.common.InnerListView;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class LwAutoChangeSelectFragment extends BaseFragment implements View.OnClickListener,
        BaseGridListViewAdapter.GridItemClickListener {
    private static final String TAG = LwAutoChangeSelectFragment.class.getSimpleName();

    private InnerListView mLocalListView;
    private View mBackView;
    private TextView mTitleView;
    /**
     * Items currently selected, kept in step with each item's isSelected flag and written to the
     * database on finish.
     */
    private ArrayList<LwBean> mSelectedItems;
    /**
     * Ids read from the auto-change table each time initData runs.
     */
    private List<String> mAutoChangeLwList;

    private BaseActivity mActivity;

    private ItemMetaInfo<LwBean> mMetaInfo;
    private LocalItemListAdapter<LwBean> mAdapter;

    private Button mAutoFinish;
    /**
     * Every loaded item, and also the list the adapter was built on, so changes here show after
     * notifyDataSetChanged.
     */
    private ArrayList<LwBean> mItems;

    private Button mSelectAllBtn;

    /**
     * replaceMode true swaps out the contents of the fragment container, and false stacks this
     * screen over them; either way Back returns to the previous state. commitAllowingStateLoss
     * lets the commit go through even after the activity has saved its state.
     */
    public static final void launch(FragmentActivity activity, boolean replaceMode) {
        FragmentManager fm = activity.getSupportFragmentManager();
        final LwAutoChangeSelectFragment fragment = new LwAutoChangeSelectFragment();

        // 需要把本页面加入到fragment中
        FragmentTransaction ft = fm.beginTransaction();
        if (replaceMode) {
            ft.replace(R.id.fragment, fragment, TAG);
        } else {
            ft.add(R.id.fragment, fragment, TAG);
        }
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * The lists are created here so they exist before any view code or load callback uses them.
     */
    public LwAutoChangeSelectFragment() {
        super();
        mSelectedItems = new ArrayList<>();
        mAutoChangeLwList = new ArrayList<>();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.lw_auto_change_select_fragment, container, false);
        getFindViewById(root);
        setViewListener();
        initData();
        return root;
    }


    private void getFindViewById(View root) {
        mBackView = root.findViewById(R.id.back_layout);
        mTitleView = (TextView) root.findViewById(co.bxvip.sdk.R.id.title);

        mAutoFinish = (Button) root.findViewById(R.id.auto_finish);

        mSelectAllBtn = (Button) root.findViewById(R.id.select_all);
        mSelectAllBtn.setVisibility(View.VISIBLE);

        mLocalListView = (InnerListView) root.findViewById(R.id.auto_grid_lw);
    }

    private void setViewListener() {
        mBackView.setOnClickListener(this);
        mAutoFinish.setOnClickListener(this);
        mSelectAllBtn.setOnClickListener(this);
    }


    private void initData() {
        // The saved ids are read before loading so the load callback can match against them.
        getAllAutoChangeId();
        // On a reload the old items and selection are dropped first, because the callback appends.
        if (mItems != null) {
            mItems.clear();
            mSelectedItems.clear();
        }
        mMetaInfo = LwBean.getMetaInfo();
        mMetaInfo.loadLocalItems(getActivity(), new LocalPage.LoadItemListener<LwBean>() {
            @Override
            public void startLoadItems() {
            }

            @Override
            public void finishLoadItems(ArrayList<LwBean> items) {
                if (mItems == null) {
                    mItems = new ArrayList<>();
                }
                mItems.addAll(items);

                // Marks the saved items as selected. The loop stops once it has found as many
                // matches as there are saved ids: with 2 saved ids matched at indexes 0 and 2, the
                // items after index 2 are not checked.
                if (null != mAutoChangeLwList && mAutoChangeLwList.size() > 0) {
                    int findAutoChangeIds = 0;
                    int number = mAutoChangeLwList.size();
                    for (int i = 0; i < mItems.size(); i++) {
                        if (mAutoChangeLwList.contains(mItems.get(i).id)) {
                            findAutoChangeIds++;
                            mItems.get(i).isSelected = true;
                            if (!mSelectedItems.contains(mItems.get(i))) {
                                mSelectedItems.add(mItems.get(i));
                            }
                        }
                        if (findAutoChangeIds >= number) {
                            break;
                        }
                    }
                    // The label shows what a tap would do: cancel all when everything is selected,
                    // choose all otherwise. With no saved ids the label is left as it is.
                    if (mSelectedItems.size() == mItems.size()) {
                        mSelectAllBtn.setText(R.string.selected_all_cancel);
                    } else {

                        mSelectAllBtn.setText(R.string.choose_all);
                    }
                }
                initAdapter();
            }
        });

    }

    private void initAdapter() {
        // The adapter is created once over mItems. Later loads refresh it and attach it to the
        // current list view.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mLocalListView.setAdapter(mAdapter);
        } else {

            mAdapter = new LocalItemListAdapter<LwBean>(mActivity, mMetaInfo, mItems);

            mAdapter.setOnGridClickListener(this);
            mLocalListView.setAdapter(mAdapter);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back_layout:
                this.mActivity.getSupportFragmentManager().popBackStack();
                break;

            case R.id.select_all: {
                if (mAdapter == null) {
                    return;
                }
                boolean checked = false;
                // The mode comes from the label: choose_all selects every item, and any other
                // label clears them all.
                if (mSelectAllBtn.getText().equals(getString(R.string.choose_all))) {
                    checked = true;
                }

                LwBean item;
                for (int i = 0, size = mAdapter.getItemCount(); i < size; i++) {
                    item = (LwBean) mAdapter.getItem(i);
                    // Items already in the target state are skipped, so this loop never adds an
                    // item to mSelectedItems twice.
                    if (item.isSelected == checked) {
                        continue;
                    }
                    item.isSelected = checked;

                    if (checked) {
                        mSelectedItems.add(item);
                    } else {
                        mSelectedItems.remove(item);
                    }

                }
                mAdapter.notifyDataSetChanged();
                mSelectAllBtn.setText(checked ? R.string.selected_all_cancel : R.string.choose_all);
            }
            break;

            case R.id.auto_finish: {
                // An empty selection is refused with a toast, and the screen stays open.
                if (mSelectedItems.size() > 0) {
                    try {
                        // The stored ids are replaced, not merged: the table is cleared, then each
                        // selected id is added. A failed insert is printed and the remaining
                        // inserts continue.
                        LwDbAdapter.getInstance().clearAllAutoChange(mActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; i < mSelectedItems.size(); i++) {
                        try {
                            LwDbAdapter.getInstance().addAutoChange(mActivity, mSelectedItems.get(i).id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Auto change is switched on after saving, then the screen closes at once.
                    LwPrefUtil.setAutoChangeLiveWallpaper(mActivity, true);
                    mActivity.getSupportFragmentManager().popBackStackImmediate();
                } else {
                    ToastUtil.showToast(mActivity, R.string.please_lw_wallpaper);
                }
                break;
            }
        }

    }


    private void getAllAutoChangeId() {
        // Cleared first so repeated loads don't stack ids. The cursor is closed in finally even
        // when reading fails.
        mAutoChangeLwList.clear();
        Cursor cursor = null;
        try {
            cursor = LwDbAdapter.getInstance().getAutoChangeAll(mActivity);
            while (cursor.moveToNext()) {
                mAutoChangeLwList.add(cursor.getString(cursor.getColumnIndex(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_CID)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CtxUtil.closeDBCursor(cursor);
        }
    }

    @Override
    public void onGridItemClicked(View view, int position, long id) {
        // Flips the item, then shows the cover overlay on the tapped cell only while it is
        // selected, without refreshing the whole grid.
        toggleData(position);
        view.findViewById(R.id.cover).setVisibility(mItems.get(position).isSelected ? View.VISIBLE : View.GONE);
    }

    protected void toggleData(int position) {
        // position is used directly as an index into mItems, the list the adapter was built on.
        if (mItems.get(position).isSelected) {
            mItems.get(position).isSelected = false;
            mSelectedItems.remove(mItems.get(position));
        } else {
            mItems.get(position).isSelected = true;
            mSelectedItems.add(mItems.get(position));
        }
    }

}
