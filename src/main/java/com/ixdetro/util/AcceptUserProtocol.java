/*
 * Asks the user once to accept a service agreement and stores the answer in preferences under one
 * key. needShowUserProtocol combines a remote config switch with that stored flag. If the flag is
 * already set, showUserProtocol calls the listener's accept at once. Otherwise it shows a dialog
 * whose two buttons record the choice, log an analytics event and call accept or reject.
 */
package com.ixdetro.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.lovebizhi.wallpaper.R;
import com.umeng.analytics.MobclickAgent;

public class AcceptUserProtocol {
	private static final String tag = AcceptUserProtocol.class.getSimpleName();
	public static final String UserProtocolURL = "http://protocol.example/web_html/service_protocol.html";
	private static final String KEY_ACCEPT = "key_user_protocol_accept";

	public static boolean needShowUserProtocol(Context context) {
		String needShowUserProtocol = UmengOnlineUtil.getConfigParam(context,
				"need_show_user_protocol");
		// Both conditions must hold: the online parameter must read "true" in any letter case, and
		// the user must not have accepted before. A null parameter makes this false.
		return "true".equalsIgnoreCase(needShowUserProtocol) && ! PrefUtil.getBoolean(context, KEY_ACCEPT, false);
	}

	public static boolean showUserProtocol(final Context context,
			final OperationListener listener) {
		boolean success = false;
		if (PrefUtil.getBoolean(context, KEY_ACCEPT, false)) {
			LogUtil.i(tag, "showUserProtocol KEY_ACCEPT = true");
			if (listener != null) {
				listener.accept();
			}
			// Returns false here even though accept was called, so the return value means the
			// dialog was shown, not that the user accepted.
			return success;
		}
		try {
			LogUtil.i(tag, "showUserProtocol");
			CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
					context);
			builder.setTitle(R.string.notice);
			View view = LayoutInflater.from(context).inflate(R.layout.user_protocol, null);
			TextView tv = (TextView) view
					.findViewById(R.id.user_protocol_tv);

			tv.setText(Html.fromHtml("继续该操作，表示您同意"
					+ "<font color=\"#366aa4\">用户协议</font>" + ""));

			builder.setViewInWidtherSpeace(view);

			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					WebActivity.launch(v.getContext(), UserProtocolURL);
				}
			});
			// The positive button is the give-up choice. It stores false, so a later call shows
			// the dialog again.
			builder.setPositiveButton("放弃",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MobclickAgent.onEvent(context,
									"user_protocol_reject");
							PrefUtil.putBoolean(context, KEY_ACCEPT, false);
							if (listener != null) {
								listener.reject();
							}
							if (dialog != null) {
								dialog.dismiss();
							}

						}
					});
			// The negative button is the continue choice. Storing true makes later calls skip the
			// dialog and accept at once.
			builder.setNegativeButton("继续",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MobclickAgent.onEvent(context,
									"user_protocol_accept");
							PrefUtil.putBoolean(context, KEY_ACCEPT, true);
							if (listener != null) {
								listener.accept();
							}
							if (dialog != null) {
								dialog.dismiss();
							}

						}
					});

			builder.setNegativeButtonSelected(true);
			builder.show();
			MobclickAgent.onEvent(context, "user_protocol_show");
			// Set only after show() returns, so an exception while building or showing the dialog
			// leaves the result false.
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return success;
	}

	public interface OperationListener {
		public void accept();

		public void reject();
	}

}
