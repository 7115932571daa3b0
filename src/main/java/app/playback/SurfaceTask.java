package app.playback;

import android.view.Surface;
import androidx.media3.exoplayer.video.PlaceholderSurface;
import app.util.BoundFunctionReference;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Surface change run on the session: kind 0 attaches a surface, any other kind replaces the
 * current one.
 */
public final class SurfaceTask implements Function0 {
    public final int kind;
    public final Media3Engine owner;
    public final Surface surface;
    public final OutputToken identity;

    public SurfaceTask(Media3Engine engine, Surface surface, OutputToken surfaceIdentity, int i) {
        this.kind = i;
        this.owner = engine;
        this.surface = surface;
        this.identity = surfaceIdentity;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        Surface surface = this.surface;
        Media3Engine engine = this.owner;
        switch (i) {
            case 0:
                PlaybackSession playbackSessionRequireOutput = engine.requireOutput();
                // A surface cannot be attached directly while DRM is configured.
                if (playbackSessionRequireOutput.drmConfig != null) {
                    throw new AudioDecodeException(ErrorKind.SURFACE_CONFLICT, null);
                }
                SurfaceSwitcher surfaceSwitcher = playbackSessionRequireOutput.surfaceState;
                BoundFunctionReference adapter = new BoundFunctionReference(
                        1,
                        playbackSessionRequireOutput,
                        PlaybackSession.class,
                        "attachSurface",
                        "attachSurface(Landroid/view/Surface;)V",
                        0,
                        0,
                        7);
                surfaceSwitcher.switchOutput(surface, this.identity, adapter, false);
                // Errors recorded by the switch are raised only after it returns, with the
                // session's playback error as cause.
                ErrorKind errorCode2 = playbackSessionRequireOutput.errorKind;
                if (errorCode2 != null) {
                    throw new AudioDecodeException(errorCode2, playbackSessionRequireOutput.playbackError);
                }
                break;
            default:
                PlaybackSession playbackSessionRequireOutput2 = engine.requireOutput();
                Intrinsics.checkNotNullParameter(surface, "surface");
                OutputToken surfaceIdentity = this.identity;
                Intrinsics.checkNotNullParameter(surfaceIdentity, "identity");
                if (!playbackSessionRequireOutput2.disposed && !playbackSessionRequireOutput2.detached) {
                    SurfaceSwitcher surfaceSwitcher2 = playbackSessionRequireOutput2.surfaceState;
                    boolean z = playbackSessionRequireOutput2.isActive;
                    BoundFunctionReference adapter2 = new BoundFunctionReference(
                            1,
                            playbackSessionRequireOutput2,
                            PlaybackSession.class,
                            "attachSurface",
                            "attachSurface(Landroid/view/Surface;)V",
                            0,
                            0,
                            5);
                    DecoderSurfaceHolder sourceSlot = surfaceSwitcher2.source;
                    // Replacement is refused while the source slot is active.
                    if (sourceSlot.attached) {
                        throw new AudioDecodeException(ErrorKind.SURFACE_CONFLICT, null);
                    }
                    DecoderSurfaceHolder pendingSlot = surfaceSwitcher2.pendingOutput;
                    // With an output already pending, the new surface is stored and bound at once
                    // only when playing; otherwise it is picked up later.
                    if (pendingSlot != null) {
                        Object obj = pendingSlot.surface;
                        PlaceholderSurface outputHandle = (PlaceholderSurface) obj;
                        surfaceSwitcher2.surface = surface;
                        surfaceSwitcher2.identity = surfaceIdentity;
                        if (z) {
                            adapter2.invoke(outputHandle);
                            surfaceSwitcher2.currentSurface = outputHandle;
                        }
                    } else if (z) {
                        surfaceSwitcher2.switchOutput(surface, surfaceIdentity, adapter2, false);
                    } else {
                        // When paused, replacing requires the previous surface to be detached
                        // first.
                        if (surfaceSwitcher2.currentSurface != null) {
                            throw new IllegalStateException("Replacement requires acknowledged detachment");
                        }
                        surfaceSwitcher2.surface = surface;
                        surfaceSwitcher2.identity = surfaceIdentity;
                        // A released source slot is reopened once, for the new surface.
                        if (surfaceSwitcher2.released) {
                            surfaceSwitcher2.released = false;
                            sourceSlot.release();
                        }
                    }
                    playbackSessionRequireOutput2.publishSnapshot();
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
