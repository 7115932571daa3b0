package app.playback;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Holds the suspended state of setupOutput; the sign bit in flags marks a resumed call.
 * Built with a Media3Engine instead, it is the resume frame that re-enters Media3Engine.pause.
 */
public final class PauseContinuation extends ContinuationImpl {
  public RestorePoint result;
  public Object input;
  public int flags;
  public final FfmpegPlayer engine;
  public final Media3Engine owner;

  public PauseContinuation(FfmpegPlayer engine, ContinuationImpl completion) {
    super(completion);
    this.engine = engine;
    this.owner = null;
  }

  public PauseContinuation(Media3Engine owner, ContinuationImpl completion) {
    super(completion);
    this.engine = null;
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object input) {
    this.input = input;
    // Setting the sign bit tells the resumed setupOutput call to continue from the stored state
    // instead of starting over.
    flags |= Integer.MIN_VALUE;
    if (owner != null) {
      return owner.prepare(this);
    }
    return engine.setupOutput(null, null, this);
  }
}
