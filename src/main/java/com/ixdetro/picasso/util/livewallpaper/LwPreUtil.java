/*
 * Marked deprecated, this class stores live wallpaper settings in the "adk_pref" shared
 * preferences, opened through the application context with MODE_MULTI_PROCESS. The wallpaper path
 * is kept in three places. setLwpPath writes it to the preferences, to a JSON file path.data in
 * the local directory and to the key-value database, while getLwpPath reads the preferences first
 * and falls back to that file. Setting a new path also raises the changed flag and records the
 * last path segment as the current resource id.
 */
package com.ixdetro.picasso.util.livewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.database.KeyValueDbAdapter;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
class LwPreUtil {

    public static final String PREF_LWP_CHANGED = "LwpChanged";
    public static final String PREF_LWP_STARTED = "LwpStarted";
    public static final String PREF_LWP_PATH = "LwpPath";
    public static final String PREF_AUTO_CHANGE_LiveWALLPAPER = "autoChangeLiveWallpaper";

    public static final String PREF_REFRESH_DATA_TIME = "refreshDataTime";
    public static final String PREF_FLOATWINDOW_VISIBLE = "floatWindow";
    public static final String PREF_NEWEST = "newest";

    /**
     * File name used by every accessor here. MODE_MULTI_PROCESS makes getSharedPreferences reload
     * the file when another process has changed it.
     */
    public static final String PREFS = "adk_pref";

    public static void setLwpChanged(Context context, boolean isChanged) {
        SharedPreferences pref = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
        // commit writes synchronously, so the value is on disk when the method returns.
        pref.edit().putBoolean(PREF_LWP_CHANGED, isChanged).commit();
    }

    public static boolean isLwpChanged(Context context) {
        SharedPreferences pref = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
        // Defaults to true, so with no stored value the wallpaper counts as changed.
        return pref.getBoolean(PREF_LWP_CHANGED, true);
    }

    public static void setLwpStarted(Context context, boolean isStarted) {
        SharedPreferences pref = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
        pref.edit().putBoolean(PREF_LWP_STARTED, isStarted).commit();
    }


    public static boolean isLwpStarted(Context context) {
        SharedPreferences pref = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
        // Defaults to false until setLwpStarted stores a value.
        return pref.getBoolean(PREF_LWP_STARTED, false);
    }


    public static String getLwpPath(Context context) {
        SharedPreferences pref = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
        String path = pref.getString(PREF_LWP_PATH, "");
        // When the preference is empty, the path saved in path.data is used. With no file, or one
        // that is not valid JSON, the result is "".
        if (path != null && path != "") {
            return path;
        }
        // 偏好中没有时读取本地文件
        path = read();
        if (null == path) return "";
        else return path;
    }

    public static void setLwpPath(Context context, String path) {
        // null and empty paths are ignored, so the path cannot be cleared through this method.
        if (path == null || path.equals("")) return;
        SharedPreferences pref = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
        String nowPath = pref.getString(PREF_LWP_PATH, "");
        // Writes only on a change, compared ignoring case ("/A/x" equals "/a/X"). Setting the same
        // path again leaves the changed flag and the copies untouched.
        if (!nowPath.equalsIgnoreCase(path)) {
            // Path and changed flag are stored in one commit.
            pref.edit().putString(PREF_LWP_PATH, path).putBoolean(PREF_LWP_CHANGED, true).commit();
            savePathToSD(path);
            saveLwpPathToDb(context, path);
            try {
                if (!TextUtils.isEmpty(path)) {
                    String lwpResId = "";
                    // Keeps the last path segment as the resource id, e.g. "/sdcard/lw/123" gives
                    // "123".
                    String[] splits = path.split(File.separator);
                    if (splits != null && splits.length > 0) {
                        lwpResId = splits[splits.length - 1];
                    }
                    PrefUtil.putString(context, "current_lw_wp_resid_key", lwpResId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean getAutoChangeLiveWallpaper(Context context) {
        SharedPreferences pref = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
        // Defaults to off when nothing is stored.
        return pref.getBoolean(PREF_AUTO_CHANGE_LiveWALLPAPER, false);
    }

    public static void setAutoChangeLiveWallpaper(Context context, boolean isAutoChange) {
        SharedPreferences pref = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
        pref.edit().putBoolean(PREF_AUTO_CHANGE_LiveWALLPAPER, isAutoChange).commit();
    }

    private static void savePathToSD(String objc) {
        LogUtil.i("savePathToSD", "path = " + objc);

        JSONObject jsonObject = new JSONObject();
        try {
            // Stores the path as {"path": ...}; putOpt skips a null value and leaves the object
            // empty.
            jsonObject.putOpt("path", objc);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        if (jsonObject.toString().length() > 0) {
            File localPathFile = new File(Const.Dir.LOCAL, "path.data");
            try {
                if (!localPathFile.exists()) {
                    localPathFile.createNewFile();
                }
                // FileOutputStream truncates the earlier content, so the file holds only the
                // latest path.
                FileOutputStream fos = new FileOutputStream(localPathFile);
                DataOutputStream dos;
                try {
                    dos = new DataOutputStream(fos);
                } catch (Exception e) {
                    localPathFile.delete();
                    e.printStackTrace();
                    return;
                }
                try {
                    // Write failures are ignored; both streams are closed in finally either way.
                    dos.write(jsonObject.toString().getBytes());
                } catch (Exception e) {
                } finally {
                    try {
                        fos.close();
                        dos.close();
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e1) {
                // If creating or opening the file fails, the file is deleted so read finds no
                // copy.
                localPathFile.delete();
                e1.printStackTrace();
                return;
            }
        }
    }

    public static void setNewestCount(Context context, int newest) {
        SharedPreferences pref = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
        // Stored in the same multi-process preferences as the other settings.
        pref.edit().putInt(PREF_NEWEST, newest).commit();
    }

    public static boolean getFloatWindowVisible(Context context) {
        SharedPreferences pref = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
        // Defaults to true when nothing is stored.
        return pref.getBoolean(PREF_FLOATWINDOW_VISIBLE, true);
    }

    public static int getNewestCount(Context context) {
        SharedPreferences pref = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
        // Defaults to 0 until setNewestCount stores a value.
        return pref.getInt(PREF_NEWEST, 0);
    }

    public static long getRefreshDataTime(Context context) {
        SharedPreferences pref = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
        // Returns 0 when no refresh time is stored.
        return pref.getLong(PREF_REFRESH_DATA_TIME, 0L);
    }

    private static void saveLwpPathToDb(Context context, String path) {
        try {
            // Also stores the path under the key "lwpPath" in KeyValueDbAdapter; failures are only
            // logged.
            KeyValueDbAdapter.getInstance().insertContent(context, "lwpPath", path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing or is not valid JSON. A JSON object without "path"
     * gives "" from optString.
     */
    private static String read() {
        File localPathFile = new File(Const.Dir.LOCAL, "path.data");
        if (!localPathFile.exists()) return null;
        String path;
        JSONObject json = null;
        try {
            json = new JSONObject(FileUtil.readFile(localPathFile, "UTF-8", false));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != json) {
            path = json.optString("path");
        } else {
            path = null;
        }
        return path;
    }

    public static void deletePathFile() {
        // Removes the file copy only; the preference and database copies remain.
        File localPathFile = new File(Const.Dir.LOCAL, "path.data");
        if (localPathFile.exists()) localPathFile.delete();
    }
}
