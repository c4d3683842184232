/*
 * Checks, under Robolectric, that events recorded after the init-time user upload are held until
 * the timed upload sends them, and that a new upload interval moves that timer to the new period.
 * Events go in through StaticsAgent.onEvent, sit as rows with status "0", and leave that state
 * once the timer's upload reaches the server.
 */
package com.solrinia.statics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.solrinia.statics.db.EventDBHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Test
    public void timerUploadsPendingEventsAndDeletesThemAtTheSetInterval() throws Exception {
        TestSupport.startStub();
        Application app = RuntimeEnvironment.getApplication();
        // The uid "user-1" is also what the server later sees as each event's device.
        StaticsConfigure.init(app, "key-1", "store", "", "user-1");
        // The user upload at init opens the gate for event uploads.
        TestSupport.idleUntil(() -> TestSupport.prefs().getBoolean("upload-user-1", false));

        StaticsAgent.onEvent(app, "play", 2.0);
        // An extend that isn't JSON is left out; it holds back neither its event nor the batch.
        StaticsAgent.onEvent(app, "rate", 3.0, "not json");
        StaticsAgent.onEvent(app, "stop", 5.0);
        // Only the last of the three rows is awaited, and "play" is then shown unsent, so
        // recording an event does not upload it even with the gate open.
        TestSupport.awaitRow("stop");
        assertNull(TestSupport.sentEvent("play"));

        // The test relies on two minutes being enough for one run of the timer at the interval in
        // force before any change.
        TestSupport.advance(2 * 60 * 1000);
        // No row left with status "0" means all three events have been sent, so the server's
        // copies can be read.
        TestSupport.idleUntil(() -> EventDBHelper.getInstance().queryEventByStatus("0").isEmpty());
        JSONObject play = TestSupport.sentEvent("play");
        assertEquals(2.0, play.getDouble("value"), 0);
        assertEquals("user-1", play.getString("device"));
        assertEquals(5.0, TestSupport.sentEvent("stop").getDouble("value"), 0);
        assertFalse(TestSupport.sentEvent("rate").has("extends"));

        // A new interval restarts the timer with that period.
        StaticsAgent.onChangeUploadInterval(app, 5 * 60 * 1000);
        // Recorded after the interval change, so only the new five-minute schedule can send it.
        StaticsAgent.onEvent(app, "later", 1.0);
        TestSupport.awaitRow("later");
        TestSupport.advance(2 * 60 * 1000);
        TestSupport.settle();
        assertNotNull(TestSupport.pendingRow("later"));
        // Two minutes plus these three make five, the new period, so the row goes out only now.
        TestSupport.advance(3 * 60 * 1000);
        TestSupport.idleUntil(() -> TestSupport.pendingRow("later") == null);
        assertNotNull(TestSupport.sentEvent("later"));
    }
}
