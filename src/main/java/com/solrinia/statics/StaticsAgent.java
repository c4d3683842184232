/*
 * Static entry points that forward page lifecycle calls, events and user data to the singleton
 * returned by StaticsSdk.getInstance, and also return the device id. Before StaticsConfigure.init
 * succeeds, events are queued in DataManager instead of sent. User-data uploads made before then
 * are dropped, and getDeviceId returns an empty string.
 */
package com.solrinia.statics;

import android.content.Context;
import android.text.TextUtils;

import com.solrinia.statics.entity.UserData;
import com.solrinia.statics.helper.DataManager;
import com.solrinia.statics.helper.DeviceProperties;
import com.solrinia.statics.helper.StaticsSdk;

public class StaticsAgent {

    /**
     * Uses the runtime class name of the context as the page name, so onResume and onPause report
     * the same name for the same Activity.
     */
    public static void onResume(Context context) {
        StaticsSdk.getInstance(context).onResume(context.getClass().getName());
    }

    public static void onPause(Context context) {
        StaticsSdk.getInstance(context).onPause(context.getClass().getName());
    }

    public static void onEvent(Context context, String eventName, double eventValue, String extend) {
        if (StaticsConfigure.isInited()) {
            StaticsSdk.getInstance(context).onEvent(eventName, eventValue, extend);
        } else {
            DataManager.getInstance().appendWaitingEvent(eventName, eventValue, extend);
        }
    }

    public static void onChangeUploadInterval(Context context, long interval) {
        StaticsSdk.getInstance(context).onChangeUploadInterval(interval);
    }

    /**
     * Before init the queued extend is an empty string, while after init null is passed through.
     */
    public static void onEvent(Context context, String eventName, double eventValue) {
        if (StaticsConfigure.isInited()) {
            onEvent(context, eventName, eventValue, null);
        } else {
            DataManager.getInstance().appendWaitingEvent(eventName, eventValue, "");
        }
    }

    /**
     * The value defaults to 1.0, so onEvent(ctx, "click") records "click" with value 1.0.
     */
    public static void onEvent(Context context, String eventName) {
        if (StaticsConfigure.isInited()) {
            onEvent(context, eventName, 1.f, null);
        } else {
            DataManager.getInstance().appendWaitingEvent(eventName, 1.f, "");
        }
    }

    public static void uploadUserData(UserData userData) {
        if (StaticsConfigure.isInited()) {
            DataManager.getInstance().uploadUserData(userData, false, null);
        }
    }

    public static void uploadUserData(String extend) {
        if (StaticsConfigure.isInited()) {
            DataManager.getInstance().uploadUserData(extend);
        }
    }

    /**
     * A non-empty custom id set during init takes priority over the id held by DeviceProperties.
     */
    public static String getDeviceId() {
        if (StaticsConfigure.isInited()) {

            String customDeviceId = DataManager.getInstance().getCustomDeviceId();
            if (!TextUtils.isEmpty(customDeviceId)) {
                return customDeviceId;
            }

            return DeviceProperties.getInstance().deviceId;
        }
        return "";
    }
}
