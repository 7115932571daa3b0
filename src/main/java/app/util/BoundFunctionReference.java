/*
 * Dispatches a Kotlin bound member reference by its kind. The no-argument invoke serves kinds 2
 * and 3, and the one-argument invoke serves kinds 6, 12, 15, 16, 11, 5, 7 and 8; each branch casts
 * the stored receiver and the argument to the types its member takes. Calling a kind through the
 * arity that does not serve it throws IllegalStateException. Members that yield no value return
 * kotlin.Unit.INSTANCE, as a Kotlin function type expects.
 */
package app.util;

import android.view.Surface;
import androidx.media3.common.TrackGroup;
import app.playback.DecoderConfigFactory;
import app.playback.IndexBuilder;
import app.playback.MediaSourceBuilder;
import app.playback.PlaybackSession;
import app.playback.PlayerController;
import app.playback.StreamInfo;
import app.playback.WallClock;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import okhttp3.HttpUrl;

/**
 * Bound function reference: a Kotlin `receiver::member` whose last constructor argument
 * (kind) selects the member. Kinds: 2 WallClock.wallTimeMs, 3 EpochTracker.resetForEpoch, 6 MediaSourceBuilder.isDashGapGroup,
 * 12 IndexBuilder.candidatesFor, 15 DecoderConfigFactory.isAdmitted, 16 PlayerController.cancelProtectedLoad,
 * 11 Media3Engine.receive, 5, 7 and 8 PlaybackSession.attachSurface (SurfaceTask's and GuardedSurfaceTask's surface switches).
 */
public final class BoundFunctionReference extends FunctionReferenceImpl implements Function0, Function1 {
    /**
     * Set at construction and never changed; only this value picks the branch, while the inherited
     * name and signature play no part in dispatch.
     */
    public final int kind;

    public BoundFunctionReference(int arity, Object receiver, Class owner, String name, String signature, int flags, int unused, int kind) {
        // The superclass keeps receiver as the this.receiver that every branch casts; the unused
        // parameter is dropped.
        super(arity, receiver, owner, name, signature, flags);
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 2:
                return ((WallClock) this.receiver).wallTimeMs();
            case 3:
                ((engine.EpochTracker) this.receiver).resetForEpoch();
                return kotlin.Unit.INSTANCE;
            default:
                throw new IllegalStateException("kind " + kind + " takes one argument");
        }
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 6:
                return ((MediaSourceBuilder) this.receiver).isDashGapGroup((TrackGroup) arg);
            case 12:
                return ((IndexBuilder) this.receiver).candidatesFor((HttpUrl) arg);
            case 15:
                return ((DecoderConfigFactory) this.receiver).isAdmitted((StreamInfo) arg);
            case 16:
                ((PlayerController) this.receiver).cancelProtectedLoad((String) arg);
                return kotlin.Unit.INSTANCE;
            case 11:
                ((app.playback.Media3Engine) this.receiver).receive((app.playback.Marker) arg);
                return kotlin.Unit.INSTANCE;
            case 5:
            case 7:
            case 8:
                // Kinds 5, 7 and 8 share one body: attachSurface is static, so the bound session
                // is passed in explicitly along with the surface.
                PlaybackSession.attachSurface((PlaybackSession) this.receiver, (Surface) arg);
                return kotlin.Unit.INSTANCE;
            default:
                // Kinds 2 and 3, as well as any unknown kind, end here.
                throw new IllegalStateException("kind " + kind + " takes no argument");
        }
    }
}
