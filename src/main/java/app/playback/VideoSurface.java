package app.playback;

import android.view.Surface;
import io.flutter.view.TextureRegistry;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The player's Flutter texture: the engines draw into a Surface made once from its SurfaceTexture
 * and cached here. Surfaces handed over while a decoder switches stay in pendingSurfaces until the
 * new one is in use.
 */
public final class VideoSurface {
    public final TextureRegistry.SurfaceTextureEntry texture;
    public Surface surface;
    public boolean released;
    public OutputToken output;
    public final Map<Surface, Surface> pendingSurfaces = new LinkedHashMap<>();

    public VideoSurface(TextureRegistry.SurfaceTextureEntry texture) {
        this.texture = texture;
        // The texture's own output: first frames drawn on its surface carry this token.
        this.output = new OutputToken(texture.id(), true);
    }

    /** The cached Surface, made from the texture on first use. */
    public final Surface getSurface() {
        Surface current = this.surface;
        if (current == null) {
            // Made once; later calls reuse it until the close action clears the field, after which
            // a fresh one is made.
            current = new Surface(this.texture.surfaceTexture());
            this.surface = current;
        }
        return current;
    }

    public final OutputToken getOutput() {
        return this.output;
    }

    /** The action that lets the cached Surface go once the engine no longer draws into it. */
    public final Function0<Unit> closeSurface() {
        // The action reads the field when run, not when made; running it twice does nothing the
        // second time.
        return () -> {
            Surface current = this.surface;
            // Cleared before release, so a later getSurface builds a new Surface instead of
            // returning a released one.
            this.surface = null;
            if (current != null) {
                current.release();
            }
            return Unit.INSTANCE;
        };
    }
}
