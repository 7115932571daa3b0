/*
 * Holds Media3Engine.setupOutput's restore point and surface, plus the resumed value, across a
 * suspension. invokeSuspend flags the resume and re-enters setupOutput with null arguments and
 * this object.
 */
package app.playback;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SetupOutputContinuation extends ContinuationImpl {
    public final Media3Engine owner;
    public RestorePoint surfaceHolder;
    public VideoSurface output;
    public Object result;
    public int resumeState;

    public SetupOutputContinuation(Media3Engine engine, ContinuationImpl continuation) {
        super(continuation);
        this.owner = engine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resumeState |= Integer.MIN_VALUE;
        return owner.setupOutput(null, null, this);
    }
}
