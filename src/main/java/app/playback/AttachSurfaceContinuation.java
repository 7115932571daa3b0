/*
 * Keeps the state of a suspended PlayerEngine.attachSurface call between resumptions: the handler,
 * request and label fields are stored here, and invokeSuspend records the resumed result and calls
 * attachSurface again with this continuation.
 */
package app.playback;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AttachSurfaceContinuation extends ContinuationImpl {
   public VideoSurface handler;
   public EngineSnapshot request;
   public Object result;
   public int labelBits;
   public final PlayerEngine owner;

   public AttachSurfaceContinuation(PlayerEngine owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit is set on every resumption, before attachSurface is re-entered with a null
      // first argument.
      this.labelBits |= Integer.MIN_VALUE;
      return this.owner.attachSurface(null, this);
   }
}
