package app.playback;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RenderContinuation extends ContinuationImpl {
    public final Media3Engine owner;
    public RestorePoint surfaceHolder;
    public VideoSurface output;
    public Object result;
    public int resumeState;

    public RenderContinuation(Media3Engine engine, ContinuationImpl continuation) {
        super(continuation);
        this.owner = engine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resumeState |= -2147483648;
        // Null arguments on resume; the saved holder and output fields carry the real values.
        return owner.setupOutput(null, null, this);
    }
}
