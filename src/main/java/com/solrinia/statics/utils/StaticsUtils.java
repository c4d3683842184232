/*
 * Helpers that tell whether the code runs in the app's main process or on the main thread, and
 * that read the app key and channel strings from the application's manifest meta-data. The process
 * check and both meta-data readers swallow failures, returning false or null instead of throwing.
 */
package com.solrinia.statics.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;

public class StaticsUtils {

    /**
     * @param context
     * @return
     * @Description:判断是不是主进程
     */
    public static boolean isMainProcess(Context context) {
        boolean isMain = false;
        try {
            String currentProcessName = StaticFrUtils.getCurrentProcessName(context);
            String packageName = context.getApplicationContext().getPackageName();
            // The main process carries the package name, e.g. "com.example.app", while a secondary
            // process such as "com.example.app:push" differs and yields false; an empty name from
            // StaticFrUtils also yields false.
            if (!TextUtils.isEmpty(currentProcessName) && !TextUtils.isEmpty(packageName)
                    && currentProcessName.equals(packageName)) {
                isMain = true;
            }
        } catch (Exception e) {
            isMain = false;
        }
        return isMain;
    }

    /**
     * Get the appkey from manifest file
     */
    public static String getAppkeyByXML(Context context) {
        try {
            PackageManager pkgManager = context.getPackageManager();

            // Read the appkey from AndroidManifest.xml
            ApplicationInfo appInfo = pkgManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null) {
                return null;
            }
            // Read with getString, so only a string-typed SOLRINIA_APPKEY entry is returned;
            // surrounding whitespace is trimmed before returning.
            String appKey = appInfo.metaData.getString("SOLRINIA_APPKEY");
            if (appKey == null) {
                LogUtils.d("StaticsAgent", "Could not read SOLRINIA_APPKEY meta-data from AndroidManifest.xml.");
                return null;
            }
            appKey = appKey.trim();
            return appKey;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Get the channel from manifest file the same way as the appkey.
     */
    public static String getChannelByXML(Context context) {
        try {
            PackageManager pkgManager = context.getPackageManager();
            ApplicationInfo appInfo = pkgManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if ((appInfo == null) || (appInfo.metaData == null)) {
                return null;
            }
            // Uses the untyped get, so a numeric manifest value such as 12 is still returned as
            // the string "12" after toString and trim.
            Object obj = appInfo.metaData.get("SOLRINIA_CHANNEL");
            if (obj == null) {
                return null;
            }
            String channelID = obj.toString();
            if (channelID == null) {
                LogUtils.d("StaticsAgent", "Could not read SOLRINIA_CHANNEL meta-data from AndroidManifest.xml.");
                return null;
            }
            channelID = channelID.trim();
            return channelID;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * True only when the calling thread's Looper is the main Looper; a worker thread without a
     * Looper gets null from myLooper and therefore false.
     */
    public static boolean isMainThread() {
        return (Looper.getMainLooper() == Looper.myLooper());
    }
}
