package app.playback;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;
import kotlin.coroutines.Continuation;

/**
 * Resume state for a suspended switchToFallback call, keeping the engines, surface and loop
 * counters across suspension.
 */
public final class SwitchToFallbackContinuation extends ContinuationImpl {
    /**
     * These fields keep switchToFallback's locals while it is suspended.
     */
    public Mutex channel;
    public PlayerEngine first;
    public PlayerEngine second;
    public VideoSurface state;
    public int count;
    public int index;
    public Object result;
    /**
     * The low bits pick the resume point; the sign bit is the resumption flag set below.
     */
    public int labelBits;
    public final RetryingPlaybackSession owner;
    public SwitchToFallbackContinuation(RetryingPlaybackSession owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit tells switchToFallback this is a resumption rather than a fresh call.
        this.labelBits |= Integer.MIN_VALUE;
        // The null first argument is not used on resume; the call reads its state from this
        // continuation.
        return this.owner.switchToFallback(null, this);
    }
}
