/*
 * A single shared entry point that forwards each call to a StaticsManagerImpl. The first
 * getInstance call fixes the context; later calls return the same instance and ignore their
 * argument. init runs the manager's onInit, which starts the session, the uploads and the poll
 * schedule.
 */
package com.solrinia.statics.helper;

import android.content.Context;
import android.text.TextUtils;

import com.solrinia.statics.interfaces.StaticsManager;

public class StaticsSdk {

    private StaticsManager staticsManager;

    private static StaticsSdk sInstance;

    private Context mContext;

    /**
     * Synchronized, so two threads calling at once cannot both create an instance.
     */
    public static synchronized StaticsSdk getInstance(Context aContext) {
        if (sInstance == null) {
            sInstance = new StaticsSdk(aContext, new StaticsManagerImpl(aContext));
        }
        return sInstance;
    }

    private StaticsSdk(Context aContext, StaticsManager aStaticsManager) {
        mContext = aContext;
        staticsManager = aStaticsManager;
    }

    public void init() {
        staticsManager.onInit();
    }

    public void onResume(String pageActivityName) {
        // Empty or null names are dropped here, before they reach the manager.
        if (TextUtils.isEmpty(pageActivityName)) return;
        staticsManager.onResume(pageActivityName);
    }

    public void onPause(String pageActivityName) {
        if (TextUtils.isEmpty(pageActivityName)) return;
        staticsManager.onPause(pageActivityName);
    }

    public void onEvent(String eventId, double eventValue, String extend) {
        staticsManager.onEvent(eventId, eventValue, extend);
    }

    public void onChangeUploadInterval(long uploadInterval) {
        staticsManager.onChangeUploadInterval(uploadInterval);
    }

    public void onUidChanged(String newUid, String oldUid) {
        staticsManager.onUidChanged(newUid, oldUid);
    }
}
