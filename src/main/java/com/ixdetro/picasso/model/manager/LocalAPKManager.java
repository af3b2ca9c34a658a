/*
 * Holds a process-wide map from package name to local APK path in a holder singleton; apkPath
 * hands each path out once by removing it, so a second call returns null until put runs again.
 */
package com.ixdetro.picasso.model.manager;

import java.util.HashMap;

public class LocalAPKManager {

    private HashMap<String, String> localApkMap;

    private static LocalAPKManager getInstance(){
        return LocalAPKManagerHolder.INSTANCE;
    }

    public static synchronized String apkPath(String apkPackage){
        return getInstance().localApkMap.remove(apkPackage);
    }

    public static synchronized void put(String apkPackage, String apkPath){
        getInstance().localApkMap.put(apkPackage, apkPath);
    }


    private static class LocalAPKManagerHolder{
        public static final LocalAPKManager INSTANCE = new LocalAPKManager();
    }



    public LocalAPKManager(){
        localApkMap = new HashMap<String, String>();
    }




}
