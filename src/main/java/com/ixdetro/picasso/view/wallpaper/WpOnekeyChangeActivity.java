/*
 * An activity with no layout of its own that changes the wallpaper once per launch and then
 * finishes. onCreate reads the saved source (index 1 means local, any other value goes down the
 * network paths); if the version stored with that choice matches the app's version code it calls
 * oneKey at once, otherwise it first shows a choice dialog. oneKey picks the local or online path
 * from the SD card state, the saved source and the connection type, and may ask the user through a
 * dialog first. The local path picks among files in two directories. The online path reads
 * preference keys that track the next prepared wallpaper and sends broadcasts to download one.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.database.DbHelper;
import com.ixdetro.picasso.task.wallpaper.WpCategoryUpdateTask;
import com.ixdetro.picasso.task.wallpaper.WpRandomSetWallpaperTask;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WpOnekeyChangeActivity extends Activity {
	/**
	 * Static, so it outlives each activity instance within the process; holds the last prepared
	 * path applied by oneKeyFromOnline, so the same file is not applied twice.
	 */
	private static String previous = "";
	private static final String tag = WpOnekeyChangeActivity.class
			.getSimpleName();
	/**
	 * Index of the chosen item in the source dialog: 0 is online, 1 is local.
	 */
	private Integer wallpaperFrom;
	private AsyncHttpClient mHttpClient;
	private CustomAlertDialog singleDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Default 0 preselects the online item the first time the dialog appears.
		wallpaperFrom = PrefUtil.getInt(this, "ONEKEY_FROM", 0);
		
		// With the stored default of 0, this is false unless the version code is also 0, so a
		// fresh install or an upgrade shows the dialog.
		boolean noChange = checkWallpaperFrom(this);
		LogUtil.i(tag, "no change == " + noChange);
		if (noChange) {
			synchronized (this) {
				oneKey();
			}
		} else {
			changeWallpaperFrom(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, so the shared database is closed each time this short-lived
		// activity ends.
		DbHelper.closeDb();
	}

	/**
	 * Creates the client on first call and returns the same instance afterwards.
	 */
	public AsyncHttpClient getHttpClient() {
		if (mHttpClient == null) {
			mHttpClient = new AsyncHttpClient();
		}
		return mHttpClient;
	}

	/**
	 * 根据版本是否发生变化,来判断跳转到设置从哪里更换壁纸
	 */
	private boolean checkWallpaperFrom(Context ctx) {
		return PrefUtil.getInt(ctx,"ONEKEY_SETTING",0) == CtxUtil.getVersionCode(ctx);
	}

	/**
	 * 弹出dialog,可以让用户选择一键更换的默认壁纸
	 */
	private void changeWallpaperFrom(final Context ctx) {
		final int version = CtxUtil.getVersionCode(ctx);
		final String[] wallpaperFroms = { 
							getResources().getString(R.string.change_wallpaper_way_online),
							getResources().getString(R.string.change_wallpaper_way_local) };
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(ctx);
		builder.setTitle(getString(R.string.change_wallpaper_way_title));
		// Preselects the saved source so the user sees their current choice.
		builder.setSingleChoiceItems(wallpaperFroms, wallpaperFrom);
		builder.setCancelable(true);
		builder.setCancelWithTouchOutside(false);
		builder.setPositiveButtonSelected(true);
		builder.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogUtil.i(tag, " selected flag = "
								+ singleDialog.getFlag());
						// The dialog's flag becomes the new source and is saved before oneKey
						// runs, so oneKey and later launches both use it.
						wallpaperFrom = singleDialog.getFlag();
						dialog.dismiss();
						PrefUtil.putInt(ctx,"ONEKEY_FROM",wallpaperFrom);
						oneKey();
						// Stored only after a confirmed choice, so cancelling leaves the dialog to
						// reappear on the next launch.
						PrefUtil.putInt(ctx,"ONEKEY_SETTING",version);
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					finish();
				}
				// Returning false leaves the key event unconsumed after the activity is told to
				// finish.
				return false;
			}
		});
		singleDialog = builder.show();
	}

	/**
	 * 一键更换壁纸,根据选择的方式来更换
	 */
	private void oneKey() {
		// Checks run in order: no SD card ends with a toast, a local choice skips all network
		// checks, Wi-Fi goes online, and no connection offers the local fallback. On mobile data,
		// a "GPRS" type goes online, "DISABLED" uses local files, and any other type string asks
		// the user. In the dialog branches, finish is left to the button handlers.
		try {
			// 先判断有无SDCard，没有也也不提示网络问题
			if (!DeviceUtil.isSDCardMounted()) {
				Toast.makeText(this, getString(R.string.not_found_sdcard), Toast.LENGTH_SHORT).show();
				finish();
			} else if (wallpaperFrom == 1) {
				LogUtil.i(tag, "oneKey", "onekeywallpaper with local wallpaper");
				oneKeyFromLocal();
				finish();
			} else if (NetUtil.isWifiConnected(this)) {
				LogUtil.i(tag, "oneKey", "onekeywallpaper with WIFI");
				oneKeyFromOnline();
				finish();
			} else if (NetUtil.isMobileConnected(this)) {
				String netState = NetUtil.getNetworkType(this);
				if (netState.equalsIgnoreCase("GPRS")) {
					oneKeyFromOnline();
					finish();
				} else if (netState.equalsIgnoreCase("DISABLED")) {
					oneKeyFromLocal();
					finish();
				} else {
					notice3GConnect(this);
				}
			} else {
				// 无网络连接
				LogUtil.i(this, "oneKey", "onekeywallpaper network disabled");
				noticeNoNetwrokConn();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(this, R.string.op_failed);
			finish();
		}
	}

	/**
	 * 提醒2G,3G连上需要选择本地壁纸
	 */
	private void notice3GConnect(final Context ctx) {
		// The positive button takes local files. The negative button goes online only if a network
		// is still available, and otherwise only shows a toast. Both buttons finish the activity.
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(ctx);
		builder.setTitle(getString(R.string.notice));
		builder.setMessage(getString(R.string.are_you_sure_change_wallpaper_online));
		builder.setMarginWithButtonParentView(15,20,15,10);
		builder.setButtonWidth(110);
		builder.setCancelable(true);
		builder.setPositiveButtonSelected(true);
		builder.setPositiveButton(getString(R.string.change_wallpaper_from_local), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					oneKeyFromLocal();
					finish();
				}
			});
		builder.setNegativeButton(getString(R.string.go_on),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (NetUtil.isNetworkAvailable(ctx)) {
							oneKeyFromOnline();
						} else {
							Toast.makeText(ctx,getString(R.string.no_network_use_loca_wallpaper),Toast.LENGTH_SHORT).show();
						}
						finish();
					}
				});
		builder.show();
	}

	/**
	 * 没有网络时提醒用户使用本地壁纸
	 */
	private void noticeNoNetwrokConn() {
		// OK falls back to local files; the other button opens the system settings screen and
		// closes this activity.
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		builder.setTitle(getString(R.string.cannnot_connect_network));
		builder.setMessage(getString(R.string.no_network_use_loca_wallpaper));
		builder.setCancelable(true);
		builder.setPositiveButtonSelected(true);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					finish();
				}
				return false;
			}
		});
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						oneKeyFromLocal();
						finish();
					}
				});
		builder.setNegativeButton(getString(R.string.set_network),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
						finish();
					}
				});
		builder.show();
	}

	/**
	 * 从本地更换随机更换壁纸
	 */
	private void oneKeyFromLocal() {
		LogUtil.i(tag, "one key from local");
		List<File> wpFiles = new ArrayList<File>();

		final File wallpaperDir = new File(Const.Dir.getLocalWp());
		String exPath = Const.Dir.getExteranlLocalWp(this);
		// When no external path is configured, a relative path named after the current time is
		// used, so exists() normally returns false and the external checks below are skipped
		// without null handling.
		File exWpDir = (TextUtils.isEmpty(exPath) ? (new File(""+System.currentTimeMillis())) : (new File(exPath)));

		// 如果本地和扩展目录都不存在,说明本地没有壁纸
		if (!exWpDir.exists() && !wallpaperDir.exists()) {
			ToastUtil.showToast(this, R.string.local_not_have_wallpaper_please_download);
			return;
		}

		// 如果文件夹存在,将文件保存
		if (wallpaperDir.exists() && wallpaperDir.isDirectory()) {
			wpFiles.addAll(Arrays.asList(wallpaperDir.listFiles(new FileFilter() {
						@Override
						public boolean accept(File pathname) {
							return pathname.isFile();
						}
					})));
		}
		
		if (exWpDir.exists() && exWpDir.isDirectory()) {
			wpFiles.addAll(Arrays.asList(exWpDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.isFile();
				}
			})));
		}
		
		// Reached when a directory exists but holds no files.
		if (wpFiles == null || wpFiles.size() == 0) {
			ToastUtil.showToast(this, R.string.local_not_have_wallpaper_please_download);
			return;
		}

		// A single file still gets applied; the toast only warns that there is nothing else to
		// choose from.
		if (wpFiles.size() == 1) {
			ToastUtil.showToast(this, R.string.local_noly_have_one_wallpaper);
		}

		// Hands every collected file, from both directories, to the task as an Object array.
		new WpRandomSetWallpaperTask(this, wpFiles.toArray()).start();
	}

	/**
	 * 从网络获取壁纸
	 */
	private void oneKeyFromOnline() {
		LogUtil.i(tag, "WpOnkey online ===== " + WpOnekeyChangeActivity.this);
		// Holds null, the markers "downloading" or "faild", or the path of an already prepared
		// file; each case is handled below.
		final String wallpaperPath = PrefUtil.getString(this,"NEXT_ONEKEY_WALLPAPER", null);
		final String selectedCategory = PrefUtil.getString(this,"CATEGORY_ID", null);
		LogUtil.i(tag, "wallpaperPath = " + wallpaperPath);
		LogUtil.i(tag, "selectedCategory = " + selectedCategory);
		// An empty category list means categories were never fetched, so they are loaded first and
		// the download is requested from the callback.
		if (TextUtils.isEmpty(selectedCategory)) {
			// 还没有下载分类列表,下载分类列表
			WpCategoryUpdateTask task = new WpCategoryUpdateTask(this);
			task.setSuccessListener(new WpCategoryUpdateTask.RequestSuccessListener() {
				@Override
				public void success(List<CategoryBean> list,
						List<CategoryBean> newList) {
					if (newList != null) {
						String selectedCategory = "";
						for (CategoryBean bean : newList) {
							// Joins ids with a trailing comma, e.g. ids 3 and 7 give "3,7,".
							selectedCategory += (bean.id + ",");
						}
						PrefUtil.putString(WpOnekeyChangeActivity.this,"CATEGORY_ID",selectedCategory);
						LogUtil.i(tag, "selectedCategory = " + selectedCategory+ " wallpapaerPath = " + wallpaperPath);
						// Uses the path read before the task started; the broadcast is sent only
						// if nothing was prepared then and at least one category id was saved.
						if (wallpaperPath == null && !TextUtils.isEmpty(selectedCategory)) {
							CtxUtil.sendBroadcast(WpOnekeyChangeActivity.this, "Picasso_ACTION_ONEKEY_DOWNLOAD_AND_SET");
						}
					}
				}
			});
			task.execute();
			// Shown right after execute returns, before the category result arrives.
			ToastUtil.showToast(WpOnekeyChangeActivity.this, R.string.update_category_please_wait);
		} else {
			if (wallpaperPath == null) {
				// 还没有下一张壁纸,通知下载并设置
				ToastUtil.showToast(WpOnekeyChangeActivity.this,R.string.download_wallpaper_please_wait);
				CtxUtil.sendBroadcast(this, "Picasso_ACTION_ONEKEY_DOWNLOAD_AND_SET");
			} else if (wallpaperPath.equalsIgnoreCase("downloading")) {
				ToastUtil.showToast(WpOnekeyChangeActivity.this, R.string.download_wallpaper_please_wait);
				// Marks that the download in progress should be applied as wallpaper once it
				// finishes.
				PrefUtil.putBoolean(this,"ONEKEY_WALLPAPER_NEED_SETTING", true);
				String timerKey = "key_one_keychange_downloading_time";
				long previousClickTime = PrefUtil.getLong(this, timerKey, -1);
				// Throttles repeat requests. The first tap only records the time; a later tap
				// re-sends only if more than 10000 ms have passed, e.g. taps at 0 s and 4 s send
				// nothing, and a tap at 12 s sends the broadcast and resets the time.
				if (previousClickTime == -1) {
					PrefUtil.putLong(this, timerKey, System.currentTimeMillis());
				} else if (System.currentTimeMillis() - previousClickTime > 10000) {
					PrefUtil.putLong(this, timerKey, System.currentTimeMillis());
					ToastUtil.showToast(WpOnekeyChangeActivity.this, R.string.download_wallpaper_please_wait);
					CtxUtil.sendBroadcast(this, "Picasso_ACTION_ONEKEY_DOWNLOAD_AND_SET");
				}
			} else if (wallpaperPath.equalsIgnoreCase("faild")) {
				// 上次下载失败,重新下载
				ToastUtil.showToast(WpOnekeyChangeActivity.this,R.string.download_wallpaper_please_wait);
				CtxUtil.sendBroadcast(this, "Picasso_ACTION_ONEKEY_DOWNLOAD_AND_SET");
			} else {
				// 已经有了图片
				if(previous.equalsIgnoreCase(wallpaperPath)){
					CtxUtil.sendBroadcast(this, "Picasso_ACTION_ONEKEY_DOWNLOAD_AND_SET");
				} else {
					// Applies the prepared file, then asks for the next one to be downloaded in
					// advance.
					new WpRandomSetWallpaperTask(this,new File[] { new File(wallpaperPath) }).start();
					CtxUtil.sendBroadcast(this, "Picasso_ACTION_ONEKEY_DOWNLOAD");
				}
				previous=wallpaperPath;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on back, then still passes the event to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
