package app.playback;

import android.os.SystemClock;
import N2.j_2;
import core.UnitValue;
import events.DroppedFramesEvent;
import functions.RtmpAction;
import functions.SuspendInvokable;

/** Posts work to the session's main handler; mode 0 posts an event, other modes a delayed action. */
public final class HandlerPoster implements SuspendInvokable {
    public final int mode;
    public final PlaybackSession owner;

    public HandlerPoster(PlaybackSession owner, int i) {
        this.mode = i;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (this.mode) {
            case 0: {
                int intValue = (Integer) first;
                long longValue = (Long) second;
                long elapsedRealtime = SystemClock.elapsedRealtime();
                PlaybackSession owner = this.owner;
                owner.mainHandler.post(new DroppedFramesEvent(owner, intValue, longValue, elapsedRealtime, 1));
                break;
            }
            default: {
                // Other modes take a delay in milliseconds and an action run on the main handler
                // after that delay.
                long delayMs = (Long) first;
                RtmpAction rtmpAction = (RtmpAction) second;
                j_2.e("action", rtmpAction);
                this.owner.mainHandler.postDelayed(new CallbackRunnable(rtmpAction, 1), delayMs);
                break;
            }
        }
        return UnitValue.INSTANCE;
    }
}
