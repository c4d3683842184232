package com.solrinia.statics;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrinia.statics.db.EventDBHelper;
import com.solrinia.statics.entity.Event;

import java.util.concurrent.Callable;

import stubs.TrackServer;

/**
 * Shared by the tests: the SDK's threads post back to the paused main looper, so idle it until
 * the effect shows, within a bound.
 */
public class TestSupport {

    /** Starts the stand-in server on a free port and points the SDK at it, before any request. */
    public static void startStub() throws Exception {
        TrackServer.start(0);
        System.setProperty("statics.host", "http://127.0.0.1:" + TrackServer.port());
    }

    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("condition not reached");
    }

    /** The first pending row with that event name, or null. */
    public static Event pendingRow(String name) {
        for (Event event : EventDBHelper.getInstance().queryEventByStatus("0")) {
            if (name.equals(event.getEventName())) {
                return event;
            }
        }
        return null;
    }

    public static Event awaitRow(final String name) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pendingRow(name) != null;
            }
        });
        return pendingRow(name);
    }
}
