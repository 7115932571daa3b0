/*
 * SuspendLambda with three roles chosen by kind. invoke builds a fresh instance with the given
 * completion and runs its body at once, returning Unit; for any kind other than 0, including 2,
 * that fresh instance is kind 1. The kind 0 and 1 bodies only rethrow a failed result.
 */
package app.playback;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

/**
 * Kinds 0 and 1 currently run identical bodies that only pass the result through.
 * Built with a ChannelSession (kind 2), it is the resume frame that re-enters ChannelSession.dispose.
 */
public final class StartupContinuation extends SuspendLambda implements Function1<Object, Object> {
  public final int kind;
  public Object result;
  public int resumeState;
  public final ChannelSession owner;

  /**
   * Used for kinds 0 and 1; owner stays null, so kind 2 must come from the other constructor.
   */
  public StartupContinuation(int arity, Continuation completion, int kind) {
    super(arity, completion);
    this.kind = kind;
    this.owner = null;
  }

  public StartupContinuation(ChannelSession owner, Continuation completion) {
    super(1, completion);
    this.kind = 2;
    this.owner = owner;
  }

  @Override
  public final Object invoke(Object value) {
    int kind = this.kind;
    Continuation completion = (Continuation) value;
    switch (kind) {
      case 0:
        {
          StartupContinuation block = new StartupContinuation(1, completion, 0);
          block.invokeSuspend(Unit.INSTANCE);
          return Unit.INSTANCE;
        }
      default:
        {
          StartupContinuation block = new StartupContinuation(1, completion, 1);
          block.invokeSuspend(Unit.INSTANCE);
          return Unit.INSTANCE;
        }
    }
  }

  @Override
  public final Object invokeSuspend(Object result) {
    int kind = this.kind;
    Unit unit = Unit.INSTANCE;
    switch (kind) {
      case 2:
        // Saves the resumed value and sets the sign bit of resumeState before calling dispose
        // again with this frame.
        this.result = result;
        resumeState |= Integer.MIN_VALUE;
        return owner.dispose(this);
      case 0:
        ResultKt.throwOnFailure(result);
        return unit;
      default:
        ResultKt.throwOnFailure(result);
        return unit;
    }
  }
}
