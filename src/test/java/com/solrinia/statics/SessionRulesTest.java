/*
 * Checks two session rules. A return within 30 s continues the session instead of saving its
 * duration. The active-day row is written once per day, and again only after the stored day is
 * moved back.
 */
package com.solrinia.statics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {

    @Test
    public void quickReturnContinuesTheSessionAndEachNewDayIsActiveOnce() throws Exception {
        TestSupport.noServer();
        Application app = RuntimeEnvironment.getApplication();
        StaticsConfigure.init(app, "key-1", "store", "", "user-1");
        TestSupport.awaitRow("@EVENT_ACTIVE_DAY");

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Just over two minutes in the foreground before leaving.
        TestSupport.advance(2 * 60 * 1000 + 1000);
        activity.pause().stop();
        // Ten seconds away is under 30 s, so the following resume continues the session.
        TestSupport.advance(10 * 1000);
        activity.start().resume();
        TestSupport.advance(31 * 1000);
        TestSupport.settle();
        // No duration row yet, because the session is still open.
        assertTrue(TestSupport.pendingRows("@EVENT_USE_DURATION").isEmpty());

        activity.pause().stop();
        TestSupport.advance(31 * 1000);
        // The two minutes used before the short trip still count.
        assertTrue(TestSupport.awaitRow("@EVENT_USE_DURATION").getEventValue() >= 120);

        // The upload timer has checked the active day again: the same day gives no second row.
        assertEquals(1, TestSupport.pendingRows("@EVENT_ACTIVE_DAY").size());
        // Moves user-1's stored active-day time two days back, so the next timed check sees a new
        // day.
        TestSupport.prefs().edit()
                .putLong("active-user-1", System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L).commit();
        // One upload interval passes, after which the timer checks the day again.
        TestSupport.advance(2 * 60 * 1000);
        TestSupport.idleUntil(() -> TestSupport.pendingRows("@EVENT_ACTIVE_DAY").size() == 2);
    }
}
