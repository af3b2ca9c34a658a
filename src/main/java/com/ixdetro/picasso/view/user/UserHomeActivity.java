package com.ixdetro.picasso.view.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.ixdetro.http.AsyncHttpResponseHandler;
import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.manager.VipManager;
import com.ixdetro.picasso.task.common.UpdateUserTask;
import com.ixdetro.picasso.task.common.UploadUserHeadTask;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import org.json.JSONObject;

/**
 * The user's own home. Logged out it offers the ways to log in; logged in it shows the profile
 * (fetched anew, with the VIP state), the daily sign-in, the avatar upload, the followed albums
 * and users, the user's favourites, and log out.
 */
public class UserHomeActivity extends GeneralActivity implements View.OnClickListener {

	private static final String TAG = UserHomeActivity.class.getSimpleName();
	private static final int REQUEST_CODE_PICK_AVATAR = 1101;

	private UserInfoView mInfoView;
	private UserLoginView mLoginView;
	private View mActionsView;

	public static void launch(Context context) {
		Intent intent = new Intent(context, UserHomeActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_home_activity);
		mInfoView = (UserInfoView) findViewById(R.id.user_info_view);
		mLoginView = (UserLoginView) findViewById(R.id.user_login_view);
		mActionsView = findViewById(R.id.user_home_actions);
		mLoginView.setOnLoginSuccessListener(new UserLoginView.OnLoginSuccessListener() {
			@Override
			public void onSuccess() {
				showUser();
			}
		});
		findViewById(R.id.user_title_back).setOnClickListener(this);
		findViewById(R.id.user_home_avatar).setOnClickListener(this);
		findViewById(R.id.user_home_follow).setOnClickListener(this);
		findViewById(R.id.user_home_fav).setOnClickListener(this);
		findViewById(R.id.user_home_logout).setOnClickListener(this);
		mInfoView.getAvatarView().setOnClickListener(this);
		showUser();
		if (UserUtil.isLogin()) {
			UserUtil.refreshMyselfData(this, new UserUtil.OnRefreshUserListener() {
				@Override
				public void onRefreshSuccess(UserBean userBean) {
					showUser();
				}

				@Override
				public void onRefreshFail() {
				}
			}, true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		showUser();
	}

	private void showUser() {
		boolean login = UserUtil.isLogin();
		mLoginView.setVisibility(login ? View.GONE : View.VISIBLE);
		mInfoView.setVisibility(login ? View.VISIBLE : View.GONE);
		mActionsView.setVisibility(login ? View.VISIBLE : View.GONE);
		mInfoView.setUser(UserUtil.getInstance().getUser());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_title_back:
			finish();
			break;
		case R.id.user_info_avatar:
		case R.id.user_home_avatar:
			pickAvatar();
			break;
		case R.id.user_home_follow:
			launchFragment(new UserFollowFragment());
			break;
		case R.id.user_home_fav:
			AnotherHomeActivity.launch(this, UserUtil.getInstance().getUser());
			break;
		case R.id.user_home_logout:
			logout();
			break;
		}
	}

	private void pickAvatar() {
		try {
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
					REQUEST_CODE_PICK_AVATAR);
		} catch (Exception e) {
			ToastUtil.showToast(this, R.string.op_failed);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PICK_AVATAR && resultCode == RESULT_OK && data != null) {
			Uri uri = data.getData();
			String path = uri == null ? null : FileUtil.getPath(this, uri);
			if (TextUtils.isEmpty(path)) {
				ToastUtil.showToast(this, R.string.upload_head_failed);
				return;
			}
			uploadAvatar(path);
		}
	}

	/**
	 * Posts the picture as the user's avatar; the answer's avatar address replaces the shown one.
	 */
	public void uploadAvatar(String path) {
		final UserBean user = UserUtil.getInstance().getUser();
		if (user == null) {
			return;
		}
		UploadUserHeadTask task = new UploadUserHeadTask(this, null, path, user.id);
		task.setUploadListener(new UploadUserHeadTask.UploadListener() {
			@Override
			public void onSuccess(int code, String response) {
				String avatar = PrefUtil.getString(UserHomeActivity.this, "User_Update_New", null);
				if (!TextUtils.isEmpty(avatar)) {
					user.avatar = avatar;
				}
				ToastUtil.showToast(UserHomeActivity.this, R.string.upload_head_success);
				showUser();
			}

			@Override
			public void onFailure(int code, String response) {
				String msg = null;
				try {
					msg = new JSONObject(response).optString("msg");
				} catch (Exception e) {
				}
				if (TextUtils.isEmpty(msg)) {
					ToastUtil.showToast(UserHomeActivity.this, R.string.upload_head_failed);
				} else {
					ToastUtil.showToast(UserHomeActivity.this, msg);
				}
			}
		});
		task.execute();
	}

	/**
	 * Tells the server, then forgets the session, the user, the saved login and the VIP state
	 * whatever it answers.
	 */
	private void logout() {
		HttpClientSingleton.getInstance().post(this, UrlUtil.getUserLogout(), new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
				IxdetroApplication.getInstance(UserHomeActivity.this).setSession("");
				UserUtil.setSession("");
				UserUtil.getInstance().setUser(null);
				VipManager.saveVipInfo(UserHomeActivity.this, false, 0);
				new UpdateUserTask(UserHomeActivity.this, UpdateUserTask.DELETE, null).execute();
				LocalBroadcastManager.getInstance(UserHomeActivity.this).sendBroadcast(new Intent("UPDATE_USER"));
				showUser();
			}
		});
	}

	@Override
	public String[] getURLs() {
		return new String[]{TAG};
	}
}
