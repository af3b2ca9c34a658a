/*
 * Builds loading placeholder views from layouts and switches an existing placeholder between its
 * loading and network-disconnected child layouts. Callers create a view with createLoadingView or
 * createSimpleLoadingView, attach it, and later call resetLoadingState with a RequestResultType. A
 * view that is null or GONE is left untouched.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.util.DeviceUtil;
import com.lovebizhi.wallpaper.R;

public class LoadingViewManager {

    public enum RequestResultType {
        Success,
        Failed,
        Loading
    }



    /**
     * Inflated without a parent, so the caller must attach it; the inner root gets half of
     * DeviceUtil.getDisplayH as its minimum height, e.g. 1920 gives 960, and centers its content
     * within that area.
     */
    public static synchronized LinearLayout createLoadingView(Context context){
        LinearLayout loadingView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.loading_layout, null);

        LinearLayout loadingViewInnerRoot = ((LinearLayout) loadingView.findViewById(R.id.loading_layout_inner_root));
        int h = DeviceUtil.getDisplayH(context);
        loadingViewInnerRoot.setMinimumHeight(h / 2);

        loadingViewInnerRoot.setGravity(Gravity.CENTER);
        ((TextView) loadingView.findViewById(R.id.loading_textview)).setText(R.string.loading);
        return loadingView;
    }



    public synchronized static void resetLoadingState(View loadingView, RequestResultType resetStateType){
        resetLoadingState(loadingView, resetStateType, false);
    }


    /**
     * Only Failed has its own branch; Success and Loading both restore the loading layout. An
     * exception from a missing child view is caught and printed, which can leave the view partly
     * updated.
     */
    public synchronized static void resetLoadingState(View loadingView, RequestResultType resetStateType, boolean isShowNav){
        if (loadingView == null || loadingView.getVisibility() == View.GONE) {
            return;
        }

        try {
            if (resetStateType == RequestResultType.Failed) {
                onStateFailed(loadingView, isShowNav);
            }else {
                onStateSuccess(loadingView);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }




    /**
     * Shows the network-disconnection layout, not loading_failed_layout. The nav row is hidden
     * first and shown again only when isShowNav is true, so a row shown by an earlier call does
     * not linger.
     */
    private static void onStateFailed(View loadingView, boolean isShowNav) {

        loadingView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
        loadingView.findViewById(R.id.loading_failed_layout).setVisibility(View.GONE);
        loadingView.findViewById(R.id.network_disconnection_layout).setVisibility(View.VISIBLE);

        loadingView.findViewById(R.id.loading_navres_ll).setVisibility(View.GONE);
        if (isShowNav) {
            loadingView.findViewById(R.id.loading_navres_ll).setVisibility(View.VISIBLE);
        }
    }


    /**
     * loading_navres_ll keeps whatever visibility it had.
     */
    private static void onStateSuccess(View loadingView) {
        loadingView.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        loadingView.findViewById(R.id.loading_failed_layout).setVisibility(View.GONE);
        loadingView.findViewById(R.id.network_disconnection_layout).setVisibility(View.GONE);
    }

    /**
     * Same as createLoadingView, but uses the simple layout and sets no minimum height.
     */
    public static synchronized LinearLayout createSimpleLoadingView(Context context) {
        LinearLayout loadingView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.loading_simple_layout, null);
        ((LinearLayout) loadingView.findViewById(R.id.loading_layout_inner_root)).setGravity(Gravity.CENTER);
        ((TextView) loadingView.findViewById(R.id.loading_textview)).setText(R.string.loading);
        return loadingView;
    }
}
