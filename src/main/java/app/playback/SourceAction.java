package app.playback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * FfmpegPlayer actions chosen by kind; only kind 2 is built: the end of the stream for the
 * software video decoder (FrameRenderer.onEnd). The bridge has no software video decoder holding
 * frames back, so nothing is left to flush once the session is checked.
 */
public final class SourceAction implements Function0 {
    public final FfmpegPlayer owner;
    public final int kind;

    public SourceAction(FfmpegPlayer owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // The end-of-stream call only checks for a session. If requireSession throws, the call
        // fails with that exception; otherwise Unit is returned.
        owner.requireSession();
        return Unit.INSTANCE;
    }
}
