/*
 * Runs one of four user-account jobs in the background, chosen by the type string given at
 * construction. WRITE serializes the login URL and then the request params into a private file,
 * LOGIN reads them back in that same order and replays the login post, DELETE removes the file,
 * and DEFAULT registers a guest account derived from the device id and then logs in with it. A
 * successful login stores the session and user, then starts a new WRITE task with the same URL and
 * params so that a later LOGIN can repeat it.
 */
package com.ixdetro.picasso.task.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.AsyncHttpResponseHandler;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.error.HttpCodeException;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.manager.VipManager;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.StrUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.http.Header;

/**
 * The task result is null on every path, so callers learn about outcomes only through the stored
 * session, the user and the file.
 */
public class UpdateUserTask extends AsyncTaskNew<RequestParams, Void, RequestParams> {

	private final static String tag= UpdateUserTask.class.getSimpleName();
	/**
	 * The type values are compared with equals against mType; each constant differs, so at most
	 * one branch runs, and a null type throws inside the try and is only printed.
	 */
	public final static String WRITE = "write";
	public final static String DELETE = "delete";
	public final static String LOGIN = "login";
	public final static String DEFAULT = "default";
	/**
	 * Opened by name through openFileOutput and openFileInput, and checked through getFilesDir(),
	 * so all three refer to the same private file.
	 */
	public final static String USER_FILE = "user.data";

	private String mType;
	/**
	 * Read only by write, which stores it ahead of the params.
	 */
	private String mLoginUrl;
	private Context mContext;
	
	public UpdateUserTask(Context ctx,String type,String loginUrl){
		this.mType=type;
		this.mContext=ctx;
		this.mLoginUrl = loginUrl;
	}

	@Override
	protected RequestParams doInBackground(RequestParams... params) {
		try {
		    if(mType.equals(LOGIN)){
				login();
			}
			if(mType.equals(WRITE)){
				write(params[0]);
			}
			if(mType.equals(DELETE)){
				// With the file gone, the next LOGIN falls through to resetting the VIP info.
				mContext.deleteFile(USER_FILE);
			}
			if(mType.equals(DEFAULT)){
				// The post is asynchronous, so doInBackground returns before the reply arrives,
				// and the callbacks below do the rest.
				HttpClientSingleton.getInstance().post(mContext, UrlUtil.getUserResgister(), getDefaultRequestParams(), new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						// Codes 0 and 11 both continue to loginDefault; any other code ends
						// without logging in.
						int code = StrUtil.getCodeFromJSON(content);
						StrUtil.getMsgFromJSON(content);
						if(code == 0){ //注册成功
							loginDefault();
						}else if(code == 11){//已经注册
							loginDefault();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Throwable error) {
						super.onFailure(statusCode, error);
						error.printStackTrace();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * writeObject needs both objects to be Serializable; any failure, including that one, is
	 * swallowed here, so callers never see the declared exception. MODE_PRIVATE replaces any
	 * earlier file.
	 */
	private void write(RequestParams params) throws Exception {
		FileOutputStream fos =null;
		ObjectOutputStream oos = null;
		try {
			try {
				fos = mContext.openFileOutput(USER_FILE, Context.MODE_PRIVATE);
				oos  = new ObjectOutputStream(fos);
				oos.writeObject(mLoginUrl);
				oos.writeObject(params);
				oos.flush();
				oos.close();
			} finally {
				if (fos != null) {
					fos.close();
				}
				if (oos != null) {
					oos.close();
				}
			}
		} catch (Throwable e) {
			// 写入失败时忽略
		}
	}
	
	/**
	 * A readable file with a non-empty URL returns at the return statement after the read and
	 * skips the VIP reset. A missing file, or a read that throws, falls through to the reset at
	 * the end.
	 */
	public void login() throws Exception{
		File userFile = new File(mContext.getFilesDir(),USER_FILE);
		if(userFile.exists()) {
			LogUtil.i(tag, "userFile exists");
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			try {
				fis = mContext.openFileInput(USER_FILE);
				ois = new ObjectInputStream(fis);
				String loginUrl = (String) ois.readObject();
				RequestParams params = (RequestParams) ois.readObject();
				//重新添加一次设备号
				params.put("device_id", DeviceUtil.getUniqueID(mContext));
				
				LogUtil.i(this, "loginUrl = " + loginUrl);
				params.printHead();
				// An empty stored URL returns without a request and without resetting the VIP
				// info.
				if (!TextUtils.isEmpty(loginUrl) && params != null) {
					loginRequest(loginUrl, params);
				}
				return;
			} catch (Throwable e) {
				// 文件无法读取时按不存在处理
			} finally {
				if (fis != null) {
					fis.close();
				}
				if (ois != null) {
					ois.close();
				}
			}
		}
		LogUtil.i(tag, "userFile not exists");
		// Marks the user as non-VIP with an empty value when no saved login could be read.
		VipManager.saveVipInfo(mContext, false, "");
	}
	
	private void loginRequest(final String loginUrl,final RequestParams params){
		params.put("device_id", DeviceUtil.getUniqueID(mContext));
		// The reply body is parsed into a UserBean by parseResponse before onSuccess receives it.
		HttpClientSingleton.getInstance().post(mContext, loginUrl, params, new JsonHttpResponseHandler<UserBean>(){
			
			@Override
			protected  UserBean parseResponse(String responseBody) throws Throwable {
				return UserBean.readString(responseBody);
			};
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawResponse, UserBean response) {
				LogUtil.i(tag, "login success response = " + rawResponse);
				// The session goes both to the application, where UploadUserHeadTask reads it for
				// its header, and to UserUtil. mContext must be an Activity for this cast.
				String session = AsyncHttpClient.getGetSession(headers);
				((IxdetroApplication)((Activity)mContext).getApplication()).setSession(session);
				UserUtil.setSession(session);
				UserUtil.getInstance().setUser(response);
				UserUtil.setVipInfo(mContext);
				UserUtil.putLoginUid(mContext, response.id);
				//登录成功后写入登录信息
				new UpdateUserTask(mContext, WRITE, loginUrl).execute(params);
				LogUtil.i(UpdateUserTask.this, "login", rawResponse);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, UserBean errorResponse) {
				// Only HttpCodeException messages are shown to the user; other failures are only
				// logged.
				if(e instanceof HttpCodeException){
					Toast.makeText(mContext, e .getMessage(), Toast.LENGTH_SHORT).show();
				}
				LogUtil.e(UpdateUserTask.this, "login", e.getMessage());
			};
		});
	}
	
	private void loginDefault(){
		loginRequest(UrlUtil.getUserLogin(), getDefaultRequestParams());
	}
	
	/**
	 * The guest credentials depend only on the device id, so registering again returns code 11 and
	 * the same password still logs in. For a device id X, the email is X followed by the fixed
	 * domain, the password is X, and the name is the device brand.
	 */
	private RequestParams getDefaultRequestParams(){
		RequestParams params = new RequestParams();
		params.put("email", String.format("%s@guest-account.example", new Object[]{DeviceUtil.getUniqueID(mContext)}));
		params.put("passwd", DeviceUtil.getUniqueID(mContext));
		params.put("gender", "1");
		params.put("name", android.os.Build.BRAND);
		return params;
	}
	
	

}
