/*
 * Tracks the audio-focus participants that share one AudioSession and passes focus changes on to
 * them. dispatchState handles a loss by emptying the set, tearing down the session, and then
 * notifying the removed participants. Other states update active and rate, then notify each
 * participant that is still registered. teardown bumps generation, resets active and rate,
 * unregisters the host's receiver and releases focus. Each failure goes to errorSink, so a failure
 * in one step does not skip the next.
 */
package app.playback;

import android.content.Context;

import errors.FailureReporter;
import kotlin.jvm.functions.Function1;
import android.content.BroadcastReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public final class ParticipantGroup {
   public final AudioSession host;
   public final Function1 errorSink = new FailureReporter(4);
   public final Set participants;
   public boolean active;
   public double rate;
   public long generation;

   public ParticipantGroup(AudioSession content) {
      this.host = content;
      // Participants are compared by reference, so two handlers that are equal by equals() are
      // still kept as separate entries.
      this.participants = Collections.newSetFromMap(new IdentityHashMap());
      this.rate = (double)1.0F;
   }

   public final void teardown() {
      AudioSession host = this.host;
      // Each teardown increments this counter, so a value read before a teardown differs from the
      // value after it.
      ++this.generation;
      this.active = false;
      this.rate = (double)1.0F;

      Throwable unregisterError = null;
      try {
         BroadcastReceiver receiver = host.receiver;
         if (receiver != null) {
            // The field is cleared before unregistering, so a second teardown does not try again
            // even if this unregister throws.
            host.receiver = null;
            ((Context)host.context).unregisterReceiver(receiver);
         }
      } catch (Throwable e) {
         unregisterError = e;
      }

      Function1 errorSink = this.errorSink;
      if (unregisterError != null) {
         try {
            errorSink.invoke(unregisterError);
         } catch (Throwable ignored) {
            // a failing error sink must not stop the teardown
         }
      }

      Throwable releaseError = null;
      try {
         // Focus is released even when unregistering failed, because that error was caught above.
         host.releaseFocus();
      } catch (Throwable e) {
         releaseError = e;
      }

      if (releaseError != null) {
         try {
            errorSink.invoke(releaseError);
         } catch (Throwable ignored) {
            // a failing error sink must not stop the teardown
         }
      }
   }

   public final void dispatchState(AudioFocusState state) {
      AudioFocusState loss = AudioFocusState.LOSS;
      Set participants = this.participants;
      if (state == loss) {
         // The copy is taken before clearing. Handlers are notified only after teardown, so they
         // run against an empty set and a released session.
         List snapshot = new ArrayList(participants);
         participants.clear();
         this.teardown();

         for (AudioFocusHandler handler : (List<AudioFocusHandler>)snapshot) {
            handler.onAudioFocus(state);
         }
      } else {
         // Ordinal 0 sets active with full rate, ordinal 1 clears active with full rate, and
         // ordinal 2 lowers rate to 0.2 but leaves active unchanged. Any other state only
         // notifies.
         int ordinal = state.ordinal();
         if (ordinal != 0) {
            if (ordinal != 1) {
               if (ordinal == 2) {
                  this.rate = 0.2;
               }
            } else {
               this.active = false;
               this.rate = (double)1.0F;
            }
         } else {
            this.active = true;
            this.rate = (double)1.0F;
         }

         // Iterating over a copy lets handlers add or remove participants while the loop runs.
         List snapshot = new ArrayList(participants);

         for (AudioFocusHandler handler : (List<AudioFocusHandler>)snapshot) {
            // a handler may have been removed by an earlier one
            if (participants.contains(handler)) {
               handler.onAudioFocus(state);
            }
         }
      }

   }
}
