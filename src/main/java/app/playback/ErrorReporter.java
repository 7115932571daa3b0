/*
 * Reports a watchdog error to the PlaybackSession for the generation current when the reporter was
 * made. It is invoked with a StableError and a diagnostic string, and both must be non-null.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ErrorReporter implements Function2 {
    public final long requestId;
    public final PlaybackSession owner;

    public ErrorReporter(long requestId, PlaybackSession owner) {
        this.requestId = requestId;
        this.owner = owner;
    }

    /** Reports the error only for the current, playing session that is not already in error. */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        StableError stableError = (StableError) obj;
        String diagnostic = (String) obj2;
        Intrinsics.checkNotNullParameter(stableError, "error");
        Intrinsics.checkNotNullParameter(diagnostic, "diagnostic");
        PlaybackSession playbackSession = this.owner;
        long generation = playbackSession.generation;
        // Example: created with requestId 4 after the session moved to generation 5, the call does
        // nothing, so a stale watchdog cannot fail newer playback.
        if (this.requestId == generation && playbackSession.isActive && !Intrinsics.areEqual(playbackSession.playbackState, "error")) {
            playbackSession.failWithWatchdogError(stableError);
        }
        return Unit.INSTANCE;
    }
}
