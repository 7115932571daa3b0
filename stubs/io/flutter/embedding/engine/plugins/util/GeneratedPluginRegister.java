// Stand-in for the Flutter embedding's io.flutter.embedding.engine.plugins.util.GeneratedPluginRegister:
// finds the app's generated registrant, if it has one, and registers its plugins with an engine.
package io.flutter.embedding.engine.plugins.util;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegister {

    public static void registerGeneratedPlugins(FlutterEngine flutterEngine) {
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getMethod("registerWith", FlutterEngine.class).invoke(null, flutterEngine);
        } catch (ClassNotFoundException e) {
            // no generated registrant: no plugins to register
        } catch (ReflectiveOperationException e) {
            // Flutter logs this failure instead; this stub throws.
            throw new IllegalStateException("Plugin registration failed", e);
        }
    }
}
