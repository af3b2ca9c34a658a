/*
 * Builds a horizontal strip of tabs inside the child LinearLayout with id nav_layout and tags each
 * tab view with its position, so a click maps straight to an index. One of the init methods must
 * run before setCurrentTab, because only they look up mNavLayout and create the gesture detector.
 * Every tab forwards its touches to that one detector, whose double-tap callback notifies the
 * listener and sends analytics events. setCurrentTab moves the selected state from the old tab to
 * the new one, hides the new tab's notice icon and reports the index through OnTabChangeListener.
 * initViewWrapWidth can also append an extra web tab driven by online config parameters.
 */
package com.ixdetro.picasso.view.nav;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.manager.UserActionManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UmengAnaUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.view.common.TabFactory;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.lovebizhi.wallpaper.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class NavBarLayoutView extends RelativeLayout implements View.OnClickListener {

	private LinearLayout mNavLayout;

	/**
	 * -1 means no tab is selected yet; getChildAt(-1) returns null, so the first setCurrentTab has
	 * nothing to deselect.
	 */
	private int mTabIndex = -1;
	private OnTabChangeListener mListener;

	/**
	 * One detector is shared by every tab, and each init call replaces it.
	 */
	private GestureDetectorCompat mGestureDetector;

	private final String tag = NavBarLayoutView.class.getSimpleName();

	public NavBarLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only onDoubleTap does real work; the other callbacks just log. The tab touch listeners
	 * ignore the detector's result, so these false returns do not affect clicks.
	 */
	private void initGestureDetector() {
		mGestureDetector = new GestureDetectorCompat(getContext(),
				new GestureDetector.OnGestureListener() {

					@Override
					public boolean onDown(MotionEvent e) {
						LogUtil.i(tag, "onDown");
						return false;
					}

					@Override
					public void onShowPress(MotionEvent e) {
						LogUtil.i(tag, "onShowPress");
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						LogUtil.i(tag, "onSingleTapUp");
						return false;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						LogUtil.i(tag, "onScroll");
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						LogUtil.i(tag, "onLongPress");
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						LogUtil.i(tag, "onFling");
						return false;
					}
				});
		mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				LogUtil.i(tag, "onSingleTapConfirmed");
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				LogUtil.i(tag, "onDoubleTap");
				// The double-tap analytics events are sent only when a listener is registered.
				if (mListener != null) {
					mListener.onTabDoubleTap();
					AnalysisUtil.event("double_click_nav");
					MobclickAgent.onEvent(getContext(), "double_click_nav");
				}
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				LogUtil.i(tag, "onDoubleTapEvent");
				return false;
			}
		});
	}

	/**
	 * Splits the screen width, minus nav_layout's left and right padding, evenly across the tabs.
	 * For example, 1080 px with 20 px padding on each side and 4 tabs gives 1040 / 4 = 260 px per
	 * tab. The list must not be empty, because its size is the divisor.
	 */
	public void initView(List<? extends TabFactory> list) {
		initGestureDetector();

		mNavLayout = (LinearLayout) findViewById(R.id.nav_layout);

		int tabWidth = DeviceUtil.getDisplayMetrics(getContext()).widthPixels
				- mNavLayout.getPaddingLeft() - mNavLayout.getPaddingRight();

		// Integer division drops the remainder. The same params object is shared by every tab.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidth / list.size(),
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;

		int count = 0;
		for (TabFactory fcty : list) {
			final View view = fcty.createTab(getContext());

			// The tag is the Integer index that onClick reads back to select this tab.
			view.setTag(count++);
			view.setClickable(true);
			view.setOnClickListener(this);
			view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mGestureDetector.onTouchEvent(event);
					// Returning false leaves the event unconsumed, so the click listener still
					// fires after the detector has seen it.
					return false;
				}
			});

			mNavLayout.addView(view, params);
		}
	}

	public void initViewWrapWidth(List<? extends TabFactory> list) {
		initViewWrapWidth(list, false);
	}

	/**
	 * Tabs wrap their content and get 10 dp margins on both sides instead of a computed width;
	 * then an extra web tab may be appended after the factory tabs.
	 */
	public void initViewWrapWidth(List<? extends TabFactory> list, boolean tip314) {
		initGestureDetector();

		mNavLayout = (LinearLayout) findViewById(R.id.nav_layout);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		int leftMargin = DeviceUtil.dip2px(getContext(), 10);
		params.setMargins(leftMargin, 0, leftMargin, 0);

		int count = 0;
		for (TabFactory fcty : list) {
			final View view = fcty.createTab(getContext());

			view.setTag(count++);
			view.setClickable(true);
			view.setOnClickListener(this);
			view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mGestureDetector.onTouchEvent(event);
					return false;
				}
			});

			mNavLayout.addView(view, params);
		}

		String fanxingSwitch = UmengOnlineUtil.getConfigParam(getContext(),
				"fanxing_switch");
		String fanxingName = UmengOnlineUtil.getConfigParam(getContext(),
				"fanxing_tabname");
		String fanxingUrl = UmengOnlineUtil.getConfigParam(getContext(),
				"fanxing_url");

		// 在线参数配置的额外 web 标签
		if ((TextUtils.isEmpty(fanxingSwitch) || !fanxingSwitch.equalsIgnoreCase("false"))
				&& !TextUtils.isEmpty(fanxingName) && !TextUtils.isEmpty(fanxingUrl) && tip314) {
			// The extra tab is added only when tip314 is true, the name and url are non-empty, and
			// the switch is empty or any value other than "false" (case-insensitive). For example,
			// a switch of "FALSE" blocks it. This tab gets no index tag and no click or touch
			// listener from this class; its own TextView click handler is what responds.
			mNavLayout.addView(createTab(getContext(),
					fanxingName, fanxingUrl), params);
		}
	}

	/**
	 * Inflates nav_tab without a parent. The notice icon shows while the "fanxing_notice"
	 * preference is true, which is also its default.
	 */
	private View createTab(final Context context, final String tagName, final String tagUrl) {
		final View view = LayoutInflater.from(context).inflate(
				R.layout.nav_tab, null);
		if (PrefUtil.getBoolean(context, "fanxing_notice", true)) {
			if (view != null && view.findViewById(R.id.tab_notice_iv) != null)
				view.findViewById(R.id.tab_notice_iv).setVisibility(View.VISIBLE);
		}

		// The selected indicator gets the tab selector background but starts invisible.
		View selectedV = view.findViewById(R.id.tab_selected_v);
		selectedV.setBackgroundResource(R.drawable.selector_tab_home);
		selectedV.setVisibility(View.INVISIBLE);

		final TextView textView = (TextView) view.findViewById(R.id.tab_name);
		textView.setText(tagName);
		textView.setSingleLine();
		textView.setLines(1);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setTextColor(context.getResources().getColorStateList(
				R.color.selector_tab_name_text));
		textView.setPadding(0, 0, 0, DeviceUtil.dip2px(context, 3));
		textView.setBackgroundResource(R.color.bg_head);
		// The handler sits on the TextView, not the tab root. It records the click, hides the
		// notice icon and stores false, so the icon stays hidden on later builds. Then it logs
		// analytics and opens tagUrl in WebActivity.
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserActionManager.sendClickAdAction(context);

				if (view != null && view.findViewById(R.id.tab_notice_iv) != null)
					view.findViewById(R.id.tab_notice_iv).setVisibility(View.GONE);
				PrefUtil.putBoolean(context, "fanxing_notice", false);

				AnalysisUtil.event("tab_op", "fanxing");
				UmengAnaUtil.anaNav(v.getContext(), "fanxing_web");
				WebActivity.launch(context, tagUrl,
						false, true);
			}
		});
		return view;
	}

	/**
	 * A bgResId of 0 or less keeps the layout's own background; any positive value is resolved as
	 * a color.
	 */
	public void initView(int bgResId, List<? extends TabFactory> list) {
		initView(list);
		if (bgResId > 0)
			mNavLayout.setBackgroundColor(getContext().getResources().getColor(
					bgResId));
	}

	/**
	 * Second-level bars reuse initView with the bg_content color.
	 */
	public void initSecondNavView(List<? extends TabFactory> list) {
		initView(R.color.bg_content, list);
	}

	/**
	 * Tab width is the available width divided by xWeight instead of the tab count. For example,
	 * 1040 / 4.5 = 231.1, which truncates to 231 px, so the tabs need not fill the row exactly.
	 */
	public void initView(float xWeight, List<? extends TabFactory> list) {
		initGestureDetector();

		mNavLayout = (LinearLayout) findViewById(R.id.nav_layout);

		int tabWidth = DeviceUtil.getDisplayMetrics(getContext()).widthPixels
				- mNavLayout.getPaddingLeft() - mNavLayout.getPaddingRight();

		tabWidth = (int) (tabWidth / xWeight);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;

		int count = 0;
		for (TabFactory fcty : list) {
			final View view = fcty.createTab(getContext());

			view.setTag(count++);
			view.setClickable(true);
			view.setOnClickListener(this);
			view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mGestureDetector.onTouchEvent(event);
					return false;
				}
			});

			mNavLayout.addView(view, params);
		}
	}

	public void initView(float xWeight, int bgResId, List<? extends TabFactory> list) {
		initView(xWeight, list);
		if (bgResId > 0)
			mNavLayout.setBackgroundColor(getContext().getResources().getColor(
					bgResId));
	}

	public void initSecondNavView(float xWeight, List<? extends TabFactory> list) {
		initView(xWeight, R.color.bg_content, list);
	}

	public void setOnTabChangeListener(OnTabChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Requires an init call first, since mNavLayout is read directly. An index outside the
	 * children, or the index already selected, does nothing and does not notify the listener. For
	 * example, with mTabIndex 1 and index 3, tab 1 is deselected, tab 3 is selected and
	 * onTabSelected(3) fires.
	 */
	public void setCurrentTab(int index) {
		View view = mNavLayout.getChildAt(index);

		if (view != null && mTabIndex != index) {

			View oldView = mNavLayout.getChildAt(mTabIndex);
			if (oldView != null && oldView.isSelected()) {
				oldView.setSelected(false);
				oldView.invalidate();
			}

			if (!view.isSelected()) {
				view.setSelected(true);
				view.invalidate();
                // Selecting a tab also dismisses its notice icon for good in this view.
                if (view != null && view.findViewById(R.id.tab_notice_iv) != null)
                    view.findViewById(R.id.tab_notice_iv).setVisibility(View.GONE);
			}

			mTabIndex = index;

			if (mListener != null) {
				mListener.onTabSelected(index);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The cast relies on the Integer tag set by the init methods; only views wired with this
		// listener reach here.
		int index = (Integer) v.getTag();
		setCurrentTab(index);
	}

	/**
	 * onTabSelected is called with the new index after the selection changes; onTabDoubleTap is
	 * called on a double tap of any tab.
	 */
	public static interface OnTabChangeListener {

		void onTabSelected(int index);

		void onTabDoubleTap();

	}

}
