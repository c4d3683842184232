/*
 * Checks that user data given as JSON text gets the device's last known location as lat and lon
 * only when it carries no city, and that text which isn't JSON still sends a user record. Location
 * permission and an enabled provider are set up before init, and the fix is stored under the
 * passive provider.
 */
package com.solrinia.statics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import stubs.TrackServer;

@RunWith(RobolectricTestRunner.class)
public class UserDataJsonTest {

    @Test
    public void jsonUserDataTakesTheLastLocationOnlyWithoutCity() throws Exception {
        TestSupport.startStub();
        Application app = RuntimeEnvironment.getApplication();
        // Without this grant, no location would be read for the user record.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
        fix.setLatitude(59.9);
        fix.setLongitude(10.7);
        locations.setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix);
        // Init sends its own user record, which counts toward the total awaited further down.
        StaticsConfigure.init(app, "key-1", "store", "", "user-1");

        StaticsAgent.uploadUserData("{\"nickname\":\"no-city\"}");
        JSONObject noCity = TestSupport.awaitUser("\"no-city\"");
        assertEquals("59.9", noCity.getString("lat"));
        assertEquals("10.7", noCity.getString("lon"));

        StaticsAgent.uploadUserData("{\"nickname\":\"in-city\",\"city\":\"Oslo\"}");
        JSONObject inCity = TestSupport.awaitUser("\"in-city\"");
        // A city, even with a location at hand, drops both coordinates, not just one.
        assertFalse(inCity.has("lat") || inCity.has("lon"));

        // Text that isn't JSON still uploads an empty user, which takes the location too.
        StaticsAgent.uploadUserData("not json");
        // Four records: one from init plus one for each of the three uploadUserData calls, 1 + 3 =
        // 4.
        TestSupport.idleUntil(() -> TrackServer.users().size() == 4);
        JSONObject empty = null;
        // The loop keeps the last match in arrival order, so a record with lat but no nickname
        // that arrived earlier is overwritten by a later one.
        for (String user : TrackServer.users()) {
            if (user.contains("\"lat\"") && !user.contains("nickname")) {
                empty = new JSONObject(user);
            }
        }
        // The fallback user still carries a mobile field, as empty text.
        assertEquals("", empty.getString("mobile"));
        assertEquals("59.9", empty.getString("lat"));
    }
}
