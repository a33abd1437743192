package io.flutter.embedding.engine;

import android.content.Context;

/**
 * Stand-in for the Flutter engine (a host these machines lack): it runs no Dart code.
 */
public class FlutterEngine {

    /**
     * Unlike Flutter's, this loads no native library.
     */
    public FlutterEngine(Context context) {
    }
}
