/*
 * Installs a process-wide uncaught exception handler that builds a crash report and posts it
 * before passing the exception to the handler that was in place earlier. The report is JSON
 * holding the device id, channel, app version, brand, model, system version and stack trace, sent
 * as the single "key" form parameter. The upload runs in a background task whose finally block
 * calls the earlier handler, so that handler runs only after the request ends or fails.
 */
package com.ixdetro.util;

import android.content.Context;
import android.os.Build;

import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.picasso.Const;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 未捕获Crash监测上传
 * 
 */
public class CrashUtil {

	/** The handler that was in place before the first call, called once a report has been sent. */
	private static Thread.UncaughtExceptionHandler sSystemHandler;
	private static boolean sHooked;

	public static void initCrashExceptionHandler(final Context context) {
		// Replaces the default handler. The handler from before the first call is kept and called
		// after the report is sent.
		if (!sHooked) {
			// Captured on the first call only. Later calls reuse it, so calling this twice never
			// makes the new handler chain to itself.
			sSystemHandler = Thread.getDefaultUncaughtExceptionHandler();
			sHooked = true;
		}
		final Thread.UncaughtExceptionHandler previous = sSystemHandler;
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(final Thread thread, final Throwable ex) {

				final String did = DeviceUtil.getUniqueID(context
						.getApplicationContext());
				final String channel = CtxUtil
						.getUmengChannel(context.getApplicationContext());
				final String version = CtxUtil
						.getVersionName(context.getApplicationContext());
				final String brand = DeviceUtil.getBrand();
				final String model = DeviceUtil.getModel();
				final String sysVersion = Build.VERSION.RELEASE;

				LogUtil.i("test", "uncaughtException",
						"ex toString = " + ex.toString());

				String msg = ex.toString() + "\n";
				
				StackTraceElement[] elements = null;

				// The cause's stack trace is used when there is a cause. If there is no cause, or
				// its trace is empty, the exception's own trace is used.
				if (ex.getCause() != null) {
					elements = ex.getCause().getStackTrace();
				}
				
				if(elements == null || elements.length == 0){
					elements = ex.getStackTrace();
				}

				for (StackTraceElement element : elements) {

					// One line per frame follows the toString line. For example, an exception with
					// three frames yields four lines.
					msg += element.toString() + "\n";

					LogUtil.i("test", "uncaughtException",
							"element toString = " + element.toString());
				}
				
				LogUtil.e("test", "uncaughtException",
						"msg = " + msg);

				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("did", did);
					// Time in milliseconds since the epoch, sent as a string.
					jsonObject.put("ctm", System.currentTimeMillis() + "");
					jsonObject.put("channel", channel);
					jsonObject.put("version", version);
					jsonObject.put("brand", brand);
					jsonObject.put("model", model);
					jsonObject.put("tag", "test");
					jsonObject.put("msg", msg);
					jsonObject.put("system", sysVersion);
				} catch (Exception e) {
					e.getStackTrace();
				}

				final HashMap<String, String> param = new HashMap<String, String>();
				// The whole JSON object travels as the one POST parameter "key".
				param.put("key", jsonObject.toString());

				LogUtil.e("test", "uncaughtException",
						"param = " + param.toString());

				try {

					// The upload runs in a background task; the previous handler is called when it
					// ends.
					new AsyncTaskNew<Void, Void, Void>() {

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							LogUtil.e("test", "uncaughtException",
									"onPreExecute");
						}

						@Override
						protected Void doInBackground(Void... params) {
							String response = null;
							try {

								response = NetUtil
										.requestPostData(
												context.getApplicationContext(),
												Const.URL.host("http://crash-report.example/v2/crash"),
												param);
								LogUtil.i("test", "result = " + response);
							} catch (Exception e) {
								e.printStackTrace();
							} catch (Error e) {
								e.printStackTrace();
							} finally {
								// The earlier handler runs in finally, so it is reached whether
								// the post succeeds or throws.
								if (previous != null) {
									previous.uncaughtException(thread, ex);
								}
							}
							return null;
						}

					}.execute();

				} catch (Exception e) {
					e.getStackTrace();
					// If the task cannot be started, the earlier handler is called at once so the
					// crash still reaches it.
					if (previous != null) {
						previous.uncaughtException(thread, ex);
					}
				}

			}
		});
	}
}
