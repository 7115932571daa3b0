package app.playback;

/**
 * Delivers one event to the player's listener on a coroutine.
 */
public final class PlayerLoopCoroutine extends E2.SuspendLambda implements M2.Function2 {

   public final FfmpegPlayer owner;
   public final Marker event;

   public PlayerLoopCoroutine(FfmpegPlayer owner, Marker event, C2.Continuation continuation) {
         super(2, continuation);
         this.owner = owner;
         this.event = event;
      }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      X2.x_2 coroutineScope = (X2.x_2) scope;
      // A fresh copy is made per invocation so each run owns its own continuation.
      PlayerLoopCoroutine activeEvent = (PlayerLoopCoroutine) f((C2.Continuation) continuation, coroutineScope);
      y2.Unit unit = y2.Unit.INSTANCE;
      activeEvent.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final C2.Continuation f(C2.Continuation continuation, Object obj) {
      PlayerLoopCoroutine activeEvent = new PlayerLoopCoroutine(this.owner, this.event, continuation);

      return activeEvent;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      o3.ResultKt.throwOnFailure(result);
      // Events arriving after release are dropped rather than sent to the listener.
      if (!this.owner.released) {
         FfmpegPlayer player = this.owner;
         M2.Function2 listener = player.listener;
         if (listener != null) {
            listener.invoke(player.identity, this.event);
         }
      }

      return y2.Unit.INSTANCE;
   }
}
