// Stand-in for the Flutter embedding's io.flutter.plugin.platform.PlatformViewFactory: creates the
// views of one view type; the Dart side's creation parameters are decoded with createArgsCodec.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.MessageCodec;

public abstract class PlatformViewFactory {
    private final MessageCodec<Object> createArgsCodec;

    public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
        this.createArgsCodec = createArgsCodec;
    }

    /** args is null when the factory has no codec or the Dart side sent no parameters. */
    public abstract PlatformView create(Context context, int viewId, Object args);

    public final MessageCodec<Object> getCreateArgsCodec() {
        return createArgsCodec;
    }
}
