package com.solrinia.statics;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.TrackServer;

@RunWith(RobolectricTestRunner.class)
public class UploadGateTest {

    @Test
    public void eventsWaitForAnAcceptedUserUpload() throws Exception {
        TestSupport.startStub();
        Application app = RuntimeEnvironment.getApplication();
        // No app key anywhere: the stub refuses the user upload.
        StaticsConfigure.init(app, "", "store", "", "user-1");
        StaticsAgent.onEvent(app, "waiting", 1.0);
        TestSupport.awaitRow("waiting");
        // The active day follows the user upload's request being built, with the empty key.
        TestSupport.awaitRow("@EVENT_ACTIVE_DAY");

        // A good key now, for the same uid: the timed upload still sends nothing.
        StaticsConfigure.init(app, "key-1", "store", "", "user-1");
        // Two minutes is the span that, in UploadTest, makes the timer send pending rows.
        TestSupport.advance(2 * 60 * 1000);
        TestSupport.settle();
        // The row is still pending, so the empty event list below does not mean the event was
        // lost.
        assertNotNull(TestSupport.pendingRow("waiting"));
        assertTrue(TrackServer.events().isEmpty());

        // With neither uid nor device id, not even the user upload is sent.
        StaticsConfigure.init(app, "key-1", "store", "", "");
        TestSupport.advance(2 * 60 * 1000);
        TestSupport.settle();
        // Users stay empty for the whole test, so the good-key init at the same uid got no user
        // upload accepted either.
        assertTrue(TrackServer.users().isEmpty());
        assertTrue(TrackServer.events().isEmpty());
    }
}
