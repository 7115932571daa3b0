/*
 * Both modes hand work to mainHandler so it runs on that handler's thread, not the caller's. The
 * argument types depend on the mode, and a mismatch fails the casts.
 */
package app.playback;

import android.os.SystemClock;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import events.ReconnectReport;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/** Posts work to the session's main handler; mode 0 posts an event, other modes a delayed action. */
public final class HandlerPoster implements Function2 {
    public final int mode;
    public final PlaybackSession owner;

    public HandlerPoster(PlaybackSession owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (this.mode) {
            case 0: {
                // In mode 0 first must be an Integer and second a Long; a null fails while
                // unboxing.
                int intValue = (Integer) first;
                long longValue = (Long) second;
                // The timestamp is taken at call time, so the report carries when the event
                // happened rather than when the handler ran it.
                long elapsedRealtime = SystemClock.elapsedRealtime();
                PlaybackSession owner = this.owner;
                owner.mainHandler.post(new ReconnectReport(owner, intValue, longValue, elapsedRealtime, 1));
                break;
            }
            default: {
                long delayMs = (Long) first;
                Function0 rtmpAction = (Function0) second;
                Intrinsics.checkNotNullParameter(rtmpAction, "action");
                // The delay counts from now, and a negative delay is treated as zero by Handler.
                this.owner.mainHandler.postDelayed(new CallbackRunnable(rtmpAction, 1), delayMs);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
