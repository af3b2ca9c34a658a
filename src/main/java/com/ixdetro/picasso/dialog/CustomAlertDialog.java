package com.ixdetro.picasso.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lovebizhi.wallpaper.R;

/**
 * The app's alert dialog, made through its Builder. A button click goes to its listener and does
 * not close the dialog by itself: the listener dismisses it when it is done, so it can also keep
 * it open (for example when a choice is not valid yet). A button without a listener just closes.
 */
public class CustomAlertDialog extends Dialog {

	private ProgressBar mProgressBar;

	private TextView mMessageView;

	private int mCheckedItem = -1;

	private boolean[] mCheckedItems;

	private CustomAlertDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * The item picked in a single-choice dialog, or -1 when none is.
	 */
	public int getFlag() {
		return mCheckedItem;
	}

	/**
	 * The check state of each item of a multi-choice dialog, as it is now.
	 */
	public boolean[] getIsCheckeds() {
		return mCheckedItems == null ? new boolean[0] : mCheckedItems.clone();
	}

	public void setProgressBarProgress(int progress) {
		if (mProgressBar != null) {
			mProgressBar.setProgress(progress);
		}
	}

	public void setProgressBarMAX(int max) {
		if (mProgressBar != null) {
			mProgressBar.setMax(max);
		}
	}

	/**
	 * Replaces the message, e.g. to show how far a download is.
	 */
	public void setMessage(CharSequence message) {
		mMessageView.setText(message);
		mMessageView.setVisibility(View.VISIBLE);
	}

	/**
	 * A ListView that is never taller than the height it is given, so long lists scroll inside
	 * the dialog.
	 */
	private static class LimitedListView extends ListView {
		private final int mMaxHeight;

		LimitedListView(Context context, int maxHeight) {
			super(context);
			mMaxHeight = maxHeight;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			if (mMaxHeight > 0) {
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public static class Builder {
		private final Context mContext;

		private CharSequence mTitle;

		private CharSequence mMessage;

		private CharSequence mPositiveText;

		private DialogInterface.OnClickListener mPositiveListener;

		private boolean mPositiveSelected;

		private CharSequence mNegativeText;

		private DialogInterface.OnClickListener mNegativeListener;

		private boolean mNegativeSelected;

		private boolean mCancelable = true;

		private boolean mCancelWithTouchOutside = true;

		private DialogInterface.OnKeyListener mOnKeyListener;

		private boolean mIsLoading;

		private boolean mIsProgress;

		private int mProgress;

		private View mView;

		private View mWideView;

		private CharSequence[] mItems;

		private int mCheckedItem = -1;

		private boolean[] mCheckedItems;

		private boolean mMultiChoice;

		private int mListMaxHeight;

		private int[] mButtonMargins;

		private int mButtonWidth;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(int titleId) {
			return setTitle(mContext.getText(titleId));
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(int messageId) {
			return setMessage(mContext.getText(messageId));
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(mContext.getText(textId), listener);
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(mContext.getText(textId), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		/**
		 * Shows the positive button as the suggested one.
		 */
		public Builder setPositiveButtonSelected(boolean selected) {
			mPositiveSelected = selected;
			return this;
		}

		/**
		 * Shows the negative button as the suggested one.
		 */
		public Builder setNegativeButtonSelected(boolean selected) {
			mNegativeSelected = selected;
			return this;
		}

		/**
		 * Whether the back key closes the dialog.
		 */
		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		/**
		 * Whether a touch outside the dialog closes it.
		 */
		public Builder setCancelWithTouchOutside(boolean cancel) {
			mCancelWithTouchOutside = cancel;
			return this;
		}

		public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
			mOnKeyListener = listener;
			return this;
		}

		/**
		 * Shows a spinning wheel before the message.
		 */
		public Builder setIsLoadingDialog(boolean loading) {
			mIsLoading = loading;
			return this;
		}

		/**
		 * Shows a progress bar under the message, from 0 to 100 unless setProgressBarMAX changes it.
		 */
		public Builder setIsProgressDialog(boolean progress) {
			mIsProgress = progress;
			return this;
		}

		/**
		 * Makes a progress dialog with the message and the bar at the given progress.
		 */
		public Builder setProgress(CharSequence message, int progress) {
			mMessage = message;
			mProgress = progress;
			mIsProgress = true;
			return this;
		}

		/**
		 * A view shown in the content area, below the message.
		 */
		public Builder setView(View view) {
			mView = view;
			return this;
		}

		/**
		 * The view given to setView, or null.
		 */
		public View getView() {
			return mView;
		}

		/**
		 * A view shown across the whole width of the dialog, without the content's side padding.
		 */
		public Builder setViewInWidtherSpeace(View view) {
			mWideView = view;
			return this;
		}

		public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem) {
			return setSingleChoiceItems(items, checkedItem, 0);
		}

		/**
		 * A list to pick one item from; getFlag gives the pick.
		 *
		 * @param maxHeight the list's greatest height in pixels, 0 for no limit
		 */
		public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, int maxHeight) {
			mItems = items;
			mCheckedItem = checkedItem;
			mMultiChoice = false;
			mListMaxHeight = maxHeight;
			return this;
		}

		/**
		 * A list of items to check; getIsCheckeds gives their state.
		 *
		 * @param maxHeight the list's greatest height in pixels, 0 for no limit
		 */
		public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, int maxHeight) {
			mItems = items;
			mCheckedItems = checkedItems;
			mMultiChoice = true;
			mListMaxHeight = maxHeight;
			return this;
		}

		/**
		 * Margins around the row of buttons, in dp.
		 */
		public Builder setMarginWithButtonParentView(int left, int top, int right, int bottom) {
			mButtonMargins = new int[] { left, top, right, bottom };
			return this;
		}

		/**
		 * A fixed width for each button, in dp.
		 */
		public Builder setButtonWidth(int width) {
			mButtonWidth = width;
			return this;
		}

		/**
		 * Makes a new dialog from what was set and shows it; the builder can show again later.
		 */
		public CustomAlertDialog show() {
			final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
			View root = LayoutInflater.from(mContext).inflate(R.layout.custom_alert_dialog, null);
			float density = mContext.getResources().getDisplayMetrics().density;

			TextView title = (TextView) root.findViewById(R.id.cad_title);
			if (mTitle != null) {
				title.setText(mTitle);
				title.setVisibility(View.VISIBLE);
			}

			dialog.mMessageView = (TextView) root.findViewById(R.id.cad_message);
			if (mMessage != null) {
				dialog.mMessageView.setText(mMessage);
				dialog.mMessageView.setVisibility(View.VISIBLE);
			}
			if (mIsLoading) {
				root.findViewById(R.id.cad_loading).setVisibility(View.VISIBLE);
			}
			if (mIsProgress) {
				dialog.mProgressBar = (ProgressBar) root.findViewById(R.id.cad_progress);
				dialog.mProgressBar.setProgress(mProgress);
				dialog.mProgressBar.setVisibility(View.VISIBLE);
			}
			if (mItems != null) {
				setUpList(dialog, (FrameLayout) root.findViewById(R.id.cad_list_frame));
			}
			if (mView != null) {
				FrameLayout custom = (FrameLayout) root.findViewById(R.id.cad_custom);
				detach(mView);
				custom.addView(mView);
				custom.setVisibility(View.VISIBLE);
			}
			if (mWideView != null) {
				FrameLayout wide = (FrameLayout) root.findViewById(R.id.cad_wide);
				detach(mWideView);
				wide.addView(mWideView);
				wide.setVisibility(View.VISIBLE);
			}

			LinearLayout buttons = (LinearLayout) root.findViewById(R.id.cad_buttons);
			setUpButton(dialog, (Button) root.findViewById(R.id.cad_positive), mPositiveText, mPositiveListener,
					mPositiveSelected, DialogInterface.BUTTON_POSITIVE, density);
			setUpButton(dialog, (Button) root.findViewById(R.id.cad_negative), mNegativeText, mNegativeListener,
					mNegativeSelected, DialogInterface.BUTTON_NEGATIVE, density);
			if (mPositiveText != null || mNegativeText != null) {
				buttons.setVisibility(View.VISIBLE);
			}
			if (mButtonMargins != null) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) buttons.getLayoutParams();
				lp.setMargins((int) (mButtonMargins[0] * density), (int) (mButtonMargins[1] * density),
						(int) (mButtonMargins[2] * density), (int) (mButtonMargins[3] * density));
				buttons.setLayoutParams(lp);
			}

			dialog.setContentView(root, new ViewGroup.LayoutParams(
					mContext.getResources().getDimensionPixelSize(R.dimen.dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setCancelable(mCancelable);
			dialog.setCanceledOnTouchOutside(mCancelable && mCancelWithTouchOutside);
			if (mOnKeyListener != null) {
				dialog.setOnKeyListener(mOnKeyListener);
			}
			Window window = dialog.getWindow();
			if (window != null) {
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			dialog.show();
			return dialog;
		}

		private static void detach(View view) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		}

		private void setUpButton(final CustomAlertDialog dialog, Button button, CharSequence text,
				final DialogInterface.OnClickListener listener, boolean selected, final int which, float density) {
			if (text == null) {
				return;
			}
			button.setText(text);
			button.setSelected(selected);
			button.setVisibility(View.VISIBLE);
			if (mButtonWidth > 0) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.getLayoutParams();
				lp.width = (int) (mButtonWidth * density);
				lp.weight = 0;
				button.setLayoutParams(lp);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}

		private void setUpList(final CustomAlertDialog dialog, FrameLayout frame) {
			ListView list = new LimitedListView(mContext, mListMaxHeight);
			list.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			if (mMultiChoice) {
				final boolean[] checked = new boolean[mItems.length];
				if (mCheckedItems != null) {
					System.arraycopy(mCheckedItems, 0, checked, 0, Math.min(checked.length, mCheckedItems.length));
				}
				dialog.mCheckedItems = checked;
				list.setAdapter(new ArrayAdapter<CharSequence>(mContext,
						android.R.layout.simple_list_item_multiple_choice, mItems));
				list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
				for (int i = 0; i < checked.length; i++) {
					list.setItemChecked(i, checked[i]);
				}
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						checked[position] = ((ListView) parent).isItemChecked(position);
					}
				});
			} else {
				dialog.mCheckedItem = mCheckedItem;
				list.setAdapter(new ArrayAdapter<CharSequence>(mContext,
						android.R.layout.simple_list_item_single_choice, mItems));
				list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
				if (mCheckedItem >= 0 && mCheckedItem < mItems.length) {
					list.setItemChecked(mCheckedItem, true);
					list.setSelection(mCheckedItem);
				}
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						dialog.mCheckedItem = position;
					}
				});
			}
			frame.addView(list);
			frame.setVisibility(View.VISIBLE);
		}
	}
}
