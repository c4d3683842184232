/*
 * Holds one process-wide ICommunicator, a CommunicatorBase, in a static instance. init must create
 * it before getInstance is used: until then getInstance returns null, and calling init again
 * replaces it. executeInMainThread posts work to BaseInfoManager's main handler.
 */
package com.solrinia.statics.http;

import android.content.Context;

import com.solrinia.statics.helper.BaseInfoManager;

public class CommunicatorManager {

    private final ICommunicator mCommunicator;

    private static CommunicatorManager sInstance;

    public static void init(Context context) {
        sInstance = new CommunicatorManager(context);
    }

    public static CommunicatorManager getInstance() {
        return sInstance;
    }

    private CommunicatorManager(Context context) {

        mCommunicator = new CommunicatorBase(context);
    }

    public ICommunicator getDefaultCommunicator() {
        return mCommunicator;
    }

    public void executeInMainThread(Runnable runnable){
        BaseInfoManager.getInstance().getMainHandler().post(runnable);
    }
}
