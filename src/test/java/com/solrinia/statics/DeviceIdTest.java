/*
 * Checks where the device id comes from: it is empty before any init, the custom id when one is
 * given, and otherwise the Android ID read at init.
 */
package com.solrinia.statics;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {

    @Test
    public void deviceIdIsEmptyBeforeInitThenCustomElseDetected() {
        TestSupport.noServer();
        Application app = RuntimeEnvironment.getApplication();
        // Set before init, because DeviceProperties reads the Android ID only when init builds it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-77");
        assertEquals("", StaticsAgent.getDeviceId());

        StaticsConfigure.init(app, "key-1", "store", "custom-9", "user-1");
        assertEquals("custom-9", StaticsAgent.getDeviceId());

        // A later init with an empty custom id falls back to the Android ID, so each init sets the
        // id afresh.
        StaticsConfigure.init(app, "key-1", "store", "", "user-1");
        assertEquals("android-77", StaticsAgent.getDeviceId());
    }
}
