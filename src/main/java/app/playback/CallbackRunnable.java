/*
 * Adapts a Kotlin no-argument function to Runnable: run invokes the stored callback exactly once,
 * whatever value kind holds.
 */
package app.playback;

import kotlin.jvm.functions.Function0;

public final class CallbackRunnable implements Runnable {
   public final int kind;
   public final Function0 callback;

   public CallbackRunnable(Function0 callback, int kind) {
      this.kind = kind;
      this.callback = callback;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         this.callback.invoke();
         return;
      case 1:
         this.callback.invoke();
         return;
      default:
         this.callback.invoke();
      }
   }
}
