/*
 * Hosts the Flutter UI as an Android activity and attaches the generated plugins to its engine
 * during setup.
 */
package np.net.firstlink;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public final class MainActivity extends FlutterActivity {
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // Super is not called, so plugin registration for this engine happens only here.
        GeneratedPluginRegistrant.registerWith(flutterEngine);
    }
}
