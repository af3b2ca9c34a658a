package com.ixdetro.picasso.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixdetro.picasso.util.AnalysisUtil;

import java.util.List;

/**
 * Activity that shows its pages as fragments in one container. addFirstFragment puts the root
 * page there; launchFragment opens a page on top of the current one, and Back returns to it.
 */
public class BaseActivity extends FragmentActivity {

	private int mBackStackCount = 0;

	private final FragmentManager.OnBackStackChangedListener mBackStackListener =
			new FragmentManager.OnBackStackChangedListener() {

				@Override
				public void onBackStackChanged() {
					int count = getSupportFragmentManager().getBackStackEntryCount();
					// Only a pop tells the page below that it is on top again.
					if (count < mBackStackCount) {
						Fragment current = getCurrentFragment();
						if (current instanceof BaseFragment) {
							((BaseFragment) current).resume();
						}
					}
					mBackStackCount = count;
				}
			};

	/**
	 * The view the fragments go into. The whole content area unless a subclass has its own.
	 */
	protected int getFragmentContainerId() {
		return android.R.id.content;
	}

	/**
	 * Shows fragment as the root page, tagged with its class name, without a back stack entry.
	 */
	public void addFirstFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		fm.removeOnBackStackChangedListener(mBackStackListener);
		fm.addOnBackStackChangedListener(mBackStackListener);
		fm.beginTransaction()
				.replace(getFragmentContainerId(), fragment, fragment.getClass().getSimpleName())
				.commitAllowingStateLoss();
	}

	/**
	 * Opens fragment over the current page, which is hidden and kept; Back pops it and calls the
	 * page's resume().
	 */
	public void launchFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		fm.removeOnBackStackChangedListener(mBackStackListener);
		fm.addOnBackStackChangedListener(mBackStackListener);
		String tag = fragment.getClass().getSimpleName();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment current = getCurrentFragment();
		if (current != null) {
			ft.hide(current);
		}
		ft.add(getFragmentContainerId(), fragment, tag);
		ft.addToBackStack(tag);
		ft.commitAllowingStateLoss();
	}

	/**
	 * The fragment on top in the container: the last one added there that is not hidden.
	 */
	protected Fragment getCurrentFragment() {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for (int i = fragments.size() - 1; i >= 0; i--) {
			Fragment f = fragments.get(i);
			if (f != null && f.isAdded() && !f.isHidden() && f.getId() == getFragmentContainerId()) {
				return f;
			}
		}
		return null;
	}

	/**
	 * The page names this screen is reported under in analytics.
	 */
	public String[] getURLs() {
		return new String[]{getClass().getSimpleName()};
	}

	/**
	 * True when the screen is reported as a page each time it resumes; screens that return false
	 * report themselves through manualAnalysisPage once their data is known.
	 */
	public boolean autoAnalysisPage() {
		return true;
	}

	/** Reports this screen as a page now, under getURLs. */
	public void manualAnalysisPage() {
		AnalysisUtil.eventPage(this, getURLs());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (autoAnalysisPage()) {
			AnalysisUtil.eventPage(this, getURLs());
		}
	}

	@Override
	public void onBackPressed() {
		Fragment current = getCurrentFragment();
		if (current instanceof BaseFragment && ((BaseFragment) current).onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}
}
