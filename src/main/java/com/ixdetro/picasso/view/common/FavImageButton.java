/*
 * An icon button that toggles a favorite on the server for any item given by id, module and
 * source. Unlike the album buttons, it keeps no state: the caller passes the current isFav to
 * updateData. updateData swaps the icon at once through updateFavUI and sends a POST or a DELETE.
 * On the response it tells the listener the result, forces a login on code 14, or restores the
 * icon on failure. Nothing stops a second tap while a request is pending.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.model.bean.HttpCodeBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.user.UserLoginActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import org.apache.http.Header;

public class FavImageButton extends ImageButton {

    private static final String tag = FavImageButton.class.getSimpleName();

    public FavImageButton(Context context) {
        super(context);
    }

    public FavImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * isFav is the state before the tap; the caller must track the result, usually through the
     * listener, and pass it back on the next call.
     */
    public void updateData(final boolean isFav , String id, String module, String source , final FavUpdateListener mlistener) {
        // If the user is not logged in, only the analytics event in the else branch is sent and
        // the icon is left as it is.
        boolean isLogin = UserUtil.checkIsLogin(getContext() , R.string.login_fav);
        if(isLogin){
            AsyncHttpClient.HTTP_TYPE httpType = AsyncHttpClient.HTTP_TYPE.POST;
            // Favorited items get DELETE to remove them; all others get POST to add them.
            if (isFav) {
                httpType = AsyncHttpClient.HTTP_TYPE.DELETE;
            }
            RequestParams params = new RequestParams();
            params.put("uid", UserUtil.getInstance().getUid());
            // The icon shows the new state before the request is sent; onFailure puts it back.
            updateFavUI(!isFav);
            HttpClientSingleton.getInstance().request(getContext() ,
                    httpType, UrlUtil.getUserFav(module, source, id), params,
                    new JsonHttpResponseHandler<HttpCodeBean>() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String rawJsonData,
                                              HttpCodeBean response) {
                            if (mlistener != null) {
                                // Reports the toggled state; on code 14 a second call then reports
                                // false.
                                mlistener.updateFav(!isFav);
                            }
                            switch (response.code) {
                                // the user is no longer logged in
                                case 14 :
                                    // Code 14 clears the stored user, opens the login screen and
                                    // shows the item as not favorited, whatever was attempted.
                                    UserUtil.getInstance().setUser(null);
                                    UserLoginActivity.launch(getContext());
                                    updateFavUI(false);
                                    if (mlistener != null) {
                                        mlistener.updateFav(false);
                                    }
                                    break;
                                default:
                                    if (!TextUtils.isEmpty(response.msg) || !response.msg.equals("null")) {
                                        // isFav is the value captured before the tap, so true here
                                        // means the removal succeeded.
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
                            if (mlistener != null) {
                                // On failure the listener and the icon return to the state from
                                // before the tap; for example, a failed add of an unfavorited item
                                // shows the normal icon again.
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
                            return HttpCodeBean.getCodeBean(responseBody);
                        }
                    });
        }else{
            AnalysisUtil.event("need_login" , module  , source ,id);
        }
    }

    public void updateFavUI(boolean isfav) {
        // 26dp converted to pixels for the screen density; the drawable is bounded to this square.
        int lineWidth = DeviceUtil.dip2px(getContext(), 26);
        Drawable drawable = null;
        if (isfav) {
            drawable = getContext().getResources().getDrawable(R.drawable.detail_menu_fav_selected);
        } else {
            drawable = getContext().getResources().getDrawable(R.drawable.detail_menu_fav_normol);
        }
        drawable.setBounds(0, 0, lineWidth, lineWidth);
        // The icon is set directly, and nothing records which state is shown.
        this.setImageDrawable(drawable);
    }
}
