package com.solrinia.statics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.solrinia.statics.db.EventDBHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.TrackServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Test
    public void timerUploadsPendingEventsAndDeletesThem() throws Exception {
        TestSupport.startStub();
        final Application app = RuntimeEnvironment.getApplication();
        StaticsConfigure.init(app, "key-1", "store", "", "user-1");
        // The user upload at init opens the gate for event uploads.
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getSharedPreferences("statics_shared_pref", Context.MODE_PRIVATE)
                        .getBoolean("upload-user-1", false);
            }
        });

        StaticsAgent.onEvent(app, "play", 2.0);
        StaticsAgent.onEvent(app, "stop", 5.0);
        TestSupport.awaitRow("stop");
        assertFalse(TrackServer.events().toString().contains("\"play\""));

        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.MINUTES);
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                return EventDBHelper.getInstance().queryEventByStatus("0").isEmpty();
            }
        });
        String sent = TrackServer.events().toString();
        assertTrue(sent, sent.contains("\"event_code\":\"play\",\"value\":2"));
        assertTrue(sent, sent.contains("\"event_code\":\"stop\",\"value\":5"));
        assertEquals(0, EventDBHelper.getInstance().queryEventByStatus("0").size());
    }
}
