/*
 * Helpers for the screen locker: they stage lock-screen files on storage and in the app's private
 * directory, and apply a static or dynamic lock screen. Applying records the chosen paths in
 * KeyValueDbAdapter, sets SlPrefs flags and then tells SlService, SlLockerSwitchListener and
 * SlLockActivity about the change. The static path copies the asset theme folder first and then
 * the user image, while the dynamic path copies a resource folder on a background task before
 * saving anything. A lazily built, static list of recommended package names and a
 * remote-config-driven reset prompt are kept here as well.
 */
package com.ixdetro.picasso.util.screenlocker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.database.KeyValueDbAdapter;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.view.screenlocker.SlFirstGuideActivity;
import com.ixdetro.picasso.view.screenlocker.SlLockActivity;
import com.ixdetro.picasso.view.screenlocker.SlPrefs;
import com.ixdetro.picasso.view.screenlocker.SlResetGuideActivity;
import com.ixdetro.picasso.view.screenlocker.SlService;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SlUtil{

	/**
	 * Filled on the first call to getRecommedList and shared by every caller afterwards, so
	 * changing the returned list changes what later calls see.
	 */
	public static List<String> recommedList;

	/**
	 * True when SL_STATIC_DIR already exists or mkdirs manages to create it, including its parent
	 * folders.
	 */
	public static boolean checkoutSlDir(){
		File dir = new File(Const.Dir.SL_STATIC_DIR);
		return dir.exists() || dir.mkdirs();
	}

	/**
	 * An existing target counts as success and is never overwritten, and a missing source gives
	 * false before any copy is tried.
	 */
	public static boolean copy(String from,String to){
		File toFile = new File(to);
		if(toFile.exists()){
			return true;
		}
		File fromFile = new File(from);
		if(!fromFile.exists()){
			return false;
		}
		return !FileUtil.copyFile(fromFile,toFile);	
	}

	/**
	 * The theme's asset folder is staged under SL_STATIC_BG_DIR/theme first, and the chosen file
	 * is then copied into that folder as "bg.bg". The result is true only when copyFileWithPath
	 * returns 0, so a failed asset copy or a nonzero copy result both give false.
	 */
	public static boolean setStaticBackground(Context context,String theme,String file){
		if(copyAllFilesInDirFromAssetsToSDCard(context,theme ,Const.Dir.SL_STATIC_BG_DIR + File.separator + theme )){
			LogUtil.i(context, "setStaticBackground", "copy file:"+ file);
			return FileUtil.copyFileWithPath(file,Const.Dir.SL_STATIC_BG_DIR+ File.separator +theme+File.separator+ "bg"+ ".bg")  == 0;
		}else{
			LogUtil.w(context, "setStaticBackground", "failed to copy asset file!");
		}
		return false;
	}

	/**
	 * Returns true at once if dirPath already exists, so an existing target is never refilled.
	 * Returns false when the asset listing throws or the directory cannot be created. Files that
	 * fail to open are skipped, and the result is still true. If a copy fails midway, the
	 * directory is removed and false is returned.
	 */
	public static boolean copyAllFilesInDirFromAssetsToSDCard(Context context, String assetDirPath, String dirPath) {
		File targetFile = new File(dirPath);
		if(targetFile.exists()){
			return true;
		}
		AssetManager manager = context.getAssets();
		try {
			String[] assetsFiles = manager.list(assetDirPath);
			if(!targetFile.mkdirs()){
				return false;
			}
			for(String filename : assetsFiles){
				String assetsFilePath = assetDirPath + File.separator + filename;
				LogUtil.i(context, "setStaticBackground", "copy assets:"+assetsFilePath);
				InputStream in;
				OutputStream out;
				try{
					// Only the last name of the asset path is kept, so every file lands directly
					// in dirPath with no subfolders.
					File outFile = new File(dirPath,new File(assetsFilePath).getName());
					in = manager.open(assetsFilePath);
					out = new FileOutputStream(outFile);
				}catch (Exception e) {
					// files that cannot be opened are skipped
					continue;
				}
				try{
					byte[] bytes = new byte[1024];
					int c = -1;
					// Copies in 1024-byte chunks until read returns 0 or -1.
					while((c = in.read(bytes))>0){
						out.write(bytes,0, c);
					}
				}catch (Exception e) {
					e.printStackTrace();
					// A partly copied directory is removed so a later call copies it again.
					File[] copied = targetFile.listFiles();
					if(copied != null){
						for(File f : copied){
							f.delete();
						}
					}
					// A directory can only be deleted once it is empty, which is why its files are
					// removed first; one level is enough because the copy writes only top-level
					// files.
					targetFile.delete();
					return false;
				}finally{
					// This finally block also runs on the early return above, so both streams are
					// closed before false is returned.
					try {
						if(in!=null){
							in.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					try{
						if(out!=null){
							out.close();
						}
					}catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Built once on first use and not rebuilt afterwards, so the entries below are only read the
	 * first time.
	 */
	public static List<String> getRecommedList() {
		if (SlUtil.recommedList == null) {
			SlUtil.recommedList = new ArrayList<String>();
			SlUtil.recommedList.add("com.alibaba.android.babylon");
			SlUtil.recommedList.add("com.immomo.momo");
			SlUtil.recommedList.add("com.wumii.android.mimi");
			SlUtil.recommedList.add("jp.naver.line.android");
			SlUtil.recommedList.add("com.tencent.mm");
			SlUtil.recommedList.add("com.tencent.mobileqq");
			SlUtil.recommedList.add("com.qzone");
			SlUtil.recommedList.add("com.shishizhuomian.zhuomain.com");
			SlUtil.recommedList.add("com.eico.weico");
			SlUtil.recommedList.add("com.renren.mobile.android");
			SlUtil.recommedList.add("cn.amazon.mShop.android");
			SlUtil.recommedList.add("com.taobao.taobao");
			SlUtil.recommedList.add("com.jingdong.app.mall");
			SlUtil.recommedList.add("com.tmall.wireless");
			SlUtil.recommedList.add("com.funcity.taxi.passenger");
			SlUtil.recommedList.add("com.sdu.didi.psnger");
			SlUtil.recommedList.add("com.sankuai.meituan");
			SlUtil.recommedList.add("com.tuan800.android");
			SlUtil.recommedList.add("com.nuomi");
			SlUtil.recommedList.add("com.dianping.v1");
			SlUtil.recommedList.add("com.moji.mjweather");
			SlUtil.recommedList.add("com.netease.newsreader.activity");
			SlUtil.recommedList.add("com.ss.android.article.news");
			SlUtil.recommedList.add("com.ss.android.essay.joke");
			SlUtil.recommedList.add("com.tencent.news");
			SlUtil.recommedList.add("com.myzaker.ZAKER_Phone");
		}
		return SlUtil.recommedList;
	}

	/**
	 * Creates LOCAL_STATIC_SL if needed and returns the path of "<id>.jpg" inside it, e.g. id "42"
	 * gives LOCAL_STATIC_SL/42.jpg.
	 */
	public static String getSlStaticWpPath(String id){
		File dir = new File(Const.Dir.LOCAL_STATIC_SL);
		if(!dir.exists()){
			dir.mkdirs();
		}
		return Const.Dir.LOCAL_STATIC_SL + File.separator + id + ".jpg";
	}

	/**
	 * Same naming as getSlStaticWpPath, but inside Const.Dir.TEMP.
	 */
	public static String getSlStaticWpTempPath(String id){
		File dir = new File(Const.Dir.TEMP);
		if(!dir.exists()){
			dir.mkdirs();
		}
		return Const.Dir.TEMP + File.separator + id + ".jpg";
	}

	/**
	 * Only when the asset theme and background copy succeed is the image copied privately, the
	 * paths saved, the prefs switched to the static type (1) and the running service and lock
	 * activity told to refresh.
	 */
	public static void applyStatic(final Context context ,String path){
		boolean result = SlUtil.setStaticBackground(context,"sl_static" ,path);
		if(result){
			// 将图片拷贝到应用私有目录
			String iPath = context.getFilesDir() + File.separator + "sl_static_" + "image" + path.substring(path.lastIndexOf("."),path.length());
			File file = new File(iPath);
			// An earlier private copy with the same extension is removed before the new one is
			// written.
			if(file.exists()){
				file.delete();
			}
			FileUtil.copyFile(new File(path),new File(iPath));
			// 提示
			ToastUtil.showToast(context,R.string.sl_will_use);
			final KeyValueDbAdapter adapter = KeyValueDbAdapter.getInstance();
			// The nested tries mean that a failure while saving "sl_static_path" skips the second
			// save and every pref and service update, and the user sees only the retry toast.
			try {
				adapter.insertContentSafely(context, "sl_static_path", iPath);
				try {
					adapter.insertContentSafely(context, "sl_current_path", path);
					// 统计
					MobclickAgent.onEvent(context, "locker_apply_open");
					SlPrefs.setApplyType(context,1);
					SlPrefs.setStaticSlWpOpen(context,true);
					SlPrefs.setLockerEnabled(context,true);
					SlPrefs.setManualChange(context,true);
					SlService.setFirstSurfaceChanged(context);
					SlService.needCheckTexture(context);
					SlLockerSwitchListener.notifyLockerChanged(true);
					// When the service is running, its director is destroyed so that the new
					// static background is picked up; when no instance exists, this step is
					// skipped.
					SlService service = SlService.getInstance();
					if(service != null){
						service.destoryDirector();
					}

					SlLockActivity.changeRelock(context);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(context, R.string.error_unknow_please_tryagain);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				ToastUtil.showToast(context, R.string.error_unknow_please_tryagain);
			}
		}else{
			LogUtil.w(context, "setStaticBackground", "failed to copy file:"+ path);
		}
	}
	
	/**
	 * Checks engine support and that the resource folder exists, then copies the folder into
	 * private storage on a background task behind a loading dialog. Paths and prefs (apply type 0,
	 * static off) are saved only after the copy succeeds.
	 */
	public static void applyDynamic(final Context context ,final String id ,boolean lw){
		if(SlService.engineLoad()){
			// 先拷贝
			String name = Const.Dir.LOCAL_SL;
			if(lw){
				name = Const.Dir.LOCAL_LW;
			}
			final String aslPath = name + File.separator + id;
			final File floder = new File(aslPath);
			if(floder.exists()){
				final String aslDataBasePath = context.getFilesDir() + File.separator + "dynamic_" +"sl";
				// Each apply copies into a new random-UUID subfolder, so the stored
				// "sl_dynamic_path" changes on every apply.
				final String aslDataPath = aslDataBasePath + File.separator + UUID.randomUUID().toString();
				new AsyncTaskNew<Void, Void, Boolean>() {
					
					private CustomAlertDialog mDialog;

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
						builder.setIsLoadingDialog(true);
						builder.setTitle(R.string.notice);
						builder.setMessage(R.string.sl_will_use_dialog);
						mDialog = builder.show();
					}

					@Override
					protected Boolean doInBackground(Void... params) {
						try {
							File aslInfoFile = new File(aslDataPath);
							// The whole "dynamic_sl" base folder is cleared first, so only the
							// copy made by this apply remains in private storage.
							FileUtil.deleteFolder(aslDataBasePath);
							File file = new File(aslDataPath);
							if(!file.exists()){
								file.mkdirs();
							}
							// 拷贝到data/data
							FileUtil.copyFolder(floder,aslInfoFile);
							return true;
						} catch (IOException e) {
							e.printStackTrace();
						}
						return false;
					}
					
					@Override	
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						if(mDialog != null && mDialog.isShowing()){
							mDialog.dismiss();
						}
						// On failure nothing is saved in the database or prefs, so the lock screen
						// applied earlier stays as it was.
						if(result){
							final KeyValueDbAdapter adapter = KeyValueDbAdapter.getInstance();
							try {
								adapter.insertContentSafely(context, "sl_dynamic_path", aslDataPath);
								try {
									adapter.insertContentSafely(context, "sl_current_path", aslPath);
									// 统计
									MobclickAgent.onEvent(context, "locker_apply_open");
									SlPrefs.setApplyType(context,0);
									SlPrefs.setStaticSlWpOpen(context,false);
									SlPrefs.setLockerEnabled(context,true);
									SlPrefs.setManualChange(context,true);
									SlService.setFirstSurfaceChanged(context);
									SlLockerSwitchListener.notifyLockerChanged(true);
									
									SlLockActivity.relock(context);
									openFisrtApplyLockGuide(context);
								} catch (Exception e) {
									e.printStackTrace();
									ToastUtil.showToast(context, R.string.error_unknow_please_tryagain);
								}
							} catch (Exception e1) {
								e1.printStackTrace();
								ToastUtil.showToast(context, R.string.error_unknow_please_tryagain);
							}
						}else{
							ToastUtil.showToast(context, R.string.error_unknow_please_tryagain);
						}
					}
				}.execute();
			}else{
				ToastUtil.showToast(context, R.string.sl_res_not_exists);
			}
		}else{
			ToastUtil.showToast(context, R.string.not_support_engine);
		}
	}
	
	/**
	 * Uses the screen-locker folder (lw false).
	 */
	public static void applyDynamic(final Context context ,final String id){
		applyDynamic(context, id,false);
	}

	/**
	 * Shows the first-apply guide once, and only while the locker is enabled.
	 */
	public static void openFisrtApplyLockGuide(Context context){
		boolean isFrist = PrefUtil.getBoolean(context,"is_first_apply_lock",true);
		LogUtil.i(context,"openFisrtApplyLockGuide is first = " + isFrist);
		if(isFrist && SlPrefs.isLockerEnabled(context)){
			context.startActivity(new Intent(context,SlFirstGuideActivity.class));
			// The flag is cleared only after the guide has started; while the locker is disabled
			// it stays true, so a later call can still show the guide.
			PrefUtil.putBoolean(context, "is_first_apply_lock", false);
		}
	}

	/**
	 * Reads the "close_sl_reset" remote parameter and logs an "sl_reset" event tagged with
	 * version, channel and a launcher value of "close", "true" or "false". Only when the value is
	 * not "true" (ignoring case) and this app is the default launcher is the reset dialog shown.
	 * Both Exception and Error are caught and logged, so a failure here never reaches the caller.
	 */
	public static void resetSl(final Context context){
		try {
			String close = UmengOnlineUtil.getConfigParam(context,"close_sl_reset");
			LogUtil.i("SlUtil","resetSl close = " + close);
			Map<String, String> keys = new HashMap<String,String>();
			keys.put("version",CtxUtil.getVersionName(context));
			keys.put("channel",CtxUtil.getUmengChannel(context));
			// An empty or missing value counts as not closed and falls through to the launcher
			// check.
			if(!TextUtils.isEmpty(close) && close.equalsIgnoreCase("true")){
				keys.put("launcher", "close");
				MobclickAgent.onEvent(context,"sl_reset",keys);
			}else{
				
				if(CtxUtil.isMyDefaultLauncher(context)){
					keys.put("launcher", "true");
					MobclickAgent.onEvent(context,"sl_reset",keys);
					CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
					builder.setTitle(R.string.notice);
					builder.setMessage(R.string.sl_reset_dialog_message);
					// The positive button is labelled cancel and only dismisses; the negative
					// button is the one that logs "sl_reset_ok" and starts the reset guide.
					builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setNegativeButton(R.string.sl_reset_now,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							MobclickAgent.onEvent(context,"sl_reset_ok");
							SlResetGuideActivity.launch(context);
						}
					});
					builder.show();
				}else{
					keys.put("launcher", "false");
					MobclickAgent.onEvent(context,"sl_reset",keys);
				}
			}
		}catch (Exception e){
			CrashlyticsUtil.logException(e);
		}catch (Error err){
			CrashlyticsUtil.logException(err);
		}
	}

}
