/*
 * Reads the running app's own PackageInfo through PackageManager and derives its version code and
 * version name from it. Both getters go through getPackageInfo and turn its null result into 0 or
 * an empty string.
 */
package com.ixdetro.ad.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 上下文变量工具类
 */
public class CtxUtil
{
    /**
     * 获取包信息
     * 
     * <p>
     * 1.获取app的版本信息
     * </p>
     * <p>
     * 2.如能获取到应用，获取成功
     * </p>
     * <p>
     * 3.如与包名对应的应用不存在，获取为null
     * </p>
     * 
     * @param context 上下文
     * @return 当前应用的包信息
     */
    public static PackageInfo getPackageInfo(final Context context)
    {
        PackageInfo pi = null;
        try
        {
            PackageManager pm = context.getPackageManager();
            // Any exception thrown by this lookup is caught below and becomes a null result, which
            // both version getters treat as failure.
            pi = pm.getPackageInfo(context.getPackageName(), 20831);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

        return pi;
    }

    /**
     * getVersionCode:获取版本号码，如果获取失败，为0
     * 
     * @param context
     * @return
     */
    public static int getVersionCode(Context context)
    {
        PackageInfo pi = getPackageInfo(context);
        if (pi == null)
        {
            // 0 marks failure, so a caller cannot tell it apart from a real version code of 0.
            return 0;
        }
        return pi.versionCode;
    }

    /**
     * getVersionName:获取版本名称，如果获取失败，ver为""
     * 
     * @param context
     * @return
     */
    public static String getVersionName(Context context)
    {
        PackageInfo pi = getPackageInfo(context);
        if (pi == null)
        {
            return "";
        }
        return pi.versionName;
    }

}
