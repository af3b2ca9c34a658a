/*
 * Starts the monitor with this app's channel, using pid and log file paths in a hidden ".temp"
 * folder under the app directory. Both paths are null when no SD card is mounted.
 */
package com.ixdetro.picasso.usetup;

import android.content.Context;

import com.ixdetro.picasso.Const;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.telrara.uninstallmonitor.UsetupMonitorUtils;

import java.io.File;

public class UsetupUtils {
	public static void startMonitor(Context context){
		UsetupMonitorUtils.startMonitor(context, "osipc_sys",
				"/telrara", CtxUtil.getUmengChannel(context),
				getPidFilePath(), getLogFilePath());  //第一个参数是pid 文件地址（自行定义），第二个参数是log文件地址（自行定义）
	}
	
	/**
	 * UmengUsetupUtils reads and deletes this file to kill the process whose pid it holds.
	 */
	public static String getPidFilePath(){
		String pidfile = null;
    	if (DeviceUtil.isSDCardMounted()) {
    		pidfile = getUsetupDirPath() + File.separator + "pfile.txt";
    	}
		return pidfile;
	}
	
	private static String getLogFilePath(){
		String logfile = null;
        //确保SDCard已插好 
		if (DeviceUtil.isSDCardMounted()) {
    		logfile = getUsetupDirPath() + File.separator + "lfile.txt";
    	}
		return logfile;
	}
	
	/**
	 * Creates the folder on first use. The result of mkdirs is ignored, so the path is returned
	 * even if creation fails.
	 */
	private static String getUsetupDirPath(){
		String appdir = Const.Dir.APP + File.separator + ".temp"; 
		File dirfile = new File(appdir);
		if (!dirfile.exists()) {
			dirfile.mkdirs();
		}
		return appdir;
	}
}
