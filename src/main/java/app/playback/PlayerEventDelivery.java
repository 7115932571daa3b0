/*
 * Coroutine body that hands one player event, together with the player's identity, to the
 * FfmpegPlayer's listener. Nothing is delivered if the player has been released or has no
 * listener.
 */
package app.playback;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.ResultKt;

public final class PlayerEventDelivery extends SuspendLambda implements Function2<Object, Object, Object> {

   public final FfmpegPlayer owner;
   public final Marker event;

   public PlayerEventDelivery(FfmpegPlayer owner, Marker event, Continuation continuation) {
         super(2, continuation);
         this.owner = owner;
         this.event = event;
      }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      CoroutineScope coroutineScope = (CoroutineScope) scope;
      // invoke builds a fresh copy bound to the given continuation and runs its body at once. The
      // body never suspends, so Unit is returned directly.
      PlayerEventDelivery activeEvent = (PlayerEventDelivery) create(coroutineScope, (Continuation) continuation);
      activeEvent.invokeSuspend(Unit.INSTANCE);
      return Unit.INSTANCE;
   }

   @Override
   public final Continuation create(Object obj, Continuation continuation) {
      PlayerEventDelivery activeEvent = new PlayerEventDelivery(this.owner, this.event, continuation);

      return activeEvent;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      // The check happens when the coroutine runs, not when it was created, so an event queued
      // before a release is dropped.
      if (!this.owner.released) {
         FfmpegPlayer player = this.owner;
         Function2 listener = player.listener;
         if (listener != null) {
            listener.invoke(player.identity, this.event);
         }
      }

      return Unit.INSTANCE;
   }
}
