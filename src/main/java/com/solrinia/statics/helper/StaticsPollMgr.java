/*
 * Calls back into the manager on the main looper, first one interval after start and then once per
 * interval.
 */
package com.solrinia.statics.helper;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls StaticsManagerImpl.onScheduleTimeOut every interval until stop(), on the main looper.
 */
class StaticsPollMgr {

    private final StaticsManagerImpl mManager;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mPollTask;

    public StaticsPollMgr(StaticsManagerImpl manager) {
        mManager = manager;
    }

    public void start(final long intervalMs) {
        mPollTask = new Runnable() {
            @Override
            public void run() {
                mManager.onScheduleTimeOut();
                // Reposts itself after the callback, so each period is measured from the end of
                // the previous tick.
                mHandler.postDelayed(this, intervalMs);
            }
        };
        mHandler.postDelayed(mPollTask, intervalMs);
    }

    public void stop() {
        if (mPollTask != null) {
            // Removing this runnable ends the chain, because each tick reposts this same object.
            mHandler.removeCallbacks(mPollTask);
            mPollTask = null;
        }
    }
}
