package com.ixdetro.picasso.view.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixdetro.http.AsyncHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LoginUtil;
import com.ixdetro.util.StrUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

/**
 * Logs in, or registers and logs in, with email and password. LoginUtil keeps the session and the
 * user and closes this screen with result 1006.
 */
public class LoginActivity extends GeneralActivity implements View.OnClickListener {

	private static final String TAG = LoginActivity.class.getSimpleName();

	private EditText mEmail;
	private EditText mPassword;
	private EditText mName;

	public static void launch(Context context, int requestCode) {
		Intent intent = new Intent(context, LoginActivity.class);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		mEmail = (EditText) findViewById(R.id.login_email);
		mPassword = (EditText) findViewById(R.id.login_password);
		mName = (EditText) findViewById(R.id.login_name);
		findViewById(R.id.user_title_back).setOnClickListener(this);
		findViewById(R.id.login_submit).setOnClickListener(this);
		findViewById(R.id.login_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_title_back:
			finish();
			break;
		case R.id.login_submit:
			submit(false);
			break;
		case R.id.login_register:
			submit(true);
			break;
		}
	}

	/**
	 * Logs in with email and passwd. A registration first posts them with the name (the email when
	 * none is given) to the register URL and then logs in, so the login that is kept for the next
	 * start is a plain one.
	 */
	private void submit(boolean register) {
		final String email = mEmail.getText().toString().trim();
		final String password = mPassword.getText().toString();
		if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
			ToastUtil.showToast(this, R.string.user_login_input_empty);
			return;
		}
		if (!register) {
			login(email, password);
			return;
		}
		RequestParams params = new RequestParams();
		params.put("email", email);
		params.put("passwd", password);
		String name = mName.getText().toString().trim();
		params.put("name", TextUtils.isEmpty(name) ? email : name);
		params.put("device_id", DeviceUtil.getUniqueID(this));
		HttpClientSingleton.getInstance().post(this, UrlUtil.getUserResgister(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				if (StrUtil.getCodeFromJSON(content) == 0) {
					login(email, password);
				} else {
					String msg = StrUtil.getMsgFromJSON(content);
					if (TextUtils.isEmpty(msg)) {
						ToastUtil.showToast(LoginActivity.this, R.string.user_login_failed);
					} else {
						ToastUtil.showToast(LoginActivity.this, msg);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				ToastUtil.showToast(LoginActivity.this, R.string.user_login_failed);
			}
		});
	}

	private void login(String email, String password) {
		RequestParams params = new RequestParams();
		params.put("email", email);
		params.put("passwd", password);
		LoginUtil.login(this, UrlUtil.getUserLogin(), params, LoginUtil.LoginType.Ixdetro);
	}

	@Override
	public String[] getURLs() {
		return new String[]{TAG};
	}
}
