package com.ixdetro.picasso.view.screenlocker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixdetro.util.LogUtil;

import java.util.List;

/**
 * The locker's home screen, so the Home key cannot close the lock screen: while the screen is
 * locked Home brings the lock back; otherwise it goes on to the home screen the user picked in
 * the locker's setup. SlinitSettingActivity enables it when the user disables Home unlock.
 */
public class SlLauncher extends Activity {
	private static final String TAG = SlLauncher.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleHome();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleHome();
	}

	private void handleHome() {
		if (SlPrefs.isSlLauncherNotJumpToSystemLauncher(this)) {
			// picked from the setup's chooser: back to the setup, which goes on with the flow
			SlPrefs.setSlLauncherNotJumpToSystemLauncher(this, false);
			Intent intent = new Intent(this, SlinitSettingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} else if (SlLockActivity.isLocked() && !SlService.isRelockingStopped()) {
			SlLockActivity.lock(this);
		} else {
			launchDesktop();
		}
		finish();
	}

	/**
	 * Opens the home screen picked in the setup, else the first other home screen installed.
	 */
	private void launchDesktop() {
		String pkg = SlPrefs.getChooseDesktopPkgName(this);
		String activity = SlPrefs.getChooseDesktopActivityName(this);
		if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(activity)) {
			List<ResolveInfo> launchers = GetAllLauncherTask.getLaunchers(this, getPackageName());
			if (launchers.isEmpty()) {
				LogUtil.w(TAG, "no other home screen");
				return;
			}
			pkg = launchers.get(0).activityInfo.packageName;
			activity = launchers.get(0).activityInfo.name;
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setClassName(pkg, activity);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (Exception e) {
			LogUtil.e(TAG, "launchDesktop " + pkg + " " + e);
		}
	}
}
