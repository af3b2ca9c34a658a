/*
 * A layout that holds a favorite icon child and toggles the favorite on the server. It records the
 * shown state in mIsFav, and updateData takes the request from that field: DELETE when favorited,
 * POST otherwise, after flipping the icon at once. The response callbacks read the live field
 * rather than a captured value, so they see the state already flipped; onFailure flips it back.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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

public class FavRelativeLayout extends RelativeLayout {

	private final String tag = FavRelativeLayout.class.getSimpleName();

	private ImageView mIcon;
	
	public FavRelativeLayout(Context context) {
		super(context);
	}

	public FavRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FavRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The icon child can be found only once inflation is done, so updateFavUI needs this step
		// to have run first; a layout without that child leaves mIcon null.
		initView();
	}

	private void initView() {
		mIcon = (ImageView) findViewById(R.id.detail_header_menu_icon_iv);
		mIcon.setImageResource(R.drawable.detail_menu_fav_normol);
	}

	/**
	 * The source for both the icon and the request direction; it starts false, which matches the
	 * normal icon set in initView.
	 */
	private boolean mIsFav;

	public boolean isFav() {
		return mIsFav;
	}

	public void updateFavUI(boolean isfav) {
	    // 26dp converted to pixels; the icon drawable is bounded to this square.
	    int lineWidth = DeviceUtil.dip2px(getContext() , 26);
	    Drawable drawable = null;
		if (isfav) {
			drawable = getContext().getResources().getDrawable(R.drawable.detail_menu_fav_selected);
		} else {
			drawable = getContext().getResources().getDrawable(R.drawable.detail_menu_fav_normol);
		}
		drawable.setBounds(0, 0, lineWidth, lineWidth);
		mIcon.setImageDrawable(drawable);
		// Set together with the icon, so isFav matches what is drawn.
		mIsFav = isfav;
	}

	public void updateData(String id, String module, String source, final FavUpdateListener mlistener) {
		boolean isLogin = UserUtil.checkIsLogin(getContext() , R.string.login_fav);
		if(isLogin){
			AsyncHttpClient.HTTP_TYPE httpType = AsyncHttpClient.HTTP_TYPE.POST;
			if (isFav()) {
				httpType = AsyncHttpClient.HTTP_TYPE.DELETE;
			}
			RequestParams params = new RequestParams();
			params.put("uid", UserUtil.getInstance().getUid());
			// The flip happens before the request, so inside the callbacks isFav() already holds
			// the requested state.
			updateFavUI(!isFav());
			HttpClientSingleton.getInstance().request(getContext() ,
					httpType, UrlUtil.getUserFav(module, source, id), params,
					new JsonHttpResponseHandler<HttpCodeBean>() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, String rawJsonData,
								HttpCodeBean response) {
							if (mlistener != null) {
								// Reports the requested state, which the field now holds.
								mlistener.updateFav(isFav());
							}
							switch (response.code){
								// the user is no longer logged in
								case 14 :
									// Code 14 logs the user out, opens the login screen and resets
									// the state to not favorited; the listener then hears false.
									UserUtil.getInstance().setUser(null);
									UserLoginActivity.launch(getContext());
									updateFavUI(false);
									if (mlistener != null) {
										mlistener.updateFav(isFav());
									}
									break;
								default :
									if (!TextUtils.isEmpty(response.msg) || !response.msg.equals("null")) {
										// Because the field was already flipped, true here means
										// an add succeeded, which is the reverse of the test in
										// FavImageButton.
										if (isFav()) {
											ToastUtil.showToast(getContext(), R.string.fav_fav_successed);
										} else {
											ToastUtil.showToast(getContext(), R.string.fav_unfav_successed);
										}
									}
									break;
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawErrorData,
								HttpCodeBean errorResponse) {
							// Flips back to the state from before the tap, then notifies. For
							// example, adding an unfavorited item flips the field to true; on
							// failure this restores false, the listener gets false and the
							// add-failed toast is shown.
							updateFavUI(!isFav());
							if (mlistener != null) {
								mlistener.updateFav(isFav());
							}
							// After the flip back, true means a removal was tried and failed.
							if (isFav()) {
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
}
