/*
 * Base for helpers that each build their own DatabaseHelper in the constructor and then let the
 * subclass configure it through initDBHelper.
 */
package com.solrinia.statics.db;

public abstract class BaseDBHelper {

	private DatabaseHelper mDBHelper;

	protected BaseDBHelper() {

		initDBHelperSuper();
	}

	private void initDBHelperSuper() {
		mDBHelper = new DatabaseHelper();
		// Runs during the base constructor, before any subclass field initializers.
		initDBHelper(mDBHelper);
	}

	public DatabaseHelper getDBHelper() {
		return mDBHelper;
	}

	protected abstract void initDBHelper(DatabaseHelper dbHelper);
}
