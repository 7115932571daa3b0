package com.example.tvs;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Holds the app's one FlutterEngine: created on the first call, with the application context, and
 * handed back by every later call.
 */
public final class FlutterEngineHolder {
    public static FlutterEngine engine;

    /**
     * Synchronized so two first calls cannot build two engines; the application context keeps the
     * engine from holding an activity.
     */
    public static synchronized FlutterEngine initialize(Context context) {
        if (engine == null) {
            engine = new FlutterEngine(context.getApplicationContext());
        }
        return engine;
    }
}
