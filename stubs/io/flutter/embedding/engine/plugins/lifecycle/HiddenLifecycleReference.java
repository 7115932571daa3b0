// Stand-in for io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference (Flutter
// embedding): an opaque holder of an androidx Lifecycle handed to plugins.
package io.flutter.embedding.engine.plugins.lifecycle;

import androidx.lifecycle.Lifecycle;

public class HiddenLifecycleReference {
    private final Lifecycle lifecycle;

    public HiddenLifecycleReference(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
