package app.playback;

import android.os.SystemClock;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The FFmpeg player's MediaHttpClient bridge, a Function2 built with kind 1 (SourceLoader).
 * ResumingBodySource calls it with the IOException and the HTTP code of a failed body read
 * before it resumes the body; the player counts the resume and reports it to its listener as
 * a RetryEvent stamped with the elapsed-realtime clock, as the Media3 session's bridge
 * (SessionCallback kind 0) counts it as a reconnect.
 */
public final class BodyResumeReporter implements Function2 {
    public final int kind;
    public final FfmpegPlayer player;
    /**
     * Never reset, so the first event carries 1 and later events keep counting for this reporter's
     * lifetime.
     */
    public int resumes;

    public BodyResumeReporter(int kind, FfmpegPlayer player) {
        this.kind = kind;
        this.player = player;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        // Both arguments are ignored; the event carries only the count and the elapsed-realtime
        // time.
        this.player.emitEvent(new RetryEvent(++this.resumes, 0L, SystemClock.elapsedRealtime()));
        return Unit.INSTANCE;
    }
}
