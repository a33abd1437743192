/*
 * Builds MainActivity through Robolectric's create-start-resume setup and checks that it stays
 * open and logs exactly one registration line.
 */
package np.net.firstlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startHandsTheEngineToThePluginRegistrant() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertFalse(activity.isFinishing());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GeneratedPluginRegistrant");
        assertEquals(1, logs.size());
        // The registrant stub logs the engine's default toString, which contains the class name
        // "FlutterEngine".
        assertTrue(logs.get(0).msg.contains("FlutterEngine"));
    }
}
