/*
 * Collects the Android ID, the build's maker, model and release, and the host app's version name
 * into one static instance. Each init call replaces that instance, and getInstance returns null
 * until init has run once.
 */
package com.solrinia.statics.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Device and host app facts, read once by StaticsConfigure.init.
 */
public class DeviceProperties {

    private static DeviceProperties sInstance;

    /**
     * Settings.Secure.getString gives null when no Android ID is stored.
     */
    public String deviceId;

    public String manufacturer;

    public String model;

    public String versionRelease;

    public String versionName;

    public static void init(Context context) {
        sInstance = new DeviceProperties(context);
    }

    public static DeviceProperties getInstance() {
        return sInstance;
    }

    private DeviceProperties(Context context) {
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        versionRelease = Build.VERSION.RELEASE;
        try {
            // If the package is not found, the stack trace is printed and versionName stays null,
            // but construction still completes.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public boolean checkPermission(Context context, String permission) {
        if (context == null) {
            return false;
        }
        // Checks the calling process or this app. A null context counts as not granted.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
