package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdetro.picasso.model.adapter.common.DetailAdapter;
import com.ixdetro.picasso.model.bean.CommentBean;
import com.ixdetro.picasso.model.bean.TitleBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.util.DeviceUtil;
import com.lovebizhi.wallpaper.R;

import java.util.List;

/**
 * The menu a tapped comment opens at the bottom of a detail page: reply, up-vote, and the titles
 * the user can give the comment's author. One menu is open at a time.
 */
public class CommentPopupWindow {

	/** What was chosen in the menu of a comment. */
	public interface OnCommendOpListener {
		void onReply(View v, CommentBean commentBean);

		/**
		 * popIcon and popText are the menu's up-vote icon and text, icon and txview those of the
		 * comment's row.
		 */
		void onUpComment(View v, ImageView popIcon, TextView popText, ImageView icon, TextView txview,
				CommentBean commentBean);

		void onSendTitle(View v, TitleBean title, UserBean userBean);
	}

	private static PopupWindow sWindow;

	/**
	 * Shows the menu of bean over anchor's window, above the bottom offset. holder is the
	 * comment's row, whose up-vote icon and count change with the vote.
	 */
	public static void show(View anchor, final OnCommendOpListener listener, final CommentBean bean,
			final DetailAdapter.ViewItemHolder holder, int offset) {
		dismiss();
		if (anchor == null || bean == null) {
			return;
		}
		Context context = anchor.getContext();
		int padding = DeviceUtil.dip2px(context, 12);

		LinearLayout menu = new LinearLayout(context);
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.setBackgroundColor(0xf0ffffff);

		LinearLayout ops = new LinearLayout(context);
		ops.setOrientation(LinearLayout.HORIZONTAL);
		ops.setGravity(Gravity.CENTER_VERTICAL);
		TextView reply = new TextView(context);
		reply.setText(R.string.reply);
		reply.setPadding(padding, padding, padding, padding);
		reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onReply(v, bean);
				}
			}
		});
		ops.addView(reply);

		LinearLayout up = new LinearLayout(context);
		up.setOrientation(LinearLayout.HORIZONTAL);
		up.setGravity(Gravity.CENTER_VERTICAL);
		up.setPadding(padding, padding, padding, padding);
		final ImageView upIcon = new ImageView(context);
		upIcon.setImageResource(bean.isup ? R.drawable.detail_comment_op_up_selected : R.drawable.detail_comment_unup);
		up.addView(upIcon);
		final TextView upText = new TextView(context);
		upText.setText(String.valueOf(bean.size));
		up.addView(upText);
		up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onUpComment(v, upIcon, upText, holder == null ? new ImageView(v.getContext()) : holder.upImg,
							holder == null ? new TextView(v.getContext()) : holder.upTv, bean);
				}
			}
		});
		ops.addView(up);
		menu.addView(ops);

		List<TitleBean> titles = TitleBean.getTitleBeans(context);
		if (titles != null && !titles.isEmpty() && bean.userBean != null) {
			LinearLayout titleRow = new LinearLayout(context);
			titleRow.setOrientation(LinearLayout.HORIZONTAL);
			for (final TitleBean title : titles) {
				if (title == null || TextUtils.isEmpty(title.name)) {
					continue;
				}
				TextView titleView = new TextView(context);
				titleView.setText(title.name);
				titleView.setPadding(padding, padding / 2, padding, padding / 2);
				titleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						if (listener != null) {
							listener.onSendTitle(v, title, bean.userBean);
						}
					}
				});
				titleRow.addView(titleView);
			}
			menu.addView(titleRow);
		}

		sWindow = new PopupWindow(menu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		sWindow.setBackgroundDrawable(new ColorDrawable(0));
		sWindow.setOutsideTouchable(true);
		sWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				sWindow = null;
			}
		});
		sWindow.showAtLocation(anchor.getRootView(), Gravity.BOTTOM, 0, Math.max(0, anchor.getRootView().getHeight() - offset));
	}

	/** Closes the open menu; false when none was open. */
	public static boolean dismiss() {
		if (sWindow != null && sWindow.isShowing()) {
			PopupWindow window = sWindow;
			sWindow = null;
			window.dismiss();
			return true;
		}
		sWindow = null;
		return false;
	}
}
