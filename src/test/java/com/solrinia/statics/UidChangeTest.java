/*
 * Checks that init with a new uid ends the running session under the old uid and uploads a user
 * record for the new uid.
 */
package com.solrinia.statics;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.solrinia.statics.entity.Event;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UidChangeTest {

    @Test
    public void newUidClosesTheOldSessionAndUploadsTheNewUser() throws Exception {
        TestSupport.startStub();
        Application app = RuntimeEnvironment.getApplication();
        StaticsConfigure.init(app, "key-1", "store", "", "old-uid");
        // Waits for the first user upload. The quotes match the uid as a whole JSON string.
        TestSupport.awaitUser("\"old-uid\"");
        Robolectric.buildActivity(Activity.class).setup();
        // One second in the foreground, so the old session has begun.
        TestSupport.advance(1000);

        StaticsConfigure.init(app, "key-1", "store", "", "new-uid");

        assertEquals("new-uid", TestSupport.awaitUser("\"new-uid\"").getString("device"));
        // The old session's duration is saved at once under the old uid; it may be uploaded already.
        TestSupport.idleUntil(() -> oldSessionDevice() != null);
        assertEquals("old-uid", oldSessionDevice());
    }

    /**
     * Looks for the duration row in the local table first, then among the uploaded events, since
     * it may already have been sent. Returns null until one of them holds it.
     */
    private static String oldSessionDevice() throws Exception {
        Event row = TestSupport.pendingRow("@EVENT_USE_DURATION");
        JSONObject sent = TestSupport.sentEvent("@EVENT_USE_DURATION");
        return row != null ? row.getDevice() : sent != null ? sent.getString("device") : null;
    }
}
