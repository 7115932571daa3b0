/*
 * Deferred task whose kind picks one of two jobs over four untyped slots. Kind 0 switches a
 * session's video output to a new surface once a condition holds, and turns a stale session, a
 * missing DRM session manager or a recorded playback error into an exception. Any other kind
 * forwards video geometry to an observer's handler only while the load generation is unchanged.
 */
package app.playback;

import android.view.Surface;

import java.util.concurrent.atomic.AtomicLong;

import app.android.protocol.VideoGeometryMessage;
import app.util.BoundFunctionReference;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import observers.PlaybackObserver;

public final class GuardedSurfaceTask implements Function0 {
    /**
     * 0 selects the surface switch and every other value takes the geometry branch; the slots must
     * hold the types that branch casts them to.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public GuardedSurfaceTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                Function0 condition = (Function0) this.first;
                Media3Engine owner = (Media3Engine) this.second;
                Surface surface = (Surface) this.third;
                OutputToken profile = (OutputToken) this.fourth;
                // A false condition skips the whole switch without error.
                if (!(Boolean) condition.invoke()) {
                    return Unit.INSTANCE;
                }
                PlaybackSession playback = owner.requireOutput();
                if (playback.disposed || playback.detached) {
                    // A disposed or detached session fails with SESSION_STALE before anything
                    // touches the surface.
                    throw new PlayerException(ErrorKind.SESSION_STALE, null);
                }
                if (playback.drmSessionManager == null) {
                    throw new IllegalStateException("Check failed.");
                }
                playback.surfaceState.switchOutput(surface, profile, new BoundFunctionReference(1, playback, PlaybackSession.class, "attachSurface", "attachSurface(Landroid/view/Surface;)V", 0, 0, 8), true);
                // Checked after the switch, so any error recorded on the session, including one
                // raised by the switch, is thrown as a PlayerException with the stored cause.
                ErrorKind errorCode = playback.errorKind;
                if (errorCode != null) {
                    throw new PlayerException(errorCode, playback.playbackError);
                }
                return Unit.INSTANCE;
            default:
                UidGenerationKey key = (UidGenerationKey) this.first;
                PlaybackObserver holder = (PlaybackObserver) this.second;
                VideoGeometryMessage geometry = (VideoGeometryMessage) this.third;
                VideoCoverage request = (VideoCoverage) this.fourth;
                // only apply if no newer generation has started meanwhile
                if (key.generation == ((AtomicLong) holder.videoLoadGeneration).get()) {
                    ((VideoOutputHandler) holder.target).invoke(key.uid, geometry, request);
                }
                return Unit.INSTANCE;
        }
    }
}
