/*
 * A generic fragment that lists locally stored items described by an ItemMetaInfo, plus a Factory
 * that builds such a page and its tab for a tabbed container. The meta info travels in the
 * fragment arguments. When the view is created, the meta info loads the items asynchronously; the
 * first finished load fills mItems and builds the adapter once. In select mode a click toggles the
 * item. Otherwise the click is handed to the meta info, and a long click opens a confirm dialog
 * that deletes that one item. Selection is kept twice, in each item's isSelected flag and in
 * mSelectedItems, and every method that changes one also updates the other.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.adapter.common.BaseGridListViewAdapter;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.view.GeneralFragment;
import com.ixdetro.picasso.view.livewallpaper.LwThirdLocalActivity;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.VerUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;

public class LocalPage<T extends EntityItemBean> extends GeneralFragment
        implements
        BaseGridListViewAdapter.GridItemClickListener, BaseGridListViewAdapter.GridItemLongClickListener {
    private static final String TAG = LocalPage.class.getSimpleName();
    /**
     * Flipped only by toggleSelectMode, which also copies it into mMetaInfo.isSelectedMode; the
     * adapter is built with that same meta info object.
     */
    protected boolean mSelectMode = false;

    protected InnerListView mListView;
    /**
     * Null until the first finishLoadItems call, and reset to null by onCreateView so that a
     * recreated view starts from an empty list.
     */
    protected ArrayList<T> mItems;
    protected ItemMetaInfo<T> mMetaInfo;
    private LocalItemListAdapter<T> mAdapter;

    private View mLoadingView;
    private ImageView mNothingView;

    private TextView mThirdLw;
    private View mThirdLwLayout;
    /**
     * Holds the same objects from mItems whose isSelected flag is true; created in onCreate, so it
     * exists before any view callback.
     */
    private ArrayList<T> mSelectedItems;

    private DeleteListener mDeleteListener;
    /**
     * Default single-delete listener, which only logs the position it is given.
     */
    private SingleDeleteListener mSingleDeleteListener = new SingleDeleteListener() {
        @Override
        public void deleteFinish(int position) {
            LogUtil.i(TAG, "deleteFinish position = " + position);
        }
    };

    public interface SingleDeleteListener {
        public void deleteFinish(int position);
    }

    public interface DeleteListener {
        void deleteFinish();
    }

    public interface LoadItemListener<T> {
        void startLoadItems();

        void finishLoadItems(ArrayList<T> items);
    }

    /**
     * createPage passes the stored meta info to instancePage; the tab getters fall back to default
     * resources when the meta info leaves an id at zero.
     */
    public static abstract class Factory<T extends EntityItemBean> extends FragmentWithTabFactory {
        protected ItemMetaInfo<T> mMetaInfo;

        protected Factory(ItemMetaInfo<T> metaInfo) {
            this.mMetaInfo = metaInfo;
        }

        public abstract Fragment instancePage(ItemMetaInfo<T> metaInfo);

        protected int getTabNameResId() {
            return mMetaInfo.nameResId;
        }

        protected int getTabBgResId() {
            // A zero id means the meta info sets no tab background, so the shared home tab
            // selector is used.
            return mMetaInfo.tabBgResId == 0 ? R.drawable.selector_tab_home : mMetaInfo.tabBgResId;
        }

        protected int getTabColorResId() {
            return mMetaInfo.tabColorResId == 0 ? R.color.selector_tab_name_text :mMetaInfo.tabColorResId;
        }

        @Override
        public Fragment createPage() {
            return instancePage(mMetaInfo);
        }

        @Override
        public View createTab(Context context) {
            return newTab(context, getTabNameResId(), getTabBgResId(), getTabColorResId());
        }
    }

    /**
     * The anonymous factory builds a plain LocalPage through newPage; subclasses of LocalPage need
     * their own Factory.
     */
    public static <T extends EntityItemBean> Factory<T> getFactory(final ItemMetaInfo<T> metaInfo) {
        return new Factory<T>(metaInfo) {
            @Override
            public Fragment instancePage(ItemMetaInfo<T> metaInfo) {
                return newPage(metaInfo);
            }
        };
    }

    public static View newTab(Context context, int namesId, int bgsID, int colorsId) {
        // Inflated with no parent, so the nav_tab root has no layout params until the caller adds
        // the view to a container.
        View tabView = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
        TextView tabName = (TextView) tabView.findViewById(R.id.tab_name);
        tabView.findViewById(R.id.tab_selected_v).setBackgroundResource(bgsID);
        tabName.setText(namesId);
        ColorStateList colorStateList =context.getResources().getColorStateList(colorsId);
        tabName.setTextColor(colorStateList);
        return tabView;
    }


    /**
     * The meta info is stored as a Serializable under "MetaInfo", the key onCreate reads back.
     */
    public static <T extends EntityItemBean> Fragment newPage(ItemMetaInfo<T> metaInfo) {
        LocalPage localPage = new LocalPage();
        Bundle args = new Bundle();
        args.putSerializable("MetaInfo", metaInfo);
        localPage.setArguments(args);


        return localPage;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedItems = new ArrayList<T>();
        // Precondition: the page was created through newPage or given the same argument; otherwise
        // the next line throws on null.
        mMetaInfo = (ItemMetaInfo) getArguments().getSerializable("MetaInfo");
        // Every new page starts outside select mode, even if the meta info was left in select
        // mode.
        mMetaInfo.isSelectedMode = false;
    }

    @Override
    public boolean autoAnalysisPage() {
        return false;
    }

    protected int viewLayout() {
        return R.layout.local_page;
    }

    protected void initView(View view) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(viewLayout(), container, false);
        mListView = (InnerListView) view.findViewById(R.id.list);
        try {
            // Motion-event splitting exists only from API level 11. Turning it off stops two
            // fingers from touching two rows at once, and any failure is only logged.
            if (VerUtil.sdkSupport(11)) {
                mListView.setMotionEventSplittingEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mNothingView = (ImageView) view.findViewById(R.id.nothing);
        mThirdLwLayout = view.findViewById(R.id.third_lw_layout);
        mThirdLw = (TextView) view.findViewById(R.id.third_lw_textview);
        mLoadingView = view.findViewById(R.id.loading_layout);
        LogUtil.i(TAG, "on Create View mListView = " + mListView);
        initView(view);
        // Clearing both references makes initAdapter build a new adapter for this new list view
        // instead of notifying an adapter bound to an old one.
        mAdapter = null;
        mItems = null;
        initData();
        return view;
    }


    public ItemMetaInfo<T> getMetaInfo() {
        return mMetaInfo;
    }

    public LocalItemListAdapter<T> getAdapter() {
        return mAdapter;
    }

    /**
     * Shows the empty image only when there are no items, and hides it otherwise. If decoding the
     * drawable throws or runs out of memory, the image is cleared and a toast says there is no
     * content.
     */
    protected void showNothingTip() {
        if (mItems == null || mItems.size() == 0) {
            mNothingView.setVisibility(View.VISIBLE);
            try {

                mNothingView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.local_nothing));
            } catch (Exception e) {
                e.printStackTrace();
                mNothingView.setImageDrawable(null);
                ToastUtil.showToast(getActivity(), R.string.local_no_content);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                mNothingView.setImageDrawable(null);
                ToastUtil.showToast(getActivity(), R.string.local_no_content);
            }
        } else {
            hideNothingTip();
        }
    }

    protected void hideNothingTip() {
        mNothingView.setVisibility(View.GONE);
        mNothingView.setImageDrawable(null);
    }

    public SingleDeleteListener getSingleDeleteListener() {
        return mSingleDeleteListener;
    }

    public void setDeleteListener(DeleteListener listener) {
        this.mDeleteListener = listener;
    }


    /**
     * Order matters: flag first, then clear the selection, redraw, and check for emptiness. Needs
     * mAdapter, so it must not be called before the first load finishes.
     */
    public void toggleSelectMode() {
        mSelectMode = !mSelectMode;
        mMetaInfo.isSelectedMode = mSelectMode;
        clearSelectedItems();
        mAdapter.notifyDataSetChanged();
        checkItemsCount();


    }

    public void checkItemsCount() {
        // Only shows the empty tip; it never hides it.
        if (mAdapter.getCount() <= 0) {
            showNothingTip();
        }
    }

    public int getSelectedSizes() {
        return mSelectedItems.size();
    }

    /**
     * Returns the item count, or 0 before the first load.
     */
    public int getItems() {
        if (mItems == null) {
            return 0;
        } else {
            return mItems.size();
        }
    }


    /**
     * Flips one item and mirrors the change in mSelectedItems. Out-of-range positions and an
     * unloaded or empty list are ignored. Removal goes by the list's equals lookup.
     */
    protected void toggleData(int position) {

        if (mItems != null && !mItems.isEmpty() && position < mItems.size()) {
            if (mItems.get(position).isSelected) {
                mItems.get(position).isSelected = false;
                mSelectedItems.remove(mItems.get(position));
            } else {
                mItems.get(position).isSelected = true;
                mSelectedItems.add(mItems.get(position));
            }
        }

    }

    public void clearSelectedItems() {
        // Removing the list from itself empties it.
        mSelectedItems.removeAll(mSelectedItems);
        if (mItems != null) {

            LogUtil.i(TAG, "start clear delete beans " + mItems.size());
            for (int i = 0; i < mItems.size(); i++) {
                mItems.get(i).isSelected = false;
            }
            LogUtil.i(TAG, "clear delete beans end " + mItems.size());
            LogUtil.i(TAG, "deletes size === " + mSelectedItems.size());
        }
    }


    /**
     * The flag means select: true selects all, false deselects all. For example, with 3 items,
     * selectAll(true) sets all three flags and leaves mSelectedItems with those 3 items, while
     * selectAll(false) clears the flags and the list. Assumes items are loaded.
     */
    public void selectAll(boolean clear) {
        for (int i = 0; i < mItems.size(); i++) {
            mItems.get(i).isSelected = clear;
        }
        if (clear) {
            mSelectedItems.removeAll(mSelectedItems);
            mSelectedItems.addAll(mItems);
        } else {
            mSelectedItems.removeAll(mSelectedItems);
        }
        mAdapter.notifyDataSetChanged();
    }


    protected void initData() {

        // startLoadItems shows the loading view. finishLoadItems hides it, appends the loaded
        // items, updates the empty tip, then builds or refreshes the adapter.
        mMetaInfo.loadLocalItems(getActivity(), new LoadItemListener<T>() {
            @Override
            public void startLoadItems() {
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void finishLoadItems(ArrayList<T> items) {
                // The fragment is detached, so its views and the loaded items are left untouched.
                if (getActivity()==null){
                    LogUtil.i(TAG, "finishLoadItems getActivity() = " + getActivity());
                    return;
                }
                mLoadingView.setVisibility(View.GONE);
                if (mItems == null) {
                    // Items are appended rather than replaced, so the list only starts fresh
                    // because onCreateView reset it to null.
                    mItems = new ArrayList<T>();
                }
                mItems.addAll(items);

                showNothingTip();
                initAdapter();
            }
        });


    }

    /**
     * Builds the adapter on the first load and only notifies it on later ones, so the footer and
     * listeners are set up only once per view.
     */
    protected void initAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            // Type 2 pages show the third-party live wallpaper entry with a matching list footer
            if (mMetaInfo.type == 2) {
                mThirdLwLayout.setVisibility(View.VISIBLE);
                final View footerView = new View(getActivity());
                // A blank footer as tall as the entry layout, in the content background color,
                // lets the list scroll its last row past that height. It is added before
                // setAdapter, which older ListView versions require for footers.
                footerView.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mThirdLwLayout.getLayoutParams().height));
                footerView.setBackgroundColor(getActivity().getResources().getColor(R.color.bg_content));
                mListView.addFooterView(footerView);
                mThirdLw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LwThirdLocalActivity.launch(getActivity());
                    }
                });
            }
            mAdapter = new LocalItemListAdapter<T>(getActivity(), mMetaInfo, mItems);
            mAdapter.setOnGridClickListener(this);
            mAdapter.setOnGridLongClickListener(this);
            mListView.setAdapter(mAdapter);
        }

    }

    /**
     * Passes the full list, the current selection and the listener from setDeleteListener, which
     * stays null if none was set.
     */
    public void startDelete() {
        mMetaInfo.deleteLocalItems(getActivity(), mItems, mSelectedItems, mDeleteListener);
    }


    @Override
    public void onGridItemClicked(View view, final int position, long id) {
        // Positions past the item list, such as the type 2 footer, are ignored.
        if (position < mItems.size()) {
            if (mSelectMode) {
                toggleData(position);
                // Only the clicked row's cover is updated, instead of refreshing the whole
                // adapter; its selected state marks a ticked ringtone row.
                View cover = view.findViewById(R.id.cover);
                cover.setVisibility(mItems.get(position).isSelected ? View.VISIBLE : View.GONE);
                cover.setSelected(mItems.get(position).isSelected);
            } else {
                // Outside select mode the meta info handles the click, and the whole list is
                // redrawn afterward.
                mMetaInfo.onLocalItemClicked(this, view, position, mItems);
                mAdapter.notifyDataSetChanged();

            }
            LogUtil.i(TAG, "On Click --- " + position + " mSelectMode = " + mSelectMode);
        }

    }

    @Override
    public void onGridItemLongClicked(View view, final int position, long id) {
        // Long clicks do nothing in select mode, so the batch selection is never mixed with a
        // single delete.
        if (!mSelectMode) {
            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getActivity());
            builder.setTitle(R.string.notice);
            builder.setMessage(R.string.delete_from_mobile);
            builder.setCancelable(true);
            builder.setNegativeButtonSelected(true);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {
                        // The list can be empty by the time the user confirms, so the view is just
                        // refreshed and the empty tip shown.
                        if (mItems.isEmpty()) {
                            mAdapter.notifyDataSetChanged();
                            showNothingTip();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (position < mItems.size()) {
                        // The clicked item joins mSelectedItems, and the meta info then deletes
                        // the selected items from mItems.
                        mSelectedItems.add(mItems.get(position));
                        mMetaInfo.deleteLocalItems(getActivity(), mItems, mSelectedItems, new DeleteListener() {
                            @Override
                            public void deleteFinish() {
                                mAdapter.notifyDataSetChanged();
                                showNothingTip();
                            }
                        });
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();

            LogUtil.i(TAG, "On long Click --- " + position);
        }
    }


    @Override
    public String[] getURLs() {
        // Returns the meta info's module, or an empty string when there is none, followed by the
        // class's simple name.
        return new String[]{mMetaInfo == null ? "" : mMetaInfo.module, TAG};
    }

    public void scrollTop() {
        LogUtil.i(this, "scrollTop");
        // Scrolls smoothly back to the first row; needs the view to have been created.
        mListView.smoothScrollToPosition(0);
    }
}
