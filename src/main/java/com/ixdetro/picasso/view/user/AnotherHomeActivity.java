package com.ixdetro.picasso.view.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.TabPagerActivity;
import com.ixdetro.picasso.view.user.portrait.UserFavPortraitWpPage;
import com.lovebizhi.wallpaper.R;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page of another user: the user's name, and the wallpapers and portrait wallpapers the
 * user keeps as favourites, one tab each. A user known only by id is fetched for the name. For the
 * logged-in user it is the user's own favourites page, whose portrait tab can sync them to the device.
 */
public class AnotherHomeActivity extends TabPagerActivity implements View.OnClickListener {

	private static final String TAG = AnotherHomeActivity.class.getSimpleName();
	private static final String KEY_USER = "User";

	private UserBean mUser;

	public static void launch(Context context, UserBean user) {
		if (user == null || TextUtils.isEmpty(user.id)) {
			return;
		}
		Intent intent = new Intent(context, AnotherHomeActivity.class);
		intent.putExtra(KEY_USER, (java.io.Serializable) user);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUser = (UserBean) getIntent().getSerializableExtra(KEY_USER);
		if (mUser == null || TextUtils.isEmpty(mUser.id)) {
			finish();
			return;
		}
		setContentView(R.layout.content_activity);
		findViewById(R.id.back_layout).setOnClickListener(this);
		showName();
		initPages();
		if (TextUtils.isEmpty(mUser.name)) {
			requestUser();
		}
	}

	private void showName() {
		((TextView) findViewById(R.id.title)).setText(mUser.name == null ? "" : mUser.name);
	}

	/** Fetches the user's profile for the name shown on top. */
	private void requestUser() {
		HttpClientSingleton.getInstance().get(this, UrlUtil.getUserProfile(mUser.id),
				new JsonHttpResponseHandler<UserBean>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonData, UserBean response) {
						if (response != null && !isFinishing()) {
							if (TextUtils.isEmpty(response.id)) {
								response.id = mUser.id;
							}
							mUser = response;
							showName();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							String rawJsonData, UserBean errorResponse) {
					}

					@Override
					protected UserBean parseResponse(String responseBody) throws Throwable {
						JSONObject json = new JSONObject(responseBody);
						JSONObject res = json.optJSONObject("res");
						JSONObject user = res == null ? json : (res.has("user") ? res.optJSONObject("user") : res);
						if (user == null) {
							return null;
						}
						UserBean bean = new UserBean();
						bean.readJson(user);
						return bean;
					}
				});
	}

	private void initPages() {
		List<PageWithTabFactory> factories = new ArrayList<PageWithTabFactory>();
		factories.add(ContentPage.getFactoryForUserFavList(WpBean.getMetaInfo(),
				UrlUtil.getFavBeanUrl(WpBean.getMetaInfo().module, mUser.id), false));
		String portraitURL = UrlUtil.getFavBeanUrl(PortraitWpBean.getMetaInfo().module, mUser.id);
		factories.add(mUser.id.equals(UserUtil.getInstance().getUid())
				? UserFavPortraitWpPage.getFactoryForUserFavList(PortraitWpBean.getMetaInfo(), portraitURL, mUser, false)
				: ContentPage.getFactoryForUserFavList(PortraitWpBean.getMetaInfo(), portraitURL, false));

		initPager(factories, 0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_layout) {
			finish();
		}
	}

	@Override
	public String[] getURLs() {
		return new String[]{TAG, mUser == null ? "" : mUser.id, String.valueOf(mPageIndex)};
	}
}
