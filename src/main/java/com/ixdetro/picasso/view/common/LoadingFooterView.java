/*
 * List footer that switches between a loading row, made of an animated GIF and a text label, and a
 * "no more" row. Child views are looked up only after inflation, so it has to be inflated from a
 * layout that contains these ids. Taps on the loading row are passed to an optional listener.
 */
package com.ixdetro.picasso.view.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.view.LoadingMovieGifView;
import com.lovebizhi.wallpaper.R;

public class LoadingFooterView extends LinearLayout{
    private RelativeLayout mLoadLayout;
    private LoadingMovieGifView mLoading;
    private TextView mLoadingText;
    private View mNomoreLayout;
    private LoadFailedSendRequestListener mListener;
    public LoadingFooterView(Context context) {
        super(context);
    }
    public LoadingFooterView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LoadingFooterView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If the view is built in code without inflation, the child fields stay null and every
        // setter would throw.
        initView();
    }

    public interface  LoadFailedSendRequestListener{
        void onClick(View v);
    }

    public void setLoadFailedSendRequestListener(LoadFailedSendRequestListener l){
        this.mListener = l;
    }

    private void initView(){
        mLoadLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        mLoading = (LoadingMovieGifView) findViewById(R.id.loading_gifview);
        mLoadingText = (TextView) findViewById(R.id.loading_text);
        mNomoreLayout = findViewById(R.id.nomore_layout);
        // The listener is checked at click time, so it can be set or replaced after inflation;
        // without one, taps do nothing.
        mLoadLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mListener){
                    mListener.onClick(v);
                }
            }
        });
    }
    public void setText(CharSequence charSequence){
        mLoadingText.setText(charSequence);
    }
    public void setText(int resId){
        mLoadingText.setText(resId);
    }

    /**
     * Hides only the GIF; the text stays visible.
     */
    public void hideLoadingView(){
        mLoading.setVisibility(View.GONE);
    }
    public void showLoadingView(){
        mLoading.setVisibility(View.VISIBLE);
    }
    public RelativeLayout getLoadLayout() {
        return mLoadLayout;
    }

    /**
     * Keeps the two rows mutually exclusive: true shows "no more" and hides the loading row, false
     * does the opposite.
     */
    public void showNoMore(boolean isNoMore){
        if(isNoMore){
            mNomoreLayout.setVisibility(VISIBLE);
            mLoadLayout.setVisibility(GONE);
        }else{
            mNomoreLayout.setVisibility(GONE);
            mLoadLayout.setVisibility(VISIBLE);
        }

    }
}
