// Stand-in for the Flutter embedding's io.flutter.embedding.engine.FlutterJNI: the engine's side of
// the native boundary. There is no native engine here, so this keeps what the engine would hold:
// whether it is attached, the textures registered by id, and the size of the rendering surface.
package io.flutter.embedding.engine;

import android.graphics.SurfaceTexture;

import java.util.concurrent.ConcurrentHashMap;

public class FlutterJNI {
    private final ConcurrentHashMap<Long, SurfaceTexture> textures = new ConcurrentHashMap<>();
    private volatile boolean attached;
    private volatile int surfaceWidth;
    private volatile int surfaceHeight;

    public void attachToNative() {
        if (attached) {
            throw new IllegalStateException("Cannot attach FlutterJNI twice.");
        }
        attached = true;
    }

    /** Detaches from the engine; every texture still registered is dropped. */
    public void detachFromNativeAndReleaseResources() {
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

    /** True while a texture is registered under textureId. */
    public boolean isTextureRegistered(long textureId) {
        return textures.containsKey(textureId);
    }

    public void onSurfaceChanged(int width, int height) {
        ensureAttached();
        surfaceWidth = width;
        surfaceHeight = height;
    }

    public void onSurfaceDestroyed() {
        ensureAttached();
        surfaceWidth = 0;
        surfaceHeight = 0;
    }

    private void ensureAttached() {
        if (!attached) {
            throw new IllegalStateException("Cannot execute operation because FlutterJNI is not attached to native.");
        }
    }
}
