package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.solrinia.statics.StaticsAgent;
import com.solrinia.statics.StaticsConfigure;
import com.solrinia.statics.db.EventDBHelper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A host app's use of the SDK, with Robolectric playing Android. Start the stand-in server first:
 * java stubs/TrackServer.java 8099
 * then: mvn test -Dtest=StaticsExample -Dstatics.host=http://127.0.0.1:8099
 */
@RunWith(RobolectricTestRunner.class)
public class StaticsExample {

    /**
     * Runs against a live server, so nothing is asserted; the output only shows what was sent.
     */
    @Test
    public void hostApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // What the host app does in Application.onCreate.
        StaticsConfigure.setLogEnabled(true);
        // The empty fourth argument leaves the detected Android ID as the device id; "demo-user"
        // is the uid stored as each event's device.
        StaticsConfigure.init(app, "demo-app-key", "demo-channel", "", "demo-user");

        StaticsAgent.onEvent(app, "open_home");
        StaticsAgent.onEvent(app, "add_to_cart", 2);
        StaticsAgent.onEvent(app, "purchase", 19.9, "{\"item\":\"book\"}");
        StaticsAgent.uploadUserData("{\"nickname\":\"ann\",\"city\":\"Oslo\",\"gender\":2}");

        // An Activity opened and left.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();

        // Android's clock past the upload interval (2 minutes), then until nothing is pending.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.MINUTES);
        // Status "0" marks rows not yet uploaded. At most 100 rounds of one simulated second each;
        // the real sleep gives the SDK's own threads time to post back.
        for (int i = 0; i < 100 && !EventDBHelper.getInstance().queryEventByStatus("0").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
        System.out.println("device id: " + StaticsAgent.getDeviceId());
        System.out.println("events still pending: " + EventDBHelper.getInstance().queryEventByStatus("0").size());
    }
}
