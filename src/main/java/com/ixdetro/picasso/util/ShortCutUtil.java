package com.ixdetro.picasso.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.ixdetro.picasso.view.SchemeActivity;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.lovebizhi.wallpaper.R;

/**
 * Puts a shortcut on the launcher's home screen that opens a link in the app: an inneropen:// link
 * through SchemeActivity, any other (a web page, or a picasso:// link to a banner's content)
 * through WebActivity.
 */
public class ShortCutUtil {

	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	/** The intent the shortcut starts for openUrl. */
	public static Intent getShortcutIntent(Context context, String openUrl) {
		Intent intent;
		if (openUrl.startsWith(SchemeActivity.SCHEMEM + "://")) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
			intent.setClass(context, SchemeActivity.class);
		} else {
			intent = WebActivity.getLaunchIntent(context, openUrl);
			intent.setAction(Intent.ACTION_VIEW);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * Asks the launcher for a shortcut named name with the icon logo (the app's icon when null)
	 * that opens openUrl. Nothing is sent without a url or a name.
	 */
	public static boolean addShortcut(Context context, String openUrl, String name, Bitmap logo) {
		if (context == null || TextUtils.isEmpty(openUrl) || TextUtils.isEmpty(name)) {
			return false;
		}
		Intent install = new Intent(ACTION_INSTALL_SHORTCUT);
		install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getShortcutIntent(context, openUrl));
		if (logo != null) {
			install.putExtra(Intent.EXTRA_SHORTCUT_ICON, logo);
		} else {
			install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(context, R.drawable.icon2));
		}
		install.putExtra("duplicate", false);
		context.sendBroadcast(install);
		return true;
	}
}
