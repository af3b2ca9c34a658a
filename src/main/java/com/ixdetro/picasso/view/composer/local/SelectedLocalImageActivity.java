/*
 * Lets the user pick up to a caller-given number of local images for one category and hands them
 * back as upload entries. Callers start it through a launch method, which puts the category, the
 * allowed count and a SelectedFilter into the intent. onCreate reads these, builds the views and
 * starts a LocalScanTask. When the scan finishes, each found file becomes a WpBean kept in
 * mAllFileItems, and mItems holds the subset the grid shows for the chosen directory. Taps move
 * beans in and out of mSelectedItems, which survives directory switches, and the finish button
 * turns that list into the result.
 */
package com.ixdetro.picasso.view.composer.local;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdetro.picasso.model.adapter.common.BaseGridListViewAdapter;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.UploadBean;
import com.ixdetro.picasso.model.bean.wallpaper.ImageDirBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.task.local.LocalScanTask;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.common.InnerListView;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.composer.CPCateChoseDialog;
import com.ixdetro.util.StrUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.VerUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectedLocalImageActivity extends GeneralActivity implements BaseGridListViewAdapter.GridItemClickListener,
        ListImageDirPopupWindow.OnDirSelectedListener, CPCateChoseDialog.OnSelectedListener, View.OnClickListener {
    private static final String       tag                     = SelectedLocalImageActivity.class
                                                                      .getSimpleName();

    /**
     * Extra under which the finish button returns an ArrayList of UploadBean to the caller.
     */
    public static final String        KEY_SELECTED_ITEMS      = "key_selected_items";

    /**
     * launch passes REQUEST_CODE to startActivityForResult, and finishing sends RESULT_CODE to
     * setResult, so callers must compare the result code against RESULT_CODE rather than
     * RESULT_OK.
     */
    public static final int           REQUEST_CODE            = 0x1110;
    public static final int           RESULT_CODE             = 0x1111;

    private InnerListView             mListView;
    private ImageView                 mNothingView;
    private View                      mLoadingView;
    private TextView                  mFinishTv;
    private View                      mSelectedCategoryView;
    private View                      mPhotoAlbumNameRl;
    private TextView                  mCategoryTv;
    private TextView                  mPhotoAlbumNameTv;
    private LocalItemListAdapter<WpBean> mAdapter;

    /**
     * Items the grid currently shows. The adapter holds this same list, so it is cleared and
     * refilled in place instead of being replaced once the adapter exists.
     */
    private ArrayList<WpBean>         mItems;
    /**
     * Every bean from the last scan, which directory filtering reads from. mItems shares the same
     * bean objects, so selection flags carry across directory switches.
     */
    private ArrayList<WpBean>         mAllFileItems           = new ArrayList<WpBean>();
    private ItemMetaInfo<WpBean>      mMetaInfo               = WpBean
                                                                      .getMetaInfo();
    private CategoryBean              mCategoryBean;
    /**
     * Upper bound on mSelectedItems. It is 0 when the extra is missing, and then no item can be
     * selected.
     */
    private int                       mAllowCount;

    /**
     * Directory entries shown in the popup. Index 0 is the all-files entry that is added after the
     * scan.
     */
    public List<ImageDirBean>         mImageDirBeans          = new ArrayList<ImageDirBean>();
    private ListImageDirPopupWindow   mListImageDirPopupWindow;
    /**
     * Beans chosen so far, in tap order, which becomes the order of the returned UploadBean list.
     */
    private ArrayList<WpBean>         mSelectedItems          = new ArrayList<WpBean>();
    private View                      mBottomRl;

    private static final String       CATEGORY_KEY            = "category_key";
    private static final String       SELECTED_COUNT_KEY      = "selected_count_key";
    private static final String       SELECTED_FILTER         = "selected_filter";

    private SelectedFilter            mSelectedFilter;

    /**
     * The context must be an Activity, because it is cast in order to start for a result.
     */
    public static void launch(Context context, CategoryBean bean, int count) {
        launch(context, bean, count, SelectedFilter.IMAGE_FILTER);
    }

    public static void launch(Context context, CategoryBean bean, int count, SelectedFilter filter) {
        Intent intent = new Intent(context, SelectedLocalImageActivity.class);
        // The cast requires CategoryBean to be Parcelable, since initData reads it back with
        // getParcelableExtra.
        intent.putExtra(CATEGORY_KEY, (Parcelable) bean);
        intent.putExtra(SELECTED_COUNT_KEY, count);
        intent.putExtra(SELECTED_FILTER, filter);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    public static void launch(Fragment fragment, CategoryBean bean, int count) {
        launch(fragment, bean, count, SelectedFilter.IMAGE_FILTER);
    }

    /**
     * Fragment variant: the result is delivered to the fragment's onActivityResult instead of its
     * activity's.
     */
    public static void launch(Fragment fragment, CategoryBean bean, int count, SelectedFilter filter) {
        Intent intent = new Intent(fragment.getActivity(), SelectedLocalImageActivity.class);
        intent.putExtra(CATEGORY_KEY, (Parcelable) bean);
        intent.putExtra(SELECTED_COUNT_KEY, count);
        intent.putExtra(SELECTED_FILTER, filter);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_iamge_list_activity);
        initData();
        // initData has already shown a toast and called finish when no category arrived. Returning
        // here skips initView, which reads mCategoryBean.name.
        if (mCategoryBean == null) {
            return;
        }
        initView();
        initImageData();
    }

    private void initImageData() {
        // The filter's fields are passed height first, then width, then allowed types and the
        // directory filter.
        LocalScanTask task = new LocalScanTask(this, mSelectedFilter.minHeight,
                mSelectedFilter.minWidth, mSelectedFilter.typesAllow, mSelectedFilter.dirsFilter);
        task.setOnScanListener(new LocalScanTask.OnScanListener() {

            @Override
            public void onStartScan() {
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinishScan(ArrayList<ImageDirBean> dirItems, ArrayList<File> allFiles) {
                mLoadingView.setVisibility(View.GONE);
                if (mItems == null) {
                    mItems = new ArrayList<WpBean>();
                }
                mAllFileItems.clear();
                // Shows the empty placeholder and hides the bottom bar when the scan found no
                // files, otherwise reveals the bottom bar.
                showNothingTip(allFiles);
                for (File subFile : allFiles) {
                    String filepath = subFile.getAbsolutePath();
                    String id = StrUtil.getSubStrBeforeLast(subFile.getName(), ".");

                    WpBean bean = new WpBean();
                    bean.id = id;
                    bean.filePath = filepath;
                    bean.isSelected = false;
                    // Thumbnail, full image and wp all point at the local path, so the adapter
                    // loads the file straight from disk.
                    bean.thumbURL = bean.filePath;
                    bean.imageURL = bean.filePath;
                    bean.wp = bean.filePath;

                    mItems.add(bean);
                }
                // The block below runs only when at least one file was found. After an empty scan
                // the popup and adapter are never created, and the code paths that need them stay
                // inactive.
                if (mItems.size() > 0) {
                    // The combined entry counts every item and uses the first file as its cover.
                    // Inserting it at index 0 makes it the default selected row, and onDirSelected
                    // treats that index as show all.
                    ImageDirBean imageDirBean = new ImageDirBean();
                    imageDirBean.name = "所有图片";
                    imageDirBean.imageCount = mItems.size();
                    imageDirBean.isSelected = true;
                    imageDirBean.firstImagePath = mItems.get(0).filePath;
                    dirItems.add(0, imageDirBean);
                    mImageDirBeans.addAll(dirItems);
                    mPhotoAlbumNameTv.setText(imageDirBean.name);
                    initListDirPopupWindw();
                    // Keeps a master copy of every bean so directory filtering can rebuild mItems
                    // later.
                    mAllFileItems.addAll(mItems);
                    initAdapter();
                }
            }
        });
        task.execute();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView() {
        mListView = (InnerListView) findViewById(R.id.list);
        try {
            // setMotionEventSplittingEnabled exists from API 11, hence the version check and
            // TargetApi. Turning splitting off keeps a second finger from tapping another grid
            // item while the first is still down.
            if (VerUtil.sdkSupport(11)) {
                mListView.setMotionEventSplittingEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mNothingView = (ImageView) findViewById(R.id.nothing);
        mLoadingView = findViewById(R.id.loading_layout);
        mFinishTv = (TextView) findViewById(R.id.finish_tv);
        mSelectedCategoryView = findViewById(R.id.selected_category_rl);
        mCategoryTv = (TextView) findViewById(R.id.category_tv);
        mPhotoAlbumNameTv = (TextView) findViewById(R.id.popto_album_name_tv);
        mPhotoAlbumNameRl = findViewById(R.id.popto_album_name_rl);
        mBottomRl = findViewById(R.id.popto_album_bottom_rl);
        // The bottom bar stays hidden until the scan result calls showNothingTip.
        mBottomRl.setVisibility(View.GONE);
        mCategoryTv.setText(mCategoryBean.name);
        // The first label shows 0 of the allowed count, with the button disabled.
        changeFinishState();
        mPhotoAlbumNameRl.setOnClickListener(this);
        mSelectedCategoryView.setOnClickListener(this);
        mFinishTv.setOnClickListener(this);
    }

    private void initData() {
        mCategoryBean = (CategoryBean) getIntent().getParcelableExtra(CATEGORY_KEY);
        mAllowCount = getIntent().getIntExtra(SELECTED_COUNT_KEY, 0);
        mSelectedFilter = (SelectedFilter) getIntent().getSerializableExtra(SELECTED_FILTER);
        // A missing filter falls back to the image filter, which accepts jpg, jpeg and png.
        if (mSelectedFilter == null) {
            mSelectedFilter = SelectedFilter.IMAGE_FILTER;
        }
        if (mCategoryBean == null) {
            ToastUtil.showToast(SelectedLocalImageActivity.this, R.string.op_failed);
            finish();
        }
    }

    private void initListDirPopupWindw() {
        mListImageDirPopupWindow = new ListImageDirPopupWindow(this, View.inflate(this,
                R.layout.image_dir_popwindow_layout, null), mImageDirBeans);
        // onClick dims the window when it shows the popup. This listener restores full opacity
        // however the popup closes.
        mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        mListImageDirPopupWindow.setOnDirSelectedListener(this);
    }

    protected void showNothingTip(ArrayList items) {
        if (items == null || items.size() == 0) {
            mNothingView.setVisibility(View.VISIBLE);
            mBottomRl.setVisibility(View.GONE);
            // Loading the placeholder drawable may throw or run out of memory. In either case the
            // image is cleared and a toast says there is no local content.
            try {
                mNothingView.setImageDrawable(getResources().getDrawable(R.drawable.local_nothing));
            } catch (Exception e) {
                e.printStackTrace();
                mNothingView.setImageDrawable(null);
                ToastUtil.showToast(SelectedLocalImageActivity.this, R.string.local_no_content);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                mNothingView.setImageDrawable(null);
                ToastUtil.showToast(SelectedLocalImageActivity.this, R.string.local_no_content);
            }
        } else {
            hideNothingTip();
        }
    }

    protected void hideNothingTip() {
        mNothingView.setVisibility(View.GONE);
        // Dropping the drawable releases the placeholder image while it is hidden.
        mNothingView.setImageDrawable(null);
        mBottomRl.setVisibility(View.VISIBLE);
    }

    /**
     * The first call wraps mItems itself. Later calls only notify, because the list's contents
     * change in place.
     */
    protected void initAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new LocalItemListAdapter<WpBean>(this, mMetaInfo, mItems);
            mAdapter.setOnGridClickListener(this);
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onGridItemClicked(View v, int position, long itemId) {
        if (position < mItems.size()) {
            toggleData(position);
            changeFinishState();
            // Updates the selection overlay on the tapped view directly instead of rebinding the
            // whole list.
            v.findViewById(R.id.cover).setVisibility(mItems.get(position).isSelected ? View.VISIBLE : View.GONE);
        }
    }

    protected void toggleData(int position) {
        if (mItems == null || mItems.isEmpty()) {
            return;
        }
        if (position >= mItems.size()) {
            return;
        }
        // Deselecting always succeeds, while selecting stops once the limit is reached. For
        // example, with mAllowCount 3 and three beans already chosen, a fourth tap shows a toast
        // and leaves that bean unselected.
        if (mItems.get(position).isSelected) {
            mItems.get(position).isSelected = false;
            mSelectedItems.remove(mItems.get(position));
        } else {
            if (mSelectedItems.size() >= mAllowCount) {
                ToastUtil.showToast(SelectedLocalImageActivity.this,
                        getString(R.string.can_not_selected));
                return;
            }
            mItems.get(position).isSelected = true;
            mSelectedItems.add(mItems.get(position));
        }
    }

    private void changeFinishState() {
        // Produces the finish text followed by a count such as 2/5. The button is enabled only
        // when at least one item is selected.
        mFinishTv.setText(getString(R.string.finish) + " " + mSelectedItems.size() + "/"
                + mAllowCount);
        mFinishTv.setEnabled(mSelectedItems.size() > 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popto_album_name_rl:
                // The popup exists only after a scan that found files, so taps before then do
                // nothing.
                if (mListImageDirPopupWindow == null) {
                    return;
                }
                if (mListImageDirPopupWindow.isShowing()) {
                    mListImageDirPopupWindow.dismiss();
                } else {
                    mListImageDirPopupWindow.showAsDropDown(v, 0, 0);
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    // An alpha of 0.3 dims the window behind the popup until the dismiss listener
                    // sets it back to 1.
                    lp.alpha = .3f;
                    getWindow().setAttributes(lp);
                }
                break;
            case R.id.selected_category_rl:
                // The dialog reports the chosen category back through selected.
                CPCateChoseDialog.launch(this).setOnSelectedListener(this);
                break;
            case R.id.finish_tv:
                createResultDate();
                Intent intent = new Intent();
                intent.putExtra(KEY_SELECTED_ITEMS, createResultDate());
                // Returns RESULT_CODE with the UploadBean list, then closes.
                setResult(RESULT_CODE, intent);
                finish();
                break;
        }
    }

    /**
     * Builds one UploadBean per selected bean, in selection order, each with its file path and the
     * category current at finish time. An empty selection gives an empty list.
     */
    private ArrayList<UploadBean> createResultDate() {
        ArrayList<UploadBean> uploadBeanArrayList = new ArrayList<UploadBean>();
        UploadBean uploadBean = null;
        for (WpBean wpBean : mSelectedItems) {
            uploadBean = new UploadBean();
            uploadBean.filePath = wpBean.filePath;
            uploadBean.cate = mCategoryBean;
            uploadBeanArrayList.add(uploadBean);
        }
        return uploadBeanArrayList;
    }

    @Override
    public void onDirSelected(int position) {
        ImageDirBean mImageDir = mImageDirBeans.get(position);

        mPhotoAlbumNameTv.setText(mImageDir.name);
        // Clearing and notifying first blanks the grid while the loading view is up.
        mItems.clear();
        mAdapter.notifyDataSetChanged();
        mLoadingView.setVisibility(View.VISIBLE);

        // Index 0 is the all-files entry, so the full list is restored without filtering.
        if (position == 0) {
            mItems.addAll(mAllFileItems);
            mLoadingView.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
            return;
        }

        String dirPath = mImageDir.dirPath;
        // Other entries keep only beans whose parent directory's absolute path equals the entry's
        // dirPath exactly, so files in nested subfolders are left out.
        for (WpBean wpBean : mAllFileItems) {
            File parentFile = new File(wpBean.filePath).getParentFile();
            if (parentFile.getAbsolutePath().equals(dirPath)) {
                mItems.add(wpBean);
            }
        }
        mLoadingView.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void selected(CategoryBean bean) {
        // Only the category changes: selected beans keep their selection, and the new category is
        // attached to them when createResultDate runs.
        mCategoryBean = bean;
        mCategoryTv.setText(mCategoryBean.name);
    }

    /**
     * Extends the page's item-load listener with a callback that delivers the scanned items
     * together with their directory entries.
     */
    public interface LoadLocalItemListener extends LocalPage.LoadItemListener<WpBean> {
        void finishLoadLocalItems(ArrayList<WpBean> itemUrls, ArrayList<ImageDirBean> dirBeans);
    }

    /**
     * Scan criteria handed to LocalScanTask. It is Serializable so launch can put it in the
     * intent.
     */
    public static class SelectedFilter implements Serializable {
        /**
         * IMAGE_FILTER has no size or directory limits and accepts jpg, jpeg and png in lower and
         * upper case, while JGP_FILTER accepts only the jpg and jpeg spellings. These static
         * fields are not final, so reassigning one changes what every later launch uses.
         */
        public static SelectedFilter IMAGE_FILTER = new SelectedFilter(0, 0, null,
                                                          Arrays.asList(new String[] { "jpg",
                                                                  "JPG", "JPEG", "jpeg", "png",
                                                                  "PNG" }));
        public static SelectedFilter JGP_FILTER   = new SelectedFilter(0, 0, null,
                                                          Arrays.asList(new String[] { "jpg",
                                                                  "JPG", "JPEG", "jpeg", }));
        public int                   minWidth;
        public int                   minHeight;
        public List<String>          dirsFilter;
        public List<String>          typesAllow;

        public SelectedFilter(int minWidth, int minHeight, List<String> dirsFilter,
                List<String> typesAllow) {
            super();
            this.minWidth = minWidth;
            this.minHeight = minHeight;
            this.dirsFilter = dirsFilter;
            this.typesAllow = typesAllow;
            // Non-positive minimum sizes become -1 and null lists become empty ones, so the scan
            // task always receives non-null lists. For example, new SelectedFilter(0, 800, null,
            // null) stores width -1, height 800 and two empty lists.
            if (this.minWidth <= 0) {
                this.minWidth = -1;
            }
            if (this.minHeight <= 0) {
                this.minHeight = -1;
            }
            if (this.dirsFilter == null) {
                this.dirsFilter = new ArrayList<String>();
            }
            if (this.typesAllow == null) {
                this.typesAllow = new ArrayList<String>();
            }
        }

        /**
         * Returns the shared IMAGE_FILTER instance, not a copy, so changes made to it are seen by
         * all users.
         */
        public static SelectedFilter getDefault() {
            return IMAGE_FILTER;
        }
    }
}
