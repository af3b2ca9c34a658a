/*
 * A text button that toggles whether the logged-in user follows an album on the server. updateData
 * checks login and changes the look at once through updateFavUI. It then sends a POST to add the
 * album or a DELETE to remove it at the user-favorite URL. The response handler confirms the
 * change, forces a new login on code 14, or restores the old look on failure. mFinishOp blocks a
 * second request while one is pending, and mIsFav records the look being shown so that updateFavUI
 * restyles only when the state changes.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.HttpCodeBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.user.UserLoginActivity;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import org.apache.http.Header;

public class FavAlbumButton extends Button {

    private static final String tag = FavAlbumButton.class.getSimpleName();

    /**
     * False from the moment a request is sent until its handler's onFinish runs; while it is
     * false, updateData ignores taps.
     */
    private boolean mFinishOp = true;
    /**
     * The state last drawn by updateFavUI. It starts false, so an early updateFavUI(false) changes
     * nothing and the button keeps its layout styling. It is protected so subclasses that override
     * updateFavUI can keep it current.
     */
    protected boolean mIsFav =false;

    public FavAlbumButton(Context context) {
        super(context);
    }

    public FavAlbumButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * The request direction comes from albumBean.isFav, not from mIsFav, so the caller must keep
     * the bean in step (for example through the listener) for a second tap to undo the first. A
     * null bean, or a tap while a request is pending, is dropped.
     */
    public void updateData(final AlbumBean albumBean, final FavUpdateListener mlistener) {
        if (albumBean != null&&mFinishOp) {
            final String id = albumBean.id;
            final String module = albumBean.contentMetaInfo.module;
            final String source = albumBean.metaInfo().module;
            // If the user is not logged in, no request is sent and mFinishOp stays true, so the
            // next tap can try again.
            boolean isLogin = UserUtil.checkIsLogin(getContext() , R.string.login_flow);
            if(isLogin){
                final boolean isFav = albumBean.isFav;
                AsyncHttpClient.HTTP_TYPE httpType = AsyncHttpClient.HTTP_TYPE.POST;
                mFinishOp = false;
                // The new state is shown before the server answers; onFailure undoes it.
                updateFavUI(!isFav);
                // An album that is already favorited is removed with DELETE; otherwise POST adds
                // it.
                if (isFav) {
                    httpType = AsyncHttpClient.HTTP_TYPE.DELETE;
                }
                RequestParams params = new RequestParams();
                params.put("uid", UserUtil.getInstance().getUid());
                HttpClientSingleton.getInstance().request(getContext() ,
                        httpType, UrlUtil.getUserFav(module, source, id), params,
                        new JsonHttpResponseHandler<HttpCodeBean>() {

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // Runs after both success and failure, which opens updateData to
                                // the next tap.
                                mFinishOp = true;
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String rawJsonData,
                                                  HttpCodeBean response) {
                                // The listener first hears the toggled state; on code 14 it is
                                // told false right after, so it can get two calls.
                                if (mlistener != null) {
                                    mlistener.updateFav(!isFav);
                                }
                                switch (response.code){
                                    // the user is no longer logged in
                                    case 14 :
                                        // Code 14 drops the stored user, opens the login screen
                                        // and shows the album as not followed, whatever was
                                        // requested.
                                        UserUtil.getInstance().setUser(null);
                                        UserLoginActivity.launch(getContext());
                                        updateFavUI(false);
                                        if (mlistener != null) {
                                            mlistener.updateFav(false);
                                        }
                                        break;
                                    default :
                                        LogUtil.i(tag , "album id = "+id);
                                        if (!TextUtils.isEmpty(response.msg) || !response.msg.equals("null")) {
                                            if (isFav) {
                                                ToastUtil.showToast(getContext(), R.string.fav_unfav_successed);
                                            } else {
                                                ToastUtil.showToast(getContext(), R.string.fav_fav_successed);
                                            }
                                        }
                                        break;
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawErrorData,
                                                  HttpCodeBean errorResponse) {
                                // Both the listener and the button go back to the state from
                                // before the tap; for example, a failed follow of an unfollowed
                                // album shows it unfollowed again.
                                if (mlistener != null) {
                                    mlistener.updateFav(isFav);
                                }
                                updateFavUI(isFav);
                                if (isFav) {
                                    ToastUtil.showToast(getContext(), R.string.fav_unfav_faileded);
                                } else {
                                    ToastUtil.showToast(getContext(), R.string.fav_fav_failed);
                                }
                            }

                            @Override
                            protected HttpCodeBean parseResponse(String responseBody) throws Throwable {
                                LogUtil.i(tag , "responseBody = "+responseBody);
                                // Turns the raw body into the code and msg fields that onSuccess
                                // reads.
                                return HttpCodeBean.getCodeBean(responseBody);
                            }
                        });
            }else{
                AnalysisUtil.event("need_login" , module , source , id);
            }
        }
    }

    public void updateFavUI(boolean isfav) {
        // Skips all work when the requested state is already drawn: with mIsFav true,
        // updateFavUI(true) does nothing.
        if (isfav != mIsFav) {
            if (isfav) {
                // A followed album shows the unfollow-action title with the favorited background
                // and text colour.
                setText(getResources().getText(R.string.title_unfav_op));
                setBackgroundResource(R.drawable.fav_album_btn);
                setTextColor(getResources().getColor(R.color.fav_btn_title));
            } else {
                setText(getResources().getText(R.string.title_fav_op));
                setBackgroundResource(R.drawable.selector_btn_bg_home);
                setTextColor(getResources().getColor(R.color.WHITE));
            }
            mIsFav = isfav;
        }
    }
    /**
     * Returns the drawn state, which can differ from the bean's isFav until the caller brings the
     * bean in step.
     */
    public boolean getIsFav(){
        return mIsFav;
    }
}
