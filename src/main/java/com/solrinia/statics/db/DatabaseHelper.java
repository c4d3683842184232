/*
 * SQLite open helper for the "statics-data" database at schema version 3. Creation is delegated to
 * Event.createTable, and upgrades add the device and extends columns one step at a time.
 */
package com.solrinia.statics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solrinia.statics.constants.ConstsData;
import com.solrinia.statics.entity.Event;
import com.solrinia.statics.helper.BaseInfoManager;
import com.solrinia.statics.helper.DataManager;
import com.solrinia.statics.utils.LogUtils;

public class DatabaseHelper extends SQLiteOpenHelper {

    protected static final String TAG = "StaticsDatabaseHelper";

    private static final int DATABASE_VERSION = 0x03;

    private static final String DATABASE_NAME = "statics-data";

    public DatabaseHelper() {

        // Takes its context from BaseInfoManager, so BaseInfoManager.init must run first, as
        // StaticsConfigure.init does.
        this(BaseInfoManager.getInstance().getContext());
    }

    public DatabaseHelper(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        LogUtils.d(TAG, "DatabaseHelper db name: %s", DATABASE_NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        Event.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {

        try {
            LogUtils.d(TAG, "onUpgrade oldVer: %d-->newVer: %d", oldVer, newVer);

            try {
                // Each step tests only the old version, so an upgrade from 1 runs both ALTERs in
                // order, while one from 2 runs only the second.
                if (oldVer < 2) {
                    String alter = String.format("ALTER TABLE %s ADD COLUMN %s %s", ConstsData.TABLE_EVENT,
                            ConstsData.COL_DEVICE, "VARCHAR");

                    LogUtils.d(TAG, "alter table sql: %s", alter);

                    db.execSQL(alter);

                    // syncEventDevice only posts work to the database handler, so the rows are
                    // rewritten after this upgrade returns, with the custom uid as the device
                    // value.
                    String deviceId = DataManager.getInstance().getCustomUid();

                    EventDBHelper.getInstance().syncEventDevice(deviceId);

                }
                if (oldVer < 3) {
                    String alter = String.format("ALTER TABLE %s ADD COLUMN %s %s", ConstsData.TABLE_EVENT,
                            ConstsData.COL_EXTENDS, "VARCHAR");
                    LogUtils.d(TAG, "alter table sql: %s", alter);

                    db.execSQL(alter);
                }

            } catch (Exception ex) {
                // A failing step is printed here and the later steps are skipped; since onUpgrade
                // then returns normally, SQLiteOpenHelper still records the new version.
                ex.printStackTrace();
            }
        } catch (Exception ex) {

            Log.e(TAG, "Unable to upgrade database from version " + oldVer + " to new " + newVer, ex);
        }
    }
}
