/*
 * Fetches the server's upgrade record, compares its version code with the installed one, and
 * reports the outcome as a state code that onPostExecute turns into an update dialog or a toast.
 * In automatic checks, pressing Cancel in the dialog stores the time under lastNotifyTime, and for
 * the next 24 hours doInBackground returns a state that only the default branch handles, so
 * nothing is shown.
 */
package com.ixdetro.picasso.task.common;

import android.content.Context;
import android.content.DialogInterface;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.UpgradeBean;
import com.ixdetro.picasso.util.UpdateUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

public class VersionCheckTask extends AsyncTaskNew<Void, Void, Integer> {
	/**
	 * State codes returned by doInBackground; UNKNOW means the request gave no body.
	 */
	private static final int CANCEL = 2;
	private static final int NO_NETWORK = 1;
	private static final int NO_UPDATE = 3;
	private static final int UPDATE = 4;
	private static final int UNKNOW = -1;

	private Context ctx;

	private int oldVersionCode;
	private int newVersionCode;
	private boolean isAutoCheck;// 是否自动检测

	private String updateNotice;
	private String apkURL;
	private int state;

	public VersionCheckTask(Context ctx, boolean isAutoCheck) {
		// The installed version code is read once, at construction.
		oldVersionCode = CtxUtil.getVersionCode(ctx);
		this.ctx = ctx;
		this.isAutoCheck = isAutoCheck;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// The network check comes first, so even automatic checks show the no-connection toast
		// when offline.
		if (!NetUtil.isNetworkAvailable(ctx)) {
			state = NO_NETWORK;
			return state;
		}
		if (isCancelled()) {
			state = CANCEL;
			return state;
		}
		// Taken before the request, so the 24-hour window is measured from the start of the check.
		long currTime = System.currentTimeMillis();
		// Time of the last click on Cancel in ms. It is 0 when never set, so the 24-hour window
		// below has always passed.
		long lastTime = PrefUtil.getLong(ctx, "lastNotifyTime", 0);
		String jsonString = NetUtil.requestData(ctx, Const.URL.APP_UPDATE);
		if (jsonString == null) {
			state = UNKNOW;
			return state;
		} else {
			UpgradeBean bean = null;
			// If the parser returns null, reading bean.url throws, which is caught, so both a
			// parse failure and a missing record end as NO_UPDATE.
			try {
				bean = UpgradeBean.getMetaInfo().getItemFromJson(
						jsonString, "res", "upgrade");
				LogUtil.i(this, "bean url = "+ bean.url);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (bean == null) {
				state = NO_UPDATE;
				return state;
			}
			newVersionCode = bean.code;
			apkURL = bean.url;
			updateNotice = bean.notice;
			// For example, installed 10 and server 12 gives UPDATE; 12 and 12 gives NO_UPDATE.
			if (oldVersionCode < newVersionCode) {
				// 有版本更新,检测是否在24小时内已点击了取消
				state = UPDATE;
				if (isAutoCheck) {
					// 24 h is 86,400,000 ms. After Cancel at time T, an automatic check at T plus
					// 5 h finds T plus 86,400,000 greater than T plus 18,000,000 and suppresses
					// the dialog; manual checks ignore the window.
					if (lastTime + 24 * 60 * 60 * 1000 > currTime) {
						state =  277;
					}
				}
			} else {
				state = NO_UPDATE;
			}
		}
		return state;
	}

	@Override
	protected void onPostExecute(Integer result) {
		LogUtil.d(this, "-----", "result=" + result);
		switch (result) {
		case UPDATE:
			showUpdates();
			break;
		case NO_NETWORK:
			ToastUtil.showToast(ctx, R.string.no_connection);
			break;
		case NO_UPDATE:
			ToastUtil.showToast(ctx, R.string.is_lastest_version);
			break;
		case UNKNOW:
			ToastUtil.showToast(ctx, R.string.alert_get_data_null);
			break;
		case CANCEL:
		default:
			break;
		}

	}

	private void showUpdates() {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(ctx);
		builder.setCancelable(false);
		builder.setCancelWithTouchOutside(false);
		builder.setTitle("有可用的更新");
		// updateNotice comes from the server's notice field and follows the fixed prompt.
		builder.setMessage("是否现在升级?\r\n\r\n" + updateNotice);
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This is the timestamp that doInBackground reads for the 24-hour window.
						PrefUtil.putLong(ctx, "lastNotifyTime", System.currentTimeMillis());
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
		builder.setPositiveButton(R.string.update,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
						// apkURL is the url taken from the same upgrade record.
						UpdateUtil.update(ctx, apkURL);
					}
				});
		builder.show();
	}

	@Override
	protected void onCancelled() {
		// task取消.
		super.onCancelled();
		cancel(true);
		state = CANCEL;
	}
}
