package com.ixdetro.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.lovebizhi.wallpaper.R;

/**
 * Asks the user, now and then, to rate the app in the market. showRateDialog is called each time
 * a detail page opens; checkSuccess when the user comes back after the dialog was shown.
 */
public class RateTLUtils {
	private static final String TAG = "RateTLUtils";

	private static final String KEY_RATED = "rate_tl_rated";

	private static final String KEY_VIEWS = "rate_tl_views";

	private static final String KEY_SHOWN_TIME = "rate_tl_shown_time";

	private static final String KEY_MARKET_TIME = "rate_tl_market_time";

	/** The market listing, the same that the update check opens. */
	private static final String MARKET_URI = "market://details?id=com.lovebizhi.wallpaper";

	/** The dialog first comes after this many detail pages. */
	private static final int VIEWS_BEFORE_ASKING = 10;

	/** After "later" or an unfinished visit, the dialog waits this long to ask again. */
	private static final long ASK_AGAIN_AFTER = 3 * 24 * 3600 * 1000L;

	/** A visit to the market shorter than this does not count as a rating. */
	private static final long MIN_MARKET_TIME = 10 * 1000L;

	/**
	 * Counts the page view and shows the dialog when it is due; true when it was shown.
	 */
	public static boolean showRateDialog(final Activity activity) {
		if (PrefUtil.getBoolean(activity, KEY_RATED, false)) {
			return false;
		}
		int views = PrefUtil.getInt(activity, KEY_VIEWS, 0) + 1;
		PrefUtil.putInt(activity, KEY_VIEWS, views);
		long now = System.currentTimeMillis();
		if (views < VIEWS_BEFORE_ASKING || now - PrefUtil.getLong(activity, KEY_SHOWN_TIME, 0) < ASK_AGAIN_AFTER) {
			return false;
		}
		PrefUtil.putLong(activity, KEY_SHOWN_TIME, now);

		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
		builder.setTitle(R.string.rate_tl_title);
		builder.setMessage(R.string.rate_tl_message);
		builder.setCancelable(true);
		builder.setPositiveButtonSelected(true);
		builder.setPositiveButton(R.string.rate_tl_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URI)));
					PrefUtil.putLong(activity, KEY_MARKET_TIME, System.currentTimeMillis());
				} catch (Exception e) {
					LogUtil.e(TAG, "showRateDialog", "no market: " + e);
				}
			}
		});
		builder.setNegativeButton(R.string.rate_tl_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
		return true;
	}

	/**
	 * Called when the user is back from the market: a visit long enough counts as rated, and the
	 * dialog is not shown again.
	 */
	public static void checkSuccess(Activity activity) {
		long marketTime = PrefUtil.getLong(activity, KEY_MARKET_TIME, 0);
		if (marketTime == 0) {
			return;
		}
		PrefUtil.putLong(activity, KEY_MARKET_TIME, 0);
		if (System.currentTimeMillis() - marketTime >= MIN_MARKET_TIME) {
			PrefUtil.putBoolean(activity, KEY_RATED, true);
			ToastUtil.showToast(activity, R.string.rate_tl_thanks);
		}
	}
}
