package com.ixdetro.picasso.view.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.lovebizhi.wallpaper.R;

/**
 * The login screen: QQ, WeChat or email (UserLoginView). It closes with result 1006 once a user is
 * logged in, whether here (LoginUtil) or in LoginActivity.
 */
public class UserLoginActivity extends GeneralActivity {

	private static final String TAG = UserLoginActivity.class.getSimpleName();

	public static void launch(Context context) {
		Intent intent = new Intent(context, UserLoginActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * From an Activity the result comes back to it under requestCode; otherwise as launch(Context).
	 */
	public static void launch(Context context, int requestCode) {
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(new Intent(context, UserLoginActivity.class), requestCode);
		} else {
			launch(context);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login_activity);
		findViewById(R.id.user_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((UserLoginView) findViewById(R.id.user_login_view)).setOnLoginSuccessListener(
				new UserLoginView.OnLoginSuccessListener() {
					@Override
					public void onSuccess() {
						if (UserUtil.isLogin() && !isFinishing()) {
							setResult(UserLoginView.RESULT_CODE_LOGIN);
							finish();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == UserLoginView.REQUEST_CODE_LOGIN && resultCode == UserLoginView.RESULT_CODE_LOGIN) {
			setResult(UserLoginView.RESULT_CODE_LOGIN);
			finish();
		}
	}

	@Override
	public String[] getURLs() {
		return new String[]{TAG};
	}
}
