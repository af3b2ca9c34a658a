package com.ixdetro.picasso.view;

import android.support.v4.app.Fragment;

import com.ixdetro.picasso.util.AnalysisUtil;

/**
 * Base of the fragments that a BaseActivity shows. The activity hands the back key to the current
 * fragment first and calls resume() when the fragment is on top again after the one above it was
 * popped.
 */
public class BaseFragment extends Fragment {

	/**
	 * Result of switching an auto change on or off.
	 */
	public enum AutoChangeType {
		OpenAutoChange, CloseAutoChange
	}

	/**
	 * Returns true when the fragment used the back key; false lets the activity handle it.
	 */
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Called by BaseActivity when this fragment is shown again because the fragment launched on top
	 * of it was popped off the back stack.
	 */
	public void resume() {
	}

	/**
	 * The page names this fragment is reported under in analytics.
	 */
	public String[] getURLs() {
		return new String[]{getClass().getSimpleName()};
	}

	/**
	 * True when the fragment is reported as a page each time it resumes; false for fragments whose
	 * inner pages report themselves.
	 */
	public boolean eventPage() {
		return true;
	}

	/**
	 * False for pages that report themselves through manualAnalysisPage once they know their
	 * item (detail and local pages).
	 */
	public boolean autoAnalysisPage() {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint() && eventPage() && autoAnalysisPage()) {
			AnalysisUtil.eventPage(getActivity(), getURLs());
		}
	}
}
