/*
 * Checks that an event sent after init is stored locally with the uid in its device column, and
 * with its value and extend text unchanged.
 */
package com.solrinia.statics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solrinia.statics.entity.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitEventTest {

    @Test
    public void eventAfterInitIsStoredWithUidAsDeviceAndItsExtend() throws Exception {
        // No server answers, so the row stays pending and can be read back from the table.
        TestSupport.noServer();
        Application app = RuntimeEnvironment.getApplication();
        StaticsConfigure.init(app, "key-1", "store", "", "user-1");
        assertTrue(StaticsConfigure.isInited());

        StaticsAgent.onEvent(app, "click", 3.0, "{\"b\":2}");

        // The row is saved off the main thread, so the test idles the looper until the row
        // appears.
        Event row = TestSupport.awaitRow("click");
        assertEquals("user-1", row.getDevice());
        assertEquals(3.0, row.getEventValue(), 0);
        assertEquals("{\"b\":2}", row.getExtend());
    }
}
