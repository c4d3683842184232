package com.solrinia.statics.db;

/**
 * Work split across the database thread and a callback on the main handler.
 */
public interface IDBTask<T> {

	/**
	 * 数据执行方法 此方法执行在DB线程中
	 * 
	 * @return 执行结果
	 */
	public T execute();

	/**
	 * 数据库执行结果回调 此回调执行在UI线程中
	 * 
	 * @param result
	 *            execute方法的执行结果
	 */
	public void onDBResult(T result);
}
