/*
 * Runs one surface change on a Media3Engine's current session. kind 0 attaches a surface through
 * the session's SurfaceSwitcher; every other kind replaces the output surface. The attach path
 * refuses when a DRM session manager is set, and it rethrows any error recorded on the session
 * afterwards. The replace path does nothing on a disposed or detached session. Otherwise it
 * refuses while the source slot is attached, then picks between three branches, depending on
 * whether a pending output exists and whether playback is active. Each of those branches ends by
 * publishing a snapshot.
 */
package app.playback;

import android.view.Surface;
import androidx.media3.exoplayer.video.PlaceholderSurface;
import app.util.BoundFunctionReference;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SurfaceTask implements Function0 {
    /**
     * 0 selects the attach path, and any other value selects the replace path.
     */
    public final int kind;
    public final Media3Engine owner;
    public final Surface surface;
    public final OutputToken identity;

    public SurfaceTask(Media3Engine engine, Surface surface, OutputToken surfaceIdentity, int kind) {
        this.kind = kind;
        this.owner = engine;
        this.surface = surface;
        this.identity = surfaceIdentity;
    }

    @Override
    public final Object invoke() {
        Surface surface = this.surface;
        Media3Engine engine = this.owner;
        switch (this.kind) {
            case 0:
                PlaybackSession playback = engine.requireOutput();
                // Attaching is refused with SURFACE_CONFLICT while a DRM session manager is
                // present.
                if (playback.drmSessionManager != null) {
                    throw new PlayerException(ErrorKind.SURFACE_CONFLICT, null);
                }
                SurfaceSwitcher switcher = playback.surfaceState;
                // Wraps the session's attachSurface so the switcher can call it with a Surface.
                BoundFunctionReference adapter = new BoundFunctionReference(
                        1,
                        playback,
                        PlaybackSession.class,
                        "attachSurface",
                        "attachSurface(Landroid/view/Surface;)V",
                        0,
                        0,
                        7);
                switcher.switchOutput(surface, this.identity, adapter, false);
                // Any error recorded on the session, from this switch or from earlier, is rethrown
                // here with its stored cause.
                ErrorKind errorKind = playback.errorKind;
                if (errorKind != null) {
                    throw new PlayerException(errorKind, playback.playbackError);
                }
                break;
            default:
                PlaybackSession session = engine.requireOutput();
                Intrinsics.checkNotNullParameter(surface, "surface");
                OutputToken surfaceIdentity = this.identity;
                Intrinsics.checkNotNullParameter(surfaceIdentity, "identity");
                // A disposed or detached session makes the replacement a silent no-op, and no
                // snapshot is published.
                if (!session.disposed && !session.detached) {
                    SurfaceSwitcher replaceSwitcher = session.surfaceState;
                    boolean playing = session.isActive;
                    BoundFunctionReference replaceAdapter = new BoundFunctionReference(
                            1,
                            session,
                            PlaybackSession.class,
                            "attachSurface",
                            "attachSurface(Landroid/view/Surface;)V",
                            0,
                            0,
                            5);
                    DecoderSurfaceHolder sourceSlot = replaceSwitcher.source;
                    // The replacement is refused while the source slot is attached.
                    if (sourceSlot.attached) {
                        throw new PlayerException(ErrorKind.SURFACE_CONFLICT, null);
                    }
                    DecoderSurfaceHolder pendingSlot = replaceSwitcher.pendingOutput;
                    // With a pending output, only the new surface and identity are recorded. While
                    // playing, the session is attached to the pending placeholder surface instead,
                    // and that placeholder becomes currentSurface.
                    if (pendingSlot != null) {
                        PlaceholderSurface outputHandle = (PlaceholderSurface) pendingSlot.surface;
                        replaceSwitcher.surface = surface;
                        replaceSwitcher.identity = surfaceIdentity;
                        if (playing) {
                            replaceAdapter.invoke(outputHandle);
                            replaceSwitcher.currentSurface = outputHandle;
                        }
                    } else if (playing) {
                        // Playing with no pending output switches straight to the new surface.
                        replaceSwitcher.switchOutput(surface, surfaceIdentity, replaceAdapter, false);
                    } else {
                        // When not playing, no surface may still be attached. Otherwise the call
                        // throws IllegalStateException and records nothing.
                        if (replaceSwitcher.currentSurface != null) {
                            throw new IllegalStateException("Replacement requires acknowledged detachment");
                        }
                        replaceSwitcher.surface = surface;
                        replaceSwitcher.identity = surfaceIdentity;
                        // The released flag is cleared before the source slot is released, so the
                        // release happens only once per setting of the flag.
                        if (replaceSwitcher.released) {
                            replaceSwitcher.released = false;
                            sourceSlot.release();
                        }
                    }
                    session.publishSnapshot();
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
