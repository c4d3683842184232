/*
 * Tracks whether any activity of the app is in front, using lifecycle callbacks registered on the
 * Application, and tells listeners when that changes. A resume marks the app foreground at once
 * and cancels any pending check. A pause posts a check to the main looper, which marks the app
 * background only if no resume came in between. Lifecycle callbacks and the posted check both run
 * on the main thread, so the two flags are only touched there.
 */
package com.solrinia.statics.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the app comes to the foreground or goes to the background. A pause
 * counts as going to the background only if no activity resumes within CHECK_DELAY, so moving
 * from one activity to the next is no trip to the background.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {

        void onBecameForeground();

        void onBecameBackground();
    }

    /**
     * In milliseconds. A pause followed by a resume within 500 ms, as when one activity starts
     * another, leaves the app in the foreground.
     */
    private static final long CHECK_DELAY = 500;

    private static Foreground sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Copy-on-write, so a listener can be added while a notification loop is running over the
     * list.
     */
    private final List<Listener> mListeners = new CopyOnWriteArrayList<Listener>();

    /**
     * Starts false, so the first resume after init counts as coming to the foreground.
     */
    private boolean mForeground = false;

    /**
     * Whether the last callback was a pause. The posted check reads this flag, not which activity
     * paused.
     */
    private boolean mPaused = true;

    private Runnable mCheck;

    /**
     * Registers on the Application once and returns the one instance.
     */
    public static Foreground init(Context context) {
        // Only the first call registers the callbacks. Later calls, even with another context,
        // return the same instance.
        if (sInstance == null) {
            sInstance = new Foreground();
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    public static Foreground get() {
        return sInstance;
    }

    public boolean isBackground() {
        return !mForeground;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mPaused = false;
        // Read before mForeground is set, so listeners hear onBecameForeground once per return
        // rather than on every resume.
        boolean wasBackground = !mForeground;
        mForeground = true;
        // Cancels the background check of an earlier pause, as when activity A pauses and activity
        // B resumes within 500 ms.
        if (mCheck != null) {
            mHandler.removeCallbacks(mCheck);
        }
        if (wasBackground) {
            for (Listener listener : mListeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mPaused = true;
        // Repeated pauses keep only one pending check, and each pause restarts the 500 ms wait.
        if (mCheck != null) {
            mHandler.removeCallbacks(mCheck);
        }
        mCheck = new Runnable() {
            @Override
            public void run() {
                // Both flags must hold when the check runs: a resume in the meantime sets mPaused
                // to false, and mForeground stops a second background notice.
                if (mForeground && mPaused) {
                    mForeground = false;
                    for (Listener listener : mListeners) {
                        listener.onBecameBackground();
                    }
                }
            }
        };
        mHandler.postDelayed(mCheck, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
