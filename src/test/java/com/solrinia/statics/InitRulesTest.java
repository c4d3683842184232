/*
 * Checks init's fallbacks and that the SDK is built only once. An event queued before init
 * survives an init with a null context, and empty key and channel are taken from the manifest
 * meta-data. Values given later replace the stored ones, and a second init uploads no second user.
 */
package com.solrinia.statics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.TrackServer;

@RunWith(RobolectricTestRunner.class)
public class InitRulesTest {

    @Test
    public void initFallsBackToManifestAndBuildsTheSdkOnce() throws Exception {
        TestSupport.startStub();
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        // Padded with spaces, and the stored key has them trimmed.
        meta.putString("SOLRINIA_APPKEY", " meta-key ");
        // Given as an int, which is stored as the text "100".
        meta.putInt("SOLRINIA_CHANNEL", 100);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;

        // Events before init wait, also through an init without a context.
        StaticsAgent.onEvent(app, "early", 2.0, "{\"a\":1}");
        // An init with a null context does not initialise, and the early event stays queued.
        StaticsConfigure.init(null, "key-1", "store");
        assertFalse(StaticsConfigure.isInited());

        StaticsConfigure.init(app, "", "", "", "user-1");
        assertTrue(StaticsConfigure.isInited());
        // The empty arguments fell back to the manifest values.
        assertEquals("meta-key", TestSupport.prefs().getString("app_key", null));
        assertEquals("100", TestSupport.prefs().getString("channel", null));

        // The waiting event is saved at init, with its extend, and goes out once the gate opens.
        TestSupport.idleUntil(() -> TestSupport.sentEvent("early") != null);
        JSONObject early = TestSupport.sentEvent("early");
        assertEquals("user-1", early.getString("device"));
        assertEquals(1, early.getJSONObject("extends").getInt("a"));

        // Given values override the manifest and overwrite the stored key and channel.
        StaticsConfigure.init(app, "given-key", "web", "", "user-1");
        assertEquals("given-key", TestSupport.prefs().getString("app_key", null));
        assertEquals("web", TestSupport.prefs().getString("channel", null));
        // Gives any second user upload time to arrive before the uploads are counted.
        TestSupport.settle();
        // The SDK was built once: no second user upload.
        assertEquals(1, TrackServer.users().size());
    }
}
