package com.ixdetro.picasso.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.model.manager.KVManager;
import com.ixdetro.picasso.model.manager.NavFragmentManager;
import com.ixdetro.picasso.model.manager.SkinManager;
import com.ixdetro.picasso.observer.PushDataObserver;
import com.ixdetro.picasso.task.common.CheckLocalUnInstallAppTask;
import com.ixdetro.picasso.task.common.UpdateUserTask;
import com.ixdetro.picasso.task.common.VersionCheckTask;
import com.ixdetro.picasso.usetup.UmengUsetupUtils;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.nav.NavBaseFragment;
import com.ixdetro.picasso.view.nav.NavBottomBar;
import com.ixdetro.picasso.view.splash.SplashFragment;
import com.ixdetro.util.CrashUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.QuitAppUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen. It starts the app's services, shows the splash over itself until the splash
 * finishes, and shows one page of the bottom bar at a time; the home page holds the top tabs.
 * Back goes to the page shown, which steps back inside itself or quits with a second press.
 */
public class HomeActivity extends BaseActivity {

	private static final String TAG = HomeActivity.class.getSimpleName();

	/** The home screen that exists now, or null. */
	public static HomeActivity sInstance;

	/** True once a home screen has been created and until it is destroyed. */
	public static boolean hasInstance = false;

	/** The progress bar of the home page's upload unit, when it shows one. */
	public ProgressBar uploadProgressBar;

	/** The notice popup the home page shows, so the next one can close it first. */
	public PopupWindow noticePopWindow;

	public interface onMenuKeyListener {
		void onMenuKeyDown();
	}

	/** Top tab of the main pager; -1 until one is chosen. */
	private int mPrimaryIndex = -1;
	/** Sub-tab chosen in each page, by the page's index; -1 when none. */
	private SparseIntArray mSecondaryIndexes = new SparseIntArray();

	private NavViewPager mMainNavViewPager;
	/** The main screen's layout that slides the search bar; kept while the home page exists. */
	private MainLayout mMainLayout;
	private MainFragment.onBackHomePageListener mBackHomePageListener;
	private List<onMenuKeyListener> mMenuKeyListeners = new ArrayList<onMenuKeyListener>();

	private NavBottomBar mBottomBar;
	/** The bottom-bar page shown now. */
	private Fragment mNavFragment;

	private SplashFragment mSplash;
	private boolean mSplashLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are built again from NavFragmentManager, so no saved fragment is restored.
		super.onCreate(null);
		LogUtil.i(TAG, "onCreate");
		sInstance = this;

		initApp();

		setContentView(R.layout.activity_home);
		mBottomBar = (NavBottomBar) findViewById(R.id.home_bottom_bar);
		mBottomBar.setOnItemClickListener(mNavListener);
		mBottomBar.performClickNav(NavBottomBar.NavType.HOME);

		mSplash = SplashFragment.launch(this, new SplashFragment.SplashFinishListener() {

			@Override
			public void onFinish() {
				LogUtil.i(TAG, "splash finish");
				if (mSplash != null) {
					mSplash.dismiss();
					mSplash = null;
				}
				// An apk ad tapped on the splash downloads now, under its notification.
				AdManager.splashAdApk(HomeActivity.this);
			}
		});
		// The splash is created now, so it still sees the app as just started.
		getSupportFragmentManager().executePendingTransactions();
		hasInstance = true;
	}

	/**
	 * The start-up work: crash reports, analytics, ads, the uninstall monitor, push, the stored
	 * key-values, the nav bar skin, the update check, the login, the scratch folder and the install
	 * reminders of downloaded apks.
	 */
	private void initApp() {
		CrashUtil.initCrashExceptionHandler(getApplicationContext());
		// Some downloads (a web page's shortcut icon) write straight into the temp folder.
		FileUtil.makeDir(Const.Dir.TEMP);
		AnalysisUtil.init(getApplicationContext());
		AnalysisUtil.initApp(getApplicationContext());
		AnalysisUtil.initVisit(getApplicationContext());
		AdUtil.initAd(getApplicationContext(), Const.PARAMS.DEBUG);
		// The native ads of the feed, detail, home, float and app-start slots start filling now.
		AdManager.initAd(getApplicationContext());
		UmengUsetupUtils.startUsetupAna(getApplicationContext());
		PushDataObserver.getInstance().init(getApplicationContext());
		new CheckLocalUnInstallAppTask(getApplicationContext()).execute();
		KVManager.init(getApplicationContext());
		// Read before the bottom bar is inflated, which asks for the skin.
		SkinManager.syncSkin(this);
		new VersionCheckTask(this, true).execute();
		// The saved login is replayed; a device that never logged in gets its guest account.
		boolean hasSavedLogin = new java.io.File(getFilesDir(), UpdateUserTask.USER_FILE).exists();
		new UpdateUserTask(this, hasSavedLogin ? UpdateUserTask.LOGIN : UpdateUserTask.DEFAULT, null).execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The splash has its views now; it loads its ad (or the default image) once.
		if (mSplash != null && !mSplashLoaded) {
			mSplashLoaded = true;
			mSplash.load();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (mBackHomePageListener != null) {
			mBackHomePageListener.onBack();
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
		if (sInstance == this) {
			sInstance = null;
			hasInstance = false;
		}
		NavFragmentManager.destoryFragment();
		AdUtil.destoryAd();
		AnalysisUtil.destory(getApplicationContext());
		super.onDestroy();
	}

	private final NavBottomBar.OnItemClickListener mNavListener = new NavBottomBar.OnItemClickListener() {

		@Override
		public void onHomeClick(View v) {
			showNavFragment(NavFragmentManager.getHomeFragment());
			if (mBackHomePageListener != null) {
				mBackHomePageListener.onBack();
			}
		}

		@Override
		public void onPortraitClick(View v) {
			showNavFragment(NavFragmentManager.getPortraitFragment());
		}

		@Override
		public void onDiscoverClick(View v) {
			showNavFragment(NavFragmentManager.getDiscoverFragment(UrlUtil.getDiscoverUrl()));
		}

		@Override
		public void onFourClick(View v) {
			showNavFragment(NavFragmentManager.getVideoWpFragment());
		}

		@Override
		public void onThreeClick(View v) {
			showNavFragment(NavFragmentManager.getSquareFragment(UrlUtil.getSquareUrl()));
		}

		@Override
		public void onPersonClick(View v) {
			showNavFragment(NavFragmentManager.getUserFragment());
		}
	};

	/**
	 * Hides the page shown and shows fragment, adding it the first time, tagged with its class
	 * name.
	 */
	private void showNavFragment(Fragment fragment) {
		if (fragment == mNavFragment) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mNavFragment != null) {
			ft.hide(mNavFragment);
			mNavFragment.setUserVisibleHint(false);
			if (mNavFragment instanceof NavBaseFragment) {
				((NavBaseFragment) mNavFragment).visibleHint(false);
			}
		}
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(R.id.home_container, fragment, fragment.getClass().getSimpleName());
		}
		ft.commitAllowingStateLoss();
		fragment.setUserVisibleHint(true);
		mNavFragment = fragment;
		if (fragment instanceof NavBaseFragment) {
			((NavBaseFragment) fragment).visibleHint(true);
		}
	}

	/**
	 * The pages of the bottom bar and of the top tabs report themselves.
	 */
	@Override
	public boolean autoAnalysisPage() {
		return false;
	}

	@Override
	protected int getFragmentContainerId() {
		return R.id.home_container;
	}

	@Override
	protected Fragment getCurrentFragment() {
		return mNavFragment;
	}

	/**
	 * The page shown handles Back first; the bottom-bar pages always do (their last step quits).
	 * Without a page that takes it, a second press within a second quits.
	 */
	@Override
	public void onBackPressed() {
		Fragment current = getCurrentFragment();
		if (current instanceof BaseFragment && ((BaseFragment) current).onBackPressed()) {
			return;
		}
		QuitAppUtil.quitApp(this, false, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
			for (onMenuKeyListener listener : new ArrayList<onMenuKeyListener>(mMenuKeyListeners)) {
				listener.onMenuKeyDown();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void addMenuKeyListener(onMenuKeyListener listener) {
		mMenuKeyListeners.add(listener);
	}

	/**
	 * Told when the user comes back to the home page, from another bar page or another screen.
	 */
	public void setBackHomePageListener(MainFragment.onBackHomePageListener listener) {
		mBackHomePageListener = listener;
	}

	public NavBottomBar getBottomBar() {
		return mBottomBar;
	}

	public int getPrimaryIndex() {
		return mPrimaryIndex;
	}

	public void setPrimaryIndex(int index) {
		mPrimaryIndex = index;
	}

	/**
	 * The sub-tab chosen in the page with index pageIndex, -1 when none yet.
	 */
	public int getSecondaryIndex(int pageIndex) {
		return mSecondaryIndexes.get(pageIndex, -1);
	}

	public void setSecondaryIndex(int pageIndex, int index) {
		mSecondaryIndexes.put(pageIndex, index);
	}

	public NavViewPager getMainNavViewPager() {
		return mMainNavViewPager;
	}

	public void setMainNavViewPager(NavViewPager pager) {
		mMainNavViewPager = pager;
	}

	public void setMainLayout(MainLayout layout) {
		mMainLayout = layout;
	}

	/**
	 * Whether a first-run guide covers the home screen; the home page then waits with its data.
	 * This screen shows no guide.
	 */
	public boolean isGuideShow() {
		return false;
	}
}
