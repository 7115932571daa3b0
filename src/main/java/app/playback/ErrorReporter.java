package app.playback;

import N2.j_2;
import core.UnitValue;
import functions.SuspendInvokable;

public final class ErrorReporter implements SuspendInvokable {
    public final long requestId;
    public final PlaybackSession owner;

    public ErrorReporter(long requestId, PlaybackSession playbackSession) {
        this.requestId = requestId;
        this.owner = playbackSession;
    }

    /** Reports the error only for the current, playing session that is not already in error. */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        StableError stableError = (StableError) obj;
        String str = (String) obj2;
        j_2.e("error", stableError);
        j_2.e("diagnostic", str);
        PlaybackSession playbackSession = this.owner;
        long generation = playbackSession.sessionGeneration;
        // A session already in the "error" state is not failed again, avoiding duplicate reports.
        if (this.requestId == generation && playbackSession.isPlaying && !j_2.a(playbackSession.playbackState, "error")) {
            playbackSession.handleFailure(stableError);
        }
        return UnitValue.INSTANCE;
    }
}
