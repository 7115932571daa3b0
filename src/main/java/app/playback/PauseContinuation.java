package app.playback;

/**
 * Holds the suspended state of setupOutput; the sign bit in flags marks a resumed call.
 */
public final class PauseContinuation extends E2.c_2 {
  public RestorePoint result;
  public Object input;
  public int flags;
  public final FfmpegPlayer engine;

  public PauseContinuation(FfmpegPlayer engine, E2.c_2 completion) {
    super(completion);
    this.engine = engine;
  }

  @Override
  public final Object i(Object input) {
    this.input = input;
    // Setting the sign bit tells the resumed setupOutput call to continue from the stored state
    // instead of starting over.
    flags |= Integer.MIN_VALUE;
    return engine.setupOutput(null, null, this);
  }
}
