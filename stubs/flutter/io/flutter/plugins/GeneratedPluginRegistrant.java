package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Stand-in for the registrant that Flutter's tool generates from the app's plugin list; this
 * project has no such list, so there is no plugin to register, and it only logs the engine it got.
 */
public final class GeneratedPluginRegistrant {

    public static void registerWith(FlutterEngine flutterEngine) {
        Log.i("GeneratedPluginRegistrant", "No plugins to register on " + flutterEngine);
    }
}
