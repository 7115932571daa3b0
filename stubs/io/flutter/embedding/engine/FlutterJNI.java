// Stand-in for the Flutter embedding's io.flutter.embedding.engine.FlutterJNI: the engine's side of
// the native boundary. There is no native engine here, so this keeps what the engine would hold:
// whether it is attached and the textures registered by id; surface and display updates are
// checked and have nothing to draw.
package io.flutter.embedding.engine;

import android.graphics.SurfaceTexture;

import java.util.concurrent.ConcurrentHashMap;

public class FlutterJNI {
    private final ConcurrentHashMap<Long, SurfaceTexture> textures = new ConcurrentHashMap<>();
    private volatile boolean attached;

    public void attachToNative() {
        if (attached) {
            throw new IllegalStateException("Cannot attach FlutterJNI twice.");
        }
        attached = true;
    }

    /** Detaches from the engine; every texture still registered is dropped. */
    public void detachFromNativeAndReleaseResources() {
        // Flutter's FlutterJNI throws here when not attached or when called off the main thread;
        // this stub checks neither, so a second detach passes.
        attached = false;
        textures.clear();
    }

    public boolean isAttached() {
        return attached;
    }

    public void registerTexture(long textureId, SurfaceTexture surfaceTexture) {
        ensureAttached();
        textures.put(textureId, surfaceTexture);
    }

    public void unregisterTexture(long textureId) {
        ensureAttached();
        textures.remove(textureId);
    }

    public void onSurfaceChanged(int width, int height) {
        ensureAttached();
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Surface size " + width + "x" + height);
        }
    }

    /** The size in pixels and density of display displayId (0 is the default display). */
    public void updateDisplayMetrics(int displayId, float width, float height, float density) {
        ensureAttached();
        if (displayId != 0) {
            throw new IllegalArgumentException("Only the default display (0) is known, not " + displayId);
        }
        if (!(width >= 0 && height >= 0 && density > 0)) {
            throw new IllegalArgumentException("Display metrics " + width + "x" + height + " at " + density);
        }
    }

    private void ensureAttached() {
        if (!attached) {
            throw new IllegalStateException("Cannot execute operation because FlutterJNI is not attached to native.");
        }
    }
}
