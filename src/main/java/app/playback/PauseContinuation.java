package app.playback;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Holds the suspended state of setupOutput; the sign bit in flags marks a resumed call.
 */
public final class PauseContinuation extends ContinuationImpl {
  public RestorePoint result;
  public Object input;
  public int flags;
  public final FfmpegPlayer engine;

  public PauseContinuation(FfmpegPlayer engine, ContinuationImpl completion) {
    super(completion);
    this.engine = engine;
  }

  @Override
  public final Object invokeSuspend(Object input) {
    this.input = input;
    // Setting the sign bit tells the resumed setupOutput call to continue from the stored state
    // instead of starting over.
    flags |= Integer.MIN_VALUE;
    return engine.setupOutput(null, null, this);
  }
}
