/*
 * Saves the suspended state of FfmpegPlayer.renderFrameWhenDue; resuming stores the input, sets
 * the sign bit of flags and calls that method again with this frame.
 */
package app.playback;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadContinuation extends ContinuationImpl {
  public FrameRenderer result;
  public Object input;
  public int flags;
  public final FfmpegPlayer engine;

  public LoadContinuation(FfmpegPlayer engine, Continuation completion) {
    super(completion);
    this.engine = engine;
  }

  @Override
  public final Object invokeSuspend(Object input) {
    this.input = input;
    flags |= Integer.MIN_VALUE;
    return engine.renderFrameWhenDue(null, 0L, this);
  }
}
