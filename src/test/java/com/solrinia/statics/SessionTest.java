/*
 * Checks that init writes one active-day row for the uid. It also checks that leaving the app for
 * over 30 s saves one use-duration row holding the foreground time in seconds.
 */
package com.solrinia.statics;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.solrinia.statics.entity.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void leavingTheAppSavesUseTimeAndInitSavesTheActiveDay() throws Exception {
        TestSupport.noServer();
        Application app = RuntimeEnvironment.getApplication();
        StaticsConfigure.init(app, "key-1", "store", "", "user-1");
        Event active = TestSupport.awaitRow("@EVENT_ACTIVE_DAY");
        assertEquals("user-1", active.getDevice());

        // Used for two minutes (the session's update period), then left for more than 30 s.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // The extra second passes the two-minute mark, yet the saved value below is 120, in line
        // with the session's update period.
        TestSupport.advance(2 * 60 * 1000 + 1000);
        activity.pause().stop();
        // More than 30 s away ends the session and saves its duration row.
        TestSupport.advance(31 * 1000);

        Event used = TestSupport.awaitRow("@EVENT_USE_DURATION");
        assertEquals(120, used.getEventValue(), 0);
        assertEquals("user-1", used.getDevice());
        // Exactly one row of each kind, so neither was saved twice.
        assertEquals(1, TestSupport.pendingRows("@EVENT_USE_DURATION").size());
        assertEquals(1, TestSupport.pendingRows("@EVENT_ACTIVE_DAY").size());
    }
}
