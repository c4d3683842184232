/*
 * Writes debug lines to Android's log only while the SDK's debug flag is on, and both methods
 * check the flag on every call.
 */
package com.solrinia.statics.utils;

import android.util.Log;

import com.solrinia.statics.constants.StaticsConfig;

/**
 * Debug logging; silent unless StaticsConfig.DEBUG is on (StaticsConfigure.setLogEnabled).
 */
public class LogUtils {

    public static boolean isDebug() {
        return StaticsConfig.DEBUG;
    }

    public static void d(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, msg);
        }
    }

    /**
     * The message is formatted only when debug is on, so disabled logging never pays for
     * String.format.
     */
    public static void d(String tag, String format, Object... args) {
        if (isDebug()) {
            Log.d(tag, String.format(format, args));
        }
    }
}
