/*
 * Handles data access for the event table: inserting events, reading them by upload status,
 * rewriting their device column, deleting by id and counting rows. Each method opens the database
 * through the base class's DatabaseHelper and closes it before returning. Exceptions are caught,
 * so callers get false, an empty list or zero instead. New rows start with the FAILURE status,
 * which is what queryEventByStatus(FAILURE) returns.
 */
package com.solrinia.statics.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrinia.statics.constants.ConstsData;
import com.solrinia.statics.entity.Event;
import com.solrinia.statics.enums.UploadStatus;
import com.solrinia.statics.helper.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class EventDBHelper extends BaseDBHelper {

    private static final String TAG = "EventDBHelper";

    @Override
    protected void initDBHelper(DatabaseHelper dbHelper) {

    }

    /**
     * Returns a new helper, and with it a new DatabaseHelper, on every call rather than a shared
     * instance.
     */
    public static EventDBHelper getInstance() {
        return new EventDBHelper();
    }

    /**
     * Runs the insert in a transaction. insertOrThrow turns a failed insert into an exception, so
     * setTransactionSuccessful is skipped, endTransaction rolls back and the method returns false.
     */
    public boolean insert(Event event) {
        boolean success = true;
        SQLiteDatabase db = null;

        try {
            db = getDBHelper().getWritableDatabase();
            db.beginTransaction();

            ContentValues cv = new ContentValues();
            cv.put(ConstsData.COL_EVENT_NAME, event.getEventName());
            cv.put(ConstsData.COL_EVENT_VALUE, event.getEventValue());
            cv.put(ConstsData.COL_TIMESTAMP, event.getTimestamp());
            cv.put(ConstsData.COL_UPLOAD_STATUS, UploadStatus.FAILURE);
            cv.put(ConstsData.COL_DEVICE, event.getDevice());
            // Extend may be null, as when StaticsAgent.onEvent is called after init.
            cv.put(ConstsData.COL_EXTENDS, event.getExtend());

            db.insertOrThrow(ConstsData.TABLE_EVENT, null, cv);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;

        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }

        return success;

    }

    /**
     * 设备id统一
     */
    public void syncEventDevice(final String deviceId) {

        // Work is posted to the database handler and runs asynchronously, so the method returns
        // before any row changes. Only events still marked FAILURE are rewritten.
        ThreadPoolManager.getDatabaseHandler().post(new Runnable() {
            @Override
            public void run() {

                List<Event> events = queryEventByStatus(UploadStatus.FAILURE);

                if (events != null && !events.isEmpty()) {
                    update(events, deviceId);
                }
            }
        });
    }

    /**
     * All rows are updated in one transaction, one UPDATE per event id, so either every row gets
     * the new device or, on an exception, none does.
     */
    public boolean update(List<Event> events, String device) {
        boolean success = true;
        SQLiteDatabase db = null;

        try {
            db = getDBHelper().getWritableDatabase();
            db.beginTransaction();

            for (Event event : events) {
                ContentValues cv = new ContentValues();
                cv.put(ConstsData.COL_DEVICE, device);
                db.update(ConstsData.TABLE_EVENT, cv, ConstsData.COL_ID + "=?",
                        new String[] { String.valueOf(event.getId()) });
            }

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            success = false;

        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }

        return success;
    }

    public List<Event> queryEventByStatus(String uploadStatus) {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        List<Event> events = new ArrayList<Event>();
        try {
            db = getDBHelper().getReadableDatabase();
            // A null column list selects every column, and the loop below reads each one by name.
            cursor = db.query(ConstsData.TABLE_EVENT, null, ConstsData.COL_UPLOAD_STATUS + " = ?",
                    new String[] { uploadStatus }, null, null, null);

            if (cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex(ConstsData.COL_ID));
                    String eventName = cursor.getString(cursor.getColumnIndex(ConstsData.COL_EVENT_NAME));
                    double eventValue = cursor.getDouble(cursor.getColumnIndex(ConstsData.COL_EVENT_VALUE));
                    String status = cursor.getString(cursor.getColumnIndex(ConstsData.COL_UPLOAD_STATUS));
                    long timeStamp = cursor.getLong(cursor.getColumnIndex(ConstsData.COL_TIMESTAMP));
                    String deviceId = cursor.getString(cursor.getColumnIndex(ConstsData.COL_DEVICE));
                    String extend = cursor.getString(cursor.getColumnIndex(ConstsData.COL_EXTENDS));

                    Event event = new Event();
                    event.setId(id);
                    event.setDevice(deviceId);
                    event.setEventName(eventName);
                    event.setEventValue(eventValue);
                    event.setUploadStatus(status);
                    event.setTimestamp(timeStamp);
                    event.setExtend(extend);

                    events.add(event);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return events;
    }

    /**
     * Builds one DELETE with an IN list; for ids 4, 7 and 9 the clause is `id` IN (4,7,9). An
     * empty list makes idList.get(0) throw, which is caught and yields false. No transaction is
     * used.
     */
    public boolean deleteEvents(List<Event> events) {
        boolean success = true;

        SQLiteDatabase db = null;

        try {

            List<Integer> idList = new ArrayList<Integer>();


            for (Event event : events) {
                idList.add(event.getId());
            }

            StringBuilder buf = new StringBuilder();
            buf.append(idList.get(0));

            // 第一个已经拼接过了
            for (int i = 1; i < idList.size(); i++) {
                buf.append(",").append(idList.get(i));
            }

            db = getDBHelper().getWritableDatabase();

            // Ids are integers taken from the events, so they are concatenated into the SQL rather
            // than bound as arguments.
            db.execSQL("DELETE FROM " + ConstsData.TABLE_EVENT + " WHERE `id` IN ("
                    + buf.toString() + ")");

        } catch (Exception e) {
            e.printStackTrace();

            success = false;
        } finally {

            if (db != null) {
                db.close();
            }
        }

        return success;
    }

    /**
     * Returns the total row count regardless of status, or 0 if the query fails.
     */
    public long queryCount() {
        long count = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = getDBHelper().getReadableDatabase();
            String sql = new StringBuilder("SELECT COUNT(*) FROM ").append(ConstsData.TABLE_EVENT).toString();

            cursor = db.rawQuery(sql, null);

            // COUNT(*) always yields exactly one row, so the result of moveToFirst is not checked.
            cursor.moveToFirst();

            count = cursor.getLong(0);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }
}
