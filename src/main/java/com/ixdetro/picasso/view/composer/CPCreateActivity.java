/*
 * Lets the user build an upload of up to nine local images with a short description, shown as a
 * three-column grid of item cells followed by an "add" cell. Tapping the add cell opens a category
 * dialog; its selected() callback launches a local image picker with size limits from online
 * config, and onActivityResult feeds the chosen beans into addUploadBean. The grid's hierarchy
 * listener adds or removes the add cell as items come and go, while mItems mirrors the item cells.
 * Finishing either uploads the items, returns them to the caller, or saves them with the
 * description as a draft that initData restores on the next launch.
 */
package com.ixdetro.picasso.view.composer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridLayout.LayoutParams;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.UploadBean;
import com.ixdetro.picasso.util.ImageUploadUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.composer.local.SelectedLocalImageActivity;
import com.ixdetro.picasso.view.composer.local.SelectedLocalImageActivity.SelectedFilter;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Serves as its own listener for grid hierarchy changes, category selection and the back, close
 * and finish clicks, so each callback below reads the shared fields mItems, mContentGl and
 * mAddContentView.
 */
public class CPCreateActivity extends GeneralActivity implements ViewGroup.OnHierarchyChangeListener, CPCateChoseDialog.OnSelectedListener, OnClickListener {
    private static final String TAG = "CPCreateActivity";

    public static final String KEY_RESULT_ITEMS = "key_result_items";
    public static final String KEY_RESULT_DESC = "key_result_desc";
    public static final int REQUEST_CODE = 1141;
    public static final int RESULT_SUCCESS_CODE = 1142;

    /**
     * Caps how many item cells the grid holds; the grid's child count also includes the add cell
     * while it is attached, which the hierarchy callbacks take into account.
     */
    static private int MAX_CONTENT_COUNT = 9;

    /**
     * Fallback minimum image size passed to the picker when the online size limit is absent,
     * malformed or not positive.
     */
    private static final int MIN_W = 1920;// 最小宽高
    private static final int MIN_H = 1080;

    private View mBackView;
    private View mFinishView;
    private GridLayout mContentGl;

    private static final String TRUSTEESHIP_KEY = "trusteeship_key";// 是否直接上传文件
    /**
     * When true, tapping finish uploads directly; when false, the items go back to the caller as
     * an activity result. launch(Activity) sets no extra, so initData reads the default true.
     */
    private boolean mTrusteeship = true;

    private View mAddContentView;

    /**
     * Kept in step with the item cells: addUploadBean appends to both, and each cell's delete
     * button removes from both.
     */
    private ArrayList<UploadBean> mItems = new ArrayList<UploadBean>();

    private View mUploadNoticeView;
    private View mUploadNoitceCloseView;
    private TextView mUploadNoticeTv;

    private static final int MAX_LENGTH_DESC = 30;
    private EditText mEditTextView;

    /**
     * Set only when finish is tapped with at least one item; finish() reads it to decide between
     * clearing and saving the draft.
     */
    private boolean mWillUpload;

    /**
     * File names under which finish() stores the draft description and item list for initData to
     * read back.
     */
    private static final String PATH_DESC = "path_desc";
    private static final String PATH_ITEM = "path_item";

    public static final void launch(Activity activity) {
        Intent intent = new Intent(activity, CPCreateActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Started for a result, so the fragment gets REQUEST_CODE and, when isTrusteeshipKey is false
     * and items were chosen, RESULT_SUCCESS_CODE with the items and description.
     */
    public static final void launch(Fragment fragment, boolean isTrusteeshipKey) {
        Intent intent = new Intent(fragment.getActivity(), CPCreateActivity.class);
        intent.putExtra(TRUSTEESHIP_KEY, isTrusteeshipKey);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_create_activity);
        // initView must run first, because initData writes into mEditTextView and the grid it
        // creates.
        initView();
        initData();
    }

    private void initData() {
        mTrusteeship = getIntent().getBooleanExtra(TRUSTEESHIP_KEY, true);

        Object descObj = FileUtil.unSerializableFromFile(this, PATH_DESC);
        // Restores a saved draft; a missing or non-String description is ignored, and the list is
        // kept only if it really is an ArrayList.
        ArrayList<UploadBean> itemsObj = (ArrayList<UploadBean>) FileUtil.unSerializableFromFile(this, PATH_ITEM);
        if (descObj instanceof String) {
            mEditTextView.setText((String) descObj);
        }
        if (itemsObj instanceof ArrayList) {
            ArrayList<UploadBean> list = itemsObj;
            Iterator<UploadBean> iterator = list.iterator();
            // Drops entries whose image file is gone, e.g. three saved items with one file deleted
            // restore as two cells.
            while (iterator.hasNext()) {
                UploadBean uploadBean = iterator.next();
                if (!FileUtil.isFileExists(uploadBean.filePath)) {
                    iterator.remove();
                }
            }
            addUploadBean(list);
        }
    }

    private void initView() {
        mBackView = findViewById(R.id.back_layout);
        mBackView.setOnClickListener(this);

        mFinishView = findViewById(R.id.finish_tv);
        mFinishView.setOnClickListener(this);
        mFinishView.setEnabled(false);

        mUploadNoticeView = findViewById(R.id.upload_rule_desc_rl);
        mUploadNoticeTv = (TextView) findViewById(R.id.upload_rule_desc_tv);
        mUploadNoitceCloseView = findViewById(R.id.upload_rule_desc_close_iv);
        mUploadNoitceCloseView.setOnClickListener(this);

        // Passed into the clickable span below, so only the highlighted link text opens the upload
        // statement page.
        OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.i(TAG, "onClick open web");
                WebActivity.launch(v.getContext(), UrlUtil.getUploadStatementPageUrl());
            }
        };

        String uploadNoticeOnline = UmengOnlineUtil.getConfigParam(this, "img_upload_limit_desc");
        LogUtil.i(TAG, "uploadRuleOnline = " + uploadNoticeOnline);
        // Online config text overrides the bundled rule string only when it is non-empty.
        if (TextUtils.isEmpty(uploadNoticeOnline)) {
            uploadNoticeOnline = getResources().getString(R.string.upload_rule);
        }
        mUploadNoticeTv.setText(getUploadNoticeClkbleSpan(clickListener, uploadNoticeOnline));
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan.
        mUploadNoticeTv.setMovementMethod(LinkMovementMethod.getInstance());

        mEditTextView = (EditText) findViewById(R.id.upload_desc_et);
        mEditTextView.setHint("" + String.format(getResources().getString(R.string.upload_desc), MAX_LENGTH_DESC));

        mContentGl = (GridLayout) findViewById(R.id.upload_content_gl);
        // Three columns by three rows gives exactly MAX_CONTENT_COUNT cells.
        mContentGl.setColumnCount(3);
        mContentGl.setRowCount(3);

        int padding = DeviceUtil.dip2px(this, UploadBean.getMetaInfo().padding);
        mContentGl.setPadding(padding, padding, padding, padding);
        // The add cell is added before any item, so it stays the last child and addContentView can
        // insert items just ahead of it.
        if (mAddContentView == null) {
            mAddContentView = createAddView();
        }
        mContentGl.addView(mAddContentView);
        // Registered after the add cell is attached, so that first addView does not trigger
        // onChildViewAdded.
        mContentGl.setOnHierarchyChangeListener(this);
    }

    /**
     * Makes the first occurrence of the link title inside rule clickable, underlined and in the
     * title colour, and forwards its taps to listener.
     */
    private SpannableString getUploadNoticeClkbleSpan(final OnClickListener listener, String rule) {
        SpannableString spannableString = new SpannableString(rule);
        int start = rule.indexOf(getResources().getString(R.string.upload_notice_url_title));
        // the online rule text may not contain the link title
        if (start < 0) {
            return spannableString;
        }
        ClickableSpan span = new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(getResources().getColor(R.color.text_title));
            }

            @Override
            public void onClick(View widget) {
                LogUtil.i(TAG, "onClick");
                if (listener != null) {
                    listener.onClick(widget);
                }
            }
        };
        spannableString.setSpan(span, start, start + getResources().getString(R.string.upload_notice_url_title).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    // 选择完分类后回调此方法
    @Override
    public void selected(CategoryBean bean) {
        LogUtil.i(TAG, "selected bean");

        if (bean != null) {
            String uploadLimitOnline = UmengOnlineUtil.getConfigParam(this, "img_upload_size_limit");
            int minWidth = MIN_W;
            int minHeight = MIN_H;
            if (!TextUtils.isEmpty(uploadLimitOnline)) {
                // Accepts "width,height": "2560,1440" gives 2560x1440; "abc,1080" or "2560" keeps
                // the defaults; ",1080" passes isDigitsOnly for the empty part but parseInt
                // throws, as it does for a number too large for int, so the catch restores the
                // defaults.
                String split[] = uploadLimitOnline.split(",");
                if (split != null && split.length == 2) {
                    String widthStr = split[0];
                    String heightStr = split[1];
                    if (TextUtils.isDigitsOnly(widthStr) && TextUtils.isDigitsOnly(heightStr)) {
                        try {
                            minWidth = Integer.parseInt(widthStr);
                            minHeight = Integer.parseInt(heightStr);
                        } catch (NumberFormatException e) {
                            minWidth = MIN_W;
                            minHeight = MIN_H;
                        }
                        LogUtil.i(TAG, "online width = " + minWidth + " height = " + minHeight);
                    }
                }
            }
            // Catches parsed zeros, e.g. "0,1080" falls back to 1920x1080.
            if (minWidth <= 0 || minHeight <= 0) {
                minWidth = MIN_W;
                minHeight = MIN_H;
            }

            SelectedFilter filter = SelectedFilter.getDefault();
            filter.minHeight = minHeight;
            filter.minWidth = minWidth;
            // Adds the local wallpaper directory, plus the external one when storage exists and
            // the path is non-empty, to the filter's directory list.
            if (filter.dirsFilter != null) {
                filter.dirsFilter.add(Const.Dir.getLocalWp());
                if (DeviceUtil.hasExternalStorage(this)) {
                    String exDirPath = Const.Dir.getExteranlLocalWp(this);
                    if (!TextUtils.isEmpty(exDirPath)) {
                        filter.dirsFilter.add(exDirPath);
                    }
                }
            }
            // With 4 items already present, the picker is allowed 9 - 4 = 5 more.
            SelectedLocalImageActivity.launch(this, bean, MAX_CONTENT_COUNT - mItems.size(), filter);
        }
    }

    /**
     * Builds a cell for each bean in order, wires its delete button, then appends all beans to
     * mItems; null or empty input does nothing.
     */
    public void addUploadBean(ArrayList<UploadBean> beans) {
        LogUtil.i(TAG, "addUploadBean beans size = " + (beans == null ? "null" : beans.size()));
        if (beans != null && !beans.isEmpty()) {
            Iterator<UploadBean> iter = beans.iterator();
            while (iter.hasNext()) {
                final UploadBean bean = iter.next();
                // The id comes from the child count before insertion, which includes the add cell,
                // so with only the add cell present the first bean gets id "1".
                bean.id = "" + mContentGl.getChildCount();
                final View view = addContentView(mContentGl, bean, mContentGl.getChildCount());
                view.findViewById(R.id.upload_delete_iv).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removing the view triggers onChildViewRemoved, which may bring the add
                        // cell back.
                        mContentGl.removeView(view);
                        mItems.remove(bean);
                    }
                });
            }

            mItems.addAll(beans);
        }
    }

    /**
     * Sizes the add cell like an item cell: with a 1080 px display and 10 px padding, w = (1080 -
     * 20) / 3 = 353, so the cell is 333 px wide and 333 px plus the category name height tall,
     * with 10 px margins filling each 353 px column.
     */
    private View createAddView() {
        View view = LayoutInflater.from(this).inflate(R.layout.add_upload_item, null);
        int padding = DeviceUtil.dip2px(this, UploadBean.getMetaInfo().padding);
        int w = (DeviceUtil.getDisplayW(this) - 2 * padding) / mContentGl.getColumnCount();
        int width = w - 2 * padding;
        int heigth = w + getResources().getDimensionPixelSize(R.dimen.cate_name_height) - 2 * padding;
        LayoutParams params = new LayoutParams();
        params.width = width;
        params.height = heigth;
        params.setMargins(padding, padding, padding, padding);
        view.setLayoutParams(params);
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.i(TAG, "onClick mitems size = " + (mItems == null ? "null" : mItems.size()));
                // The dialog reports the chosen category back through selected().
                CPCateChoseDialog.launch(CPCreateActivity.this).setOnSelectedListener(CPCreateActivity.this);
            }

        });
        return view;
    }

    /**
     * Inflates and fills a cell through the bean's meta info, sizes it with the same formula as
     * createAddView, and returns it; returns null when the grid or bean is null.
     */
    private View addContentView(GridLayout contentGl, UploadBean bean, int index) {
        View view = null;
        if (contentGl != null && bean != null) {
            view = bean.metaInfo().createItemView(LayoutInflater.from(this), index, bean);
            bean.metaInfo().createItemViewHolder(view, index, bean).updateView(this, index, bean);

            int padding = DeviceUtil.dip2px(this, UploadBean.getMetaInfo().padding);
            int w = (DeviceUtil.getDisplayW(this) - 2 * padding) / contentGl.getColumnCount();
            int width = w - 2 * padding;
            int heigth = w + getResources().getDimensionPixelSize(R.dimen.cate_name_height) - 2 * padding;
            LayoutParams params = new LayoutParams();
            params.width = width;
            params.height = heigth;
            params.setMargins(padding, padding, padding, padding);
            view.setLayoutParams(params);

            // insert before the trailing "add" view
            int pos = mContentGl.getChildCount() - 1;
            // Guards the empty-grid case, where getChildCount() - 1 would be -1.
            if (pos < 0) {
                pos = 0;
            }

            contentGl.addView(view, pos);
        }
        return view;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        LogUtil.i(TAG, "child view added parent = " + parent);
        if (parent.getId() == mContentGl.getId()) {
            if (mContentGl.getChildCount() > MAX_CONTENT_COUNT) {
                mContentGl.removeView(mAddContentView);
            }
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        LogUtil.i(TAG, "child view remove parent = " + parent);
        if (parent.getId() == mContentGl.getId()) {
            if (mContentGl.getChildCount() < MAX_CONTENT_COUNT && mAddContentView.getParent() == null) {
                mContentGl.addView(mAddContentView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        LogUtil.i(TAG, "onClick");
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.upload_rule_desc_close_iv:
                mUploadNoticeView.setVisibility(View.GONE);
                break;
            case R.id.finish_tv:
                // Nothing happens unless UserUtil.checkIsLogin returns true.
                if (UserUtil.checkIsLogin(this, R.string.upload_not_login)) {
                    String desc = mEditTextView.getText().toString().trim();
                    if (TextUtils.isEmpty(desc)) {
                        desc = "";
                    }
                    LogUtil.i(TAG, "desc lenght = " + desc.length());
                    // A description longer than 30 characters after trimming shows a toast and
                    // keeps the screen open.
                    if (desc.length() > MAX_LENGTH_DESC) {
                        ToastUtil.showToast(this, String.format(getResources().getString(R.string.upload_oo_desc_max), MAX_LENGTH_DESC));
                        return;
                    }
                    // With no items the screen simply closes, and mWillUpload stays false, so the
                    // description is saved as a draft.
                    if (0 < mItems.size()) {
                        mWillUpload = true;
                        // Either hands the items to ImageUploadUtil with the shared composer
                        // listener, or puts them in the result intent for the launching fragment.
                        if (mTrusteeship) {
                            ImageUploadUtil.uploadFile(this, mItems, desc, HomeContentPage.sComposerListener);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra(KEY_RESULT_ITEMS, mItems);
                            intent.putExtra(KEY_RESULT_DESC, mEditTextView.getText().toString().trim());
                            setResult(RESULT_SUCCESS_CODE, intent);
                        }
                        // finish() runs after mWillUpload is set, so the draft files are cleared
                        // rather than saved.
                        finish();
                    } else {
                        finish();
                    }
                }
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);

        @SuppressWarnings("unchecked")
        ArrayList<UploadBean> temps = null;
        // Only this request and result code pair is handled; the beans are read from the
        // "key_selected_items" extra, and a null or empty list is ignored.
        switch (requestCode) {
            case 4368:
                switch (resultCode) {
                    case 4369:
                        if (data != null) {
                            temps = (ArrayList<UploadBean>) data.getSerializableExtra("key_selected_items");
                        }
                        if (temps != null && !temps.isEmpty()) {
                            addUploadBean(temps);
                        }
                        break;
                }
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mItems != null && mItems.size() > 0) {
            if (mFinishView != null) {
                mFinishView.setEnabled(true);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the soft keyboard, which could otherwise stay open over the screen that follows.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditTextView.getWindowToken(), 0);
        // An upload or returned result clears both draft files by writing null; otherwise the
        // current trimmed description and mItems are saved for initData to restore.
        if (mWillUpload) {
            FileUtil.serializableToFile(this, PATH_DESC, null);
            FileUtil.serializableToFile(this, PATH_ITEM, null);
        } else {
            FileUtil.serializableToFile(this, PATH_DESC, mEditTextView.getText().toString().trim());
            FileUtil.serializableToFile(this, PATH_ITEM, mItems);
        }
    }
}
