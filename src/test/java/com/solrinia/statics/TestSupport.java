package com.solrinia.statics;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.solrinia.statics.db.EventDBHelper;
import com.solrinia.statics.entity.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stubs.TrackServer;

/**
 * Shared by the tests. The SDK's threads post back to the paused main looper, so the tests idle
 * it (moving Android's clock in small steps) until the effect shows, within a bound.
 */
public class TestSupport {

    /** Starts the stand-in server on a free port and points the SDK at it, before any request. */
    public static void startStub() throws Exception {
        // Port 0 lets the system pick a free port, which port() reads back.
        TrackServer.start(0);
        System.setProperty("statics.host", "http://127.0.0.1:" + TrackServer.port());
    }

    /** Points the SDK at a closed port on this machine: every request fails to connect. */
    public static void noServer() {
        System.setProperty("statics.host", "http://127.0.0.1:1");
    }

    /** Moves Android's clock, running what falls due. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Up to 400 rounds: 40 s of Android's clock and at least 10 s of real waiting before the
        // test fails.
        for (int i = 0; i < 400; i++) {
            // The clock moves before each check, so even a condition already true costs one 100 ms
            // step.
            advance(100);
            if (condition.call()) {
                return;
            }
            // The real sleep lets the SDK's own threads work; moving Android's clock doesn't run
            // them.
            Thread.sleep(25);
        }
        throw new AssertionError("condition not reached");
    }

    /** Lets the SDK's threads and the main looper run for a while, before checking that nothing happened. */
    public static void settle() throws Exception {
        // 40 rounds: 4 s of Android's clock and about 1 s of real waiting.
        for (int i = 0; i < 40; i++) {
            advance(100);
            Thread.sleep(25);
        }
    }

    public static List<Event> pendingRows(String name) {
        List<Event> rows = new ArrayList<Event>();
        // "0" is the pending upload status, the column's default in the version-one table.
        for (Event event : EventDBHelper.getInstance().queryEventByStatus("0")) {
            if (name.equals(event.getEventName())) {
                rows.add(event);
            }
        }
        return rows;
    }

    /** The first pending row with that event name, or null. */
    public static Event pendingRow(String name) {
        List<Event> rows = pendingRows(name);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static Event awaitRow(final String name) throws Exception {
        idleUntil(() -> pendingRow(name) != null);
        return pendingRow(name);
    }

    /** The events the stub accepted, each as its JSON object. */
    public static List<JSONObject> sentEvents() throws Exception {
        List<JSONObject> events = new ArrayList<JSONObject>();
        for (String upload : TrackServer.events()) {
            // Each upload body holds an event_list array; its events are flattened in arrival
            // order.
            JSONArray list = new JSONObject(upload).getJSONArray("event_list");
            for (int i = 0; i < list.length(); i++) {
                events.add(list.getJSONObject(i));
            }
        }
        return events;
    }

    /** The first event the stub accepted with that event code, or null. */
    public static JSONObject sentEvent(String code) throws Exception {
        for (JSONObject event : sentEvents()) {
            if (code.equals(event.getString("event_code"))) {
                return event;
            }
        }
        return null;
    }

    /** Waits for the first user upload the stub accepted whose JSON text has that part. */
    public static JSONObject awaitUser(final String part) throws Exception {
        // Waits on the whole list's text, then parses the first single upload containing the part.
        idleUntil(() -> TrackServer.users().toString().contains(part));
        for (String user : TrackServer.users()) {
            if (user.contains(part)) {
                return new JSONObject(user);
            }
        }
        return null;
    }

    /** The SDK's preference file. */
    public static SharedPreferences prefs() {
        // The name must match the file the SDK writes.
        return RuntimeEnvironment.getApplication().getSharedPreferences("statics_shared_pref", Context.MODE_PRIVATE);
    }
}
