/*
 * Shows a translucent dialog with a two-column grid of categories for the user to pick from.
 * launch reads a locally cached category list and hands it to the fragment through its arguments.
 * onCreate turns a missing list into an empty one, and onCreateView builds the grid; when the list
 * is empty, it shows a loading view and fetches categories from the server. A successful fetch
 * appends to mItems, the list the adapter was built with, and refreshes the grid. Tapping a cell
 * flips that category's selected flag, redraws the cell, reports the category to the listener and
 * closes the dialog.
 */
package com.ixdetro.picasso.view.composer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.model.adapter.gridview.CateChoseAdapter;
import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.manager.LoadingViewManager;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.GeneralDialogFragment;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;

import org.apache.http.Header;

public class CPCateChoseDialog extends GeneralDialogFragment {
    private static final String tag = "CPCateChoseDialog";
    /**
     * Bundle key under which launch passes the cached category list to onCreate.
     */
    private static final String KEY_CATES = "key_cates";
    private GridView mGridView;
    private ArrayList<CategoryBean> mItems;
    private CateChoseAdapter mAdapter;
    private View mLoadingView;
    private RelativeLayout mLoadingRl;
    private OnSelectedListener mListener;

    public static CPCateChoseDialog launch(FragmentActivity activity) {
        // Reads the list cached in the "wp_cates" file. Anything that is not an ArrayList, null
        // included, becomes null, which onCreate turns into an empty list.
        ArrayList<CategoryBean> items = (ArrayList<CategoryBean>) FileUtil
                .unSerializableFromFile(activity, "wp_cates");
        if (!(items instanceof ArrayList)) {
            items = null;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        CPCateChoseDialog dialog = new CPCateChoseDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_CATES, items);
        dialog.setArguments(bundle);
        // The dialog is shown before it is returned, so a listener set on the returned object
        // arrives after show. mListener is read only when a cell is tapped.
        dialog.show(fm, CPCateChoseDialog.tag);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
        mItems = (ArrayList<CategoryBean>) getArguments().getSerializable(
                KEY_CATES);
        if (null == mItems) {
            mItems = new ArrayList<CategoryBean>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cp_cate_chose_dialog, null);
        // Taps that reach the root view close the dialog without making a selection.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CPCateChoseDialog.this.dismissAllowingStateLoss();
            }
        });
        // The order matters. initView creates mAdapter, which updateView uses, and it sets
        // mLoadingRl, which initLoadingView needs to attach the loading view.
        initView(view);
        updateView();
        initLoadingView(view);
        // Only an empty cached list triggers a network request. A non-empty cache is shown as it
        // is, with no refresh.
        if (null == mItems || mItems.isEmpty()) {
            mLoadingRl.setVisibility(View.VISIBLE);
            requestItems();
        }
        return view;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.mListener = listener;
    }

    private void initView(View view) {
        View contentRootView = view.findViewById(R.id.dialog_root_rl);
        ViewGroup.LayoutParams params = contentRootView.getLayoutParams();
        // The content area is 70% of display width and 60% of display height; for example,
        // 1080×1920 gives 756×1152 pixels after int truncation.
        params.width = (int) (DeviceUtil.getDisplayW(getActivity()) * 0.7);
        params.height = (int) (DeviceUtil.getDisplayH(getActivity()) * 0.6);
        contentRootView.setLayoutParams(params);
        mGridView = (GridView) view.findViewById(R.id.dialog_gridview);
        mGridView.setNumColumns(2);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Flips the flag on the bean itself, so the change stays in mItems. The same bean
                // object then goes to the cell and to the listener.
                mItems.get(position).isSeleted = !mItems.get(position).isSeleted;
                LogUtil.i(tag, "onItemClick position = " + position
                        + " isSelected = " + mItems.get(position).isSeleted);
                CategoryBean bean = mItems.get(position);
                // The cell is redrawn only when it is a CPCateView; any other view is left as it
                // is.
                if (view instanceof CPCateView) {
                    ((CPCateView) view).update(bean);
                }
                if (mListener != null) {
                    mListener.selected(bean);
                }
                CPCateChoseDialog.this.dismissAllowingStateLoss();
            }
        });
        mAdapter = new CateChoseAdapter(getActivity(), mItems);
        mGridView.setAdapter(mAdapter);
        mLoadingRl = (RelativeLayout) view.findViewById(R.id.dialog_loading_rl);
        // Hidden by default; onCreateView shows it only when a request is needed.
        mLoadingRl.setVisibility(View.GONE);
    }

    private void initLoadingView(View view) {
        mLoadingView = LoadingViewManager.createLoadingView(view.getContext());
        View failedTryBtn = mLoadingView.findViewById(R.id.loading_failed_try);
        failedTryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a failed load, this button switches the loading view back to Loading and
                // requests again.
                LoadingViewManager.resetLoadingState(mLoadingView,
                        LoadingViewManager.RequestResultType.Loading);
                requestItems();
            }
        });
        View disNetworkBtn = mLoadingView
                .findViewById(R.id.network_disconnection_btn);
        disNetworkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With a connection, this button retries in the same way. Without one it opens
                // system Settings, and if that launch fails it shows op_failed and logs the
                // exception.
                if (NetUtil.hasConnection(view.getContext())) {
                    LoadingViewManager.resetLoadingState(mLoadingView,
                            LoadingViewManager.RequestResultType.Loading);
                    requestItems();
                    return;
                }
                try {
                    view.getContext().startActivity(
                            new Intent(android.provider.Settings.ACTION_SETTINGS));
                } catch (Exception e) {
                    ToastUtil.showToast(view.getContext(), R.string.op_failed);
                    e.printStackTrace();
                    CrashlyticsUtil.logException(e);
                }
            }
        });
        // Centers the loading view inside the loading container. If the container is missing, the
        // view is never attached.
        if (mLoadingRl != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mLoadingView.setLayoutParams(params);
            mLoadingRl.addView(mLoadingView);
        }
    }

    private void updateView() {
        LogUtil.i(CPCateChoseDialog.tag, "updateView mItems size = "
                + (mItems == null ? "null" : mItems.size()));
        // Logs each category name and refreshes the grid. An empty list leaves the adapter
        // untouched.
        if (null != mItems && !mItems.isEmpty()) {
            for (CategoryBean bean : mItems) {
                LogUtil.i(tag, "cate name = " + bean.name);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private void requestItems() {
        // The request URL is built from the module field of WpBean's meta info.
        String url = UrlUtil.getCateListUrl(WpBean.getMetaInfo().module);
        LogUtil.i(tag, "requestItems url = " + url);
        HttpClientSingleton
                .getInstance()
                .get(getActivity(), url,
                        new JsonHttpResponseHandler<ArrayList<CategoryBean>>() {

                            @Override
                            protected ArrayList<CategoryBean> parseResponse(
                                    String responseBody) throws Throwable {
                                // The response body is parsed inside the handler, and the
                                // resulting list reaches onSuccess as response.
                                ArrayList<CategoryBean> items = CategoryBean
                                        .getMetaInfo().getItemListFromJson(
                                                responseBody);
                                return items;
                            }

                            @Override
                            public void onSuccess(int statusCode,
                                    Header[] headers, String rawJsonResponse,
                                    ArrayList<CategoryBean> response) {
                                LoadingViewManager
                                        .resetLoadingState(
                                                mLoadingView,
                                                LoadingViewManager.RequestResultType.Success);
                                // Hides the loading container and appends the parsed items to
                                // mItems, then redraws the grid through updateView.
                                mLoadingRl.setVisibility(View.GONE);
                                mItems.addAll(response);
                                updateView();
                            }

                            @Override
                            public void onFailure(
                                    int statusCode,
                                    Header[] headers,
                                    Throwable throwable,
                                    String rawJsonData,
                                    ArrayList<CategoryBean> errorResponse) {
                                // On failure the loading view switches to its Failed state while
                                // the container stays visible, so the retry buttons set up in
                                // initLoadingView can be reached.
                                LoadingViewManager
                                        .resetLoadingState(
                                                mLoadingView,
                                                LoadingViewManager.RequestResultType.Failed);
                            };

                        });
    }

    /**
     * Receives the tapped category after its selected flag has been flipped.
     */
    public interface OnSelectedListener {
        void selected(CategoryBean cate);
    }

}
