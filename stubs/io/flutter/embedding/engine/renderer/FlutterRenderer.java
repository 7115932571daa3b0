// Stand-in for the Flutter embedding's io.flutter.embedding.engine.renderer.FlutterRenderer: the
// engine's TextureRegistry. Each texture is a real android.graphics.SurfaceTexture, registered with
// FlutterJNI under the next id (counted from 0) and unregistered and released by its entry.
package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.view.TextureRegistry;

import java.util.concurrent.atomic.AtomicLong;

public class FlutterRenderer implements TextureRegistry {
    private final FlutterJNI flutterJNI;
    private final AtomicLong nextTextureId = new AtomicLong(0L);

    public FlutterRenderer(FlutterJNI flutterJNI) {
        this.flutterJNI = flutterJNI;
    }

    @Override
    public SurfaceTextureEntry createSurfaceTexture() {
        // Made detached from any GL context, as the engine attaches it when it draws.
        SurfaceTexture surfaceTexture = new SurfaceTexture(false);
        long id = nextTextureId.getAndIncrement();
        try {
            flutterJNI.registerTexture(id, surfaceTexture);
        } catch (RuntimeException e) {
            // no engine to show it: the texture is not kept
            surfaceTexture.release();
            throw e;
        }
        // Flutter's entry also listens for new frames and marks each one available to the engine;
        // this one sets no such listener.
        return new SurfaceTextureRegistryEntry(id, surfaceTexture);
    }

    /** The rendering surface changed size. */
    public void surfaceChanged(int width, int height) {
        flutterJNI.onSurfaceChanged(width, height);
    }

    final class SurfaceTextureRegistryEntry implements SurfaceTextureEntry {
        private final long id;
        private final SurfaceTexture surfaceTexture;
        private boolean released;

        SurfaceTextureRegistryEntry(long id, SurfaceTexture surfaceTexture) {
            this.id = id;
            this.surfaceTexture = surfaceTexture;
        }

        @Override
        public long id() {
            return id;
        }

        @Override
        public SurfaceTexture surfaceTexture() {
            return surfaceTexture;
        }

        @Override
        public void release() {
            synchronized (this) {
                if (released) {
                    return;
                }
                released = true;
            }
            surfaceTexture.release();
            // An engine that has gone away has already dropped its textures.
            if (flutterJNI.isAttached()) {
                flutterJNI.unregisterTexture(id);
            }
        }
    }
}
