/*
 * Finds the name of the running process by matching the current pid against the ActivityManager's
 * list of running app processes. A missing service, an empty list, no matching entry or any thrown
 * error all yield an empty string rather than null.
 */
package com.solrinia.statics.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Iterator;
import java.util.List;

public class StaticFrUtils {

    /**
     * Returns the name of the process this code runs in, or "" if it cannot be found.
     */
    public static String getCurrentProcessName(Context context) {
        try {
            int myPid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                if (processes != null && processes.size() > 0) {
                    Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();

                    ActivityManager.RunningAppProcessInfo processInfo;
                    // Walks the list until an entry's pid equals ours; if the iterator runs out
                    // first, the process counts as not found and "" is returned.
                    do {
                        if (!iterator.hasNext()) {
                            return "";
                        }

                        processInfo = iterator.next();
                    } while (processInfo.pid != myPid);

                    return processInfo.processName;
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } catch (Throwable e) {
            // Catching Throwable means callers such as isMainProcess never see an exception, only
            // the empty string.
            return "";
        }
    }
}
