/*
 * Checks the database upgrade from version 1. An event table without the device and extend columns
 * gets both, and its old rows get the uid as their device.
 */
package com.solrinia.statics;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solrinia.statics.entity.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Test
    public void versionOneTableGetsDeviceAndExtendsAndItsRowsTheUid() throws Exception {
        TestSupport.noServer();
        Application app = RuntimeEnvironment.getApplication();
        // Builds the old database by hand under the SDK's file name before init opens it.
        SQLiteDatabase db = app.openOrCreateDatabase("statics-data", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE event (event_name VARCHAR, event_value DOUBLE,"
                + " upload_status VARCHAR DEFAULT '0', id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp BIGINT)");
        db.execSQL("INSERT INTO event (event_name, event_value, timestamp) VALUES (?, ?, ?)",
                new Object[] {"old", 4.0, 1000L});
        // Version 1 makes the SDK's database helper run its upgrade when it opens the file.
        db.setVersion(1);
        db.close();

        StaticsConfigure.init(app, "key-1", "store", "", "user-1");

        // Rows are read with both new columns; a missing one would leave none.
        TestSupport.idleUntil(() -> TestSupport.pendingRow("old") != null
                && "user-1".equals(TestSupport.pendingRow("old").getDevice()));
        Event row = TestSupport.pendingRow("old");
        assertEquals(4.0, row.getEventValue(), 0);
        // Old rows have no value in the new extend column, so it reads back as null.
        assertEquals(null, row.getExtend());
    }
}
