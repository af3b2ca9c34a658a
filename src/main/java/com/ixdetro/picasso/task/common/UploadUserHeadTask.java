/*
 * Uploads an avatar image, with optional extra form fields, as a multipart POST to the user-modify
 * URL for the given user id, and sends the application's session in a header. doInBackground
 * builds a fresh Apache HttpClient on each run, reads the JSON reply, and saves the returned
 * avatar to preferences when the code is 0; it returns true only in that case. onPreExecute shows
 * a loading dialog that onPostExecute dismisses, and finish passes the stored code and raw reply
 * to the listener, which must be set before the task finishes.
 */
package com.ixdetro.picasso.task.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 
 * @className: UploadUserHeadTask
 * @classDescription: 指定参数上传
 */
public class UploadUserHeadTask extends AsyncTaskNew<String, Void, Boolean> {
	// 头信息
	public static final String SESSION = "X-Transmission-Session-Id";
	// User-Agent 中的客户端版本
	private static final String VERSION = "1.0";
	// 连接配置
	private int maxConnections = 10;
	/**
	 * Per-route and total connection limits for the pool of the client built in doInBackground.
	 */
	private int perRoute = 5;
	/**
	 * 30 s in ms, used both as the wait for a pooled connection and as the connect and socket read
	 * timeouts.
	 */
	private int timeout = 30 * 1000;

	/**
	 * Stays -1 unless the reply JSON has a code field, and -1 is then reported to the listener as
	 * a failure.
	 */
	private int mCode = -1;
	/**
	 * Stays empty when no body was read, for example when there is no entity or an exception
	 * occurs before the read.
	 */
	private String mResponseStr = "";
	private String mUserId;
	private Map<String, String> mParamMap;
	/**
	 * Path of the image file, sent as the avatar part.
	 */
	private String mPicPath;

	private Context ctx;
	private CustomAlertDialog downPrg;

	private static final int DEFAULT_MAX_CONNECTIONS = 10;
	private static final int DEFAULT_SOCKET_TIMEOUT = 30 * 1000;
	private static final int DEFAULT_MAX_PERROUTE = 5;
	private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;

	public UploadUserHeadTask(Context ctx, Map<String, String> paramMap,
			String picPath, String userId) {
		this.mParamMap = paramMap;
		this.mPicPath = picPath;
		this.mUserId = userId;
		this.ctx = ctx;
	}

	/**
	 * Both callbacks receive mCode and the raw reply text, so a failure can carry a server code
	 * and body.
	 */
	public interface UploadListener {
		public void onSuccess(int code, String response);

		public void onFailure(int code, String response);
	}

	private UploadListener listener;

	public void setUploadListener(UploadListener listener) {
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		HttpClient httpclient = null;
		try {
			// 基础HTTP参数设置
			BasicHttpParams httpParams = new BasicHttpParams();
			ConnManagerParams.setTimeout(httpParams, timeout);
			ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
					new ConnPerRouteBean(perRoute));
			ConnManagerParams.setMaxTotalConnections(httpParams,
					maxConnections);

			HttpConnectionParams.setSoTimeout(httpParams, timeout);
			HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
			HttpConnectionParams.setTcpNoDelay(httpParams, true);
			HttpConnectionParams.setSocketBufferSize(httpParams,
					DEFAULT_SOCKET_BUFFER_SIZE);

			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setUserAgent(httpParams,
					String.format("%s,%s", "wallpaper-client", VERSION));

			httpclient = new DefaultHttpClient(httpParams);
			// The application of ctx must be an IxdetroApplication; its session is sent in the
			// SESSION header.
			IxdetroApplication app = (IxdetroApplication) ctx.getApplicationContext();
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);
			HttpPost httppost = new HttpPost(UrlUtil.getUserModifyInfo(mUserId));
			MultipartEntity mpEntity = new MultipartEntity();
			// 设置file参数
			mpEntity.addPart("avatar", new FileBody(new File(mPicPath)));

			// With a null map, only the avatar part is sent; each value is encoded as UTF-8.
			if (mParamMap != null) {
				// 设置其他提交参数
				for (String paramKey : mParamMap.keySet()) {
					mpEntity.addPart(paramKey, new StringBody(mParamMap
							.get(paramKey), Charset.forName("UTF-8")));
				}
			}
			// The session value comes from the login in UpdateUserTask.
			httppost.addHeader(SESSION, app.getSession());
			httppost.setEntity(mpEntity);
			LogUtil.i(this, "doInBackground", "executing request "
					+ httppost.getRequestLine());

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			LogUtil.i(this, "doInBackground", "response status="
					+ response.getStatusLine());
			if (resEntity != null) {
				String resultText = EntityUtils.toString(resEntity, "utf-8");
				mResponseStr = resultText;
				// A body that is not JSON throws here and is caught below, giving false;
				// mResponseStr already holds the text by then.
				JSONObject jsonObject = new JSONObject(resultText);
				String avatar = jsonObject.optString("avatar");
				if(jsonObject.has("code")){
					mCode = jsonObject.optInt("code");
					// The avatar is saved only on code 0. For example, a reply with code 0 and an
					// avatar value stores that value and returns true, a reply with code 3 returns
					// false with mCode 3, and a reply with no code field returns false with mCode
					// -1.
					if(mCode == 0){
						PrefUtil.putString(ctx, "User_Update_New", avatar);
					}
				}
				LogUtil.i(this, "doInBackground", "resultText=" + resultText);
			} else {
				// With no entity, the saved avatar key is cleared and mCode stays -1, so the
				// result is false.
				PrefUtil.putString(ctx, "User_Update_New", null);
			}
			if (resEntity != null) {
				resEntity.consumeContent();
			}
			// The client is created per run, so its connection manager is shut down here and also
			// in the catch block.
			httpclient.getConnectionManager().shutdown();
			if(mCode == 0){
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
			// 上传失败
			e.printStackTrace();
			// httpclient is still null if the failure came before it was built.
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
			return false;
		}
	}

	@Override
	protected void onPreExecute() {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(ctx);
		builder.setIsLoadingDialog(true);
		builder.setMessage(ctx.getString(R.string.upload_head_tip));
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					((Activity) ctx).finish();
					return true;
				}
				return false;
			}
		});
		downPrg = builder.show();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (downPrg != null && downPrg.isShowing()) {
			downPrg.dismiss();
		}
	}
	@Override
	protected void finish(Boolean result) {
		super.finish(result);
		if(result){
			if(listener != null){
				listener.onSuccess(mCode,mResponseStr);
			}
		}else{
			if(listener != null){
				listener.onFailure(mCode,mResponseStr);
			}
		}
	}

}
