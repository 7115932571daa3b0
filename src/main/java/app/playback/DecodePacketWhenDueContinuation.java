package app.playback;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Holds the suspended state of decodePacketWhenDue; the sign bit in flags marks a resumed call.
 */
public final class DecodePacketWhenDueContinuation extends ContinuationImpl {
  public Packet result;
  public Object input;
  public int flags;
  public final FfmpegPlayer engine;

  public DecodePacketWhenDueContinuation(FfmpegPlayer engine, Continuation completion) {
    super(completion);
    this.engine = engine;
  }

  @Override
  public final Object invokeSuspend(Object input) {
    // The resumed value is stored first, so the re-entered call can read it from this
    // continuation.
    this.input = input;
    // Setting the sign bit tells the resumed trySendPacket call to continue from the stored state
    // instead of starting over.
    flags |= Integer.MIN_VALUE;
    // With the sign bit set the arguments are not used; the state comes from this continuation.
    return engine.decodePacketWhenDue(null, 0L, this);
  }
}
