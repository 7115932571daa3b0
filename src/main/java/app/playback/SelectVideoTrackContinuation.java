/*
 * Keeps RetryingPlaybackSession.selectVideoTrack's content id and mutex, plus the resumed value,
 * across a suspension. invokeSuspend stores that value and re-enters selectVideoTrack with this
 * object.
 */
package app.playback;

import kotlinx.coroutines.sync.Mutex;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SelectVideoTrackContinuation extends ContinuationImpl {
    public final RetryingPlaybackSession owner;
    public String contentId;
    public Mutex sink;
    public int resumeState;
    public Object result;
    /**
     * The resume flag goes in this field, not in resumeState.
     */
    public int resumeMarker;

    public SelectVideoTrackContinuation(RetryingPlaybackSession owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks resumption; selectVideoTrack is re-entered with a null command and reads state here.
        this.resumeMarker |= -2147483648;
        return owner.selectVideoTrack(null, this);
    }
}
