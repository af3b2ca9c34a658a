/*
 * Reads a comma-separated channel list from an online config parameter. It starts the monitor when
 * the first entry is "all" or any entry matches the app's channel, ignoring case. Otherwise it
 * reads a pid from the pid file, kills that process and deletes the file. Every exception is
 * logged and swallowed.
 */
package com.ixdetro.picasso.usetup;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class UmengUsetupUtils {

	public static void startUsetupAna(Context context){
		try{
			String channelStr = UmengOnlineUtil.getConfigParam(context, "open_usetup_ana_channel");
			if(TextUtils.isEmpty(channelStr))
				return;
			String[] channels = channelStr.split(",");
			if(channels.length <= 0)
				return;
			boolean isStartMonitor = false;
			// Only the first entry is checked for "all", so "a,all" falls through to matching each
			// channel by name.
			if(channels[0].equalsIgnoreCase("all")){
				UsetupUtils.startMonitor(context); 
				isStartMonitor = true;
			}else
				for(String channel:channels){
					if(channel.equalsIgnoreCase(CtxUtil.getUmengChannel(context))){
						UsetupUtils.startMonitor(context); 
						isStartMonitor = true;
						break;
					} 
				}
			if(isStartMonitor)
				return;
			
			// getPidFilePath returns null without an SD card, and new File(null) then throws
			// NullPointerException, which the outer catch logs.
			File file = new File(UsetupUtils.getPidFilePath());
			if(file.exists()){
				BufferedReader reader = new BufferedReader(new FileReader(file));
				String line = "";
				String temp = "";
				try{
					while((line=reader.readLine())!=null){
						temp += line;
					}
				}finally{
					reader.close();
				}
				if(!TextUtils.isEmpty(temp)){
					// Lines are joined with no separator. Non-numeric content throws
					// NumberFormatException, which is logged, and the file is left in place.
					int pid = Integer.parseInt(temp);
					LogUtil.i("UmengUsetupUtils", "pid = " + pid);
					android.os.Process.killProcess(pid);
					file.delete();
				}
			}
		}catch(Exception e){
			LogUtil.e("UmengUsetupUtils", "error = " + (e!=null?e.getMessage():"null"));
		}
	}
}
