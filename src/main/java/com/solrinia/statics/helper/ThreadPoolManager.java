package com.solrinia.statics.helper;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The single thread queues database tasks, the server time fetch and event uploads behind each
 * other; the default pool runs the asynchronous requests.
 */
public class ThreadPoolManager {

    /**
     * At most three requests run at once; more wait in the queue.
     */
    private static final int DEFAULT_POOL_SIZE = 3;

    private static ThreadPoolManager sSingleThreadInstance;

    private static ThreadPoolManager sDefaultThreadPool;

    private static Handler sDatabaseHandler;

    private final ExecutorService mExecutor;

    private ThreadPoolManager(ExecutorService executor) {
        mExecutor = executor;
    }

    public static synchronized ThreadPoolManager getSingleThreadInstance() {
        if (sSingleThreadInstance == null) {
            // Tasks run one at a time in the order they are added.
            sSingleThreadInstance = new ThreadPoolManager(Executors.newSingleThreadExecutor());
        }
        return sSingleThreadInstance;
    }

    public static synchronized ThreadPoolManager getDefaultThreadPool() {
        if (sDefaultThreadPool == null) {
            sDefaultThreadPool = new ThreadPoolManager(Executors.newFixedThreadPool(DEFAULT_POOL_SIZE));
        }
        return sDefaultThreadPool;
    }

    /**
     * A handler on a looper thread of its own.
     */
    public static synchronized Handler getDatabaseHandler() {
        // Synchronized, so concurrent first callers share one thread.
        if (sDatabaseHandler == null) {
            HandlerThread thread = new HandlerThread("StaticsDatabase");
            // Started before getLooper, which returns null for a thread not yet started.
            thread.start();
            sDatabaseHandler = new Handler(thread.getLooper());
        }
        return sDatabaseHandler;
    }

    public void add(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
