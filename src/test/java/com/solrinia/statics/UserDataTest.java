/*
 * Checks that user data reaches the server both from a UserData object and from JSON text, with
 * the device and channel filled in from what init was given.
 */
package com.solrinia.statics;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.solrinia.statics.entity.UserData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDataTest {

    @Test
    public void userDataReachesTheServerFromObjectAndJson() throws Exception {
        TestSupport.startStub();
        Application app = RuntimeEnvironment.getApplication();
        // "store" comes back as channel_id and "user-1" as device on each user record.
        StaticsConfigure.init(app, "key-1", "store", "", "user-1");

        UserData data = new UserData();
        data.setNickname("ann");
        data.setMobile("5550101");
        data.setGender(2);
        StaticsAgent.uploadUserData(data);
        // Both uploads start before either is awaited; each record is found by its quoted
        // nickname, so arrival order does not matter.
        StaticsAgent.uploadUserData("{\"nickname\":\"bob\",\"city\":\"Oslo\",\"app_user_id\":\"b-7\"}");

        JSONObject ann = TestSupport.awaitUser("\"ann\"");
        assertEquals("user-1", ann.getString("device"));
        assertEquals("store", ann.getString("channel_id"));
        assertEquals("5550101", ann.getString("mobile"));
        // The gender set as 2 arrives as the number 2.
        assertEquals(2, ann.getInt("gender"));
        JSONObject bob = TestSupport.awaitUser("\"bob\"");
        assertEquals("Oslo", bob.getString("city"));
        assertEquals("b-7", bob.getString("app_user_id"));
    }
}
