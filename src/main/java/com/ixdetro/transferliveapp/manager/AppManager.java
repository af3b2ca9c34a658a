package com.ixdetro.transferliveapp.manager;

import com.ixdetro.transferliveapp.model.NotificationConfig;

import java.util.HashMap;

public class AppManager {
    private final static String tag = "AppManager";

    private HashMap<String, NotificationConfig> mAppMap = new HashMap<String, NotificationConfig>();

    private static AppManager getInstance() {
        return AppManagerHolder.sInstance;
    }

    private static class AppManagerHolder {
        public static final AppManager sInstance = new AppManager();
    }

    public static synchronized void putNotifyConfig(String packageName, NotificationConfig config) {
        getInstance().put(packageName, config);
    }

    public static synchronized NotificationConfig getNotifyConfig(String packageName) {
        return getInstance().get(packageName);
    }

    private AppManager() {
    }

    private void put(String packageName, NotificationConfig config) {
        mAppMap.put(packageName, config);
    }

    private NotificationConfig get(String packageName) {
        return mAppMap.get(packageName);
    }

    private NotificationConfig remove(String packageName) {
        return mAppMap.remove(packageName);
    }
}
