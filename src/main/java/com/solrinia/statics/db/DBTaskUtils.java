/*
 * Runs database work on a single-thread pool, so tasks execute one at a time in submission order,
 * then posts each typed result to the main handler from BaseInfoManager.
 */
package com.solrinia.statics.db;

import com.solrinia.statics.helper.BaseInfoManager;
import com.solrinia.statics.helper.ThreadPoolManager;

public class DBTaskUtils {

	public static <T> void executeDBTask(final IDBTask<T> dbTask) {
		ThreadPoolManager.getSingleThreadInstance().add(
				new Runnable() {
					@Override
					public void run() {
						final T t = dbTask.execute();
						BaseInfoManager.getInstance().getMainHandler()
								.post(new Runnable() {
									@Override
									public void run() {
										dbTask.onDBResult(t);
									}
								});
					}
				});
	}

	/**
	 * This plain Runnable form gets no main-thread callback.
	 */
	public static void executeDBTask(Runnable runnable) {
		ThreadPoolManager.getSingleThreadInstance().add(runnable);
	}
}
