// Stand-in for the Flutter embedding's io.flutter.view.TextureRegistry: the engine's registry of
// backend textures that the Dart side shows by id (a Texture widget).
package io.flutter.view;

import android.graphics.SurfaceTexture;

public interface TextureRegistry {

    /** Creates a SurfaceTexture, registers it with the engine and returns its entry. */
    SurfaceTextureEntry createSurfaceTexture();

    interface TextureEntry {
        /** The id the Dart side uses for this texture. */
        long id();

        /** Unregisters the texture and releases what it holds; later calls do nothing. */
        void release();
    }

    interface SurfaceTextureEntry extends TextureEntry {
        SurfaceTexture surfaceTexture();
    }
}
