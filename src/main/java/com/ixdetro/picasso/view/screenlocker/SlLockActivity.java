package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdetro.picasso.shortcut.AppItem;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.view.LockNumViewLinearLayout;
import com.ixdetro.view.LockPatternView;
import com.ixdetro.view.layout.ResizeRelativeLayout;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock screen. Its pager holds an empty unlock page and the lock-screen home; sliding to the
 * unlock page unlocks, after the pattern or PIN when one is set. This class shows a dynamic theme
 * through the engine; SlStaticActivity shows a static wallpaper.
 */
public class SlLockActivity extends FragmentActivity {
	private static final String TAG = SlLockActivity.class.getSimpleName();

	private static final int PAGE_UNLOCK = 0;
	private static final int PAGE_MAIN = 1;

	/** The lock screen that is showing, if any. */
	private static SlLockActivity sCurrent = null;

	protected ResizeRelativeLayout rootLayout;
	protected View mCameraBg;
	protected CustomScrollViewPager mainViewPager;
	protected List<OnUnlockListener> mOnUnlockListener = new ArrayList<OnUnlockListener>();

	/** The last missed call and message the lock-screen home shows, and their counts. */
	public Bundle callBdl;
	public Bundle smsBdl;
	public int callNum;
	public int smsNum;
	/** Set when the user opened the calls or messages from the lock screen, which clears their counts. */
	public boolean mEnterCall = false;
	public boolean mEnterSms = false;

	private View mPwdView;
	private Intent mAfterUnlock;
	private boolean mUnlocked = false;

	/**
	 * Told when the user grabs and releases the unlock slider and when the screen unlocks; an
	 * onUnlock that returns true stops the others being told.
	 */
	public interface OnUnlockListener {
		void onGrabbed();

		void onReleased();

		boolean onUnlock();
	}

	/**
	 * Brings the lock screen of the applied kind up, unless an alarm asked it to stay away.
	 */
	public static void lock(Context context) {
		if (!SlPrefs.isLockerEnabled(context) || SlService.isRelockingStopped()) {
			return;
		}
		Class<?> cls = SlPrefs.getApplyType(context) == 1 ? SlStaticActivity.class : SlLockActivity.class;
		Intent intent = new Intent(context, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * After a dynamic theme is applied: the locker runs, and the next lock shows the new theme.
	 */
	public static void relock(Context context) {
		SlService.start(context);
		SlService service = SlService.getInstance();
		if (service != null) {
			service.destoryDirector();
		}
		if (sCurrent != null) {
			sCurrent.finish();
		}
	}

	/**
	 * After a static wallpaper is applied: the locker runs, and a static lock screen that is
	 * showing takes the new wallpaper.
	 */
	public static void changeRelock(Context context) {
		SlService.start(context);
		if (SlStaticActivity.getInstance() != null) {
			Intent intent = new Intent(context, SlStaticActivity.class);
			intent.setAction("action.change.content");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
		} else if (sCurrent != null) {
			sCurrent.finish();
		}
	}

	/**
	 * True while a lock screen is showing.
	 */
	public static boolean isLocked() {
		return sCurrent != null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sCurrent = this;
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(initContentLayout());
		initView();
	}

	protected int initContentLayout() {
		return R.layout.sl_dynamic_activity;
	}

	/**
	 * Finds the views; the engine shows the dynamic theme under the pager.
	 */
	protected void initView() {
		rootLayout = (ResizeRelativeLayout) findViewById(R.id.sl_root);
		mCameraBg = findViewById(R.id.bottom_camera);
		mainViewPager = (CustomScrollViewPager) findViewById(R.id.main_viewpager);
		SlService service = SlService.getInstance();
		if (service != null) {
			View engineView = service.createEngineView(this);
			if (engineView != null) {
				((FrameLayout) findViewById(R.id.sl_engine_container)).addView(engineView);
			}
		}
		initMainViewPager();
	}

	/**
	 * Fills the pager with the unlock page and the lock-screen home, and shows the home.
	 */
	protected void initMainViewPager() {
		final SlUnlockMainPage mainPage = (SlUnlockMainPage) SlUnlockMainPage.getFactory().createPage();
		mainPage.setOpenSystemAppListener(new SlUnlockMainPage.OpenSystemAppListener() {
			@Override
			public void openCall() {
				mEnterCall = true;
				AppItem dial = CtxUtil.getDefaultDial(SlLockActivity.this);
				requestUnlock(dial == null ? null : launchIntent(dial.getPkgName(), dial.getActivityName()));
			}

			@Override
			public void openSms() {
				mEnterSms = true;
				AppItem sms = CtxUtil.getDefaultSms(SlLockActivity.this);
				requestUnlock(sms == null ? null : launchIntent(sms.getPkgName(), sms.getActivityName()));
			}
		});
		mainPage.setOnSlideListener(new com.ixdetro.picasso.model.adapter.screenlocker.EnhancedListAdapter.OnSlideListener() {
			@Override
			public void openMessage(String pck) {
				requestUnlock(getPackageManager().getLaunchIntentForPackage(pck));
			}
		});
		final List<Fragment> pages = new ArrayList<Fragment>();
		pages.add(new UnlockPage());
		pages.add(mainPage);
		mainViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages.get(position);
			}

			@Override
			public int getCount() {
				return pages.size();
			}
		});
		mainViewPager.setCurrentItem(PAGE_MAIN, false);
		mainViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					notifyGrabbed(true);
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {
					notifyGrabbed(false);
				}
			}

			@Override
			public void onPageSelected(int position) {
				if (position == PAGE_UNLOCK) {
					requestUnlock(null);
				}
			}
		});
	}

	private Intent launchIntent(String pkg, String activity) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(pkg, activity);
		return intent;
	}

	private void notifyGrabbed(boolean grabbed) {
		for (OnUnlockListener listener : new ArrayList<OnUnlockListener>(mOnUnlockListener)) {
			if (grabbed) {
				listener.onGrabbed();
			} else {
				listener.onReleased();
			}
		}
	}

	/**
	 * Unlocks at once without a password, else asks for it first; then starts the intent, if any.
	 */
	public void requestUnlock(Intent afterUnlock) {
		mAfterUnlock = afterUnlock;
		int type = SlPrefs.getPwdType(this);
		if (type == SlPrefs.PWD_NONE || SlPrefs.getPwd(this) == null) {
			unlock();
		} else {
			showPassword(type);
		}
	}

	private void showPassword(int type) {
		if (mPwdView == null) {
			mPwdView = LayoutInflater.from(this).inflate(R.layout.sl_lock_password, null);
			addContentView(mPwdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mPwdView.setVisibility(View.VISIBLE);
		TextView tip = (TextView) mPwdView.findViewById(R.id.sl_pwd_tip);
		final LockPatternView pattern = (LockPatternView) mPwdView.findViewById(R.id.sl_pwd_pattern);
		final LockNumViewLinearLayout number = (LockNumViewLinearLayout) mPwdView.findViewById(R.id.sl_pwd_number);
		if (type == SlPrefs.PWD_PATTERN) {
			tip.setText(R.string.sl_pwd_draw);
			pattern.setVisibility(View.VISIBLE);
			number.setVisibility(View.GONE);
			pattern.setOnInputListener(new LockPatternView.OnInputListener() {
				@Override
				public void onInput(String selnum) {
					if (checkPassword(selnum)) {
						unlock();
					} else {
						pattern.markError(500);
					}
				}
			});
		} else {
			tip.setText(R.string.sl_pwd_input);
			number.setVisibility(View.VISIBLE);
			pattern.setVisibility(View.GONE);
			number.setTitleVisible(false);
			number.setOnInputListener(new LockNumViewLinearLayout.OnInputListener() {
				@Override
				public void onInputFinish(String pwd) {
					if (checkPassword(pwd)) {
						unlock();
					} else {
						number.shakeAnimation();
						number.clearPassword(300);
					}
				}

				@Override
				public void onCancelClick() {
					hidePassword();
				}
			});
		}
	}

	private boolean checkPassword(String input) {
		boolean right = input != null && input.equals(SlPrefs.getPwd(this));
		if (!right) {
			CtxUtil.vibrate(this, 200);
		}
		return right;
	}

	/**
	 * Back to the lock-screen home without unlocking.
	 */
	private void hidePassword() {
		if (mPwdView != null) {
			mPwdView.setVisibility(View.GONE);
		}
		mAfterUnlock = null;
		mainViewPager.setCurrentItem(PAGE_MAIN);
	}

	/**
	 * Closes the lock screen and opens what the user slid open from it.
	 */
	public void unlock() {
		LogUtil.i(TAG, "unlock");
		mUnlocked = true;
		for (OnUnlockListener listener : new ArrayList<OnUnlockListener>(mOnUnlockListener)) {
			if (listener.onUnlock()) {
				break;
			}
		}
		if (mAfterUnlock != null) {
			mAfterUnlock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(mAfterUnlock);
			} catch (Exception e) {
				LogUtil.e(TAG, "unlock " + e);
			}
			mAfterUnlock = null;
		}
		finish();
	}

	public boolean isUnlocked() {
		return mUnlocked;
	}

	public void addUnlockListener(OnUnlockListener listener) {
		if (listener != null && !mOnUnlockListener.contains(listener)) {
			mOnUnlockListener.add(listener);
		}
	}

	public void removeUnlockListener(OnUnlockListener listener) {
		mOnUnlockListener.remove(listener);
	}

	@Override
	public void onBackPressed() {
		// the lock screen closes only by unlocking
		if (mPwdView != null && mPwdView.getVisibility() == View.VISIBLE) {
			hidePassword();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SlService service = SlService.getInstance();
		if (service != null && isFinishing()) {
			service.pauseDirector();
		}
	}

	@Override
	protected void onDestroy() {
		if (sCurrent == this) {
			sCurrent = null;
		}
		super.onDestroy();
	}

	/**
	 * The empty page left of the lock-screen home: reaching it unlocks.
	 */
	public static class UnlockPage extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return new View(inflater.getContext());
		}
	}
}
