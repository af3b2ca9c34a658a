/*
 * SDK-wide settings: ad type names, the native-ad and online-config endpoints built through
 * Const.URL.host, and a debug switch for the log level. It also holds a process-wide channel name.
 * Any thread can set or read it through synchronized accessors, and getChannel falls back to a
 * default whenever it is unset or empty.
 */
package com.ixdetro.ad;

import android.text.TextUtils;

import com.ixdetro.ad.util.LogUtil;
import com.ixdetro.picasso.Const;

public class AdConfig {
	  
	  public static final String AD_TYPE_DISPLAY = "display";
	  public static final String AD_TYPE_WEB = "web";
	  public static final String AD_TYPE_APK = "apk";
	  
	  public static synchronized void setDebug(boolean debug){
		  LogUtil.setLogLevel(debug ? 3 : 8);
		  }
	  

	  public static final int NATIVE_AD_API_VERSION = 1;
	  public static final String native_ad_url = Const.URL.host("https://service.ad.example/v3/ad");
	  public static final String online_config_url = Const.URL.host("https://service.ad.example/v3/ad/config");
	  
	  private static String Channel_Default = "ixdetro";
	  
	  /**
	   * Static and shared by all callers. setChannel accepts null or empty values, and getChannel
	   * maps those back to the default.
	   */
	  protected static String sChannel = Channel_Default;
	  public synchronized static void setChannel(String channel){
		  sChannel = channel;
	  }
	  public synchronized static String getChannel(){
		  // A null or empty channel falls back to "ixdetro".
		  return (TextUtils.isEmpty(sChannel) ? Channel_Default : sChannel);
	  }
	  

}
