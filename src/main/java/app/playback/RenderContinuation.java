package app.playback;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RenderContinuation extends ContinuationImpl {
    public final PlaybackSession3 owner;
    public RestorePoint surfaceHolder;
    public VideoSurface output;
    public Object result;
    public int resumeState;

    public RenderContinuation(PlaybackSession3 playbackSession3, ContinuationImpl continuation) {
        super(continuation);
        this.owner = playbackSession3;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resumeState |= -2147483648;
        // Null arguments on resume; the saved holder and output fields carry the real values.
        return owner.setupOutput(null, null, this);
    }
}
