// Stand-in for the Flutter embedding's io.flutter.embedding.engine.FlutterEngine: its messenger,
// plugin registry, renderer (the TextureRegistry) and platform views. As the real engine does, it
// registers the app's generated plugins when created.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.util.GeneratedPluginRegister;
import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.plugin.platform.PlatformViewsController;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final FlutterJNI flutterJNI = new FlutterJNI();
    private final FlutterRenderer renderer = new FlutterRenderer(flutterJNI);
    private final PlatformViewsController platformViewsController = new PlatformViewsController();
    private final FlutterEngineConnectionRegistry pluginRegistry;

    public FlutterEngine(Context context) {
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        flutterJNI.attachToNative();
        platformViewsController.attach(context, dartExecutor);
        pluginRegistry = new FlutterEngineConnectionRegistry(new FlutterPlugin.FlutterPluginBinding(
                applicationContext, this, dartExecutor, renderer, platformViewsController.getRegistry()));
        GeneratedPluginRegister.registerGeneratedPlugins(this);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return pluginRegistry;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    public FlutterRenderer getRenderer() {
        return renderer;
    }

    /** Detaches the plugins, disposes the platform views and detaches from the native side. */
    public void destroy() {
        // Flutter's destroy first tells its engine lifecycle listeners that the engine will be
        // destroyed; this stub has no such listeners.
        pluginRegistry.removeAll();
        platformViewsController.onDetachedFromJNI();
        platformViewsController.detach();
        flutterJNI.detachFromNativeAndReleaseResources();
    }
}
