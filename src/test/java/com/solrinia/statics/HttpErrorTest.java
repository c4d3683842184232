package com.solrinia.statics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.solrinia.statics.http.CommunicatorBase;
import com.solrinia.statics.http.CommunicatorManager;
import com.solrinia.statics.http.ICommunicator;
import com.solrinia.statics.http.IntKeyEntry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.TrackServer;

@RunWith(RobolectricTestRunner.class)
public class HttpErrorTest {

    @Test
    public void failedRequestsGiveTheirStatusAndKeepRowsPending() throws Exception {
        TestSupport.startStub();
        // A path the stub doesn't serve: every request is answered 404.
        String gone = "http://127.0.0.1:" + TrackServer.port() + "/gone";
        // Set before init, so the SDK sends to this path.
        System.setProperty("statics.host", gone);
        Application app = RuntimeEnvironment.getApplication();
        // The gate is open from an earlier run, so the timed upload is tried.
        TestSupport.prefs().edit().putBoolean("upload-user-1", true).commit();
        StaticsConfigure.init(app, "key-1", "store", "", "user-1");
        StaticsAgent.onEvent(app, "kept", 1.0);
        TestSupport.awaitRow("kept");
        // Past the two-minute upload interval, so the timed upload runs and fails.
        TestSupport.advance(2 * 60 * 1000);
        TestSupport.settle();
        // A failed upload leaves the row pending.
        assertNotNull(TestSupport.pendingRow("kept"));

        ICommunicator communicator = CommunicatorManager.getInstance().getDefaultCommunicator();
        int[] ok = ICommunicator.STATUS_CODE_DEFAULT_SUCCESS;
        // An error answer keeps its status and body; an unreachable server gives a negative code.
        IntKeyEntry<String> notFound = communicator.communicate(gone, "GET", null, null, ok);
        assertEquals(404, notFound.getKey());
        // The stub answers with a JSON body holding the code as well.
        assertEquals(404, new JSONObject(notFound.getValue()).getInt("code"));
        // Port 1 is closed, so the connection fails and the negative code comes back.
        assertEquals(CommunicatorBase.STATUS_CODE_SO_TIMEOUT,
                communicator.communicate("http://127.0.0.1:1/", "GET", null, null, ok).getKey());
    }
}
