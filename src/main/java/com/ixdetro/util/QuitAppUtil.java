/*
 * Implements press-back-twice-to-exit, and can replace the reminder toast with an ad dialog.
 * quitApp keeps the press count in static state that all callers share. A second press within one
 * second calls quit, which runs the listener and then finishes the activity. On a first press,
 * markQuitAd reads a remote config value to choose between the toast and showQuitDialog.
 * showQuitDialog fetches the ad and hands it to showQuitAdDialog, and any failure there falls back
 * to the toast.
 */
package com.ixdetro.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdetro.ad.bean.ixdetro.AdBean;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.lovebizhi.wallpaper.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class QuitAppUtil
{

	/**
	 * Millisecond time of the last back press; starting at zero makes the first press begin a new
	 * sequence.
	 */
	private static Long pressBackTime = 0l;
	private static int quitCount = 0;

	/**
	 * Invoked by quit just before the activity is finished, both for the double press and for the
	 * dialog's exit button.
	 */
	public static interface QuitAppListener
	{
		public void quitApp(Context context);
	}

	/**
	 * True means suppress the ad: the config value is missing, holds 'all,', or holds this app's
	 * channel followed by a comma, so every listed entry needs a trailing comma to match.
	 */
	private static boolean markQuitAd(Context context)
	{
		String maskChannels = UmengOnlineUtil.getConfigParam(
				context,
				"quit_ad_mask_channel_new");
		if (maskChannels == null || maskChannels.contains("all,")
				|| maskChannels.contains(CtxUtil.getUmengChannel(context) + ","))
			return true;
		return false;
	}

	public static void quitApp(Activity context, boolean hasDialog, QuitAppListener listener)
	{
		// Presses more than 1000 ms apart start over. Example: a press at 0 ms shows the notice
		// and leaves the count at 1; a press at 600 ms then quits, while a press at 1500 ms resets
		// and shows the notice again.
		if (Calendar.getInstance().getTimeInMillis() - pressBackTime > 1000l)
		{
			quitCount = 0;
		}
		pressBackTime = Calendar.getInstance().getTimeInMillis();
		if (quitCount == 1)
		{
			quit(context, listener);
		}
		else
		{
			// With a dialog already shown, this press only clears the stored dialog and returns
			// before the increment, so it does not count toward quitting.
			if (hasDialog)
			{
				mDialog = null;
				return;
			}
			CharSequence quitNotice = context.getResources().getString(
					R.string.pressed_back_quit);
			// A finishing activity gets no toast or dialog, but the press is still counted.
			if (!context.isFinishing())
			{
				if (markQuitAd(context))
				{
					ToastUtil.showToast(context, quitNotice);
				}
				else
				{
					// False means no usable ad, or an exception while showing it, so the plain
					// notice is shown instead.
					if (!showQuitDialog(context, listener))
					{
						ToastUtil.showToast(context, quitNotice);
					}
				}
			}
		}
		quitCount++;
	}

	private static boolean showQuitDialog(Activity context, QuitAppListener listener)
	{
		int position = AdUtil.adQuitIndex();
		AdBean advItem = AdUtil.getAd(position, AdUtil.AdType.QUIT, null);
		// An ad without material has no image to show, so the caller falls back to the toast.
		if (advItem == null || advItem.getMaterialBean() == null)
		{
			return false;
		}
		// Errors are caught as well as exceptions, so a failing ad display only loses the dialog
		// and the back press is still handled.
		try
		{
			MobclickAgent.onEvent(context, "quit_banner_ad_show_count");
			showQuitAdDialog(context, listener, advItem, position);
			AdUtil.analyticsShow(context, advItem, position);
			AdUtil.showAd(position, advItem);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		catch (Error e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Dialog last shown by showQuitAdDialog, kept so the ad image's click handler can dismiss it.
	 */
	private static CustomAlertDialog mDialog = null;

	private static void showQuitAdDialog(final Activity context, final QuitAppListener listener,
			final AdBean advItem, final int position)
	{
		if (advItem == null || advItem.getMaterialBean() == null)
		{
			return;
		}
		View adView = LayoutInflater.from(context).inflate(R.layout.ad_quit_view, null);
		int imgw = advItem.getMaterialBean().getW();
		int imgh = advItem.getMaterialBean().getH();
		// Zero sizes fall back to 480 by 320, which keeps the ratio and the computed height
		// finite.
		if (imgw == 0)
		{
			imgw = 480;
		}
		if (imgh == 0)
		{
			imgh = 320;
		}
		float scale = (float) imgw / (float) imgh;

		int width = context.getResources().getDimensionPixelSize(R.dimen.dialog_width);
		// The height keeps the image's aspect ratio at the dialog width: with a 600 px dialog and
		// a 480 by 320 image, scale is 1.5 and the height is 400 px.
		adView.setLayoutParams(new LinearLayout.LayoutParams(width, (int) (width / scale)));

		ImageView adImgView = (ImageView) adView.findViewById(R.id.ad_iv);
		GlideUtil.loadImage(context, advItem.getMaterialBean().getImg(), adImgView);
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
		builder.setMessage(R.string.quit_ad_msg);
		builder.setViewInWidtherSpeace(adView);
		builder.setNegativeButtonSelected(true);
		builder.setCancelWithTouchOutside(true);
		builder.setPositiveButton(R.string.quit_exit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				MobclickAgent.onEvent(context, "quit_banner_exit_count");
				dialog.dismiss();
				quit(context, listener);
			}
		});
		int titleRes = R.string.quit_browse;
		// For APK ads the browse button is labelled as a download.
		if (advItem.isApk())
		{
			titleRes = R.string.download;
		}
		builder.setNegativeButton(titleRes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				MobclickAgent.onEvent(context, "quit_banner_browser_count");
				// Resetting the count means that a back press after opening the ad shows the
				// notice again instead of quitting.
				quitCount = 0;
				dialog.dismiss();
				AdUtil.adClickAction(context, advItem, position, null);
			}
		});
		// Stored in the static field that the image click handler below reads when it is tapped.
		mDialog = builder.show();

		adImgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				if (mDialog != null && mDialog.isShowing())
				{
					mDialog.dismiss();
				}
				AdUtil.adClickAction(context, advItem, position, null);

			}
		});

	}

	private static void quit(Activity context, QuitAppListener listener)
	{
		// A null listener is allowed; the activity is finished either way.
		if (listener != null)
		{
			listener.quitApp(context);
		}
		context.finish();
	}

}
