package app.playback;

/**
 * Holds the suspended state of trySendPacket; the sign bit in flags marks a resumed call.
 */
public final class SeekContinuation extends E2.c_2 {
  public Packet result;
  public Object input;
  public int flags;
  public final FfmpegPlayer engine;

  public SeekContinuation(FfmpegPlayer engine, E2.c_2 completion) {
    super(completion);
    this.engine = engine;
  }

  @Override
  public final Object i(Object input) {
    this.input = input;
    // Setting the sign bit tells the resumed trySendPacket call to continue from the stored state
    // instead of starting over.
    flags |= Integer.MIN_VALUE;
    return FfmpegPlayer.trySendPacket(engine, null, 0L, this);
  }
}
