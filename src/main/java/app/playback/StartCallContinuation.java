/*
 * Holds the suspended state of CallManager.startCall between suspensions; on resumption it records
 * the result and re-enters startCall with itself as the continuation.
 */
package app.playback;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.Job;

public final class StartCallContinuation extends ContinuationImpl {
  public PlayerLease session;
  public Job identity;
  public Throwable failure;
  public int attempt;
  public long timeUs;
  public Object input;
  public int flags;
  public final CallManager engine;

  public StartCallContinuation(CallManager engine, ContinuationImpl completion) {
    super(completion);
    this.engine = engine;
  }

  @Override
  public final Object invokeSuspend(Object input) {
    this.input = input;
    // The sign bit is set while the other flag bits are kept as they were.
    flags |= Integer.MIN_VALUE;
    return engine.startCall(null, null, null, this);
  }
}
