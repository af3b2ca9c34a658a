/*
 * Builds and shows a bottom share menu for the current screen and sends each tap on a share entry
 * to a ShareListener. A caller sets the static SHOW_TYPE mask through createMenuLayout and then
 * inflates image_op_menu. Inflation runs onFinishInflate, which runs init and then initShareItem.
 * initShareItem fills the first free item views in a fixed order with the targets the mask allows,
 * and then resets the mask to SHOW_ALL_SHARE. show() wraps the view in a PopupWindow, and the
 * shared click listener turns each item's Integer tag into a listener callback.
 */
package com.ixdetro.picasso.view.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.util.DeviceUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class ShareMenuLayout extends RelativeLayout {

	/**
	 * Share flags, stored as each item's view tag by setShareItem and read back in the click
	 * listener to pick the callback.
	 */
	public static final int SINA_SHARE = 1;
	public static final int WX_SESSION_SHARE = 2;
	public static final int WX_TIMELINE_SHARE = 3;
	public static final int QQ_SHARE = 4;
	public static final int QZONE_SHARE = 5;
	public static final int OTHERS_SHARE = 7;

	// Bit mask: one hex digit per share target
	public static final int SHOW_ALL_SHARE = 0x1111111;
	public static final int SHOW_DISABLE_BAIDU = 0x1011111;

	/**
	 * Static, so it is shared by every instance. It must be set before inflation, because
	 * initShareItem reads it during inflation and then resets it.
	 */
	private static int SHOW_TYPE = SHOW_ALL_SHARE;

	/**
	 * Holds only the window made by the latest show() call, and the cancel branch dismisses only
	 * that window.
	 */
	private PopupWindow popupImageOpWindow;

	private ShareListener mListener;

	/**
	 * Exactly one target callback runs per tapped share item, and onClickFinish then runs after
	 * it.
	 */
	public interface ShareListener {
		public abstract void onSinaWb();

		public abstract void onWxSession();

		public abstract void onWxTimeline();

		public abstract void onQQ();

		public abstract void onQzone();

		public abstract void onOther();

		public abstract void onClickFinish();
	}

	private TextView mShareItem1;
	private TextView mShareItem2;
	private TextView mShareItem3;
	private TextView mShareItem4;
	private TextView mShareItem5;
	private TextView mShareItem6;
	private TextView mShareItem7;
	private TextView mShareItem8;
	/**
	 * Filled by init in layout order, so index 0 is share_item1. initShareItem assigns targets by
	 * position in this list.
	 */
	private List<TextView> shareItemList = new ArrayList<TextView>();

	public void setonShareListener(ShareListener listener) {
		mListener = listener;
	}

	public ShareMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init(getContext());
	}

	/**
	 * The layout is inflated with a null parent. Because show() casts getContext() to Activity,
	 * the context passed here must be an Activity if show() will be called.
	 */
	public static ShareMenuLayout createMenuLayout(Context context) {
		SHOW_TYPE = SHOW_ALL_SHARE;
		return (ShareMenuLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.image_op_menu, null);
	}

	/**
	 * type is a mask built from the hex digits tested in initShareItem. It takes effect only for
	 * this inflation, because initShareItem resets it afterwards.
	 */
	public static ShareMenuLayout createMenuLayout(Context context, int type) {

		SHOW_TYPE = type;
		return (ShareMenuLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.image_op_menu, null);
	}

	private void setShareItem(Context context, TextView shareTextItem,
			String shareText, int shareImage, int widthHeight, int shareFlag) {
		final Drawable shareItem_drawable = context.getResources().getDrawable(
				shareImage);
		// setCompoundDrawables draws nothing for a drawable without bounds, so the icon is sized
		// to widthHeight square and placed above the text.
		shareItem_drawable.setBounds(0, 0, widthHeight, widthHeight);
		shareTextItem.setCompoundDrawables(null, shareItem_drawable, null, null);
		shareTextItem.setTag(shareFlag);
		shareTextItem.setText(shareText);
		shareTextItem.setOnClickListener(shareItemOnClickListener);

	}

	/**
	 * One listener serves the background, the menu body, the cancel row and every share item, so
	 * it tells them apart by view id first and then by tag.
	 */
	private OnClickListener shareItemOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tap on the menu body is swallowed here, so it does not reach onClickFinish.
			if (v.getId() == R.id.menu_layout) {
				return;
			}
			if (v.getId() == R.id.share_cancel) {
				// The toast shows only if this view's popup is still showing. onClickFinish below
				// runs either way.
				if (popupImageOpWindow != null
						&& popupImageOpWindow.isShowing()) {
					popupImageOpWindow.dismiss();
					// 提示取消
					Toast.makeText(getContext(), R.string.share_cancel,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				int tag = -1;
				try {
					// A view whose tag is null or not an Integer makes this unboxing cast throw.
					// The exception is caught, tag stays -1, and the default branch does nothing;
					// op_parent taps follow this path unless that view carries an Integer tag.
					tag = (Integer) v.getTag();
				} catch (Exception e) {
					e.printStackTrace();
				}
				switch (tag) {
				case WX_SESSION_SHARE:
					if (mListener != null) {
						mListener.onWxSession();
					}
					break;
				case WX_TIMELINE_SHARE:
					if (mListener != null) {
						mListener.onWxTimeline();
					}
					break;
				case SINA_SHARE:
					if (mListener != null) {
						mListener.onSinaWb();
					}
					break;

				case QQ_SHARE:
					if (mListener != null) {
						mListener.onQQ();
					}
					break;

				case QZONE_SHARE:
					if (mListener != null) {
						mListener.onQzone();
					}
					break;

				case OTHERS_SHARE:
					if (mListener != null) {
						mListener.onOther();
					}
					break;
				default:
					break;
				}

			}
			// Runs after the cancel branch and after every tag branch, including unknown tags, so
			// the listener can close the menu in one place.
			if (mListener != null) {
				mListener.onClickFinish();
			}
		}
	};

	/**
	 * Runs from onFinishInflate, so every id looked up here must exist in the inflated layout, or
	 * the cast or the setOnClickListener call fails.
	 */
	private void init(Context ctx) {
		findViewById(R.id.op_parent).setOnClickListener(shareItemOnClickListener);
		findViewById(R.id.menu_layout).setOnClickListener(shareItemOnClickListener);

		mShareItem1 = (TextView) findViewById(R.id.share_item1);
		shareItemList.add(mShareItem1);
		mShareItem2 = (TextView) findViewById(R.id.share_item2);
		shareItemList.add(mShareItem2);
		mShareItem3 = (TextView) findViewById(R.id.share_item3);
		shareItemList.add(mShareItem3);
		mShareItem4 = (TextView) findViewById(R.id.share_item4);
		shareItemList.add(mShareItem4);
		mShareItem5 = (TextView) findViewById(R.id.share_item5);
		shareItemList.add(mShareItem5);
		mShareItem6 = (TextView) findViewById(R.id.share_item6);
		shareItemList.add(mShareItem6);
		mShareItem7 = (TextView) findViewById(R.id.share_item7);
		shareItemList.add(mShareItem7);
		mShareItem8 = (TextView) findViewById(R.id.share_item8);
		shareItemList.add(mShareItem8);
				
		// Must follow the eight list adds above, since initShareItem indexes into shareItemList.
		initShareItem(ctx);

		LinearLayout cancelLayout = (LinearLayout) findViewById(R.id.share_cancel);
		cancelLayout.setOnClickListener(shareItemOnClickListener);

	}

	/**
	 * index advances only for enabled targets, so targets pack into the first item views with no
	 * gaps. With the full mask, six of the eight views are filled, and views 7 and 8 keep their
	 * layout defaults.
	 */
	private void initShareItem(Context ctx) {

		int widthHeight = DeviceUtil.dip2px(ctx, 48);
		int index = 0;
		if ((SHOW_TYPE & 0x1) == 0x1) {
			setShareItem(ctx, shareItemList.get(index++), ctx
					.getString(R.string.share_to_sina),
					R.drawable.share_sinaweibo, widthHeight, SINA_SHARE);

		}
		if ((SHOW_TYPE & 0x10) == 0x10) {
			setShareItem(ctx, shareItemList.get(index++), ctx
					.getString(R.string.share_to_session),
					R.drawable.share_session, widthHeight, WX_SESSION_SHARE);

		}
		if ((SHOW_TYPE & 0x100) == 0x100) {
			setShareItem(ctx, shareItemList.get(index++), ctx
					.getString(R.string.share_to_timeline),
					R.drawable.share_timeline, widthHeight, WX_TIMELINE_SHARE);

		}
		if ((SHOW_TYPE & 0x1000) == 0x1000) {
			setShareItem(ctx, shareItemList.get(index++), ctx
					.getString(R.string.share_to_qq),
					R.drawable.share_qq, widthHeight, QQ_SHARE);
		}
		
		if ((SHOW_TYPE & 0x10000) == 0x10000) {
			setShareItem(ctx, shareItemList.get(index++), ctx
					.getString(R.string.share_to_qzone),
					R.drawable.share_qzone, widthHeight, QZONE_SHARE);
		}
		
		if ((SHOW_TYPE & 0x1000000) == 0x1000000) {
			setShareItem(ctx, shareItemList.get(index++), ctx
					.getString(R.string.share_to_others),
					R.drawable.share_more, widthHeight, OTHERS_SHARE);

		}
		
		// Resetting here means a later direct inflation, not made through createMenuLayout, shows
		// every target instead of reusing an older mask.
		SHOW_TYPE = SHOW_ALL_SHARE;
	}

	/**
	 * Each call builds a new focusable PopupWindow of full width, anchored to the bottom of the
	 * activity's content view. The non-null background lets outside touches dismiss it on platform
	 * versions that need a background for that.
	 */
	public PopupWindow show() {

		Activity activity = (Activity) getContext();
		popupImageOpWindow = new PopupWindow(this, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);

		// 设置参数
		popupImageOpWindow.setFocusable(true);
		popupImageOpWindow.setOutsideTouchable(true);
		popupImageOpWindow.setBackgroundDrawable(new BitmapDrawable());

		// 显示
		popupImageOpWindow.showAtLocation(

		(View) activity.getWindow().getDecorView().findViewById(android.R.id.content),
				Gravity.BOTTOM, 0, 0);

		return popupImageOpWindow;

	}
}
